/*
 * Shows a month calendar with a list of the work notes for the day selected in it, and loads those
 * notes one month at a time from the service layer. Each load asks for the whole shown month as a
 * pair of dd-MM-yyyy strings. Its callback marks the days that have notes on the CalendarView and
 * rebuilds the day list. Tapping a day only rebuilds the list from the month already held, while
 * changing month, pressing today or resuming the screen fetches again. Month and year come from
 * the static mHelper of CalendarView, so the header and the requests follow whatever month that
 * helper holds.
 */
package dk.telravio.android.control.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.work.WorkCreateJobActivity;
import dk.telravio.android.control.work.WorkDetailBaseActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMDateUtils;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListGruppe;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListItemView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelListView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarActivity extends BaseActivity implements CalendarView.OnCellTouchListener {

    private CalendarView mView = null;
    private TextView monthYearHeader;
    private LinearLayout calendarListGrid;
    private CheckedTextView todayImage;
    private CheckedTextView overviewImage;
    private CheckedTextView monthImage;
    /**
     * Last successful response; null until the first callback arrives, and after that replaced
     * only by later responses.
     */
    private MobilArbejdsseddelListView mobileWorkNoteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_calendar);
        initToolbar();
        setTitle(getString(R.string.calendar));
        todayImage = (CheckedTextView) findViewById(R.id.btnLeft);
        ImageView todayImageBg = (ImageView) findViewById(R.id.imgBtnLeft);
        todayImageBg.setVisibility(View.GONE);
        overviewImage = (CheckedTextView) findViewById(R.id.labelCenter1);
        monthImage = (CheckedTextView) findViewById(R.id.labelCenter2);
        todayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.goToday();
                // The helper is read only after goToday has run, and then the month of the view's
                // selected date is reloaded.
                monthYearHeader.setText(String.format("%s %s", LMDateUtils.getMonthAsString(CalendarView.mHelper.getMonth(), CalendarActivity.this), String.valueOf(CalendarView.mHelper.getYear())));
                getModelDataFromSelectedDate();
            }
        });
        overviewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overview closes this screen instead of opening another one.
                CalendarActivity.this.finish();
            }
        });
        monthImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month toggle only reloads the month of the selected date; the callback's
                // setToggleImages keeps it checked.
                getModelDataFromSelectedDate();
            }
        });
        // Month is the checked mode, and each successful load calls this again to restore that
        // state.
        setToggleImages();
        ImageView previous = (ImageView) findViewById(R.id.arrowLeft);
        ImageView next = (ImageView) findViewById(R.id.arrowRight);
        monthYearHeader = (TextView) findViewById(R.id.monthYearHeader);
        monthYearHeader.setText(String.format("%s %s", LMDateUtils.getMonthAsString(CalendarView.mHelper.getMonth(), this), String.valueOf(CalendarView.mHelper.getYear())));
        calendarListGrid = (LinearLayout) findViewById(R.id.calendarListGrid);

        // mView must be set before the load at the end of onCreate, because that load reads its
        // selected date.
        this.mView = (CalendarView) findViewById(R.id.calendar);
        this.mView.setOnCellTouchListener(this);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousMonth();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        getModelDataFromSelectedDate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so notes created or changed in activities started
        // from here show up; on a fresh start this runs after the load in onCreate.
        getModelDataFromSelectedDate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_create_job, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_create_job:
                Intent intent = new Intent();
                intent.setClass(this, WorkCreateJobActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the create-job item follows the current user
        // config rather than the config at creation.
        if (!ApplicationState.getInstance().getUserConfig().isCreateWorkNote())
            menu.findItem(R.id.menu_create_job).setVisible(false);
        else
            menu.findItem(R.id.menu_create_job).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }


    private void setToggleImages() {

        todayImage.setText(getString(R.string.calender_idag));
        todayImage.setVisibility(View.VISIBLE);
        todayImage.setChecked(false);
        overviewImage.setText(getString(R.string.calender_oversigt));
        overviewImage.setVisibility(View.VISIBLE);
        overviewImage.setChecked(false);
        monthImage.setText(getString(R.string.calender_maaned));
        monthImage.setVisibility(View.VISIBLE);
        monthImage.setChecked(true);
    }

    /**
     * Requests the whole month that contains the view's selected date, from its first to its last
     * day. The parsed day only positions the Calendar. For month index 1 in a leap year the range
     * is 01-02-<year> to 29-02-<year>.
     */
    private void getModelDataFromSelectedDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(LMDateUtils.getYearFromString(this.mView.getSelectedDate()), LMDateUtils.getMonthFromString(this.mView.getSelectedDate()), LMDateUtils.getDayFromString(this.mView.getSelectedDate()));

        // The 2 passed as week start is Calendar.MONDAY; only getNumberOfDaysInMonth is read, so
        // the week start has no effect on the range.
        MonthDisplayHelper helper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 2);
        int numberOfDaysInMonth = helper.getNumberOfDaysInMonth();
        String startDate = String.format("01-%s-%s", LMDateUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1), "0", 2), String.valueOf(cal.get(Calendar.YEAR)));
        String enDate = String.format("%s-%s-%s", String.valueOf(numberOfDaysInMonth), LMDateUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1), "0", 2), String.valueOf(cal.get(Calendar.YEAR)));
        getModelData(startDate, enDate);
    }

    @Override
    public void onTouch(Cell cell) {
        // Only cells of the shown month select a date, and that rebuilds the list from data
        // already loaded without a new request. An outside cell showing a day above 15 belongs to
        // the previous month's tail at the top of the grid; otherwise it belongs to the next
        // month's head. So 30 goes back a month and 3 goes forward.
        if (cell.isThisMonth()) {
            Calendar cal = Calendar.getInstance();
            cal.set(CalendarView.mHelper.getYear(), CalendarView.mHelper.getMonth(), cell.getDayOfMonth());
            // Builds the same dd-MM-yyyy form that populateDynamic compares group names against;
            // day 5 of month index 2 gives "05-03-<year>".
            String selectedDateString = String.format("%s-", LMDateUtils.padLeft(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), "0", 2));
            selectedDateString += String.format("%s-", LMDateUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1), "0", 2));
            selectedDateString += String.valueOf(cal.get(Calendar.YEAR));
            mView.setSelectedDate(selectedDateString);
            populateDynamic();
            mView.refreshCalendar();
        } else if (cell.getDayOfMonth() > 15)
            previousMonth();
        else
            nextMonth();
    }

    /**
     * Works out the following month from mHelper before the view moves, wrapping month 11 to 0 and
     * adding one to the year, and then requests that month's full range.
     */
    public void nextMonth() {
        int month = CalendarView.mHelper.getMonth();
        int year = CalendarView.mHelper.getYear();
        if (CalendarView.mHelper.getMonth() < 11) {
            month++;
        } else {
            year++;
            month = 0;
        }
        monthYearHeader.setText(LMDateUtils.getMonthAsString(month, this) + " " + String.valueOf(year));
        this.mView.nextMonth();

        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        MonthDisplayHelper helper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 2);
        int numberOfDaysInMonth = helper.getNumberOfDaysInMonth();
        String startDate = String.format("01-%s-%s", LMDateUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1), "0", 2), String.valueOf(cal.get(Calendar.YEAR)));
        String enDate = String.format("%s-%s-%s", String.valueOf(numberOfDaysInMonth), LMDateUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1), "0", 2), String.valueOf(cal.get(Calendar.YEAR)));
        getModelData(startDate, enDate);
        // Rebuilds at once from the previous response while the request is running; the callback
        // rebuilds again with the new month's groups.
        populateDynamic();
    }

    /**
     * Mirror of nextMonth: month 0 wraps to 11 and the year drops by one.
     */
    public void previousMonth() {
        int month = CalendarView.mHelper.getMonth();
        int year = CalendarView.mHelper.getYear();
        if (CalendarView.mHelper.getMonth() > 0) {
            month--;
        } else {
            month = 11;
            year--;
        }
        monthYearHeader.setText(String.format("%s %s", LMDateUtils.getMonthAsString(month, this), String.valueOf(year)));
        this.mView.previousMonth();
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, 1);
        MonthDisplayHelper helper = new MonthDisplayHelper(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 2);
        int numberOfDaysInMonth = helper.getNumberOfDaysInMonth();
        String startDate = String.format("01-%s-%s", LMDateUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1), "0", 2), String.valueOf(cal.get(Calendar.YEAR)));
        String enDate = String.format("%s-%s-%s", String.valueOf(numberOfDaysInMonth), LMDateUtils.padLeft(String.valueOf(cal.get(Calendar.MONTH) + 1), "0", 2), String.valueOf(cal.get(Calendar.YEAR)));
        getModelData(startDate, enDate);
        populateDynamic();
    }

    private void getModelData(String dateFrom, String dateTo) {

        CallBack callBack = new CallBack<MobilArbejdsseddelListView>() {
            @Override
            public void onSuccess(MobilArbejdsseddelListView response) {
                // Restores the toggle states after any load, whichever button started it.
                setToggleImages();
                mobileWorkNoteList = response;
                ArrayList<String> activeDatesArray = new ArrayList<String>();
                for (int i = 0; i < mobileWorkNoteList.getGrupper().size(); i++) {
                    // Each group name is passed on as a day string, so the calendar marks exactly
                    // the days that came back with a group.
                    activeDatesArray.add(((MobilArbejdsseddelListGruppe) mobileWorkNoteList.getGrupper().get(i)).getGruppeNavn());
                }
                mView.setOccupiedStringList(activeDatesArray);
                populateDynamic();
                mView.refreshCalendar();
                // Stores the response's count of new work notes in the shared application state,
                // where other screens can read it.
                ApplicationState.getInstance().setNewWorkItemsCount(mobileWorkNoteList.getAntalNyeArbejdssedler());
            }
        };
        // Only the date range changes between calls; the other arguments are fixed here.
        Services.getInstance().GetArbejdsseddelListView("", 1, 0, dateFrom, dateTo, LMEnumUtils.WorkListType.ALL, callBack, this);
    }

    /**
     * Rebuilds the list for the selected day from mobileWorkNoteList, and shows the empty entry
     * until a successful response has set it.
     */
    private void populateDynamic() {
        // Get Inflater
        LayoutInflater lif = this.getLayoutInflater();
        calendarListGrid.removeAllViews();
        // Skips straight to the empty entry before the first response or when the month has no
        // groups.
        if (mobileWorkNoteList != null && mobileWorkNoteList.getGrupper().size() > 0) {
            for (int i = 0; i < mobileWorkNoteList.getGrupper().size(); i++) {
                // A group adds rows only if its name equals the selected date string exactly, so a
                // name in any other form never matches.
                String currentGroupName = mView.getSelectedDate();
                if (currentGroupName.equals(((MobilArbejdsseddelListGruppe) mobileWorkNoteList.getGrupper().get(i)).getGruppeNavn())) {
                    ArrayList<MobilArbejdsseddelListItemView> currentDay = ((MobilArbejdsseddelListGruppe) mobileWorkNoteList.getGrupper().get(i)).getGroupItems();
                    for (int j = 0; j < currentDay.size(); j++) {
                        // Inflated without attaching, so the addView below adds each row to the
                        // grid exactly once.
                        final View parent = lif.inflate(R.layout.work_entry, calendarListGrid, false);
                        RelativeLayout itemLayout = (RelativeLayout) parent.findViewById(R.id.itemLayout);
                        TextView jobStart = (TextView) parent.findViewById(R.id.jobDateStart);
                        TextView jobHeader = (TextView) parent.findViewById(R.id.jobName);
                        TextView jobCaseNr = (TextView) parent.findViewById(R.id.caseNr);
                        ImageView jobImportantIcon = (ImageView) parent.findViewById(R.id.jobImportant);
                        ImageView jobStatusIcon = (ImageView) parent.findViewById(R.id.jobStatusIcon);
                        setWorkGroupStatusIcon(currentDay.get(j).getStatusType(), jobStatusIcon);
                        TextView jobDescription = (TextView) parent.findViewById(R.id.jobDescription);
                        // Copied to a final local so that each row's listener opens its own note
                        // rather than the last one in the loop.
                        final int workId = currentDay.get(j).getArbejdsseddelId();
                        jobStart.setText(String.format("Start: %s", currentDay.get(j).getStart()));
                        jobHeader.setText(currentDay.get(j).getArbejdsseddelNavn());
                        jobCaseNr.setText(currentDay.get(j).getSagsnr());
                        if (!currentDay.get(j).isVigtigt())
                            jobImportantIcon.setVisibility(View.GONE);
                        else
                            jobImportantIcon.setVisibility(View.VISIBLE);
                        jobDescription.setText(currentDay.get(j).getBeskrivelse());
                        calendarListGrid.addView(parent);

                        itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(CalendarActivity.this, WorkDetailBaseActivity.class);
                                intent.putExtra("workId", workId);
                                intent.putExtra("includeConsumption", false);
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
        // Also covers a selected day with no matching group, and a matching group with no items.
        if (calendarListGrid.getChildCount() == 0) {
            final View parent = lif.inflate(R.layout.work_empty_entry, calendarListGrid, false);
            calendarListGrid.addView(parent);
        }
    }

    /**
     * Several statuses share a drawable: OPRETTES, NYT and OPRETTET all show the new icon, and
     * FAKTURERET and AFSLUTTET both show the lock. Any status not listed falls to default and
     * keeps the icon from the layout.
     */
    private void setWorkGroupStatusIcon(int currentWorkGroupStatus, ImageView jobStatusIcon) {
        switch (LMEnumUtils.GroupStatus.getWorkGroupTypeFromInt(currentWorkGroupStatus)) {
            case OPRETTES:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
                break;
            case NYT:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
                break;
            case OPRETTET:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
                break;
            case PAABEGYNDTE:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_start));
                break;
            case FAKTURERET:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_lock));
                break;
            case AFSLUTTET:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_lock));
                break;
            case PULJE:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_group));
                break;
            case PAUSE:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_pause));
                break;
            case AFVISTE:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_reject));
                break;
            case ACCEPTEREDE:
                jobStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_accept));
                break;
            default:
                break;
        }
    }
}
