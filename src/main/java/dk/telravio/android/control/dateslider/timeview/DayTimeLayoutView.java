/*
 * Extends the slider's layout cell so that a cell whose end time falls on a Sunday gets a reddish
 * text palette and any other day gets the grey palette. The isSunday flag remembers which palette
 * is applied, so colours are repainted only when the day type flips, whether values arrive from a
 * TimeObject or are copied from another cell.
 */
package dk.telravio.android.control.dateslider.timeview;

import android.content.Context;

import dk.telravio.android.control.dateslider.TimeObject;

import java.util.Calendar;

/**
 * Overriding TimeLayoutView to add day-specific setVals. Mostly this is about coloring the text red for sunday.
 */
public class DayTimeLayoutView extends TimeLayoutView {

    /**
     * Starts false, so a first Sunday value triggers colorMeSunday while a first workday value
     * repaints nothing.
     */
    protected boolean isSunday = false;

    public DayTimeLayoutView(Context context, boolean isCenter, int cellWidth, int cellHeight, float textSize) {
        super(context, isCenter, cellWidth, cellHeight, textSize);
    }

    @Override
    public void setVals(TimeObject timeObject) {
        super.setVals(timeObject);

        // Calendar.getInstance uses the device's default time zone, so the weekday of endTime
        // depends on where the device is set.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeObject.endTime);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && !isSunday) {
            this.isSunday = true;
            colorMeSunday();
        } else if (isSunday && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            this.isSunday = false;
            colorMeWorkday();
        }
    }

    protected void colorMeSunday() {
        // Out-of-bounds cells keep their dimmed colour; callers still update isSunday before
        // calling this.
        if (isOutOfBounds) return;
        if (isCenter) {
            this.bottomView.setTextColor(0xFF773333);
            this.topView.setTextColor(0xFF553333);
        } else {
            this.bottomView.setTextColor(0xFF442222);
            this.topView.setTextColor(0xFF553333);
        }
    }
    protected void colorMeWorkday() {
        if (isOutOfBounds) return;
        if (isCenter) {
            this.topView.setTextColor(0xFF333333);
            this.bottomView.setTextColor(0xFF444444);
        } else {
            this.topView.setTextColor(0xFF666666);
            this.bottomView.setTextColor(0xFF666666);
        }
    }

    @Override
    public void setVals(TimeView timeView) {
        super.setVals(timeView);
        // The cast requires the source to be a DayTimeLayoutView; any other TimeView throws
        // ClassCastException.
        boolean isNewSunday =  ((DayTimeLayoutView)timeView).isSunday;
        if (isNewSunday && !isSunday) {
            this.isSunday = true;
            colorMeSunday();
        } else if (isSunday && !isNewSunday) {
            this.isSunday = false;
            colorMeWorkday();
        }
    }
}
