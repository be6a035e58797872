/*
 * Draws one row per registered delivery place: name, address lines, zip code, city, a day or night
 * label, a check mark for the selected place and an accepted label. The adapter starts with an
 * empty list and the caller fills it through addAll. setselectedDeliveryPlaceNr must be called
 * before rows are drawn, since getView calls equals on that value. Rows are recycled, so each
 * visibility is set in both branches so that no state is left over from an earlier item.
 */
package dk.telravio.android.control.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.json.model.response.RegisteredDeliveryPlacesResponse;

import java.util.ArrayList;

/**
 * Adapter class for registered delivery places screen
 */
public class OrderRegistretedDeliveryAdapter extends LMArrayAdapter<RegisteredDeliveryPlacesResponse.DeliveryPlaceItem> {
    private final Context ctx;
    /**
     * Delivery place id of the current choice; it is compared with each item's
     * getDeliveryPlaceItemId to place the check mark.
     */
    private String selectedDeliveryPlaceNr;

    /**
     * Assign selected delievery place
     *
     * @param _selectedDeliveryPlaceNr String value for delivery nr on selected delivery place
     */
    public void setselectedDeliveryPlaceNr(String _selectedDeliveryPlaceNr) {
        selectedDeliveryPlaceNr = _selectedDeliveryPlaceNr;
    }

    /**
     * constructor
     * *
     *
     * @param context
     */
    public OrderRegistretedDeliveryAdapter(Context context) {
        super(context, R.layout.order_address_entry, new ArrayList<RegisteredDeliveryPlacesResponse.DeliveryPlaceItem>());
        ctx = context;
    }

    /**
     * @param position    Position of current item in the DeliveryItem list
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A new row is inflated only when there is none to reuse; a reused row is then fully
        // overwritten below.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.order_address_entry, parent, false);
        }


        // Views are looked up on every call with no view holder, so each draw repeats these
        // findViewById lookups.
        TextView acceptedView = (TextView) rowView.findViewById(R.id.accepted);
        TextView placeName = (TextView) rowView.findViewById(R.id.text_view_order_entry_placename);
        TextView address1 = (TextView) rowView.findViewById(R.id.text_view_order_entry_address1);
        TextView address2 = (TextView) rowView.findViewById(R.id.text_view_order_entry_address2);
        TextView zipcode = (TextView) rowView.findViewById(R.id.text_view_order_entry_zipcode);
        TextView cityname = (TextView) rowView.findViewById(R.id.text_view_order_entry_cityname);
        TextView nightdeliveryView = (TextView) rowView.findViewById(R.id.text_view_order_entry_nightdelivery);

        ImageView defaultImageView = (ImageView) rowView.findViewById(R.id.image_view_order_entry_default);

        RegisteredDeliveryPlacesResponse.DeliveryPlaceItem deliveryPlace = getItem(position);
        placeName.setText(deliveryPlace.getPlaceName());
        address1.setText(deliveryPlace.getAddress1());
        address2.setText(deliveryPlace.getAddress2());
        zipcode.setText(deliveryPlace.getZipcode());
        cityname.setText(deliveryPlace.getCityName());

        //Check if addres1 is set
        if (address1.getText().length() == 0) {
            address1.setVisibility(View.GONE);
        } else {
            address1.setVisibility(View.VISIBLE);
        }

        //Check if addres2 is set
        if (address2.getText().length() == 0) {
            address2.setVisibility(View.GONE);
        } else {
            address2.setVisibility(View.VISIBLE);
        }

        // A value of 1 shows the night label; 0 and every other value, for example 2 or -1, fall
        // back to the day label.
        switch (deliveryPlace.getNightDelivery()) {
            // day
            case 0:
                nightdeliveryView.setText(R.string.delivery_day);
                break;
            // night
            case 1:
                nightdeliveryView.setText(R.string.delivery_night);
                break;
            default:
                nightdeliveryView.setText(R.string.delivery_day);
        }

        // The hidden check mark uses INVISIBLE, which keeps its space, so the row layout does not
        // shift between selected and unselected rows.
        if (selectedDeliveryPlaceNr.equals(deliveryPlace.getDeliveryPlaceItemId())) {
            defaultImageView.setVisibility(View.VISIBLE);

        } else {
            defaultImageView.setVisibility(View.INVISIBLE);

        }

        // The accepted label appears only when getAccepted returns exactly 1; any other value
        // hides it and frees its space.
        if (deliveryPlace.getAccepted() == 1) {
            acceptedView.setVisibility(View.VISIBLE);
        } else {
            acceptedView.setVisibility(View.GONE);
        }


        return rowView;
    }
}
