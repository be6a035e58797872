/*
 * Shows the time-specification entries for one service item on one day, and lets the user step a
 * day back or forward. onCreate builds a single filter from the "Filter" extra and sets the window
 * from 00:00 to 23:59 of the "Date" extra, then getModelData asks Services for entries
 * asynchronously. The callback stores the response in timeSpecResponse, and populateTimeSpec
 * rebuilds every row from it. Arrow taps shift both calendars by one day and repeat the request
 * with the same filter. Tapping a row opens the work detail screen for that entry's work id.
 */
package dk.telravio.android.control.houroverview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.control.work.WorkDetailBaseActivity;
import dk.telravio.android.fwk.LMDateUtils;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilTimeSpecListView;
import dk.telravio.android.json.model.response.MobilTimeSpecView;
import dk.telravio.android.json.model.response.MobilYdelseSummaringFilter;
import dk.telravio.android.json.model.response.MobilYdelsesSummeringItem;

import java.util.ArrayList;
import java.util.Calendar;

public class HourOverviewDetailItemActivity extends BaseActivity {

    /**
     * Latest service response, set only by the success callback and read by populateTimeSpec; it
     * is null until the first response arrives.
     */
    private MobilTimeSpecListView timeSpecResponse;
    /**
     * After onCreate succeeds it holds one filter built from the "Filter" extra, and that same
     * list is sent with every day change.
     */
    private ArrayList<MobilYdelseSummaringFilter> filterArray = new ArrayList<>();
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private TextView dateLeftHeader;
    private TextView dateRightHeader;

    private LinearLayout itemOverViewContainer;
    /**
     * These initial values are replaced in onCreate from the "Date" extra. The arrow listeners
     * then change both calendars in place, so the window keeps its 00:00 to 23:59 span.
     */
    private Calendar startDate = Calendar.getInstance();
    private Calendar endDate = Calendar.getInstance();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The screen name is reported before super.onCreate runs.
        FirebaseHelper.getInstance().setScreenName(this, getString(R.string.track_timeoverview_hourdetails));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumption_overview_item_detail);

        initToolbar();
        arrowLeft = (ImageView) findViewById(R.id.arrowLeft);
        arrowRight = (ImageView) findViewById(R.id.arrowRight);
        dateLeftHeader = (TextView) findViewById(R.id.dateLeftHeader);
        dateRightHeader = (TextView) findViewById(R.id.dateRightHeader);

        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ends move by the same day, so a window from 00:00 to 23:59 on one day
                // becomes 00:00 to 23:59 on the day before; Calendar.add carries across month and
                // year ends. Headers are refreshed before the request, so the new date shows while
                // the results load.
                startDate.add(Calendar.DATE, -1);
                endDate.add(Calendar.DATE, -1);
                populateHeaders();
                getModelData(filterArray, LMDateUtils.getDateTimeStringFromCalendar(startDate), LMDateUtils.getDateTimeStringFromCalendar(endDate));
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate.add(Calendar.DATE, 1);
                endDate.add(Calendar.DATE, 1);
                populateHeaders();
                getModelData(filterArray, LMDateUtils.getDateTimeStringFromCalendar(startDate), LMDateUtils.getDateTimeStringFromCalendar(endDate));
            }
        });

        itemOverViewContainer = (LinearLayout) findViewById(R.id.itemOverViewContainer);

        // Any exception from here on, such as a missing extra or a date that cannot be parsed, is
        // swallowed. The screen then stays without rows and keeps the default calendars.
        try {
            MobilYdelsesSummeringItem filterObject = (MobilYdelsesSummeringItem) getIntent().getExtras().get("Filter");
            MobilYdelseSummaringFilter mobilYdelseSummaringFilter = new MobilYdelseSummaringFilter();
            // The filter's id comes from the item's getYdelse value and its name from
            // getBeskrivelse, which is also used as the screen title.
            mobilYdelseSummaringFilter.setId(filterObject.getYdelse());
            mobilYdelseSummaringFilter.setNavn(filterObject.getBeskrivelse());
            filterArray.add(mobilYdelseSummaringFilter);

            setTitle(filterObject.getBeskrivelse());

            // A day string from the Intent becomes a full-day window by appending " 00:00" for the
            // start and " 23:59" for the end before parsing.
            startDate = LMDateUtils.getCalendarWithTimeFromString(getIntent().getExtras().getString("Date") + " 00:00");
            endDate = LMDateUtils.getCalendarWithTimeFromString(getIntent().getExtras().getString("Date") + " 23:59");
            populateHeaders();
            getModelData(filterArray, LMDateUtils.getDateTimeStringFromCalendar(startDate), LMDateUtils.getDateTimeStringFromCalendar(endDate));
        } catch (Exception ex) {
        }
    }

    /**
     * Only startDate is shown: the right header gets its date and the left header gets the weekday
     * name derived from that same date string.
     */
    private void populateHeaders() {
        dateRightHeader.setText(LMDateUtils.getDateStringFromCalendar(startDate));
        dateLeftHeader.setText(LMDateUtils.getWeekdayAsString(LMDateUtils.getDateStringFromCalendar(startDate), this));
    }

    /**
     * Only success is handled here. Each response replaces timeSpecResponse and triggers a full
     * redraw of the rows.
     */
    private void getModelData(ArrayList<MobilYdelseSummaringFilter> m, String startDateTime, String endDateTime) {
        CallBack<MobilTimeSpecListView> callBack = new CallBack<MobilTimeSpecListView>() {
            @Override
            public void onSuccess(MobilTimeSpecListView arrayList) {

                timeSpecResponse = arrayList;
                populateTimeSpec();
            }
        };
        Services.getInstance().GetTimeSpecifikation(m, startDateTime, endDateTime, callBack, HourOverviewDetailItemActivity.this);
    }

    private void populateTimeSpec() {
        // Existing rows are removed first, so each response replaces the previous day's rows
        // instead of adding to them.
        itemOverViewContainer.removeAllViews();
        LinearLayout itemLayout;
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < timeSpecResponse.getTimeSpecifikation().size(); i++) {
            View view = inflater.inflate(R.layout.consumption_overview_item_detail_entry, null);

            itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
            // Kept final so the row's click listener can capture this entry's work id.
            final int workId = timeSpecResponse.getTimeSpecifikation().get(i).getArbejdsseddelId();


            ImageView imageView = (ImageView) view.findViewById(R.id.jobStatus);
            setWorkStatusIcon(timeSpecResponse.getTimeSpecifikation().get(i).getStatusType(), imageView);
            TextView headerText = (TextView) view.findViewById(R.id.jobName);
            TextView preHeaderText = (TextView) view.findViewById(R.id.caseNr);
            TextView jobAmountHeader = (TextView) view.findViewById(R.id.jobAmountHeader);
            TextView jobAmount = (TextView) view.findViewById(R.id.jobAmountValue);
            TextView jobBeskrivel = (TextView) view.findViewById(R.id.jobDescription);
            ImageView jobImportant = (ImageView) view.findViewById(R.id.jobImportant);


            MobilTimeSpecView item = timeSpecResponse.getTimeSpecifikation().get(i);

            // The header falls back to the customer name when the job name is empty.
            headerText.setText(item.getJobNavn().isEmpty() ? item.getKunde() : item.getJobNavn());

            // Builds the case label. For example, Sagsnr "A" with AdmJobnr "B" gives "A/B", and
            // "A" with an empty AdmJobnr gives "A". An empty Sagsnr with "B" gives "B", and two
            // empty values give "".
            String preText = "";
            if (!timeSpecResponse.getTimeSpecifikation().get(i).getSagsnr().equals("")) {
                preText += timeSpecResponse.getTimeSpecifikation().get(i).getSagsnr();
                preText += timeSpecResponse.getTimeSpecifikation().get(i).getAdmJobnr().equals("") ? "" : "/" + timeSpecResponse.getTimeSpecifikation().get(i).getAdmJobnr();
            } else {
                preText += timeSpecResponse.getTimeSpecifikation().get(i).getAdmJobnr().equals("") ? "" : timeSpecResponse.getTimeSpecifikation().get(i).getAdmJobnr();
            }

            preHeaderText.setText(preText);

            // The amount label is the fixed text "Antal", not a string resource.
            jobAmountHeader.setText("Antal");
            jobAmount.setText(String.valueOf(timeSpecResponse.getTimeSpecifikation().get(i).getAntal()));
            jobBeskrivel.setText(timeSpecResponse.getTimeSpecifikation().get(i).getBeskrivelse());

            // The important icon is shown only for entries flagged isVigtigt and is removed from
            // the layout otherwise.
            if (!timeSpecResponse.getTimeSpecifikation().get(i).isVigtigt()) {
                jobImportant.setVisibility(View.GONE);
            } else {
                jobImportant.setVisibility(View.VISIBLE);
            }

            // Opens the work detail screen for this entry with includeConsumption set to false and
            // the FORBRUG tab value passed as "Action".
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(HourOverviewDetailItemActivity.this, WorkDetailBaseActivity.class);
                    intent.putExtra("workId", workId);
                    intent.putExtra("includeConsumption", false);
                    intent.putExtra("Action", LMEnumUtils.WorkDetailTabs.FORBRUG.getValue());
                    HourOverviewDetailItemActivity.this.startActivity(intent);
                }
            });

            itemOverViewContainer.addView(view);
        }
    }

    /**
     * Maps the entry's status number to an icon. OPRETTES, OPRETTET and NYT share the new icon,
     * and AFSLUTTET and FAKTURERET share the lock icon. A status with no case here leaves the
     * freshly inflated ImageView as the layout defines it.
     */
    private void setWorkStatusIcon(int statusType, ImageView imageView) {
        switch (LMEnumUtils.GroupStatus.getWorkGroupTypeFromInt(statusType)) {
            case OPRETTES:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
                break;
            case OPRETTET:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
                break;
            case NYT:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_new));
                break;
            case AFVISTE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_reject));
                break;
            case ACCEPTEREDE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_accept));
                break;
            case PAABEGYNDTE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_start));
                break;
            case PAUSE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_pause));
                break;
            case AFSLUTTET:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_lock));
                break;
            case FAKTURERET:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_lock));
                break;
            case PULJE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_jobstate_group));
                break;
        }
    }
}
