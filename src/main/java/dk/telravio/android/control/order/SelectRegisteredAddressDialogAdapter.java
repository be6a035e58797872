/*
 * Adapter for choosing one delivery place. Each row's text is built from the place's fields, and
 * its check mark follows selectedNumber. GetSelectedAddress reads the selection back for the
 * caller.
 */
package dk.telravio.android.control.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.json.model.response.RegisteredDeliveryPlacesResponse;

import java.util.ArrayList;

/**
 * Rows of the delivery address dialog: each place's name and address, with the selected row
 * checked. The first row is selected until another is tapped.
 */
public class SelectRegisteredAddressDialogAdapter extends LMArrayAdapter<RegisteredDeliveryPlacesResponse.DeliveryPlaceItem> {

    /**
     * Index into the adapter's items; it starts at 0, the first row.
     */
    private int selectedNumber = 0;

    public SelectRegisteredAddressDialogAdapter(Context context) {
        super(context, R.layout.select_address_entry, new ArrayList<RegisteredDeliveryPlacesResponse.DeliveryPlaceItem>());
    }

    /**
     * Only stores the index; the rows' check marks change when the list next redraws them.
     */
    public void setSelectedNumber(int selectedNumber) {
        this.selectedNumber = selectedNumber;
    }

    /**
     * Null when the list is empty.
     */
    public RegisteredDeliveryPlacesResponse.DeliveryPlaceItem GetSelectedAddress() {
        // Also null when the index is past the last item.
        return selectedNumber < getCount() ? getItem(selectedNumber) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; otherwise a new one is inflated.
        CheckedTextView rowView = (CheckedTextView) convertView;
        if (rowView == null) {
            rowView = (CheckedTextView) LayoutInflater.from(getContext()).inflate(R.layout.select_address_entry, parent, false);
        }

        RegisteredDeliveryPlacesResponse.DeliveryPlaceItem place = getItem(position);
        // A row reads as name, then each non-empty address line, then "zip city", one per line. A
        // null zip code gives " City", and blank address lines are left out.
        StringBuilder text = new StringBuilder(nonNull(place.getPlaceName()));
        for (String line : new String[]{place.getAddress1(), place.getAddress2()}) {
            if (line != null && line.length() > 0) {
                text.append('\n').append(line);
            }
        }
        text.append('\n').append(nonNull(place.getZipcode())).append(' ').append(nonNull(place.getCityName()));
        rowView.setText(text.toString());
        rowView.setChecked(position == selectedNumber);
        return rowView;
    }

    /**
     * Keeps missing fields from showing as "null" in a row.
     */
    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
