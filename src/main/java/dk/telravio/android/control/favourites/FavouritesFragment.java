/*
 * Shows the user's favourite lists. When the hosting activity's intent action allows it, the user
 * can also create lists and toggle delete mode from the options menu. The lists are fetched on
 * create and again after a new list is created. On resume it may show a secondary toolbar with an
 * express-delivery switch and a filter button, both of which start activities with request code 0.
 * onActivityResult applies a returned search query, shows an express-delivery dialog when a
 * success flag comes back, and resyncs the switch with the persisted setting.
 */
package dk.telravio.android.control.favourites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.AbstractSearchFragment;
import dk.telravio.android.control.order.OrderGetManualAddressActivity;
import dk.telravio.android.control.products.ProductFilterActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.response.FavouritesResponse;
import dk.telravio.android.view.EkspresseliveryDialog;
import dk.telravio.android.view.FavouriteListConverter;
import dk.telravio.android.view.LMFavouriteListAdapter;

import java.util.List;

/**
 * Favourites user control.
 */
public class FavouritesFragment extends AbstractSearchFragment {
    /**
     * Result extra holding a Boolean; when present, onActivityResult shows the express-delivery
     * dialog with it.
     */
    public static final String PARAM_SUCCESS = "PARAM_SUCCESS";

    /**
     * Extra key set to true on the intent that opens the manual address screen.
     */
    private static String KEY_Ekspress="Ekspress";


    /**
     * Decided once in onCreate. It controls the create, correct and ok menu items and whether the
     * secondary toolbar is shown.
     */
    private boolean allowDelete;
    /**
     * Optional result extra passed to the express-delivery dialog as its remark, or null when
     * missing.
     */
    public static final String PARAM_MSG = "PARAM_MSG";
    private Toolbar secondaryToolbar;
    /**
     * Assigned only in setUpSecondaryToolbar; Toggle reads it.
     */
    private Switch toggle;


    public static FavouritesShowListsFragment createShowLists() {
        return FavouritesShowListsFragment.newInstance(R.string.favouritlists);
    }

    public static FavouritesFragment createAddToLists(String lnNumber) {
        return FavouritesAddToListsFragment.newInstance(R.string.add_item_to_favourite_lists, lnNumber);
    }

    /**
     * Created in onCreate; the subclass reads rows from it in its click handler.
     */
    protected LMFavouriteListAdapter<FavouritesResponse.FavouriteList> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(getActivity(), getString(R.string.track_productcatalogue_favorites));
        super.onCreate(savedInstanceState);

        // Tells the adapter how to read each list's name, item count and whether it may be
        // changed.
        FavouriteListConverter<FavouritesResponse.FavouriteList> converter = new FavouriteListConverter<FavouritesResponse.FavouriteList>() {
            @Override
            public String getName(FavouritesResponse.FavouriteList object) {
                return object.getName();
            }

            @Override
            public int getSubItemCount(FavouritesResponse.FavouriteList object) {
                return object.getNumberOfItems();
            }

            @Override
            public boolean getAllowChanges(FavouritesResponse.FavouriteList object) {
                return object.isAllowChanges();
            }
        };

        // Must be computed before the adapter, which takes the flag in its constructor.
        allowDelete = getAllowdelete();
        adapter = new LMFavouriteListAdapter<FavouritesResponse.FavouriteList>(getActivity(), converter, allowDelete);

        setListAdapter(adapter);

        // The fetch is asynchronous, so the adapter stays empty until the callback fills it.
        getModelData();
    }

    /**
     * Returns true only when the arguments lack the number key and the activity action is one of
     * the two listed. For example, the add-to-lists fragment always stores that key, so it gets
     * false whatever the action.
     */
    private boolean getAllowdelete() {
        boolean allowDelete = false;
        String action = getActivity().getIntent().getAction();
        Bundle bundle = getArguments();

        if (bundle != null && getArguments().get("BUNDLE_KEY_LN_NUMBER") != null) {
            allowDelete = false;
        } else if ("ACTION_SELECT_PRODUCT_HIERARCHY".equals(action) ||
                "ACTION_SELECT_BASKET".equals(action)) {
            allowDelete = true;
        }
        return allowDelete;
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpSecondaryToolbar();
    }

    private void getModelData() {
        Services.getInstance().getFavourites(new CallBack<List<FavouritesResponse.FavouriteList>>() {
            @Override
            public void onSuccess(List<FavouritesResponse.FavouriteList> dtos) {
                // Clearing first makes a refetch replace the rows rather than append duplicates.
                adapter.clear();
                adapter.addAll(dtos);
            }
        }, getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_create_job, menu);
        menuInflater.inflate(R.menu.menu_correct, menu);
        menuInflater.inflate(R.menu.menu_ok, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // These items come from the superclass menu; findItem returns null and this throws if they
        // are absent.
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.menu_scan).setVisible(false);

        menu.findItem(R.id.menu_create_job).setVisible(allowDelete);
        // Correct and ok are mutually exclusive. Outside delete mode only correct shows; after
        // tapping it, only ok shows. Without delete rights none of the three items show.
        menu.findItem(R.id.menu_correct).setVisible(allowDelete && !adapter.isEnableDelete());
        menu.findItem(R.id.menu_ok).setVisible(allowDelete && adapter.isEnableDelete());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_correct:
                adapter.setEnableDeleteForAll(true);
                // Invalidating makes onPrepareOptionsMenu run again, which swaps correct and ok.
                getActivity().supportInvalidateOptionsMenu();
                return true;
            case R.id.menu_ok:
                adapter.setEnableDeleteForAll(false);
                getActivity().supportInvalidateOptionsMenu();
                return true;
            case R.id.menu_create_job:
                // Created before the dialog so the OK listener can read the typed name from it.
                final EditText input = new EditText(getActivity());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Opret Favoritliste")
                        .setMessage("Indtast navn på listen")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The text is sent as typed, including an empty name.
                                        AddFavoriteList(input.getText().toString());
                                    }
                                })
                        .setNegativeButton("Anuller",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        LMViewUtils.showToast(getActivity(), "anauleret");
                                    }
                                });
                AlertDialog alert = builder.create();
                input.setLayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Adds 50 pixels of spacing on the left and right of the input inside the dialog.
                alert.setView(input,
                        50,   //left
                        0,
                        50,     //right
                        0);
                alert.show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpSecondaryToolbar() {
        // Leaves the toolbar untouched when there is neither a search query nor delete rights;
        // otherwise it is shown and wired.
        if (getSearchQuery() == null && !allowDelete) {
            return;
        }
        secondaryToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_secondary);
        secondaryToolbar.setVisibility(View.VISIBLE);
        // onResume runs this on every resume, so the menu is inflated only when its switch item is
        // not there yet, avoiding duplicate items.
        if (secondaryToolbar.getMenu().findItem(R.id.menu_ekspresswitch) == null) {
            secondaryToolbar.inflateMenu(R.menu.menu_switch_ekspress);
        }

        toggle = (Switch) getActivity().findViewById(R.id.switch1);
        // The switch and its label are reset from the persisted setting on each resume.
        final boolean isActivated = PersistentState.getInstance().isEkspressDeliveryActivated();
        toggle.setChecked(isActivated);

        final TextView toggleText= (TextView) getActivity().findViewById(R.id.switchText);
        toggleText.setTextColor(getResources().getColor( isActivated? R.color.blue_gray:R.color.light_gray));
        toggleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {openEkspressDelivery();}
        });
        // The label opens the address screen only while express delivery is active.
        toggleText.setEnabled(isActivated);

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on opens the address screen. Turning it off clears the
                // persisted delivery and the selected department.
                if (isChecked) {
                    toggleText.setEnabled(true);
                    toggleText.setTextColor(getResources().getColor(R.color.blue_gray));
                    openEkspressDelivery();
                } else {
                    toggleText.setEnabled(false);
                    toggleText.setTextColor(getResources().getColor(R.color.light_gray));
                    PersistentState.getInstance().clearEkspressDelivery();
                    ApplicationState.getInstance().setDepartment(null);
                } }
        });

        TextView textView = (TextView) getActivity().findViewById(R.id.ajust_filter_button);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen receives the current query and may return a new one, which
                // onActivityResult applies.
                Intent intent = new Intent(getActivity(), ProductFilterActivity.class);
                intent.putExtra(ProductFilterActivity.PARAM_SEARCH_QUERY, getSearchQuery());
                startActivityForResult(intent, 0);
            }
        });
    }
    /**
     * Uses request code 0, the same as the filter button, so onActivityResult cannot tell the two
     * apart by code.
     */
    private void openEkspressDelivery() {
        Intent intent = new Intent();
        intent.putExtra(KEY_Ekspress,true);
        intent.setClass(getActivity(), OrderGetManualAddressActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result extras are read only for RESULT_OK, and data is expected to be non-null then.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            // A returned query replaces the current search query.
            if (data.getExtras().get(ProductFilterActivity.PARAM_SEARCH_QUERY) != null) {
                setSearchquery((SearchQuery)data.getExtras().get(ProductFilterActivity.PARAM_SEARCH_QUERY));
            }
            // A present success flag shows the dialog; the remark stays null when no message was
            // returned.
            if (data.getExtras().get(PARAM_SUCCESS) != null) {
                boolean isPossible = (Boolean) data.getExtras().get(PARAM_SUCCESS);
                String remark = null;
                if (data.getExtras().get(PARAM_MSG) != null) {
                    remark = (String) data.getExtras().get(PARAM_MSG);
                }
                SetUpEkspresDeliveryDialog(isPossible, remark);
            }
        }
        // Runs for request code 0 whatever the result. For example, if the user turns the switch
        // on and then cancels the address screen without a delivery being persisted, the switch
        // goes back off.
        if (requestCode == 0) {Toggle();}
    }

    private void SetUpEkspresDeliveryDialog(boolean isPossible,String hasRemark) {
        EkspresseliveryDialog dialog= new EkspresseliveryDialog(null,this,null,this.getContext(),isPossible,hasRemark);
        dialog.show();
    }
    public void Toggle(){
        // Makes the switch match the persisted express-delivery setting.
        toggle.setChecked(PersistentState.getInstance().isEkspressDeliveryActivated());
    }
    public boolean getAllowDelete() {return allowDelete;}

    /**
     * On success the lists are fetched again so the new list appears; a failure only shows a
     * toast.
     */
    private void AddFavoriteList(String name){
        Services.getInstance().AddFavoritelist(name, new CallBack<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                LMViewUtils.showToast(getActivity(), "Ny liste oprettet");
                getModelData();
            }

            @Override
            public boolean onError(Exception exception) {
                LMViewUtils.showToast(getActivity(), "Oprettelse fejlede");
                return false;
            }
        }, getActivity());
    }
}
