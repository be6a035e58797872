package dk.telravio.android.control.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.model.KeyValuePair;

import java.util.ArrayList;

/**
 * Adapter class for order type screen
 */
public class OrderGetOrdertypeAdapter extends LMArrayAdapter<KeyValuePair> {
    private final Context ctx;
    /**
     * Must be set to a non-null value before the list draws, because getView calls equals on it.
     */
    private String selectedOrdertype;

    /**
     * assign selected order type
     *
     * @param _selectedOrdertype string value of selected order type
     */
    public void setselectedOrdertype(String _selectedOrdertype) {
        selectedOrdertype = _selectedOrdertype;
    }

    /**
     * constructor
     * *
     *
     * @param context
     * @param ordertypes Arraylist with all possible order types
     */
    public OrderGetOrdertypeAdapter(Context context, ArrayList<KeyValuePair> ordertypes) {
        super(context, R.layout.order_ordertype_entry, ordertypes);
        ctx = context;
    }

    /**
     * @param position    Position of current item in the order type list
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Inflate only when no recycled row is given; attachToRoot is false because the ListView
        // attaches the row itself.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.order_ordertype_entry, parent, false);
        }


        TextView ordertypeTextview = (TextView) rowView.findViewById(R.id.text_view_order_ordertype);
        ImageView defaultImageView = (ImageView) rowView.findViewById(R.id.image_view_order_ordertype_default);

        KeyValuePair ordertype = getItem(position);
        ordertypeTextview.setText(ordertype.getValue());

        // Compares by key, not by display text, so a renamed label still shows the mark.
        if (selectedOrdertype.equals(ordertype.getKey())) {
            defaultImageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE instead of GONE keeps the icon's space, so text lines up on every row;
            // both branches set visibility because recycled rows keep old state.
            defaultImageView.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
