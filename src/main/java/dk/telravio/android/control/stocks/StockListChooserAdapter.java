/*
 * Renders each stock as a row of the work status layout. The row shows the stock's name, a check
 * mark for the currently selected stock and a "(Standard)" note for the user's default stock.
 * Child views are looked up on every call rather than cached, and the status icon wrapper is
 * always hidden.
 */
package dk.telravio.android.control.stocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.json.model.response.MobilLagerHovedView;

import java.util.ArrayList;

public class StockListChooserAdapter extends LMArrayAdapter<MobilLagerHovedView> {
    private LayoutInflater inflater;

    private int selectedStock;
    private int defaultStock;

    public StockListChooserAdapter(Context context, ArrayList<MobilLagerHovedView> lagerViewList,
                                   int selectedStock, int defaultStock) {

        super(context, R.layout.work_status_entry, lagerViewList);
        this.selectedStock = selectedStock;
        this.defaultStock = defaultStock;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_status_entry,
                    parent, false);
        }

        TextView textViewTitle = (TextView) convertView.findViewById(R.id.text_view_status_header);
        TextView textViewDescription = (TextView) convertView.findViewById(R.id.text_view_status_description);
        ImageView imageSelected = (ImageView) convertView.findViewById(R.id.work_status_selected);
        View iconWrapper = convertView.findViewById(R.id.work_status_icon_wrapper);
        iconWrapper.setVisibility(View.GONE);

        MobilLagerHovedView lagerView = getItem(position);

        textViewTitle.setText(lagerView.getNavn());
        // INVISIBLE rather than GONE keeps the check mark's space so titles line up; a stock can
        // be both selected and default, showing both marks.
        imageSelected.setVisibility(lagerView.getId() == this.selectedStock ? View.VISIBLE : View.INVISIBLE);
        // Visibility is set in both branches because a recycled view may still show the note from
        // another stock.
        if (lagerView.getId() == this.defaultStock) {
            textViewDescription.setText("(Standard)");
            textViewDescription.setVisibility(View.VISIBLE);
        } else
            textViewDescription.setVisibility(View.GONE);
        return convertView;
    }
}
