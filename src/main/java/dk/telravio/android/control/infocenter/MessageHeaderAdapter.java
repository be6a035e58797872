/*
 * Renders the rows of the message group menu, each a title with an unread/total count beside it.
 * Counts are read live from PersistentState's MessageList on every getView call, so refilling the
 * adapter is enough to show fresh numbers. The count a row shows is chosen by comparing the row
 * text with the three group title resources.
 */
package dk.telravio.android.control.infocenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.MessageList;

import java.util.ArrayList;

public class MessageHeaderAdapter extends LMArrayAdapter<String> {
    private final Context ctx;
    /**
     * Item of the row being drawn; each getView call overwrites it.
     */
    private String entry;

    public MessageHeaderAdapter(Context context) {
        super(context, R.layout.infocenter_message_header_entry, new ArrayList<String>());
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Reuses a recycled row when one is given; inflating casts the context to Activity, so the
        // adapter must be built with an Activity context.
        if (rowView == null)
            rowView = ((Activity) ctx).getLayoutInflater()
                    .inflate(R.layout.infocenter_message_header_entry, parent, false);

        TextView headerTextView = rowView.findViewById(R.id.text_view_message_header_entry);
        TextView headerNumber = rowView.findViewById(R.id.text_view_message_header_number);

        entry = getItem(position);
        MessageList ml = PersistentState.getInstance().getMessageList();

        // Example: the first group title row with 2 unread of 5 messages reads as the unread
        // label, then 2 / 5. The three checks are independent, so a row matching no title leaves
        // the count view as it was.
        if (entry.equals(ctx.getResources().getString(R.string.message_header_title_1))) {
            headerNumber.setText(String.format("%s %s / %s",
                    ctx.getResources().getString(R.string.message_number_unread),
                    String.valueOf(ml.getNumberOfUnReadType(MessageTypes.RESTORDRE)),
                    String.valueOf(ml.getNumberOfType(MessageTypes.RESTORDRE))));
        }

        if (entry.equals(ctx.getResources().getString(R.string.message_header_title_2))) {
            headerNumber.setText(String.format("%s %s / %s",
                    ctx.getResources().getString(R.string.message_number_unread),
                    String.valueOf(ml.getNumberOfUnReadType(MessageTypes.KRITISKE)),
                    String.valueOf(ml.getNumberOfType(MessageTypes.KRITISKE))));
        }

        if (entry.equals(ctx.getResources().getString(R.string.message_header_title_3))) {
            headerNumber.setText(String.format("%s %s / %s",
                    ctx.getResources().getString(R.string.message_number_unread),
                    String.valueOf(ml.getNumberOfUnReadType(MessageTypes.GENERELLE)),
                    String.valueOf(ml.getNumberOfType(MessageTypes.GENERELLE))));
        }

        headerTextView.setText(entry);
        return rowView;
    }
}
