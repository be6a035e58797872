/*
 * Shows the server's validation result for a scanner registration and lets the user send it. The
 * response arrives in the intent, and each of its lines is sorted by status into a valid, OBS or
 * failed list. Each row takes its name and unit from the shared ApplicationState registration
 * object. setUpLayout shows only the header fields that fit the registration type. bindBtnSend
 * enables sending when there is something to import. A successful upload removes the accepted
 * lines from the in-memory scanned list and from the database, then closes with RESULT_OK once the
 * user confirms the dialog.
 */
package dk.telravio.android.control.scanner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import dk.telravio.android.R;
import dk.telravio.android.control.OrmLiteBaseAppCompatActivity;
import dk.telravio.android.control.database.DatabaseHelper;
import dk.telravio.android.control.database.MobilScannerGenericLine;
import dk.telravio.android.control.database.MobilScannerGenericRegParmObj;
import dk.telravio.android.data.model.DetailProductWithExtras;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilScannerRegResponseView;
import dk.telravio.android.json.model.response.MobilScannerRegline;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The screen reads two sources: the server response kept in wResult, and the registration object
 * held by ApplicationState. Lines are matched between them by id.
 */
public class ScannerGenericSummaryActivity extends OrmLiteBaseAppCompatActivity<DatabaseHelper> {
    /**
     * regObjDataDao is used only by addUpdateRegObj, to save the registration object when the
     * checkbox changes. regLineDataDao is used only by deleteFromLists, to delete lines the server
     * accepted.
     */
    private Dao<MobilScannerGenericRegParmObj, Integer> regObjDataDao;
    private Dao<MobilScannerGenericLine, Integer> regLineDataDao;

    /**
     * These header rows start with their layout visibility; setUpLayout then shows or hides each
     * one by registration type.
     */
    private PercentRelativeLayout referenceGrid;
    private PercentRelativeLayout projectNumberGrid;
    private PercentRelativeLayout stockNameGrid;
    private PercentRelativeLayout stockTypeChooserGrid;
    private PercentRelativeLayout quotNameGrid;
    private PercentRelativeLayout quotCustomerNameGrid;
    private PercentRelativeLayout quotEmailGrid;
    private PercentRelativeLayout quotStreetGrid;
    private PercentRelativeLayout quotZipCityGrid;
    private PercentRelativeLayout favoriteListGrid;
    private PercentRelativeLayout workNoteChooserGrid;
    private PercentRelativeLayout stockChooserGrid;

    /**
     * createUnknownLinesGrid, which holds the checkbox, is shown only when at least one response
     * line has OBSLINE status.
     */
    private RelativeLayout createUnknownLinesGrid;
    private CheckBox checkBoxAutoCreateUnknownLines;

    private TextView regTypeValue;
    private TextView referenceValue;
    private TextView projectNumberValue;
    private TextView stockNameValue;
    private TextView stockTypeChooserValue;
    private TextView quotNameValue;
    private TextView quotCustomerNameValue;
    private TextView quotEmailValue;
    private TextView quotStreetValue;
    private TextView quotZipCodeValue;
    private TextView quotCityValue;
    private TextView favoriteListValue;
    private TextView workNoteChooserValue;
    private TextView stockChooserValue;
    private TextView textViewHeaderValid;
    private TextView textViewHeaderFailed;

    private Button btnSend;

    /**
     * wResult is read from the intent extra "MobilScannerRegResponseView". Its lines drive the row
     * lists and the send button state, and the same lines are sent again on upload.
     */
    private MobilScannerRegResponseView wResult;

    /**
     * Row containers filled by bindLineGrids, one per line status: failed, OBS and OK.
     */
    private LinearLayout failedLineGrid;
    private LinearLayout obsLineGrid;
    private LinearLayout validLineGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_generic_summary);

        // The DAOs are fetched before any listener is attached, so the checkbox handler and the
        // upload callback find them already set.
        try {
            regObjDataDao = getHelper().getRegObjDao();
            regLineDataDao = getHelper().getRegLineDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        referenceGrid = (PercentRelativeLayout) findViewById(R.id.referenceGrid);
        projectNumberGrid = (PercentRelativeLayout) findViewById(R.id.projectNumberGrid);
        stockNameGrid = (PercentRelativeLayout) findViewById(R.id.stockNameGrid);
        stockTypeChooserGrid = (PercentRelativeLayout) findViewById(R.id.stockTypeChooserGrid);
        quotNameGrid = (PercentRelativeLayout) findViewById(R.id.quotNameGrid);
        quotCustomerNameGrid = (PercentRelativeLayout) findViewById(R.id.quotCustomerNameGrid);
        quotEmailGrid = (PercentRelativeLayout) findViewById(R.id.quotEmailGrid);
        quotStreetGrid = (PercentRelativeLayout) findViewById(R.id.quotStreetGrid);
        quotZipCityGrid = (PercentRelativeLayout) findViewById(R.id.quotZipCityGrid);
        favoriteListGrid = (PercentRelativeLayout) findViewById(R.id.favoritListGrid);
        workNoteChooserGrid = (PercentRelativeLayout) findViewById(R.id.workNoteChooserGrid);
        stockChooserGrid = (PercentRelativeLayout) findViewById(R.id.stockChooserGrid);

        RelativeLayout regStatusGrid = (RelativeLayout) findViewById(R.id.regStatusGrid);

        checkBoxAutoCreateUnknownLines = (CheckBox) findViewById(R.id.checkBoxAutoCreateUnknownLines);
        // Ticking the box can change whether the send button is enabled, because OBS lines become
        // sendable when it is checked. The new flag is then stored on the registration object and
        // saved.
        checkBoxAutoCreateUnknownLines.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                bindBtnSend();
                ApplicationState.getInstance().getRegObject().setAutoCreateLine(isChecked);
                addUpdateRegObj();
            }
        });
        createUnknownLinesGrid = (RelativeLayout) findViewById(R.id.createUnknownLinesGrid);
        regTypeValue = (TextView) findViewById(R.id.regTypeValue);
        referenceValue = (TextView) findViewById(R.id.referenceValue);
        projectNumberValue = (TextView) findViewById(R.id.projectNumberValue);
        stockNameValue = (TextView) findViewById(R.id.stockNameValue);
        stockTypeChooserValue = (TextView) findViewById(R.id.stockTypeChooserValue);
        quotNameValue = (TextView) findViewById(R.id.quotNameValue);
        quotCustomerNameValue = (TextView) findViewById(R.id.quotCustomerNameValue);
        quotEmailValue = (TextView) findViewById(R.id.quotEmailValue);
        quotStreetValue = (TextView) findViewById(R.id.quotStreetValue);
        quotZipCodeValue = (TextView) findViewById(R.id.quotZipcodeValue);
        quotCityValue = (TextView) findViewById(R.id.quotCityValue);
        favoriteListValue = (TextView) findViewById(R.id.favoritListValue);
        workNoteChooserValue = (TextView) findViewById(R.id.workNoteChooserValue);
        stockChooserValue = (TextView) findViewById(R.id.stockChooserValue);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setText(R.string.scanner_register_lines);
        textViewHeaderFailed = (TextView) findViewById(R.id.textViewHeaderFailed);
        textViewHeaderValid = (TextView) findViewById(R.id.textViewHeaderValid);
        TextView statusValue = (TextView) findViewById(R.id.statusValue);

        initToolbar();
        // This title is a default; setUpLayout replaces it for each registration type it handles.
        setTitle("Scanner liste");

        Bundle bundle = getIntent().getExtras();
        // wResult must be set before bindBtnSend and bindLineGrids, because both loop over its
        // lines.
        wResult = (MobilScannerRegResponseView) bundle.get("MobilScannerRegResponseView");

        // By this point btnSend and the checkbox have been looked up, so bindBtnSend can read the
        // checkbox state and set the button.
        bindBtnSend();
        failedLineGrid = (LinearLayout) findViewById(R.id.failedLineGrid);
        obsLineGrid = (LinearLayout) findViewById(R.id.obsLineGrid);
        validLineGrid = (LinearLayout) findViewById(R.id.validLineGrid);
        // setUpLayout fills the header values, then bindLineGrids builds the line rows. The two
        // are independent, but both need the views found above.
        setUpLayout();
        bindLineGrids(wResult);
        // The status row shows the overall server message only when the response status does not
        // map to OK. Otherwise the whole row is removed from the layout.
        if(LMEnumUtils.ErrorCodeGeneric.getErrorCodeGenericEnumFromInt(wResult.getStatusCode()) != LMEnumUtils.ErrorCodeGeneric.OK)
            statusValue.setText(wResult.getStatusMessage());
        else
            regStatusGrid.setVisibility(View.GONE);
    }

    /**
     * Splits the response line ids into three lists by status, though only the list sizes are
     * used. The button is enabled if any line is OK, or if there are OBS lines and the checkbox is
     * ticked. Example: one OBSLINE and one failed line with the box unticked gives disabled;
     * ticking the box gives enabled. With only failed lines the button is always disabled.
     */
    private void bindBtnSend() {
        ArrayList<Integer> failedLines = new ArrayList<>();
        ArrayList<Integer> obsLines = new ArrayList<>();
        ArrayList<Integer> validLines = new ArrayList<>();
        // Any status that maps to neither OBSLINE nor OK is counted as failed.
        for(MobilScannerRegline l : wResult.getMobilScannerRegLines()) {
            switch (LMEnumUtils.ErrorCodeGenericLine.getErrorCodeGenericLineEnumFromInt(l.getStatusCode())) {
                case OBSLINE:
                    obsLines.add(l.getId());
                    break;
                case OK:
                    validLines.add(l.getId());
                    break;
                default:
                    failedLines.add(l.getId());
                    break;
            }
        }
        // The click listener is set again on every call. Each click starts a new upload of the
        // current response lines.
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDatabaseUpdateObject();
            }
        });
        if(validLines.size()>0) {
            btnSend.setEnabled(true);
        } else if(obsLines.size()>0 && checkBoxAutoCreateUnknownLines.isChecked()) {
            btnSend.setEnabled(true);
        } else {
            btnSend.setEnabled(false);
        }
    }

    /**
     * Inflates one row per response line and fills in the amount and product number from the
     * response. Unit and name are joined in from the app-state registration lines, and the row is
     * added to the container for its status. It also sets the visibility of the two headers and of
     * the OBS checkbox row.
     */
    private void bindLineGrids(MobilScannerRegResponseView wResult) {
        LayoutInflater inflater = getLayoutInflater();
        boolean showValid = false;
        boolean showFailed = false;
        boolean showObs = false;
        validLineGrid.removeAllViews();
        for (final MobilScannerRegline wResultLine : wResult.getMobilScannerRegLines()) {
            // The row is inflated with no parent and is not attached here. It is added below to
            // the container that matches its status.
            View child = inflater.inflate(R.layout.scanner_generic_summary_line_entry, null, false);
            RelativeLayout rowGrid = (RelativeLayout) child.findViewById(R.id.rowGrid);
            TextView text_view_entry_description = (TextView) child.findViewById(R.id.text_view_entry_description);
            TextView text_view_entry_amount = (TextView) child.findViewById(R.id.text_view_entry_amount);
            TextView text_view_entry_unit = (TextView) child.findViewById(R.id.text_view_entry_unit);
            TextView text_view_entry_product_number = (TextView) child.findViewById(R.id.text_view_entry_product_number);
            ImageView image_view_entry_error = (ImageView) child.findViewById(R.id.image_view_entry_error);

            text_view_entry_amount.setText(String.valueOf(wResultLine.getAmount()));
            //Find information in app state and set unit and description
            for(MobilScannerGenericLine l : ApplicationState.getInstance().getRegObject().getRegLines()) {
                if(l.getId() == wResultLine.getId()) {
                    text_view_entry_unit.setText(l.getAbbreviation());
                    text_view_entry_description.setText(l.getName());
                }
            }
            text_view_entry_product_number.setText(wResultLine.getVareNr());
            switch (LMEnumUtils.ErrorCodeGenericLine.getErrorCodeGenericLineEnumFromInt(wResultLine.getStatusCode())) {
                // OBS rows get an icon and a tap handler that shows the line's server message in
                // an info dialog. wResultLine is final so the listener can capture it.
                case OBSLINE:
                    RelativeLayout obsRowGrid = rowGrid;
                    obsRowGrid.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new LMAlert(ScannerGenericSummaryActivity.this, getString(R.string.dialog_title_info), wResultLine.getStatusMessage()).show();
                        }
                    });
                    image_view_entry_error.setImageResource(R.drawable.ic_menu_important);
                    obsLineGrid.addView(child);
                    showObs = true;
                    break;
                case OK:
                    // OK rows get only a check icon and no tap handler.
                    image_view_entry_error.setImageResource(R.drawable.ic_check);
                    validLineGrid.addView(child);
                    showValid = true;
                    break;
                // Every other status becomes an error row. Tapping it shows the line's message
                // under the error title.
                default:
                    RelativeLayout failedRowGrid = rowGrid;
                    failedRowGrid.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            new LMAlert(ScannerGenericSummaryActivity.this, getString(R.string.dialog_title_error), wResultLine.getStatusMessage()).show();
                        }
                    });
                    image_view_entry_error.setImageResource(R.drawable.ic_error);
                    failedLineGrid.addView(child);
                    showFailed = true;
                    break;
            }
        }
        // Each header is visible only when its list got at least one row in this pass.
        if(showValid)
            textViewHeaderValid.setVisibility(View.VISIBLE);
        else
            textViewHeaderValid.setVisibility(View.GONE);
        if(showFailed)
            textViewHeaderFailed.setVisibility(View.VISIBLE);
        else
            textViewHeaderFailed.setVisibility(View.GONE);
        // The auto-create checkbox is offered only when OBS rows exist, which is the only case
        // where it can change bindBtnSend's result.
        if(showObs)
            createUnknownLinesGrid.setVisibility(View.VISIBLE);
        else
            createUnknownLinesGrid.setVisibility(View.GONE);
    }

    /**
     * Fills every header value from the registration object whatever the type is; setUpLayout
     * decides which rows are visible. The quote name, favourite list and stock name fields all
     * show the same getName() value.
     */
    private void setTextViewsBasedOnApplicationState() {
        stockChooserValue.setText(ApplicationState.getInstance().getRegObject().getStockName());
        // The registration type is shown by its enum constant name.
        regTypeValue.setText(ApplicationState.getInstance().getRegObject().getRegType().name());
        // The stock type label depends only on the isCreateAsVmiStock flag.
        if (ApplicationState.getInstance().getRegObject().isCreateAsVmiStock()) {
            stockTypeChooserValue.setText(R.string.scanner_vmi2box_storage);
        } else {
            stockTypeChooserValue.setText(R.string.scanner_min_mas_storage);
        }
        quotNameValue.setText(ApplicationState.getInstance().getRegObject().getName());
        projectNumberValue.setText(ApplicationState.getInstance().getRegObject().getProjectNr());
        favoriteListValue.setText(ApplicationState.getInstance().getRegObject().getName());
        stockNameValue.setText(ApplicationState.getInstance().getRegObject().getName());
        referenceValue.setText(ApplicationState.getInstance().getRegObject().getOrderReference());
        quotCustomerNameValue.setText(ApplicationState.getInstance().getRegObject().getCustomerName());
        quotEmailValue.setText(ApplicationState.getInstance().getRegObject().getEmail());
        quotStreetValue.setText(ApplicationState.getInstance().getRegObject().getStreetName());
        quotCityValue.setText(ApplicationState.getInstance().getRegObject().getCity());
        quotZipCodeValue.setText(ApplicationState.getInstance().getRegObject().getZipCode());
        workNoteChooserValue.setText(ApplicationState.getInstance().getRegObject().getWorkNoteName());
    }

    /**
     * Each listed registration type has one case. It sets every one of the twelve header rows to
     * visible or gone and sets a type-specific title. For example, Forbrug shows the project
     * number and stock chooser, while Job shows the work note and stock chooser.
     */
    private void setUpLayout() {
        setTextViewsBasedOnApplicationState();
        switch (ApplicationState.getInstance().getRegObject().getRegType()) {
            // Tilbud shows the five quote rows: name, customer, email, street and zip/city.
            case Tilbud:
                referenceGrid.setVisibility(View.GONE);
                projectNumberGrid.setVisibility(View.GONE);
                stockNameGrid.setVisibility(View.GONE);
                stockTypeChooserGrid.setVisibility(View.GONE);
                quotNameGrid.setVisibility(View.VISIBLE);
                quotCustomerNameGrid.setVisibility(View.VISIBLE);
                quotEmailGrid.setVisibility(View.VISIBLE);
                quotStreetGrid.setVisibility(View.VISIBLE);
                quotZipCityGrid.setVisibility(View.VISIBLE);
                favoriteListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.GONE);
                setTitle("Opret tilbud");
                break;
            // Ordre shows only the reference row.
            case Ordre:
                referenceGrid.setVisibility(View.VISIBLE);
                projectNumberGrid.setVisibility(View.GONE);
                stockNameGrid.setVisibility(View.GONE);
                stockTypeChooserGrid.setVisibility(View.GONE);
                quotNameGrid.setVisibility(View.GONE);
                quotCustomerNameGrid.setVisibility(View.GONE);
                quotEmailGrid.setVisibility(View.GONE);
                quotStreetGrid.setVisibility(View.GONE);
                quotZipCityGrid.setVisibility(View.GONE);
                favoriteListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.GONE);
                setTitle("Ordre");
                break;
            // Favoritliste shows only the favourite list row.
            case Favoritliste:
                referenceGrid.setVisibility(View.GONE);
                projectNumberGrid.setVisibility(View.GONE);
                stockNameGrid.setVisibility(View.GONE);
                stockTypeChooserGrid.setVisibility(View.GONE);
                quotNameGrid.setVisibility(View.GONE);
                quotCustomerNameGrid.setVisibility(View.GONE);
                quotEmailGrid.setVisibility(View.GONE);
                quotStreetGrid.setVisibility(View.GONE);
                quotZipCityGrid.setVisibility(View.GONE);
                favoriteListGrid.setVisibility(View.VISIBLE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.GONE);
                setTitle("Opret favoritliste");
                break;
            // Lager shows the stock name and stock type rows.
            case Lager:
                referenceGrid.setVisibility(View.GONE);
                projectNumberGrid.setVisibility(View.GONE);
                stockNameGrid.setVisibility(View.VISIBLE);
                stockTypeChooserGrid.setVisibility(View.VISIBLE);
                quotNameGrid.setVisibility(View.GONE);
                quotCustomerNameGrid.setVisibility(View.GONE);
                quotEmailGrid.setVisibility(View.GONE);
                quotStreetGrid.setVisibility(View.GONE);
                quotZipCityGrid.setVisibility(View.GONE);
                favoriteListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.GONE);
                setTitle("Opret lager");
                break;
            case Forbrug:
                referenceGrid.setVisibility(View.GONE);
                projectNumberGrid.setVisibility(View.VISIBLE);
                stockNameGrid.setVisibility(View.GONE);
                stockTypeChooserGrid.setVisibility(View.GONE);
                quotNameGrid.setVisibility(View.GONE);
                quotCustomerNameGrid.setVisibility(View.GONE);
                quotEmailGrid.setVisibility(View.GONE);
                quotStreetGrid.setVisibility(View.GONE);
                quotZipCityGrid.setVisibility(View.GONE);
                favoriteListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.VISIBLE);
                setTitle("Registrer forbrug");
                break;
            case Job:
                referenceGrid.setVisibility(View.GONE);
                projectNumberGrid.setVisibility(View.GONE);
                stockNameGrid.setVisibility(View.GONE);
                stockTypeChooserGrid.setVisibility(View.GONE);
                quotNameGrid.setVisibility(View.GONE);
                quotCustomerNameGrid.setVisibility(View.GONE);
                quotEmailGrid.setVisibility(View.GONE);
                quotStreetGrid.setVisibility(View.GONE);
                quotZipCityGrid.setVisibility(View.GONE);
                favoriteListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.VISIBLE);
                stockChooserGrid.setVisibility(View.VISIBLE);
                setTitle("Registrer arbejdsseddelsforbrug");
                break;
        }
    }

    /**
     * Uploads the registration object with every line of the original response, not just the OK
     * ones, through Services. Only onSuccess is defined on this callback.
     */
    private void getDatabaseUpdateObject() {
        final CallBack<MobilScannerRegResponseView> callBack = new CallBack<MobilScannerRegResponseView>() {
            @Override
            public void onSuccess(MobilScannerRegResponseView response) {
                // Example: 3 returned lines, 2 OK and 1 not OK with product number P.
                // importedLines becomes 2, and failedProductNumbers becomes P, a newline, P's
                // message and a newline.
                int importedLines = 0;
                String failedProductNumbers = "";
                String statusMessage = response.getStatusMessage();
                // Each accepted line is removed from local storage here, before the dialog is
                // shown.
                for(MobilScannerRegline l : response.getMobilScannerRegLines()) {
                    if(LMEnumUtils.ErrorCodeGenericLine.getErrorCodeGenericLineEnumFromInt(l.getStatusCode()) == LMEnumUtils.ErrorCodeGenericLine.OK) {
                        deleteFromLists(l.getId());
                        importedLines++;
                    } else {
                        failedProductNumbers += l.getVareNr() + "\n" + l.getStatusMessage() + "\n";
                    }
                }

                LMAlert alert;
                // An empty failure text means no returned line was rejected, so the dialog shows
                // only the imported count. Otherwise it also shows the overall status message and
                // the failed product numbers with their messages.
                if(failedProductNumbers.equals(""))
                    alert = new LMAlert(ScannerGenericSummaryActivity.this, getString(R.string.dialog_title_info), "Antal importerede linier: " + String.valueOf(importedLines));
                else
                    alert = new LMAlert(ScannerGenericSummaryActivity.this, getString(R.string.dialog_title_info), "Antal importerede linier: " + String.valueOf(importedLines) + "\n" + statusMessage + "\nFejlede varenummere: " + failedProductNumbers);

                // The activity finishes only after the user presses Ok. It returns RESULT_OK with
                // the intent it was started with.
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });

                alert.show();
            }
        };
        Services.getInstance().UploadSendGenericScannerData(ApplicationState.getInstance().getRegObject(), wResult.getMobilScannerRegLines(), callBack, this);
    }

    /**
     * Removes the first entry in the in-memory scanned product list whose id matches. Then deletes
     * the first registration line with that id through the DAO.
     */
    private void deleteFromLists(int id) {
        // The loop stops right after remove, so the index shift that remove causes never affects
        // it. At most one entry is removed.
        for (int i = 0; i < ApplicationState.getInstance().getScannedProductDetailList().size();i++) {
            // The list element is cast to DetailProductWithExtras to read its id.
            if (((DetailProductWithExtras) ApplicationState.getInstance().getScannedProductDetailList().get(i)).getId() == id) {
                ApplicationState.getInstance().getScannedProductDetailList().remove(i);
                break;
            }
        }
        for(MobilScannerGenericLine l : ApplicationState.getInstance().getRegObject().getRegLines()) {
            if(l.getId() == id) {
                try {
                    // A failed delete is only printed. The loop still stops at the first matching
                    // line.
                    regLineDataDao.delete(l);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * createIfNotExists inserts the object only when no row with its id exists. The update that
     * follows writes the current fields either way, so one call covers both new and existing
     * objects.
     */
    private void addUpdateRegObj() {
        try {
            regObjDataDao.createIfNotExists(ApplicationState.getInstance().getRegObject());
            regObjDataDao.update(ApplicationState.getInstance().getRegObject());
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
    }
}
