/*
 * Shows and edits one hour or service consumption line on a work sheet, and saves or deletes it on
 * the server. onCreate either loads a line passed in the intent or builds a new one, then fills
 * the rows and, if editing is allowed, enables the row clicks. The row clicks open a date slider,
 * a quantity prompt, or child activities for service, worker and start/end time. onActivityResult
 * copies each child's answer back into vareForbrugsItem and the matching TextView. The save menu
 * item and the delete button send that same item to Services.OpdaterForbrug with a create, update
 * or delete action.
 */
package dk.telravio.android.control.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.dateslider.DateSliderDialogFragment;
import dk.telravio.android.control.dateslider.DefaultDateSliderDialogFragment;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMDateUtils;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMPromptDialog;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilForbrugItem;
import dk.telravio.android.json.model.response.MobilForbrugResponse;
import dk.telravio.android.json.model.response.MobilMontoerListView;
import dk.telravio.android.json.model.response.MobilYdelsesListView;

import java.util.Calendar;
import java.util.UUID;

public class WorkConsumptionHourDetailActivity extends BaseActivity {
    private TextView dateValue;
    private TextView consumptionValue;
    private TextView workerValue;
    private TextView amountValue;
    private TextView startValue;
    private TextView endValue;
    private View gridStartEnd;
    private LinearLayout dateGrid;
    private LinearLayout gridConsumption;
    private LinearLayout gridWorker;
    private LinearLayout amountGrid;
    private ImageView arrowDate;
    private ImageView arrowConsumption;
    private ImageView arrowWorker;
    private ImageView arrowAmount;
    private Button btnStartEnd;
    /**
     * Base day of the line. Date edits change only its year, month and day, and the time range and
     * quantity edits build their timestamps from this day.
     */
    private Calendar cal = Calendar.getInstance();
    /**
     * calStart and calEnd hold the line's time range. They are equal when no range is set, which
     * is the case after a quantity is typed in by hand.
     */
    private Calendar calStart = Calendar.getInstance();
    private Calendar calEnd = Calendar.getInstance();
    /**
     * The line being edited, and the only object sent to the server. Every dialog and child
     * activity result is written into it as well as into the matching view.
     */
    private MobilForbrugItem vareForbrugsItem;
    private String actionbarHeader;
    private int workNoteId;
    private int workerId;
    private String workerName;
    /**
     * Set from the "AllowLineChange" extra. Even a line that is not read-only stays locked unless
     * this is true.
     */
    private boolean allowChange = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch matches the request code passed to startActivityForResult: 200 from the
        // service picker, 150 from the worker chooser and 100 from the start/end time screen. A
        // cancelled child returns no data and changes nothing.
        if (intent != null && resultCode == RESULT_OK) {
            if (requestCode == 200) {
                Bundle extras = intent.getExtras();
                vareForbrugsItem.setForbrugsnr(extras.getString("SelectedConsumption"));
                vareForbrugsItem.setBeskrivelse(extras.getString("SelectedDescription"));
                consumptionValue.setText(vareForbrugsItem.getBeskrivelse());
            }

            // Choosing another worker clears the selected service. Service options are fetched for
            // the current workerId, so the old choice may not be valid for the new worker, and an
            // empty service blocks saving.
            if (requestCode == 150) {
                Bundle extras = intent.getExtras();
                workerId = extras.getInt("WorkerId");
                workerName = extras.getString("WorkerName");
                vareForbrugsItem.setMontoerid(workerId);
                vareForbrugsItem.setMontoerNavn(workerName);
                workerValue.setText(workerName);
                vareForbrugsItem.setForbrugsnr("");
                vareForbrugsItem.setBeskrivelse("");
                consumptionValue.setText("");
            }

            if (requestCode == 100) {
                Bundle extras = intent.getExtras();
                int hourStart = extras.getInt("hourStart");
                int minsStart = extras.getInt("minsStart");
                int hourEnd = extras.getInt("hourEnd");
                int minsEnd = extras.getInt("minsEnd");
                // Only hour and minute come from the child screen. Year, month and day are taken
                // from cal, so both ends fall on the line's date, and the seconds already in
                // calStart and calEnd are kept.
                calStart.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hourStart, minsStart);
                vareForbrugsItem.setStart(LMDateUtils.getDateTimeStringFromCalendar(calStart));
                calEnd.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hourEnd, minsEnd);
                vareForbrugsItem.setSlut(LMDateUtils.getDateTimeStringFromCalendar(calEnd));
                // The quantity is derived from the two calendars by LMDateUtils, so a typed-in
                // quantity is replaced whenever a time range is chosen.
                vareForbrugsItem.setAntal(LMDateUtils.getAmountFromStartEndTime(calStart, calEnd));
                amountValue.setText(String.valueOf(LMDateUtils.getAmountFromStartEndTime(calStart, calEnd)));
                startValue.setText(String.format("Start: %s", LMDateUtils.getHourMinStringFromCalendar(calStart)));
                endValue.setText(String.format("Slut: %s", LMDateUtils.getHourMinStringFromCalendar(calEnd)));
                gridStartEnd.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_save, menu);
        return (super.onCreateOptionsMenu(menu));
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            // A read-only line is never sent. Pressing save on it just closes the screen.
            if (vareForbrugsItem.isReadonly())
                this.finish();
            else if (!consumptionValue.getText().equals("")) {
                // An id of 0 marks a line that has not been stored yet, so it is created. Any
                // other id is updated.
                if (vareForbrugsItem.getId() != 0) {
                    UpdateOnServer(LMEnumUtils.WorkConsumtionRecordActionType.OPDATER);
                } else {
                    UpdateOnServer(LMEnumUtils.WorkConsumtionRecordActionType.OPRET);
                }
            } else
                new LMAlert(this, getString(R.string.dialog_title_error), "Du skal vælge en ydelse for at kunne gemme").show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen name for analytics is set before super.onCreate runs.
        FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_workhours));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_hour_consumption_detail);

        if (getIntent().getExtras() != null) {
            // If the "MobilForbrugItem" extra is missing, vareForbrugsItem stays null and onCreate
            // takes the new-item branch further down.
            vareForbrugsItem = (MobilForbrugItem) getIntent().getExtras().get("MobilForbrugItem");
            actionbarHeader = getIntent().getExtras().getString("ActionBarHeader");
            workNoteId = getIntent().getExtras().getInt("WorkNoteId");
            workerId = getIntent().getExtras().getInt("WorkerId");
            workerName = getIntent().getExtras().getString("WorkerName");
            allowChange = getIntent().getExtras().getBoolean("AllowLineChange");
        }
        final Button btnDelete = findViewById(R.id.btnDelete);
        startValue = findViewById(R.id.startValue);
        endValue = findViewById(R.id.endValue);
        gridStartEnd = findViewById(R.id.gridStartEnd);
        dateGrid = findViewById(R.id.dateGrid);
        gridConsumption = findViewById(R.id.gridConsumption);
        gridWorker = findViewById(R.id.gridWorker);
        amountGrid = findViewById(R.id.amountGrid);
        arrowDate = findViewById(R.id.arrowDate);
        arrowConsumption = findViewById(R.id.arrowConsumption);
        arrowWorker = findViewById(R.id.arrowWorker);
        arrowAmount = findViewById(R.id.arrowAmount);
        dateValue = findViewById(R.id.dateValue);
        consumptionValue = findViewById(R.id.consumptionValue);
        workerValue = findViewById(R.id.workerValue);
        amountValue = findViewById(R.id.amountValue);
        initToolbar();
        btnStartEnd = findViewById(R.id.btnStartEnd);

        if (vareForbrugsItem != null) {
            setTitle(actionbarHeader);
            // calStart and calEnd keep the time of day from the stored strings. cal is parsed from
            // the start string only, so the start date becomes the base day for later edits.
            calStart = LMDateUtils.getCalendarWithTimeFromString(vareForbrugsItem.getStart());
            calEnd = LMDateUtils.getCalendarWithTimeFromString(vareForbrugsItem.getSlut());
            cal = LMDateUtils.getCalendarFromString(vareForbrugsItem.getStart());

            dateValue.setText(LMDateUtils.getDateStringFromCalendar(calStart));
            consumptionValue.setText(vareForbrugsItem.getBeskrivelse());
            workerValue.setText(vareForbrugsItem.getMontoerNavn());
            amountValue.setText(String.valueOf(vareForbrugsItem.getAntal()));

            // Rows get arrows and click listeners only when the line is writable and the caller
            // allows changes. Otherwise the screen is display-only and no delete button is shown.
            if (!vareForbrugsItem.isReadonly() && allowChange) {
                //Make clickable for change
                enableClickListeners();

                //Delete active
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteOnServer(vareForbrugsItem);
                    }
                });
            }
            // Equal start and end strings mean the line has only a quantity and no time range, so
            // the start/end row stays hidden.
            if (!vareForbrugsItem.getStart().equals(vareForbrugsItem.getSlut())) {
                startValue.setText(String.format("Start: %s", LMDateUtils.getHourMinStringFromCalendar(calStart)));
                endValue.setText(String.format("Slut: %s", LMDateUtils.getHourMinStringFromCalendar(calEnd)));
                gridStartEnd.setVisibility(View.VISIBLE);
            }
        } else {
            //New Item
            vareForbrugsItem = new MobilForbrugItem();
            vareForbrugsItem.setStart(LMDateUtils.getDateTimeStringFromCalendar(cal));
            vareForbrugsItem.setSlut(LMDateUtils.getDateTimeStringFromCalendar(cal));
            vareForbrugsItem.setArbejdssedelId(workNoteId);
            vareForbrugsItem.setAntal(1.0);
            vareForbrugsItem.setEnhed("enh");
            vareForbrugsItem.setMontoerid(workerId);
            vareForbrugsItem.setMontoerNavn(workerName);
            vareForbrugsItem.setKontrolId(UUID.randomUUID().toString());
            vareForbrugsItem.setBeskrivelse("");
            vareForbrugsItem.setForbrugsType(LMEnumUtils.ForbrugsTypeForLinie.YDELSE.getValue());
            vareForbrugsItem.setReadonly(false);

            dateValue.setText(LMDateUtils.getDateStringFromCalendar(cal));
            workerValue.setText(vareForbrugsItem.getMontoerNavn());
            amountValue.setText(String.valueOf(vareForbrugsItem.getAntal()));

            // A new line is always editable, whatever allowChange says.
            enableClickListeners();
        }
    }

    /**
     * Shows the arrow icons and attaches a handler to every editable row and to the start/end
     * button. It is only called once onCreate has bound all the views and vareForbrugsItem is
     * non-null.
     */
    private void enableClickListeners() {
        //listeners
        arrowDate.setVisibility(View.VISIBLE);
        arrowConsumption.setVisibility(View.VISIBLE);
        arrowWorker.setVisibility(View.VISIBLE);
        arrowAmount.setVisibility(View.VISIBLE);

        dateGrid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The slider opens on cal's date. Its result goes to mDateTimeSetListenerForDate,
                // which moves the whole line to the chosen day.
                DefaultDateSliderDialogFragment dialogFragment = DefaultDateSliderDialogFragment.newInstance(cal);
                dialogFragment.setOnDateSetListener(mDateTimeSetListenerForDate);
                dialogFragment.show(getSupportFragmentManager(), DefaultDateSliderDialogFragment.TAG);
            }
        });

        gridConsumption.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The service list is always requested for the line's current worker, with showAll
                // set to true.
                getModalDataYdelse(true, workerId);
            }
        });

        gridWorker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getModalDataMontoer();
            }
        });

        amountGrid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The prompt is prefilled with the current quantity text, uses a numeric keyboard
                // that has a minus key and takes at most 50 characters.
                new LMPromptDialog(WorkConsumptionHourDetailActivity.this,
                        getString(R.string.count),
                        getString(R.string.work_detail_info_detail),
                        amountValue.getText().toString(),
                        50,
                        LMEnumUtils.KeyboardLayout.ADDMINUSNUMBERS) {

                    @Override
                    public boolean onOkClicked(String input) {
                        try {
                            // Text that does not parse as a float leaves the line unchanged.
                            float value = Float.parseFloat(input);
                            // Entering a quantity by hand drops any time range. Both calendars
                            // become copies of cal and start and end are written as the same
                            // moment. For example, typing "2.5" stores antal 2.5 with start equal
                            // to end and hides the range row. Cloning means a later change to cal
                            // does not change calStart or calEnd.
                            calStart = (Calendar) cal.clone();
                            calEnd = (Calendar) cal.clone();
                            vareForbrugsItem.setAntal(value);
                            vareForbrugsItem.setStart(LMDateUtils.getDateTimeStringFromCalendar(cal));
                            vareForbrugsItem.setSlut(LMDateUtils.getDateTimeStringFromCalendar(cal));
                            amountValue.setText(String.valueOf(value));
                            gridStartEnd.setVisibility(View.GONE);
                        } catch (NumberFormatException nfe) {
                            return false;
                        }
                        return false;
                    }
                }.show();
            }
        });

        btnStartEnd.setVisibility(View.VISIBLE);

        btnStartEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WorkConsumptionHourDetailActivity.this, WorkConsumptionHourTimeStartEndActivity.class);
                // An existing range is passed to the time screen only if one is set. A line
                // without a range opens the screen with no extras.
                if (!vareForbrugsItem.getStart().equals(vareForbrugsItem.getSlut())) {
                    intent.putExtra("StartDate", vareForbrugsItem.getStart());
                    intent.putExtra("EndDate", vareForbrugsItem.getSlut());
                    intent.putExtra("isReadOnly", vareForbrugsItem.isReadonly());
                }
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Moves the line to the picked day and keeps its times of day. cal.set with three arguments
     * changes only the date fields, so cal keeps its own time.
     */
    private DateSliderDialogFragment.OnDateSetListener mDateTimeSetListenerForDate = new DateSliderDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(Calendar selectedDate) {
            cal.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
            // Without a range, only calStart is moved and calEnd is cloned from it, so the two
            // stay equal. For example, 08:00 on the 3rd moved to the 5th gives start and end both
            // at 08:00 on the 5th.
            if (calStart.equals(calEnd)) {
                calStart.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), calStart.get(Calendar.HOUR_OF_DAY), calStart.get(Calendar.MINUTE));
                calEnd = (Calendar) calStart.clone();
                vareForbrugsItem.setStart(LMDateUtils.getDateTimeStringFromCalendar(calStart));
                vareForbrugsItem.setSlut(LMDateUtils.getDateTimeStringFromCalendar(calEnd));
            } else {
                // With a range, both ends move to the new day and keep their own hour and minute,
                // so an 08:00 to 10:30 range stays 08:00 to 10:30 on the new date.
                calStart.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), calStart.get(Calendar.HOUR_OF_DAY), calStart.get(Calendar.MINUTE));
                vareForbrugsItem.setStart(LMDateUtils.getDateTimeStringFromCalendar(calStart));
                calEnd.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), calEnd.get(Calendar.HOUR_OF_DAY), calEnd.get(Calendar.MINUTE));
                vareForbrugsItem.setSlut(LMDateUtils.getDateTimeStringFromCalendar(calEnd));
            }
            dateValue.setText(LMDateUtils.getDateStringFromCalendar(selectedDate));
        }
    };

    /**
     * Fetches the service options first. The picker activity only starts in the success callback,
     * with the current forbrugsnr passed as "SelectedConsumption", and its answer comes back to
     * onActivityResult under request code 200.
     */
    private void getModalDataYdelse(boolean showAll, int montoerId) {
        CallBack callback = new CallBack<MobilYdelsesListView>() {
            @Override
            public void onSuccess(MobilYdelsesListView result) {
                Intent intent = new Intent();
                intent.setClass(WorkConsumptionHourDetailActivity.this, WorkConsumptionHourConsumptionPickerActivity.class);
                intent.putExtra("YdelsesListe", result);
                intent.putExtra("SelectedConsumption", vareForbrugsItem.getForbrugsnr());
                startActivityForResult(intent, 200);
            }
        };
        Services.getInstance().GetYdelsesValg(showAll, montoerId, callback, this);
    }

    /**
     * Fetches the worker list, then opens the chooser with the current workerId. The result comes
     * back under request code 150.
     */
    private void getModalDataMontoer() {
        CallBack callback = new CallBack<MobilMontoerListView>() {
            @Override
            public void onSuccess(MobilMontoerListView result) {
                Intent intent = new Intent();
                intent.setClass(WorkConsumptionHourDetailActivity.this, WorkConsumptionHourWorkerChooserActivity.class);
                intent.putExtra("WorkerList", result);
                intent.putExtra("WorkerId", workerId);
                startActivityForResult(intent, 150);
            }
        };
        Services.getInstance().GetMontorListe(callback, this);
    }

    /**
     * Sends the whole vareForbrugsItem with a create or update action. Status 0 closes the screen.
     * Status 1 and 2 show the server's message and keep the screen open so the user can correct
     * the line. Any other status code leaves the screen as it is with no message.
     */
    private void UpdateOnServer(LMEnumUtils.WorkConsumtionRecordActionType actionType) {
        CallBack callback = new CallBack<MobilForbrugResponse>() {
            @Override
            public void onSuccess(MobilForbrugResponse updateResponse) {

                switch (updateResponse.getStatusCode()) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        new LMAlert(WorkConsumptionHourDetailActivity.this, getString(R.string.dialog_title_error), updateResponse.getStatusMessage()).show();
                        break;
                    case 2:
                        new LMAlert(WorkConsumptionHourDetailActivity.this, getString(R.string.dialog_title_error), updateResponse.getStatusMessage()).show();
                        break;
                }
            }
        };
        Services.getInstance().OpdaterForbrug(vareForbrugsItem, actionType, callback, this);
    }

    /**
     * Deletion reuses OpdaterForbrug with the SLET action and handles the status codes the same
     * way as UpdateOnServer: 0 closes the screen, and 1 or 2 show the server's message.
     */
    private void DeleteOnServer(MobilForbrugItem forbrug) {
        CallBack callback = new CallBack<MobilForbrugResponse>() {
            @Override
            public void onSuccess(MobilForbrugResponse updateResponse) {

                switch (updateResponse.getStatusCode()) {
                    case 0:
                        finish();
                        break;
                    case 1:
                        new LMAlert(WorkConsumptionHourDetailActivity.this, getString(R.string.dialog_title_error), updateResponse.getStatusMessage()).show();
                        break;
                    case 2:
                        new LMAlert(WorkConsumptionHourDetailActivity.this, getString(R.string.dialog_title_error), updateResponse.getStatusMessage()).show();
                        break;
                }
            }
        };
        Services.getInstance().OpdaterForbrug(forbrug, LMEnumUtils.WorkConsumtionRecordActionType.SLET, callback, this);
    }
}
