/*
 * Fills each row of a list of work statuses from MobilStatusItem data, showing the name, the
 * message and an icon chosen by status group. A row's checkmark shows only when its status value
 * equals the stored selected status, which the constructor sets and setSelectedStatus can change
 * later.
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
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.json.model.response.MobilStatusItem;

import java.util.ArrayList;

public class WorkStatusLineAdapter extends LMArrayAdapter<MobilStatusItem>
{
    private LayoutInflater inflater;
    /**
     * Status value whose row shows the checkmark; compared against each item's getStatusValue() in
     * getView.
     */
    private int setectedStatus;

    public WorkStatusLineAdapter(Context context,ArrayList<MobilStatusItem> objects,int setectedStatus)
    {
        super(context, R.layout.work_status_entry,objects);
        this.setectedStatus = setectedStatus;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Reuses convertView when the list hands one back, so every field of the row must be set again
     * here, including the checkmark and the icon, or a recycled row would keep the previous item's
     * state.
     */
    @Override
    public View getView(int position,View convertView,ViewGroup parent)
    {
        View view;

        if (convertView == null)
        {
            view = inflater.inflate(R.layout.work_status_entry,parent,false);
        }
        else
            view = convertView;

        TextView header = (TextView)view.findViewById(R.id.text_view_status_header);
        TextView description = (TextView)view.findViewById(R.id.text_view_status_description);
        ImageView selected = (ImageView)view.findViewById(R.id.work_status_selected);
        ImageView statusIcon = (ImageView)view.findViewById(R.id.work_status_icon);
        MobilStatusItem current = getItem(position);
        header.setText(current.getStatusNavn());
        description.setText(current.getStatusBesked());
        // INVISIBLE rather than GONE keeps the checkmark's space in unselected rows, so rows keep
        // the same layout whether selected or not.
        selected.setVisibility((current.getStatusValue() != this.setectedStatus) ? View.INVISIBLE : View.VISIBLE);

        // Maps the numeric status to its group to pick the icon; AFSLUTTET and any unmatched group
        // share the lock icon.
        switch (LMEnumUtils.GroupStatus.getWorkGroupTypeFromInt(current.getStatusValue()))
        {
            case AFVISTE:
                statusIcon.setImageResource(R.drawable.ic_jobstate_reject);
                break;
            case PULJE:
                statusIcon.setImageResource(R.drawable.ic_jobstate_group);
                break;
            case NYT:
                statusIcon.setImageResource(R.drawable.ic_jobstate_new);
                break;
            case ACCEPTEREDE:
                statusIcon.setImageResource(R.drawable.ic_jobstate_accept);
                break;
            case PAABEGYNDTE:
                statusIcon.setImageResource(R.drawable.ic_jobstate_start);
                break;
            case PAUSE:
                statusIcon.setImageResource(R.drawable.ic_jobstate_pause);
                break;
            case AFSLUTTET:
                statusIcon.setImageResource(R.drawable.ic_jobstate_lock);
                break;
            default:
                statusIcon.setImageResource(R.drawable.ic_jobstate_lock);
        }

        return view;
    }

    /**
     * Only stores the value; rows already on screen keep their old checkmark until the list
     * redraws them, for example after notifyDataSetChanged.
     */
    public void setSelectedStatus(int selected)
    {
        this.setectedStatus = selected;
    }
}
