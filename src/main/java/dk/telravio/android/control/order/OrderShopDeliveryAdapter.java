package dk.telravio.android.control.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.json.model.response.ShopsResponse;

import java.util.ArrayList;

/**
 * Adapter class for getting order shop delivery
 */
public class OrderShopDeliveryAdapter extends LMArrayAdapter<ShopsResponse.Shop> {
    private final Context ctx;

    /**
     * Must be non-null before rows are drawn, because getView calls equals on it.
     */
    private String selectedStoreNr;

    /**
     * Assign selected shop number
     *
     * @param _selectedOrdertype string value for selected Shop
     */
    public void setselectedStoreNr(String _selectedOrdertype) {
        selectedStoreNr = _selectedOrdertype;
    }


    /**
     * constructor
     * *
     *
     * @param context
     * @param shops   Arraylist with stores
     */
    public OrderShopDeliveryAdapter(Context context, ArrayList<ShopsResponse.Shop> shops) {
        super(context, R.layout.order_address_entry, shops);
        ctx = context;
    }

    /**
     * @param position    Position of current item in the shopslist
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.order_address_entry, parent, false);
        }

        TextView placeName = (TextView) rowView.findViewById(R.id.text_view_order_entry_placename);
        TextView address1 = (TextView) rowView.findViewById(R.id.text_view_order_entry_address1);
        TextView address2 = (TextView) rowView.findViewById(R.id.text_view_order_entry_address2);
        TextView zipcode = (TextView) rowView.findViewById(R.id.text_view_order_entry_zipcode);
        TextView cityname = (TextView) rowView.findViewById(R.id.text_view_order_entry_cityname);
        ImageView defaultImageView = (ImageView) rowView.findViewById(R.id.image_view_order_entry_default);
        TextView nightdeliveryView = (TextView) rowView.findViewById(R.id.text_view_order_entry_nightdelivery);

        ShopsResponse.Shop shopsItem = getItem(position);
        placeName.setText(shopsItem.getName());
        address1.setText(shopsItem.getAddress());
        // Shops reuse the address row layout: zip code and city share one field, for example
        // "1234" and "Town" become "1234 Town", and the address2 and city fields are left empty.
        address2.setText("");
        zipcode.setText(shopsItem.getZipCode() + " " + shopsItem.getCity());
        cityname.setText("");

        //Check if addres1 is set
        if (address1.getText().length() == 0) {
            // GONE collapses an empty address line; the else branch restores it for recycled rows.
            address1.setVisibility(View.GONE);
        } else {
            address1.setVisibility(View.VISIBLE);
        }

        // In this list the night delivery field shows the shop's phone number instead.
        nightdeliveryView.setText("tlf: " + shopsItem.getPhone());

        //Change from default texts for storelist
        address2.setVisibility(View.GONE);
        // These fields are always hidden for shops, so a recycled row never shows them.
        cityname.setVisibility(View.GONE);


        // Check mark only on the shop whose afdnr equals the chosen store number; INVISIBLE keeps
        // the icon's space on the other rows.
        if (selectedStoreNr.equals(shopsItem.getAfdnr())) {
            defaultImageView.setVisibility(View.VISIBLE);
        } else {
            defaultImageView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
