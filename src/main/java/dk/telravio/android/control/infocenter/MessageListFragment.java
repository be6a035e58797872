/*
 * Shows one message group from the shared PersistentState message list. newInstance stores the
 * group and a title in the arguments. Each onResume rebuilds the adapter from the group's current
 * items. A tap opens the detail fragment. A long press gives a delete item, which asks the server
 * first and only then removes the message locally and rebuilds the list.
 */
package dk.telravio.android.control.infocenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.AbstractFragment;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.Empty;
import dk.telravio.android.fwk.model.MessageList;
import dk.telravio.android.fwk.services.CallBack;

import java.util.ArrayList;

/**
 * Lists the messages of one group. A tap opens the message, and a long press offers to delete it.
 */
public class MessageListFragment extends AbstractFragment {

    /**
     * The group is kept in the arguments, so it survives recreation of the fragment.
     */
    private static final String PARAM_MESSAGE_TYPE = "messageType";

    /**
     * Only menu item added by this fragment; onContextItemSelected passes any other id on.
     */
    private static final int LIST_MENU_DELETE = 1;

    private MessageListAdapter listAdapter;

    public static Fragment newInstance(MessageTypes messageType) {
        MessageListFragment fragment = new MessageListFragment();
        // The group titles of MessageHeaderFragment, in its row order.
        int titleId;
        // RESTORDRE and KRITISKE have their own titles, and every other group, GENERELLE included,
        // gets the third one.
        switch (messageType) {
            case RESTORDRE:
                titleId = R.string.message_header_title_1;
                break;
            case KRITISKE:
                titleId = R.string.message_header_title_2;
                break;
            default:
                titleId = R.string.message_header_title_3;
        }
        fragment.setupParams(null, titleId);
        // Needs setupParams to have left an arguments Bundle in place; if there is none, this line
        // throws.
        fragment.getArguments().putSerializable(PARAM_MESSAGE_TYPE, messageType);
        return fragment;
    }

    private MessageTypes getMessageType() {
        return (MessageTypes) getArguments().getSerializable(PARAM_MESSAGE_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the call is needed; the view it returns is not used, since this layout is inflated
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.infocenter_message_list_base, container, false);

        ListView listView = rootView.findViewById(R.id.list);
        // The empty view replaces the list while the adapter has no rows.
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listAdapter = new MessageListAdapter(rootView.getContext());
        listView.setAdapter(listAdapter);

        // Lets a long press on a row reach onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MessageDetailFragment looks the message up by its id in the group's map.
                changeFragment(MessageDetailFragment.newInstance(getMessageType(), listAdapter.getItem(position).getMessageId()));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so read and deleted messages show on return from the detail.
        populate();
    }

    /**
     * Clears first, so repeated calls never duplicate rows. Rows follow the iteration order of the
     * group's values() and are copied into a new list.
     */
    private void populate() {
        listAdapter.clear();
        listAdapter.addAll(new ArrayList<MessageList.MessageItem>(
                PersistentState.getInstance().getMessageList().getListOfMessageType(getMessageType()).values()));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu header shows the pressed message's header, found through the position in the
        // menu info.
        menu.setHeaderTitle(listAdapter.getItem(info.position).getMessageHeader());
        menu.add(Menu.NONE, LIST_MENU_DELETE, Menu.NONE, getString(R.string.message_list_menu_delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections are offered to every fragment, so ids that are not ours are
        // passed on for others to handle.
        if (item.getItemId() != LIST_MENU_DELETE) {
            return super.onContextItemSelected(item);
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The position is read at selection time, from the menu info of the row that was pressed.
        deleteMessage(listAdapter.getItem(info.position).getMessageId());
        return true;
    }

    /**
     * The message is removed locally only after the server confirms.
     */
    private void deleteMessage(final int messageId) {
        // On success the message leaves the shared list and the rows are rebuilt from it. On error
        // the list is left as it was and a toast reports the failure.
        CallBack<Empty> callback = new CallBack<Empty>() {
            @Override
            public void onSuccess(Empty response) {
                if (getActivity() != null) LMViewUtils.showToast(getActivity(), getString(R.string.infocenter_message_deletesingle));
                PersistentState.getInstance().getMessageList().removeItem(messageId);
                populate();
            }

            @Override
            public boolean onError(Exception error) {
                if (getActivity() != null) LMViewUtils.showToast(getActivity(), R.string.message_delete_failed);
                return false;
            }
        };

        // updateMessages takes a list of ids, so the single id is wrapped in one.
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(messageId);
        PersistentState.getInstance().getMessageList().updateMessages(ids, MessageActions.DELETE, callback, getActivity());
    }
}
