/*
 * A centred TextView cell for the date slider that stores the time range it represents alongside
 * its label. Values are set from a TimeObject or copied from another TimeView. The out-of-bounds
 * flag dims the text by changing its colour.
 */
package dk.telravio.android.control.dateslider.timeview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import dk.telravio.android.control.dateslider.TimeObject;

/**
 * A simple TextView for presenting text in a dateslider.
 */
public class TimeTextView extends TextView implements TimeView {

    protected long startTime;
    protected long endTime;
    protected boolean isOutOfBounds = false;

    public TimeTextView(Context context, boolean isCenter, int textSize) {
        super(context);
        setupView(isCenter, textSize);
    }

    protected void setupView(boolean isCenter, int textSize) {
        setGravity(Gravity.CENTER);
        // The size is given in density-independent pixels, so it scales with screen density.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // The centre cell is bold and darker grey; side cells use a lighter grey.
        if (isCenter)  {
            this.setTypeface(Typeface.DEFAULT_BOLD);
            this.setTextColor(0xFF333333);
        } else {
            this.setTextColor(0xFF666666);
        }
    }

    /**
     * @param timeObject the TimeObject Holding the values for setting the text and time ranges for this TextView
     */
    @Override
    public void setVals(TimeObject timeObject) {
        this.setText(timeObject.text);
        this.startTime = timeObject.startTime;
        this.endTime = timeObject.endTime;
    }

    @Override
    public void setVals(TimeView timeView) {
        // Only the plain string is copied, so any styling on the source text is dropped.
        this.setText(timeView.getTimeText());
        this.startTime = timeView.getStartTime();
        this.endTime = timeView.getEndTime();
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getTimeText() {
        return getText().toString();
    }

    @Override
    public boolean isOutOfBounds() {
        return isOutOfBounds;
    }

    @Override
    public void setOutOfBounds(boolean isOutOfBounds) {
        // Repaints only when the state changes. 0x44666666 is the side-cell grey with alpha
        // lowered to 0x44, and clearing the flag restores the fully opaque 0xFF666666.
        if (isOutOfBounds && !this.isOutOfBounds) {
            this.setTextColor(0x44666666);
        } else if (!isOutOfBounds && this.isOutOfBounds) {
            this.setTextColor(0xFF666666);
        }

        // Stored after the comparison so the checks above still see the previous value.
        this.isOutOfBounds = isOutOfBounds;
    }
}
