/*
 * Shows an express delivery dialog in one of two modes. With calculateDeliveryCharge set, it shows
 * the chosen department's delivery charge and fills in the shop name when the shops request
 * answers. Otherwise it becomes a single-button info message. Approving broadcasts the
 * "LME.receiver" action through any non-null products or favourites fragment. Rejecting clears the
 * stored express delivery and the current department in ApplicationState, then tells the given
 * fragments to switch back.
 */
package dk.telravio.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.favourites.FavouritesFragment;
import dk.telravio.android.control.order.OrderSettingsFragment;
import dk.telravio.android.control.products.ProductsFragment;
import dk.telravio.android.data.model.Department;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.ShopsResponse;

import java.util.ArrayList;

public class EkspresseliveryDialog extends Dialog {

    /**
     * Kept as a field because the shops callback writes to it after the constructor has returned.
     */
    private TextView departmentTextView;


    /**
     * Any of the three fragments may be null; which ones are given decides who reacts to the
     * buttons. A null message falls back to the layout's text, or to a default in info mode.
     */
    public EkspresseliveryDialog(final ProductsFragment productsFragment,
                                 final FavouritesFragment favouritesFragment,
                                 final OrderSettingsFragment orderSettingsFragment,
                                 final Context context,
                                 final boolean calculateDeliveryCharge,
                                 String message
    ) {
        super(context);
        setContentView(R.layout.ekspress_delivery_toast_layout);

        final TextView title = (TextView) findViewById(R.id.title);
        final TextView note = (TextView) findViewById(R.id.note);
        final TextView price = (TextView) findViewById(R.id.price);
        final TextView deliversFrom = (TextView) findViewById(R.id.deliversFrom);
        departmentTextView = (TextView) findViewById(R.id.departmentname);
        final TextView messageView = (TextView) findViewById(R.id.ekspress_delivey_message);

        final TextView approveButton = (TextView) findViewById(R.id.approve_delivery);
        final TextView rejectButton = (TextView) findViewById(R.id.reject_delivery);

        if (calculateDeliveryCharge) {

            final Department departmentChosen = ApplicationState.getInstance().getDepartment();
            // Uses the default locale, so a charge of 49.5 shows as "Kr 49.50", or "Kr 49,50"
            // under a comma-decimal locale.
            price.setText(String.format("Kr %.2f", departmentChosen.getDeliveryCharge()));

            // Asynchronous: until the callback runs, the department view keeps whatever text the
            // layout gives it.
            Services.getInstance().getShops(new CallBack<ShopsResponse>() {
                @Override
                public void onSuccess(ShopsResponse value) {
                    // Iterates over a copy of the shop list. Every shop whose afdnr equals the
                    // chosen department sets the text, so the last match wins.
                    for (ShopsResponse.Shop shop : new ArrayList<ShopsResponse.Shop>(value.getShops())) {
                        if (shop.getAfdnr().equals(departmentChosen.getDepartment()))
                            departmentTextView.setText(shop.getName());
                    }
                }
            }, context);
        } else {
            // Info mode hides all charge and department details, leaving the title, the message
            // and a single okay button.
            title.setText("Info");
            rejectButton.setVisibility(View.GONE);
            approveButton.setText(getContext().getResources().getString(R.string.okay));
            departmentTextView.setVisibility(View.GONE);
            deliversFrom.setVisibility(View.GONE);
            note.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            if(message == null)
                message = "Ekspreselevering afbrudt";
        }

        // In charge mode a null message leaves the layout's own text in place.
        if(message!=null)
            messageView.setText(message);

        // If both the products and favourites fragments are given, the broadcast is sent twice.
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("LME.receiver");

                if (productsFragment != null)
                    productsFragment.getActivity().sendBroadcast(intent);
                if (favouritesFragment != null)
                    favouritesFragment.getActivity().sendBroadcast(intent);

                EkspresseliveryDialog.this.cancel();
            }
        });

        // Clears the persisted express delivery before nulling the department, so nothing
        // downstream still sees the old choice.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersistentState.getInstance().clearEkspressDelivery();
                ApplicationState.getInstance().setDepartment(null);

                // The products fragment is toggled on its own. The order settings fragment is told
                // to abort only when no favourites fragment was given.
                if (productsFragment != null)
                    productsFragment.Toggle();
                if (favouritesFragment != null)
                    favouritesFragment.Toggle();
                else if (orderSettingsFragment != null)
                    orderSettingsFragment.AbortEkspressDelivery();

                EkspresseliveryDialog.this.cancel();
            }

        });


    }

}
