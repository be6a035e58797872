package dk.telravio.android.control.dateslider;

/**
 * A value holder: all three fields are final and set only in this constructor, so none is ever
 * reassigned after construction.
 */
public class TimeObject {
    public final CharSequence text;
    public final long startTime;
    public final long endTime;

    /**
     * TimeObject describing a slidable time widget item
     *
     *     Text: The text that must be shown in each position
     *     StartTime: The time on the slider that the widget represents, start time, in milliseconds since the epoch, i.e. using java.lang.System.currentTimeMillis()
     *     EndTime:  The time on the slider that the widget represents, end time, in milliseconds since the epoch, i.e. using java.lang.System.currentTimeMillis()
     *
     * @param text
     * @param startTime
     * @param endTime
     */
    public TimeObject(CharSequence text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
