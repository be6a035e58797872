/*
 * Records material consumption lines on a work note, either one product at a time through a form
 * or several at once through a list, and sends them to the server for creation, update or
 * deletion. onCreate picks between showing an existing consumption item passed in the intent and
 * building a fresh item with defaults from the user configuration. Products come from picker
 * screens, a barcode scanner or a typed number that is looked up with getProductDetails. Single
 * mode fills the one vareForbrugsItem, while multi mode collects items in the process-wide list
 * held by ApplicationState, which finish always empties. Results from the pickers, the stock
 * chooser and the scanner all come back through onActivityResult and are told apart by request
 * code and extras.
 */
package dk.telravio.android.control.work;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.stocks.StockListChooserActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMFormatUtil;
import dk.telravio.android.fwk.LMPreferenceUtils;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.LMPromptDialog;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilForbrugItem;
import dk.telravio.android.json.model.response.MobilForbrugResponse;
import dk.telravio.android.json.model.response.MobilLagerListView;
import dk.telravio.android.json.model.response.ProductDetailsResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.List;
import java.util.UUID;

/**
 * All screen state lives in the fields below. After onCreate, vareForbrugsItem is never null,
 * because the new-item path creates one when the intent carries none.
 */
public class WorkConsumptionDetailProductActivity extends BaseActivity {

    /**
     * Read from the ActionBarHeader extra and used as the title only when an existing item is
     * shown.
     */
    private String actionbarHeader;
    /**
     * Stock stamped on items. It starts from the StockId extra and is later replaced by the
     * default stock, by the stock chooser (request 150) or, in multi mode, by the first listed
     * item's stock.
     */
    private int stockId;
    /**
     * From the WorkNoteId extra. It is copied onto a new single item in onCreate and onto every
     * item of a multi save.
     */
    private int workNoteId;
    private LinearLayout priceInfoGrid;
    private RelativeLayout gridStock;
    private TextView productEnhedHeader;
    private TextView textview_product_details_price;
    private TextView textview_product_details_price_label;
    private TextView textview_cart_price_unit;
    private TextView textview_cart_number_of_products;
    private EditText productNumberValue;
    private EditText productDescriptionValue;
    private TextView stockValue;
    private LinearLayout wrapper_remove_from_cart;
    private LinearLayout wrapper_add_to_cart;
    private LinearLayout wrapper_cart_manual_number_of_products_entry;
    private View productDescriptionGrid;
    private View productPriceCountGrid;
    private Button selectOneProductButton;
    private Button selectMultiblesProductButton;
    private ListView listView;
    /**
     * Created last in onCreate. RefreshList and onPrepareOptionsMenu use it, so the list can only
     * be refreshed after that.
     */
    private ConsumptionLineAdapter consumptionLineAdapter;
    private Button deleteButton;

    /**
     * Selector values for bindNumberDialog that say which item field the entered number goes into.
     * Zero means the count and one means the price.
     */
    private final int ADD_PRODUCT_NUMBER = 0;
    private final int ADD_PRODUCT_PRICE = 1;
    /**
     * From the AllowLineChange extra; false when absent. Together with the item's readonly flag,
     * it decides whether an existing line can be edited, saved or deleted.
     */
    private boolean allowChange = false;
    /**
     * The last product number sent for lookup. Typed lookups store it lowercased, and the key
     * handlers compare it ignoring case, so entering the same number again does not repeat the
     * request.
     */
    private String consumptionNumber = "";
    /**
     * The single item being shown or built. In multi mode it still supplies the current stock and
     * the id checked by save.
     */
    private MobilForbrugItem vareForbrugsItem = null;
    /**
     * True for the one-product form and false for the multi-product list. Lookup results, picker
     * actions and menu visibility branch on it.
     */
    private boolean singleMode = true;
    /**
     * True only when an existing item came in the intent. It switches the detail button between
     * opening the catalogue entry and looking up the typed number, and it gates the save action.
     */
    private boolean showProduct;
    /**
     * Counts status-0 replies during one multi save so that finish runs only after every item has
     * been accepted.
     */
    private int successCalls;

    /**
     * Sends vareForbrugsItem with the given action (SLET from delete, OPDATER for a saved item,
     * OPRET for a new single item). Status 0 closes the screen. Status 1 or 2 shows the server's
     * message and leaves the screen open so the user can retry. Any other code does nothing.
     */
    private void UpdateOnServer(LMEnumUtils.WorkConsumtionRecordActionType actionType) {
        CallBack callBack = new CallBack<MobilForbrugResponse>() {
            @Override
            public void onSuccess(MobilForbrugResponse response) {
                switch (response.getStatusCode())
                {
                    case 0: {
                        finish();
                    } break;
                    case 1: // WARNING
                    case 2: { // ERROR
                        new LMAlert(WorkConsumptionDetailProductActivity.this, getString(R.string.dialog_title_error), response.getStatusMessage()).show();
                    } break;
                }
            }
        };

        Services.getInstance().OpdaterForbrug(vareForbrugsItem, actionType, callBack, this);
    }

    /**
     * Creates every listed item on the server as its own request, with all requests sharing one
     * callback. With 3 items, three status-0 replies raise successCalls to 3 and the screen
     * closes. If one reply is a warning, the count stops at 2, an alert is shown and the screen
     * stays open. An empty list sends nothing.
     */
    private void updateMultipleOnServer(final List<MobilForbrugItem> list) {
        // Captured as a final local because the callback compares its running count against it.
        final int amount = list.size();
        // Reset on every save so that replies from an earlier attempt do not count toward this
        // one.
        successCalls = 0;

        CallBack callBack = new CallBack<MobilForbrugResponse>() {
            @Override
            public void onSuccess(MobilForbrugResponse response) {
                switch (response.getStatusCode())
                {
                    case 0: {
                        successCalls++;

                        if(successCalls == amount)
                            finish();
                    } break;
                    case 1: // WARNING
                    case 2: { // ERROR
                        new LMAlert(WorkConsumptionDetailProductActivity.this, getString(R.string.dialog_title_error), response.getStatusMessage()).show();
                    } break;
                }
            }
        };

        // Each item is stamped with this work note, a control id on its first save (a save again
        // sends the same one) and the stockId field. Any stock the item already carried is
        // overwritten by the stockId field.
        for (MobilForbrugItem item : list) {
            item.setArbejdssedelId(workNoteId);
            if (item.getKontrolId() == null)
                item.setKontrolId(UUID.randomUUID().toString());
            // These fields are blanked the same way the new single item is in onCreate.
            item.setMontoerNavn("");
            item.setForbrugsType(0);
            item.setSlut("");
            item.setStart("");
            item.setLagerId(stockId);

            // Every item is sent as OPRET, whatever id it carries, because multi mode only ever
            // adds new lines.
            Services.getInstance().OpdaterForbrug(item, LMEnumUtils.WorkConsumtionRecordActionType.OPRET, callBack, this);
        }
    }

    /**
     * Empties the shared consumption list before closing, so the next screen that uses
     * ApplicationState starts without leftover items.
     */
    @Override
    public void finish() {
        ApplicationState.getInstance().clearForbrugsItemList();
        super.finish();
    }

    /**
     * Wires the stock row. A tap fetches the stock list and then opens the chooser, and the choice
     * returns as request 150 in onActivityResult. It is only called for a new item or an editable
     * existing one, so a read-only row stays inert.
     */
    private void addStockClick() {
        gridStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStockListModelData(stockValue);
            }
        });
    }

    /**
     * Opens a numeric prompt. The type argument decides whether the parsed value becomes the count
     * or both the list and purchase price. The given text view then shows the parsed float, so
     * entering "2" shows "2.0". Input that does not parse as a float leaves both the item and the
     * text view unchanged.
     */
    private void bindNumberDialog(final TextView textview, String message, String txtName, final int type) {
        new LMPromptDialog(this, message, getString(R.string.work_detail_info_detail), "", 50, LMEnumUtils.KeyboardLayout.ADDMINUSNUMBERS) {
            @Override
            public boolean onOkClicked(String value) {
                try {
                    float number = Float.parseFloat(value);
                    switch (type) {
                        case ADD_PRODUCT_NUMBER:
                            vareForbrugsItem.setAntal(number);
                            break;

                        // A manually entered price is used for both list and purchase price, so
                        // whichever one LMPriceUtils.getPrice picks shows the same value.
                        case ADD_PRODUCT_PRICE:
                            vareForbrugsItem.setListePris(number);
                            vareForbrugsItem.setIndkobsPris(number);
                            break;
                    }

                    textview.setText(String.valueOf(number));
                } catch (NumberFormatException e) {
                    return false;
                }
                return false;
            }
        }
                .show();
    }

    /**
     * Looks up a product number on the server. In single mode a hit fills the form and locks the
     * description. In multi mode it appends a new line to the shared list. A failed lookup of any
     * kind asks whether to keep the number anyway.
     */
    private void checkNumberOnServer(final String varenr) {

        CallBack callBack = new CallBack<ProductDetailsResponse>() {
            @Override
            public void onSuccess(final ProductDetailsResponse product) {
                if (singleMode) {
                    // The stored number is consumptionNumber, which callers set before calling.
                    // Typed numbers arrive lowercased; scanned ones arrive as scanned.
                    vareForbrugsItem.setForbrugsnr(consumptionNumber);
                    vareForbrugsItem.setBeskrivelse(product.getDescription());
                    vareForbrugsItem.setEnhed(product.getPriceUnit());
                    vareForbrugsItem.setListePris(product.getListPrice());
                    vareForbrugsItem.setIndkobsPris(product.getPurchasePrice());

                    // The field shows the product name, while the item's description gets the
                    // product description. On save, the field text is copied over the item's
                    // description.
                    productDescriptionValue.setText(product.getName());
                    textview_cart_price_unit.setText(product.getPriceUnit());
                    textview_product_details_price_label.setText(LMPriceUtils.getPriceLabel(WorkConsumptionDetailProductActivity.this));
                    textview_product_details_price.setText(LMPriceUtils.formatPrice(WorkConsumptionDetailProductActivity.this, LMPriceUtils.getPrice(product.getListPrice(), product.getPurchasePrice()

                    )));

                    // After a hit, the description and price are locked to the catalogue values.
                    // The count buttons are wired so the user can still change the count.
                    setDisabledItems();
                    populateAddMinusCount();
                } else {
                    MobilForbrugItem item = new MobilForbrugItem();
                    item.setEnhed(product.getPriceUnit());
                    // Each looked-up line starts with a count of 1. The count can be changed later
                    // through the row's detail screen, which returns CONSUMPTION_AMOUNT.
                    item.setAntal(1);

                    UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
                    // The stored number follows the user's configured number type: the EAN number
                    // when the key is "EANnr", otherwise the LM number.
                    if (userConfig.getDefaultProductNumberTypeKey().equals("EANnr"))
                        item.setForbrugsnr(product.getEanNumber());
                    else
                        item.setForbrugsnr(product.getLmNumber());

                    item.setIndkobsPris(product.getPurchasePrice());
                    item.setListePris(product.getListPrice());
                    item.setBeskrivelse(product.getName());
                    item.setBilledeUrl(product.getPictureUrl());

                    // The line only enters the shared list here. RefreshList then rebuilds the
                    // adapter from that list.
                    ApplicationState.getInstance().addToForbrugsItemList(item);
                    RefreshList();
                }
            }

            @Override
            public boolean onError(Exception e) {
                // Any error reaches this branch, not only an unknown number, and the same
                // confirmation dialog is shown. The dialog cannot be dismissed without choosing an
                // answer.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WorkConsumptionDetailProductActivity.this);
                alertDialogBuilder.setTitle(getString(R.string.dialog_title_error))
                        .setCancelable(false);

                StringBuilder messageBuilder = new StringBuilder();
                messageBuilder.append("Varenummeret blev ikke fundet ");
                messageBuilder.append("\u00f8nsker du at oprette det alligevel?");
                alertDialogBuilder.setMessage(messageBuilder.toString());
                alertDialogBuilder.setPositiveButton("Ja",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // "Yes" in single mode unlocks description and price for manual
                                // entry. It keeps the typed number without the platform line
                                // separator, so a number that ended in the newline which triggered
                                // the lookup is stored without it.
                                if (singleMode) {
                                    enableItems();
                                    vareForbrugsItem.setForbrugsnr(productNumberValue.getText().toString().replace(System.getProperty("line.separator"), ""));
                                    productNumberValue.setText(vareForbrugsItem.getForbrugsnr());
                                    productNumberValue.clearFocus();
                                    productDescriptionValue.requestFocus();
                                } else {
                                    // "Yes" in multi mode collects the description, amount and
                                    // price in a second dialog.
                                    HandleUknownEntry(varenr);
                                }
                            }
                        })
                        .setNegativeButton("Nej",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // "No" in single mode empties number and description and
                                        // re-enables the number field for a new attempt. In multi
                                        // mode "No" only closes the dialog.
                                        if (singleMode) {
                                            vareForbrugsItem.setForbrugsnr("");
                                            vareForbrugsItem.setBeskrivelse("");
                                            productDescriptionValue.setText("");
                                            clearItems();
                                            productNumberValue.requestFocus();
                                        }
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                return true;
            }
        };

        Services.getInstance().getProductDetails(varenr, callBack, this, null);
    }

    /**
     * Builds a multi-mode line for a number the server did not return. Blank fields fall back to
     * the description "Ukendt vare", an amount of 1 and a purchase price of 1. For example,
     * leaving the amount empty and entering price 12.5 gives 1 unit at 12.5. The list price is
     * left at whatever a new MobilForbrugItem holds.
     */
    private void HandleUknownEntry(final String entry) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.unknown_product_consumption_title).setCancelable(false);
        alertDialogBuilder.setMessage(R.string.unknown_product_consumption_discriptions);
        final LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.unkown_product_consumption, null);

        final EditText discription = (EditText) dialogView.findViewById(R.id.productDescriptionValue);
        final EditText amount = (EditText) dialogView.findViewById(R.id.productAmountValue);
        final EditText price = (EditText) dialogView.findViewById(R.id.productPriceValue);

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                MobilForbrugItem item = new MobilForbrugItem();
                item.setForbrugsnr(entry);
                // Blankness is tested on trimmed text, but the untrimmed text is stored, so
                // surrounding spaces in a non-blank description are kept.
                item.setBeskrivelse(!discription.getText().toString().trim().isEmpty() ? discription.getText().toString() : "Ukendt vare");
                item.setAntal(!amount.getText().toString().trim().isEmpty() ? Float.parseFloat(amount.getText().toString()) : 1);
                item.setIndkobsPris(!price.getText().toString().trim().isEmpty() ? Float.parseFloat(price.getText().toString()) : 1);

                ApplicationState.getInstance().addToForbrugsItemList(item);
                RefreshList();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Rebuilds the adapter from the shared list and shows it. Invalidating the menu is needed
     * because the visibility of the correct and cancel actions depends on whether that list is
     * empty.
     */
    private void RefreshList() {
        consumptionLineAdapter.clear();
        consumptionLineAdapter.addAll(ApplicationState.getInstance().getForbrugsItemList());
        consumptionLineAdapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        supportInvalidateOptionsMenu();
    }

    /**
     * Resets the number field for a new entry and removes the price tap handler that enableItems
     * may have added, so the price can no longer be edited by hand.
     */
    private void clearItems() {
        productNumberValue.setText("");
        productNumberValue.setEnabled(true);
        productNumberValue.setFocusable(true);
        priceInfoGrid.setOnClickListener(null);
    }

    /**
     * Opens the form for a product that is not in the catalogue. The description becomes editable
     * and the price row opens the price prompt. Focus changes show or hide the soft keyboard after
     * 200 ms, posted on the view rather than run at once.
     */
    private void enableItems() {
        productDescriptionValue.setEnabled(true);
        productDescriptionValue.setFocusable(true);
        productDescriptionValue.setFocusableInTouchMode(true);

        productDescriptionValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    productDescriptionValue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(productDescriptionValue, 0);
                        }
                    }, 200);
                else
                    productDescriptionValue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(productDescriptionValue.getWindowToken(), 0);
                        }
                    }, 200);
            }
        });

        priceInfoGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindNumberDialog(textview_product_details_price, getString(R.string.price), getString(R.string.work_detail_info_detail), ADD_PRODUCT_PRICE);
            }
        });
    }

    /**
     * Opens the catalogue view for a product. A null entry means the single form's item, whose
     * number is used, with the amount parsed from the count text (for example "3.0" gives 3.0). A
     * list row passes its own entry and amount. The screen starts with request code 0.
     */
    private void getModelDataForProductDetail(final MobilForbrugItem entry) {

        CallBack callBack = new CallBack<ProductDetailsResponse>() {
            @Override
            public void onSuccess(final ProductDetailsResponse product) {
                Intent intent = new Intent();
                intent.setClass(WorkConsumptionDetailProductActivity.this, WorkConsumptionDetailKnownProductActivity.class);
                intent.putExtra("product", product);
                double amount = entry == null ? Double.valueOf((String) textview_cart_number_of_products.getText()) : entry.getAntal();
                intent.putExtra("amount", amount);
                startActivityForResult(intent, 0);
            }

            @Override
            public boolean onError(Exception e) {
                // A failed lookup here only shows an alert and opens nothing. A manually created
                // line has no catalogue entry to show.
                new LMAlert(WorkConsumptionDetailProductActivity.this, getString(R.string.dialog_title_error), "Kunne ikke hente informationerne omkring varen, er det et eget oprettet forbrug?").show();
                return true;
            }
        };

        Services.getInstance().getProductDetails((entry == null ? vareForbrugsItem.getForbrugsnr() : entry.getForbrugsnr()), callBack, this, null);
    }

    /**
     * Fetches the stock list before opening the chooser. The current stock id is passed along with
     * the list, and the choice comes back as request 150.
     */
    private void getStockListModelData(final TextView stockValueView) {
        CallBack callBack = new CallBack<MobilLagerListView>() {
            @Override
            public void onSuccess(MobilLagerListView stockList) {
                Intent intent = new Intent();
                intent.setClass(WorkConsumptionDetailProductActivity.this, StockListChooserActivity.class);
                intent.putExtra("StockList", stockList);
                intent.putExtra("StockId", vareForbrugsItem.getLagerId());
                startActivityForResult(intent, 150);
            }
        };

        Services.getInstance().GetLagerListe(callBack, this);
    }

    /**
     * Only RESULT_OK results are used. With data, the scan, stock (request 150) and
     * consumption-amount checks run in turn and are not exclusive. Without data, the picker's
     * selection is read from ApplicationState instead of from extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (data != null) {
                // A scan feeds the same path as a typed number. The number is shown, stored,
                // remembered so it is not looked up twice, and then looked up. In multi mode, a
                // hit adds a new line.
                if (data.getStringExtra("SCAN_RESULT") != null) {
                    String varenumber = data.getStringExtra("SCAN_RESULT");
                    productNumberValue.setText(varenumber);
                    vareForbrugsItem.setForbrugsnr(varenumber);
                    consumptionNumber = varenumber;
                    checkNumberOnServer(varenumber);
                }

                if (requestCode == 150) {
                    // The stock chooser's result must carry extras, and the id is stored both in
                    // the field and on the single item.
                    stockId = data.getExtras().getInt("StockId");
                    vareForbrugsItem.setLagerId(stockId);
                    stockValue.setText(data.getExtras().getString("StockValue"));
                }

                if (data.getStringExtra("CONSUMPTION_ID") != null) {
                    String consumtionId = data.getStringExtra("CONSUMPTION_ID");
                    // A missing amount defaults to 1.
                    double antal = data.getDoubleExtra("CONSUMPTION_AMOUNT", 1);

                    // In single mode the returned amount replaces the form's count. In multi mode
                    // it updates the matching listed line by its consumption id, and a blank id is
                    // ignored.
                    if (singleMode) {
                        vareForbrugsItem.setAntal(antal);
                        textview_cart_number_of_products.setText(String.format("%s", LMFormatUtil.formatNumberOfItems(antal)));
                    } else {
                        if (consumtionId.trim().isEmpty()) {
                            return;
                        }

                        ApplicationState.getInstance().UpdateForbrugsItemInList(consumtionId, antal);
                        RefreshList();
                    }
                }
            } else {
                if (singleMode) {
                    // A single-mode picker hands its chosen item over through
                    // ApplicationState.getForbrugsItem.
                    MobilForbrugItem item = ApplicationState.getInstance().getForbrugsItem();

                    // The stock is only taken over when the chosen item has one (non-zero), so
                    // choosing a product without a stock keeps the stock already selected.
                    if (item.getLagerId() != 0) {
                        vareForbrugsItem.setLagerId(item.getLagerId());
                        stockValue.setText(item.getLagerNavn());
                    }

                    vareForbrugsItem.setForbrugsnr(item.getForbrugsnr());
                    vareForbrugsItem.setBeskrivelse(item.getBeskrivelse());
                    vareForbrugsItem.setEnhed(item.getEnhed());
                    vareForbrugsItem.setListePris(item.getListePris());
                    vareForbrugsItem.setIndkobsPris(item.getIndkobsPris());

                    productNumberValue.setText(item.getForbrugsnr());
                    productDescriptionValue.setText(item.getBeskrivelse());
                    // The header reads "<price label>/<unit>", the same format onCreate uses for
                    // an existing item.
                    productEnhedHeader.setText(String.format("%s/%s", getString(R.string.price), item.getEnhed()));
                    textview_cart_price_unit.setText(item.getEnhed());
                    textview_product_details_price_label.setText(LMPriceUtils.getPriceLabel(this));
                    textview_product_details_price.setText(LMPriceUtils.formatPrice(this, LMPriceUtils.getPrice(item.getListePris(), item.getIndkobsPris())));

                    // Wires the count buttons, then hides the keyboard and locks the description
                    // and price, since these came from the picked product.
                    populateAddMinusCount();
                    setDisabledItems();
                } else {
                    // In multi mode, the first listed item's stock, when it has one, becomes the
                    // current stock, in the field too, as updateMultipleOnServer stamps from it.
                    List<MobilForbrugItem> itemList = ApplicationState.getInstance().getForbrugsItemList();

                    if (!itemList.isEmpty()) {
                        MobilForbrugItem item = itemList.get(0);

                        if (item.getLagerId() != 0) {
                            stockId = item.getLagerId();
                            vareForbrugsItem.setLagerId(stockId);
                            stockValue.setText(item.getLagerNavn());
                        }
                    }

                    RefreshList();
                }
            }
        }
    }


    /**
     * Sets up the screen in one of two shapes. With a MobilForbrugItem extra it shows that line,
     * editable only when the line is not readonly and AllowLineChange is true. Without one it
     * creates a new item and enables the product sources. Bundle getters return 0 or false for
     * absent keys, so a missing StockId leaves stockId at 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen name is reported before super.onCreate.
        FirebaseHelper.setScreenName(this, getString(R.string.track_worksheet_product));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_product_consumption_detail);
        initToolbar();
        if (getIntent().getExtras() != null) {
            vareForbrugsItem = (MobilForbrugItem) getIntent().getExtras().get("MobilForbrugItem");
            actionbarHeader = getIntent().getExtras().getString("ActionBarHeader");
            stockId = getIntent().getExtras().getInt("StockId");
            workNoteId = getIntent().getExtras().getInt("WorkNoteId");
            allowChange = getIntent().getExtras().getBoolean("AllowLineChange");
        }

        selectOneProductButton = (Button) findViewById(R.id.selectOneProductButton);
        selectMultiblesProductButton = (Button) findViewById(R.id.selectMultiblesProducksButton);
        productEnhedHeader = (TextView) findViewById(R.id.productEnhedHeader);
        gridStock = (RelativeLayout) findViewById(R.id.gridStock);
        stockValue = (TextView) findViewById(R.id.stockValue);
        View addProductFromStock = findViewById(R.id.addProductFromStock);
        View addProductFromFavorit = findViewById(R.id.addProductFromFavorit);
        View addProductFromDrillDown = findViewById(R.id.addProductFromDrillDown);
        View addProductFromBarcode = findViewById(R.id.addProductFromBarcode);

        productNumberValue = (EditText) findViewById(R.id.productNumberValue);
        productNumberValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        productDescriptionGrid = findViewById(R.id.ProductDescriptionGrid);
        productDescriptionValue = (EditText) findViewById(R.id.productDescriptionValue);
        productPriceCountGrid = findViewById(R.id.productPriceCountGrid);
        textview_product_details_price_label = (TextView) findViewById(R.id.textview_product_details_price_label);
        textview_product_details_price = (TextView) findViewById(R.id.textview_product_details_price);
        wrapper_remove_from_cart = (LinearLayout) findViewById(R.id.wrapper_remove_from_cart);
        wrapper_add_to_cart = (LinearLayout) findViewById(R.id.wrapper_add_to_cart);
        wrapper_cart_manual_number_of_products_entry = (LinearLayout) findViewById(R.id.wrapper_cart_manual_number_of_products_entry);
        textview_cart_number_of_products = (TextView) findViewById(R.id.textview_cart_number_of_products);
        textview_cart_price_unit = (TextView) findViewById(R.id.textview_cart_price_unit);
        priceInfoGrid = (LinearLayout) findViewById(R.id.price_info_wrapper);
        deleteButton = (Button) findViewById(R.id.deleteButton);
        Button showDetailButton = (Button) findViewById(R.id.buttonShowDetail);

        listView = (ListView) findViewById(R.id.productList);

        // The screen always opens in single mode. The mode buttons switch it later.
        singleMode = true;

        selectMultiblesProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMultibleProducts();
            }
        });

        selectOneProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOneProduct();
            }
        });

        // Triggers a lookup when the text ends in a newline, as a hardware key or scanner may
        // insert one. When the text is emptied, charAt(-1) throws, and the catch ignores it, so no
        // lookup happens.
        productNumberValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence charsequence, final int start, final int i1, final int i2) {
            }

            @Override
            public void beforeTextChanged(final CharSequence charsequence, final int start, final int i1, final int i2) {
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                try {
                    if (editable.charAt(editable.length() - 1) == '\n') {
                        // The comparison with consumptionNumber ignores case, so re-entering the
                        // last looked-up number does not cause a second request.
                        if (!consumptionNumber.equalsIgnoreCase(productNumberValue.getText().toString())) {
                            consumptionNumber = productNumberValue.getText().toString().toLowerCase();
                            checkNumberOnServer(consumptionNumber);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Handles the keyboard's Done action and a plain Enter key in the same way, looking up a
        // number that differs from the last one. Returning false lets the default editor handling
        // run as well.
        productNumberValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!consumptionNumber.equalsIgnoreCase(v.getText().toString())) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        consumptionNumber = v.getText().toString().toLowerCase();
                        checkNumberOnServer(consumptionNumber);
                    }
                    // Enter key pressed without an IME done action
                    else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        consumptionNumber = v.getText().toString().toLowerCase();
                        checkNumberOnServer(consumptionNumber);
                        // Focus is requested again after one second so the next number can be
                        // entered straight away.
                        productNumberValue.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                productNumberValue.requestFocus();
                            }
                        }, 1000);
                    }
                }
                return false;
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Deletes the item shown on the form. The button is made visible only when that
                // line is editable.
                UpdateOnServer(LMEnumUtils.WorkConsumtionRecordActionType.SLET);
            }
        });

        // Existing-item branch. Only the stock row and the count buttons can become active, and
        // only when the line is editable. The four product sources are dimmed to 0.275 and given
        // no click handlers, and the mode buttons are hidden.
        if (vareForbrugsItem != null) {
            showProduct = true;

            if (!vareForbrugsItem.isReadonly() && allowChange) {
                stockValue.setTextColor(getResources().getColor(R.color.black));
                addStockClick();
                populateAddMinusCount();
                deleteButton.setVisibility(View.VISIBLE);
            }

            setDisabledItems();
            addProductFromStock.setAlpha(0.275f);
            addProductFromFavorit.setAlpha(0.275f);
            addProductFromDrillDown.setAlpha(0.275f);
            addProductFromBarcode.setAlpha(0.275f);
            selectMultiblesProductButton.setVisibility(View.GONE);
            selectOneProductButton.setVisibility(View.GONE);

            stockValue.setText(vareForbrugsItem.getLagerNavn());
            setTitle(actionbarHeader);
            productDescriptionValue.setText(vareForbrugsItem.getBeskrivelse());
            textview_product_details_price_label.setText(LMPriceUtils.getPriceLabel(this));
            textview_product_details_price.setText(LMPriceUtils.formatPrice(this, LMPriceUtils.getPrice(vareForbrugsItem.getListePris(), vareForbrugsItem.getIndkobsPris()

            )));
            textview_cart_number_of_products.setText(LMFormatUtil.formatNumberOfItems(vareForbrugsItem.getAntal()));
            textview_cart_price_unit.setText(vareForbrugsItem.getEnhed());
            productEnhedHeader.setText(String.format("%s/%s", getString(R.string.price), vareForbrugsItem.getEnhed()));

            // For a product not known to the catalogue, the detail button's background is faded.
            if (!vareForbrugsItem.isKendtVare()) {
                showDetailButton.getBackground().setAlpha(70);
                showDetailButton.setOnClickListener(null);
            }

        } else {
            showProduct = false;
            addProductFromStock.setAlpha(1f);
            addProductFromFavorit.setAlpha(1f);
            addProductFromDrillDown.setAlpha(1f);
            addProductFromBarcode.setAlpha(1f);

            // Like the description field in enableItems, the number field shows or hides the soft
            // keyboard 200 ms after gaining or losing focus.
            productNumberValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        productNumberValue.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(productNumberValue, 0);
                            }
                        }, 200);
                    else
                        productNumberValue.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(productNumberValue.getWindowToken(), 0);
                            }
                        }, 200);
                }
            });

            productDescriptionValue.setEnabled(false);
            productDescriptionValue.setFocusable(false);
            productDescriptionValue.setFocusableInTouchMode(false);

            // The new item starts with a count of 1, list and purchase price of 1, the user's id,
            // the default stock from the configuration, this work note, and a fresh control id.
            // Start, end and fitter name are blank.
            vareForbrugsItem = new MobilForbrugItem();
            UserConfigResponse config = ApplicationState.getInstance().getUserConfig();
            vareForbrugsItem.setMontoerid(config.getUserId());
            vareForbrugsItem.setAntal(1);
            vareForbrugsItem.setListePris(1);
            vareForbrugsItem.setIndkobsPris(1);
            // Integer.valueOf requires the selected key to be a decimal number. For example, "3"
            // gives stock id 3.
            vareForbrugsItem.setLagerId(Integer.valueOf(config.getStdStocksKeyValueList().getSelectedKey()));
            vareForbrugsItem.setLagerNavn(config.getStdStocksKeyValueList().getSelectedValue());
            vareForbrugsItem.setArbejdssedelId(workNoteId);
            vareForbrugsItem.setEkstra(false);
            vareForbrugsItem.setReadonly(false);
            vareForbrugsItem.setKontrolId(UUID.randomUUID().toString());
            vareForbrugsItem.setMontoerNavn("");
            vareForbrugsItem.setForbrugsType(0);
            vareForbrugsItem.setSlut("");
            vareForbrugsItem.setStart("");

            // "1.0" matches what String.valueOf(double) produces, so the plus and minus buttons
            // can parse it straight back.
            textview_cart_number_of_products.setText("1.0");
            textview_cart_price_unit.setText("STK");
            productEnhedHeader.setText(String.format("%s/STK", getString(R.string.price)));

            // Each product source opens LmTabActivity with request code 0. The action string tells
            // it whether to return one item or to fill the multi list, depending on the current
            // mode.
            addProductFromStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(WorkConsumptionDetailProductActivity.this, LmTabActivity.class);

                    if (singleMode) {
                        intent.setAction("ACTION_CONSUMTION_STOCKS_SELECT");
                    } else {
                        intent.setAction("ACTION_MULTI_CONSUMTION_STOCKS_SELECT");
                    }

                    startActivityForResult(intent, 0);
                }
            });

            addProductFromFavorit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(WorkConsumptionDetailProductActivity.this, LmTabActivity.class);

                    if (singleMode) {
                        intent.setAction("ACTION_CONSUMTION_FAVOURITES_SELECT");
                    } else {
                        intent.setAction("ACTION_MULTI_CONSUMTION_FAVOURITES_SELECT");
                    }


                    startActivityForResult(intent, 0);
                }
            });

            addProductFromDrillDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent().setClass(WorkConsumptionDetailProductActivity.this, LmTabActivity.class);

                    if (singleMode) {
                        intent.setAction("ACTION_CONSUMTION_PRODUCT_HIERARCHY_SELECT");
                    } else {
                        intent.setAction("ACTION_MULTI_CONSUMTION_PRODUCT_HIERARCHY_SELECT");
                    }

                    startActivityForResult(intent, 0);
                }
            });

            // The scanner is opened through an intent action named in resources. If no app handles
            // it, the user is offered a download instead, and a scan returns SCAN_RESULT to
            // onActivityResult.
            addProductFromBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(getString(R.string.barcode_open_url));
                        startActivityForResult(i, 0);
                    } catch (ActivityNotFoundException e) {
                        showDownloadDialog();
                    }
                }
            });

            if (ApplicationState.getInstance().getUserConfig().getStdStocksKeyValueList().getSelectedValue() != null) {
                String valueFromKey = LMPreferenceUtils.getValueFromKey(
                        String.valueOf(Integer.valueOf(ApplicationState.getInstance().getUserConfig().getStdStocksKeyValueList().getSelectedKey())),
                        ApplicationState.getInstance().getUserConfig().getStdStocks());

                if (!valueFromKey.equals("")) {
                    vareForbrugsItem.setLagerId(Integer.valueOf(ApplicationState.getInstance().getUserConfig().getStdStocksKeyValueList().getSelectedKey()));
                    stockId = vareForbrugsItem.getLagerId();
                    vareForbrugsItem.setLagerNavn(valueFromKey);
                    stockValue.setTextColor(getResources().getColor(R.color.black));
                    stockValue.setText(valueFromKey);
                } else if (stockId != 0) {
                    populateStockValueFromWorkNote();
                }
            } else {
                if (stockId != 0) {
                    populateStockValueFromWorkNote();
                }
            }

            // A new item can always change its stock and count.
            addStockClick();
            populateAddMinusCount();
        }

        if (showProduct)
            showDetailButton.setText("Se vare i katalog");

        // For an existing item, the button opens its catalogue entry. For a new item, it hides the
        // keyboard and looks up the typed number as it stands, without lowercasing it.
        showDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showProduct)
                    getModelDataForProductDetail(null);
                else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(productNumberValue.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    consumptionNumber = productNumberValue.getText().toString();
                    checkNumberOnServer(productNumberValue.getText().toString());
                }
            }
        });

        // A tapped row opens the catalogue view for that line, and the amount chosen there returns
        // as CONSUMPTION_AMOUNT with the line's id.
        consumptionLineAdapter = new ConsumptionLineAdapter(this, true, new ConsumptionLineAdapter.OnRowClickedListener() {
            @Override
            public void rowClicked(MobilForbrugItem item) {
                getModelDataForProductDetail(item);
            }
        });
        listView.setAdapter(consumptionLineAdapter);
    }

    /**
     * In multi mode the list is rebuilt on each resume, so changes made to the shared list while
     * another screen was in front are shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!singleMode) {
            RefreshList();
        }
    }

    /**
     * Switches to the one-product form and hides the list. Clearing the number field fires the
     * text watcher on empty text, which does nothing. The shared list is kept, so its lines return
     * when multi mode is chosen again. Delete mode on the rows is turned off so the menu shows
     * neither correct nor cancel.
     */
    private void selectOneProduct() {
        singleMode = true;
        productNumberValue.setText("");
        selectOneProductButton.setBackgroundColor(getResources().getColor(R.color.blue_gray));
        selectOneProductButton.setTextColor(getResources().getColor(R.color.white_button_text));
        selectMultiblesProductButton.setBackgroundColor(getResources().getColor(R.color.white_gray));
        selectMultiblesProductButton.setTextColor(getResources().getColor(R.color.blue_gray));
        productEnhedHeader.setVisibility(View.VISIBLE);
        productDescriptionGrid.setVisibility(View.VISIBLE);
        productPriceCountGrid.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        // The delete button comes back only for a line that may be changed, the same condition
        // onCreate uses.
        if (!vareForbrugsItem.isReadonly() && allowChange) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        consumptionLineAdapter.setEnableDeleteForAll(false);
        invalidateOptionsMenu();
    }

    /**
     * Switches to list mode by hiding the form and the delete button. Delete mode on the rows is
     * not changed here.
     */
    private void selectMultibleProducts() {
        singleMode = false;
        productNumberValue.setText("");
        selectOneProductButton.setBackgroundColor(getResources().getColor(R.color.white_gray));
        selectOneProductButton.setTextColor(getResources().getColor(R.color.blue_gray));
        selectMultiblesProductButton.setBackgroundColor(getResources().getColor(R.color.blue_gray));
        selectMultiblesProductButton.setTextColor(getResources().getColor(R.color.white_button_text));
        productEnhedHeader.setVisibility(View.GONE);
        productDescriptionGrid.setVisibility(View.GONE);
        productPriceCountGrid.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * All three actions are always inflated. onPrepareOptionsMenu decides which are shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_correct, menu);
        getMenuInflater().inflate(R.menu.menu_cancel, menu);
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Correct shows only in multi mode with a non-empty list and delete mode off. Cancel shows
        // whenever the list is non-empty and delete mode is on. Save shows for a new item, or for
        // an existing one that is not readonly when AllowLineChange is true. For example, an
        // existing readonly line gives false || false, so save is hidden.
        menu.findItem(R.id.menu_correct).setVisible(!singleMode && !ApplicationState.getInstance().getForbrugsItemList().isEmpty() && !consumptionLineAdapter.isEnableDelete());
        menu.findItem(R.id.menu_cancel).setVisible(!ApplicationState.getInstance().getForbrugsItemList().isEmpty() && consumptionLineAdapter.isEnableDelete());
        menu.findItem(R.id.menu_save).setVisible(!showProduct || !vareForbrugsItem.isReadonly() && allowChange);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_save: {
                // A non-zero id means the line already exists on the server, so save updates it
                // whatever the mode.
                if (vareForbrugsItem.getId() != 0) {
                    UpdateOnServer(LMEnumUtils.WorkConsumtionRecordActionType.OPDATER);
                } else {
                    if (singleMode) {
                        // A new single line needs both a number and a description. The field texts
                        // are copied onto the item just before it is sent, replacing anything a
                        // lookup stored.
                        if (!productNumberValue.getText().toString().equals("") && !productDescriptionValue.getText().toString().equals("")) {

                            vareForbrugsItem.setForbrugsnr(productNumberValue.getText().toString());
                            vareForbrugsItem.setBeskrivelse(productDescriptionValue.getText().toString());
                            UpdateOnServer(LMEnumUtils.WorkConsumtionRecordActionType.OPRET);
                        } else {
                            // The message lists each missing field on its own, so it contains one
                            // or two sentences.
                            StringBuilder errorMessageBuilder = new StringBuilder();

                            if (productNumberValue.getText().toString().equals(""))
                                errorMessageBuilder.append("Der skal v\u00e6re et ForbrugsNr udfyldt \n");
                            if (productDescriptionValue.getText().toString().equals(""))
                                errorMessageBuilder.append("Der skal v\u00e6re en betegnelse for varen!");

                            new LMAlert(this, getString(R.string.dialog_title_error), errorMessageBuilder.toString()).show();
                        }
                    } else {
                        // In multi mode, all lines in the shared list are created. The list is
                        // emptied only when finish runs.
                        updateMultipleOnServer(ApplicationState.getInstance().getForbrugsItemList());
                    }
                }
            }
            break;

            // Turns on delete mode for every row. With an empty list, an alert is shown instead.
            case R.id.menu_correct: {
                if (ApplicationState.getInstance().getForbrugsItemList().isEmpty())
                    new LMAlert(this, getString(R.string.dialog_title_error), getString(R.string.shoppingcart_empty)).show();
                else {
                    consumptionLineAdapter.setEnableDeleteForAll(true);
                    supportInvalidateOptionsMenu();
                }
            }
            break;

            // Leaves delete mode without changing the list.
            case R.id.menu_cancel: {
                consumptionLineAdapter.setEnableDeleteForAll(false);
                supportInvalidateOptionsMenu();
            }
            break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Wires the count controls. Minus and plus parse the displayed count and write the result to
     * both the item and the text, so "2.0" becomes 1.0 or 3.0. There is no lower bound, so 0.0
     * minus one gives -1.0. The middle area opens the prompt for typing a count.
     */
    private void populateAddMinusCount() {
        wrapper_remove_from_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vareForbrugsItem.setAntal(Double.valueOf((String) textview_cart_number_of_products.getText()) - 1);
                textview_cart_number_of_products.setText(String.valueOf(Double.valueOf((String) textview_cart_number_of_products.getText()) - 1));
            }
        });

        wrapper_add_to_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vareForbrugsItem.setAntal(Double.valueOf((String) textview_cart_number_of_products.getText()) + 1);
                textview_cart_number_of_products.setText(String.valueOf(Double.valueOf((String) textview_cart_number_of_products.getText()) + 1));
            }
        });

        wrapper_cart_manual_number_of_products_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindNumberDialog(textview_cart_number_of_products, getString(R.string.count), getString(R.string.work_detail_info_detail), ADD_PRODUCT_NUMBER);
            }
        });
    }

    /**
     * Uses the stock from the intent's StockId. Its name is looked up from the configured standard
     * stocks, and the looked-up text is both stored on the item and displayed.
     */
    private void populateStockValueFromWorkNote() {
        vareForbrugsItem.setLagerId(stockId);
        vareForbrugsItem.setLagerNavn(LMPreferenceUtils.getValueFromKey(String.valueOf(stockId), ApplicationState.getInstance().getUserConfig().getStdStocks()));
        stockValue.setTextColor(getResources().getColor(R.color.black));
        stockValue.setText(LMPreferenceUtils.getValueFromKey(String.valueOf(stockId), ApplicationState.getInstance().getUserConfig().getStdStocks()));
    }

    /**
     * Hides the keyboard for whichever view holds focus, then locks the description and removes
     * the price tap handler, so a looked-up product keeps its catalogue text and price.
     */
    private void setDisabledItems() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        productDescriptionValue.setEnabled(false);
        productDescriptionValue.setFocusable(false);
        priceInfoGrid.setOnClickListener(null);
    }

    /**
     * Offers to install the scanner app. "Yes" opens the store link from resources and, if nothing
     * can open that link, the direct link. "No" just closes the dialog.
     */
    private void showDownloadDialog() {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
        downloadDialog.setTitle(R.string.barcode_download_zxing);
        downloadDialog.setMessage(R.string.barcode_install_zxing);
        downloadDialog.setIcon(android.R.drawable.ic_dialog_alert);
        downloadDialog.setPositiveButton(R.string.shop_detail_error_yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse(getString(R.string.barcode_zxing_market));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Uri uriDirect = Uri.parse(getString(R.string.barcode_zxing_direct));
                    Intent intentDirect = new Intent(Intent.ACTION_VIEW, uriDirect);
                    startActivity(intentDirect);
                }
            }
        });
        downloadDialog.setNegativeButton(R.string.shop_detail_error_no_button, null);
        downloadDialog.show();
    }
}
