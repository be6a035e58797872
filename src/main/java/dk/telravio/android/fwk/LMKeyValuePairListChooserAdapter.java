/*
 * Renders each KeyValuePair as a work_status_entry row that shows only the value text, plus a
 * check image for the row whose key equals the list's selected key. The selected key is copied
 * once in the constructor, so a later change to the list's selection does not move the check mark.
 */
package dk.telravio.android.fwk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.fwk.model.KeyValuePairList;

public class LMKeyValuePairListChooserAdapter extends LMArrayAdapter<KeyValuePair> {

    private String mSelectedKey;
    private LayoutInflater inflater;

    public LMKeyValuePairListChooserAdapter(Context context, KeyValuePairList keyValuePairList) {
        // Rows are backed by the inner list returned by getmKeyValPairList.
        super(context, R.layout.work_status_entry, keyValuePairList.getmKeyValPairList());
        mSelectedKey = keyValuePairList.getSelectedKey();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows arrive as convertView, and every view below is reset on each call, so
        // nothing carries over from a previous position.
        if (view == null) {
            view = inflater.inflate(R.layout.work_status_entry, parent, false);
        }

        TextView textViewStatusHeader = ((TextView) view.findViewById(R.id.text_view_status_header));
        ImageView imageSelected = ((ImageView) view.findViewById(R.id.work_status_selected));
        View textStatusDescription = ((View) view.findViewById(R.id.text_view_status_description));
        View workStatusIconWrapper = ((View) view.findViewById(R.id.work_status_icon_wrapper));
        // Description and icon views are hidden because a pair only has a value to show.
        textStatusDescription.setVisibility(View.GONE);
        workStatusIconWrapper.setVisibility(View.GONE);

        KeyValuePair pair = getItem(position);
        textViewStatusHeader.setText(pair.getValue());
        
        // A null mSelectedKey matches no row, leaving every check image hidden.
        if (pair.getKey().equals(mSelectedKey)) {
        	imageSelected.setVisibility(View.VISIBLE);
        } else {
        	// INVISIBLE keeps the image's space in the layout, so marked and unmarked rows keep
        	// the same width.
        	imageSelected.setVisibility(View.INVISIBLE);
		}
        
        return view;
    }
}
