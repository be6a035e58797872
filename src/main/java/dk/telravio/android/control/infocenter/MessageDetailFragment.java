/*
 * Shows one message in full and keeps the shared MessageList in step with the server. The message
 * is looked up by type and key in PersistentState's list, using the arguments that newInstance
 * stores. Opening an unread message sends a READ update at once. The delete button sends a DELETE
 * update, and once the server confirms, the item is removed locally and the screen pops back.
 * Local state changes only inside success callbacks, so a failed request leaves the list
 * untouched.
 */
package dk.telravio.android.control.infocenter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.AbstractFragment;
import dk.telravio.android.fwk.LMLogger;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.Empty;
import dk.telravio.android.fwk.model.MessageList;
import dk.telravio.android.fwk.services.CallBack;

import java.util.ArrayList;

public class MessageDetailFragment extends AbstractFragment {
	private static final String TAG = "NORDTRADE";

	private Button delButton;
	private TextView messagefrom;
	private TextView messagedate;
	private TextView messagebody;
	private TextView messageheader;
	private MessageList messageList;
	/**
	 * The message on display; the delete and read callbacks use its id after their requests
	 * return.
	 */
	private MessageList.MessageItem msg;

	public static final String ACTIVITY_PARAM_MSG_POS = "msgPos";
	public static final String ACTIVITY_PARAM_MSG_TYPE = "msgType";
	private static final String PARAM_MESSAGE_TYPE = "messageType";
	private static final String PARAM_MSG_ID = "msgId";

	/**
	 * msgId is the key that onCreateView hands to get() on the list for this type.
	 */
	public static MessageDetailFragment newInstance(final MessageTypes messageType, final int msgId) {
		MessageDetailFragment fragment = new MessageDetailFragment();
		// Title-cases the enum constant's name, so KRITISKE becomes Kritiske.
		String headerTitle = messageType.toString().substring(0,1).toUpperCase() + messageType.toString().substring(1).toLowerCase();
		fragment.setupParams(headerTitle, 0);
		// Both values go into the fragment arguments, so they survive the fragment being
		// recreated.
		fragment.getArguments().putSerializable(PARAM_MESSAGE_TYPE, messageType);
		fragment.getArguments().putInt(PARAM_MSG_ID, msgId);
		return fragment;
	}

	@Override
	protected void setupParams(String customTitle, int titleId) {
		super.setupParams(customTitle, titleId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.infocenter_message_detail, container, false);

		delButton = rootView.findViewById(R.id.delete);
		messagefrom = rootView.findViewById(R.id.messagefrom);
		messagedate = rootView.findViewById(R.id.messagedate);
		messageheader = rootView.findViewById(R.id.messageheader);
		messagebody = rootView.findViewById(R.id.messagebody);

		// Reads the shared list when the view is created, so the screen shows the state at that
		// moment.
		messageList = PersistentState.getInstance().getMessageList();
		int id = getArguments().getInt(PARAM_MSG_ID);
		MessageTypes messageType = (MessageTypes) getArguments().getSerializable(PARAM_MESSAGE_TYPE);
		msg = (MessageList.MessageItem) messageList.getListOfMessageType(messageType).get(id);
		setTitle(msg.getFromAppString());
		messagefrom.setText(msg.getFromAppString());
		messagedate.setText(msg.getCreatedDate());
		messageheader.setText(msg.getMessageHeader());
		messagebody.setText(msg.getMessageBody());

		// Only an unread message triggers a server call; the local read flag is set later, in the
		// success callback.
		if (!msg.isRead())
			readMessage(rootView.getContext());

		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View r) {
				deleteMessage(msg.getMessageId(), r.getContext());
			}
		});

        return rootView;
	}

	/**
	 * Sends a one-item DELETE for the displayed message through MessageList.updateMessages.
	 */
	protected void deleteMessage(int idFrom, final Context context) {

		CallBack<Empty> callback = new CallBack<Empty>() {
			@Override
			public void onSuccess(Empty response) {
				LMLogger.d(TAG, "delete message success");
				// The toast is guarded by getActivity and the pop by isAdded, because the reply
				// can arrive after the user has left; the local removal runs either way, so the
				// shared list still matches the server.
				if (getActivity() != null) LMViewUtils.showToast(context, getString(R.string.infocenter_message_deletesingle));
				messageList.removeItem(msg.getMessageId());
				if (isAdded()) popFragmentStack();
			}
		};

		ArrayList<Integer> checkedMessages = new ArrayList<>();
		checkedMessages.add(msg.getMessageId());

		messageList.updateMessages(checkedMessages, MessageActions.DELETE, callback, context);
	}

    /**
     * Marks the displayed message read on the server, and on success in the shared list too; a
     * failure is only logged, and the message stays unread locally.
     */
    private void readMessage(final Context context) {

        CallBack<Empty> callback = new CallBack<Empty>() {
            @Override
            public void onSuccess(Empty response) {
                LMLogger.d(TAG, "update to read message success");
                LMViewUtils.showToast(context, getString(R.string.update_all_messages_in_group_succes));
                messageList.setIdToRead(msg.getMessageId());
            }

            @Override
            public boolean onError(Exception error) {
                LMLogger.d(TAG, getString(R.string.update_all_messages_in_group_failed));
                if( error != null ) {
                    LMLogger.d(TAG, error.getMessage());
                }
                return false;
            }
        };

        // updateMessages takes a list of ids, so the single id is wrapped in a one-element list.
        ArrayList<Integer> checkedMessages = new ArrayList<>();
        checkedMessages.add(msg.getMessageId());
        messageList.updateMessages(checkedMessages, MessageActions.READ, callback, context);
    }
}
