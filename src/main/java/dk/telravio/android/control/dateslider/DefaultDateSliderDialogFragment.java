/*
 * A concrete date picker. newInstance fixes the label and sets no bounds, getLayoutRes picks the
 * date layout, and getTitle appends the chosen day, month and year to the label.
 */
package dk.telravio.android.control.dateslider;

import dk.telravio.android.R;

import java.util.Calendar;

/**
 * Picks a date (day, month and year); callers take only the date from the result.
 */
public class DefaultDateSliderDialogFragment extends DateSliderDialogFragment {

    public static final String TAG = "dk.telravio.android.control.dateslider.DefaultDateSliderDialogFragment";

    public static DefaultDateSliderDialogFragment newInstance(Calendar selected) {
        DefaultDateSliderDialogFragment f = new DefaultDateSliderDialogFragment();
        f.setArguments(setArgs(selected, "Dato: "));
        return f;
    }

    @Override
    protected String getTitle(Calendar calendar) {
        // The label already ends in ": ", so no separator is added here, unlike the date-and-time
        // picker.
        return String.format("%s%td-%<tm-%<tY", getBundleTitle(), calendar);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dateslider_dateslider;
    }
}
