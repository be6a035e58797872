/*
 * Fetches the shop list through Services and sorts it by name. It then moves the shop whose number
 * matches the OrderSettings store number to the top and shows the list with that shop marked.
 * Tapping a row saves that shop's number as the store number in OrderSettings and closes the
 * screen. The shops field is the same list the adapter holds, so click positions index it
 * directly.
 */
package dk.telravio.android.control.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.ShopsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity for order shop delivery settings
 */
public class OrderShopDeliveryActivity extends BaseActivity {
    private ArrayList<ShopsResponse.Shop> shops;

    /**
     * create routine
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(this, getString(R.string.track_ordersettings_delivery_department));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_address_base);
        initToolbar();
        setTitle("Afdelinger");
        // The list is filled only once the callback's onSuccess runs.
        getData();
    }

    /**
     * Get shops data
     */
    private void getData() {
        CallBack<ShopsResponse> result = new CallBack<ShopsResponse>() {
            @Override
            public void onSuccess(ShopsResponse response) {
                initdata(response);
            }
        };
        Services.getInstance().getShops(result, this);
    }

    /**
     * Initialise listview data
     *
     * @param response ShopsResponse with shops data
     */
    private void initdata(ShopsResponse response) {

        shops = response.getShops();


        // Case-insensitive name order, using CustomComparator below.
        Collections.sort(shops, new CustomComparator());


        // The loop stops right after moving the match to index 0. Without the break, the next step
        // of the for-each over the changed list could throw ConcurrentModificationException.
        for (ShopsResponse.Shop shopsitem : shops) {
            if (shopsitem.getAfdnr().equals(OrderSettings.GetFromApplicationState().getStorenr())) {
                shops.remove(shopsitem);
                shops.add(0, shopsitem);
                break;
            }
        }


        OrderShopDeliveryAdapter shopAdapter = new OrderShopDeliveryAdapter(this, shops);
        shopAdapter.setselectedStoreNr(OrderSettings.GetFromApplicationState().getStorenr());

        ListView shopListView = (ListView) findViewById(R.id.list_view_order_address_delivery);
        shopListView.setAdapter(shopAdapter);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The store number is written only when a row is tapped; leaving any other way
                // keeps the earlier value.
                OrderSettings.GetFromApplicationState().setStorenr(shops.get(position).getAfdnr());
                finish();
            }
        });
    }

    /**
     * Compares shop names ignoring case; Collections.sort is stable, so shops whose names are
     * equal keep their response order.
     */
    public class CustomComparator implements Comparator<ShopsResponse.Shop> {
        @Override
        public int compare(ShopsResponse.Shop o1, ShopsResponse.Shop o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }
}
