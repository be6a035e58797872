/*
 * Shows hour summaries fetched through Services.GetYdelserPeriode, either as one week of entries
 * grouped by date or as a month calendar plus the entries of one chosen day. Week mode keeps
 * startDate on the first day of the week and endDate six days later; date mode asks for the whole
 * month of selectedDate and marks the returned dates in a CalendarView. Each fetch stores its
 * answer in consumptionSummaryResponse from the callback, and the populate methods and the filter
 * menu read only that field, so nothing is drawn before a response arrives. The filter screen's
 * result is reduced into summaryFilerList, which every later fetch sends along. choosenAction
 * decides whether the today button and a filter result rebuild the week or the month.
 */
package dk.telravio.android.control.houroverview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.calendar.CalendarView;
import dk.telravio.android.control.calendar.Cell;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMDateUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilYdelseSummaringFilter;
import dk.telravio.android.json.model.response.MobilYdelsesSummeringItem;
import dk.telravio.android.json.model.response.MobilydelsesSummeringListView;

import java.util.ArrayList;
import java.util.Calendar;

public class HourOverviewBaseActivity extends BaseActivity implements CalendarView.OnCellTouchListener {

    /**
     * Mode tags stored in choosenAction and compared with equals; ACTION_WEEK is also the mode set
     * at creation.
     */
    private final String ACTION_WEEK = "ACTION_WEEK";

    private final String ACTION_DATE = "ACTION_DATE";

    /**
     * Current mode, either ACTION_WEEK or ACTION_DATE; set in onCreate before any click can read
     * it.
     */
    private String choosenAction;

    private CalendarView mView;

    private TextView dateMonthHeader;

    /**
     * startDate is the first day of the shown week and endDate its last day; selectedDate is the
     * day chosen in the calendar and picks the month that date mode loads.
     */
    private Calendar startDate = Calendar.getInstance(), endDate = Calendar.getInstance(), selectedDate = Calendar.getInstance();

    /**
     * Month layout for selectedDate's month, starting weeks on Monday; handed to the calendar view
     * on full redraws and used for the month's day count.
     */
    private MonthDisplayHelper mHelper;

    private LinearLayout hour_consumption_dynamic_container;

    /**
     * Recreated on every month redraw and filled by populateDynamicList with the chosen day's
     * rows.
     */
    private LinearLayout hour_consumption_dynamic_line_container;

    private CheckedTextView todayLabelView;

    private CheckedTextView weekLabelView;

    private CheckedTextView dateLabelView;

    /**
     * When true, the next week bind moves startDate to selectedDate first, so week mode opens on
     * the week of the day last chosen or of today.
     */
    private boolean useSelected;

    /**
     * Last response from either fetch; read by both populate paths, the filter menu and
     * onActivityResult.
     */
    private MobilydelsesSummeringListView consumptionSummaryResponse;

    /**
     * Filter list sent with every fetch; an empty list counts as unfiltered in the week callback.
     */
    private ArrayList<MobilYdelseSummaringFilter> summaryFilerList = new ArrayList<MobilYdelseSummaringFilter>();

    /**
     * Whether the overview is limited to some of the services. It only becomes true after a
     * response has been stored.
     */
    private boolean isFiltered = false;

    /**
     * Builds the mode toggles and their listeners, then starts in week mode with an immediate
     * fetch of the current week.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The screen name is set before super.onCreate runs.
        FirebaseHelper.getInstance();
        FirebaseHelper.setScreenName(this, getString(R.string.track_timeoverview));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.consumption_overview_base);

        hour_consumption_dynamic_container = (LinearLayout) findViewById(R.id.work_list_dynamic_container);

        todayLabelView = (CheckedTextView) findViewById(R.id.btnLeft);
        ImageView imgViewHide = (ImageView) findViewById(R.id.imgBtnLeft);
        imgViewHide.setVisibility(View.GONE);

        todayLabelView.setActivated(false);
        todayLabelView.setText(getString(R.string.calender_idag));

        weekLabelView = (CheckedTextView) findViewById(R.id.labelCenter1);
        weekLabelView.setText("Uge");

        dateLabelView = (CheckedTextView) findViewById(R.id.labelCenter2);
        dateLabelView.setText("Dato");

        todayLabelView.setVisibility(View.VISIBLE);
        weekLabelView.setVisibility(View.VISIBLE);
        dateLabelView.setVisibility(View.VISIBLE);

        // Switches to week mode without touching the dates, so the week last shown, or the one
        // derived from selectedDate when useSelected is set, is loaded again.
        weekLabelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                HourOverviewBaseActivity.this.setChoosenAction(ACTION_WEEK);
                setupImgBtns(HourOverviewBaseActivity.this.getChoosenAction());

                bindConsumptionOverview(summaryFilerList);
            }
        });

        // Switches to month mode; the month loaded is that of selectedDate, aligned with the week
        // being viewed.
        dateLabelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A selectedDate inside the shown week is kept; any other one is moved to
                // startDate, so the month opened contains the week the user was looking at.
                if ((startDate.get(Calendar.WEEK_OF_YEAR) == selectedDate.get(Calendar.WEEK_OF_YEAR))
                                &&
                                (startDate.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR))) {

                }
                else {
                    selectedDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));
                }

                // The screen width is stored before the first calendar is built, because
                // populateConsumptionDateOverView derives the calendar height from it.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ApplicationState.getInstance().setScreenWidth(metrics.widthPixels);

                HourOverviewBaseActivity.this.setChoosenAction(ACTION_DATE);
                setupImgBtns(HourOverviewBaseActivity.this.getChoosenAction());

                bindConsumptionDateOverview(summaryFilerList, true);
            }
        });

        // Jumps to today in whichever mode is active.
        todayLabelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A fresh Calendar holds the current moment; in week mode useSelected then copies
                // it into startDate.
                selectedDate = Calendar.getInstance();

                if (HourOverviewBaseActivity.this.getChoosenAction().equals(ACTION_DATE)) {
                    bindConsumptionDateOverview(summaryFilerList, true);
                }
                else {
                    useSelected = true;
                    bindConsumptionOverview(summaryFilerList);
                }
            }
        });
        initToolbar();
        // startDate is still the current time here, so the title shows the current week number as
        // the locale counts it.
        setTitle(String.format("Timer- Uge %s", String.valueOf(startDate.get(Calendar.WEEK_OF_YEAR))));

        HourOverviewBaseActivity.this.setChoosenAction(ACTION_WEEK);
        setupImgBtns(HourOverviewBaseActivity.this.getChoosenAction());

        // An empty filter list is sent on this first fetch.
        bindConsumptionOverview(summaryFilerList);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the filter screen with the filter list of the latest response; its result comes back
     * to onActivityResult under request code 150.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_filter) {

            Intent i = new Intent().setClass(HourOverviewBaseActivity.this, HourOverViewFilterActivity.class);
            // The item is only visible once a response exists, so consumptionSummaryResponse is
            // non-null here.
            i.putExtra("FilterTypes", consumptionSummaryResponse.getFilter());

            startActivityForResult(i, 150);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The filter item is hidden until a response is stored, and supportInvalidateOptionsMenu calls
     * make this check run again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_filter);
        item.setVisible(consumptionSummaryResponse != null);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads the whole month containing selectedDate as a day-month-year range; redraw is passed on
     * so the calendar is reset to selectedDate.
     */
    private void bindConsumptionDateOverview(ArrayList<MobilYdelseSummaringFilter> ydelseFilter, boolean redraw) {

        this.useSelected = true;

        // Calendar.MONTH is zero-based, so month index 1 needs the +1 below to give the padded
        // text "02".
        mHelper = new MonthDisplayHelper(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), Calendar.MONDAY);

        String startDateString = "01-" + LMDateUtils.padLeft(String.valueOf(selectedDate.get(Calendar.MONTH) + 1), "0", 2) + "-"
                        + String.valueOf(selectedDate.get(Calendar.YEAR));

        // The end day is the month's length from MonthDisplayHelper, so month index 1 ends on day
        // 29 in a leap year and 28 otherwise.
        String endDateString = String.valueOf(mHelper.getNumberOfDaysInMonth()) + "-"
                        + LMDateUtils.padLeft(String.valueOf(selectedDate.get(Calendar.MONTH) + 1), "0", 2) + "-"
                        + String.valueOf(selectedDate.get(Calendar.YEAR));

        getModalDataConsumptionDateOverview(ydelseFilter, startDateString, endDateString, redraw);
    }

    /**
     * Turns the filter screen's result into summaryFilerList and isFiltered, then reloads the
     * current mode with it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 150) {

                // Only entries whose isValgt flag is set are kept in newFilterList.
                ArrayList<MobilYdelseSummaringFilter> updateSummaryList = (ArrayList<MobilYdelseSummaringFilter>) intent.getExtras().get("UpdatedFilterList");

                ArrayList<MobilYdelseSummaringFilter> newFilterList = new ArrayList<MobilYdelseSummaringFilter>();

                for (int i = 0; i < updateSummaryList.size(); i++) {

                    if (updateSummaryList.get(i).isValgt()) {

                        newFilterList.add(updateSummaryList.get(i));
                    }
                }

                // With as many chosen entries as the response has filters, each response filter is
                // matched by id against the chosen ones; summaryFilerList is replaced only when a
                // matching pair differs in isValgt, and isFiltered stays true only if the last
                // outer pass breaks out.
                if (consumptionSummaryResponse.getFilter().size() == newFilterList.size()) {
                    for (int i = 0; i < consumptionSummaryResponse.getFilter().size(); i++) {
                        for (int u = 0; u < newFilterList.size(); u++) {
                            if (consumptionSummaryResponse.getFilter().get(i).getId().equals(newFilterList.get(u).getId())) {

                                if (consumptionSummaryResponse.getFilter().get(i).isValgt() != newFilterList.get(u).isValgt()) {

                                    isFiltered = true;

                                    summaryFilerList = newFilterList;
                                    break;
                                }
                            }
                            isFiltered = false;
                        }
                    }
                }
                else {
                    // counterOuter counts response filters marked isInList and counterInner counts
                    // how many of those were chosen; for example 4 listed filters all chosen give
                    // 4 and 4.
                    int counterOuter = 0;
                    int counterInner = 0;
                    for (int i = 0; i < consumptionSummaryResponse.getFilter().size(); i++) {

                        if (consumptionSummaryResponse.getFilter().get(i).isInList())
                            counterOuter++;

                        for (int u = 0; u < newFilterList.size(); u++) {
                            if (consumptionSummaryResponse.getFilter().get(i).getId().equals(newFilterList.get(u).getId())) {
                                if (consumptionSummaryResponse.getFilter().get(i).isInList()) {
                                    counterInner++;
                                }
                            }
                        }
                    }

                    // When every listed filter was chosen, the list is cleared so the next fetch
                    // is sent unfiltered.
                    if (counterOuter == counterInner) {
                        summaryFilerList = new ArrayList<MobilYdelseSummaringFilter>();
                        isFiltered = false;
                    }
                    else {

                        // Otherwise the chosen entries become the filter, and isFiltered is true
                        // whenever at least one entry was chosen.
                        ArrayList<MobilYdelseSummaringFilter> newFilterNewList = new ArrayList<MobilYdelseSummaringFilter>();

                        for (int i = 0; i < newFilterList.size(); i++) {

                            if (newFilterList.get(i).isValgt()) {

                                newFilterNewList.add(newFilterList.get(i));
                            }
                        }

                        summaryFilerList = newFilterNewList;

                        if (newFilterList.size() > 0) {
                            isFiltered = true;
                        }
                        else {
                            isFiltered = false;
                        }
                    }
                }

                // Re-runs onPrepareOptionsMenu so the filter item follows the stored response.
                supportInvalidateOptionsMenu();

                // The reload matches the active mode; month mode redraws at selectedDate.
                if (getChoosenAction().equals(ACTION_WEEK))
                    bindConsumptionOverview(summaryFilerList);
                else
                    bindConsumptionDateOverview(summaryFilerList, true);
            }
        }
    }

    /**
     * Fetches a month range; the callback stores the response and redraws the calendar, with
     * drawNew deciding whether the view is reset to selectedDate.
     */
    private void getModalDataConsumptionDateOverview(ArrayList<MobilYdelseSummaringFilter> mobilYdelsesFilter, String fraDato, String tilDato, final boolean drawNew) {

        CallBack<MobilydelsesSummeringListView> cb = new CallBack<MobilydelsesSummeringListView>() {

            @Override
            public void onSuccess(MobilydelsesSummeringListView response) {

                consumptionSummaryResponse = response;

                populateConsumptionDateOverView(drawNew);
            }
        };

        // The activity is passed to the service along with the callback; drawing happens only in
        // onSuccess.
        Services.getInstance().GetYdelserPeriode(mobilYdelsesFilter, fraDato, tilDato, cb, this);
    }

    /**
     * Rebuilds the month screen: the calendar view on top, then a fresh container for the chosen
     * day's rows.
     */
    private void populateConsumptionDateOverView(boolean drawNew) {

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // The calendar view is built once and reused, so the month it shows is kept across fetches
        // unless drawNew resets it.
        if (mView == null) {

            mView = new CalendarView(this);
            mView.setLayoutParams(layoutParams);

            // The height is the screen width minus a seventh of it, using integer division; a
            // width of 1080 gives 1080 - 154 = 926 pixels.
            mView.getLayoutParams().height = ApplicationState.getInstance().getScreenWidth() - ApplicationState.getInstance().getScreenWidth() / 7;

            mView.setOnCellTouchListener(this);
        }

        // Month arrows pass false because mView has already moved itself to the new month.
        if (drawNew) {
            mView.setSelectedDate(LMDateUtils.getDateStringFromCalendar(selectedDate));
            mView.setmHelper(mHelper.getYear(), mHelper.getMonth(), Calendar.MONDAY);
        }

        // Removing everything before re-adding mView detaches it from the container so it can be
        // added again.
        hour_consumption_dynamic_container.removeAllViews();
        hour_consumption_dynamic_container.addView(mView);

        hour_consumption_dynamic_line_container = new LinearLayout(this);
        hour_consumption_dynamic_line_container.setLayoutParams(layoutParams);
        hour_consumption_dynamic_line_container.setOrientation(LinearLayout.VERTICAL);
        hour_consumption_dynamic_container.addView(hour_consumption_dynamic_line_container);

        // The date headers come first because they replace the arrow listeners for month stepping;
        // populateDynamicList needs the line container created just above.
        populateDateHeaders();
        populateDynamicList();

        ArrayList<String> dates = new ArrayList<String>();

        // The dates of all returned groups are marked as occupied in the calendar.
        for (int i = 0; i < consumptionSummaryResponse.getGroups().size(); i++) {
            dates.add(consumptionSummaryResponse.getGroups().get(i).getDato());
        }

        mView.setOccupiedStringList(dates);
        mView.refreshCalendar();
    }

    /**
     * Aligns startDate to the first day of its week, sets endDate six days later, and fetches that
     * range.
     */
    private void bindConsumptionOverview(ArrayList<MobilYdelseSummaringFilter> ydelseFilter) {

        // useSelected is consumed here, so the copy from selectedDate happens once per request.
        if (useSelected) {

            startDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));

            useSelected = false;
        }

        // Steps back a day at a time until the locale's first weekday; a Thursday with weeks
        // starting on Monday moves back three days.
        while (startDate.get(Calendar.DAY_OF_WEEK) != startDate.getFirstDayOfWeek()) {
            startDate.add(Calendar.DATE, -1);
        }

        // endDate is rebuilt from startDate's fields and then moved six days, so with a Monday
        // start it lands on Sunday.
        endDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));

        endDate.add(Calendar.DATE, 6);

        getModalDataConsumptionOverview(ydelseFilter);
    }

    /**
     * Fetches the week from startDate to endDate; the callback stores the response, sets
     * isFiltered, refreshes the menu and draws the headers and rows.
     */
    private void getModalDataConsumptionOverview(final ArrayList<MobilYdelseSummaringFilter> mobilYdelsesFilter) {

        CallBack<MobilydelsesSummeringListView> cb = new CallBack<MobilydelsesSummeringListView>() {

            @Override
            public void onSuccess(MobilydelsesSummeringListView response) {

                consumptionSummaryResponse = response;

                // A non-empty filter whose size differs from the response's filter count means
                // filtered; 2 chosen of 5 gives true, while an empty list gives false.
                if (mobilYdelsesFilter.size() != response.getFilter().size() && mobilYdelsesFilter.size() != 0) {
                    isFiltered = true;
                }
                else {
                    isFiltered = false;
                }

                supportInvalidateOptionsMenu();

                populateHeaders();

                populateConsumptionOverView();
            }
        };

        // Both ends are formatted by LMDateUtils.getDateStringFromCalendar.
        Services.getInstance().GetYdelserPeriode(mobilYdelsesFilter, LMDateUtils.getDateStringFromCalendar(startDate), LMDateUtils.getDateStringFromCalendar(endDate), cb, this);
    }

    /**
     * Rebuilds the week list from the stored response: summary rows first, then one header per
     * date group with its rows.
     */
    private void populateConsumptionOverView() {

        LayoutInflater inflater = getLayoutInflater();

        hour_consumption_dynamic_container.removeAllViews();

        // Summary rows are shown only when at least one date group exists; otherwise a single
        // nothing-found view is shown.
        if (consumptionSummaryResponse.getGroups().size() > 0) {

            for (int i = 0; i < consumptionSummaryResponse.getSummaryGroup().size(); i++) {
                View itemEntry = inflater.inflate(R.layout.consumption_overview_summery_header_entry, null, false);

                TextView consumptionHeader = (TextView) itemEntry.findViewById(R.id.consumptionHeader);
                TextView consumptionCount = (TextView) itemEntry.findViewById(R.id.consumptionCount);

                consumptionHeader.setText(consumptionSummaryResponse.getSummaryGroup().get(i).getBeskrivelse());
                consumptionCount.setText(String.valueOf(consumptionSummaryResponse.getSummaryGroup().get(i).getAntal()));

                hour_consumption_dynamic_container.addView(itemEntry);
            }

            // Each group header shows the weekday name followed by the group's date string.
            for (int i = 0; i < consumptionSummaryResponse.getGroups().size(); i++) {

                View itemEntry = inflater.inflate(R.layout.work_list_item_header_entry, null, false);

                TextView jobHeader = (TextView) itemEntry.findViewById(R.id.jobHeader1);
                jobHeader.setText(LMDateUtils.getWeekdayAsString(consumptionSummaryResponse.getGroups().get(i).getDato(), this) + " " + consumptionSummaryResponse.getGroups().get(i).getDato());

                // date and item are captured per row so each click opens the detail screen for its
                // own date and entry.
                final String date = consumptionSummaryResponse.getGroups().get(i).getDato();

                LinearLayout wrapperLeft = (LinearLayout) itemEntry.findViewById(R.id.wrapper_job_1);

                for (int u = 0; u < consumptionSummaryResponse.getGroups().get(i).getYdelser().size(); u++) {
                    View ydelseItemEntry = inflater.inflate(R.layout.consumption_overview_item_entry, null);

                    TextView consumptionHeader = (TextView) ydelseItemEntry.findViewById(R.id.consumptionHeader);
                    TextView consumptionCount = (TextView) ydelseItemEntry.findViewById(R.id.consumptionCount);

                    consumptionHeader.setText(consumptionSummaryResponse.getGroups().get(i).getYdelser().get(u).getBeskrivelse());
                    consumptionCount.setText(String.valueOf(consumptionSummaryResponse.getGroups().get(i).getYdelser().get(u).getAntal()));

                    final MobilYdelsesSummeringItem item = consumptionSummaryResponse.getGroups().get(i).getYdelser().get(u);

                    ydelseItemEntry.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent i = new Intent();
                            i.setClass(HourOverviewBaseActivity.this, HourOverviewDetailItemActivity.class);

                            i.putExtra("Date", date);
                            i.putExtra("Filter", item);

                            startActivity(i);
                        }
                    });

                    wrapperLeft.addView(ydelseItemEntry);
                }

                hour_consumption_dynamic_container.addView(itemEntry);
            }
        }
        else {
            // The empty-state view replaces the whole list.
            View itemEntry = inflater.inflate(R.layout.nothing_found, null, false);

            TextView lbNothingFound = (TextView) itemEntry.findViewById(R.id.nothingFound);
            lbNothingFound.setText("Ingen Entrys fundet i dette tidsrum");

            hour_consumption_dynamic_container.addView(itemEntry);
        }
    }

    /**
     * Shows the week header: arrows that move startDate by seven days and refetch, the start and
     * end day with short month names, and the week number.
     */
    private void populateHeaders() {

        LinearLayout arrowDateWeekGrid = (LinearLayout) findViewById(R.id.arrowDateWeekGrid);
        arrowDateWeekGrid.setVisibility(View.VISIBLE);

        ImageView arrowLeft = (ImageView) findViewById(R.id.arrowLeft);
        ImageView arrowRight = (ImageView) findViewById(R.id.arrowRight);

        // These listeners replace the month-stepping ones set by populateDateHeaders, since both
        // modes share the same arrow views.
        arrowLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startDate.add(Calendar.DATE, -7);
                bindConsumptionOverview(summaryFilerList);
            }
        });

        arrowRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startDate.add(Calendar.DATE, 7);
                bindConsumptionOverview(summaryFilerList);
            }
        });

        // The labels read startDate and endDate after the fetch has set them.
        TextView dateLeftHeader = (TextView) findViewById(R.id.dateLeftHeader);
        dateLeftHeader.setVisibility(View.VISIBLE);
        dateLeftHeader.setText(String.valueOf(startDate.get(Calendar.DAY_OF_MONTH)) + ". " + LMDateUtils.getMonthAsShortString(startDate.get(Calendar.MONTH), this));

        TextView dateRightHeader = (TextView) findViewById(R.id.dateRightHeader);
        dateRightHeader.setVisibility(View.VISIBLE);
        dateRightHeader.setText(String.valueOf(endDate.get(Calendar.DAY_OF_MONTH)) + ". " + LMDateUtils.getMonthAsShortString(endDate.get(Calendar.MONTH), this));

        TextView dateWeekHeader = (TextView) findViewById(R.id.dateWeekHeader);
        dateWeekHeader.setText("Uge " + startDate.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Shows the month header: arrows step months, the day-range labels are hidden, and the shared
     * header shows month name and year.
     */
    private void populateDateHeaders() {

        LinearLayout arrowDateWeekGrid = (LinearLayout) findViewById(R.id.arrowDateWeekGrid);
        arrowDateWeekGrid.setVisibility(View.VISIBLE);

        ImageView arrowLeft = (ImageView) findViewById(R.id.arrowLeft);
        ImageView arrowRight = (ImageView) findViewById(R.id.arrowRight);

        arrowLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                previousMonth();
            }
        });

        arrowRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });

        TextView dateLeftHeader = (TextView) findViewById(R.id.dateLeftHeader);
        dateLeftHeader.setVisibility(View.GONE);

        TextView dateRightHeader = (TextView) findViewById(R.id.dateRightHeader);
        dateRightHeader.setVisibility(View.GONE);

        dateMonthHeader = (TextView) findViewById(R.id.dateWeekHeader);
        // Month and year come from the calendar view's static helper, not from this class's
        // mHelper.
        dateMonthHeader.setText(LMDateUtils.getMonthAsString(CalendarView.mHelper.getMonth(), this) + " " + String.valueOf(CalendarView.mHelper.getYear()));
    }

    /**
     * Checks exactly one of the week and date toggles to match the action; the today label is not
     * changed.
     */
    private void setupImgBtns(String action) {

        if (ACTION_WEEK.equals(action)) {
            weekLabelView.setChecked(true);
        }
        else {
            weekLabelView.setChecked(false);
        }

        if (ACTION_DATE.equals(action)) {
            dateLabelView.setChecked(true);
        }
        else {
            dateLabelView.setChecked(false);
        }
    }

    /**
     * Handles a calendar cell tap: a day of the shown month becomes selectedDate and its rows are
     * shown; a day outside it steps the month.
     */
    @Override
    public void onTouch(Cell cell) {

        // Taps outside the shown month fetch nothing for the tapped day itself.
        if (cell.isThisMonth()) {

            Calendar calendar = Calendar.getInstance();
            // The year and month come from the calendar view's static helper so the tapped day is
            // placed in the month on screen.
            calendar.set(CalendarView.mHelper.getYear(), CalendarView.mHelper.getMonth(), cell.getDayOfMonth());

            selectedDate = calendar;

            // Builds a zero-padded day-month-year string, for example day 3 of month index 0 gives
            // "03-01-" plus the year, which populateDynamicList compares against the group dates.
            String selectedDateString = LMDateUtils.padLeft(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), "0", 2) + "-";

            selectedDateString += LMDateUtils.padLeft(String.valueOf(calendar.get(Calendar.MONTH) + 1), "0", 2) + "-";

            selectedDateString += String.valueOf(calendar.get(Calendar.YEAR));

            mView.setSelectedDate(selectedDateString);

            populateDynamicList();

            mView.refreshCalendar();
        }
        else {
            // A day above 15 is treated as the previous month's trailing days, so 30 steps back
            // and 3 steps forward.
            if (cell.getDayOfMonth() > 15)
                previousMonth();
            else
                nextMonth();
        }
    }

    /**
     * Lists the rows of the date group equal to the calendar's selected date, with the same
     * click-through to details as the week list.
     */
    private void populateDynamicList() {

        hour_consumption_dynamic_line_container.removeAllViews();

        // Rows are listed only when the response's first group falls in the month the calendar
        // shows, so a response for another month adds no rows.
        if (consumptionSummaryResponse.getGroups().size() > 0
                        &&
                        mView.getMonth() == LMDateUtils.getCalendarFromString(consumptionSummaryResponse.getGroups().get(0).getDato()).get(Calendar.MONTH)) {

            for (int i = 0; i < consumptionSummaryResponse.getGroups().size(); i++) {

                // Matching is by exact string equality, so both sides must share the same padded
                // date format.
                if (consumptionSummaryResponse.getGroups().get(i).getDato().equals(mView.getSelectedDate())) {

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

                    final String date = consumptionSummaryResponse.getGroups().get(i).getDato();

                    for (int u = 0; u < consumptionSummaryResponse.getGroups().get(i).getYdelser().size(); u++) {
                        View ydelseItemEntry = inflater.inflate(R.layout.consumption_overview_item_entry, null);

                        TextView consumptionHeader = (TextView) ydelseItemEntry.findViewById(R.id.consumptionHeader);
                        TextView consumptionCount = (TextView) ydelseItemEntry.findViewById(R.id.consumptionCount);

                        consumptionHeader.setText(consumptionSummaryResponse.getGroups().get(i).getYdelser().get(u).getBeskrivelse());

                        final MobilYdelsesSummeringItem item = consumptionSummaryResponse.getGroups().get(i).getYdelser().get(u);

                        consumptionCount.setText(String.valueOf(consumptionSummaryResponse.getGroups().get(i).getYdelser().get(u).getAntal()));

                        hour_consumption_dynamic_line_container.addView(ydelseItemEntry);

                        ydelseItemEntry.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent i = new Intent();
                                i.setClass(HourOverviewBaseActivity.this, HourOverviewDetailItemActivity.class);

                                i.putExtra("Date", date);
                                i.putExtra("Filter", item);

                                startActivity(i);
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Advances the month screen by one month and fetches that month without resetting the
     * calendar's selection.
     */
    public void nextMonth() {
        Calendar tomorrowsDate = Calendar.getInstance();

        int actual = CalendarView.mHelper.getMonth();
        int year = CalendarView.mHelper.getYear();

        int nextMonth = 0;
        int nextYear = year;

        // Month index 11 wraps to 0 and the year goes up by one; other months just add one.
        if (CalendarView.mHelper.getMonth() < Calendar.DECEMBER)
            nextMonth = CalendarView.mHelper.getMonth() + 1;
        else {
            nextMonth = 0;
            nextYear += 1;
        }

        dateMonthHeader.setText(LMDateUtils.getMonthAsString(nextMonth, this) + " " + String.valueOf(nextYear));

        // The calendar view moves itself; the following fetch only reloads data for that month.
        mView.nextMonth();
        tomorrowsDate.set(nextYear, nextMonth, 1);

        // A local helper is used only to find the month's day count for the end of the range.
        MonthDisplayHelper helper = new MonthDisplayHelper(tomorrowsDate.get(Calendar.YEAR), tomorrowsDate.get(Calendar.MONTH), Calendar.MONDAY);

        String startDateString = "01-" + LMDateUtils.padLeft(String.valueOf(tomorrowsDate.get(Calendar.MONTH) + 1), "0", 2) + "-"
                        + String.valueOf(tomorrowsDate.get(Calendar.YEAR));

        String endDateString = String.valueOf(helper.getNumberOfDaysInMonth()) + "-"
                        + LMDateUtils.padLeft(String.valueOf(tomorrowsDate.get(Calendar.MONTH) + 1), "0", 2) + "-"
                        + String.valueOf(tomorrowsDate.get(Calendar.YEAR));

        // drawNew is false because mView already shows the new month.
        getModalDataConsumptionDateOverview(summaryFilerList, startDateString, endDateString, false);

    }

    /**
     * Moves the month screen back one month and fetches it, mirroring nextMonth.
     */
    public void previousMonth() {
        Calendar yesterdaysDate = Calendar.getInstance();

        int actual = CalendarView.mHelper.getMonth();
        int year = CalendarView.mHelper.getYear();

        int nextMonth = 0;
        int nextYear = year;

        // Month index 0 wraps to 11 and the year goes down by one.
        if (CalendarView.mHelper.getMonth() > Calendar.JANUARY)
            nextMonth = CalendarView.mHelper.getMonth() - 1;
        else {
            nextMonth = 11;
            nextYear -= 1;
        }

        dateMonthHeader.setText(LMDateUtils.getMonthAsString(nextMonth, this) + " " + String.valueOf(nextYear));

        // The calendar view steps back itself before the fetch reloads its data.
        mView.previousMonth();
        yesterdaysDate.set(nextYear, nextMonth, 1);

        // The new helper replaces mHelper, and its day count ends the range.
        mHelper = new MonthDisplayHelper(yesterdaysDate.get(Calendar.YEAR), yesterdaysDate.get(Calendar.MONTH), Calendar.MONDAY);

        String startDateString = "01-" + LMDateUtils.padLeft(String.valueOf(yesterdaysDate.get(Calendar.MONTH) + 1), "0", 2) + "-"
                        + String.valueOf(yesterdaysDate.get(Calendar.YEAR));

        String endDateString = String.valueOf(mHelper.getNumberOfDaysInMonth()) + "-"
                        + LMDateUtils.padLeft(String.valueOf(yesterdaysDate.get(Calendar.MONTH) + 1), "0", 2) + "-"
                        + String.valueOf(yesterdaysDate.get(Calendar.YEAR));

        getModalDataConsumptionDateOverview(summaryFilerList, startDateString, endDateString, false);
    }

    /**
     * Read by the today button and by onActivityResult to choose which mode to rebuild.
     */
    public String getChoosenAction() {
        return choosenAction;
    }

    public void setChoosenAction(String choosenAction) {
        this.choosenAction = choosenAction;
    }
}
