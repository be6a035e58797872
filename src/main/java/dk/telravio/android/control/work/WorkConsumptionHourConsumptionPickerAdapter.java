/*
 * Builds the rows of the ydelse picker list. Each row shows the description as its header and the
 * code beneath it, with the selection icon visible only on the row whose code equals the
 * preselected one. Recycled row views are reused whenever the list supplies them.
 */
package dk.telravio.android.control.work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.json.model.response.MobilYdelsesListItem;

import java.util.ArrayList;

public class WorkConsumptionHourConsumptionPickerAdapter extends LMArrayAdapter<MobilYdelsesListItem> {


    /**
     * Code of the preselected entry. When it is null, no row matches, so no icon is shown.
     */
    private String selectedConsumption;
    private LayoutInflater inflater;


    public WorkConsumptionHourConsumptionPickerAdapter(Context context, ArrayList<MobilYdelsesListItem> ydelsesList, String selectedConsumption) {
        super(context, R.layout.work_status_entry, ydelsesList);
        this.selectedConsumption = selectedConsumption;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.work_status_entry, parent, false);
        }

        TextView header = (TextView) convertView.findViewById(R.id.text_view_status_header);
        TextView description = (TextView) convertView.findViewById(R.id.text_view_status_description);
        ImageView icon = (ImageView) convertView.findViewById(R.id.work_status_selected);
        // Hidden on every row, including recycled ones, so no status icon area appears in this
        // picker.
        convertView.findViewById(R.id.work_status_icon_wrapper).setVisibility(View.GONE);

        MobilYdelsesListItem listItem = getItem(position);
        header.setText(listItem.getBeskrivelse());
        description.setText(listItem.getYdelse());

        // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected rows stay
        // aligned.
        icon.setVisibility(listItem.getYdelse().equals(selectedConsumption) ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

}
