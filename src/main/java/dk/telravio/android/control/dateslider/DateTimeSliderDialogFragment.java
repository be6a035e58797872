/*
 * A concrete date-and-time picker. newInstance builds arguments with no bounds and the default
 * minute interval, getLayoutRes picks the layout whose value views decide the shown fields, and
 * getTitle puts the caller's label before the date and the 24-hour time.
 */
package dk.telravio.android.control.dateslider;

import dk.telravio.android.R;

import java.util.Calendar;

/**
 * Picks a date and a time of day; the minutes step by TimeLabeler.MINUTEINTERVAL.
 */
public class DateTimeSliderDialogFragment extends DateSliderDialogFragment {

    public static final String TAG = "dk.telravio.android.control.dateslider.DateTimeSliderDialogFragment";

    /**
     * The title is only the label; getTitle adds the colon and the time.
     */
    public static DateTimeSliderDialogFragment newInstance(Calendar selected, String title) {
        DateTimeSliderDialogFragment f = new DateTimeSliderDialogFragment();
        f.setArguments(setArgs(selected, title));
        return f;
    }

    @Override
    protected String getTitle(Calendar calendar) {
        // For example "Start: 05-03-2024 09:30".
        return String.format("%s: %td-%<tm-%<tY %<tR", getBundleTitle(), calendar);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dateslider_datetimeslider;
    }
}
