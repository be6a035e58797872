/*
 * A cell that shows a text on two lines and carries the time range it stands for. setVals takes
 * the text and range from a TimeObject or from another TimeView, so cells can pass values along.
 * setOutOfBounds greys the cell, and setNormalColors restores the centre or side colours chosen at
 * construction.
 */
package dk.telravio.android.control.dateslider.timeview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.telravio.android.control.dateslider.TimeObject;

/**
 * A two-line cell for a dateslider: the text of a TimeObject is split at its first space into a
 * top line (e.g. the weekday) and a bottom line (e.g. the date).
 */
public class TimeLayoutView extends LinearLayout implements TimeView {

    /**
     * Range in milliseconds from the last setVals. It is only stored and returned here, never
     * drawn.
     */
    protected long startTime;
    protected long endTime;
    /**
     * Tracked so that colours change only when the state flips.
     */
    protected boolean isOutOfBounds = false;
    /**
     * The centre cell gets a bold top line and darker text.
     */
    protected boolean isCenter;
    protected TextView topView;
    protected TextView bottomView;

    /**
     * cellWidth and cellHeight are pixels; textSize is taken as dp, and the bottom line is a bit
     * smaller than the top line.
     */
    public TimeLayoutView(Context context, boolean isCenter, int cellWidth, int cellHeight, float textSize) {
        super(context);
        this.isCenter = isCenter;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Fixed pixel size; the cell does not size itself to its text.
        setLayoutParams(new LinearLayout.LayoutParams(cellWidth, cellHeight));

        topView = new TextView(context);
        topView.setGravity(Gravity.CENTER);
        topView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        bottomView = new TextView(context);
        bottomView.setGravity(Gravity.CENTER);
        // For example, a textSize of 18 gives 14.4 dp on the bottom line.
        bottomView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize * 0.8f);
        if (isCenter) {
            topView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        setNormalColors();
        addView(topView);
        addView(bottomView);
    }

    protected void setNormalColors() {
        if (isCenter) {
            // Opaque greys; the centre cell is darker than the side cells.
            topView.setTextColor(0xFF333333);
            bottomView.setTextColor(0xFF444444);
        } else {
            topView.setTextColor(0xFF666666);
            bottomView.setTextColor(0xFF666666);
        }
    }

    protected void setText(CharSequence text) {
        String s = text == null ? "" : text.toString();
        // For example, "Monday 5. Mar" gives "Monday" on top and "5. Mar" below; text without a
        // space fills only the top line.
        int split = s.indexOf(' ');
        if (split < 0) {
            topView.setText(s);
            bottomView.setText("");
        } else {
            topView.setText(s.substring(0, split));
            bottomView.setText(s.substring(split + 1));
        }
    }

    @Override
    public void setVals(TimeObject timeObject) {
        setText(timeObject.text);
        this.startTime = timeObject.startTime;
        this.endTime = timeObject.endTime;
    }

    @Override
    public void setVals(TimeView timeView) {
        // Copies another cell's shown text and range, so a row of cells can shift values between
        // them.
        setText(timeView.getTimeText());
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
        // Rejoins the lines with one space, so a text split by setText comes back as it was, apart
        // from a trailing space after a single word.
        if (bottomView.getText().length() == 0) return topView.getText().toString();
        return topView.getText() + " " + bottomView.getText();
    }

    @Override
    public boolean isOutOfBounds() {
        return isOutOfBounds;
    }

    @Override
    public void setOutOfBounds(boolean isOutOfBounds) {
        // 0x44 is the alpha, so the grey is mostly transparent. Leaving the state restores the
        // centre or side colours instead of always using one set.
        if (isOutOfBounds && !this.isOutOfBounds) {
            topView.setTextColor(0x44666666);
            bottomView.setTextColor(0x44666666);
        } else if (!isOutOfBounds && this.isOutOfBounds) {
            setNormalColors();
        }
        this.isOutOfBounds = isOutOfBounds;
    }
}
