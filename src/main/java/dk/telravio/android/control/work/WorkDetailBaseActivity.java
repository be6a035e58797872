/*
 * Shows one work note fetched from the server in four tabs (info, notes with media files,
 * consumption lines and SKS forms) and lets the user edit the fields the server marks as
 * changeable. Tab buttons store the chosen tab and call onResume, which checks the matching label
 * and starts a Services request; its callback rebuilds work_detail_base_container from scratch.
 * All tabs share workNoteResponse, which each info or update response replaces; the notes, SKS and
 * consumption paths read the job id from it. An edit changes that model in place, records the
 * field in updatedType and sends the whole note back, and the info page is then rebuilt and
 * scrolled to that field.
 */
package dk.telravio.android.control.work;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.content.res.ResourcesCompat;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.GeneralWebViewActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.dateslider.DateSliderDialogFragment;
import dk.telravio.android.control.dateslider.DateTimeSliderDialogFragment;
import dk.telravio.android.control.dateslider.labeler.TimeLabeler;
import dk.telravio.android.control.picture.ChoosePictureActivity;
import dk.telravio.android.control.stocks.StockListChooserActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMDateUtils;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMPromptDialog;
import dk.telravio.android.fwk.LMValidatorUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilArbejdsseddelForbrugListView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelView;
import dk.telravio.android.json.model.response.MobilArbejdsseddelViewResponse;
import dk.telravio.android.json.model.response.MobilForbrugItem;
import dk.telravio.android.json.model.response.MobilLagerListView;
import dk.telravio.android.json.model.response.MobilMediaFilerView;
import dk.telravio.android.json.model.response.MobilSKSSkemaListeView;
import dk.telravio.android.json.model.response.MobilSKSSkemaView;
import dk.telravio.android.json.model.response.MobilStatusViewResponse;
import dk.telravio.android.json.model.response.ProductDetailsResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity built on BaseActivity. The launching intent must carry the extras "workId",
 * "includeConsumption" and "Action", and onCreate calls getExtras() without a null check, so an
 * intent without extras fails at start-up.
 */
public class WorkDetailBaseActivity extends BaseActivity {

    /**
     * Keys for the four tabs. setupActions and the update callback compare them with equals, so
     * only their string values matter, and the names serve only to tell the tabs apart.
     */
    public static final String ACTION_SELECT_KLS = "ACTION_SELECT_SKS";
    public static final String ACTION_SELECT_CONSUMPTION = "ACTION_SELECT_CONSUMPTION";
    public static final String ACTION_SELECT_NOTES = "ACTION_SELECT_NOTES";
    public static final String ACTION_SELECT_INFO = "ACTION_SELECT_INFO";

    private static final int MENU_SHOWFAMILIARORDERS = 1;
    private static final int MENU_SHOWFAMILIARWORKNOTES = 2;
    private static final int MENU_EMAIL = 3;
    private static final int MENU_CREATEORDER = 4;
    private static final int MENU_REORDER = 5;

    private static final int MENU_ITEM_CONTEXT_COPY_PART_NO = 100;

    /**
     * The status, start and end text views are fields and are reassigned on every populateInfo, so
     * onActivityResult can write a newly chosen status name into the page that is showing now.
     */
    private TextView workStatusValue;
    private TextView dateStartValue;
    private TextView dateEndValue;
    /**
     * Arrow icons on the info rows; populateInfo makes an arrow visible only for a field that
     * appears in the note's TilladteAendringer list.
     */
    private ImageView arrowWorkName;
    private ImageView arrowWorkStatus;
    private ImageView arrowDateEnd;
    private ImageView arrowDateStart;
    private ImageView arrowDescription;
    private ImageView arrowWorkWishedStart;
    private ImageView arrowWorkCaseNr;
    private ImageView arrowWorkNr;
    private ImageView arrowWorkRequisitionNr;
    private ImageView arrowWorkPhone;
    private ImageView arrowWorkEmail;
    private ImageView arrowWorkCreatedBy;
    private ImageView arrowWorkStock;

    /**
     * Request codes for the status chooser and the stock chooser; onActivityResult picks its
     * branch by these two values together with RESULT_OK.
     */
    private final int REQUEST_CODE_STATUS = 150;
    private final int REQUEST_CODE_STOCKS = 100;
    /**
     * Tab that the next onResume loads. Null means onResume loads nothing and only refreshes the
     * options menu; it becomes null after the functions menu has been opened.
     */
    private LMEnumUtils.WorkDetailTabs tab;

    /**
     * Job id and consumption flag from the launching intent, read once in onCreate and reused for
     * every later fetch of the full note.
     */
    private int workId;
    private boolean includeConsumption;

    /**
     * Calendars parsed from the note's Start and Slut strings after each info load or info update;
     * they seed the two date-time slider dialogs, so the dialogs open at the last saved values.
     */
    private Calendar startDate;
    private Calendar endDate;

    /**
     * Latest work note from the server, shared by every tab and by all menus. It is null until the
     * first info response arrives, which onResume and onPrepareOptionsMenu check before using it.
     */
    private MobilArbejdsseddelViewResponse workNoteResponse;
    /**
     * Media file list for the notes tab. getNotesModelData sets it just before populateNotes runs,
     * and populateNotes builds one row per entry.
     */
    private MobilMediaFilerView workMediaFileResponse;

    private CheckedTextView actionInfo;
    private CheckedTextView actionNotes;
    private CheckedTextView actionConsumption;
    private CheckedTextView actionKLS;
    private LinearLayout work_detail_base_container;

    /**
     * Button that opens the functions context menu. It is registered for context menus in onCreate
     * and opened from code through bindChoises.
     */
    private ImageView imgBtnRight;

    /**
     * Kept as a field because the context menu callbacks look up the long-pressed line by its
     * position in this adapter.
     */
    private ConsumptionLineAdapter consumptionLineAdapter;

    private View btnInfo;
    private View btnNotes;
    private View btnConsumption;
    private View btnSKS;

    /**
     * SKS list for the SKS tab. getSKSListeModelData replaces it as a whole; getAfslutSKSModelData
     * only swaps the list of forms inside it.
     */
    private MobilSKSSkemaListeView workSKSResponse;
    /**
     * Destination written as "lat,lng" by findPosition from the geocoder's first match;
     * navigateToAddress and the browser fallback in showDownloadDialog append it to their URIs.
     */
    private String toLoc;
    /**
     * Holds the Picasso target of the image being opened. Picasso keeps only a weak reference to a
     * Target, so without this field the target could be collected before the bitmap arrives, and
     * the image would never open.
     */
    private Target target;

    /**
     * Info rows that got click handlers. populateInfo assigns a row only when its field may be
     * changed; the focus step at the end of populateInfo scrolls to the row named by updatedType.
     */
    private View gridName;
    private View gridStatus;
    private View gridStartDate;
    private View gridEndDate;
    private View gridStock;
    private View gridRequisitionNr;
    private View caseNrGrid;
    private View workNrGrid;
    private View descriptionGrid;
    private View wishedStartGrid;
    private View emailGrid;
    private View phoneGrid;

    /**
     * Whether a media row is in delete mode. A single flag serves all rows, so a long press on any
     * row reads and flips the shared state rather than the state of that row.
     */
    private boolean isDelete = false;
    /**
     * Starts true and is set to false in populateNotes when the server allows ANDET or MEDIAFILER.
     * No shown code sets it back to true, so once cleared it stays cleared for the life of the
     * activity; while true, a long press never shows a delete button.
     */
    private boolean readOnlyNotes = true;

    /**
     * Field that the user edited last. populateInfo scrolls to that row and then sets this back to
     * null, so later rebuilds start at the top.
     */
    private LMEnumUtils.WorkDetailAllowChange updatedType;

    public LMEnumUtils.WorkDetailTabs getTab() {
        return tab;
    }

    public void setTab(LMEnumUtils.WorkDetailTabs tab) {
        this.tab = tab;
    }

    public LMEnumUtils.WorkDetailAllowChange getUpdatedType() {
        return updatedType;
    }

    public void setUpdatedType(LMEnumUtils.WorkDetailAllowChange updatedType) {
        this.updatedType = updatedType;
    }


    /**
     * Shortcut for edits made on the info page: the INFO action makes the callback parse the dates
     * again and rebuild the info view.
     */
    private void UpdateWorkNoteOnServer(MobilArbejdsseddelView arbejdsseddel) {
        UpdateWorkNoteOnServer(arbejdsseddel, WorkDetailBaseActivity.ACTION_SELECT_INFO);
    }

    /**
     * Sends the whole work note through OpdaterArbejdsseddel. The response replaces
     * workNoteResponse, so the server's copy wins over the local edit, and the options menu is
     * invalidated so the important icon and the consumption items follow the new data. Only the
     * tab named by action is rebuilt; any other action value only refreshes the menu.
     */
    private void UpdateWorkNoteOnServer(MobilArbejdsseddelView arbejdsseddel, final String action) {


        CallBack callback = new CallBack<MobilArbejdsseddelViewResponse>() {
            @Override
            public void onSuccess(MobilArbejdsseddelViewResponse response) {

                workNoteResponse = response;

                supportInvalidateOptionsMenu();

                if (action.equals(WorkDetailBaseActivity.ACTION_SELECT_INFO)) {
                    // The dates are parsed before populateInfo runs, so a slider opened right
                    // after an edit starts at the saved value and not at the value from the first
                    // load.
                    startDate = LMDateUtils.getCalendarWithTimeFromString(response.getArbejdsseddel().getStart());
                    endDate = LMDateUtils.getCalendarWithTimeFromString(response.getArbejdsseddel().getSlut());
                    populateInfo();
                }

                // Notes edits pass ACTION_SELECT_NOTES, so only the notes page is rebuilt and the
                // info page, which is not showing, is left alone.
                if (action.equals(WorkDetailBaseActivity.ACTION_SELECT_NOTES)) {
                    populateNotes();
                }
            }
        };


        Services.getInstance().OpdaterArbejdsseddel(arbejdsseddel, callback, this);
    }

    /**
     * Opens the functions menu registered on imgBtnRight from code; a tap on that button reaches
     * here through onResume with the CHOISES tab.
     */
    private void bindChoises() {
        openContextMenu(imgBtnRight);
    }

    /**
     * The consumption callback stores the lines inside workNoteResponse, so this needs a loaded
     * note; onResume fetches the note first when it is still null. ALLE asks for lines of every
     * type.
     */
    private void bindConsumption() {

        setupActions(ACTION_SELECT_CONSUMPTION);

        getConsumptionModelData(workId, LMEnumUtils.ForbrugsTypeFilter.ALLE);
    }

    /**
     * The info label is checked before the request starts, so the tab strip changes at once, while
     * the page content changes only when the response arrives.
     */
    private void bindInfo(int workId, boolean includeConsumption) {

        setupActions(ACTION_SELECT_INFO);

        getInfoModelData(workId, includeConsumption);
    }

    /**
     * getNotesModelData reads the job id from workNoteResponse, so an earlier info or consumption
     * load must have filled the note.
     */
    private void bindNotes() {

        setupActions(ACTION_SELECT_NOTES);

        getNotesModelData();
    }

    /**
     * Same rule as bindNotes: getSKSListeModelData takes the job id from workNoteResponse, so the
     * note must already be loaded.
     */
    private void bindSks() {

        setupActions(ACTION_SELECT_KLS);

        getSKSListeModelData();

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no call permission; the
     * user still places the call. With Tlf "12345678" the URI is "tel:12345678". When no app
     * handles the intent, an alert is shown instead.
     */
    private void call() {
        //Call phone number
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + workNoteResponse.getArbejdsseddel().getTlf()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new LMAlert(this, getString(R.string.contact_support_message_header), getString(R.string.contact_support_message_call_failed)).show();
        }
    }

    /**
     * Deletes a media file by its unique id and type. On success onResume runs again, which
     * reloads the current tab, so the notes list is rebuilt without the removed file.
     */
    private void deleteMedia(String mediaFileUniktId, int type) {

        CallBack callback = new CallBack<Void>() {
            @Override
            public void onSuccess(Void response) {
                onResume();
            }
        };

        Services.getInstance().deleteMedie(mediaFileUniktId, type, callback, this);
    }

    /**
     * EXTRA_EMAIL takes an array of recipients, here the single address of the work note; the
     * chooser lets the user pick the mail app, and the subject and body start empty.
     */
    private void email() {
        //Send email
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{workNoteResponse.getArbejdsseddel().getEmail()});
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * Geocodes the customer address and starts navigation to it. The query joins Adresse1, Postnr
     * and ByNavn with spaces and skips the empty parts, but leaves Adresse2 out: for parts A, P
     * and C it is "A P C", and with an empty Postnr it is "A C". Only the first geocoder match is
     * used, and the method returns true on every path.
     */
    public boolean findPosition() {

        Geocoder coder;
        List<Address> address;

        coder = new Geocoder(this);

        try {

            String addressString;

            String addressString2 = workNoteResponse.getArbejdsseddel().getAdresse1();

            if (!workNoteResponse.getArbejdsseddel().getPostnr().equals("")) {
                addressString2 = String.format("%s %s", addressString2, workNoteResponse.getArbejdsseddel().getPostnr());
            }

            if (!workNoteResponse.getArbejdsseddel().getByNavn().equals("")) {
                addressString = String.format("%s %s", addressString2, workNoteResponse.getArbejdsseddel().getByNavn());
            } else {
                addressString = addressString2;
            }

            // getFromLocationName with maxResults 1 asks for at most one match; the call can throw
            // IOException, for example when the geocoding service cannot be reached.
            address = coder.getFromLocationName(addressString, 1);

            if (address.size() > 0) {

                double lat = address.get(0).getLatitude();
                double lng = address.get(0).getLongitude();

                // Coordinates are written with String.valueOf: latitude 55.5 and longitude 12.5
                // give "55.5,12.5", which navigateToAddress appends after "google.navigation:q=".
                toLoc = String.format("%s,%s", String.valueOf(lat), String.valueOf(lng));
            }

            navigateToAddress();

        } catch (java.io.IOException e) {

            // A geocoder I/O failure shows this alert with the map icon, and navigation is not
            // started for this tap.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            final String text = getString(R.string.work_detail_info_msg_header);
            final String text2 = getString(R.string.work_detail_info_error_navi_msg);
            alert.setTitle(text);
            alert.setMessage(text2);
            alert.setIcon(android.R.drawable.ic_dialog_map);
            alert.setPositiveButton("Ok", null);
            alert.show();
        }
        return true;
    }

    /**
     * Asks the server to finish every SKS form of the job. The forms in the response replace the
     * list inside workSKSResponse and the page is rebuilt; after that, a non-zero status code
     * shows the server's message in an error alert over the new page.
     */
    private void getAfslutSKSModelData() {

        CallBack callback = new CallBack<MobilStatusViewResponse>() {
            @Override
            public void onSuccess(MobilStatusViewResponse response) {

                workSKSResponse.setSkemaer(response.getSkemaer());

                populateSKS();

                if (response.getStatuscode() != 0) {
                    new LMAlert(WorkDetailBaseActivity.this, getString(R.string.dialog_title_error), response.getStatusmessage()).show();
                }
            }

        };

        Services.getInstance().AfslutSKSSkemaer(workNoteResponse.getArbejdsseddel().getJobid(), callback, this);
    }

    /**
     * Loads consumption lines with the given filter and stores them inside the current work note,
     * so populateConsumption and the reorder menu both read them from workNoteResponse. The menu
     * is invalidated because the add-consumption items depend on the note's allowed changes.
     */
    private void getConsumptionModelData(int jobId, LMEnumUtils.ForbrugsTypeFilter typeFilter) {

        final CallBack callback;
        callback = new CallBack<MobilArbejdsseddelForbrugListView>() {
            @Override
            public void onSuccess(MobilArbejdsseddelForbrugListView response) {
                workNoteResponse.getArbejdsseddel().setForbrug(response);

                supportInvalidateOptionsMenu();

                populateConsumption();
            }
        };

        Services.getInstance().GetForbrug(jobId, typeFilter, callback, this);
    }

    /**
     * Fetches the full work note. The callback replaces the shared model, invalidates the menu so
     * the important icon follows the new note, parses start and end again for the date dialogs,
     * and rebuilds the info page.
     */
    private void getInfoModelData(int workId, boolean includeConsumption) {

        CallBack callback = new CallBack<MobilArbejdsseddelViewResponse>() {
            @Override
            public void onSuccess(MobilArbejdsseddelViewResponse response) {

                workNoteResponse = response;

                supportInvalidateOptionsMenu();

                startDate = LMDateUtils.getCalendarWithTimeFromString(response.getArbejdsseddel().getStart());
                endDate = LMDateUtils.getCalendarWithTimeFromString(response.getArbejdsseddel().getSlut());

                populateInfo();
            }
        };

        Services.getInstance().GetArbejdsseddel(workId, includeConsumption, callback, this);
    }

    private void getNotesModelData() {

        // The type filter holds only BILLED, so GetMediaFiler is asked for media files of that one
        // type for the job.
        ArrayList<LMEnumUtils.MobilMediaFileTypes> arraylist = new ArrayList();

        arraylist.add(LMEnumUtils.MobilMediaFileTypes.BILLED);

        CallBack callback = new CallBack<MobilMediaFilerView>() {
            @Override
            public void onSuccess(MobilMediaFilerView response) {

                // Stored before populateNotes, which loops over this list to build the media rows.
                workMediaFileResponse = response;

                populateNotes();
            }

        };

        Services.getInstance().GetMediaFiler(workNoteResponse.getArbejdsseddel().getJobid(), arraylist, callback, this);
    }

    /**
     * Loads the SKS form list for the job and rebuilds the SKS page from it; the job id comes from
     * the already loaded work note.
     */
    private void getSKSListeModelData() {

        CallBack callback = new CallBack<MobilSKSSkemaListeView>() {
            @Override
            public void onSuccess(MobilSKSSkemaListeView response) {

                workSKSResponse = response;

                populateSKS();
            }
        };

        Services.getInstance().GetSksLister(workNoteResponse.getArbejdsseddel().getJobid(), callback, this);

    }

    /**
     * Fetches one SKS form by its id and then opens its detail screen, passing the form together
     * with the note's AdmJobnr and SagsNr as extras.
     */
    private void getSKSSkemaModelData(int skemaId) {

        CallBack callback = new CallBack<MobilSKSSkemaView>() {
            @Override
            public void onSuccess(MobilSKSSkemaView response) {

                Intent intent = new Intent();

                intent.setClass(WorkDetailBaseActivity.this, WorkSKSDetailActivity.class);
                // The whole form travels as one intent extra, so MobilSKSSkemaView must be
                // Serializable or Parcelable for this putExtra call to compile.
                intent.putExtra("sksskema", response);
                intent.putExtra("admjobnr", workNoteResponse.getArbejdsseddel().getAdmJobnr());
                intent.putExtra("sagsnr", workNoteResponse.getArbejdsseddel().getSagsNr());

                startActivity(intent);
            }
        };


        Services.getInstance().GetSKSSkema(skemaId, callback, this);
    }

    /**
     * Loads the stock list first, then opens the chooser for a result, passing the list and the
     * note's current LagerID as StockId; the choice comes back to onActivityResult with
     * REQUEST_CODE_STOCKS.
     */
    private void getStockListModelData() {

        CallBack callback = new CallBack<MobilLagerListView>() {
            @Override
            public void onSuccess(MobilLagerListView response) {

                Intent intent = new Intent();

                intent.setClass(WorkDetailBaseActivity.this, StockListChooserActivity.class);
                intent.putExtra("StockList", response);

                intent.putExtra("StockId", workNoteResponse.getArbejdsseddel().getLagerID());

                startActivityForResult(intent, REQUEST_CODE_STOCKS);
            }
        };

        Services.getInstance().GetLagerListe(callback, this);

    }

    /**
     * A "google.navigation:q=" URI with "lat,lng" starts navigation in an app that handles that
     * scheme; if none is installed, the ActivityNotFoundException leads to showDownloadDialog.
     */
    private void navigateToAddress() {
        try {
            Intent i = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + toLoc));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            this.showDownloadDialog();
        }
    }

    /**
     * Handles the status chooser and stock chooser results. Both branches require RESULT_OK, so a
     * cancelled chooser changes nothing on screen or on the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_STATUS) {
            // A SelectedStatusId of 0 is taken as no choice; getInt also returns 0 when the extra
            // is missing, so that case is skipped too.
            if (intent.getExtras().getInt("SelectedStatusId") != 0) {

                int statusid = intent.getExtras().getInt("SelectedStatusId");
                String SelectedStatusName = intent.getExtras().getString("SelectedStatusName");

                // The model is changed and the label text set at once, before the server answers;
                // the status callback later rebuilds the info page from the server's copy.
                workNoteResponse.getArbejdsseddel().setStatus(statusid);

                // Status goes through its own endpoint rather than the generic note update;
                // updatedType STATUS makes the rebuilt info page scroll to the status row.
                setUpdatedType(LMEnumUtils.WorkDetailAllowChange.STATUS);
                updateWorkNoteStatus(statusid, workNoteResponse.getArbejdsseddel().getJobid(), false);
                workStatusValue.setText(SelectedStatusName);
            }
        }

        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_STOCKS) {

            // The chosen StockId is written into the note and the whole note is sent with the INFO
            // action, so the response rebuilds the info page scrolled to the stock row.
            workNoteResponse.getArbejdsseddel().setLagerID(intent.getExtras().getInt("StockId"));
            setUpdatedType(LMEnumUtils.WorkDetailAllowChange.LAGERID);
            UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

        }
    }

    /**
     * Dispatches on the current tab. The framework calls it, and so do the tab buttons, the
     * functions button and the media delete callback, so every call starts a new server request
     * for the tab that is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A null tab, left after the functions menu opened, skips all loading, and the page stays
        // as it was.
        if (getTab() != null) {

            switch (getTab()) {
                case INFO:
                    // Each tab records its own analytics screen name before it starts loading.
                    FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_info));
                    bindInfo(workId, includeConsumption);
                    break;
                case NOTER:
                    FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_notes));
                    bindNotes();
                    break;
                case FORBRUG:
                    FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_consumption_details));
                    // Consumption stores its lines inside workNoteResponse, so when the activity
                    // opens straight on this tab the note is fetched first, the title is set, and
                    // only then are the lines loaded.
                    if (workNoteResponse != null) {
                        bindConsumption();
                    } else {
                        final CallBack callback;
                        callback = new CallBack<MobilArbejdsseddelViewResponse>() {
                            @Override
                            public void onSuccess(MobilArbejdsseddelViewResponse response) {

                                workNoteResponse = response;

                                // Title rule, the same as in populateInfo: SagsNr and AdmJobnr
                                // joined by "/", or whichever one is non-empty. "S1" and "A2" give
                                // "S1/A2", "" and "A2" give "A2", and both empty give an empty
                                // title.
                                String sagsNr = workNoteResponse.getArbejdsseddel().getSagsNr();
                                String title = "";

                                if (!sagsNr.equals("")) {
                                    title += workNoteResponse.getArbejdsseddel().getSagsNr();
                                    String admJobnr = workNoteResponse.getArbejdsseddel().getAdmJobnr();
                                    if (!admJobnr.equals("")) {
                                        title += ("/" + workNoteResponse.getArbejdsseddel().getAdmJobnr());
                                    }
                                } else {
                                    String admJobnr = workNoteResponse.getArbejdsseddel().getAdmJobnr();
                                    if (!admJobnr.equals("")) {
                                        title += workNoteResponse.getArbejdsseddel().getAdmJobnr();
                                    }
                                }

                                setTitle(title);

                                workNoteResponse = response;

                                supportInvalidateOptionsMenu();

                                bindConsumption();
                            }
                        };

                        // Uses the same workId and includeConsumption as the info tab, so the
                        // response has the same shape as a normal info load.
                        Services.getInstance().GetArbejdsseddel(workId, includeConsumption, callback, this);
                    }
                    break;
                case SKS:
                    FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_kls));
                    bindSks();
                    break;
                // The functions menu opens once. Setting the tab to null keeps the next onResume,
                // such as the one after returning from a screen started from that menu, from
                // opening it again, and leaves the current page unchanged.
                case CHOISES:
                    bindChoises();
                    setTab(null);
                    break;
            }
        }

        // Runs for every tab and for null, so the menu items match the current tab even before a
        // response arrives.
        supportInvalidateOptionsMenu();
    }

    /**
     * Sets up the layout, the tab buttons and the functions button, and reads the job id, the
     * consumption flag and the starting tab from the intent; no data is loaded here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_detail_base);
        initToolbar();

        // Setup views
        work_detail_base_container = (LinearLayout) findViewById(R.id.work_detail_base_container);

        btnInfo = findViewById(R.id.btnInfo);
        btnNotes = findViewById(R.id.btnNotes);
        btnConsumption = findViewById(R.id.btnConsumption);
        btnSKS = findViewById(R.id.btnSKS);

        actionInfo = (CheckedTextView) findViewById(R.id.labelInfo);
        actionNotes = (CheckedTextView) findViewById(R.id.labelNotes);
        actionConsumption = (CheckedTextView) findViewById(R.id.labelConsumption);
        actionKLS = (CheckedTextView) findViewById(R.id.labelSKS);

        imgBtnRight = (ImageView) findViewById(R.id.imgBtnRight);

        // Read once from the intent; every later info fetch, including the one made for the
        // consumption tab, uses these two values.
        workId = getIntent().getExtras().getInt("workId");
        includeConsumption = getIntent().getExtras().getBoolean("includeConsumption");

        // Install event handlers
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tab button only stores its tab and calls onResume, so all loading logic for
                // a tab lives in one switch.
                setTab(LMEnumUtils.WorkDetailTabs.INFO);

                onResume();

            }
        });

        btnNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setTab(LMEnumUtils.WorkDetailTabs.NOTER);

                onResume();
            }
        });

        btnConsumption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setTab(LMEnumUtils.WorkDetailTabs.FORBRUG);

                onResume();
            }
        });

        btnSKS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setTab(LMEnumUtils.WorkDetailTabs.SKS);

                onResume();
            }
        });

        // Registering imgBtnRight lets openContextMenu show the functions menu; the consumption
        // ListView is registered separately each time populateConsumption builds it.
        registerForContextMenu(imgBtnRight);

        imgBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setTab(LMEnumUtils.WorkDetailTabs.CHOISES);

                onResume();
            }
        });

        // Setting the starting tab last means the first onResume, which the framework runs after
        // onCreate, loads the tab named by the caller's Action value.
        setTab(LMEnumUtils.WorkDetailTabs.getWorkDetailTabFromInt(getIntent().getExtras().getInt("Action")));
    }

    /**
     * All three menu resources go into one menu; onPrepareOptionsMenu decides which of their items
     * are visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_create_hour_consumption, menu);
        getMenuInflater().inflate(R.menu.menu_create_product_consumption, menu);
        getMenuInflater().inflate(R.menu.menu_important, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after each supportInvalidateOptionsMenu call. The add-consumption items show only on
     * the FORBRUG tab when TilladteAendringer contains FORBRUG, and the important item shows only
     * on the INFO tab.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Everything starts hidden, so a tab without a case, or a null tab, shows none of the
        // three items.
        menu.findItem(R.id.menu_important).setVisible(false);
        menu.findItem(R.id.menu_create_hour_consumption).setVisible(false);
        menu.findItem(R.id.menu_create_product_consumption).setVisible(false);

        if (getTab() != null) {
            switch (getTab()) {

                case FORBRUG:

                    if (workNoteResponse != null) {

                        for (int i = 0; i < workNoteResponse.getArbejdsseddel().getTilladteAendringer().size(); i++) {

                            // Each key is a string parsed with Integer.valueOf, so a non-numeric
                            // key throws NumberFormatException; the Integer is unboxed for the ==
                            // against the enum value.
                            if (Integer.valueOf(workNoteResponse.getArbejdsseddel().getTilladteAendringer().get(i).getKey())
                                    == LMEnumUtils.WorkDetailAllowChange.FORBRUG.getValue()) {

                                menu.findItem(R.id.menu_create_hour_consumption).setVisible(true);
                                menu.findItem(R.id.menu_create_product_consumption).setVisible(true);
                            }
                        }
                    }

                    break;

                case INFO:

                    menu.findItem(R.id.menu_important).setVisible(true);

                    break;
            }
        }

        // The icon is tinted even when it is hidden: colorAccent when the note is marked Vigtigt,
        // light_gray when it is not or while no note is loaded.
        Drawable menuIcon = menu.findItem(R.id.menu_important).getIcon();

        boolean important = false;

        if (workNoteResponse != null && workNoteResponse.getArbejdsseddel() != null && workNoteResponse.getArbejdsseddel().isVigtigt()) {
            important = true;
        }

        if (menuIcon != null) {

            // mutate gives this drawable its own state, so the color filter does not spread to
            // other drawables loaded from the same resource.
            menuIcon.mutate();

            menuIcon.setColorFilter(getResources()
                    .getColor(important ? R.color.colorAccent : R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds two context menus: the functions menu for imgBtnRight, and for any other registered
     * view, which is the consumption ListView, a menu titled with the pressed line's description.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        if (v == imgBtnRight) {
            menu.setHeaderTitle("Funktioner");

            getMenuInflater().inflate(R.menu.menu_context_functions, menu);
        } else {

            // For a ListView the menuInfo is an AdapterContextMenuInfo, and its position indexes
            // consumptionLineAdapter.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MobilForbrugItem item = consumptionLineAdapter.getItem(info.position);
            String beskrivelse = item.getBeskrivelse();
            String forbrugsnr = item.getForbrugsnr();

            menu.setHeaderTitle(beskrivelse);

            // The copy item is added only when the line has a Forbrugsnr and its type is not
            // YDELSE, so for other lines the menu holds only its title.
            if (!forbrugsnr.equals("") && item.getForbrugsType() != LMEnumUtils.ForbrugsTypeForLinie.YDELSE.getValue()) {
                getMenuInflater().inflate(R.menu.menu_context_copy, menu);
            }
        }
    }

    /**
     * Handles the items of both context menus. Apart from a successful copy, every branch ends by
     * returning the result of the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // One Intent serves the branches that start an activity through it; the other branches
        // build their own intent.
        Intent intent = new Intent();

        switch (item.getItemId()) {
            case R.id.menu_copy_part_no:

                AdapterView.AdapterContextMenuInfo info
                        = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                String forbrugsnr = consumptionLineAdapter.getItem(info.position).getForbrugsnr();

                // Checks the part number again, since the item id alone does not say which line
                // was pressed; the android.text ClipboardManager stores it as plain text.
                if (!forbrugsnr.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);

                    clipboard.setText(forbrugsnr);
                    return true;
                } else {
                    return super.onContextItemSelected(item);
                }

            case R.id.menu_show_familiar_order:

                // Related orders and related work notes are both looked up by SagsNr, so an empty
                // SagsNr shows an error alert and opens nothing.
                if (!workNoteResponse.getArbejdsseddel().getSagsNr().equals("")) {

                    Intent webViewIntent = new Intent().setClass(WorkDetailBaseActivity.this, GeneralWebViewActivity.class);
                    // The web view receives the view type RELATEDORDERS, a URL built from base_url
                    // and related_orders, and the SagsNr to search for.
                    webViewIntent.putExtra("EXTRAS_KEY_WEBVIEW_TYPE", GeneralWebViewActivity.ViewType.RELATEDORDERS);
                    webViewIntent.putExtra("EXTRAS_KEY_WEBVIEW_URL", getString(R.string.base_url) + getString(R.string.related_orders));
                    webViewIntent.putExtra("SagsNr", workNoteResponse.getArbejdsseddel().getSagsNr());
                    startActivity(webViewIntent);

                } else {
                    new LMAlert(WorkDetailBaseActivity.this, getString(R.string.dialog_title_error), "Der er ikke noget sagsnr og du kan derfor ikke søge på relaterede ordrer.").show();
                }
                return super.onContextItemSelected(item);

            case R.id.menu_show_familiar_worknotes:

                if (!workNoteResponse.getArbejdsseddel().getSagsNr().equals("")) {
                    // Opens the work list with action RelatedJobs, passing the SagsNr as
                    // SearchQuery and the current job id.
                    intent.setClass(WorkDetailBaseActivity.this, WorkListDynamicActivity.class);
                    intent.putExtra("SearchQuery", workNoteResponse.getArbejdsseddel().getSagsNr());
                    intent.putExtra("jobId", workNoteResponse.getArbejdsseddel().getJobid());
                    intent.setAction("RelatedJobs");
                    startActivity(intent);
                } else {
                    new LMAlert(WorkDetailBaseActivity.this, getString(R.string.dialog_title_error), "Der er ikke noget sagsnr og du kan derfor ikke søge på relaterede arbejdssedler.").show();
                }
                return super.onContextItemSelected(item);

            case R.id.menu_create_ekspress_order:

                // The SagsNr is stored in ApplicationState as the reference before MainActivity
                // starts; the customer name, Adresse1, Postnr and ByNavn go along in a
                // "newAddress" bundle.
                ApplicationState.getInstance().setReference(workNoteResponse.getArbejdsseddel().getSagsNr());

                Intent intentInstance;
                intentInstance = new Intent().setClass(WorkDetailBaseActivity.this, MainActivity.class);
                intentInstance.putExtra("worklist", true);

                Bundle bundle = new Bundle();
                bundle.putString("address2", workNoteResponse.getArbejdsseddel().getAdresse1());
                bundle.putString("zip", workNoteResponse.getArbejdsseddel().getPostnr());
                bundle.putString("city", workNoteResponse.getArbejdsseddel().getByNavn());
                bundle.putString("name", workNoteResponse.getArbejdsseddel().getKundeNavn());
                intentInstance.putExtra("newAddress", bundle);
                // NEW_TASK together with CLEAR_TASK finishes every activity in the task, this one
                // included, before MainActivity starts with the worklist flag.
                intentInstance.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentInstance);

                return super.onContextItemSelected(item);

            case R.id.menu_create_new_order:

                // Sets the SagsNr as reference and shows a message; no screen is opened by this
                // item.
                ApplicationState.getInstance().setReference(workNoteResponse.getArbejdsseddel().getSagsNr());

                new LMAlert(WorkDetailBaseActivity.this, getString(R.string.order_summary_message_title), "Sagsnummer anvendes som reference for ny ordre").show();

                return super.onContextItemSelected(item);

            case R.id.menu_mail:

                intent.setClass(WorkDetailBaseActivity.this, WorkSendEmailActivity.class);
                intent.putExtra("jobid", workNoteResponse.getArbejdsseddel().getJobid());
                intent.putExtra("admjobnr", workNoteResponse.getArbejdsseddel().getAdmJobnr());
                intent.putExtra("sagsnr", workNoteResponse.getArbejdsseddel().getSagsNr());

                startActivity(intent);
                return super.onContextItemSelected(item);

            case R.id.menu_reorder:

                // Reorder: for each VAREFORBRUG line with Antal above zero, the product details
                // are fetched by Forbrugsnr and added to the persisted shopping cart with that
                // quantity. Each lookup is asynchronous, so items are added in the order the
                // responses come back, and a failed lookup adds nothing because onError returns
                // true without touching the cart.
                final ShoppingCart cart = PersistentState.getInstance().getShoppingCart();
                for (final MobilForbrugItem line : workNoteResponse.getArbejdsseddel().getForbrug().getForbrug()) {
                    if (line.getForbrugsType() == LMEnumUtils.ForbrugsTypeForLinie.VAREFORBRUG.getValue() && line.getAntal() > 0) {
                        Services.getInstance().getProductDetails(String.valueOf(line.getForbrugsnr()), new CallBack<ProductDetailsResponse>() {
                            @Override
                            public void onSuccess(ProductDetailsResponse response) {
                                cart.add(response, (float) line.getAntal(), WorkDetailBaseActivity.this, ApplicationState.getInstance().getUserName());
                            }

                            @Override
                            public boolean onError(Exception volleyError) {
                                return true;
                            }
                        }, this, null);
                    }
                }

                return super.onContextItemSelected(item);

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Option items: start a new hour line, start a new product line, or flip the important flag of
     * the note.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        switch (item.getItemId()) {

            case R.id.menu_create_hour_consumption:

                intent = new Intent();

                intent.setClass(WorkDetailBaseActivity.this, WorkConsumptionHourDetailActivity.class);
                // A new hour line starts with the note's job id, MontoerId and MontoerNavn.
                intent.putExtra("WorkNoteId", workNoteResponse.getArbejdsseddel().getJobid());
                intent.putExtra("WorkerId", workNoteResponse.getArbejdsseddel().getMontoerId());
                intent.putExtra("WorkerName", workNoteResponse.getArbejdsseddel().getMontoerNavn());

                startActivity(intent);


                return true;

            case R.id.menu_create_product_consumption:

                intent = new Intent();

                intent.setClass(WorkDetailBaseActivity.this, WorkConsumptionDetailProductActivity.class);
                // A new product line gets the note's LagerID and job id.
                intent.putExtra("StockId", workNoteResponse.getArbejdsseddel().getLagerID());
                intent.putExtra("WorkNoteId", workNoteResponse.getArbejdsseddel().getJobid());

                startActivity(intent);

                return true;

            case R.id.menu_important:

                // Flips Vigtigt and sends the note with the INFO action; the menu is invalidated
                // right away, so the icon color follows the local flag before the server answers.
                if (workNoteResponse.getArbejdsseddel().isVigtigt()) {

                    workNoteResponse.getArbejdsseddel().setVigtigt(false);
                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());
                } else {

                    workNoteResponse.getArbejdsseddel().setVigtigt(true);
                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());
                }

                supportInvalidateOptionsMenu();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the page with a new ListView and a new adapter each time, filled from the lines
     * stored in workNoteResponse.
     */
    private void populateConsumption() {

        work_detail_base_container.removeAllViews();

        final ListView listView = new ListView(this);

        work_detail_base_container.addView(listView);

        ConsumptionLineAdapter.OnRowClickedListener rowClickedListener = new ConsumptionLineAdapter.OnRowClickedListener() {
            @Override
            public void rowClicked(MobilForbrugItem forbrugItem) {

                // Changing a line is allowed when TilladteAendringer contains FORBRUGLINIE; the
                // flag goes to the detail screen as AllowLineChange.
                boolean AllowChange = false;

                for (int i = 0; i < workNoteResponse.getArbejdsseddel().getTilladteAendringer().size(); i++) {

                    if (Integer.valueOf(workNoteResponse.getArbejdsseddel().getTilladteAendringer().get(i).getKey())
                            == LMEnumUtils.WorkDetailAllowChange.FORBRUGLINIE.getValue()) {
                        AllowChange = true;
                    }
                }

                String sagsNr = workNoteResponse.getArbejdsseddel().getSagsNr();

                String title = "";

                if (!sagsNr.equals("")) {

                    title += workNoteResponse.getArbejdsseddel().getSagsNr();

                    String admJobnr = workNoteResponse.getArbejdsseddel().getAdmJobnr();
                    if (!admJobnr.equals("")) {
                        title += String.format("/%s", workNoteResponse.getArbejdsseddel().getAdmJobnr());
                    }

                } else {
                    String admJobnr = workNoteResponse.getArbejdsseddel().getAdmJobnr();
                    if (!admJobnr.equals("")) {
                        title += workNoteResponse.getArbejdsseddel().getAdmJobnr();
                    }
                }

                // VAREFORBRUG lines open the product detail and YDELSE lines the hour detail with
                // the line's montoer; a line of any other type does nothing when tapped.
                if (LMEnumUtils.ForbrugsTypeForLinie.getForbrugsTypeForLineFromInt(forbrugItem.getForbrugsType()) ==
                        LMEnumUtils.ForbrugsTypeForLinie.VAREFORBRUG) {

                    Intent intent = new Intent();

                    intent.setClass(WorkDetailBaseActivity.this, WorkConsumptionDetailProductActivity.class);
                    intent.putExtra("MobilForbrugItem", forbrugItem);
                    intent.putExtra("ActionBarHeader", title);
                    intent.putExtra("AllowLineChange", AllowChange);

                    startActivity(intent);

                } else if (LMEnumUtils.ForbrugsTypeForLinie.getForbrugsTypeForLineFromInt(forbrugItem.getForbrugsType()) ==
                        LMEnumUtils.ForbrugsTypeForLinie.YDELSE) {

                    Intent intent = new Intent();

                    intent.setClass(WorkDetailBaseActivity.this, WorkConsumptionHourDetailActivity.class);
                    intent.putExtra("MobilForbrugItem", forbrugItem);
                    intent.putExtra("ActionBarHeader", title);
                    intent.putExtra("WorkerId", forbrugItem.getMontoerid());
                    intent.putExtra("WorkerName", forbrugItem.getMontoerNavn());
                    intent.putExtra("AllowLineChange", AllowChange);

                    startActivity(intent);
                }
            }
        };

        // The adapter is stored in the field so the context menu callbacks can find lines by
        // position.
        consumptionLineAdapter = new ConsumptionLineAdapter(this, false, rowClickedListener);

        consumptionLineAdapter.addAll(workNoteResponse.getArbejdsseddel().getForbrug().getForbrug());
        listView.setAdapter(consumptionLineAdapter);

        // Registered after the adapter is set, so a long press on a row opens onCreateContextMenu
        // with that row's position.
        registerForContextMenu(listView);
    }

    /**
     * Rebuilds the info page from workNoteResponse, wires an edit handler for each field listed in
     * TilladteAendringer, and scrolls to the field that was just edited.
     */
    @SuppressWarnings("deprecation")
    private void populateInfo() {

        // The SKS tab button is shown only when the note has SKS forms.
        if (!workNoteResponse.getArbejdsseddel().isHarSKSSkema()) {
            btnSKS.setVisibility(View.GONE);
        } else {
            btnSKS.setVisibility(View.VISIBLE);
        }
        LayoutInflater inflater = getLayoutInflater();

        // Old views are dropped so repeated refreshes replace the page rather than stacking pages.
        work_detail_base_container.removeAllViews();

        ScrollView scrollView = new ScrollView(this);
        work_detail_base_container.addView(scrollView);

        LinearLayout scrollViewLayout = new LinearLayout(this);
        scrollView.addView(scrollViewLayout);

        // Inflated with the scroll layout as parent but not attached, so its layout params apply;
        // it is added only after all fields are filled.
        View workDetailInfo = inflater.inflate(R.layout.work_detail_info, scrollViewLayout, false);

        ImageView bt_email = (ImageView) workDetailInfo.findViewById(R.id.buttonEmail);
        ImageView bt_call = (ImageView) workDetailInfo.findViewById(R.id.buttonCall);
        ImageView bt_navi = (ImageView) workDetailInfo.findViewById(R.id.buttonNavi);

        bt_call.setOnClickListener(new View.OnClickListener() {
            // Button to call the customer phone number
            @Override
            public void onClick(View v) {
                call();
            }
        });

        bt_email.setOnClickListener(new View.OnClickListener() {
            // Button to send an email to the customer
            @Override
            public void onClick(View v) {

                // An address that fails validation asks for confirmation: yes sends mail anyway,
                // no only closes the dialog.
                if (LMValidatorUtils.validateEmail(workNoteResponse.getArbejdsseddel().getEmail())) {

                    email();

                } else {

                    AlertDialog.Builder alert;
                    alert = new AlertDialog.Builder(WorkDetailBaseActivity.this);
                    final String text = getString(R.string.work_detail_info_msg_header);
                    final String text2 = getString(R.string.work_detail_info_email_validator_error);
                    alert.setTitle(text);
                    alert.setMessage(text2);
                    alert.setIcon(android.R.drawable.ic_dialog_email);
                    String yes = WorkDetailBaseActivity.this.getString(R.string.shop_detail_error_yes_button);
                    String no = WorkDetailBaseActivity.this.getString(R.string.shop_detail_error_no_button);

                    alert.setPositiveButton(yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            email();
                        }

                    });

                    alert.setNegativeButton(no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });
                    alert.show();
                }
            }
        });

        bt_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPosition();
            }
        });

        TextView installatorValue = (TextView) workDetailInfo.findViewById(R.id.serviceEngineerValue);
        TextView lagerValue = (TextView) workDetailInfo.findViewById(R.id.stockValue);
        TextView tlfKundeValue = (TextView) workDetailInfo.findViewById(R.id.customerNoValue);
        TextView oprettetAfValue = (TextView) workDetailInfo.findViewById(R.id.createdByValue);
        TextView rekvisitionsNummer = (TextView) workDetailInfo.findViewById(R.id.requisitionNrValue);
        TextView admJobnr = (TextView) workDetailInfo.findViewById(R.id.adminWorkNrValue);
        TextView sagsnr = (TextView) workDetailInfo.findViewById(R.id.caseNrValue);
        TextView onsketStartDato = (TextView) workDetailInfo.findViewById(R.id.wishedStartValue);
        dateEndValue = (TextView) workDetailInfo.findViewById(R.id.dateEndValue);
        dateStartValue = (TextView) workDetailInfo.findViewById(R.id.dateStartValue);
        TextView beskrivelse = (TextView) workDetailInfo.findViewById(R.id.descriptionValue);
        // Reassigned on every rebuild, so onActivityResult writes the chosen status into the page
        // shown now.
        workStatusValue = (TextView) workDetailInfo.findViewById(R.id.workStatusValue);
        TextView arbejdsseddelnavn = (TextView) workDetailInfo.findViewById(R.id.workNameValue);
        TextView companyName = (TextView) workDetailInfo.findViewById(R.id.customerName);
        TextView attName = (TextView) workDetailInfo.findViewById(R.id.contactName);
        TextView address = (TextView) workDetailInfo.findViewById(R.id.workAdr);
        TextView email = (TextView) workDetailInfo.findViewById(R.id.emailValue);
        TextView tlf = (TextView) workDetailInfo.findViewById(R.id.phoneValue);

        arrowWorkName = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkName);
        arrowWorkStatus = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkStatus);
        arrowDateEnd = (ImageView) workDetailInfo.findViewById(R.id.arrowDateEnd);
        arrowDateStart = (ImageView) workDetailInfo.findViewById(R.id.arrowDateStart);
        arrowDescription = (ImageView) workDetailInfo.findViewById(R.id.arrowDescription);
        arrowWorkWishedStart = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkWishedStart);
        arrowWorkCaseNr = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkCaseNr);
        arrowWorkNr = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkNr);
        arrowWorkRequisitionNr = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkRequisitionNr);
        arrowWorkPhone = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkPhone);
        arrowWorkEmail = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkEmail);
        arrowWorkCreatedBy = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkCreatedBy);
        arrowWorkStock = (ImageView) workDetailInfo.findViewById(R.id.arrowWorkStock);

        String title = "";

        if (!workNoteResponse.getArbejdsseddel().getSagsNr().equals("")) {
            title += workNoteResponse.getArbejdsseddel().getSagsNr();
            String admJobnr2 = workNoteResponse.getArbejdsseddel().getAdmJobnr();
            if (!admJobnr2.equals("")) {
                title += String.format("/%s", workNoteResponse.getArbejdsseddel().getAdmJobnr());
            }
        } else {
            String admJobnr3 = workNoteResponse.getArbejdsseddel().getAdmJobnr();
            if (!admJobnr3.equals("")) {
                title += workNoteResponse.getArbejdsseddel().getAdmJobnr();
            }
        }

        setTitle(title);

        email.setText(workNoteResponse.getArbejdsseddel().getEmail());
        tlf.setText(workNoteResponse.getArbejdsseddel().getTlf());

        // String.valueOf also takes non-String values, and shows a null object as the text "null".
        installatorValue.setText(String.valueOf(workNoteResponse.getArbejdsseddel().getMontoerNavn()));
        lagerValue.setText(String.valueOf(workNoteResponse.getArbejdsseddel().getLagerNavn()));
        tlfKundeValue.setText(String.valueOf(workNoteResponse.getArbejdsseddel().getKundeKontoNr()));
        oprettetAfValue.setText(workNoteResponse.getArbejdsseddel().getOprettetAfLabel());
        rekvisitionsNummer.setText(workNoteResponse.getArbejdsseddel().getKundeRekvisitionsNr());
        admJobnr.setText(workNoteResponse.getArbejdsseddel().getAdmJobnr());
        sagsnr.setText(workNoteResponse.getArbejdsseddel().getSagsNr());
        onsketStartDato.setText(workNoteResponse.getArbejdsseddel().getOnsketStartDato());
        dateEndValue.setText(workNoteResponse.getArbejdsseddel().getSlut());
        dateStartValue.setText(workNoteResponse.getArbejdsseddel().getStart());
        beskrivelse.setText(workNoteResponse.getArbejdsseddel().getBeskrivelse());

        // Shows the name of the StatusValg entry whose value equals the note's status; if several
        // match, the last one wins, and if none match, the label keeps its layout text.
        for (int i = 0; i < workNoteResponse.getArbejdsseddel().getStatusValg().size(); i++) {
            if (workNoteResponse.getArbejdsseddel().getStatusValg().get(i).getStatusValue() == workNoteResponse.getArbejdsseddel().getStatus()) {

                workStatusValue.setText(workNoteResponse.getArbejdsseddel().getStatusValg().get(i).getStatusNavn());
            }
        }
        arbejdsseddelnavn.setText(workNoteResponse.getArbejdsseddel().getArbejdsseddelNavn());

        // With an empty Kontakt the ATT line is hidden.
        if (workNoteResponse.getArbejdsseddel().getKontakt().equals("")) {
            attName.setText(String.format("ATT: %s", workNoteResponse.getArbejdsseddel().getKontakt()));
            attName.setVisibility(View.GONE);
        } else
            attName.setText(String.format("ATT: %s", workNoteResponse.getArbejdsseddel().getKontakt()));

        companyName.setText(workNoteResponse.getArbejdsseddel().getKundeNavn());
        // Display address: Adresse1, then " - " and Adresse2, Postnr and ByNavn, each only when
        // non-empty. Parts A1, A2, P and C give "A1 - A2 P C", and without Adresse2 "A1 P C".
        String addrs = workNoteResponse.getArbejdsseddel().getAdresse1();

        if (!workNoteResponse.getArbejdsseddel().getAdresse2().equals("")) {
            addrs += String.format(" - %s", workNoteResponse.getArbejdsseddel().getAdresse2());
        }

        if (!workNoteResponse.getArbejdsseddel().getPostnr().equals("")) {
            addrs += String.format(" %s", workNoteResponse.getArbejdsseddel().getPostnr());
        }

        if (!workNoteResponse.getArbejdsseddel().getByNavn().equals("")) {
            addrs += String.format(" %s", workNoteResponse.getArbejdsseddel().getByNavn());
        }

        address.setText(addrs);

        // For each allowed change, the value text turns black, its arrow shows and its row gets a
        // click handler; fields not listed keep the layout's look and no handler.
        for (int i = 0; i < workNoteResponse.getArbejdsseddel().getTilladteAendringer().size(); i++) {

            // Keys are parsed with Integer.valueOf and mapped to WorkDetailAllowChange before the
            // switch.
            switch (LMEnumUtils.WorkDetailAllowChange.getWorkDetailAllowChangeFromInt(Integer.valueOf(workNoteResponse.getArbejdsseddel().getTilladteAendringer().get(i).getKey()))) {

                case ARBEJDSSEDDELNAVN:

                    gridName = workDetailInfo.findViewById(R.id.gridName);

                    arbejdsseddelnavn.setTextColor(Color.BLACK);

                    arrowWorkName.setVisibility(View.VISIBLE);

                    gridName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String header = getString(R.string.work_detail_info_name_header);
                            String info = getString(R.string.work_detail_info_detail);
                            String oldvalue = workNoteResponse.getArbejdsseddel().getArbejdsseddelNavn();

                            // Text fields use an LMPromptDialog filled with the current value. On
                            // OK the model is changed, updatedType records the field for the
                            // scroll step, and the whole note is sent.
                            new LMPromptDialog(WorkDetailBaseActivity.this, header, info, oldvalue, 2000) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    workNoteResponse.getArbejdsseddel().setArbejdsseddelNavn(input);

                                    setUpdatedType(LMEnumUtils.WorkDetailAllowChange.ARBEJDSSEDDELNAVN);

                                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

                                    return true;
                                }
                            }.show();
                        }
                    });

                    break;

                case ADMJOBNR:

                    workNrGrid = workDetailInfo.findViewById(R.id.workNrGrid);

                    admJobnr.setTextColor(Color.BLACK);

                    arrowWorkNr.setVisibility(View.VISIBLE);

                    workNrGrid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String header = getString(R.string.work_detail_info_lbl_work_admin_work_nr);
                            String info = getString(R.string.work_detail_info_detail);
                            String oldvalue = workNoteResponse.getArbejdsseddel().getAdmJobnr();

                            new LMPromptDialog(WorkDetailBaseActivity.this, header, info, oldvalue, 2000) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    workNoteResponse.getArbejdsseddel().setAdmJobnr(input);

                                    setUpdatedType(LMEnumUtils.WorkDetailAllowChange.ADMJOBNR);

                                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

                                    return true;
                                }
                            }.show();
                        }
                    });

                    break;

                case STATUS:

                    workStatusValue.setTextColor(Color.BLACK);

                    arrowWorkStatus.setVisibility(View.VISIBLE);

                    gridStatus = workDetailInfo.findViewById(R.id.gridStatus);

                    // The status is chosen in WorkStatusChooserActivity from the note's StatusValg
                    // list; the result returns to onActivityResult with REQUEST_CODE_STATUS.
                    gridStatus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent();

                            intent.setClass(WorkDetailBaseActivity.this, WorkStatusChooserActivity.class);
                            intent.putExtra("JobStatus", workNoteResponse.getArbejdsseddel().getStatusValg());
                            intent.putExtra("SelectedStatus", workNoteResponse.getArbejdsseddel().getStatus());

                            startActivityForResult(intent, REQUEST_CODE_STATUS);
                        }
                    });

                    break;

                case START:

                    arrowDateStart.setVisibility(View.VISIBLE);

                    dateStartValue.setTextColor(Color.BLACK);

                    gridStartDate = workDetailInfo.findViewById(R.id.gridStartDate);

                    gridStartDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // The slider opens at startDate, parsed at the last info load;
                            // mDateTimeSetListenerForStart handles the chosen value.
                            DateTimeSliderDialogFragment f = DateTimeSliderDialogFragment.newInstance(startDate, getString(R.string.dateSliderTitleStart));
                            f.setOnDateSetListener(mDateTimeSetListenerForStart);
                            f.show(getSupportFragmentManager(), DateTimeSliderDialogFragment.TAG);
                        }
                    });

                    break;

                case SLUT:

                    arrowDateEnd.setVisibility(View.VISIBLE);

                    dateEndValue.setTextColor(Color.BLACK);

                    gridEndDate = workDetailInfo.findViewById(R.id.gridEndDate);

                    gridEndDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // The slider opens at endDate; mDateTimeSetListenerForEnd rejects an
                            // end that is not after the start.
                            DateTimeSliderDialogFragment f = DateTimeSliderDialogFragment.newInstance(endDate, getString(R.string.dateSliderTitleEnd));
                            f.setOnDateSetListener(mDateTimeSetListenerForEnd);
                            f.show(getSupportFragmentManager(), DateTimeSliderDialogFragment.TAG);
                        }
                    });


                    break;

                case LAGERID:

                    arrowWorkStock.setVisibility(View.VISIBLE);

                    lagerValue.setTextColor(Color.BLACK);

                    gridStock = workDetailInfo.findViewById(R.id.gridStock);

                    gridStock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {

                            // The stock list is fetched only when the row is tapped, and the
                            // chooser opens after it arrives.
                            getStockListModelData();
                        }
                    });

                    break;

                case KUNDEREKVISIONSNR:

                    arrowWorkRequisitionNr.setVisibility(View.VISIBLE);

                    rekvisitionsNummer.setTextColor(Color.BLACK);

                    gridRequisitionNr = workDetailInfo.findViewById(R.id.gridRequisitionNr);

                    gridRequisitionNr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String header = getString(R.string.work_detail_info_requisition_header);
                            String info = getString(R.string.work_detail_info_detail);
                            String oldvalue = workNoteResponse.getArbejdsseddel().getKundeRekvisitionsNr();

                            new LMPromptDialog(WorkDetailBaseActivity.this, header, info, oldvalue, 2000) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    workNoteResponse.getArbejdsseddel().setKundeRekvisitionsNr(input);

                                    setUpdatedType(LMEnumUtils.WorkDetailAllowChange.KUNDEREKVISIONSNR);

                                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

                                    return true;
                                }
                            }.show();
                        }
                    });

                    break;

                case SAGSNR:

                    arrowWorkCaseNr.setVisibility(View.VISIBLE);

                    sagsnr.setTextColor(Color.BLACK);

                    caseNrGrid = workDetailInfo.findViewById(R.id.caseNrGrid);

                    caseNrGrid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String header = getString(R.string.work_detail_info_lbl_work_case_nr);
                            String info = getString(R.string.work_detail_info_detail);
                            String oldvalue = workNoteResponse.getArbejdsseddel().getSagsNr();

                            new LMPromptDialog(WorkDetailBaseActivity.this, header, info, oldvalue, 2000) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    workNoteResponse.getArbejdsseddel().setSagsNr(input);

                                    setUpdatedType(LMEnumUtils.WorkDetailAllowChange.SAGSNR);

                                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

                                    return true;
                                }
                            }.show();
                        }
                    });

                    break;

                case BESKRIVELSE:

                    arrowDescription.setVisibility(View.VISIBLE);

                    beskrivelse.setTextColor(Color.BLACK);

                    descriptionGrid = workDetailInfo.findViewById(R.id.descriptionGrid);

                    descriptionGrid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String header = getString(R.string.work_detail_info_lbl_work_description);
                            String info = getString(R.string.work_detail_info_detail);
                            String oldvalue = workNoteResponse.getArbejdsseddel().getBeskrivelse();

                            new LMPromptDialog(WorkDetailBaseActivity.this, header, info, oldvalue, 2000) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    workNoteResponse.getArbejdsseddel().setBeskrivelse(input);

                                    setUpdatedType(LMEnumUtils.WorkDetailAllowChange.BESKRIVELSE);

                                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

                                    return true;
                                }
                            }.show();
                        }
                    });

                    break;

                case ONSKETSTARTDATO:

                    arrowWorkWishedStart.setVisibility(View.VISIBLE);

                    onsketStartDato.setTextColor(Color.BLACK);

                    wishedStartGrid = workDetailInfo.findViewById(R.id.wishedStartGrid);

                    wishedStartGrid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String header = getString(R.string.work_detail_info_lbl_work_wished_start);
                            String info = getString(R.string.work_detail_info_detail);
                            String oldvalue = workNoteResponse.getArbejdsseddel().getOnsketStartDato();

                            new LMPromptDialog(WorkDetailBaseActivity.this, header, info, oldvalue, 2000) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    workNoteResponse.getArbejdsseddel().setOnsketStartDato(input);

                                    setUpdatedType(LMEnumUtils.WorkDetailAllowChange.ONSKETSTARTDATO);

                                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

                                    return true;
                                }
                            }.show();

                        }
                    });

                    break;

                case EMAIL:

                    arrowWorkEmail.setVisibility(View.VISIBLE);

                    email.setTextColor(Color.BLACK);

                    emailGrid = workDetailInfo.findViewById(R.id.emailGrid);

                    emailGrid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String header = getString(R.string.contact_support_email_header);
                            String info = getString(R.string.work_detail_info_detail);
                            String oldvalue = workNoteResponse.getArbejdsseddel().getEmail();
                            LMEnumUtils.KeyboardLayout layout = LMEnumUtils.KeyboardLayout.EMAIL;

                            // The email prompt passes the EMAIL keyboard layout, and the phone
                            // prompt below passes NUMBERS.
                            new LMPromptDialog(WorkDetailBaseActivity.this, header, info, oldvalue, 2000, layout) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    workNoteResponse.getArbejdsseddel().setEmail(input);

                                    setUpdatedType(LMEnumUtils.WorkDetailAllowChange.EMAIL);

                                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

                                    return true;
                                }
                            }.show();
                        }
                    });

                    break;

                case TLF:

                    arrowWorkPhone.setVisibility(View.VISIBLE);

                    tlf.setTextColor(Color.BLACK);

                    phoneGrid = workDetailInfo.findViewById(R.id.phoneGrid);

                    phoneGrid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String header = getString(R.string.contact_support_phone_header);
                            String info = getString(R.string.work_detail_info_detail);
                            String oldvalue = workNoteResponse.getArbejdsseddel().getTlf();
                            LMEnumUtils.KeyboardLayout layout = LMEnumUtils.KeyboardLayout.NUMBERS;

                            new LMPromptDialog(WorkDetailBaseActivity.this, header, info, oldvalue, 200, layout) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    workNoteResponse.getArbejdsseddel().setTlf(input);

                                    setUpdatedType(LMEnumUtils.WorkDetailAllowChange.TLF);

                                    UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());

                                    return true;
                                }
                            }.show();
                        }
                    });

                    break;
            }
        }

        // The form is attached before the focus step, since requestChildFocus acts on a child of
        // the scroll view.
        scrollViewLayout.addView(workDetailInfo);

        // requestChildFocus makes the new ScrollView scroll to the row named by updatedType, so
        // after an edit and rebuild the user sees the field they changed.
        if (getUpdatedType() != null) {

            switch (getUpdatedType()) {

                case ARBEJDSSEDDELNAVN:

                    scrollView.requestChildFocus(gridName, gridName);

                    break;

                case ADMJOBNR:

                    scrollView.requestChildFocus(workNrGrid, workNrGrid);

                    break;

                case STATUS:

                    scrollView.requestChildFocus(gridStatus, gridStatus);

                    break;

                case START:

                    scrollView.requestChildFocus(gridStartDate, gridStartDate);

                    break;

                case SLUT:

                    scrollView.requestChildFocus(gridEndDate, gridEndDate);

                    break;

                case LAGERID:

                    scrollView.requestChildFocus(gridStock, gridStock);

                    break;

                case KUNDEREKVISIONSNR:

                    scrollView.requestChildFocus(gridRequisitionNr, gridRequisitionNr);

                    break;

                case SAGSNR:

                    scrollView.requestChildFocus(caseNrGrid, caseNrGrid);

                    break;

                case BESKRIVELSE:

                    scrollView.requestChildFocus(descriptionGrid, descriptionGrid);

                    break;

                case ONSKETSTARTDATO:

                    scrollView.requestChildFocus(wishedStartGrid, wishedStartGrid);

                    break;

                case EMAIL:

                    scrollView.requestChildFocus(emailGrid, emailGrid);

                    break;

                case TLF:

                    scrollView.requestChildFocus(phoneGrid, phoneGrid);

                    break;
            }
        }

        // Cleared so the next rebuild, such as a return to the info tab, starts at the top.
        setUpdatedType(null);

    }

    /**
     * Builds the notes page: the Andet text, an add-picture header and one row per media file from
     * workMediaFileResponse.
     */
    private void populateNotes() {

        LayoutInflater inflater = getLayoutInflater();

        work_detail_base_container.removeAllViews();

        // Inflated with the container as parent but not attached, then placed inside a new
        // ScrollView.
        View workDetailNote = inflater.inflate(R.layout.work_note_detail_base, work_detail_base_container, false);

        ScrollView scrollView = new ScrollView(this);
        work_detail_base_container.addView(scrollView);

        LinearLayout scrollViewLayout = new LinearLayout(this);
        scrollView.addView(scrollViewLayout);
        scrollViewLayout.addView(workDetailNote);

        final EditText noteeditvalue = (EditText) workDetailNote.findViewById(R.id.noteeditvalue);

        noteeditvalue.setText(workNoteResponse.getArbejdsseddel().getAndet());

        noteeditvalue.requestFocus();

        boolean readOnly = true;

        // ANDET makes the note editable through a prompt and, having no break, also runs the
        // MEDIAFILER case, which clears readOnlyNotes; MEDIAFILER alone only clears readOnlyNotes.
        for (int i = 0; i < workNoteResponse.getArbejdsseddel().getTilladteAendringer().size(); i++) {

            switch (LMEnumUtils.WorkDetailAllowChange.getWorkDetailAllowChangeFromInt(Integer.valueOf(workNoteResponse.getArbejdsseddel().getTilladteAendringer().get(i).getKey()))) {

                case ANDET:

                    noteeditvalue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String oldvalue = workNoteResponse.getArbejdsseddel().getAndet();

                            new LMPromptDialog(WorkDetailBaseActivity.this, "Indtast note", "", oldvalue, 4000) {
                                @Override
                                public boolean onOkClicked(String input) {

                                    // The note is sent only when the text changed, with the NOTES
                                    // action, so the response rebuilds the notes page.
                                    if (!input.equals(workNoteResponse.getArbejdsseddel().getAndet())) {

                                        workNoteResponse.getArbejdsseddel().setAndet(input);

                                        noteeditvalue.setText(input);

                                        UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel(), WorkDetailBaseActivity.ACTION_SELECT_NOTES);
                                    }

                                    return false;
                                }
                            }.show();

                        }
                    });

                    readOnly = false;

                case MEDIAFILER:

                    readOnlyNotes = false;

                    break;
            }
        }

        final boolean readonly2 = readOnly;

        // Without ANDET no click listener is set and the box is disabled, so the note can be read
        // but not edited.
        if (readonly2) {
            noteeditvalue.setEnabled(false);
        }

        workDetailNote.findViewById(R.id.job_1).setVisibility(View.GONE);

        final LinearLayout notemediafilecontainer = (LinearLayout) workDetailNote.findViewById(R.id.wrapper_job_1);

        // Add "choose picture" header to the media list
        View header = inflater.inflate(R.layout.photo_choose_header, notemediafilecontainer, false);
        // The header shows its icon wrapper without the camera icon. A tap opens
        // ChoosePictureActivity for this job; on return onResume still has the notes tab and
        // reloads it, so a new picture appears.
        FrameLayout headerLayout = (FrameLayout) header.findViewById(R.id.photoChooseHeaderGrid);

        headerLayout.findViewById(R.id.icon_wrapper).setVisibility(View.VISIBLE);
        headerLayout.findViewById(R.id.cameraIcon).setVisibility(View.GONE);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                intent.setClass(WorkDetailBaseActivity.this, ChoosePictureActivity.class);
                intent.putExtra("WorkId", workNoteResponse.getArbejdsseddel().getJobid());

                startActivity(intent);
            }
        });

        // The add-picture header is left out when the note's status maps to GroupStatus.AFSLUTTET.
        if (LMEnumUtils.GroupStatus.getWorkGroupTypeFromInt(workNoteResponse.getArbejdsseddel().getStatus()) != LMEnumUtils.GroupStatus.AFSLUTTET) {
            notemediafilecontainer.addView(header);
        }

        for (int i = 0; i < workMediaFileResponse.getMediaFileList().size(); i++) {

            final View mediaItem = inflater.inflate(R.layout.snippet_media_list_view_entry, notemediafilecontainer, false);

            TextView work_name = (TextView) mediaItem.findViewById(R.id.image_view_lmadapater_name);

            work_name.setText(workMediaFileResponse.getMediaFileList().get(i).getBeskrivelse());

            final String imageURL = workMediaFileResponse.getMediaFileList().get(i).getThumbMedieFilReference();

            final ImageView deleteButton = (ImageView) mediaItem.findViewById(R.id.image_view_delete);

            // Delete buttons start INVISIBLE, keeping their space, until a long press reveals
            // them.
            deleteButton.setVisibility(View.INVISIBLE);

            final ImageView imageView = (ImageView) mediaItem.findViewById(R.id.image_view_media_thumb);

            final ImageView doc_icon = (ImageView) mediaItem.findViewById(R.id.icon);

            // Rows with a thumbnail URL load it with Picasso, falling back to ic_no_picture on
            // error; rows without one show the document icon.
            if (imageURL != null && !imageURL.isEmpty()) {
                imageView.setVisibility(View.VISIBLE);
                doc_icon.setVisibility(View.GONE);

                Drawable noPicture = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_picture, null);

                Picasso
                        .with(this)
                        .load(imageURL)
                        .error(noPicture) // Custom error image if unable to download, e.g. no internet connection
                        .into(imageView);

            } else {
                imageView.setVisibility(View.GONE);
                doc_icon.setVisibility(View.VISIBLE);
            }

            // Captured per row as final locals, so each listener deletes or opens its own file and
            // not the last one in the loop.
            final String mediaFileId = workMediaFileResponse.getMediaFileList().get(i).getUniktId();
            final int type = workMediaFileResponse.getMediaFileList().get(i).getType();

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMedia(mediaFileId, type);
                }
            });

            final String url = workMediaFileResponse.getMediaFileList().get(i).getMedieFilReference();

            // A tap downloads the full file from MedieFilReference into a new Target, which shows
            // a progress dialog while loading and opens the image in a viewer when done.
            mediaItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Context temp = WorkDetailBaseActivity.this;

                    ProgressDialog pDialog = new ProgressDialog(WorkDetailBaseActivity.this);

                    pDialog.setIndeterminate(true);
                    pDialog.setCancelable(true);
                    pDialog.setTitle("");
                    pDialog.setMessage(getString(R.string.getting_data));

                    Picasso
                            .with(temp)
                            .load(url)
                            .into(getNewTarget(temp, pDialog));
                }
            });

            // A long press toggles delete mode. If any row is in delete mode or media are
            // read-only, it hides this row's delete button and restores its thumbnail or icon;
            // otherwise it shows the button in place of the picture.
            mediaItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (isDelete || readOnlyNotes) {
                        deleteButton.setVisibility(View.GONE);
                        if (imageURL != null && !imageURL.isEmpty()) {
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            doc_icon.setVisibility(View.VISIBLE);
                        }
                        isDelete = false;
                    } else {
                        deleteButton.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                        doc_icon.setVisibility(View.GONE);
                        isDelete = true;
                    }
                    return true;
                }
            });

            notemediafilecontainer.addView(mediaItem);
        }
    }

    /**
     * Each call replaces the target field, so only the latest download stays strongly referenced.
     */
    private Target getNewTarget(final Context context, final ProgressDialog pDialog) {

        target = new Target() {

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                // The dialog closes on the main thread, then the bitmap is written and opened on a
                // background thread.
                pDialog.dismiss();

                // Write the image to the cache directory and open it through the FileProvider
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The file goes to cacheDir/images/image.png, so each opened image
                            // overwrites the previous one; mkdirs returns false without error when
                            // the folder already exists.
                            File cachePath = new File(context.getCacheDir(), "images");
                            cachePath.mkdirs();
                            FileOutputStream stream = new FileOutputStream(cachePath + "/image.png");
                            bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        File imagePath = new File(context.getCacheDir(), "images");
                        File newFile = new File(imagePath, "image.png");
                        // The authority must match the FileProvider the app declares; otherwise
                        // getUriForFile throws IllegalArgumentException.
                        Uri contentUri = FileProvider.getUriForFile(context, String.format(Locale.getDefault(), "%s%s", "dk.telravio.android", ".fileProvider"), newFile);

                        if (contentUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_VIEW);
                            // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI
                            // without access to the app's cache folder.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // FileProvider derives the MIME type from the file extension, here
                            // .png.
                            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            startActivity(Intent.createChooser(shareIntent, "Vis billede"));
                        }
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pDialog.dismiss();
            }

            // Picasso calls this before it starts loading, which shows the progress dialog; both
            // result callbacks close it.
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                pDialog.show();
            }
        };

        return target;
    }

    /**
     * Rebuilds the SKS page: a finish button or a finished label, chosen by
     * isAlleSkeamerAfsluttet, then one row per form.
     */
    private void populateSKS() {

        LayoutInflater inflater = getLayoutInflater();

        work_detail_base_container.removeAllViews();

        View workDetailInfo = inflater.inflate(R.layout.work_sks_overview, work_detail_base_container, false);

        work_detail_base_container.addView(workDetailInfo);

        LinearLayout workSKSHeaderContainer = (LinearLayout) workDetailInfo.findViewById(R.id.sksheadercontainer);

        Button btnFinishSKS = (Button) workDetailInfo.findViewById(R.id.btnFinishSKS);
        TextView lblAfsluttet = (TextView) workDetailInfo.findViewById(R.id.label_SKS_finished);

        if (workSKSResponse.isAlleSkeamerAfsluttet()) {
            btnFinishSKS.setVisibility(View.GONE);
            lblAfsluttet.setVisibility(View.VISIBLE);
        } else {
            btnFinishSKS.setVisibility(View.VISIBLE);
            lblAfsluttet.setVisibility(View.GONE);
            btnFinishSKS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAfslutSKSModelData();
                }
            });
        }
        for (int i = 0; i < workSKSResponse.getSkemaer().size(); i++) {

            View workSKSHeaderItem = inflater.inflate(R.layout.work_sks_header_entry, workSKSHeaderContainer, false);

            TextView label_position = (TextView) workSKSHeaderItem.findViewById(R.id.labelitems);
            TextView label_header = (TextView) workSKSHeaderItem.findViewById(R.id.labelheader);

            String skemanavn = workSKSResponse.getSkemaer().get(i).getNavn();

            label_header.setText(skemanavn);

            // Progress is shown as "(filled/total)"; a form with 3 of 10 lines filled shows
            // "(3/10)".
            label_position.setText(String.format("(%s/%s)", String.valueOf(workSKSResponse.getSkemaer().get(i).getAntalUdfyldteLinier()), String.valueOf(workSKSResponse.getSkemaer().get(i).getAntalLinier())));

            ImageView img_locked = (ImageView) workSKSHeaderItem.findViewById(R.id.imagelocked);

            // Readonly forms show a lock icon, but they still open when tapped.
            if (workSKSResponse.getSkemaer().get(i).isReadonly()) {
                img_locked.setVisibility(View.VISIBLE);
            } else {
                img_locked.setVisibility(View.GONE);
            }

            final int skemaid = workSKSResponse.getSkemaer().get(i).getId();

            workSKSHeaderItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSKSSkemaModelData(skemaid);
                }
            });
            workSKSHeaderContainer.addView(workSKSHeaderItem);
        }
    }

    /**
     * Checks the one label that matches action; any other string unchecks all four.
     */
    private void setupActions(String action) {
        actionInfo.setChecked(ACTION_SELECT_INFO.equals(action));
        actionNotes.setChecked(ACTION_SELECT_NOTES.equals(action));
        actionConsumption.setChecked(ACTION_SELECT_CONSUMPTION.equals(action));
        actionKLS.setChecked(ACTION_SELECT_KLS.equals(action));
    }

    /**
     * Offered when no app handles navigation. Yes opens google_maps_market, falling back to
     * google_maps_direct; no opens work_detail_info_google_map_link followed by toLoc, and an
     * alert appears if that cannot be opened either.
     */
    public void showDownloadDialog() {

        String message = getString(R.string.shop_detail_error_context_navi);

        String no = getString(R.string.shop_detail_error_no_button_browser);

        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(WorkDetailBaseActivity.this);

        downloadDialog.setTitle(getString(R.string.shop_detail_error_header));
        downloadDialog.setMessage(message);
        downloadDialog.setIcon(android.R.drawable.ic_dialog_map);

        String yes = getString(R.string.shop_detail_error_yes_button);
        downloadDialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_market)));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_direct)));
                    startActivity(intent2);
                }
            }
        }).setNegativeButton(no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int i) {

                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.work_detail_info_google_map_link) + toLoc));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                    AlertDialog.Builder alert;
                    alert = new AlertDialog.Builder(WorkDetailBaseActivity.this);
                    final String text = getString(R.string.work_detail_info_msg_header);
                    final String text2 = getString(R.string.shop_detail_error_context_no_browser);
                    alert.setTitle(text);
                    alert.setMessage(text2);
                    alert.setIcon(android.R.drawable.ic_dialog_map);
                    String yesButton = "Ok";
                    alert.setPositiveButton(yesButton, null);
                    alert.show();
                }
            }
        }).show();
    }

    /**
     * Sends only the new status for the job. The response replaces the model and rebuilds the info
     * page, and a non-zero status code then shows the server's message.
     */
    private void updateWorkNoteStatus(int statusId, int jobId, boolean volumeVisible) {

        final CallBack callback = new CallBack<MobilArbejdsseddelViewResponse>() {
            @Override
            public void onSuccess(MobilArbejdsseddelViewResponse response) {

                workNoteResponse = response;
                populateInfo();
                if (workNoteResponse.getStatusCode() != 0) {
                    new LMAlert(WorkDetailBaseActivity.this, getString(R.string.dialog_title_error), workNoteResponse.getStatusMessage()).show();
                }
            }
        };

        Services.getInstance().OpdaterArbejdsseddelStatus(statusId, jobId, volumeVisible, callback, this);
    }

    /**
     * Handles a new start. It rounds the chosen minute down to a multiple of
     * TimeLabeler.MINUTEINTERVAL and formats the value as day-month-year hour:minute with zero
     * padding; with an interval of 15, minute 37 gives 37/15 = 2, and 2 times 15 = 30.
     */
    private DateSliderDialogFragment.OnDateSetListener mDateTimeSetListenerForStart = new DateSliderDialogFragment.OnDateSetListener() {
        public void onDateSet(Calendar chosenDate) {

            int minutes = chosenDate.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL;
            minutes *= TimeLabeler.MINUTEINTERVAL;
            String formattedNewDate = String.format(Locale.getDefault(), "%02d-%tm-%04d %tH:%02d",
                    chosenDate.get(Calendar.DAY_OF_MONTH), chosenDate, chosenDate.get(Calendar.YEAR), chosenDate, minutes);

            // The new end comes from LMDateUtils.getNewEndTime, using the new start and the note's
            // old start and end. It is computed and stored before setStart, because the old start
            // is read from the model.
            Calendar newEndTime = LMDateUtils.getNewEndTime(LMDateUtils.getCalendarWithTimeFromString(formattedNewDate), LMDateUtils.getCalendarWithTimeFromString(workNoteResponse.getArbejdsseddel().getStart()), LMDateUtils.getCalendarWithTimeFromString(workNoteResponse.getArbejdsseddel().getSlut()));

            workNoteResponse.getArbejdsseddel().setSlut(LMDateUtils.getDateTimeStringFromCalendar(newEndTime));

            workNoteResponse.getArbejdsseddel().setStart(formattedNewDate);

            setUpdatedType(LMEnumUtils.WorkDetailAllowChange.START);

            UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());
        }
    };

    private DateSliderDialogFragment.OnDateSetListener mDateTimeSetListenerForEnd = new DateSliderDialogFragment.OnDateSetListener() {

        // Handles a new end. It rounds the minute and formats the value the same way as the start
        // listener, then stores it only if it falls after the current start.
        public void onDateSet(Calendar chosenDate) {

            int minutes = chosenDate.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL;
            minutes *= TimeLabeler.MINUTEINTERVAL;
            String formattedNewDate = String.format(Locale.getDefault(), "%02d-%tm-%04d %tH:%02d",
                    chosenDate.get(Calendar.DAY_OF_MONTH), chosenDate, chosenDate.get(Calendar.YEAR), chosenDate, minutes);

            // We do not accept end dates before start dates
            if (LMDateUtils.getCalendarWithTimeFromString(formattedNewDate).before(LMDateUtils.getCalendarWithTimeFromString(workNoteResponse.getArbejdsseddel().getStart())) ||
                    formattedNewDate.equals(LMDateUtils.getDateTimeStringFromCalendar(LMDateUtils.getCalendarWithTimeFromString(workNoteResponse.getArbejdsseddel().getStart())))) {

                // An end equal to the start is rejected too: the start is formatted again with
                // getDateTimeStringFromCalendar and compared as text with the new value.
                new LMAlert(WorkDetailBaseActivity.this, getString(R.string.dialog_title_error), "Slut kan ikke ligge før start").show();

            } else {

                // A valid end changes only Slut; the start stays as it is.
                workNoteResponse.getArbejdsseddel().setSlut(formattedNewDate);

                setUpdatedType(LMEnumUtils.WorkDetailAllowChange.SLUT);

                UpdateWorkNoteOnServer(workNoteResponse.getArbejdsseddel());
            }
        }
    };
}
