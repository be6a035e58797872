/*
 * Shows a preference screen for editing the settings of an order in progress and keeps an
 * OrderSettings object in step with it, passing it to SaveToApplicationState after most edits.
 * onCreate loads the user config and any saved settings, builds defaults in initOrder when none
 * exist, fills lists and summaries in initData, then attaches listeners that open prompt dialogs
 * or other activities. When the screen comes back, onResume reloads the settings, applies a
 * changed order type through changeOrderType by comparing it with oldOrderType, and refreshes the
 * delivery texts in setAddressSummary. Order types are numeric strings: C and B deliver to a
 * delivery place, P and A to a store, and X runs the Ekspress flow with a phone number and a
 * department held in PersistentState.
 */
package dk.telravio.android.control.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import dk.telravio.android.R;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMLogger;
import dk.telravio.android.fwk.LMPreferenceUtils;
import dk.telravio.android.fwk.LMPromptDialog;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.fwk.model.OrderSettingsBase;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.ShopsResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;
import dk.telravio.android.json.model.response.UserDropDownValuesResponse;
import dk.telravio.android.view.EkspresseliveryDialog;

import java.util.ArrayList;
import java.util.UUID;

public class OrderSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * Order type codes. OrderSettings stores the type as a string, so each check parses it with
     * Integer.valueOf: "6" parses to 6 and matches X_ORDER_TYPE. The stored type must be a numeric
     * string, or Integer.valueOf throws NumberFormatException.
     */
    protected final int A_ORDER_TYPE = 3;
    protected final int B_ORDER_TYPE = 1;
    protected final int C_ORDER_TYPE = 0;
    protected final int P_ORDER_TYPE = 2;
    protected final int X_ORDER_TYPE = 6;

    /**
     * Read from ApplicationState in onCreate. When it is null, initData finishes the activity and
     * onCreate returns before any listener is attached.
     */
    private UserConfigResponse userConfig;
    /**
     * onResume replaces this reference with OrderSettings.GetFromApplicationState(), so an edit
     * not passed to SaveToApplicationState before another activity opens may not survive the
     * return.
     */
    private OrderSettings orderSettings;

    private Preference prefAccountString;
    private Preference prefPersonRefernce;


    private ListPreference prefAccount;
    private ListPreference prefEan;
    private Preference prefReference;
    private Preference prefRemarks;
    private Preference prefDelivery;
    private ButtonPreference orderSummary;
    private Preference prefManualDelivery;
    private Preference prefOrderType;

    private Preference prefPhone;

    /**
     * Order type the screen was last set up for. onResume runs changeOrderType only when the
     * current type differs from it. It is set in initData, just before the order type picker
     * opens, and at the end of changeOrderType.
     */
    private int oldOrderType;

    public static OrderSettingsFragment newInstance() {
        return new OrderSettingsFragment();
    }

    /**
     * Checked by onSharedPreferenceChanged, and true only while initData runs in onCreate.
     */
    private boolean disablePreferenceChange;


    /**
     * Moves the delivery target between store and delivery place when the type crosses groups.
     * From 0 (C) to 3 (A): the summary shows the selected store, storenr takes that store's key,
     * the delivery place is cleared and manual delivery is disabled. From 0 to 1 neither branch
     * runs and only the summary is refreshed. Leaving X always hits one of the two branches,
     * because X appears in both lists of old types.
     */
    private void changeOrderType() {

        int oldPref = this.oldOrderType;
        int newPref = Integer.valueOf(orderSettings.getOrderType());
        if ((oldPref == C_ORDER_TYPE || oldPref == B_ORDER_TYPE || oldPref == X_ORDER_TYPE) &&
                (newPref == A_ORDER_TYPE || newPref == P_ORDER_TYPE) ){

            prefDelivery.setSummary(orderSettings.getStores().getSelectedValue());
            orderSettings.setStorenr(orderSettings.getStores().getSelectedKey());
            orderSettings.setDeliveryPlaceNr("");
            prefManualDelivery.setEnabled(false);
            prefDelivery.setEnabled(true);
            prefDelivery.setTitle(getString(R.string.order_settings_delivery_store_title));
        }


        if ((oldPref == P_ORDER_TYPE || oldPref == A_ORDER_TYPE || oldPref == X_ORDER_TYPE) &&
                (newPref == C_ORDER_TYPE || newPref == B_ORDER_TYPE)){
            orderSettings.setDeliveryPlaceNr(orderSettings.getDeliveryPlaces().getSelectedKey());
            // With an empty delivery place map, the preference is disabled and shows the no-places
            // text instead of a selection.
            if (orderSettings.getDeliveryPlaces().getResHashMap().size()>0){
                prefDelivery.setEnabled(true);
                prefDelivery.setSummary(orderSettings.getDeliveryPlaces().getSelectedValue());
            }else{
                prefDelivery.setEnabled(false);
                prefDelivery.setSummary(R.string.no_valid_delivery_places);
            }

            orderSettings.setStorenr("");
            prefManualDelivery.setEnabled(true);
            prefDelivery.setTitle(getString(R.string.order_settings_delivery_place_title));

        }

        // The phone preference is visible only while the order type is X; these two checks toggle
        // it only on entering or leaving X.
        if (oldPref == X_ORDER_TYPE && newPref != X_ORDER_TYPE){
            prefPhone.setVisible(false);
        }

        if (newPref == X_ORDER_TYPE && oldPref != X_ORDER_TYPE){
            prefPhone.setVisible(true);
        }

        prefOrderType.setSummary(orderSettings.getOrderTypes().get(orderSettings.getOrderType()));

        orderSettings.SaveToApplicationState();
        prefOrderType.setSummary(orderSettings.getOrderTypes().get(orderSettings.getOrderType()));

        // Recording the applied type stops the next onResume from calling this again for the same
        // type.
        oldOrderType = newPref;
    }


    /**
     * Requests the dropdown values for the given account key. The callback runs later, so its
     * changes and its save come after the caller's own SaveToApplicationState in the account
     * listener.
     */
    public void getAccountData(String key, Context ctx) {

        CallBack callback = new CallBack<UserDropDownValuesResponse>() {
            @Override
            public boolean onError(Exception error) {

                LMLogger.d("LEMVIGHMULLER", getString(R.string.get_userdropdown_failed));

                return super.onError(error);
            }

            @Override
            public void onSuccess(UserDropDownValuesResponse result) {


                // The EAN value is cleared and disabled first, so the previous account's value is
                // not left behind when the new account has none. It is enabled again only if the
                // response lists EAN numbers.
                prefEan.setValue("");
                prefEan.setSummary("");
                orderSettings.setEanLokNr("");
                prefEan.setEnabled(false);

                if (result.getEanLokationsNumbers().size() > 0) {
                    prefEan.setEnabled(true);
                    LMPreferenceUtils.fillListPreference(result.getEanLokationsNumbers(), result.getDefaultEanLokationsNumber(), prefEan);
                    // The summary and stored EAN are set only when the default key exists in the
                    // map. Otherwise the list is filled but no EAN is stored.
                    if (result.getEanLokationsNumbers().get(result.getDefaultEanLokationsNumber()) != null) {
                        prefEan.setSummary(result.getDefaultEanLokationsNumber());
                        orderSettings.setEanLokNr(result.getDefaultEanLokationsNumber());
                    }
                }


                // The delivery place is cleared for every order type and refilled only for C and
                // B. For P, A and X it stays empty, so the store remains the delivery target.
                orderSettings.setDeliveryPlaceNr("");
                int oPref = Integer.valueOf(orderSettings.getOrderType());
                if (oPref == C_ORDER_TYPE || oPref == B_ORDER_TYPE) {
                    prefDelivery.setTitle("Sted");

                    if (result.getDeliveryPlaces().size() > 0) {
                        prefDelivery.setEnabled(true);

                        prefDelivery.setSummary(result.getDeliveryPlaceList().getResHashMap().get(result.getDefaultDeliveryPlace()));
                        orderSettings.setDeliveryPlaceNr(result.getDefaultDeliveryPlace());
                    }
                    else {
                        orderSettings.setDeliveryPlaceNr("");
                        prefDelivery.setEnabled(false);
                        prefDelivery.setSummary(getString(R.string.no_valid_delivery_places));
                    }
                }

                // The new account's place and EAN lists are stored here, so later lookups in
                // changeOrderType and setAddressSummary use them.
                orderSettings.setDeliveryPlaces(result.getDeliveryPlaceList());

                orderSettings.setEanLocations(result.getEanLokationsNrList());


                orderSettings.SaveToApplicationState();

                LMLogger.d("LEMVIGHMULLER", getString(R.string.get_userdropdown_succes));


            }

        };

        Services.getInstance().getUserDropDownValues(key, callback,ctx);


    }


    /**
     * Needs userConfig. Without it there is nothing to edit, so the hosting activity is finished.
     */
    private void initData() {

        if (userConfig != null) {

            initOrder();

            LMPreferenceUtils.fillListPreference(orderSettings.getAccounts(), orderSettings.getAccount(), prefAccount);

            LMPreferenceUtils.fillListPreference(orderSettings.getEanLocations().getResHashMap(), orderSettings.getEanLokNr(), prefEan);


            // Seeding oldOrderType here means the first onResume calls changeOrderType only if the
            // stored type changed in between.
            oldOrderType = Integer.valueOf(orderSettings.getOrderType());


            // C falls through to B, and P falls through to A. The X case touches only the order
            // type.
            switch (oldOrderType) {
                case C_ORDER_TYPE:

                case B_ORDER_TYPE:
                    if (orderSettings.getDeliveryPlaces().getResHashMap().size()>0){
                        prefDelivery.setTitle(R.string.order_settings_delivery_place_title);
                        prefDelivery.setSummary(orderSettings.getDeliveryPlaces().getResHashMap().get(orderSettings.getDeliveryPlaceNr()));

                    }else{
                        prefDelivery.setTitle(R.string.order_settings_delivery_place_title);
                        prefDelivery.setSummary(getString(R.string.no_valid_delivery_places));
                        prefDelivery.setEnabled(false);
                    }
                    prefManualDelivery.setEnabled(true);
                    break;
                case P_ORDER_TYPE:

                case A_ORDER_TYPE:


                    prefDelivery.setTitle(R.string.order_settings_delivery_store_title);
                    prefDelivery.setSummary(orderSettings.getStores().getResHashMap().get(orderSettings.getStorenr()));
                    prefManualDelivery.setEnabled(false);
                    break;

            case X_ORDER_TYPE:
                if (!PersistentState.getInstance().isEkspressDeliveryActivated())
                    orderSettings.setOrderType("6");
                break;

            }

            prefOrderType.setSummary(orderSettings.getOrderTypes().get(orderSettings.getOrderType()));

            if (!"".equals(orderSettings.getReference()))
                prefReference.setSummary(orderSettings.getReference());
            if (!"".equals(orderSettings.getRemark()))
                prefRemarks.setSummary(orderSettings.getRemark());
            if (!"".equals(orderSettings.getAccountString()))
                prefAccountString.setSummary(orderSettings.getAccountString());


            // An empty person reference falls back to the user name, and the shown value is
            // written back so the stored value matches the summary.
            prefPersonRefernce.setSummary((!"".equals(orderSettings.getPersonReference())) ? orderSettings.getPersonReference() : userConfig.getUserName());
            orderSettings.setPersonReference(prefPersonRefernce.getSummary().toString());

            orderSettings.SaveToApplicationState();

        } else {
            this.getActivity().finish();
        }


    }




    /**
     * Creates fresh settings only when none were saved. The new settings take the config's default
     * account, order type and EAN key, the pending reference from ApplicationState, and a freshly
     * generated random UUID string among the constructor arguments.
     */
    private void initOrder() {


        if (orderSettings == null) {
            OrderSettingsBase base = new OrderSettingsBase(userConfig.getDefaultAccountKey(),
                    userConfig.getDefaultOrderTypeKey(),
                    ApplicationState.getInstance().getReference(),
                   "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    UUID.randomUUID().toString(),
                    "",
                    userConfig.getDefaultEanLokationsNumberKey(),

                    "",
                    "",
                    "",
                    ""
            );
            orderSettings = new OrderSettings(base,
                    userConfig.getDeliveryPlacesKeyValueList(),
                    userConfig.getEanLokationsNumbersKeyValueList(),
                    userConfig.getAccounts(),
                    userConfig.getStoresKeyValueList(),
                    userConfig.getOrderTypes(),
                    userConfig.getReferenceMaskeHint());

            // The default delivery target follows the default type. X has no case, so neither a
            // delivery place nor a store is set for it.
            int oType = Integer.valueOf(userConfig.getDefaultOrderTypeKey());

            switch (oType) {
                case C_ORDER_TYPE:
                case B_ORDER_TYPE:
                    orderSettings.setDeliveryPlaceNr(userConfig.getDefaultDeliveryPlaceKey());
                    break;
                case P_ORDER_TYPE:
                case A_ORDER_TYPE:
                    orderSettings.setStorenr(userConfig.getDefaultDeliveryStoreKey());
                    break;
            }
            orderSettings.SaveToApplicationState();
        } else {
            // For saved settings, a non-empty pending reference in ApplicationState replaces the
            // saved one, and an active Ekspress delivery forces the type to "6".
            if (!ApplicationState.getInstance().getReference().equals("")) {
                orderSettings.setReference(ApplicationState.getInstance().getReference());
            }

            if (PersistentState.getInstance().isEkspressDeliveryActivated()){
                orderSettings.setOrderType("6");
            }
        }
    }


    /**
     * Call order matters. super.onCreate makes the library call onCreatePreferences, which
     * inflates the XML so findPreference can return the entries. State is then loaded and initData
     * run. Listeners are attached only when userConfig is present.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        FirebaseHelper firebase = FirebaseHelper.getInstance();
        firebase.setScreenName(this.getActivity(), getString(R.string.track_ordersettings));

        super.onCreate(savedInstanceState);


        prefAccount = (ListPreference) findPreference("prefAccount");
        prefEan = (ListPreference) findPreference("prefEan");
        prefReference = (Preference) findPreference("prefReference");
        prefAccountString = (Preference) findPreference("prefAccountString");
        prefRemarks = (Preference) findPreference("prefRemarks");

        prefPhone = (Preference) findPreference("prefPhone");

        prefDelivery = (Preference) findPreference("prefDelivery");

        prefOrderType = (Preference) findPreference("prefOrdertype");

        prefManualDelivery = findPreference("prefManualDelivery");

        prefPhone = findPreference("prefPhone");

        prefPersonRefernce = findPreference("prefPersonReference");
        orderSummary = (ButtonPreference) findPreference("prefSummaryBtn");
        orderSummary.setText(getString(R.string.order_summary_title));

        userConfig = ApplicationState.getInstance().getUserConfig();
        orderSettings = OrderSettings.GetFromApplicationState();

        disablePreferenceChange = true;
        initData();
        disablePreferenceChange = false;
        if (userConfig == null) {
            return;
        }

        // Registered after initData and removed in onDestroy.
        PreferenceManager.getDefaultSharedPreferences(this.getActivity()).registerOnSharedPreferenceChangeListener(this);

        // Returning false keeps the framework from saving newValue itself. setValue saves it
        // instead, which raises onSharedPreferenceChanged for "prefAccount"; that handler stores
        // the account and sets the summary. getAccountData then reloads the EAN and delivery lists
        // for the new account.
        prefAccount.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String oValue = prefAccount.getValue();
                String nValue = newValue.toString();

                if (!nValue.equals(oValue)) {
                    int i = prefAccount.findIndexOfValue(nValue);
                    prefAccount.setSummary(prefAccount.getEntries()[i]);
                    prefAccount.setValue(nValue);
                    getAccountData(prefAccount.getValue(), getActivity());
                    orderSettings.SaveToApplicationState();
                }

                return false;
            }
        });

        prefOrderType.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The type is stored before the picker opens so that onResume can tell whether the
                // picker changed it.
                oldOrderType = Integer.valueOf(orderSettings.getOrderType());
                orderSettings.SaveToApplicationState();
                Intent intent = new Intent();
                intent.setClass(getActivity(), OrderGetOrdertypeActivity.class);
                startActivity(intent);

                return false;

            }
        });


        // The prompt message adds the reference mask hint when one exists. On OK an empty input
        // shows the placeholder summary but is still stored. The pending reference in
        // ApplicationState is cleared so that a later initOrder does not overwrite the typed
        // value.
        prefReference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                String message = getString(R.string.order_settings_reference_message_no_hint);

                if (orderSettings.getReferenceMaskHint() != null && !orderSettings.getReferenceMaskHint().equals(""))
                    message = getString(R.string.order_settings_reference_message_hint) + orderSettings.getReferenceMaskHint();

                LMPromptDialog reference =
                        new LMPromptDialog(getActivity(), getString(R.string.reference), message , orderSettings.getReference(),35) {

                            @Override
                            public boolean onOkClicked(String inputText) {
                                if (inputText.equals("")){

                                    prefReference.setSummary(getString(R.string.order_settings_prefreference_summary));
                                }
                                else{
                                    prefReference.setSummary(inputText);
                                }
                                orderSettings.setReference(inputText);
                                ApplicationState.getInstance().setReference("");
                                orderSettings.SaveToApplicationState();
                                return true;
                            }
                        };
                reference.show();
                return false;
            }
        });


        // Any input, empty included, is stored and shown as the summary.
        prefRemarks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LMPromptDialog remarks =
                        new LMPromptDialog(getActivity(), getString(R.string.remarks),getString(R.string.order_settings_remarks_message), orderSettings.getRemark(),48) {
                            @Override
                            public boolean onOkClicked(String inputText) {
                                prefRemarks.setSummary(inputText);
                                orderSettings.setRemark(inputText);
                                orderSettings.SaveToApplicationState();
                                return true;
                            }
                        };
                remarks.show();
                return false;
            }
        });


        // Any input, empty included, is stored and shown as the summary.
        prefAccountString.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LMPromptDialog extraString =
                        new LMPromptDialog(getActivity(), getString(R.string.accountstring),getString(R.string.order_settings_accountstring_message), orderSettings.getAccountString(),35) {
                            @Override
                            public boolean onOkClicked(String inputText) {
                                prefAccountString.setSummary(inputText);
                                orderSettings.setAccountString(inputText);
                                orderSettings.SaveToApplicationState();
                                return true;
                            }
                        };
                extraString.show();
                return false;
            }
        });



        // Chooses the picker from the order type: C and B open the registered delivery places, X
        // opens nothing, and P, A or any other code opens the shop picker.
        prefDelivery.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {


                int oPref = Integer.valueOf(orderSettings.getOrderType());
                Intent intent = new Intent();

                switch (oPref){

                    case C_ORDER_TYPE:
                    case B_ORDER_TYPE:
                        intent.setClass(getActivity(), OrderRegistretedDeliveryActivity.class);
                        startActivity(intent);
                        break;
                    case X_ORDER_TYPE:
                        // The ekspress delivery address is chosen via the manual delivery preference
                        break;
                    default:
                        intent.setClass(getActivity(), OrderShopDeliveryActivity.class);
                        startActivity(intent);
                        break;
                }


                return false;
            }
        });

        prefManualDelivery.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Saved before leaving, because onResume reloads the settings from
                // ApplicationState.
                orderSettings.SaveToApplicationState();

                int oPref = Integer.valueOf(orderSettings.getOrderType());

                if (oPref == X_ORDER_TYPE){
                    SetupEkspressDelivery();
                }else {

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderGetManualAddressActivity.class);
                    startActivity(intent);
                }

                return false;
            }
        });

        // Validates the saved state read through GetFromApplicationState, not the field. For X,
        // both the reference and the order type must be non-empty; an alert appears only when the
        // reference is empty, and the phone number is used only to add a line to that alert. Other
        // types need only a reference.
        orderSummary.setClickListener(new ButtonPreference.ClickListener() {
            @Override
            public void buttonClicked() {

                Boolean showSummary = true;
                int oPref = Integer.valueOf(orderSettings.getOrderType());
                if (oPref == X_ORDER_TYPE) {
                    if (orderSettings.GetFromApplicationState().getReference().equals("") || orderSettings.GetFromApplicationState().getOrderType().equals("")) {
                        showSummary = false;
                        if (orderSettings.GetFromApplicationState().getReference().equals("")) {

                            String msg = getString(R.string.order_settings_dialog_message_reference) + "\n";

                            if (orderSettings.GetFromApplicationState().getPhoneNumber().equals("")) {
                             msg += "Telefon nummer skal udfyldes.";
                            }


                            LMAlert alert = new LMAlert(getActivity(), getString(R.string.dialog_title_error), msg);
                            alert.show();
                        }
                    }
                } else {
                    if (orderSettings.GetFromApplicationState().getReference().equals("")) {
                        showSummary = false;

                        LMAlert alert = new LMAlert(getActivity(), getString(R.string.dialog_title_error), getString(R.string.order_settings_dialog_message_reference));
                        alert.show();
                    }

                }

                if (showSummary) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OrderSummaryActivity.class);
                    startActivity(intent);
                    // The settings activity is finished once the summary opens.
                    getActivity().finish();
                }

            }
        });

        // Visibility is set from the raw string: only "6" shows the phone entry.
        prefPhone.setVisible("6".equals(orderSettings.getOrderType()) ? true : false);

        // The prompt starts with the saved phone number, then the config's mobile number, then
        // empty. Input of 8 or more characters is stored, shown, and copied to PersistentState
        // when Ekspress is active. "1234567" has 7 characters, so the stored number stays
        // unchanged and the summary shows a length message.
        prefPhone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String phoneSummary =  "";

                if (orderSettings.getPhoneNumber() != null && !orderSettings.getPhoneNumber().isEmpty()){
                    phoneSummary = orderSettings.getPhoneNumber();
                }
                else if(userConfig.getMobileNumber() != null && !userConfig.getMobileNumber().isEmpty()){
                    phoneSummary = userConfig.getMobileNumber();
                }



                LMPromptDialog reference =
                        new LMPromptDialog(getActivity(), "Telefon nummer", "Indtast telefon nummer" , phoneSummary,35, LMEnumUtils.KeyboardLayout.NUMBERS) {

                            @Override
                            public boolean onOkClicked(String inputText) {
                                if (inputText.length() >= 8){
                                    orderSettings.setPhoneNumber(inputText);
                                    prefPhone.setSummary(inputText);
                                if (PersistentState.getInstance().isEkspressDeliveryActivated()) {

                                    PersistentState.getInstance().setEkspressPhoneNumber(inputText);
                                }
                                }
                                else{

                                    prefPhone.setSummary("Telefon nummber skal v\u00e6re mindst 8 tegn");
                                }

                                return true;
                            }
                        };
                reference.show();
                return false;
            }
        });

        // Starts with the saved person reference, or the user name when it is empty. The input is
        // stored and shown, and copied to PersistentState when Ekspress is active.
        prefPersonRefernce.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String pSummery = (!"".equals(orderSettings.getPersonReference())) ? orderSettings.getPersonReference() : userConfig.getUserName();

                LMPromptDialog reference =
                        new LMPromptDialog(getActivity(), "Person reference", "Indtast personlig referance" , pSummery,50) {

                            @Override
                            public boolean onOkClicked(String inputText) {

                                orderSettings.setPersonReference(inputText);
                                prefPersonRefernce.setSummary(inputText);
                                if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
                                    PersistentState.getInstance().setEkspressPersonRef(inputText);
                                }
                                return true;
                            }
                        };
                reference.show();
                return false;
            }
        });

    }

    /**
     * Inflates R.xml.ordersettings; the keys looked up in onCreate must exist in it.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.ordersettings, rootKey);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this.getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }


    /**
     * Reloads the settings each time the screen returns. A stored "6" with Ekspress inactive
     * becomes "0". If oldOrderType was 6, changeOrderType then runs the branch from X to C and
     * saves the result.
     */
    public void onResume() {
        super.onResume();
        orderSettings = OrderSettings.GetFromApplicationState();

        if (!PersistentState.getInstance().isEkspressDeliveryActivated() && ( Integer.valueOf(orderSettings.getOrderType()) == X_ORDER_TYPE)){
            orderSettings.setOrderType("0");
        }

        if (Integer.valueOf(orderSettings.getOrderType()) != oldOrderType){
            changeOrderType();
        }

        setAddressSummary();
    }


    /**
     * Reached when a ListPreference saves a new value. The account summary comes from the account
     * map, while the EAN summary is the raw key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (!disablePreferenceChange) {


            if (key.equals("prefAccount")) {

                String newValue = sharedPreferences.getString(key, null);

                orderSettings.setAccount(newValue);
                prefAccount.setSummary(orderSettings.getAccounts().get(newValue));

                orderSettings.SaveToApplicationState();
            }

            if (key.equals("prefEan")) {
                orderSettings.setEanLokNr(sharedPreferences.getString(key, null));
                prefEan.setSummary(sharedPreferences.getString(key, null));
                orderSettings.SaveToApplicationState();
            }
        }
    }

    /**
     * Refreshes the delivery texts for three cases: C or B without a delivery place shows the
     * manual address, X shows the phone number and the department's shop, and any other case shows
     * the chosen place or store.
     */
    private void setAddressSummary() {

        int orderType = Integer.valueOf(orderSettings.getOrderType());
        prefManualDelivery.setTitle("Indtast adresse");
        prefManualDelivery.setSummary("Indtast en manuel adresse for leverancen. Bem\u00e6rk: dropgebyr kan p\u00e5l\u00e6gges");

        if (orderSettings.getDeliveryPlaceNr().equals("") &&(orderType == C_ORDER_TYPE || orderType  == B_ORDER_TYPE)) {
            prefDelivery.setTitle(R.string.order_settings_delivery_place_title);
            String address = String.format("%s, %s, %s, %s, %s, %s",
                    orderSettings.getDeliveryTo(),
                    orderSettings.getAddress1(),
                    orderSettings.getAddress2(),
                    orderSettings.getZipcode(),
                    orderSettings.getCityName(),
                    orderSettings.getCountry());
            // The address is shown only if it holds something besides commas and spaces. With all
            // six fields empty the text is ", , , , , ", which trims to length 0, so the previous
            // summary stays.
            if (address.replaceAll(",", "").trim().length() > 0) {
                prefDelivery.setSummary((address));
            }
        } else if(orderType == X_ORDER_TYPE){

            prefPhone.setVisible(true);

            prefDelivery.setTitle(getString(R.string.order_settings_delivery_store_title));
            if (orderSettings.getPhoneNumber() != null && !orderSettings.getPhoneNumber().isEmpty()){
                prefPhone.setSummary(orderSettings.getPhoneNumber());
            }
            else if(userConfig.getMobileNumber() != null && !userConfig.getMobileNumber().isEmpty()){
                prefPhone.setSummary(userConfig.getMobileNumber());
                orderSettings.setPhoneNumber(userConfig.getMobileNumber());
            }

            // With a department set, the shop list is fetched and the shop whose afdnr matches
            // names the delivery. Without one, the Ekspress setup starts. If it comes back with no
            // department, onActivityResult calls AbortEkspressDelivery, whose onResume call turns
            // X into "0" when Ekspress is no longer active.
            String departmentNo = PersistentState.getInstance().getDepartment();

            if (departmentNo != null && !departmentNo.isEmpty()){
                CallBack callback = new CallBack<ShopsResponse>() {

                @Override
                public void onSuccess(ShopsResponse result) {
                    ArrayList<ShopsResponse.Shop> shops = new ArrayList<ShopsResponse.Shop>(result.getShops());
                    for (ShopsResponse.Shop shop : shops){
                        if (shop.getAfdnr().equals(departmentNo)){
                            prefDelivery.setSummary(shop.getName());
                            prefManualDelivery.setTitle("Leverings Adresse");

                            String address = String.format("%s, %s, %s, %s, %s, %s",
                                    orderSettings.getDeliveryTo(),
                                    orderSettings.getAddress1(),
                                    orderSettings.getAddress2(),
                                    orderSettings.getZipcode(),
                                    orderSettings.getCityName(),
                                    orderSettings.getCountry());
                            if (address.replaceAll(",", "").trim().length() > 0) {
                                prefManualDelivery.setSummary((address));
                            }
                        }
                    }

                }
                };

                Services.getInstance().getShops(callback, getContext());
            }else{
                SetupEkspressDelivery();
            }

        }else{
            // A delivery place takes priority over a store number when both are set.
            if (!orderSettings.getDeliveryPlaceNr().equals("")){
                prefDelivery.setTitle(R.string.order_settings_delivery_place_title);

                prefDelivery.setSummary(orderSettings.getDeliveryPlaces().getResHashMap().get(orderSettings.getDeliveryPlaceNr()));
            }
        else if (!orderSettings.getStorenr().equals("")) {
                prefDelivery.setTitle(R.string.order_settings_delivery_store_title);
                prefDelivery.setSummary(orderSettings.getStores().getResHashMap().get(orderSettings.getStorenr()));
            }

        }
    }


    /**
     * On RESULT_OK with a PARAM_SUCCESS extra, shows the Ekspress dialog with that flag and the
     * PARAM_MSG text, or null when that extra is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);

            if (data.getExtras().get("PARAM_SUCCESS") != null) {
                SetUpEkspresDeliveryDialog((Boolean) data.getExtras().get("PARAM_SUCCESS"), data.getExtras().get("PARAM_MSG") != null ? (String) data.getExtras().get("PARAM_MSG") : null);
            }
        }
        // Request code 0 is the ekspress delivery setup; abort it if no department was chosen
        if (requestCode == 0){
            if (PersistentState.getInstance().getDepartment() == null || PersistentState.getInstance().getDepartment().isEmpty()) {
                AbortEkspressDelivery();
            }
        }




    }

    private void SetUpEkspresDeliveryDialog(boolean success, String msg){
            EkspresseliveryDialog dialog = new EkspresseliveryDialog(null, null,this, getContext(),success, msg);
            dialog.show();

    }

    /**
     * Opens the manual address screen with the "Ekspress" extra set to true under request code 0,
     * which onActivityResult checks.
     */
    private void SetupEkspressDelivery() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OrderGetManualAddressActivity.class);
        intent.putExtra("Ekspress", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Clears the Ekspress state in both stores, empties the store number, then calls onResume
     * directly so the order type and summaries are worked out again.
     */
    public void AbortEkspressDelivery(){

        PersistentState.getInstance().clearEkspressDelivery();
        ApplicationState.getInstance().setDepartment(null);
        if (orderSettings != null ) {
            orderSettings.setStorenr("");
        }

        onResume();

    }

}
