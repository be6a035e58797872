/*
 * Renders each worker as a row with the name as header and the initials plus id as description.
 * The status icon area that the shared row layout carries is hidden. The id given at construction
 * decides which rows show the selection mark and stays fixed for the adapter's life.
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
import dk.telravio.android.json.model.response.MobilMontoerItemView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapterclass.
 * 
 * Used for choosing montor, when updating a consumption.
 */
public class WorkConsumptionHourWorkerChooserAdapter extends LMArrayAdapter<MobilMontoerItemView>{

	private LayoutInflater inflater;
	/**
	 * Worker id to mark, compared with each row's id on every getView.
	 */
	private int selectedWorker;

	public WorkConsumptionHourWorkerChooserAdapter(Context context, ArrayList<MobilMontoerItemView> objects, int workerId) {
		super(context, R.layout.work_status_entry, objects);
		
		selectedWorker = workerId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. Every view below is reset on each call, so nothing
		// from a previous position carries over.
		if (convertView==null) {
	    	 convertView = inflater.inflate(R.layout.work_status_entry, parent, false);
	    }
		
		TextView headerText = (TextView) convertView.findViewById(R.id.text_view_status_header);
		TextView descriptionText = (TextView) convertView.findViewById(R.id.text_view_status_description);
		
		ImageView selected = (ImageView) convertView.findViewById(R.id.work_status_selected);
	    // The row layout is shared with status entries, so its icon area is hidden on every call,
	    // recycled rows included.
	    convertView.findViewById(R.id.work_status_icon_wrapper).setVisibility(View.GONE);

		
		MobilMontoerItemView montorObj = getItem(position);
		
		headerText.setText(montorObj.getMontoerNavn());
		// For example, initials "AB" and id 12 give "AB 12".
		descriptionText.setText(String.format(Locale.getDefault(), "%s %d", montorObj.getMontoerInitialer(), montorObj.getMontoerId()));
		// INVISIBLE rather than GONE keeps the mark's space, so unselected rows stay aligned with
		// the selected one.
		selected.setVisibility(montorObj.getMontoerId() == Integer.valueOf(selectedWorker) ? View.VISIBLE : View.INVISIBLE);
		
		return convertView;
	}

}
