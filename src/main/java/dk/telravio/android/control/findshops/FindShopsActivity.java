/*
 * Shows the shops, as a list or a map, once location permission is granted. The calls run in a
 * fixed chain: onCreate checks the permission, then opening hours are fetched, then shops, and
 * only the shops callback builds both fragments and shows the list, so both fragments get the
 * fetched opening hours. A menu item switches between the two fragments, and isMap decides which
 * of the two toggle items is visible.
 */
package dk.telravio.android.control.findshops;

import android.Manifest;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilAfdelingerOpeningHoursView;
import dk.telravio.android.json.model.response.ShopsResponse;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FindShopsActivity extends BaseActivity {

    private static final int RC_LOCATION_PERM = 150;
    private ShopsListFragment shopsListFragment;
    private ShopsMapFragment mapFragment;
    private boolean isMap = false;
    private ArrayList<ShopsResponse.Shop> shops;
    private MobilAfdelingerOpeningHoursView listOfOpeningHours = new MobilAfdelingerOpeningHoursView();

    private void getModelData() {
        Services.getInstance().getShops(new CallBack<ShopsResponse>() {
            @Override
            public void onSuccess(ShopsResponse result) {
                // The response's shops are copied into a new list that both fragments share.
                shops = new ArrayList<ShopsResponse.Shop>(result.getShops());
                shopsListFragment = ShopsListFragment.newInstance(shops, listOfOpeningHours, false);
                mapFragment = ShopsMapFragment.newInstance(shops, listOfOpeningHours);
                showList();
            }
        }, this);
    }

    private void getModelDataOpeningHours() {
        Services.getInstance().getAfdelingsOpeningHours(new CallBack<MobilAfdelingerOpeningHoursView>() {
            @Override
            public void onSuccess(MobilAfdelingerOpeningHoursView result) {
                listOfOpeningHours = result;
                // Shops are fetched only after opening hours arrive, so the fragments built there
                // receive the fetched opening hours rather than the empty default.
                getModelData();
            }
        }, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(this, getString(R.string.track_contact_stores));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findshops);
        initToolbar();
        setTitle(R.string.shops);
        locationAndContactsTask();
    }

    /**
     * 150 equals RC_LOCATION_PERM, so EasyPermissions calls this method again after the request
     * below is granted, and loading starts.
     */
    @AfterPermissionGranted(150)
    public void locationAndContactsTask() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            getModelDataOpeningHours();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location),
                    RC_LOCATION_PERM, perms);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Without location the screen does not stay open; a denial goes back before the base
        // handling runs.
        if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            super.onBackPressed();
        }
        super.onPermissionsDenied(requestCode, perms);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_map, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_list).setVisible(isMap);
        menu.findItem(R.id.menu_map).setVisible(!isMap);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_list:
                // Before the shops arrive both fragments are null, so the toggle items do nothing
                // and isMap stays unchanged.
                if (shopsListFragment == null) {
                    return true;
                }
                showList();
                // isMap is flipped after the swap and the menu is invalidated so
                // onPrepareOptionsMenu shows the opposite toggle.
                isMap = false;
                supportInvalidateOptionsMenu();
                return true;
            case R.id.menu_map:
                if (mapFragment == null) {
                    return true;
                }
                showMap();
                isMap = true;
                supportInvalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showList() {

        // commitAllowingStateLoss lets this run from the network callback, without throwing, even
        // if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, shopsListFragment, null)
                .commitAllowingStateLoss();
    }

    private void showMap() {

        // Only reached from a menu tap after the shops have loaded.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mapFragment, null)
                .commit();
    }

}
