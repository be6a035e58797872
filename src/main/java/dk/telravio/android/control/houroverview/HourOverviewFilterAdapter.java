/*
 * Draws each hour-overview filter as a row of the work-status layout, with the filter id as
 * header, its name as description, and a check image that follows the selected flag. A recycled
 * row view is reused when given, and otherwise a new one is inflated.
 */
package dk.telravio.android.control.houroverview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.json.model.response.MobilYdelseSummaringFilter;

import java.util.ArrayList;

public class HourOverviewFilterAdapter extends LMArrayAdapter<MobilYdelseSummaringFilter> {

    private LayoutInflater inflater;

    public HourOverviewFilterAdapter(final Activity context, final ArrayList<MobilYdelseSummaringFilter> contentList) {
        super(context, R.layout.work_status_entry, contentList);
        this.inflater = context.getLayoutInflater();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.work_status_entry, parent, false);
        }
        //Getting the inflated views
        final TextView headerTxt = (TextView) view.findViewById(R.id.text_view_status_header);
        final TextView descriptionTxt = (TextView) view.findViewById(R.id.text_view_status_description);
        final ImageView imv = (ImageView) view.findViewById(R.id.work_status_selected);

        // The row layout's icon wrapper is hidden on every bind, so filter rows show only text and
        // the check image.
        final View layout = view.findViewById(R.id.work_status_icon_wrapper);
        layout.setVisibility(View.GONE);
        final MobilYdelseSummaringFilter mobilYdelseSummaringFilter = getItem(position);

        headerTxt.setText(mobilYdelseSummaringFilter.getId());
        descriptionTxt.setText(mobilYdelseSummaringFilter.getNavn());
        // INVISIBLE rather than GONE keeps the check image's space, so selected and unselected
        // rows line up.
        imv.setVisibility(mobilYdelseSummaringFilter.isValgt() ? View.VISIBLE : View.INVISIBLE);
        // Returning the view to be shown
        return view;
    }
}
