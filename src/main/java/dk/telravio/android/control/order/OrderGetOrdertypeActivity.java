/*
 * Shows the order types from the current OrderSettings as a list with the current one marked. A
 * tap stores the chosen key back into OrderSettings and closes the screen. onCreate sets the
 * screen name, layout and toolbar, then initdata builds the list and wires the click handler. The
 * handler also keeps express delivery in PersistentState and the department in ApplicationState in
 * line with the chosen key.
 */
package dk.telravio.android.control.order;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.fwk.model.OrderSettings;

import java.util.ArrayList;
import java.util.Map;

/**
 * Activity for getting OrderType from OrderSettings
 */
public class OrderGetOrdertypeActivity extends BaseActivity {
    private OrderGetOrdertypeAdapter adapter;
    /**
     * Read once when the activity object is built; the click handler reads OrderSettings afresh
     * instead of using this field.
     */
    OrderSettings orderSettings = OrderSettings.GetFromApplicationState();
    private ArrayList<KeyValuePair> ordertypes;

    /**
     * create routine
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        FirebaseHelper.getInstance();

        FirebaseHelper.setScreenName(this, getString(R.string.track_ordersettings_type));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_ordertype_base);
        initToolbar();
        setTitle(getString(R.string.ordertype));

        initdata();
    }

    /**
     * Initialise data in listview
     */
    private void initdata() {
        ordertypes = new ArrayList<KeyValuePair>();
        Map<String, String> orderTypeHashMap = orderSettings.getOrderTypes();

        // Each map entry becomes one KeyValuePair, with the key as the stored order type and the
        // value as the shown label, so list positions match ordertypes indexes.
        for (Map.Entry<String, String> pair : orderTypeHashMap.entrySet()) {
            KeyValuePair ordertypeitem = new KeyValuePair(pair.getKey(), pair.getValue());
            ordertypes.add(ordertypeitem);
        }


        adapter = new OrderGetOrdertypeAdapter(this, ordertypes);
        adapter.setselectedOrdertype(OrderSettings.GetFromApplicationState().getOrderType());
        ListView orderLineListView = (ListView) findViewById(R.id.list_view_order_ordertype);


        ViewGroup footer = (ViewGroup) getLayoutInflater().inflate(R.layout.order_ordertype_footer, orderLineListView, false);
        // Passing false makes the footer unselectable, so taps on it do not reach the click
        // handler and clicked positions stay inside ordertypes.
        orderLineListView.addFooterView(footer, null, false);
        orderLineListView.setSelector(android.R.color.transparent);

        orderLineListView.setAdapter(adapter);
        orderLineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderSettings.GetFromApplicationState().setOrderType(ordertypes.get(position).getKey());

                // Key "6" switches express delivery on unless it is already active; any other key
                // clears express delivery and resets the department to null.
                if (OrderSettings.GetFromApplicationState().getOrderType().equals("6") && !PersistentState.getInstance().isEkspressDeliveryActivated()) {
                    PersistentState.getInstance().setEkspresDelivery(true, "");
                }
                if (!OrderSettings.GetFromApplicationState().getOrderType().equals("6")) {
                    PersistentState.getInstance().clearEkspressDelivery();
                    ApplicationState.getInstance().setDepartment(null);
                }

                finish();
            }
        });
    }

}
