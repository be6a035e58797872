/*
 * Lets the user create a new work sheet: they fill in customer and job fields, pick start and end
 * times in date-time slider dialogs, and pick a stock and a worker in chooser screens. onCreate
 * seeds the defaults: times from LMDateUtils, stock and worker from the user config, and a fresh
 * GUID. The stock and worker rows fetch their lists through Services, then open a chooser with
 * request code 200 or 150, and onActivityResult writes the chosen id and label back. The save menu
 * runs validateAndSend, which copies the form into the work note held by workNoteResponse and
 * submits it through opretArbejdsseddel. The back key asks for confirmation before leaving.
 */
package dk.telravio.android.control.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.dateslider.DateSliderDialogFragment;
import dk.telravio.android.control.dateslider.DateTimeSliderDialogFragment;
import dk.telravio.android.control.dateslider.labeler.TimeLabeler;
import dk.telravio.android.control.stocks.StockListChooserActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMDateUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilArbejdsseddelView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelViewResponse;
import dk.telravio.android.json.model.response.MobilLagerListView;
import dk.telravio.android.json.model.response.MobilMontoerListView;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class WorkCreateJobActivity extends BaseActivity{

    /**
     * Holds the work note that validateAndSend fills and submits. After each server reply it is
     * replaced by that reply, so a retry after an error status fills the work note of the returned
     * object.
     */
    private MobilArbejdsseddelViewResponse workNoteResponse = new MobilArbejdsseddelViewResponse();
    /**
     * Start and end of the job as chosen on screen. Both are formatted with
     * LMDateUtils.getDateTimeStringFromCalendar when the request is built.
     */
    private Calendar jobStart;
    private Calendar jobSlut;
    private TextView textViewStartValue;
    private TextView textViewSlutValue;
    private TextView textViewStockValue;
    private TextView textViewWorkerValue;

    private LinearLayout gridStock;
    private LinearLayout gridWorker;
    /**
     * Worker id sent as MontoerId. It defaults to the logged-in user and is replaced by the worker
     * chooser's result.
     */
    private int workerId;

    private LinearLayout ll_more;
    private LinearLayout layout_details_container;
    private LinearLayout ll_Start;
    private LinearLayout ll_Slut;
    /**
     * Stock id sent as LagerID. It is parsed from the user config's selected standard stock key
     * and replaced by the stock chooser's result.
     */
    private int stockId;
    /**
     * Created once per onCreate, so every save attempt from this screen instance carries the same
     * job GUID.
     */
    private String guid;

    /**
     * Intercepts only the back key. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is not cancelable, so the user must answer. "Ja" finishes the activity
            // and discards the input, while "Nej" only closes the dialog.
            builder.setTitle("Opret nyt job").setMessage("Ønsker du at afbryde opretelse af nyt job? Alle indtastede værdier går tabt")
                    .setCancelable(false).setPositiveButton("Ja",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    WorkCreateJobActivity.this.finish();
                } }).setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { } });
            AlertDialog alert = builder.create();alert.show();
            // Consume the back key so the activity stays open until the user confirms
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reports the screen name for tracking before the activity itself is set up.
        FirebaseHelper.setScreenName(this,getString(R.string.track_worksheet_new));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_new_job);

        guid = UUID.randomUUID().toString();

        textViewStartValue = (TextView) findViewById(R.id.textViewStartValue);
        textViewSlutValue = (TextView) findViewById(R.id.textViewSlutValue);

        // The default start comes from LMDateUtils.getNearestfifteenMinsFromCalendar with seconds
        // and milliseconds cleared. The cleared fields keep string round trips and comparisons of
        // the time exact.
        Calendar now = LMDateUtils.getNearestfifteenMinsFromCalendar(Calendar.getInstance());
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        jobStart = now;
        textViewStartValue.setText(LMDateUtils.getDateTimeStringFromCalendar(jobStart));

        // The end is built from a separate Calendar instance rather than by adding to jobStart.
        // Later changes to one field therefore never mutate the other. If the helper gave 10:15,
        // the start is 10:15:00.000 and the end 11:15:00.000.
        Calendar add = LMDateUtils.getNearestfifteenMinsFromCalendar(Calendar.getInstance());
        add.add(Calendar.HOUR_OF_DAY, 1);
        add.set(Calendar.SECOND, 0);
        add.set(Calendar.MILLISECOND, 0);
        jobSlut = add;

        textViewSlutValue.setText(LMDateUtils.getDateTimeStringFromCalendar(jobSlut));

        layout_details_container = (LinearLayout) findViewById(R.id.LayoutDetails);
        // Extra fields start collapsed, and the ll_more row toggles them.
        layout_details_container.setVisibility(View.GONE);

        ll_more = (LinearLayout) findViewById(R.id.ll_more);

        ll_more.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                ImageView iv = (ImageView) findViewById(R.id.imageViewMore);
                TextView tv = (TextView) findViewById(R.id.textViewMore);
                ScrollView sv = (ScrollView) findViewById(R.id.sView);

                // Expanding swaps the chevron and label and scrolls the ScrollView to the phone
                // field. Collapsing only swaps the chevron and label back.
                if (layout_details_container.getVisibility() == View.GONE){
                    layout_details_container.setVisibility(View.VISIBLE);
                    iv.setImageResource(R.drawable.ic_chevron_left);
                    tv.setText("Færre oplysninger");
                    EditText editTlf = (EditText) findViewById(R.id.editTelefon);
                    sv.requestChildFocus(editTlf,editTlf);
                }else{
                    layout_details_container.setVisibility(View.GONE);
                    iv.setImageResource(R.drawable.ic_chevron_right);
                    tv.setText("Flere oplysninger");
                }
            }
        });

        ll_Start = (LinearLayout) findViewById(R.id.ll_Start);

        // The picker opens on the current jobStart. Its result goes to
        // mDateTimeSetListenerForStart, which may also move the end.
        ll_Start.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                //Open DateTimePicker.
                DateTimeSliderDialogFragment dateTimeSliderDialogFragment = DateTimeSliderDialogFragment.newInstance(jobStart, getString(R.string.dateSliderTitleStart));
                dateTimeSliderDialogFragment.setOnDateSetListener(WorkCreateJobActivity.this.mDateTimeSetListenerForStart);
                dateTimeSliderDialogFragment.show(getSupportFragmentManager(), DateTimeSliderDialogFragment.TAG);
            }
        });

        ll_Slut = (LinearLayout) findViewById(R.id.ll_Slut);

        // The end picker opens on the current jobSlut. Its listener rejects ends that are not
        // after the start.
        ll_Slut.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                //Open DateTimePicker.
                DateTimeSliderDialogFragment dateTimeSliderDialogFragment = DateTimeSliderDialogFragment.newInstance(jobSlut, getString(R.string.dateSliderTitleEnd));
                dateTimeSliderDialogFragment.setOnDateSetListener(WorkCreateJobActivity.this.mDateTimeSetListenerForEnd);
                dateTimeSliderDialogFragment.show(getSupportFragmentManager(), DateTimeSliderDialogFragment.TAG);
            }
        });

        initToolbar();
        setTitle(R.string.work_create_title);

        textViewStockValue = (TextView) findViewById(R.id.textViewStockValue);
        textViewStockValue.setText(ApplicationState.getInstance().getUserConfig().getStdStocksKeyValueList().getSelectedValue());
        // Integer.valueOf throws NumberFormatException if the selected key is not a decimal
        // integer, and this happens during onCreate.
        stockId = Integer.valueOf(ApplicationState.getInstance().getUserConfig().getStdStocksKeyValueList().getSelectedKey());

        gridStock = (LinearLayout  ) findViewById(R.id.gridStock);

        gridStock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hentLagre(textViewStockValue);
            }
        });

        textViewWorkerValue = (TextView) findViewById(R.id.textViewWorkerValue);
        textViewWorkerValue.setText(ApplicationState.getInstance().getUserConfig().getUserName());
        // The worker defaults to the logged-in user's id and name until the chooser returns
        // another.
        workerId = ApplicationState.getInstance().getUserConfig().getUserId();
        gridWorker = (LinearLayout  ) findViewById(R.id.gridWorker);

        gridWorker.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hentMontorer();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Only the save item is handled here; it triggers validation and submission. Every other item
     * falls through to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_save:
                validateAndSend();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Fetches the worker list first and opens the chooser only in onSuccess. The chooser receives
     * the list and the current workerId as its preselection, and its result arrives in
     * onActivityResult under code 150.
     */
    private void hentMontorer(){
        CallBack callback = new CallBack<MobilMontoerListView>() {
            @Override
            public void onSuccess(MobilMontoerListView result) {
                // Create an Intent object.
                Intent intent = new Intent();
                // Set the specified class name to the Intent object.
                intent.setClass(WorkCreateJobActivity.this, WorkConsumptionHourWorkerChooserActivity.class);
                // Add the worker list to the intent.
                intent.putExtra("WorkerList",result);
                intent.putExtra("WorkerId",workerId);
                startActivityForResult(intent, 150);
            }
         };

         Services.getInstance().GetMontorListe(callback, WorkCreateJobActivity.this);
    }


    /**
     * Works like hentMontorer for stocks: it passes the fetched list and the current stockId to
     * StockListChooserActivity under request code 200.
     */
    private void hentLagre(final TextView v){
        CallBack callback = new CallBack<MobilLagerListView>() {
            @Override
            public void onSuccess(MobilLagerListView result) {
                // Create an Intent object.
                Intent intent = new Intent();
                // Set the specified class name to the Intent object.
                intent.setClass(WorkCreateJobActivity.this, StockListChooserActivity.class);
                // Add the stock list to the intent.
                intent.putExtra("StockList",result);
                intent.putExtra("StockId",stockId);
                startActivityForResult(intent, 200);
            }
        };

        Services.getInstance().GetLagerListe(callback, WorkCreateJobActivity.this);
    }

    /**
     * Sends the work note to the service. A status code of 0 shows a confirmation whose only
     * button closes the screen. Any other code shows the server's status message and leaves the
     * form open for another try.
     */
    private void opretArbejdsseddel(MobilArbejdsseddelView pArbejdsseddel){
        CallBack callback = new CallBack<MobilArbejdsseddelViewResponse>() {
            @Override
            public void onSuccess(MobilArbejdsseddelViewResponse result) {
                workNoteResponse = result;

                if (workNoteResponse.getStatusCode() == 0){

                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkCreateJobActivity.this);
                    builder.setTitle("Opret nyt job").setMessage("Arbejdssedlen blev oprettet korrekt")
                            .setCancelable(false).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            WorkCreateJobActivity.this.finish();
                        } });
                    AlertDialog alert = builder.create();alert.show();

                }else{
                    showAlert("Fejlmeddelse", workNoteResponse.getStatusMessage());
                }
            }
        };
        Services.getInstance().OpretArbejdsseddel(pArbejdsseddel ,callback, WorkCreateJobActivity.this);
    }

    /**
     * Validates the form, copies it into the work note and submits it. Nothing is sent when a
     * required field is empty.
     */
    private void validateAndSend(){

        EditText editKundenavn = (EditText) findViewById(R.id.editKundenavn);
        EditText editAdresse1 = (EditText) findViewById(R.id.editAdresse1);
        EditText editPostnr = (EditText) findViewById(R.id.editPostnr);
        EditText editBy = (EditText) findViewById(R.id.editBy);
        EditText editSagsnummer = (EditText) findViewById(R.id.editSagsnummer);
        EditText editBeskrivelse = (EditText) findViewById(R.id.editBeskrivelse);

        if (editKundenavn.getText().length()==0 || editAdresse1.getText().length()==0 || editPostnr.getText().length()==0 || editBy.getText().length()==0 || editSagsnummer.getText().length()==0 || editBeskrivelse.getText().length()==0 ){
            showAlert("Fejlmeddelelse", "Arbejdssedlen er ikke udfyldt korrekt. En eller flere oplysninger mangler");
        }else{

            // Uses the per-screen GUID so repeated saves refer to the same job.
            workNoteResponse.getArbejdsseddel().setJobGuid(guid);

            EditText editAdmjobnummer = (EditText) findViewById(R.id.editAdmjobnummer);
            workNoteResponse.getArbejdsseddel().setAdmJobnr(editAdmjobnummer.getText().toString());
            EditText editAdresse1M = (EditText) findViewById(R.id.editAdresse1);
            workNoteResponse.getArbejdsseddel().setAdresse1(editAdresse1M.getText().toString());
            EditText editAdresse2 = (EditText) findViewById(R.id.editAdresse2);
            workNoteResponse.getArbejdsseddel().setAdresse2(editAdresse2.getText().toString());

            // Fields that the form does not expose get fixed values here: AfslutSKS false, Andet
            // empty, and further down Jobid 0, ProjektId 0 and SKSTvungen false.
            workNoteResponse.getArbejdsseddel().setAfslutSKS(false);
            workNoteResponse.getArbejdsseddel().setAndet("");

            EditText editBeskrivelseM = (EditText) findViewById(R.id.editBeskrivelse);
            workNoteResponse.getArbejdsseddel().setBeskrivelse(editBeskrivelseM.getText().toString());
            EditText editByM = (EditText) findViewById(R.id.editBy);
            workNoteResponse.getArbejdsseddel().setByNavn(editByM.getText().toString());
            EditText editEmail = (EditText) findViewById(R.id.editEmail);
            workNoteResponse.getArbejdsseddel().setEmail(editEmail.getText().toString());

            workNoteResponse.getArbejdsseddel().setJobid(0);

            EditText editJobnavn = (EditText) findViewById(R.id.editJobnavn);
            workNoteResponse.getArbejdsseddel().setArbejdsseddelNavn(editJobnavn.getText().toString());
            EditText editKontaktpersonM = (EditText) findViewById(R.id.editKontaktperson);
            workNoteResponse.getArbejdsseddel().setKontakt(editKontaktpersonM.getText().toString());
            EditText editKundekontonrM = (EditText) findViewById(R.id.editKundekontonr);
            workNoteResponse.getArbejdsseddel().setKundeKontoNr(editKundekontonrM.getText().toString());
            EditText editKundenavnM = (EditText) findViewById(R.id.editKundenavn);
            workNoteResponse.getArbejdsseddel().setKundeNavn(editKundenavnM.getText().toString());
            EditText editRekvnrM = (EditText) findViewById(R.id.editRekvnr);
            workNoteResponse.getArbejdsseddel().setKundeRekvisitionsNr(editRekvnrM.getText().toString());

            workNoteResponse.getArbejdsseddel().setLagerID(stockId);

            workNoteResponse.getArbejdsseddel().setMontoerId(workerId);
            // The wished start date and the start itself are both taken from jobStart, so they
            // always match.
            workNoteResponse.getArbejdsseddel().setOnsketStartDato(LMDateUtils.getDateTimeStringFromCalendar(jobStart));

            workNoteResponse.getArbejdsseddel().setOprettetAfLabel(ApplicationState.getInstance().getUserConfig().getUserName());
            EditText editPostnrM = (EditText) findViewById(R.id.editPostnr);
            workNoteResponse.getArbejdsseddel().setPostnr(editPostnrM.getText().toString());

            workNoteResponse.getArbejdsseddel().setProjektId(0);

            EditText editSagsnummerM = (EditText) findViewById(R.id.editSagsnummer);
            workNoteResponse.getArbejdsseddel().setSagsNr(editSagsnummerM.getText().toString());
            workNoteResponse.getArbejdsseddel().setSKSTvungen(false);

            // The end and start strings use the same formatter as the on-screen labels.
            workNoteResponse.getArbejdsseddel().setSlut(LMDateUtils.getDateTimeStringFromCalendar(jobSlut));

            workNoteResponse.getArbejdsseddel().setStart(LMDateUtils.getDateTimeStringFromCalendar(jobStart));


            EditText editTlf = (EditText) findViewById(R.id.editTelefon);
            workNoteResponse.getArbejdsseddel().setTlf(editTlf.getText().toString());

            CheckBox checkVigtigt = (CheckBox) findViewById(R.id.checkVigtigt);
            workNoteResponse.getArbejdsseddel().setVigtigt(checkVigtigt.isChecked());

            opretArbejdsseddel(workNoteResponse.getArbejdsseddel());
        }
    }


    /**
     * Ignores cancelled choosers and results without data. The extra keys read here must match the
     * ones the chooser activities put in their result intents.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((data == null) || (resultCode != RESULT_OK)) return;

        if (requestCode == 150) {

            // Request code 150 comes from hentMontorer and updates the worker id and its label.
            workerId = data.getExtras().getInt("WorkerId");
            textViewWorkerValue.setText(data.getExtras().getString("WorkerName"));

        }
        if (requestCode == 200) {

            // Request code 200 comes from hentLagre and updates the stock id and its label.
            stockId = data.getExtras().getInt("StockId");
            textViewStockValue.setText(data.getExtras().getString("StockValue"));

        }
    }

    /**
     * Applies a chosen start time and moves the end through LMDateUtils.getNewEndTime.
     */
    private DateSliderDialogFragment.OnDateSetListener mDateTimeSetListenerForStart = new DateSliderDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(Calendar date) {

            // Round the minute down to the slider's interval
            int tempMinute = date.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL;

                // Builds the day, the calendar's month, a four-digit year, the 24-hour hour and
                // the rounded minute. For example, day 5, month 3, hour 9 and rounded minute 30
                // give "05-03-YYYY 09:30".
                String datetime = String.format(Locale.getDefault(), "%02d-%tm-%04d %tH:%02d",
                        date.get(Calendar.DATE), date, date.get(Calendar.YEAR), date, tempMinute);

                // The new end is computed while jobStart still holds the old start, so
                // getNewEndTime sees the new start together with the previous start and end.
                // Assigning jobStart first would pass the new start twice.
                Calendar tempCal = LMDateUtils.getNewEndTime(LMDateUtils.getCalendarWithTimeFromString(datetime), jobStart, jobSlut);
                jobSlut = tempCal;
                jobStart = LMDateUtils.getCalendarWithTimeFromString(datetime);
                textViewStartValue.setText(datetime);
                textViewSlutValue.setText(LMDateUtils.getDateTimeStringFromCalendar(jobSlut));
            }
    };

    /**
     * Applies a chosen end time only if it lies after the current start.
     */
    private DateSliderDialogFragment.OnDateSetListener mDateTimeSetListenerForEnd = new DateSliderDialogFragment.OnDateSetListener() {
        @Override
        public void onDateSet(Calendar date) {

            // Round the minute down to the slider's interval
            int tempMinute = date.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL;

            String datetime = String.format(Locale.getDefault(), "%02d-%tm-%04d %tH:%02d",
                    date.get(Calendar.DATE), date, date.get(Calendar.YEAR), date, tempMinute);

            Calendar temp = LMDateUtils.getCalendarWithTimeFromString(datetime);

            // Rejects an end earlier than the start, and also one whose formatted text equals the
            // start's. For example, with a start of 09:30, an end of 09:30 or 09:15 is refused and
            // jobSlut stays unchanged.
            if (temp.before(jobStart) || datetime.equals(LMDateUtils.getDateTimeStringFromCalendar(jobStart))){
                showAlert("Fejlmeddelelse", "Sluttidspunktet skal være større end starttidspunktet");
            } else {
                textViewSlutValue.setText(datetime);
                jobSlut = LMDateUtils.getCalendarWithTimeFromString(datetime);
            }

        }
    };

    /**
     * Shows a titled message through LMAlert and is used for every validation and server error on
     * this screen.
     */
    private void showAlert(String title, String message) {
        new LMAlert(this, title, message).show();
    }
}
