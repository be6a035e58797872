/*
 * Lists the registered delivery places for the account in OrderSettings, with two buttons that
 * switch between store entries and non-store entries. Tapping a place stores its number in
 * OrderSettings and closes the screen. Each getData call fetches the places through Services, and
 * on success initdata rebuilds the adapter and click handler from the response. The deliveryPlaces
 * field is shared: initdata fills it and the click handler reads it by position, so the list given
 * to the adapter and the field must stay in the same order.
 */
package dk.telravio.android.control.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.RegisteredDeliveryPlacesResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Activity for order getting registered address
 */
public class OrderRegistretedDeliveryActivity extends BaseActivity {
    private OrderRegistretedDeliveryAdapter orderDeliveryAdapter;
    /**
     * Holds the filtered, sorted list for the current tab and is reassigned on every successful
     * fetch.
     */
    private ArrayList<RegisteredDeliveryPlacesResponse.DeliveryPlaceItem> deliveryPlaces;

    /**
     * create routine
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        FirebaseHelper firebaseHelper = FirebaseHelper.getInstance();

        firebaseHelper.setScreenName(this, getString(R.string.track_ordersettings_delivery_place));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_address_base);
        initToolbar();

        final Button deliveryPlaces = (Button) findViewById(R.id.deliveryPlaces);
        Button stores = (Button) findViewById(R.id.stores);

        LinearLayout buttonGrid = (LinearLayout) findViewById(R.id.buttonGrid);
        buttonGrid.setVisibility(View.VISIBLE);

        deliveryPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(false);
            }
        });

        stores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(true);
            }
        });


        // Opens on the non-store view; each button press fetches again instead of filtering the
        // list already held.
        getData(false);
    }

    /**
     * Fetch registered delivery places, showing either stores or delivery places
     */
    private void getData(final boolean isStore) {
        CallBack<RegisteredDeliveryPlacesResponse> result = new CallBack<RegisteredDeliveryPlacesResponse>() {
            @Override
            public void onSuccess(RegisteredDeliveryPlacesResponse response) {
                initdata(response, isStore);
            }
        };
        Services.getInstance().getRegisteredDeliveryPlaces(result, this);
    }

    /**
     * Initialise data in listview
     *
     * @param response RegisteredDeliveryPlacesResponse with data
     */
    private void initdata(RegisteredDeliveryPlacesResponse response, boolean isStore) {

        // Because of the break below, only the first array item whose account equals the
        // OrderSettings account is used; if none matches, orderDeliveryAdapter keeps its earlier
        // value.
        for (int i = 0; i < response.getAccountDeliveryPlaceArray().size(); i++) {
            RegisteredDeliveryPlacesResponse.DeliveryPlaceArrayItem deliveryPlaceArrayItem = (RegisteredDeliveryPlacesResponse.DeliveryPlaceArrayItem) response.getAccountDeliveryPlaceArray().get(i);
            if (deliveryPlaceArrayItem.getAccount().equals(OrderSettings.GetFromApplicationState().getAccount())) {
                deliveryPlaces = deliveryPlaceArrayItem.getDeliveryPlaceArray();
                // Sorted by place name ignoring case, so "alpha" comes before "Beta", where a
                // plain compareTo would put "Beta" first because 'B' sorts before 'a'.
                Collections.sort(deliveryPlaces, new CustomComparator());

                // Walks from the last index down. A place matching the selected delivery place
                // number is moved to the front, and places whose isStore flag differs from the
                // chosen tab are removed.
                for (int index = deliveryPlaces.size() - 1; index >= 0; index--) {
                    if (deliveryPlaces.get(index).getDeliveryPlaceItemId().equals(OrderSettings.GetFromApplicationState().getDeliveryPlaceNr())) {
                        RegisteredDeliveryPlacesResponse.DeliveryPlaceItem selectedDeliveryPlaceItem = deliveryPlaces.get(index);
                        deliveryPlaces.remove(selectedDeliveryPlaceItem);
                        deliveryPlaces.add(0, selectedDeliveryPlaceItem);
                    }

                    if (isStore) {
                        if (!deliveryPlaces.get(index).isStore) {
                            deliveryPlaces.remove(deliveryPlaces.get(index));
                        }
                    } else {
                        if (deliveryPlaces.get(index).isStore) {
                            deliveryPlaces.remove(deliveryPlaces.get(index));
                        }
                    }
                }

                orderDeliveryAdapter = new OrderRegistretedDeliveryAdapter(this);
                // Set before rows are drawn, because getView compares this number with each item's
                // id.
                orderDeliveryAdapter.setselectedDeliveryPlaceNr(OrderSettings.GetFromApplicationState().getDeliveryPlaceNr());
                orderDeliveryAdapter.addAll(deliveryPlaces);
                break;
            }
        }


        ListView orderLineListView = (ListView) findViewById(R.id.list_view_order_address_delivery);
        orderLineListView.setAdapter(orderDeliveryAdapter);
        orderLineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes deliveryPlaces directly, which works because the adapter
                // received the same list through addAll and the list has no header rows.
                OrderSettings.GetFromApplicationState().setDeliveryPlaceNr(deliveryPlaces.get(position).getDeliveryPlaceItemId());
                finish();
            }
        });
    }

    public class CustomComparator implements Comparator<RegisteredDeliveryPlacesResponse.DeliveryPlaceItem> {
        @Override
        public int compare(RegisteredDeliveryPlacesResponse.DeliveryPlaceItem o1, RegisteredDeliveryPlacesResponse.DeliveryPlaceItem o2) {
            // Case-insensitive comparison of place names; names that differ only in case return 0.
            return o1.getPlaceName().compareToIgnoreCase(o2.getPlaceName());
        }
    }
}
