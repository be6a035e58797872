/*
 * Contract for slider cells: each holds a label and a start and end time, is filled from a
 * TimeObject or another cell, and carries an out-of-bounds flag.
 */
package dk.telravio.android.control.dateslider.timeview;

import dk.telravio.android.control.dateslider.TimeObject;

/**
 * Interface for the views in a DateSlider
 */

public interface TimeView {
    void setVals(TimeObject timeObject);
    void setVals(TimeView timeView);
    long getStartTime();
    long getEndTime();
    String getTimeText();
    boolean isOutOfBounds();
    void setOutOfBounds(boolean isOutOfBounds);
}
