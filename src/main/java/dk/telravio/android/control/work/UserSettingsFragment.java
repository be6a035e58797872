/*
 * Shows the user's default choices for account, stock, delivery place, store, EAN location number,
 * order type, avance type and product number type as list preferences, loaded from and saved back
 * through Services. When the fragment is created and on every resume, getUserData fetches the user
 * config, fills each list with its entries and default key, stores the config in ApplicationState
 * and enables the lists. Picking another account runs getAccountData, which refills delivery
 * places and EAN location numbers for that account and merges them into the shared config. Any
 * other pick only updates that list and sets settingsChanged, which turns on the save menu item.
 * Saving copies every selection into the shared config and sends it with setUserData, closing the
 * activity on success. enablePreference reads the config from ApplicationState, so each callback
 * stores its config there before calling it.
 */
package dk.telravio.android.control.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import dk.telravio.android.R;
import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMLogger;
import dk.telravio.android.fwk.LMPreferenceUtils;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.model.Empty;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.UserConfigResponse;
import dk.telravio.android.json.model.response.UserDropDownValuesResponse;

import java.util.HashMap;

public class UserSettingsFragment extends PreferenceFragmentCompat {
    /**
     * Plain preference that opens LogonActivity when clicked, just like the switch-user menu item.
     */
    private Preference prefSwitchUser;
    /**
     * These eight lists are bound by key in onCreate and stay null until then, so no method below
     * may run before onCreate.
     */
    private ListPreference accounts;
    private ListPreference stores;
    private ListPreference deliveryPlaces;
    private ListPreference eanLokNrs;
    private ListPreference orderTypes;
    private ListPreference avances;
    private ListPreference productNumberTypes;
    private ListPreference stocks;

    /**
     * Copy of the shared config, taken from ApplicationState again in enablePreference and
     * saveData rather than kept in sync.
     */
    private UserConfigResponse userconfig;
    /**
     * Drives whether the save menu item is enabled; change it only through setSettingsChanged so
     * the menu is redrawn.
     */
    private boolean settingsChanged = false;

    public UserSettingsFragment() {
    }

    public static UserSettingsFragment newInstance() {
        UserSettingsFragment fragment = new UserSettingsFragment();
        return fragment;
    }

    /**
     * Locks all eight lists while a request is in flight and clears settingsChanged, which also
     * greys out save; prefSwitchUser is left usable.
     */
    private void disablePreference(){
        accounts.setEnabled(false);
        stocks.setEnabled(false);
        deliveryPlaces.setEnabled(false);
        stores.setEnabled(false);
        eanLokNrs.setEnabled(false);
        orderTypes.setEnabled(false);
        avances.setEnabled(false);
        productNumberTypes.setEnabled(false);
        setSettingsChanged(false);
    }

    /**
     * Account, store, order type, avance and product number lists are always enabled; stock,
     * delivery place and EAN lists are enabled only when the shared config has a non-empty list
     * for them.
     */
    private void enablePreference(){
        userconfig = ApplicationState.getInstance().getUserConfig();
        accounts.setEnabled(true);;
        // When a list in the config is null, its preference keeps whatever enabled state it
        // already had.
        if (userconfig.getDeliveryPlaces() != null) {
            deliveryPlaces.setEnabled(!userconfig.getDeliveryPlaces().isEmpty());
        }
        stores.setEnabled(true);
        if (userconfig.getEanLokationsNumbers() != null) {
            eanLokNrs.setEnabled(!userconfig.getEanLokationsNumbers().isEmpty());
        }
        if (userconfig.getStdStocks() != null) {
            stocks.setEnabled(!userconfig.getStdStocks().isEmpty());
        }

        orderTypes.setEnabled(true);
        avances.setEnabled(true);
        productNumberTypes.setEnabled(true);
    }

    /**
     * Fetches the delivery places and EAN location numbers for the given account key through
     * Services, using the callback built here to refill the two lists.
     */
    public void getAccountData(String account, CallBack<UserDropDownValuesResponse> callBack, Context c) {
        CallBack<UserDropDownValuesResponse> cb = new CallBack<UserDropDownValuesResponse>() {
            @Override
            public boolean onError(Exception ex) {
                LMLogger.d("ACMEWHOLESALE", getString(R.string.get_userdropdown_failed));
                LMViewUtils.showToastLong(getActivity(), getString(R.string.get_userdropdown_failed));
                // On failure the lists are locked and the whole user config is reloaded, so on a
                // successful reload the lists show the server's values again instead of the
                // account the user just picked.
                disablePreference();
                getUserData();
                return false;
            }

            @Override
            public void onSuccess(UserDropDownValuesResponse resp) {
                // Old selections are cleared first, so when a list comes back empty it holds no
                // value left over from the previous account.
                eanLokNrs.setValue("");
                deliveryPlaces.setValue("");
                if (resp.getDeliveryPlaces().size() > 0) {
                    LMPreferenceUtils.fillListPreference(resp.getDeliveryPlaces(), resp.getDefaultDeliveryPlace(), deliveryPlaces);
                } else {
                    deliveryPlaces.setSummary(getString(R.string.no_valid_delivery_places));
                }

                if (resp.getEanLokationsNumbers().size() > 0) {
                    LMPreferenceUtils.fillListPreference(resp.getEanLokationsNumbers(), resp.getDefaultEanLokationsNumber(), eanLokNrs);
                } else {
                    eanLokNrs.setSummary(getString(R.string.no_valid_eanloknrs));
                }
                // The new lists are written into the shared config before enablePreference, which
                // reads them from ApplicationState to decide whether delivery places and EAN
                // numbers are selectable.
                UserConfigResponse uc = ApplicationState.getInstance().getUserConfig();
                uc.setEanLokationsNumbers(resp.getEanLokationsNrList());
                uc.setDeliveryPlaces(resp.getDeliveryPlaceList());
                ApplicationState.getInstance().setUserConfig(uc);

                enablePreference();
                // A successful account switch counts as an unsaved change, so the save item is
                // enabled.
                setSettingsChanged(true);

                LMLogger.d("ACMEWHOLESALE", getString(R.string.get_userdropdown_succes));
            }
        };
        Services.getInstance().getUserDropDownValues(account, cb, c);
    }

    private void getUserData() {
        CallBack<UserConfigResponse> cb = new CallBack<UserConfigResponse>() {
            @Override
            public void onSuccess(UserConfigResponse uc) {
                // Every value is cleared before refilling; a list whose source is empty is not
                // filled below, so it ends up with no value rather than a stale one.
                accounts.setValue("");
                eanLokNrs.setValue("");
                stocks.setValue("");
                deliveryPlaces.setValue("");
                stores.setValue("");
                orderTypes.setValue("");
                avances.setValue("");
                productNumberTypes.setValue("");

                // Empty accounts, stores, order types, avance types and product number types get
                // no replacement summary, unlike stocks, delivery places and EAN numbers.
                if (uc.getAccounts().size() > 0) {
                    LMPreferenceUtils.fillListPreference(uc.getAccounts(), uc.getDefaultAccountKey(), accounts);
                }
                if (uc.getStdStocks().size() > 0) {
                    LMPreferenceUtils.fillListPreference(uc.getStdStocks(), uc.getDefaultStdStockKey(), stocks);
                } else {
                    stocks.setSummary(getString(R.string.no_valid_stdstocks_places));
                }
                if (uc.getDeliveryPlaces().size() > 0) {
                    LMPreferenceUtils.fillListPreference(uc.getDeliveryPlaces(), uc.getDefaultDeliveryPlaceKey(), deliveryPlaces);
                } else {
                    deliveryPlaces.setSummary(getString(R.string.no_valid_delivery_places));
                }
                if (uc.getStores().size() > 0) {
                    LMPreferenceUtils.fillListPreference(uc.getStores(), uc.getDefaultDeliveryStoreKey(), stores);
                }
                if (uc.getEanLokationsNumbers().size() > 0) {
                    LMPreferenceUtils.fillListPreference(uc.getEanLokationsNumbers(), uc.getDefaultEanLokationsNumberKey(), eanLokNrs);
                } else {
                    eanLokNrs.setSummary(getString(R.string.no_valid_eanloknrs));
                }
                if (uc.getOrderTypes().size() > 0) {
                    // order type "6" is left out of the selectable defaults
                    HashMap<String, String> ot = new HashMap<>();
                    // The removal below works on this fresh copy, so the map returned by uc is not
                    // changed; for example, keys "1", "6" and "7" give a list showing only "1" and
                    // "7".
                    ot.putAll(uc.getOrderTypes());
                    if (ot.containsKey("6")) {
                        ot.remove("6");
                    }
                    LMPreferenceUtils.fillListPreference(ot, uc.getDefaultOrderTypeKey(), orderTypes);
                }
                if (uc.getAvanceTypes().size() > 0) {
                    LMPreferenceUtils.fillListPreference(uc.getAvanceTypes(), uc.getDefaultAvanceTypeKey(), avances);
                }
                if (uc.getProductNumberTypes().size() > 0) {
                    LMPreferenceUtils.fillListPreference(uc.getProductNumberTypes(), uc.getDefaultProductNumberTypeKey(), productNumberTypes);
                }

                // Stored before enablePreference, which reads the config from ApplicationState.
                ApplicationState.getInstance().setUserConfig(uc);

                enablePreference();
                LMLogger.d("ACMEWHOLESALE", getString(R.string.get_userconfig_succes));
            }

            @Override
            public boolean onError(Exception ex) {
                LMLogger.d("ACMEWHOLESALE", getString(R.string.get_userconfig_failed));
                LMLogger.d("ACMEWHOLESALE", ex.getMessage());
                LMViewUtils.showToastLong(getActivity(), getString(R.string.get_userconfig_failed));
                return false;
            }
        };

        Services.getInstance().getUserConfig(cb, getActivity());
    }

    /**
     * Lets outside callers ask whether there are unsaved selections.
     */
    public boolean hasSettingChanged() {
        return this.settingsChanged;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PreferenceFragmentCompat runs onCreatePreferences inside super.onCreate, so the XML
        // preferences exist and findPreference can find them in the lines below.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        prefSwitchUser = (Preference)findPreference("prefSwitchUser");
        accounts = (ListPreference)findPreference("defaultAccount");
        stocks = (ListPreference)findPreference("defaultStock");
        deliveryPlaces = (ListPreference)findPreference("defaultDelivery");
        stores = (ListPreference)findPreference("defaultStore");
        eanLokNrs = (ListPreference)findPreference("defaultean");
        orderTypes = (ListPreference)findPreference("defaultOrderType");
        avances = (ListPreference)findPreference("defaultAvanceType");
        productNumberTypes = (ListPreference)findPreference("defaultProductNumberType");

        prefSwitchUser.setTitle(getString(R.string.switch_user));
        prefSwitchUser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref){
                Intent intent = new Intent().setClass(getActivity(), LogonActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // Lists stay locked until getUserData has filled them.
        disablePreference();
        // Switching account needs new delivery places and EAN numbers from the server, so this
        // listener does more than the listeners for the other lists.
        accounts.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String curValue = accounts.getValue();
                String newVal  = newValue.toString();
                // Picking the current value again does nothing.
                if (!newVal.equals(curValue)) {
                    int index = accounts.findIndexOfValue(newVal);
                    accounts.setSummary(accounts.getEntries()[index]);
                    accounts.setValue(newVal);
                    // While the account's data loads, the account, delivery place and EAN lists
                    // are locked and save is turned off; for example, going from account "A" to
                    // "B" shows B's entry as summary, stores "B" and then fetches B's lists.
                    accounts.setEnabled(false);
                    deliveryPlaces.setEnabled(false);
                    eanLokNrs.setEnabled(false);
                    setSettingsChanged(false);
                    deliveryPlaces.setSummary(getString(R.string.get_user_data));
                    eanLokNrs.setSummary(getString(R.string.get_user_data));
                    CallBack<UserDropDownValuesResponse> cb = new CallBack<UserDropDownValuesResponse>() {
                        @Override
                        public void onSuccess(UserDropDownValuesResponse result) {
                            getActivity().finish();
                        }
                    };
                    getAccountData(accounts.getValue(), cb, getActivity());
                }
                // Returning false stops the framework from applying newValue itself; the listener
                // has already called setValue and set the summary.
                return false;
            }
        });

        // Same pattern as the remaining lists: when the value differs, set the summary to the
        // picked entry, store the value, mark settings changed and return false.
        stocks.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String curValue = stocks.getValue();
                String newVal  = newValue.toString();
                if (!newVal.equals(curValue)) {
                    int index = stocks.findIndexOfValue(newVal);
                    stocks.setSummary(stocks.getEntries()[index]);
                    stocks.setValue(newVal);
                    setSettingsChanged(true);
                }
                return false;
            }
        });

        // The entries here come either from getUserData or, after an account change, from
        // getAccountData.
        deliveryPlaces.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String curValue = deliveryPlaces.getValue();
                String newVal  = newValue.toString();
                if (!newVal.equals(curValue)) {
                    int index = deliveryPlaces.findIndexOfValue(newVal);
                    deliveryPlaces.setSummary(deliveryPlaces.getEntries()[index]);
                    deliveryPlaces.setValue(newVal);
                    setSettingsChanged(true);
                }
                return false;
            }
        });

        stores.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String curValue = stores.getValue();
                String newVal  = newValue.toString();
                if (!newVal.equals(curValue)) {
                    int index = stores.findIndexOfValue(newVal);
                    stores.setSummary(stores.getEntries()[index]);
                    stores.setValue(newVal);
                    setSettingsChanged(true);
                }
                return false;
            }
        });

        eanLokNrs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String curValue = eanLokNrs.getValue();
                String newVal  = newValue.toString();
                if (!newVal.equals(curValue)) {
                    int index = eanLokNrs.findIndexOfValue(newVal);
                    eanLokNrs.setSummary(eanLokNrs.getEntries()[index]);
                    eanLokNrs.setValue(newVal);
                    setSettingsChanged(true);
                }
                return false;
            }
        });

        // The entries here never include order type "6", since getUserData removes it before
        // filling.
        orderTypes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String curValue = orderTypes.getValue();
                String newVal  = newValue.toString();
                if (!newVal.equals(curValue)) {
                    int index = orderTypes.findIndexOfValue(newVal);
                    orderTypes.setSummary(orderTypes.getEntries()[index]);
                    orderTypes.setValue(newVal);
                    setSettingsChanged(true);
                }
                return false;
            }
        });

        avances.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String curValue = avances.getValue();
                String newVal  = newValue.toString();
                if (!newVal.equals(curValue)) {
                    int index = avances.findIndexOfValue(newVal);
                    avances.setSummary(avances.getEntries()[index]);
                    avances.setValue(newVal);
                    setSettingsChanged(true);
                }
                return false;
            }
        });

        productNumberTypes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String curValue = productNumberTypes.getValue();
                String newVal  = newValue.toString();
                if (!newVal.equals(curValue)) {
                    int index = productNumberTypes.findIndexOfValue(newVal);
                    productNumberTypes.setSummary(productNumberTypes.getEntries()[index]);
                    productNumberTypes.setValue(newVal);
                    setSettingsChanged(true);
                }
                return false;
            }
        });
        // Called after all listeners are attached; onResume calls it again, so the first display
        // fetches the config twice.
        getUserData();
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Builds the preference tree from R.xml.userpreferences; the keys looked up in onCreate
        // must exist in that XML.
        setPreferencesFromResource(R.xml.userpreferences, s);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume replaces any unsaved selections with the server's values, for
        // example after returning from LogonActivity.
        getUserData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Both menus are inflated into one menu, so both items appear together.
        inflater.inflate(R.menu.menu_save, menu);
        inflater.inflate(R.menu.menu_switch_user, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs again whenever setSettingsChanged invalidates the menu, keeping save enabled only
        // while there are unsaved changes.
        menu.findItem(R.id.menu_save).setEnabled(this.settingsChanged);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_save:{
                saveData();
                return true;
            }
            case R.id.menu_switch_user: {
                // Same action as clicking prefSwitchUser.
                Intent intent = new Intent().setClass(getActivity(), LogonActivity.class);
                startActivity(intent);
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Writes every list's current value into the config object held by ApplicationState, then
     * sends that object; an empty value is sent when a list was cleared and never filled.
     */
    public void saveData() {
        userconfig = ApplicationState.getInstance().getUserConfig();
        userconfig.setDefaultStdStockKey(stocks.getValue());
        userconfig.setDefaultAccountKey(accounts.getValue());
        userconfig.setDefaultAvanceTypeKey(avances.getValue());
        userconfig.setDefaultDeliveryPlaceKey(deliveryPlaces.getValue());
        userconfig.setDefaultDeliveryStoreKey(stores.getValue());
        userconfig.setDefaultEanLokationsNumberKey(eanLokNrs.getValue());
        userconfig.setDefaultOrderTypeKey(orderTypes.getValue());
        userconfig.setDefaultProductNumberTypeKey(productNumberTypes.getValue());

        // Locks the lists and turns off save until the server answers.
        disablePreference();
        setUserData(userconfig);
    }

    public void setSettingsChanged(boolean hasChanged) {
        this.settingsChanged = hasChanged;
        // Redraws the options menu so onPrepareOptionsMenu picks up the new flag; needs the
        // fragment to be attached to an activity.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Sends uConfig through Services; success makes it the shared config and closes the activity,
     * while failure reloads the config from the server.
     */
    public void setUserData(final UserConfigResponse uConfig) {
        CallBack<Empty> cb = (CallBack<Empty>)new CallBack<Empty>() {
            @Override
            public void onSuccess(Empty result) {
                LMLogger.d("ACMEWHOLESALE", getString(R.string.set_userconfig_succes));

                enablePreference();
                setSettingsChanged(false);
                // Stored only after the server has accepted it.
                ApplicationState.getInstance().setUserConfig(uConfig);
                // Closes the settings screen once the save has gone through.
                getActivity().finish();
            }

            @Override
            public boolean onError(Exception ex) {
                LMLogger.d("ACMEWHOLESALE", getString(R.string.set_userconfig_failed));
                // The exception may be null here, so its message is logged only when present.
                if (ex != null) {
                    LMLogger.d("ACMEWHOLESALE", ex.getMessage());
                }
                LMViewUtils.showToastLong(getActivity(), getString(R.string.set_userconfig_failed));
                // Reloading refills and re-enables the lists, which saveData left locked, and
                // replaces the local selections with the server's copy.
                getUserData();
                return false;
            }
        };
         Services.getInstance().setUserConfig(uConfig, cb, getActivity());
    }

}
