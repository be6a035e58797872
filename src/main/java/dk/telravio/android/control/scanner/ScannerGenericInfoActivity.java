/*
 * Edits the shared scanner registration (the regObject held by ApplicationState), stores it
 * through ORMLite, and sends it on according to its registration type. onCreate binds the views.
 * registrationTypeChanged then shows only the rows that belong to the current type and enables the
 * send button once that type's required field is filled. Row clicks either open text prompts,
 * which write straight into the registration and persist it, or start chooser activities whose
 * results come back through onActivityResult. For the Ordre type, the send button copies the
 * scanned products into the persistent shopping cart on a background task. Every other type is
 * uploaded to the service, and the summary screen opens on success.
 */
package dk.telravio.android.control.scanner;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import dk.telravio.android.R;
import dk.telravio.android.control.OrmLiteBaseAppCompatActivity;
import dk.telravio.android.control.database.DatabaseHelper;
import dk.telravio.android.control.database.MobilScannerGenericLine;
import dk.telravio.android.control.database.MobilScannerGenericRegParmObj;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.stocks.StockListChooserActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.data.model.DetailProductWithExtras;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMKeyValuePairListChooserActivity;
import dk.telravio.android.fwk.LMPromptDialog;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.fwk.model.KeyValuePairList;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilLagerListView;
import dk.telravio.android.json.model.response.MobilScannerRegResponseView;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Works on the single registration object from ApplicationState.getInstance().getRegObject()
 * rather than a local copy, so edits made here are visible to other screens that read the same
 * state.
 */
public class ScannerGenericInfoActivity extends OrmLiteBaseAppCompatActivity<DatabaseHelper> {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares each incoming
     * requestCode against them to decide which result extras to read.
     */
    private final int REQUEST_CODE_STOCKS = 100;
    private final int REQUEST_CODE_STOCK_TYPE = 200;
    private final int REQUEST_CODE_WORK_NOTE = 300;
    private final int REQUEST_CODE_SUMMARY = 888;
    private final int REQUEST_CODE_REG_TYPE = 999;

    private TextView quotZipcodeValue;
    private PercentRelativeLayout stockNameGrid;
    private TextView referenceValue;
    private PercentRelativeLayout favoritListGrid;
    private PercentRelativeLayout quotEmailGrid;
    private TextView stockTypeChooserValue;
    private TextView stockChooserValue;
    private TextView quotCityValue;
    private PercentRelativeLayout projectNumberGrid;
    private PercentRelativeLayout referenceGrid;
    private TextView regTypeValue;
    private PercentRelativeLayout workNoteChooserGrid;
    /**
     * DAOs for scanned registration lines and for the registration object itself; addUpdateRegObj
     * and deleteFromDb write through them.
     */
    private Dao<MobilScannerGenericLine, Integer> regLineDataDao;
    private Dao<MobilScannerGenericRegParmObj, Integer> regObjDataDao;
    private TextView quotStreetValue;
    private PercentRelativeLayout quotZipCityGrid;
    private TextView quotNameValue;
    private PercentRelativeLayout regTypeGrid;
    private PercentRelativeLayout stockChooserGrid;
    private PercentRelativeLayout stockTypeChooserGrid;
    private TextView workNoteChooserValue;
    private TextView quotCustomerNameValue;
    private TextView favoritListValue;
    private PercentRelativeLayout quotStreetGrid;
    private Button btnSend;
    private TextView projectNumberValue;
    private PercentRelativeLayout quotNameGrid;
    private PercentRelativeLayout quotCustomerNameGrid;
    private TextView quotEmailValue;
    private TextView stockNameValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The screen name is reported to Firebase before super.onCreate and before the layout is
        // set.
        FirebaseHelper.setScreenName(this, getString(R.string.track_scanner_register));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_generic_info);

        // Both DAOs come from the OrmLite helper; a SQLException is only printed, so the activity
        // keeps starting either way.
        try {
            regObjDataDao = getHelper().getRegObjDao();
            regLineDataDao = getHelper().getRegLineDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        regTypeGrid = findViewById(R.id.regTypeGrid);
        referenceGrid = findViewById(R.id.referenceGrid);
        projectNumberGrid = findViewById(R.id.projectNumberGrid);

        stockNameGrid = findViewById(R.id.stockNameGrid);
        stockTypeChooserGrid = findViewById(R.id.stockTypeChooserGrid);
        quotNameGrid = findViewById(R.id.quotNameGrid);
        quotCustomerNameGrid = findViewById(R.id.quotCustomerNameGrid);
        quotEmailGrid = findViewById(R.id.quotEmailGrid);
        quotStreetGrid = findViewById(R.id.quotStreetGrid);
        quotZipCityGrid = findViewById(R.id.quotZipCityGrid);
        favoritListGrid = findViewById(R.id.favoritListGrid);
        workNoteChooserGrid = findViewById(R.id.workNoteChooserGrid);
        stockChooserGrid = findViewById(R.id.stockChooserGrid);
        btnSend = findViewById(R.id.btnSend);
        // The send button's listener is attached as soon as the button is found, before the value
        // views are bound; its handler reads those views only at click time.
        setClickListenerForBtnSummary();

        regTypeValue = findViewById(R.id.regTypeValue);
        referenceValue = findViewById(R.id.referenceValue);
        projectNumberValue = findViewById(R.id.projectNumberValue);
        stockNameValue = findViewById(R.id.stockNameValue);
        stockTypeChooserValue = findViewById(R.id.stockTypeChooserValue);
        quotNameValue = findViewById(R.id.quotNameValue);
        quotCustomerNameValue = findViewById(R.id.quotCustomerNameValue);
        quotEmailValue = findViewById(R.id.quotEmailValue);
        quotStreetValue = findViewById(R.id.quotStreetValue);
        quotZipcodeValue = findViewById(R.id.quotZipcodeValue);
        quotCityValue = findViewById(R.id.quotCityValue);
        favoritListValue = findViewById(R.id.favoritListValue);
        workNoteChooserValue = findViewById(R.id.workNoteChooserValue);
        stockChooserValue = findViewById(R.id.stockChooserValue);

        initToolbar();
        setTitle("Scanner liste");
        setClickListeners();

        // Passing true copies every stored registration value into the text views before the
        // per-type visibility is applied.
        registrationTypeChanged(true);

        // A registration with type Ingen has nothing to edit, so the type chooser opens at once;
        // onActivityResult finishes the activity if the type is still Ingen when any result
        // returns.
        if (ApplicationState.getInstance().getRegObject().getRegType() == LMEnumUtils.RegTypes.Ingen)
            openRegTypeChooserActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so visibility and button state are recomputed
        // once more; false keeps the texts as they are and only refreshes rows and the send
        // button.
        registrationTypeChanged(false);
    }

    /**
     * Wires every row of the form. Prompt rows write the entered text into the registration,
     * update the visible value and persist the object. Chooser rows start activities whose results
     * are handled in onActivityResult.
     */
    private void setClickListeners() {

        // RegType chooser
        regTypeGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegTypeChooserActivity();
            }
        });

        //Referencenummer - ordre
        referenceGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default message without a hint; it is replaced only when a user config exists
                // and its reference mask hint is non-null and non-empty.
                String mes = getString(R.string.order_settings_reference_message_no_hint);
                if (ApplicationState.getInstance().getUserConfig() != null && ApplicationState.getInstance().getUserConfig().getReferenceMaskeHint() != null && !ApplicationState.getInstance().getUserConfig().getReferenceMaskeHint().equals(""))
                    mes = getString(R.string.order_settings_reference_message_hint) + ApplicationState.getInstance().getUserConfig().getReferenceMaskeHint();

                // The prompt is seeded with the stored order reference, so reopening it shows the
                // current value.
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.reference), getString(R.string.work_detail_info_detail) + "\n" + mes, ApplicationState.getInstance().getRegObject().getOrderReference(), 35, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        referenceValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setOrderReference(input);
                        // Persisted straight away, so the reference survives even if the user
                        // leaves without sending.
                        addUpdateRegObj();
                        // Recomputed because the Ordre send button is enabled only when the order
                        // reference is non-empty.
                        registrationTypeChanged(false);
                        return true;
                    }
                };
                dia.show();
            }
        });

        //project nummer - forbrug
        projectNumberGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.scan_reg_header_consumption_project_header), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getProjectNr(), 200, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        // No registrationTypeChanged call here, since the Forbrug send button
                        // depends on the chosen stock id, not on the project number.
                        projectNumberValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setProjectNr(input);
                        addUpdateRegObj();
                        return true;
                    }
                };
                dia.show();
            }
        });

        //Lagertype chooser - her vælges type af lager ifm lagerdannelse
        stockTypeChooserGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preselected key follows the isCreateAsVmiStock flag; the chooser result is
                // mapped back to that flag in the REQUEST_CODE_STOCK_TYPE branch.
                KeyValuePairList keyValPairs = new KeyValuePairList();
                if (ApplicationState.getInstance().getRegObject().isCreateAsVmiStock())
                    keyValPairs.setSelectedKey("10");
                else
                    keyValPairs.setSelectedKey("0");

                // Keys are the StockTypes enum values as strings, which onActivityResult parses
                // back with getStockTypeFromInt.
                keyValPairs.getmKeyValPairList().add(new KeyValuePair(String.valueOf(LMEnumUtils.StockTypes.MaxMin.getValue()), "Max/Min Lager"));
                keyValPairs.getmKeyValPairList().add(new KeyValuePair(String.valueOf(LMEnumUtils.StockTypes.VMI2BOX.getValue()), "VMI2BOX Lager"));

                Intent selectLagertypeIntent = new Intent();
                selectLagertypeIntent.setClass(ScannerGenericInfoActivity.this, LMKeyValuePairListChooserActivity.class);
                selectLagertypeIntent.putExtra("KeyValPairList", keyValPairs);
                selectLagertypeIntent.putExtra("Title", "Lagertype vælger");
                selectLagertypeIntent.putExtra("Track", getString(R.string.track_scanner_storage));

                startActivityForResult(selectLagertypeIntent, REQUEST_CODE_STOCK_TYPE);
            }
        });

        //Tilbud
        quotNameGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tilbud, Favoritliste and Lager all read and write the same name field of the
                // registration, so a value entered under one type also appears under the others.
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.scan_reg_header_tilbud), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getName(), 200, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        quotNameValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setName(input);
                        addUpdateRegObj();
                        // Recomputed because the Tilbud send button is enabled only when the name
                        // is non-empty.
                        registrationTypeChanged(false);
                        return true;
                    }
                };
                dia.show();
            }
        });
        // Customer name, email, street, city and zip are stored and persisted but do not affect
        // the send button, so none of them calls registrationTypeChanged.
        quotCustomerNameGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.customer_name), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getCustomerName(), 200, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        quotCustomerNameValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setCustomerName(input);
                        addUpdateRegObj();
                        return true;
                    }
                };
                dia.show();
            }
        });
        quotEmailGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same prompt pattern as the other fields, but with the EMAIL keyboard layout.
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.contact_support_email_header), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getEmail(), 200, LMEnumUtils.KeyboardLayout.EMAIL, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        quotEmailValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setEmail(input);
                        addUpdateRegObj();
                        return true;
                    }
                };
                dia.show();
            }
        });
        quotStreetGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.street_name), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getStreetName(), 500, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        quotStreetValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setStreetName(input);
                        addUpdateRegObj();
                        return true;
                    }
                };
                dia.show();
            }
        });
        // City and zip listeners are attached to the value text views themselves rather than to
        // quotZipCityGrid, so the user taps the value text to edit each one.
        quotCityValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.city), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getCity(), 100, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        quotCityValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setCity(input);
                        addUpdateRegObj();
                        return true;
                    }
                };
                dia.show();
            }
        });
        quotZipcodeValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zip code prompt opens with the NUMBERS keyboard layout.
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.zip_code), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getZipCode(), 10, LMEnumUtils.KeyboardLayout.NUMBERS, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        quotZipcodeValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setZipCode(input);
                        addUpdateRegObj();
                        return true;
                    }
                };
                dia.show();
            }
        });

        //Favorit liste
        favoritListGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the shared name field as well, then recomputes so that the Favoritliste
                // send button enables once a name exists.
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.scan_reg_header_favorit), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getName(), 100, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        favoritListValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setName(input);
                        addUpdateRegObj();
                        registrationTypeChanged(false);
                        return true;
                    }
                };
                dia.show();
            }
        });

        //Arbejdsseddel chooser
        workNoteChooserGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen work note comes back under REQUEST_CODE_WORK_NOTE with RegNr and
                // SagsNr extras.
                Intent openWorkNoteChooser = new Intent();
                openWorkNoteChooser.setClass(ScannerGenericInfoActivity.this, ScannerGenericWorkListChooserActivity.class);
                startActivityForResult(openWorkNoteChooser, REQUEST_CODE_WORK_NOTE);
            }
        });

        //Stock chooser
        stockChooserGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stock list is fetched from the service first; the chooser opens only in the
                // success callback, with the current stock id passed along.
                getStockListModelData(ApplicationState.getInstance().getRegObject().getStockId());
            }
        });

        //Stock name
        stockNameGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also writes the shared name field; the Lager send button depends on it, hence
                // the recompute.
                LMPromptDialog dia = new LMPromptDialog(ScannerGenericInfoActivity.this, getString(R.string.scan_reg_header_stock_header), getString(R.string.work_detail_info_detail), ApplicationState.getInstance().getRegObject().getName(), 200, true) {
                    @Override
                    public boolean onOkClicked(String input) {
                        stockNameValue.setText(input);
                        ApplicationState.getInstance().getRegObject().setName(input);
                        addUpdateRegObj();
                        registrationTypeChanged(false);
                        return true;
                    }
                };
                dia.show();

            }
        });
    }

    /**
     * The send action depends on the registration type. Ordre copies scanned products into the
     * local shopping cart, and every other type is uploaded to the service.
     */
    private void setClickListenerForBtnSummary() {
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (ApplicationState.getInstance().getRegObject().getRegType()) {
                    case Ordre:
                        if (ApplicationState.getInstance().getOrderSettings() != null) {
                            String ref = ApplicationState.getInstance().getOrderSettings().getReference();
                            // A non-empty reference already stored in order settings means the
                            // cart belongs to another order, so the user must confirm before the
                            // lines are added to it.
                            if (!ref.equals("")) { //der er allerede en reference knyttet til kurven - ask user if order should be continued
                                String message = " Der er allerede knyttet et andet referencenummer (" + ref + ") til indkøbskurven. Ønsker du at tilføje linierne hertil?";
                                LMAlert alt = new LMAlert(ScannerGenericInfoActivity.this, getString(R.string.dialog_title_info), message);
                                // Confirming keeps the existing cart reference and starts the
                                // transfer without overwriting it with this registration's
                                // reference.
                                alt.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new ParseToShoppingList().execute(null, null, null);
                                    }
                                });
                                // Declining only closes the dialog; nothing is transferred and the
                                // screen stays open.
                                alt.setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                                alt.show();
                            } else {
                                // With no earlier reference, the registration's order reference
                                // becomes the cart reference before the transfer starts.
                                ApplicationState.getInstance().getOrderSettings().setReference(ApplicationState.getInstance().getRegObject().getOrderReference());
                                new ParseToShoppingList().execute(null, null, null);
                            }
                        } else {
                            // When no order settings object exists, the reference is stored
                            // directly on ApplicationState instead.
                            ApplicationState.getInstance().setReference(ApplicationState.getInstance().getRegObject().getOrderReference());
                            new ParseToShoppingList().execute(null, null, null);
                        }
                        break;

                    default:
                        // Forbrug, Lager, Tilbud, Favoritliste and Job are all sent through the
                        // same upload call and differ only in the registration type carried inside
                        // the object.
                        getDataModelSummary();
                        break;
                }
            }
        });
    }

    /**
     * Adds one scanned product to the cart, rounded up to a multiple of the product's minimum
     * delivery, then removes the scanned registration line once a cart item with a matching LM or
     * EAN number exists. Returns true when the scanned amount was negative, which the background
     * task reports to the user.
     */
    private boolean updateCartNumber(DetailProductWithExtras detailProductWithExtras) {

        float num = 0;
        boolean negativeFlag = false;
        // Only the sign is recorded here; the amount itself is used as an absolute value below, so
        // negative scans are added as positive quantities.
        if (detailProductWithExtras.getAmount() < 0) {
            negativeFlag = true;
        }

        float minDelivery = detailProductWithExtras.getProductDetailsResponse().getMinDelivery();
        ShoppingCart cart = PersistentState.getInstance().getShoppingCart();
        ShoppingCart.ShoppingCartItem item = cart.getProduct(detailProductWithExtras.getProductDetailsResponse());

        // Example: amount -7 with minDelivery 5 gives ceil(7 / 5) = 2, so num = 10 and
        // negativeFlag is true. With minDelivery 0 the block is skipped and num stays 0.
        if (minDelivery != 0) {
            num = (float) Math.ceil(((float) Math.abs(detailProductWithExtras.getAmount())) / minDelivery);
            num = minDelivery * num; //Runder op til nærmeste multiplum af minDelivery
        }

        // A new product is added to the cart; an existing item is increased by num and its row is
        // updated through the cart's item DAO.
        if (num != 0) {
            if (item == null)
                cart.add(detailProductWithExtras.getProductDetailsResponse(), num, this, ApplicationState.getInstance().getUserName());
            else {
                item.add(num);
                try {
                    cart.getShoppingCartItems().update(item);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else if (item != null) {
            cart.removeProduct(item);
        }

        //remove the scanned line when its product number (LM or EAN) is found in the cart
        Iterator<ShoppingCart.ShoppingCartItem> it = cart.getShoppingCartItems().iterator();
        while (it.hasNext()) {
            ShoppingCart.ShoppingCartItem tmp = it.next();
            if (detailProductWithExtras.getProductNumber().equals(tmp.getProduct().getLmNumber())) {
                deleteFromDb(detailProductWithExtras);
            }
            if (detailProductWithExtras.getProductNumber().equals(tmp.getProduct().getEanNumber())) {
                deleteFromDb(detailProductWithExtras);
            }
        }
        // The caller ORs this flag across all products to decide whether to mention negative
        // amounts.
        return negativeFlag;
    }

    /**
     * Removes the registration line whose id equals the scanned product's id, first from the
     * database and then from the in-memory regLines list.
     */
    private void deleteFromDb(DetailProductWithExtras detailProductWithExtras) {
        for (MobilScannerGenericLine localLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
            if (localLine.getId() == detailProductWithExtras.getId()) {
                try {
                    // Only the first line with a matching id is deleted, because of the break
                    // below.
                    regLineDataDao.delete(localLine);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // A separate pass removes the line from the list; breaking right after remove ends the
        // for-each before its iterator can see the changed list.
        for (MobilScannerGenericLine localLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
            if (localLine.getId() == detailProductWithExtras.getId()) {
                ApplicationState.getInstance().getRegObject().getRegLines().remove(localLine);
                break;
            }
        }
    }

    /**
     * Copies every stored registration value into its text view, including rows that are currently
     * hidden, so switching type later shows correct values.
     */
    private void setTextViewsBasedOnApplicationState() {
        stockChooserValue.setText(ApplicationState.getInstance().getRegObject().getStockName());      //lagervalg
        regTypeValue.setText(ApplicationState.getInstance().getRegObject().getRegType().name());    //register type

        // The stock type label is derived from the VMI flag rather than stored separately.
        if(ApplicationState.getInstance().getRegObject().isCreateAsVmiStock())
            stockTypeChooserValue.setText("VMI2BOX Lager");
        else
            stockTypeChooserValue.setText("Max/Min Lager");

        // These three views all show the same name field of the registration.
        quotNameValue.setText(ApplicationState.getInstance().getRegObject().getName()); //tilbud
        projectNumberValue.setText(ApplicationState.getInstance().getRegObject().getProjectNr());
        favoritListValue.setText(ApplicationState.getInstance().getRegObject().getName());
        stockNameValue.setText(ApplicationState.getInstance().getRegObject().getName());
        referenceValue.setText(ApplicationState.getInstance().getRegObject().getOrderReference());
        quotCustomerNameValue.setText(ApplicationState.getInstance().getRegObject().getCustomerName());
        quotEmailValue.setText(ApplicationState.getInstance().getRegObject().getEmail());
        quotStreetValue.setText(ApplicationState.getInstance().getRegObject().getStreetName());
        quotCityValue.setText(ApplicationState.getInstance().getRegObject().getCity());
        quotZipcodeValue.setText(ApplicationState.getInstance().getRegObject().getZipCode());
        workNoteChooserValue.setText(ApplicationState.getInstance().getRegObject().getWorkNoteName());       //arbejdsseddel
    }

    /**
     * Builds the list of selectable registration types, preselected with the current type's value,
     * and opens the generic key/value chooser.
     */
    private void openRegTypeChooserActivity() {
        KeyValuePairList keyValPairs = new KeyValuePairList();
        keyValPairs.setSelectedKey(String.valueOf(ApplicationState.getInstance().getRegObject().getRegType().getValue()));

        // Ingen is not offered, so a successful choice always leaves the registration with a real
        // type.
        keyValPairs.getmKeyValPairList().add(new KeyValuePair(String.valueOf(LMEnumUtils.RegTypes.Ordre.getValue()), LMEnumUtils.RegTypes.Ordre.name()));
        keyValPairs.getmKeyValPairList().add(new KeyValuePair(String.valueOf(LMEnumUtils.RegTypes.Forbrug.getValue()), LMEnumUtils.RegTypes.Forbrug.name()));
        keyValPairs.getmKeyValPairList().add(new KeyValuePair(String.valueOf(LMEnumUtils.RegTypes.Lager.getValue()), LMEnumUtils.RegTypes.Lager.name()));
        keyValPairs.getmKeyValPairList().add(new KeyValuePair(String.valueOf(LMEnumUtils.RegTypes.Tilbud.getValue()), LMEnumUtils.RegTypes.Tilbud.name()));
        keyValPairs.getmKeyValPairList().add(new KeyValuePair(String.valueOf(LMEnumUtils.RegTypes.Favoritliste.getValue()), LMEnumUtils.RegTypes.Favoritliste.name()));
        keyValPairs.getmKeyValPairList().add(new KeyValuePair(String.valueOf(LMEnumUtils.RegTypes.Job.getValue()), LMEnumUtils.RegTypes.Job.name()));

        Intent selectRegistrationTypeIntent = new Intent();
        selectRegistrationTypeIntent.setClass(this, LMKeyValuePairListChooserActivity.class);
        selectRegistrationTypeIntent.putExtra("KeyValPairList", keyValPairs);
        selectRegistrationTypeIntent.putExtra("Title", "Registrering vælger");
        selectRegistrationTypeIntent.putExtra("Track", getString(R.string.track_scanner_register_type));

        startActivityForResult(selectRegistrationTypeIntent, REQUEST_CODE_REG_TYPE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_WORK_NOTE) {
                ApplicationState.getInstance().getRegObject().setRegNr(data.getExtras().getString("RegNr"));
                // A work note with a blank SagsNr is labelled by its RegNr; otherwise SagsNr is
                // used as the display name. RegNr is stored in both cases.
                if (data.getExtras().getString("SagsNr").trim().equals("")) {
                    ApplicationState.getInstance().getRegObject().setWorkNoteName(data.getExtras().getString("RegNr"));
                    workNoteChooserValue.setText(data.getExtras().getString("RegNr"));
                } else {
                    ApplicationState.getInstance().getRegObject().setWorkNoteName(data.getExtras().getString("SagsNr"));
                    workNoteChooserValue.setText(data.getExtras().getString("SagsNr"));
                }
                addUpdateRegObj();
                // Recomputed because the Job send button is enabled only when RegNr is non-empty.
                registrationTypeChanged(false);
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_STOCKS) {
                // Stock id and display name come back from StockListChooserActivity; the Forbrug
                // button becomes enabled once the id is non-zero.
                ApplicationState.getInstance().getRegObject().setStockId(data.getExtras().getInt("StockId"));
                ApplicationState.getInstance().getRegObject().setStockName(data.getExtras().getString("StockValue"));
                stockChooserValue.setText(data.getExtras().getString("StockValue"));
                addUpdateRegObj();
                registrationTypeChanged(false);
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REG_TYPE) {
                // The selected key is parsed from a string back to RegTypes; choosing the same
                // type again changes nothing and does not persist.
                if (ApplicationState.getInstance().getRegObject().getRegType() != LMEnumUtils.RegTypes.getRegTypeFromInt(Integer.parseInt(data.getExtras().getString("SelectedKey")))) {
                    ApplicationState.getInstance().getRegObject().setRegType(LMEnumUtils.RegTypes.getRegTypeFromInt(Integer.parseInt(data.getExtras().getString("SelectedKey"))));

                    regTypeValue.setText(data.getExtras().getString("SelectedValue"));
                    addUpdateRegObj();
                    // true refreshes all text views as well as the visible rows, because the new
                    // type shows a different set of rows.
                    registrationTypeChanged(true);
                }
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SUMMARY) {
                // The summary screen returning RESULT_OK means the upload flow is complete, so
                // this screen closes as well.
                finish();
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_STOCK_TYPE) {
                // Only VMI2BOX and MaxMin change the flag; any other parsed type leaves it as it
                // was, but the label and the save below still run.
                switch (LMEnumUtils.StockTypes.getStockTypeFromInt(Integer.parseInt(data.getExtras().getString("SelectedKey")))) {
                    case VMI2BOX:
                        ApplicationState.getInstance().getRegObject().setCreateAsVmiStock(true);
                        break;
                    case MaxMin:
                        ApplicationState.getInstance().getRegObject().setCreateAsVmiStock(false);
                        break;
                    default:
                        break;
                }

                stockTypeChooserValue.setText(data.getExtras().getString("SelectedValue"));
                addUpdateRegObj();
            }
        }

        // Leaving the registration at Ingen, for example by cancelling the chooser opened from
        // onCreate, closes the screen.
        if (ApplicationState.getInstance().getRegObject().getRegType() == LMEnumUtils.RegTypes.Ingen) {
            finish();
        }
    }

    /**
     * Shows the rows for the current registration type, sets the title and send button text, and
     * enables the button only when that type's required value is present. Ordre needs a non-empty
     * order reference, Forbrug a non-zero stock id, Lager, Tilbud and Favoritliste a non-empty
     * name, and Job a non-empty RegNr.
     */
    private void registrationTypeChanged(boolean updateText) {

        if (updateText)
            setTextViewsBasedOnApplicationState();

        switch (ApplicationState.getInstance().getRegObject().getRegType()) {
            case Ordre:
                referenceGrid.setVisibility(View.VISIBLE);
                projectNumberGrid.setVisibility(View.GONE);
                stockNameGrid.setVisibility(View.GONE);
                stockTypeChooserGrid.setVisibility(View.GONE);
                quotNameGrid.setVisibility(View.GONE);
                quotCustomerNameGrid.setVisibility(View.GONE);
                quotEmailGrid.setVisibility(View.GONE);
                quotStreetGrid.setVisibility(View.GONE);
                // quotZipCityGrid is the row holding both the zip and city value views, so it is
                // toggled as one unit.
                quotZipCityGrid.setVisibility(View.GONE);
                favoritListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.GONE);
                setTitle("Ordre");
                btnSend.setText("Overfør til indkøbskurv");
                btnSend.setEnabled(!ApplicationState.getInstance().getRegObject().getOrderReference().equals(""));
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
                favoritListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.VISIBLE);
                setTitle("Forbrug");
                btnSend.setText("Forbrugssummering");
                // A stock id of 0 means no stock has been chosen yet.
                btnSend.setEnabled(!(ApplicationState.getInstance().getRegObject().getStockId() == 0));
                break;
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
                favoritListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.GONE);
                setTitle("Lager");
                btnSend.setText("Opret lager");
                btnSend.setEnabled(!ApplicationState.getInstance().getRegObject().getName().equals(""));
                break;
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
                favoritListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.GONE);
                setTitle("Tilbud");
                btnSend.setText("Overfør til Handelshuset");
                btnSend.setEnabled(!ApplicationState.getInstance().getRegObject().getName().equals(""));
                break;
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
                favoritListGrid.setVisibility(View.VISIBLE);
                workNoteChooserGrid.setVisibility(View.GONE);
                stockChooserGrid.setVisibility(View.GONE);
                setTitle("Favoritliste");
                btnSend.setText("Opret liste");
                btnSend.setEnabled(!ApplicationState.getInstance().getRegObject().getName().equals(""));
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
                favoritListGrid.setVisibility(View.GONE);
                workNoteChooserGrid.setVisibility(View.VISIBLE);
                // Job shows the stock chooser too, but only RegNr decides whether the button is
                // enabled.
                stockChooserGrid.setVisibility(View.VISIBLE);
                setTitle("Arbejdsseddel");
                btnSend.setText("Registrer forbrug");
                btnSend.setEnabled(!ApplicationState.getInstance().getRegObject().getRegNr().equals(""));
                break;
            // Ingen and any other type leave the visibility and button as they were.
            default:
                break;
        }
    }

    /**
     * stockValue is only forwarded to the chooser as the current StockId, so the chooser can
     * receive the existing selection.
     */
    private void getStockListModelData(final int stockValue) {
        CallBack callback = new CallBack<MobilLagerListView>() {
            @Override
            public void onSuccess(MobilLagerListView result) {
                // Open activity for choosing stock
                Intent intent = new Intent();
                intent.setClass(ScannerGenericInfoActivity.this, StockListChooserActivity.class);
                intent.putExtra("StockList", result);
                intent.putExtra("StockId", stockValue);
                startActivityForResult(intent, REQUEST_CODE_STOCKS);
            }
        };

        // The callback defines only onSuccess; this method takes no other action when the call
        // does not succeed.
        Services.getInstance().GetLagerListeIncl2kasse(callback, ScannerGenericInfoActivity.this);
    }

    /**
     * Saves the shared registration object. createIfNotExists inserts it when no row with its id
     * exists, but it does not write changes to an existing row, so the update call that follows is
     * what stores edited fields.
     */
    private void addUpdateRegObj() {
        try {
            regObjDataDao.createIfNotExists(ApplicationState.getInstance().getRegObject());
            regObjDataDao.update(ApplicationState.getInstance().getRegObject());

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the whole registration object and opens the summary screen with the response; its
     * RESULT_OK later finishes this activity.
     */
    private void getDataModelSummary() {

        CallBack callback = new CallBack<MobilScannerRegResponseView>() {
            @Override
            public void onSuccess(MobilScannerRegResponseView result) {
                // Both OK and ErrorShowSummary open the summary screen; any other status code is
                // shown to the user as an error alert built from the response's status message.
                if (LMEnumUtils.ErrorCodeGeneric.getErrorCodeGenericEnumFromInt(result.getStatusCode()) == LMEnumUtils.ErrorCodeGeneric.OK || LMEnumUtils.ErrorCodeGeneric.getErrorCodeGenericEnumFromInt(result.getStatusCode()) == LMEnumUtils.ErrorCodeGeneric.ErrorShowSummary) {

                    // Open activity for the registration summary
                    Intent intent = new Intent();
                    intent.setClass(ScannerGenericInfoActivity.this, ScannerGenericSummaryActivity.class);
                    intent.putExtra("MobilScannerRegResponseView", result);
                    startActivityForResult(intent, REQUEST_CODE_SUMMARY);
                } else {
                    new LMAlert(ScannerGenericInfoActivity.this, getString(R.string.dialog_title_error), result.getStatusMessage()).show();
                }
            }
        };

        Services.getInstance().UploadGenericScannerData(ApplicationState.getInstance().getRegObject(), true, callback, ScannerGenericInfoActivity.this);
    }

    /**
     * Copies the scanned products into the shopping cart off the UI thread, under a
     * non-cancellable progress dialog, and then reports how many products were transferred.
     */
    private class ParseToShoppingList extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mDialog;
        /**
         * counter counts scanned products that had product details and were therefore passed to
         * updateCartNumber.
         */
        private int counter = 0;
        private boolean hasNegativeNumbers = false;

        @Override
        protected Void doInBackground(Void... voids) {
            //step 1 add all to the shoppingCart
            for (DetailProductWithExtras detailProductWithExtras : ApplicationState.getInstance().getScannedProductDetailList()) {
                // Products whose details have not been loaded are skipped; they stay in the
                // scanned list and are later counted as not transferred.
                if (detailProductWithExtras.getProductDetailsResponse() != null) {
                    if (updateCartNumber(detailProductWithExtras))
                        hasNegativeNumbers = true;
                    counter++;
                }
            }

            //step 2 remove scanned products that no longer have a registration line
            HashMap<Integer, String> fromDb = new HashMap<>();
            HashMap<Integer, String> fromCollection = new HashMap<>();

            for (MobilScannerGenericLine localLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
                fromDb.put(localLine.getId(), localLine.getVareNr());
            }

            for (DetailProductWithExtras detailProductWithExtras : ApplicationState.getInstance().getScannedProductDetailList()) {
                fromCollection.put(detailProductWithExtras.getId(), detailProductWithExtras.getProductNumber());
            }

            // Each pass removes at most one scanned entry, and only while the scanned list is
            // longer than regLines. Example: with 4 scanned and 1 remaining line, passes remove
            // entries until 1 is left, provided enough ids lack a line.
            for (int i = 0; i < fromCollection.size(); i++) {
                //scanned list should not be bigger than regLines list
                if (ApplicationState.getInstance().getScannedProductDetailList().size() > ApplicationState.getInstance().getRegObject().getRegLines().size()) {
                    for (DetailProductWithExtras detailProductWithExtras : ApplicationState.getInstance().getScannedProductDetailList()) {
                        if (!fromDb.containsKey(detailProductWithExtras.getId())) {
                            // The break right after remove stops the for-each, so the changed list
                            // is never iterated further in this pass.
                            ApplicationState.getInstance().getScannedProductDetailList().remove(detailProductWithExtras);
                            break;
                        }
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(ScannerGenericInfoActivity.this);
            mDialog.setCancelable(false);
            mDialog.setMessage("Overfører til kurv\n" + "Vent venligst...");
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mDialog.dismiss();

            if (counter > 0) {
                String message = String.valueOf(counter) + " producter fra scanlisten, blev opdateret i indkøbskurven\n";
                if (hasNegativeNumbers)
                    message += "Der var produkter i scanlisten som havde minus i antal disse er blevet added som positiv\n";

                // Any entries left in the scanned list after step 2 are reported as not
                // transferred.
                if (ApplicationState.getInstance().getScannedProductDetailList().size() > 0)
                    message += ApplicationState.getInstance().getScannedProductDetailList().size() + " produkter fra scanlisten blev ikke overført dette kan være fordi varenumrene er ukendte eller fordi produktinformationen ikke var hentet endnu.\n";

                message += "Ønsker du at gå til indkøbskurven?";

                LMAlert alt = new LMAlert(ScannerGenericInfoActivity.this, getString(R.string.dialog_title_info), message);
                // Yes sets RESULT_OK for the caller, opens LmTabActivity with the
                // ACTION_SELECT_BASKET action so it can show the cart, and finishes this screen.
                alt.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Go to shop tab - shopping cart activity
                        setResult(RESULT_OK, getIntent());
                        Intent selectShopIntent = new Intent();
                        selectShopIntent = new Intent().setClass(ScannerGenericInfoActivity.this, LmTabActivity.class);
                        selectShopIntent.setAction("ACTION_SELECT_BASKET");
                        startActivity(selectShopIntent);
                        finish();
                    }
                });
                alt.setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // No also finishes the screen, so this activity closes whichever answer
                        // the user gives.
                        finish();
                    }
                });
                alt.show();
            } else {
                LMAlert alt2 = new LMAlert(ScannerGenericInfoActivity.this, getString(R.string.dialog_title_info), "Ingen producter blev importeret dette kan være fordi varenumrene er ukendte eller fordi produktinformationen ikke var hentet endnu.");
                // When nothing was transferred, the activity finishes only when this alert is
                // cancelled.
                alt2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                alt2.show();
            }
        }
    }
}
