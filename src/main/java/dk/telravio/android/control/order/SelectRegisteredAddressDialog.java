/*
 * Shows a dialog listing the non-store delivery places of the user's default account and lets the
 * user tap one to mark it. The marked place is exposed through GetSelectedAddress. The constructor
 * sets up the layout and the dismiss button, then requests the places from Services; the list
 * adapter is created only inside the success callback. Tapping a row only records the position in
 * the adapter and redraws the list, so closing the dialog and reading the choice are left to the
 * caller.
 */
package dk.telravio.android.control.order;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.RegisteredDeliveryPlacesResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.ArrayList;

/**
 * Dialog for selecting a delivery address for order
 */
public class SelectRegisteredAddressDialog extends Dialog {
    /**
     * Null until the places response arrives, so GetSelectedAddress should only be called after
     * the list has been shown.
     */
    private SelectRegisteredAddressDialogAdapter adapter;

    ListView listView;
    TextView dismissButton;

    /**
     * create SelectRegisteredAddressDialog
     *
     * @param context
     */
    public SelectRegisteredAddressDialog(final Context context) {
        super(context);
        setContentView(R.layout.ekspress_adress_dialog_layout);
        listView = (ListView) findViewById(R.id.adresslist);
        dismissButton = (TextView) findViewById(R.id.reject_adress);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        CallBack<RegisteredDeliveryPlacesResponse> result = new CallBack<RegisteredDeliveryPlacesResponse>() {
            @Override
            public void onSuccess(RegisteredDeliveryPlacesResponse response) {
                final UserConfigResponse userConfigResponse = ApplicationState.getInstance().getUserConfig();
                ArrayList<RegisteredDeliveryPlacesResponse.DeliveryPlaceItem> deliveryPlaceItemArray = new ArrayList<RegisteredDeliveryPlacesResponse.DeliveryPlaceItem>();

                for (RegisteredDeliveryPlacesResponse.DeliveryPlaceArrayItem deliveryPlaceArrayItem : response.getAccountDeliveryPlaceArray()) {
                    // Unlike the delivery activity there is no break here, so places from every
                    // array item with the default account key are gathered. Each is filtered to
                    // entries where isStore is false.
                    if (deliveryPlaceArrayItem.getAccount().equals(userConfigResponse.getDefaultAccountKey())) {
                        for (RegisteredDeliveryPlacesResponse.DeliveryPlaceItem deliveryPlaceItem : deliveryPlaceArrayItem.getDeliveryPlaceArray()) {
                            if (!deliveryPlaceItem.isStore) {
                                deliveryPlaceItemArray.add(deliveryPlaceItem);
                            }
                        }
                    }
                }

                adapter = new SelectRegisteredAddressDialogAdapter(context);
                adapter.addAll(deliveryPlaceItemArray);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // notifyDataSetChanged makes the list redraw so the marked row updates at
                        // once.
                        adapter.setSelectedNumber(position);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        Services.getInstance().getRegisteredDeliveryPlaces(result, context);

    }

    /**
     * Get current selected address
     *
     * @return the selected delivery place
     */
    public RegisteredDeliveryPlacesResponse.DeliveryPlaceItem GetSelectedAddress() {
        // Returns whatever the adapter reports for the position stored by the last tap.
        return adapter.GetSelectedAddress();
    }
}
