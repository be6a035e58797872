package dk.telravio.android.control.dateslider;

import dk.telravio.android.R;

import java.util.Calendar;

public class TimeSliderDialogFragment extends DateSliderDialogFragment {

    public static final String TAG = "dk.telravio.android.control.dateslider.TimeSliderDialogFragment";

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param selected The initial, default date for the slider.
     * @return A new instance of slider dialog.
     *
     * {@hide}
     */
    public static TimeSliderDialogFragment newInstance(Calendar selected) {
        TimeSliderDialogFragment f = new TimeSliderDialogFragment();
        // No interval or bounds are passed here, unlike the other overloads.
        f.setArguments(setArgs(selected, "Selected time: "));
        return f;
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param selected The initial, default date.
     * @param interval The interval of the slider.
     * @return A new instance of slider dialog.
     *
     * {@hide}
     */
    public static TimeSliderDialogFragment newInstance(Calendar selected, int interval) {
        TimeSliderDialogFragment f = new TimeSliderDialogFragment();
        // min and max are passed as null, so only the selection, interval and title are set.
        f.setArguments(setArgs(selected, null, null, interval, "Selected time: "));
        return f;
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param selected The initial, default date.
     * @param interval The interval of the slider.
     * @param title    The text for the title.
     * @return A new instance of slider dialog.
     *
     * {@hide}
     */
    public static TimeSliderDialogFragment newInstance(Calendar selected, int interval, String title) {
        TimeSliderDialogFragment f = new TimeSliderDialogFragment();
        // An empty title falls back to the default prefix. The title must not be null, because
        // isEmpty() is called on it directly.
        f.setArguments(setArgs(selected, null, null, interval, title.isEmpty() ? "Selected time: " : title));
        return f;
    }

    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @param selected The initial, default date.
     * @param min      The lowest selectable date.
     * @param max      The highest selectable date.
     * @param interval The interval of the slider.
     * @param title    The text for the title.
     * @return A new instance of slider dialog.
     *
     * {@hide}
     */
    public static TimeSliderDialogFragment newInstance(Calendar selected, Calendar min, Calendar max, int interval, String title) {
        TimeSliderDialogFragment f = new TimeSliderDialogFragment();
        // The title rule matches the three-argument overload: an empty title means the default,
        // and null throws NullPointerException.
        f.setArguments(setArgs(selected, min, max, interval, title.isEmpty() ? "Selected time: " : title));
        return f;
    }

    @Override
    protected String getTitle(Calendar calendar) {
        // The default prefix ends with a space because the time is appended directly. %tR gives a
        // 24-hour hour:minute, so 14:05 shows "Selected time: 14:05".
        return String.format("%s%tR", getBundleTitle(), getTime());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dateslider_timeslider;
    }
}
