/*
 * Draws one row per message, showing its header, sender text and creation date. Unread messages
 * are bold and read ones normal weight. Both branches set the typeface, because rows are recycled
 * and would otherwise keep the style of the message they last showed.
 */
package dk.telravio.android.control.infocenter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.model.MessageList;

import java.util.ArrayList;

public class MessageListAdapter extends LMArrayAdapter<MessageList.MessageItem> {
    private final Context ctx;
    /**
     * Item of the row being drawn; each getView call overwrites it.
     */
    private MessageList.MessageItem entry;

    public MessageListAdapter(Context context) {
        super(context, R.layout.infocenter_list_view_message_entry, new ArrayList<MessageList.MessageItem>());
        this.ctx = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Inflates only when no recycled row is given; the system inflater service works with any
        // kind of context.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.infocenter_list_view_message_entry, parent, false);
        }

        TextView messageHeaderTextView = rowView.findViewById(R.id.text_view_message_header);
        TextView messageFromAppTextView = rowView.findViewById(R.id.text_view_message_fromapp);
        TextView messageDateTextView = rowView.findViewById(R.id.text_view_message_date);

        entry = getItem(position);

        messageHeaderTextView.setText(entry.getMessageHeader());
        messageDateTextView.setText(entry.getCreatedDate());
        messageFromAppTextView.setText(entry.getFromAppString());

        // Example: a recycled row that was bold for an unread message, now given a read one, is
        // reset to normal weight by the else branch.
        if(!entry.isRead()) {
            messageDateTextView.setTypeface(null, Typeface.BOLD);
            messageFromAppTextView.setTypeface(null, Typeface.BOLD);
            messageHeaderTextView.setTypeface(null, Typeface.BOLD);
        }
        else {
            messageDateTextView.setTypeface(null, Typeface.NORMAL);
            messageFromAppTextView.setTypeface(null, Typeface.NORMAL);
            messageHeaderTextView.setTypeface(null, Typeface.NORMAL);
        }

        return rowView;
    }
}
