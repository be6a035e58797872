/*
 * Manages a scan list in which each scanned or typed product number becomes a registration line
 * stored through ORMLite and an item in a shared in-memory list held by ApplicationState. Input
 * comes from the text field, from an external barcode scanner activity, or from edit screens
 * returning through onActivityResult. Each of these paths ends in addNewProduct, updateProduct or
 * deleteFromLists, which keep the shared list, the duplicate list, the id-to-number map and the
 * stored lines in step. While online, a line gets a product-detail lookup; lookups run one at a
 * time from a FIFO queue, and each finished lookup starts the next. The visible list is a reversed
 * copy rebuilt by updateListViewWithAdapter, showing either all items or only the duplicates.
 */
package dk.telravio.android.control.scanner;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import dk.telravio.android.R;
import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.control.OrmLiteBaseAppCompatActivity;
import dk.telravio.android.control.database.DatabaseHelper;
import dk.telravio.android.control.database.MobilScannerGenericLine;
import dk.telravio.android.control.database.MobilScannerGenericRegParmObj;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.data.model.DetailProductWithExtras;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMNetworkUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.json.model.response.ProductDetailsResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * The activity is registered as an internet-change observer only between onResume and onPause.
 */
public class ScannerGenericActivity extends OrmLiteBaseAppCompatActivity<DatabaseHelper> implements ApplicationState.InternetChangedObserver {

    public static final int ALPHA_DISABLE = 70;
    public static final int ALPHA_ENABLE = 255;

    /**
     * Request codes let onActivityResult tell apart results from the product screen, the scanner
     * app, the info screen and the unknown-product screen.
     */
    private final int REQUEST_CODE_PRODUCT_DETAIL = 120;
    private final int REQUEST_CODE_PRODUCT_SCAN = 150;
    private final int REQUEST_CODE_RETURN = 200;
    private final int REQUEST_CODE_UNKNOWN_DETAIL = 110;

    private RelativeLayout doubleCheckContainer;
    private Button btn_Continue;
    private CheckBox checkBoxDuplicateItem;
    private EditText editTextScannerInput;
    private LinearLayout listFooterView;
    private ListView listViewContainer;
    private Dao<MobilScannerGenericLine, Integer> regLineDataDao;
    private Dao<MobilScannerGenericRegParmObj, Integer> regObjDataDao;

    /**
     * Pending product-detail lookups in FIFO order; the head is the task currently running, and it
     * is removed only when its callback fires, which then starts the next one.
     */
    private Queue<AsyncGetProductDetail> aSyncProductDetailsQueue = new LinkedList<>();
    /**
     * Set by onPause when it discards queued lookups, so onResume knows to queue new ones through
     * onInternetChanged.
     */
    private boolean lookupsDropped = false;
    private ScannerGenericLineAdapter listViewAdapter;
    /**
     * Items whose product number appears on more than one line; both the earlier and the later
     * line are kept, and rebuildDoubleItemList replaces the whole list object.
     */
    private ArrayList<DetailProductWithExtras> doubleItemList = new ArrayList<>();
    /**
     * Toggled by the ok/correct menu items; passed to the adapter to show delete controls and used
     * by onPrepareOptionsMenu to pick which of those two items is shown.
     */
    private boolean isInDeleteMode = false;
    /**
     * Guards the 30-second checkInternet loop; onPause clears it so the next scheduled run does
     * not reschedule itself.
     */
    private boolean mayRunCheckInternet = false;
    /**
     * Maps line id to product number; addNewProduct looks up numbers here to detect duplicates,
     * and onResume rebuilds it from the shared list.
     */
    private HashMap<Integer, String> scannerHashList = new HashMap<>();

    /**
     * The list object held by the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter sees the new content after invalidateViews.
     */
    private ArrayList<DetailProductWithExtras> viewList = new ArrayList<>();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FirebaseHelper.setScreenName(this, getString(R.string.track_scanner));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scanner_generic_base);

        initToolbar();
        setTitle("Scanner liste");

        doubleCheckContainer = findViewById(R.id.doubleCheckContainer);
        // Hidden at start; shown only once a duplicate product number is found.
        doubleCheckContainer.setVisibility(View.GONE);

        editTextScannerInput = findViewById(R.id.editTextScannerInput);
        editTextScannerInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editTextScannerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignorer
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignorer
            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Clearing the field below re-enters this watcher with empty text; charAt(-1)
                    // then throws and the empty catch absorbs it, so nothing is added.
                    if (s.charAt(s.length() - 1) == '\n') {
                        Editable text = editTextScannerInput.getText();
                        // Trimming drops the trailing newline, and lowercasing matches the editor
                        // action and scan result paths, which also lowercase before numbers are
                        // compared.
                        addNewProduct(text.toString().trim().toLowerCase());
                        editTextScannerInput.setText("");
                    }
                } catch (Exception ex) {
                    // TODO: handle exception
                }
            }
        });
        editTextScannerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the Done action and a hardware Enter key add the field's text, lowercased,
                // as one product and then clear the field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addNewProduct(v.getText().toString().toLowerCase());
                    editTextScannerInput.setText("");
                } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    addNewProduct(v.getText().toString().toLowerCase());
                    editTextScannerInput.setText("");
                    // give the focus back to the input field after a short delay
                    editTextScannerInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editTextScannerInput.requestFocus();
                        }
                    }, 1000);
                }
                // Returning false leaves the event unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });
        editTextScannerInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // show the keyboard when the edit text is focused
                    editTextScannerInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editTextScannerInput, 0);
                        }
                    }, 200);
                } else {
                    // hide the keyboard when the edit text loses focus
                    editTextScannerInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editTextScannerInput.getWindowToken(), 0);
                        }
                    }, 200);
                }
            }
        });

        // Focus starts on the input so a scan can be entered at once; the focus listener above
        // handles the keyboard.
        editTextScannerInput.requestFocus();

        ImageView imageViewScannerIcon = findViewById(R.id.imageViewScannerIcon);
        imageViewScannerIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    FirebaseHelper.registerEvent(getApplicationContext(), getString(R.string.track_scanner_button));

                    // The action string comes from a resource; a matching scanner app returns the
                    // code in the SCAN_RESULT extra, handled under REQUEST_CODE_PRODUCT_SCAN.
                    Intent intent = new Intent(getString(R.string.barcode_open_url));
                    startActivityForResult(intent, REQUEST_CODE_PRODUCT_SCAN);

                } catch (ActivityNotFoundException anfe) {

                    // No installed activity handles the scan action, so the user is offered an
                    // install.
                    showDownloadDialog();
                }
            }
        });

        listViewContainer = findViewById(R.id.listViewContainer);
        // Inflating with the list as parent but not attached gives the footer list-appropriate
        // layout params; onResume later replaces this footer with a fresh one.
        listFooterView =
                (LinearLayout) getLayoutInflater().inflate(R.layout.scanner_generic_footer, listViewContainer, false);
        listViewContainer.addFooterView(listFooterView);

        btn_Continue = listFooterView.findViewById(R.id.btn_Continiue);
        btn_Continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent newActivity = new Intent();
                newActivity.setClass(ScannerGenericActivity.this, ScannerGenericInfoActivity.class);

                // An OK result from the info screen closes this screen as well, in
                // onActivityResult.
                startActivityForResult(newActivity, REQUEST_CODE_RETURN);
            }
        });

        // The DAOs are needed by setCurrentRegistration right below and by later updates and
        // deletes.
        try {
            regLineDataDao = getHelper().getRegLineDao();
            regObjDataDao = getHelper().getRegObjDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Loads or creates the registration for the current user into ApplicationState before the
        // shared list is built from its lines.
        setCurrentRegistration();

        ScannerGenericLineAdapter.OnRowClickedListener onRowClickedListener = new ScannerGenericLineAdapter.OnRowClickedListener() {
            @Override
            public void rowClicked(DetailProductWithExtras detailProductWithExtras) {
                Intent newActivity = new Intent();

                // A null details response marks a product the lookup has not resolved, so it opens
                // the unknown-product screen instead of the product screen.
                if (detailProductWithExtras.getProductDetailsResponse() == null) {
                    newActivity.setClass(ScannerGenericActivity.this, ScannerGenericProductUnknownActivity.class);
                    // putExtra with an object requires DetailProductWithExtras to be Serializable
                    // or Parcelable; the edited copy comes back in onActivityResult.
                    newActivity.putExtra("DetailProductWithExtras", detailProductWithExtras);

                    startActivityForResult(newActivity, REQUEST_CODE_UNKNOWN_DETAIL);
                } else {
                    newActivity.setClass(ScannerGenericActivity.this, ScannerGenericProductActivity.class);
                    newActivity.putExtra("DetailProductWithExtras", detailProductWithExtras);

                    startActivityForResult(newActivity, REQUEST_CODE_PRODUCT_DETAIL);
                }
            }
        };

        ScannerGenericLineAdapter.OnCountClickedListener onCountClickedListener = new ScannerGenericLineAdapter.OnCountClickedListener() {
            @Override
            public void countClicked(DetailProductWithExtras detailProductWithExtras) {
                // Each tap on the count adds one; for example, an amount of 2 becomes 3, written
                // to the shared list, the duplicate list and every stored line with the same id.
                double amount = detailProductWithExtras.getAmount() + 1;

                for (int i = 0; i < ApplicationState.getInstance().getScannedProductDetailList().size(); i++) {
                    if (ApplicationState.getInstance().getScannedProductDetailList().get(i).getId() == detailProductWithExtras.getId()) {
                        ApplicationState.getInstance().getScannedProductDetailList().get(i).
                                setAmount(amount);
                        break;
                    }
                }

                for (int i = 0; i < doubleItemList.size(); i++) {
                    if (doubleItemList.get(i).getId() == detailProductWithExtras.getId()) {
                        doubleItemList.get(i).
                                setAmount(amount);
                        break;
                    }
                }

                // The new amount is persisted through the registration's line collection so it
                // outlasts this screen.
                for (MobilScannerGenericLine regLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
                    if (regLine.getId() == detailProductWithExtras.getId()) {
                        regLine.setAmount(amount);
                        try {
                            ApplicationState.getInstance().getRegObject().getRegLines().update(regLine);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                updateListViewWithAdapter();
            }
        };

        ScannerGenericLineAdapter.OnDeleteClickListener onDeleteClickListener = new ScannerGenericLineAdapter.OnDeleteClickListener() {
            @Override
            public void deleteClicked(DetailProductWithExtras detailProductWithExtras) {
                // Removes the item from the shared list, the duplicate list, the database and the
                // id map in one call.
                deleteFromLists(detailProductWithExtras.getId());

                // With no duplicates left, the duplicate filter area is hidden.
                if (doubleItemList.size() == 0) {
                    doubleCheckContainer.setVisibility(View.GONE);
                }

                updateListViewWithAdapter();
                // The footer is hidden once the list becomes empty.
                addRemoveFooterBasedOnElementsInList();
            }
        };

        checkBoxDuplicateItem = findViewById(R.id.checkBoxDuplicateItem);
        checkBoxDuplicateItem.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The duplicate list is recomputed from scratch on each toggle, so it reflects
                // edits made since the last scan.
                rebuildDoubleItemList();

                if (doubleItemList.size() == 0) {
                    doubleCheckContainer.setVisibility(View.GONE);
                } else {
                    doubleCheckContainer.setVisibility(View.VISIBLE);
                }

                // If the box was checked but no duplicates exist, updateListViewWithAdapter
                // unchecks it, which fires this listener again with the box unchecked.
                updateListViewWithAdapter();
            }
        });

        // The shared list lives in ApplicationState across screens; it is filled from the stored
        // lines only when empty, and a lookup is queued for each line only if a connection is
        // present now.
        if (ApplicationState.getInstance().getScannedProductDetailList().size() == 0) {
            for (MobilScannerGenericLine regLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
                ApplicationState.getInstance().getScannedProductDetailList().
                        add(new DetailProductWithExtras(regLine));
                if (LMNetworkUtils.checkInternetConnection(ScannerGenericActivity.this)) {
                    addCheckRecordTaskToQueue(createAsyncTaskCheckRecord(regLine));
                }
            }
        }
        // The view shows newest first, so a reversed copy is added; the shared list keeps scan
        // order.
        ArrayList<DetailProductWithExtras> reversedList = new ArrayList<>(ApplicationState.getInstance().getScannedProductDetailList());
        Collections.reverse(reversedList);
        viewList.addAll(reversedList);

        listViewAdapter = new ScannerGenericLineAdapter(ScannerGenericActivity.this, viewList, onRowClickedListener, onCountClickedListener, onDeleteClickListener);

        listViewContainer.setAdapter(listViewAdapter);
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listViewContainer);
    }

    /**
     * All four menu files are inflated together; which of ok and correct is visible is then set in
     * onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        getMenuInflater().inflate(R.menu.menu_correct, menu);
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        getMenuInflater().inflate(R.menu.menu_delete, menu);

        return super.onCreateOptionsMenu(menu);
   }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of ok and correct is visible: ok while in delete mode, correct otherwise.
        menu.findItem(R.id.menu_ok).setVisible(isInDeleteMode);
        menu.findItem(R.id.menu_correct).setVisible(!isInDeleteMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the menu is registered on a ListView, which supplies adapter
        // context info with the row position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        DetailProductWithExtras mobileProduct = listViewAdapter.getItem(info.position);

        ProductDetailsResponse productDetailsResponse = mobileProduct.getProductDetailsResponse();

        // The name and getLmNumber value from the lookup response are preferred when there is one;
        // otherwise the scanned values are shown.
        String title = mobileProduct.getProductName();
        String partNo = mobileProduct.getProductNumber();

        if (productDetailsResponse != null) {
            title = productDetailsResponse.getName();
            partNo = productDetailsResponse.getLmNumber();
        }

        menu.setHeaderTitle(title);

        if (!partNo.equals("")) {
            // The copy item is added only for a non-empty part number; its item id is the row
            // position, though onContextItemSelected reads the position from the menu info.
            menu.add(Menu.NONE, info.position, Menu.NONE,
                    getApplicationContext().getResources().getString(R.string.list_context_menu_copy_part_no));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        DetailProductWithExtras mobileProduct = listViewAdapter.getItem(info.position);

        ProductDetailsResponse productDetailsResponse = mobileProduct.getProductDetailsResponse();

        // The part number is resolved the same way as in onCreateContextMenu, so the copied value
        // matches the menu.
        String partNo = mobileProduct.getProductNumber();

        if (productDetailsResponse != null) {
            partNo = productDetailsResponse.getLmNumber();
        }

        // copy to clipboard
        if (!partNo.equals("")) {

            // Uses the text clipboard API from android.text, which takes a plain string.
            ClipboardManager clipboard =
                    (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(partNo);
        }

        // Returning true marks the selection as handled.
        return true;
    }

    @Override
    public void onInternetChanged() {
        // Only lines whose item still lacks a details response get a new lookup; items already
        // resolved are skipped.
        if (ApplicationState.getInstance().isHasInternet()) {
            for (MobilScannerGenericLine regLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
                for (DetailProductWithExtras detailProductWithExtras : ApplicationState.getInstance().getScannedProductDetailList()) {
                    // Ids link a stored line to its list item; the inner break stops after the
                    // first item with that id that needs a lookup.
                    if (detailProductWithExtras.getId() == regLine.getId()) {
                        if (detailProductWithExtras.getProductDetailsResponse() == null) {
                            addCheckRecordTaskToQueue(createAsyncTaskCheckRecord(regLine));

                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_delete:
                LMAlert lmAlert = new LMAlert(ScannerGenericActivity.this, getString(R.string.dialog_title_info),
                        "Er du sikker p\u00e5 at du vil slette alle linier?", true);
                lmAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ids are collected first, so deleteFromLists, which deletes through the
                        // DAO, does not run while the line collection is being iterated.
                        ArrayList<Integer> listToDelete = new ArrayList<>();
                        for (MobilScannerGenericLine regLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
                            listToDelete.add(regLine.getId());
                        }
                        for (Integer id : listToDelete) {
                            deleteFromLists(id);
                        }

                        // After all lines are gone, the footer hides and the duplicate area is
                        // hidden directly.
                        updateListViewWithAdapter(isInDeleteMode);
                        addRemoveFooterBasedOnElementsInList();
                        doubleCheckContainer.setVisibility(View.GONE);
                    }
                });
                lmAlert.show();
                return true;
            case R.id.menu_ok:
            case R.id.menu_correct:
                // Both items flip the same flag; supportInvalidateOptionsMenu then reruns
                // onPrepareOptionsMenu so the other item appears.
                isInDeleteMode = !isInDeleteMode;
                updateListViewWithAdapter(isInDeleteMode);

                supportInvalidateOptionsMenu();

                return true;
            case R.id.menu_refresh:
                // Lookups need a user token; without one, the dialog's Ok closes this screen and
                // opens the login screen.
                if (ApplicationState.getInstance().getUserToken() == null) {
                    LMAlert dialog = new LMAlert(ScannerGenericActivity.this, getString(R.string.dialog_title_info),
                            "Du er ikke logget p\u00e5, du skal v\u00e6re logget p\u00e5 for at kunne hente informationerne omkring produkter p\u00e5 serveren");
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            final Intent intent = new Intent();
                            intent.setClass(ScannerGenericActivity.this, LogonActivity.class);
                            startActivity(intent);
                        }
                    });
                    dialog.show();
                } else if (LMNetworkUtils.checkInternetConnection(ScannerGenericActivity.this)) {
                    // Stores the result of a fresh connectivity check in the shared state.
                    ApplicationState.getInstance().setHasInternet(LMNetworkUtils.checkInternetConnection(ScannerGenericActivity.this));
                } else {
                    LMAlert alert = new LMAlert(ScannerGenericActivity.this, getString(R.string.dialog_title_info),
                            "Du har ikke internet forbindelse og kan derfor ikke refreshe produktinformationerne fra serveren");
                    alert.show();
                }

                // break rather than return lets the refresh case continue to the superclass
                // handler.
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pending lookups are dropped when leaving the screen. Lines still without a response get
        // new lookups through onInternetChanged on resume.
        if (aSyncProductDetailsQueue.size() > 0) {
            // Only the head has been started, so it alone is cancelled; the rest were never
            // executed.
            aSyncProductDetailsQueue.element().cancel(true);
            aSyncProductDetailsQueue.clear();
            lookupsDropped = true;
        }

        // Stops observing connectivity and lets the 30-second check loop end after its next run.
        ApplicationState.getInstance().removeInternetChangedObserver(this);
        mayRunCheckInternet = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        FirebaseHelper.getInstance();
        FirebaseHelper.setScreenName(this, "Scanner");

        // The flag is set before checkInternet so the scheduled runs keep rescheduling.
        mayRunCheckInternet = true;
        ApplicationState.getInstance().addInternetChangedObserver(this);

        checkInternet();

        // The id map is rebuilt on each resume from the shared list, which edit screens may have
        // changed; if the shared list is empty, it is first refilled from the stored lines.
        scannerHashList.clear();

        if (ApplicationState.getInstance().getScannedProductDetailList().size() > 0) {
            for (DetailProductWithExtras detailProductWithExtras : ApplicationState.getInstance().getScannedProductDetailList()) {
                scannerHashList.put(detailProductWithExtras.getId(), detailProductWithExtras.getProductNumber());
            }
        } else {
            for (MobilScannerGenericLine regLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
                ApplicationState.getInstance().getScannedProductDetailList().
                        add(new DetailProductWithExtras(regLine));
                // Stored lines supply the number through getVareNr, the same value passed to each
                // lookup.
                scannerHashList.put(regLine.getId(), regLine.getVareNr());
            }
        }

        // Duplicates are recomputed so the filter area's visibility below matches the current
        // data.
        rebuildDoubleItemList();

        if (doubleItemList.size() == 0) {
            doubleCheckContainer.setVisibility(View.GONE);
        } else {
            doubleCheckContainer.setVisibility(View.VISIBLE);
        }

        updateListViewWithAdapter(isInDeleteMode);

        // The footer is removed and inflated again with a new click listener; inflating with a
        // null parent leaves it without list layout params.
        if (listFooterView != null) {
            listViewContainer.removeFooterView(listFooterView);

            listFooterView =
                    (LinearLayout) getLayoutInflater().inflate(R.layout.scanner_generic_footer, null);
            listViewContainer.addFooterView(listFooterView);

            btn_Continue = listFooterView.findViewById(R.id.btn_Continiue);
            btn_Continue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent newActivity = new Intent();
                    newActivity.setClass(ScannerGenericActivity.this, ScannerGenericInfoActivity.class);

                    startActivityForResult(newActivity, REQUEST_CODE_RETURN);
                }
            });
        }

        // Footer visibility is applied after the list refresh because it reads the adapter's
        // count.
        addRemoveFooterBasedOnElementsInList();

        // Lookups discarded by onPause are requeued here, once, for items still without details;
        // onInternetChanged queues only while the shared state reports a connection.
        if (lookupsDropped) {
            lookupsDropped = false;
            onInternetChanged();
        }
    }

    /**
     * Adds a task unless an equal one is queued, and starts it only when it is the sole entry;
     * otherwise the running head's callback starts it later. For example, adding A to an empty
     * queue runs A at once; adding B then leaves it waiting until A's callback polls A and
     * executes B.
     */
    private synchronized void addCheckRecordTaskToQueue(AsyncGetProductDetail task) {
        if (!aSyncProductDetailsQueue.contains(task)) {
            aSyncProductDetailsQueue.add(task);
        }

        if (aSyncProductDetailsQueue.size() == 1) {
            aSyncProductDetailsQueue.element().execute();
        }
    }

    /**
     * Each scan or typed entry counts as one unit.
     */
    private void addNewProduct(String productNumber) {
        addNewProduct(productNumber, 1);
    }

    private void addNewProduct(String productNumber, double amount) {
        // Each call creates a new stored line, even for a number already on the list; duplicates
        // are tracked separately, not merged. The placeholder name and unit stay until a lookup
        // fills in real values.
        MobilScannerGenericLine regLine = new MobilScannerGenericLine(ApplicationState.getInstance().
                getRegObject(), productNumber, amount, UUID.randomUUID().toString(), getString(R.string.unknown_part), "STK", false, 0);
        regLine.setRegObj(ApplicationState.getInstance().getRegObject());
        ApplicationState.getInstance().getRegObject().getRegLines().add(regLine);

        // The list item gets the id of the line just added, which ties it to that line, the map
        // entry and the lookup.
        DetailProductWithExtras detailProductWithExtras = new DetailProductWithExtras(productNumber, regLine.getId());
        detailProductWithExtras.setAmount(amount);
        if (scannerHashList.containsValue(detailProductWithExtras.getProductNumber())) {
            doubleCheckContainer.setVisibility(View.VISIBLE);
            entryLoop:
            for (Map.Entry<Integer, String> entry : scannerHashList.entrySet()) {
                if (entry.getValue().equals(detailProductWithExtras.getProductNumber())) {
                    for (int i = 0; i < ApplicationState.getInstance().getScannedProductDetailList().size(); i++) {
                        if (ApplicationState.getInstance().getScannedProductDetailList().get(i).getId() == entry.getKey()) {
                            if (!doubleItemList.contains(ApplicationState.getInstance().getScannedProductDetailList().get(i))) {
                                doubleItemList.add(ApplicationState.getInstance().getScannedProductDetailList().get(i));
                                break entryLoop;
                            }
                        }
                    }
                }
            }
            doubleItemList.add(detailProductWithExtras);
        }

        // The item joins the shared list and the map only after the duplicate check, so it never
        // matches itself.
        ApplicationState.getInstance().getScannedProductDetailList().add(detailProductWithExtras);
        scannerHashList.put(detailProductWithExtras.getId(), detailProductWithExtras.getProductNumber());

        updateListViewWithAdapter();

        addRemoveFooterBasedOnElementsInList();

        // Offline scans get no lookup here; onInternetChanged queues one later for items still
        // without details.
        if (LMNetworkUtils.checkInternetConnection(ScannerGenericActivity.this)) {
            AsyncGetProductDetail task = createAsyncTaskCheckRecord(regLine);
            addCheckRecordTaskToQueue(task);
        }
    }

    private void addRemoveFooterBasedOnElementsInList() {
        // The footer, which holds the continue button, is hidden for a demo user: no stored
        // credentials and either no user name or the demo login as user name;
        // setCurrentRegistration picks the demo registration for the same cases.
        if ((PersistentState.getInstance().getUserCredentials() == null && ApplicationState.getInstance().getUserName() == null ||
                (PersistentState.getInstance().getUserCredentials() == null && getString(R.string.demo_login).
                        equals(ApplicationState.getInstance().getUserName())))) {
            listFooterView.setVisibility(View.GONE);

            LMAlert dialog = new LMAlert(ScannerGenericActivity.this, getString(R.string.dialog_title_info),
                    "Du kan ikke oprette registeringer via scanlisten for demo bruger");
            dialog.show();

            listFooterView.setVisibility(View.GONE);
        } else if (listViewAdapter.getCount() > 0) {
            listFooterView.setVisibility(View.VISIBLE);
        } else {
            listFooterView.setVisibility(View.GONE);
        }
    }

    private void checkInternet() {
        // The Handler binds to the calling thread's looper, here the main thread, so each check
        // runs on it.
        Handler handler = new Handler();

        // Each run checks connectivity, stores the result in the shared state and schedules the
        // next run 30000 ms later while mayRunCheckInternet is true; the first check comes 30 s
        // after the call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationState.getInstance().setHasInternet(LMNetworkUtils.checkInternetConnection(ScannerGenericActivity.this));

                if (mayRunCheckInternet) {
                    checkInternet();
                }
            }
        }, 30000);
    }

    private AsyncGetProductDetail createAsyncTaskCheckRecord(final MobilScannerGenericLine regLine) {
        // The callback updates data only while the screen is not finishing and the result is
        // non-null, but it always advances the queue.
        AsyncGetProductDetail.OnGetDataDone onGetDataDone = new AsyncGetProductDetail.OnGetDataDone() {
            @Override
            public void receivedDataDone(DetailProductWithExtras detailProductWithExtras) {
                if (!ScannerGenericActivity.this.isFinishing()) {
                    if (detailProductWithExtras != null) {
                        overloop:
                        for (int i = 0; i < ApplicationState.getInstance().getScannedProductDetailList().size(); i++) {
                            if (ApplicationState.getInstance().getScannedProductDetailList().get(i).getId()
                                    == detailProductWithExtras.getId()) {
                                for (MobilScannerGenericLine regLine: ApplicationState.getInstance().getRegObject().getRegLines()) {
                                    if (regLine.getId() == ApplicationState.getInstance().getScannedProductDetailList().get(i).getId()) {
                                        // The name, purchase price and price unit from the
                                        // response are copied into the stored line so they
                                        // persist.
                                        regLine.setPurchasePrice(detailProductWithExtras.getProductDetailsResponse().getPurchasePrice());
                                        regLine.setName(detailProductWithExtras.getProductDetailsResponse().getName());
                                        regLine.setAbbreviation(detailProductWithExtras.getProductDetailsResponse().getPriceUnit());
                                        // The amount and product number are taken from the current
                                        // list item, so changes made while the lookup ran are kept
                                        // when the response object replaces it.
                                        detailProductWithExtras.setAmount(ApplicationState.getInstance().getScannedProductDetailList().get(i).getAmount());
                                        detailProductWithExtras.setProductNumber(ApplicationState.getInstance().getScannedProductDetailList().get(i).getProductNumber());
                                        ApplicationState.getInstance().getScannedProductDetailList().set(i, detailProductWithExtras);
                                        try {
                                            regLineDataDao.update(regLine);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        // Continuing the outer loop skips the remaining lines once
                                        // the matching one is updated.
                                        continue overloop;
                                    }
                                }
                            }
                        }
                        // The duplicate list holds item objects, so its entry is swapped for the
                        // same response object to keep both lists showing the same data.
                        for (int i = 0; i < doubleItemList.size(); i++) {
                            if (doubleItemList.get(i).getId() == detailProductWithExtras.getId()) {
                                doubleItemList.set(i, detailProductWithExtras);
                            }
                        }
                        updateListViewWithAdapter();

                        // Focus returns to the input so the next scan can be entered without a
                        // tap.
                        editTextScannerInput.requestFocus();
                    }
                }

                // Drops this finished task from the head, then starts the next one, keeping one
                // lookup running at a time.
                aSyncProductDetailsQueue.poll();
                if (aSyncProductDetailsQueue.size() > 0) {
                    AsyncGetProductDetail task = aSyncProductDetailsQueue.element();
                    task.execute();
                }
            }
        };

        // Each lookup carries the line id, which the callback above compares against list and line
        // ids to find where the result belongs.
        return new AsyncGetProductDetail(ScannerGenericActivity.this, onGetDataDone,
                regLine.getId(), regLine.getVareNr());
    }

    /**
     * Each loop removes only the first match, so ids are treated as unique; the stored line is
     * deleted through the DAO, and the id map entry is removed last.
     */
    private void deleteFromLists(int id) {
        for (int i = 0; i < ApplicationState.getInstance().getScannedProductDetailList().size(); i++) {
            if (ApplicationState.getInstance().getScannedProductDetailList().get(i).getId() == id) {
                ApplicationState.getInstance().getScannedProductDetailList().remove(i);

                break;
            }
        }
        for (int i = 0; i < doubleItemList.size(); i++) {
            if (doubleItemList.get(i).getId() == id) {
                doubleItemList.remove(i);

                break;
            }
        }
        for (MobilScannerGenericLine regLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
            if (regLine.getId() == id) {
                try {
                    regLineDataDao.delete(regLine);
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                break;
            }
        }
        scannerHashList.remove(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled results are ignored for all request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_PRODUCT_SCAN:
                if (intent != null) {
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    if (contents != null) {
                        // Lowercased to match numbers entered in the field.
                        addNewProduct(contents.toLowerCase());
                    }
                }
                break;
            case REQUEST_CODE_PRODUCT_DETAIL:
                // The product screen returns its edited copy under the same extra key it was
                // given.
                DetailProductWithExtras product =
                        (DetailProductWithExtras) intent.getExtras().get("DetailProductWithExtras");

                updateProduct(product);

                break;
            case REQUEST_CODE_UNKNOWN_DETAIL:
                // The unknown-product screen returns either a delete request for an id or an
                // edited copy.
                int productId = intent.getExtras().getInt("Id");

                boolean deleteProduct = intent.getExtras().getBoolean("IsDelete");

                if (deleteProduct) {
                    for (DetailProductWithExtras productFromSet : ApplicationState.getInstance().getScannedProductDetailList()) {
                        if (productFromSet.getId() == productId) {
                            deleteFromLists(productFromSet.getId());

                            break;
                        }
                    }
                } else {
                    DetailProductWithExtras productExtras =
                            (DetailProductWithExtras) intent.getExtras().get("DetailProductWithExtras");

                    updateProduct(productExtras);
                }

                break;
                case REQUEST_CODE_RETURN:
                    // An OK from the info screen ends the scan flow here too.
                    finish();
                    break;
            }
        }
    }

    /**
     * Finds all items that share a product number with another item of a different id, in O(n²)
     * time. For example, with items 1:x, 2:y and 3:x, the step at item 3 compares it with 1, 2 and
     * itself, matches 1, and adds 1 then 3, giving [1, 3].
     */
    private void rebuildDoubleItemList() {
        // A new list object is assigned; the adapter never holds it, because
        // updateListViewWithAdapter copies it into viewList.
        doubleItemList = new ArrayList<>();
        ArrayList<DetailProductWithExtras> scannedProducts2 = new ArrayList<>();
        for (int i = 0; i < ApplicationState.getInstance().getScannedProductDetailList().size(); i++) {
            scannedProducts2.add(ApplicationState.getInstance().getScannedProductDetailList().get(i));
            for (DetailProductWithExtras detailProductWithExtras : scannedProducts2) {
                if (detailProductWithExtras.getProductNumber().
                        equals(ApplicationState.getInstance().getScannedProductDetailList().get(i).getProductNumber())) {
                    if (detailProductWithExtras.getId()
                            != ApplicationState.getInstance().getScannedProductDetailList().get(i).getId()) {
                        // The contains checks keep an item from being added twice when a number
                        // appears three or more times.
                        if (!doubleItemList.contains(detailProductWithExtras)) {
                            doubleItemList.add(detailProductWithExtras);
                        }
                        if (!doubleItemList.contains(ApplicationState.getInstance().getScannedProductDetailList().get(i))) {
                            doubleItemList.add(ApplicationState.getInstance().getScannedProductDetailList().get(i));
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the user name: the demo login when there are no stored credentials and no user name,
     * the current user name when only credentials are missing, and otherwise the credentials' user
     * name. The first stored registration for that name is used; if none exists, one is created,
     * saved and re-read by calling this method again, which then finds it.
     */
    private void setCurrentRegistration() {
        try {
            if (PersistentState.getInstance().getUserCredentials() == null
                    && ApplicationState.getInstance().getUserName() == null) {
                List<MobilScannerGenericRegParmObj> oldRegList =
                        regObjDataDao.queryForEq("UserName", getString(R.string.demo_login));

                if (oldRegList.size() == 0) {
                    ApplicationState.getInstance().setRegObject(new MobilScannerGenericRegParmObj());
                    ApplicationState.getInstance().getRegObject().setUserName(getString(R.string.demo_login));

                    regObjDataDao.create(ApplicationState.getInstance().getRegObject());

                    setCurrentRegistration();
                } else {
                    ApplicationState.getInstance().setRegObject(oldRegList.get(0));
                }
            } else if (PersistentState.getInstance().getUserCredentials() == null) {
                List<MobilScannerGenericRegParmObj> oldRegList =
                        regObjDataDao.queryForEq("UserName", ApplicationState.getInstance().getUserName());
                if (oldRegList.size() == 0) {
                    ApplicationState.getInstance().setRegObject(new MobilScannerGenericRegParmObj());
                    ApplicationState.getInstance().getRegObject().setUserName(ApplicationState.getInstance().getUserName());

                    regObjDataDao.create(ApplicationState.getInstance().getRegObject());

                    setCurrentRegistration();
                } else {
                    ApplicationState.getInstance().setRegObject(oldRegList.get(0));
                }
            } else {
                List<MobilScannerGenericRegParmObj> oldRegList =
                        regObjDataDao.queryForEq("UserName",
                                PersistentState.getInstance().getUserCredentials().getUsername());
                if (oldRegList.size() == 0) {
                    ApplicationState.getInstance().setRegObject(new MobilScannerGenericRegParmObj());
                    ApplicationState.getInstance().getRegObject().
                            setUserName(PersistentState.getInstance().getUserCredentials().getUsername());

                    regObjDataDao.create(ApplicationState.getInstance().getRegObject());

                    setCurrentRegistration();
                } else {
                    ApplicationState.getInstance().setRegObject(oldRegList.get(0));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void showDownloadDialog() {
        // Offers to install the scanner app when no activity handles the scan action.
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
        downloadDialog.setTitle(R.string.barcode_download_zxing);
        downloadDialog.setMessage(R.string.barcode_install_zxing);
        downloadDialog.setIcon(android.R.drawable.ic_dialog_alert);
        downloadDialog.setPositiveButton(R.string.shop_detail_error_yes_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse(getString(R.string.barcode_zxing_market));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // If no app handles the market link, the direct link from resources is opened
                    // instead.
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Uri uri_direct = Uri.parse(getString(R.string.barcode_zxing_direct));
                    Intent intent_direct = new Intent(Intent.ACTION_VIEW, uri_direct);
                    startActivity(intent_direct);
                }
            }
        });
        // A null listener makes the No button just close the dialog.
        downloadDialog.setNegativeButton(R.string.shop_detail_error_no_button, null);
        downloadDialog.show();
    }

    private void updateListViewWithAdapter() {
        updateListViewWithAdapter(isInDeleteMode);
    }

    /**
     * The parameter shadows the field; callers pass the field's current value.
     */
    private void updateListViewWithAdapter(boolean isInDeleteMode) {
        // With the duplicate filter on, the view shows duplicates newest first; if there are none,
        // the box is unchecked, which refires its listener and rebuilds the full list.
        if (checkBoxDuplicateItem.isChecked()) {
            if (doubleItemList.size() > 0) {
                viewList.clear();

                ArrayList<DetailProductWithExtras> doubles = new ArrayList<>(doubleItemList);
                Collections.reverse(doubles);
                viewList.addAll(doubles);
            } else {
                checkBoxDuplicateItem.setChecked(false);
                doubleCheckContainer.setVisibility(View.GONE);
            }

        } else {
            // Without the filter, the view shows the whole shared list, newest first.
            viewList.clear();

            ArrayList<DetailProductWithExtras> list = new ArrayList<>(ApplicationState.getInstance().getScannedProductDetailList());
            Collections.reverse(list);
            viewList.addAll(list);
        }

        listViewAdapter.setEnableDeleteForAll(isInDeleteMode);
        // invalidateViews redraws the rows from the changed viewList.
        listViewContainer.invalidateViews();

    }

    /**
     * Applies a product returned by an edit screen. If its number is unchanged, only the amount is
     * copied everywhere; if the number was edited, the old line is deleted and a new one is added
     * with the new number and amount, so it gets a new id, a fresh duplicate check and a new
     * lookup.
     */
    private void updateProduct(DetailProductWithExtras product) {
        for (DetailProductWithExtras productFromSet : ApplicationState.getInstance().getScannedProductDetailList()) {
            if (productFromSet.getId() == product.getId()) {
                if (productFromSet.getProductNumber().equals(product.getProductNumber())) {
                    for (int i = 0; i < ApplicationState.getInstance().getScannedProductDetailList().size(); i++) {
                        if (ApplicationState.getInstance().getScannedProductDetailList().get(i).getId() == product.getId()) {
                            ApplicationState.getInstance().getScannedProductDetailList().get(i).setAmount(product.getAmount());
                            break;
                        }
                    }
                    for (int i = 0; i < doubleItemList.size(); i++) {
                        if (doubleItemList.get(i).getId() == product.getId()) {
                            doubleItemList.get(i).setAmount(product.getAmount());
                            break;
                        }
                    }
                    for (MobilScannerGenericLine regLine : ApplicationState.getInstance().getRegObject().getRegLines()) {
                        if (regLine.getId() == product.getId()) {
                            regLine.setAmount(product.getAmount());
                            try {
                                ApplicationState.getInstance().getRegObject().getRegLines().update(regLine);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                // On a failed update the loop moves on to the next line instead of
                                // stopping.
                                continue;
                            }
                            break;
                        }
                    }

                    updateListViewWithAdapter(isInDeleteMode);
                } else {
                    deleteFromLists(product.getId());
                    scannerHashList.remove(product.getId());

                    // Duplicates are rebuilt before the new line is added, so the removed line no
                    // longer counts toward them.
                    rebuildDoubleItemList();
                    if (doubleItemList.size() == 0) {
                        doubleCheckContainer.setVisibility(View.GONE);
                    }
                    addNewProduct(product.getProductNumber(), product.getAmount());

                    // The loop must stop here because the list it iterates was just changed by the
                    // delete and the add.
                    break;
                }
            }
        }
    }
}
