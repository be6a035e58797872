/*
 * Collects a delivery address (name, two address lines, zip, city, country) for an order, with an
 * express-delivery variant that adds contact fields and a department lookup. onCreate reads the
 * intent flags and shared ApplicationState, then starts an async country-code request; its
 * callback, initSpinner, picks a country and fills the fields from OrderSettings, persisted
 * preferences or a bundle in the intent. Save or next runs validateInput then persistInput, which
 * writes into OrderSettings and ApplicationState. In express mode getEkspresInfo then asks the
 * service for departments, stores the chosen one in PersistentState and ApplicationState, and ends
 * through Evaluate, CloseActivity or a child activity whose result arrives in onActivityResult.
 * The orderSettings and department fields, plus the PersistentState and ApplicationState
 * singletons, are the state these steps share.
 */
package dk.telravio.android.control.order;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.products.EkspressDepartmentsActivity;
import dk.telravio.android.control.products.EkspressResponse;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.data.model.Department;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.fwk.model.OrderSettingsBase;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.CountriesResponse;
import dk.telravio.android.json.model.response.RegisteredDeliveryPlacesResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;
import dk.telravio.android.view.EkspresseliveryDialog;

import java.util.ArrayList;
import java.util.UUID;

public class OrderGetManualAddressActivity extends BaseActivity {

    /**
     * Set from the Ekspress extra; it switches the menu, reveals the contact fields and makes an
     * all-blank address invalid in validateInput.
     */
    private boolean isExpressDelivery = false;
    /**
     * Intent extra key; its mere presence also selects the tracking screen name in onCreate.
     */
    private static String KEY_Ekspress = "Ekspress";
    private EditText deliveryNameEdit;
    private EditText deliveryAdress1Edit;
    private EditText deliveryAdress2Edit;
    private EditText deliveryZipEdit;
    private EditText deliveryCityEdit;
    private UserConfigResponse userConfig;
    /**
     * May be null on entry; persistInput then builds a fresh OrderSettings from the user config.
     */
    private OrderSettings orderSettings;
    private Spinner country;
    /**
     * Express department read by Evaluate and CloseActivity; set in getEkspresInfo or reloaded
     * from ApplicationState in onActivityResult.
     */
    private Department department;
    private ArrayList<Department> ekspressDepartments;
    /**
     * From the "worklist" extra; when true the "newAddress" bundle is applied after every other
     * address source, so it wins.
     */
    private Boolean isFromWorkList = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Only the presence of the key matters here, not its boolean value.
        if (getIntent().hasExtra(KEY_Ekspress)) {
            FirebaseHelper.setScreenName(this, getString(R.string.track_ekspressdelivery));

        } else {
            FirebaseHelper.setScreenName(this, getString(R.string.track_ordersettings_delivery_address));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_getaddress);
        getIntent();
        // Both flags keep their false defaults when the intent carries no extras.
        if ((getIntent().getExtras() != null)) {
            isExpressDelivery = (Boolean) getIntent().getExtras().get(KEY_Ekspress);
            isFromWorkList = getIntent().getBooleanExtra("worklist", false);
        }


        userConfig = ApplicationState.getInstance().getUserConfig();
        orderSettings = ApplicationState.getInstance().getOrderSettings();

        // Without order settings the screen only continues for express or worklist use; finish()
        // does not return, so the field lookups below still run.
        if ((orderSettings == null) && !isExpressDelivery && !isFromWorkList) {
            this.finish();
        } else {


            initToolbar();
            setTitle(R.string.order_settings_delivery_title);

            this.country = (Spinner) this.findViewById(R.id.deliveryCountry);
            // Fields are filled later in the callback through initSpinner, which writes into the
            // edit fields assigned at the end of this method.
            getData();

            // Only express mode shows the row with the registered-address and GPS buttons.
            if (isExpressDelivery) {
                findViewById(R.id.buttonLayout).setVisibility(View.VISIBLE);
                ((Button) this.findViewById(R.id.adresslistButton)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdressButtonsClicked();
                    }
                });

                this.findViewById(R.id.adressGPSButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GPSButtonClicked();
                    }

                });


            }
        }


        this.deliveryNameEdit = (EditText) this.findViewById(R.id.deliveryName);
        this.deliveryAdress1Edit = (EditText) this.findViewById(R.id.deliveryAddr1);
        this.deliveryAdress2Edit = (EditText) this.findViewById(R.id.deliveryAddr2);
        this.deliveryZipEdit = (EditText) this.findViewById(R.id.deliveryZipcode);
        this.deliveryCityEdit = (EditText) this.findViewById(R.id.deliveryCity);

    }

    /**
     * Request code 0 is shared with the department list, so onActivityResult tells the results
     * apart by their extras; the GPS address returns under PARAM_ADDRESS.
     */
    private void GPSButtonClicked() {
        Intent intent = new Intent(this, OrderGetAddressFromGpsLocationActivity.class);
        startActivityForResult(intent, 0);

    }

    /**
     * The dialog is not cancelable, so it closes only through its approve button, which copies the
     * selected registered place into all five fields.
     */
    private void AdressButtonsClicked() {


        final SelectRegisteredAddressDialog dialog = new SelectRegisteredAddressDialog(this);
        FirebaseHelper.getInstance();
        FirebaseHelper.registerEvent(this, this.getString(R.string.track_ekspressdelivery_place));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();
        // Copying the current attributes first keeps the dialog's other window settings and
        // overrides only width and height.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView button = (TextView) dialog.findViewById(R.id.approve_adress);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisteredDeliveryPlacesResponse.DeliveryPlaceItem item = dialog.GetSelectedAddress();
                dialog.dismiss();
                FillAdress(item);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Overwrites every address field, including the name and first line.
     */
    private void FillAdress(RegisteredDeliveryPlacesResponse.DeliveryPlaceItem item) {
        deliveryNameEdit.setText(item.getPlaceName());
        deliveryAdress1Edit.setText(item.getAddress1());
        deliveryAdress2Edit.setText(item.getAddress2());
        deliveryZipEdit.setText(item.getZipcode());
        deliveryCityEdit.setText(item.getCityName());

    }

    /**
     * Street and house number go into the second address line; name and first line stay as typed.
     * Example: thoroughfare "Main St" with subThoroughfare "5" gives "Main St 5", and a null
     * subThoroughfare gives just "Main St".
     */
    private void FillAdress(Address adress) {
        deliveryAdress2Edit.setText(adress.getThoroughfare() + (adress.getSubThoroughfare() != null ? " " + adress.getSubThoroughfare() : ""));
        deliveryZipEdit.setText(adress.getPostalCode());
        deliveryCityEdit.setText(adress.getLocality());
    }

    /**
     * Applies the "newAddress" bundle from the intent; the first address line is not touched.
     */
    private void getAdressFromIntent() {
        Bundle bundle = getIntent().getBundleExtra("newAddress");
        deliveryAdress2Edit.setText(bundle.getString("address2"));
        deliveryZipEdit.setText(bundle.getString("zip"));
        deliveryCityEdit.setText(bundle.getString("city"));
        deliveryNameEdit.setText(bundle.getString("name"));

    }

    /**
     * Used when order settings exist; in express mode it reveals the contact fields and falls back
     * to the user config name and mobile number only when the stored value is exactly the empty
     * string.
     */
    private void getAddressFromOrder() {

        this.deliveryNameEdit.setText(orderSettings.getDeliveryTo());
        this.deliveryAdress1Edit.setText(orderSettings.getAddress1());
        this.deliveryAdress2Edit.setText(orderSettings.getAddress2());
        this.deliveryZipEdit.setText(orderSettings.getZipcode());
        this.deliveryCityEdit.setText(orderSettings.getCityName());
        if (isExpressDelivery) {
            EditText personRef = ((EditText) this.findViewById(R.id.personRef));
            personRef.setVisibility(View.VISIBLE);
            personRef.setText(!"".equals(orderSettings.getPersonReference()) ? orderSettings.getPersonReference() : userConfig.getUserName());
            EditText phone = ((EditText) this.findViewById(R.id.phone));
            phone.setVisibility(View.VISIBLE);
            phone.setText(!"".equals(orderSettings.getPhoneNumber()) ? orderSettings.getPhoneNumber() : userConfig.getMobileNumber());
            ((TextView) this.findViewById(R.id.contactHeader)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.textViewPersonRef)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.textViewphone)).setVisibility(View.VISIBLE);
        }

    }



    /**
     * Used when there are no order settings; the express contact fields prefer the persisted
     * values and fall back to the user config when those are null or empty.
     */
    public void getAddressFromPreferencess() {


        if (isExpressDelivery) {
            String phone = PersistentState.getInstance().getPhoneNumber();
            String personRef = PersistentState.getInstance().getEkspressPersonRef();
            EditText personField = ((EditText) this.findViewById(R.id.personRef));
            personField.setVisibility(View.VISIBLE);
            personField.setText(personRef!=null && !personRef.isEmpty() ? personRef : userConfig.getUserName());
            EditText phoneFiled = ((EditText) this.findViewById(R.id.phone));
            phoneFiled.setVisibility(View.VISIBLE);
            phoneFiled.setText(phone!=null && !phone.isEmpty() ? phone : userConfig.getMobileNumber());
            ((TextView) this.findViewById(R.id.contactHeader)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.textViewPersonRef)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.textViewphone)).setVisibility(View.VISIBLE);

        }

        // A null or empty stored address leaves the fields as they are.
        if (PersistentState.getInstance().getEkspressDeliveryAddress() != null) {
            String pref = PersistentState.getInstance().getEkspressDeliveryAddress();
            if (pref.isEmpty()) {
                return;
            }

            // Stored as name$address1$address2$zip$city$country
            String[] adressArray = pref.split("\\$", -1);

            // Only the first five parts are used; the sixth, the country, is not applied, so the
            // spinner keeps the DK default chosen in initSpinner. The -1 limit keeps trailing
            // empty parts, so "Ann$$Main St 5$1000$City$" still splits into six entries.
            this.deliveryNameEdit.setText(adressArray[0]);
            this.deliveryAdress1Edit.setText(adressArray[1]);
            this.deliveryAdress2Edit.setText(adressArray[2]);
            this.deliveryZipEdit.setText(adressArray[3]);
            this.deliveryCityEdit.setText(adressArray[4]);

        }


    }

    /**
     * Only a success callback is given; until it fires the spinner is empty and no fields are
     * prefilled.
     */
    private void getData() {


        CallBack<CountriesResponse> onSuccess = new CallBack<CountriesResponse>() {
            @Override
            public void onSuccess(CountriesResponse response) {

                initSpinner(response.getCountrycodes());
            }
        };

        Services.getInstance().getCountrycodes(onSuccess, this);
    }

    /**
     * Fills the spinner, picks a country and then fills the fields. The order is fixed: the intent
     * bundle for worklist entries runs last so it overrides the other sources.
     */
    private void initSpinner(String[] countrycodes) {
        String[] deliveryPlaceNumbers = countrycodes;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, deliveryPlaceNumbers);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        this.country.setAdapter(adapter);

        // No order settings: default to "DK" if the list contains it, then load persisted express
        // data.
        if(orderSettings==null ) {
            for (int i = 0; i < deliveryPlaceNumbers.length; i++) {
                if (deliveryPlaceNumbers[i].equals("DK")) {
                    this.country.setSelection(i);
                    break;
                }
            }

            getAddressFromPreferencess();

            if (isFromWorkList) getAdressFromIntent();
            return;
        }

        // Only an empty string counts as unset; any other stored value is looked up by its
        // position in the adapter.
        if ("".equals(orderSettings.getCountry())) {
            for (int i = 0; i < deliveryPlaceNumbers.length; i++) {
                if (deliveryPlaceNumbers[i].equals("DK")) {
                    this.country.setSelection(i);
                    break;
                }
            }
        } else {
            ArrayAdapter arrayAdapter = (ArrayAdapter) country.getAdapter();
            country.setSelection(arrayAdapter.getPosition(orderSettings.getCountry()));
        }

        getAddressFromOrder();

        if (isFromWorkList) getAdressFromIntent();

    }


    /**
     * Handles results from both the GPS activity and the department list, which share request code
     * 0, so each branch checks for its own extras instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {

            super.onActivityResult(requestCode, resultCode, intent);
            // Any OK result refreshes the department from ApplicationState, so CloseActivity and
            // later steps read whatever the child left there.
            department = ApplicationState.getInstance().getDepartment();

            // PARAM_CLOSE true ends this screen with a result; false only shows the message dialog
            // when PARAM_MSG is present.
            if (intent.getExtras().get("PARAM_CLOSE") != null) {
                if ((Boolean) intent.getExtras().get("PARAM_CLOSE"))
                    CloseActivity();
                else {
                   if( intent.getExtras().get("PARAM_MSG") !=null) {
                       String msg = (String) intent.getExtras().get("PARAM_MSG");
                       EkspresseliveryDialog dialog = new EkspresseliveryDialog(null, null, null, this, false, msg);
                       dialog.show();
                   }
                }
            }

            // A GPS result fills the street, zip and city fields and leaves the others alone.
            if (intent.getExtras().get(OrderGetAddressFromGpsLocationActivity.PARAM_ADDRESS) != null) {
                Address adress = (Address) intent.getExtras().get(OrderGetAddressFromGpsLocationActivity.PARAM_ADDRESS);
                this.FillAdress(adress);
            }
        }
    }


    /**
     * Back with invalid input, which also raises a toast, drops the persisted express state and
     * the department, sets RESULT_CANCELED and returns false without calling super. Back with
     * valid input finishes and then falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!validateInput()) {

                PersistentState.getInstance().clearEkspressDelivery();
                ApplicationState.getInstance().setDepartment(null);
                this.setResult(RESULT_CANCELED, getIntent());
                return false;
            }

            this.finish();
        }


        return super.onKeyDown(keyCode, event);
    }


    /**
     * Express mode gets a next item, a cancel navigation icon and its own title; otherwise the
     * menu has save and cancel items.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        if (isExpressDelivery) {
            toolbar.setTitle(getString(R.string.contact_express_delivery_desc));
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_next, menu);
            toolbar.setNavigationIcon(R.drawable.ic_menu_cancel);
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_save, menu);
            inflater.inflate(R.menu.menu_cancel, menu);

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Invalid input keeps the screen open, with validateInput's toast as the only
            // feedback.
            case R.id.menu_save:
                if (validateInput()) {
                    persistInput();
                    this.finish();
                }
                return true;

            // Saves first so getEkspresInfo can send the current address; the screen stays open
            // until the lookup ends it.
            case R.id.menu_next:
                if (validateInput()) {

                    persistInput();
                    getEkspresInfo();
                }
                return true;

            case R.id.menu_cancel:
                this.finish();
                return true;

            // Always cancels; the persisted express state is cleared only when the input does not
            // validate.
            case android.R.id.home:

                if (!validateInput()) {
                    PersistentState.getInstance().clearEkspressDelivery();
                    ApplicationState.getInstance().setDepartment(null);
                }
                this.setResult(RESULT_CANCELED, getIntent());
                this.finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Name, second address line, zip and city are required, and the first address line is
     * optional. Blank means empty after trim. All four filled passes, except in express mode when
     * phone or person reference is blank. All four blank passes only outside express mode. A mix
     * fails: name "Ann", second line "", zip "1000", city "X" gives false with the long toast.
     */
    private boolean validateInput() {

        EditText deliveryName = (EditText) this.findViewById(R.id.deliveryName);
        EditText deliveryAdress1Edit = (EditText) this.findViewById(R.id.deliveryAddr1);
        EditText deliveryAdress2Edit = (EditText) this.findViewById(R.id.deliveryAddr2);
        EditText deliveryZipEdit = (EditText) this.findViewById(R.id.deliveryZipcode);
        EditText deliveryCityEdit = (EditText) this.findViewById(R.id.deliveryCity);
        EditText personRef = ((EditText) this.findViewById(R.id.personRef));
        EditText phone = ((EditText) this.findViewById(R.id.phone));

        if ((deliveryName.getText().toString().trim().length() != 0) && (deliveryAdress2Edit.getText().toString().trim().length() != 0) &&
                (deliveryZipEdit.getText().toString().trim().length() != 0) && (deliveryCityEdit.getText().toString().trim().length() != 0)) {

            // Phone and person reference are checked only here, so non-express input never depends
            // on them.
            if (isExpressDelivery && (phone.getText().toString().trim().length() == 0 || personRef.getText().toString().trim().length() == 0)) {
                LMViewUtils.showToast(OrderGetManualAddressActivity.this, "Kontakt information er ikke udfyldt");
                return false;
            }
            return true;
        } else {
            // A fully empty address means no address outside express mode; any partial entry falls
            // through to the long error toast.
            if ((deliveryName.getText().toString().trim().length() == 0) && (deliveryAdress2Edit.getText().toString().trim().length() == 0) &&
                    (deliveryZipEdit.getText().toString().trim().length() == 0) && (deliveryCityEdit.getText().toString().trim().length() == 0)) {
                if (isExpressDelivery) {

                    LMViewUtils.showToast(OrderGetManualAddressActivity.this, "Leveringsadressen er ikke udfyldt");
                    return false;
                }
                return true;
            }

            LMViewUtils.showToastLong(OrderGetManualAddressActivity.this, "Leveringsadressen er ikke udfyldt korrekt");
            return false;
        }

    }

    /**
     * Writes the form into orderSettings and pushes it to ApplicationState. Address fields are
     * copied only when the four required ones are filled, so an all-blank form keeps the earlier
     * address while still saving.
     */
    private void persistInput() {
        EditText deliveryName = (EditText) this.findViewById(R.id.deliveryName);
        EditText deliveryAdress1Edit = (EditText) this.findViewById(R.id.deliveryAddr1);
        EditText deliveryAdress2Edit = (EditText) this.findViewById(R.id.deliveryAddr2);
        EditText deliveryZipEdit = (EditText) this.findViewById(R.id.deliveryZipcode);
        EditText deliveryCityEdit = (EditText) this.findViewById(R.id.deliveryCity);
        EditText personRef = ((EditText) this.findViewById(R.id.personRef));
        EditText phone = ((EditText) this.findViewById(R.id.phone));

        if (orderSettings == null) {
            UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
            // Arguments are positional; each new settings object gets a fresh random UUID, and the
            // remaining slots start as empty strings.
            OrderSettingsBase orderSettingsBase = new OrderSettingsBase(userConfig.getDefaultAccountKey(), "6",
                    ApplicationState.getInstance().getReference(), "", "", "", "", "", "", "", "",
                    UUID.randomUUID().toString(), "", userConfig.getDefaultEanLokationsNumberKey(), "", "", "", "");
            orderSettings = new OrderSettings(orderSettingsBase, userConfig.getDeliveryPlacesKeyValueList(), userConfig.getEanLokationsNumbersKeyValueList(), userConfig.getAccounts(),
            userConfig.getStoresKeyValueList(), userConfig.getOrderTypes(), userConfig.getReferenceMaskeHint());
        }
        if ((deliveryName.getText().toString().trim().length() != 0) && (deliveryAdress2Edit.getText().toString().trim().length() != 0) &&
                (deliveryZipEdit.getText().toString().trim().length() != 0) && (deliveryCityEdit.getText().toString().trim().length() != 0)) {

            orderSettings.setDeliveryTo(deliveryName.getText().toString());
            orderSettings.setAddress1(deliveryAdress1Edit.getText().toString());
            orderSettings.setAddress2(deliveryAdress2Edit.getText().toString());
            orderSettings.setZipcode(deliveryZipEdit.getText().toString());
            orderSettings.setCityName(deliveryCityEdit.getText().toString());
            // Reads the spinner's selection, so the country list must already be loaded by
            // initSpinner; the delivery place and store numbers are reset because a typed address
            // replaces them.
            orderSettings.setCountry(this.country.getSelectedItem().toString());
            orderSettings.setDeliveryPlaceNr("");
            orderSettings.setStorenr( "");
        }


        // Uses the persisted express flag, not isExpressDelivery, so an express state activated
        // earlier still sets the store number, the contact fields and the saved address.
        if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
            orderSettings.setStorenr(PersistentState.getInstance().getDepartment());
            orderSettings.setPersonReference(personRef.getText().toString());
            orderSettings.setPhoneNumber(phone.getText().toString());
            SaveDeliveryAdress();
        }
        orderSettings.SaveToApplicationState();
    }

    /**
     * Joins six fields with '$', the format getAddressFromPreferencess splits, for example
     * "Ann$Bldg B$Main St 5$1000$City$DK", and stores it together with the person reference and
     * phone.
     */
    private void SaveDeliveryAdress() {
        String ekspressDeliveryAdress = orderSettings.getDeliveryTo() + "$" + orderSettings.getAddress1() + "$" + orderSettings.getAddress2()
                + "$" + orderSettings.getZipcode() + "$" + orderSettings.getCityName() + "$" + orderSettings.getCountry();

        PersistentState.getInstance().setEkspressDeliveryAddress(ekspressDeliveryAdress, orderSettings.getPersonReference(), orderSettings.getPhoneNumber());

    }

    /**
     * Asks the service which express departments can serve the saved order. An empty or null list
     * does nothing, leaving the screen open; one department is applied directly; several are
     * resolved through the preferred flag or, failing that, the first non-null entry.
     */
    private void getEkspresInfo() {
        // The local variable hides the field; the request sends whatever ApplicationState holds
        // after persistInput saved it.
        OrderSettings orderSettings = ApplicationState.getInstance().getOrderSettings();
        final Context actiontx = this;

        CallBack<EkspressResponse> onSuccess = new CallBack<EkspressResponse>() {
            @Override
            public void onSuccess(EkspressResponse response) {

                ekspressDepartments = response.getDepartments();

                if (ekspressDepartments!=null && !ekspressDepartments.isEmpty()) {
                    if (ekspressDepartments.size() > 1) {
                        boolean hasPreferred = false;
                        // Each preferred department with a non-null id is applied in turn, so with
                        // two preferred the later one in the list is left in state. The activity's
                        // own department field is not changed on this path.
                        for (Department department : ekspressDepartments) {
                            if (department.getPreferred()) {
                                if (department.getDepartment() != null) {
                                    PersistentState.getInstance().setEkspresDelivery(true, department.getDepartment());
                                    ApplicationState.getInstance().setDepartment(department);
                                    OrderGetManualAddressActivity.this.orderSettings.setDeliveryCharge(department.getDeliveryCharge());
                                    hasPreferred=true;
                                }
                            }
                        }

                        // Without a preferred department the first non-null entry goes through the
                        // same status check as the single-department case.
                        if(!hasPreferred)
                        {
                            for (Department department : ekspressDepartments)
                            {
                                if(department!=null) {
                                   OrderGetManualAddressActivity.this.department = department;
                                   SetUpEkspressDelivery(department);
                                    break;
                                }
                            }
                        }


                        // When a department is active the user picks from the list in
                        // EkspressDepartmentsActivity, and its result comes back in
                        // onActivityResult; otherwise Evaluate shows why express delivery is
                        // unavailable.
                        if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
                            Intent intent = new Intent();
                            intent.setClass(actiontx, EkspressDepartmentsActivity.class);
                            OrderGetManualAddressActivity.this.startActivityForResult(intent, 0);
                        } else {
                            Evaluate();
                        }


                    } else {
                        // Exactly one department: it is used as is.
                        department = ekspressDepartments.get(0);
                        SetUpEkspressDelivery(department);

                        Evaluate();

                    }
                }
            }
        };


        Services.getInstance().getEkspressInfo(orderSettings, onSuccess, this);
    }


    /**
     * Looks only at the first status message. A message level of 20 turns express delivery off and
     * clears the department; any other level, or no messages, activates express with this
     * department's id and copies its delivery charge. Example: messages [{level 20}] leave express
     * off, so Evaluate then shows the dialog. The settings are saved in every case.
     */
    private void SetUpEkspressDelivery(Department department)
    {
        if (department.getStatusMessages() != null && department.getStatusMessages().size() > 0) {
            if (department.getStatusMessages().get(0).getMessageLevel() == 20) {
                PersistentState.getInstance().clearEkspressDelivery();
                ApplicationState.getInstance().setDepartment(null);
            } else {
                PersistentState.getInstance().setEkspresDelivery(true, department.getDepartment());
                ApplicationState.getInstance().setDepartment(department);
                orderSettings.setDeliveryCharge(department.getDeliveryCharge());
            }
        } else {
            PersistentState.getInstance().setEkspresDelivery(true, department.getDepartment());
            ApplicationState.getInstance().setDepartment(department);
            orderSettings.setDeliveryCharge(department.getDeliveryCharge());
        }
        orderSettings.SaveToApplicationState();
    }

    /**
     * Active express ends the screen with a result; otherwise a dialog shows the department's
     * first status message, or null when it has none.
     */
    private void Evaluate() {
        if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
            CloseActivity();
        } else {
            String msg = null;
            if (department.getStatusMessages() != null && department.getStatusMessages().size() > 0) {
                msg = department.getStatusMessages().get(0).getMessage();
            }
            EkspresseliveryDialog dialog = new EkspresseliveryDialog(null, null, null, this, false, msg);
            dialog.show();
        }
    }

    /**
     * setResult keeps a reference to the launching intent, so the extras added below still reach
     * the caller when finish() delivers the result. The input is persisted and the delivery
     * address is stored again only when it validates.
     */
    private void CloseActivity() {
        Intent intent = getIntent();
        this.setResult(RESULT_OK, intent);
        if (validateInput()) {
            persistInput();
            SaveDeliveryAdress();
        }

        // PARAM_SUCCESS reports the persisted express flag; PARAM_MSG carries the department's
        // first status message when there is one.
        intent.putExtra("PARAM_SUCCESS", PersistentState.getInstance().isEkspressDeliveryActivated());
        if (department != null && department.getStatusMessages() != null && department.getStatusMessages().size() != 0) {
            intent.putExtra("PARAM_MSG",department.getStatusMessages().get(0).getMessage());
        }
        this.finish();
    }

}
