/*
 * Subclasses supply a layout and a title text. setArgs packs the start time, bounds, minute
 * interval and label into the arguments. onCreate turns them into the working Calendar, rounded to
 * the interval and clamped to the bounds. onCreateView wires the plus and minus buttons of each
 * field the layout shows. Each click goes through change, which steps the Calendar, clamps it and
 * redraws through showTime. onCreate must run before onCreateView, because the button steps read
 * minuteInterval. The current time is saved with the instance state, so a recreated dialog keeps
 * the user's changes.
 */
package dk.telravio.android.control.dateslider;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.dateslider.labeler.TimeLabeler;
import dk.telravio.android.control.dateslider.timeview.DayTimeLayoutView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog that shows a date and/or time with a minus and a plus button per field. The subclass's
 * layout decides which fields there are: each field that has its value view in the layout is
 * shown and can be changed. Minutes move by the interval, the other fields by one, and the time
 * stays within min and max when they are given. OK hands the chosen time to the listener.
 */
public abstract class DateSliderDialogFragment extends DialogFragment {

    /**
     * Argument keys. ARG_SELECTED is also the key for the current time in the saved instance
     * state.
     */
    private static final String ARG_SELECTED = "selected";
    private static final String ARG_MIN = "min";
    private static final String ARG_MAX = "max";
    private static final String ARG_INTERVAL = "interval";
    private static final String ARG_TITLE = "title";

    /**
     * Gives Danish month and weekday names in the value views and the day cell.
     */
    private static final Locale DANISH = new Locale("da", "DK");

    /** The fields in the order of FIELD_IDS: year, month, day, hour, minute. */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    /**
     * Format per field, indexed like FIELDS; the day pattern at index 2 also supplies the text of
     * the day cell.
     */
    private static final String[] FIELD_PATTERNS = {"yyyy", "MMMM", "EEEE d. MMM", "HH", "mm"};
    /** Minus button, plus button and value view of each field. */
    private static final int[][] FIELD_IDS = {
            {R.id.dateslider_year_minus, R.id.dateslider_year_plus, R.id.dateslider_year_value},
            {R.id.dateslider_month_minus, R.id.dateslider_month_plus, R.id.dateslider_month_value},
            {R.id.dateslider_day_minus, R.id.dateslider_day_plus, R.id.dateslider_day_value},
            {R.id.dateslider_hour_minus, R.id.dateslider_hour_plus, R.id.dateslider_hour_value},
            {R.id.dateslider_minute_minus, R.id.dateslider_minute_plus, R.id.dateslider_minute_value}};

    /**
     * The working time. After onCreate its seconds and milliseconds are zero. A null minTime or
     * maxTime means no bound on that side.
     */
    private Calendar time;
    private Calendar minTime;
    private Calendar maxTime;
    /**
     * At least 1 once onCreate has run.
     */
    private int minuteInterval;
    private OnDateSetListener onDateSetListener;

    private View root;
    private TextView titleView;
    private DayTimeLayoutView dayView;

    public interface OnDateSetListener {
        void onDateSet(Calendar selectedDate);
    }

    /**
     * No bounds and the default interval from TimeLabeler.
     */
    public static Bundle setArgs(Calendar selected, String title) {
        return setArgs(selected, null, null, TimeLabeler.MINUTEINTERVAL, title);
    }

    /**
     * A null min or max is stored as is and means unbounded. onCreate clones the selected
     * Calendar, so the caller's instance is never stepped.
     */
    public static Bundle setArgs(Calendar selected, Calendar min, Calendar max, int interval, String title) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED, selected);
        args.putSerializable(ARG_MIN, min);
        args.putSerializable(ARG_MAX, max);
        args.putInt(ARG_INTERVAL, interval);
        args.putString(ARG_TITLE, title);
        return args;
    }

    /**
     * The text shown above the fields for the given time.
     */
    protected abstract String getTitle(Calendar calendar);

    protected abstract int getLayoutRes();

    /**
     * Returns "" when there are no arguments or no title, so subclasses that format it never print
     * "null".
     */
    public String getBundleTitle() {
        String title = getArguments() == null ? null : getArguments().getString(ARG_TITLE);
        return title == null ? "" : title;
    }

    /**
     * Returns the working Calendar itself, not a copy like the one the OK button hands out, so
     * changing it changes the dialog.
     */
    public Calendar getTime() {
        return time;
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults apply: no bounds, the default interval and the current
        // time.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        minTime = (Calendar) args.getSerializable(ARG_MIN);
        maxTime = (Calendar) args.getSerializable(ARG_MAX);
        minuteInterval = args.getInt(ARG_INTERVAL, TimeLabeler.MINUTEINTERVAL);
        // Zero would divide by zero in the rounding below, and a negative value would reverse the
        // buttons' direction.
        if (minuteInterval <= 0) minuteInterval = 1;

        // Saved state wins over the arguments, so after recreation the dialog shows the time the
        // user had reached, not the original one.
        Calendar selected = (Calendar) (savedInstanceState != null ? savedInstanceState.getSerializable(ARG_SELECTED) : args.getSerializable(ARG_SELECTED));
        time = selected == null ? Calendar.getInstance() : (Calendar) selected.clone();
        // The minutes start on the interval, so each step lands on it too.
        time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) / minuteInterval * minuteInterval);
        // With the rounding above and an interval of 15, 09:38:27.5 becomes 09:30:00.000.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Clamping comes after rounding, so the bound wins even when it is off the interval. For
        // example, min 09:40 and selected 09:44 round to 09:30, which is then raised to 09:40.
        keepWithinBounds();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ARG_SELECTED, time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded instead of shown as a dialog. The
        // window title is dropped because the layout has its own title view.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        root = inflater.inflate(getLayoutRes(), container, false);
        titleView = (TextView) root.findViewById(R.id.dateslider_title);

        for (int i = 0; i < FIELDS.length; i++) {
            // A field whose value view is missing gets no listeners. A layout that has a field's
            // value view must also have both of its buttons, or the lookups below return null.
            if (root.findViewById(FIELD_IDS[i][2]) == null) continue;
            final int field = FIELDS[i];
            // Only minutes use the interval. With 15, a minus click on 09:00 gives 08:45, because
            // Calendar.add carries into the hour.
            final int step = field == Calendar.MINUTE ? minuteInterval : 1;
            root.findViewById(FIELD_IDS[i][0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(field, -step);
                }
            });
            root.findViewById(FIELD_IDS[i][1]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(field, step);
                }
            });
        }

        // The day is shown as weekday over date, with Sundays coloured.
        ViewGroup dayContainer = (ViewGroup) root.findViewById(R.id.dateslider_day_value);
        if (dayContainer != null) {
            float density = getResources().getDisplayMetrics().density;
            // The 140 by 48 dp cell is converted to pixels, so a density of 2 gives 280 by 96.
            dayView = new DayTimeLayoutView(getActivity(), true, (int) (140 * density), (int) (48 * density), 18);
            dayContainer.addView(dayView);
        }

        // Every layout must contain the OK and cancel buttons. The listener gets a clone, so it
        // can keep the value after the dialog is gone.
        root.findViewById(R.id.dateslider_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDateSetListener != null) {
                    onDateSetListener.onDateSet((Calendar) time.clone());
                }
                dismiss();
            }
        });
        root.findViewById(R.id.dateslider_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // First draw; later draws come only from change.
        showTime();
        return root;
    }

    /**
     * Calendar.add carries into larger fields. A day step past the 31st of January gives the 1st
     * of February, while a month step from the 31st of January gives the last day of February.
     */
    private void change(int field, int amount) {
        time.add(field, amount);
        keepWithinBounds();
        showTime();
    }

    /**
     * A step past a bound lands on the bound instead of being refused, so the time can stop off
     * the interval there.
     */
    private void keepWithinBounds() {
        if (minTime != null && time.before(minTime)) {
            time.setTimeInMillis(minTime.getTimeInMillis());
        } else if (maxTime != null && time.after(maxTime)) {
            time.setTimeInMillis(maxTime.getTimeInMillis());
        }
    }

    private void showTime() {
        if (titleView != null) {
            titleView.setText(getTitle(time));
        }
        for (int i = 0; i < FIELDS.length; i++) {
            // The day value is a container, not a TextView, so it is skipped here and drawn
            // through dayView below.
            View value = root.findViewById(FIELD_IDS[i][2]);
            if (value instanceof TextView) {
                ((TextView) value).setText(new SimpleDateFormat(FIELD_PATTERNS[i], DANISH).format(time.getTime()));
            }
        }
        if (dayView != null) {
            // Seconds and milliseconds are already zero, so dayStart is midnight of the current
            // day. dayEnd minus 1 below is the day's last millisecond, 23:59:59.999.
            Calendar dayStart = (Calendar) time.clone();
            dayStart.set(Calendar.HOUR_OF_DAY, 0);
            dayStart.set(Calendar.MINUTE, 0);
            Calendar dayEnd = (Calendar) dayStart.clone();
            dayEnd.add(Calendar.DAY_OF_MONTH, 1);
            dayView.setVals(new TimeObject(new SimpleDateFormat(FIELD_PATTERNS[2], DANISH).format(time.getTime()),
                    dayStart.getTimeInMillis(), dayEnd.getTimeInMillis() - 1));
        }
    }
}
