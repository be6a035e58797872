/*
 * A Google Maps fragment that places one marker for each shop passed in through its arguments and
 * fits the camera to those shops. onCreateView works out the bounds first, asks for the map, and
 * onMapReady adds the markers and moves the camera once the map has loaded. Tapping a marker asks
 * whether to open ShopDetailsActivity for that shop, passing the shop and its own opening hours.
 */
package dk.telravio.android.control.findshops;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.telravio.android.R;
import dk.telravio.android.json.model.response.MobilAfdelingerOpeningHoursView;
import dk.telravio.android.json.model.response.ShopsResponse;
import dk.telravio.android.json.model.response.ShopsResponse.Shop;

import java.util.ArrayList;

/**
 * The map, root view and bounds are filled in during onCreateView and onMapReady and read later by
 * the callbacks.
 */
public class ShopsMapFragment extends SupportMapFragment implements OnMapReadyCallback ,GoogleMap.OnMarkerClickListener {

    private static final String BUNDLE_SHOP_LIST = "BUNDLE_SHOP_LIST";
    private static final String BUNDLE_OPENING_HOURS = "BUNDLE_OPENING_HOURS";
    private GoogleMap mMap;
    private View root;
    private MapPositionData position;

    /**
     * The shops and opening hours go into the arguments so the fragment still has them after being
     * rebuilt.
     */
    public static ShopsMapFragment newInstance(ArrayList<Shop> shops, MobilAfdelingerOpeningHoursView openingHours) {
        ShopsMapFragment fragment = new ShopsMapFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_SHOP_LIST, shops);
        bundle.putSerializable(BUNDLE_OPENING_HOURS, openingHours);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void addMarkers() {
        ArrayList<Shop> shopList = getShops();

        for (Shop shop : shopList) {
            MarkerOptions marker = new MarkerOptions().position(new LatLng(shop.getGeoPoint().lattitude,shop.getGeoPoint().longitude)).title(shop.getName());
            // The Shop is stored as the marker tag, and onMarkerClick reads it back from there.
            mMap.addMarker(marker).setTag(shop);
        }
    }

    /**
     * Computes a bounding box over the shops that have a position, plus its latitude and longitude
     * spans. The min values start at Integer.MAX_VALUE and the max values at Integer.MIN_VALUE, so
     * the first shop counted sets all four. When no shop is counted, these starting values go into
     * the bounds unchanged.
     */
    private MapPositionData findBounds(){
        double minLatitude = Integer.MAX_VALUE;
        double maxLatitude = Integer.MIN_VALUE;
        double minLongitude = Integer.MAX_VALUE;
        double maxLongitude = Integer.MIN_VALUE;
        double latitude;
        double longitude;

        ArrayList<Shop> shopList = getShops();

        for (Shop shop : shopList) {
            latitude = shop.getGeoPoint().lattitude;
            longitude = shop.getGeoPoint().longitude;

            // If a store doesn't have a position.
            if (longitude<0)
            {
                continue;
            }

            if (minLatitude>latitude)
            {
                minLatitude = latitude;
            }
            if (maxLatitude<latitude)
            {
                maxLatitude = latitude;
            }
            if (minLongitude>longitude)
            {
                minLongitude = longitude;
            }
            if (maxLongitude<longitude)
            {
                maxLongitude = longitude;
            }
        }
        // The box runs from the lowest to the highest corner; for shops at (55.6, 12.5) and (56.1,
        // 10.2) it spans (55.6, 10.2) to (56.1, 12.5), with latEDist 0.5 and longEDist 2.3.
        LatLngBounds bounds = new LatLngBounds.Builder().include(new LatLng(minLatitude, minLongitude)).include(new LatLng(maxLatitude, maxLongitude)).build();

        double latEDist = maxLatitude-minLatitude;
        double longEDist = maxLongitude-minLongitude;

        return new MapPositionData(latEDist,longEDist,bounds);
    }

    private MobilAfdelingerOpeningHoursView getOpeningHours() {
        if (getArguments() == null || !getArguments().containsKey(BUNDLE_OPENING_HOURS)) {
            return null;
        }

        return (MobilAfdelingerOpeningHoursView) getArguments().getSerializable(BUNDLE_OPENING_HOURS);
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ShopsResponse.Shop> getShops() {
        if (getArguments() == null || !getArguments().containsKey(BUNDLE_SHOP_LIST)) {
            return new ArrayList<ShopsResponse.Shop>();
        }

        return (ArrayList<ShopsResponse.Shop>) getArguments().getSerializable(BUNDLE_SHOP_LIST);
        }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, parent, savedInstanceState);
        // The bounds are worked out before the map exists, so onMapLoaded can use them directly.
        position = findBounds();
        // The map is delivered later to onMapReady on this fragment.
        getMapAsync(this);
        return root;
    }

    @Override
    public void onMapReady(GoogleMap googleMapAPI2) {

        final int divide = 10;

        mMap = googleMapAPI2;
        addMarkers();
        // The camera is moved only once the map has loaded, because newLatLngBounds needs a map
        // that already has its size.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The padding is one tenth of the view width, so a 1080 px wide map keeps 108 px
                // between the shops and each edge.
                int width = root.getWidth() / divide;
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(position.bounds, width));
            }
        });
        mMap.setOnMarkerClickListener(this);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Every marker gets a Shop tag in addMarkers, so the cast holds for markers added there.
        final Shop shop = (Shop) marker.getTag();

        AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
        adb.setTitle(shop.getName());
        adb.setMessage(getString(R.string.google_maps_dialog_box));
        adb.setPositiveButton(getString(R.string.shop_detail_error_yes_button), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent= new Intent().setClass(getContext(), ShopDetailsActivity.class);
                intent.putExtra(ShopDetailsActivity.SHOP_PARAM, shop);
                // Passes only this shop's opening hours, picked by its afdnr, under the
                // "OpeningHours" key that ShopDetailsActivity reads.
                intent.putExtra("OpeningHours", getOpeningHours().getAfdelingsOpeningHourItemList(shop.getAfdnr()));
                startActivity(intent);
            }});
        adb.setNegativeButton(getString(R.string.shop_detail_error_no_button), null);

        adb.show();
        // Returning true marks the tap as handled, so the map skips its default marker behavior
        // and only this dialog opens.
        return true;
    }

    /**
     * Holds the result of findBounds: the bounds used for the camera and the latitude and
     * longitude spans.
     */
    private static class MapPositionData {
        double latEDist;
        double longEDist;
        LatLngBounds bounds;

        MapPositionData(double latEDist, double longEDist, LatLngBounds bounds) {
            this.latEDist = latEDist;
            this.longEDist = longEDist;
            this.bounds = bounds;
        }
    }
}
