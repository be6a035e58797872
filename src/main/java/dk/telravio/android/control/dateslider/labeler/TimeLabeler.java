package dk.telravio.android.control.dateslider.labeler;

/**
 * Labels the time slider in steps of MINUTEINTERVAL minutes. The sliders step their minutes by
 * this interval when no other is given, and the listeners round a chosen minute down to it.
 */
public class TimeLabeler {

    public static int MINUTEINTERVAL = 15;
}
