/*
 * Lists three message groups and lets the user open a group, delete all its messages, or mark them
 * all read, either by tap or from a long-press context menu. Row positions 0, 1 and 2 are tied to
 * group types through the constants at the top, and initMenuList fills the adapter in that same
 * order, so a list position maps straight to a type. Group actions go to the server through
 * MessageList.updateAllOfTypeToAction. Only on success is the shared list in PersistentState
 * changed and the menu rebuilt, so the adapter redraws its counts.
 */
package dk.telravio.android.control.infocenter;

import android.os.Bundle;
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
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.Empty;
import dk.telravio.android.fwk.services.CallBack;

import java.util.ArrayList;

public class MessageHeaderFragment extends AbstractFragment {

    /**
     * Row positions of the groups: initMenuList inserts titles at these indices, and
     * showMessageGroup and the group actions switch on them.
     */
    private static final int RESTORDER = 0;
    private static final int CRITICAL = 1;
    private static final int GENERAL = 2;

    private MessageHeaderAdapter headerAdapter;
    /**
     * Titles rebuilt by initMenuList and then handed to the adapter.
     */
    private ArrayList<String> menuList = new ArrayList<>();

    public static MessageHeaderFragment newInstance() {
        MessageHeaderFragment fragment = new MessageHeaderFragment();

        fragment.setupParams(null, R.string.messages);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.infocenter_message_header_base, container, false);

        ListView listView = rootView.findViewById(R.id.list);
        // The adapter has to exist before initMenuList runs, since that method calls into it.
        headerAdapter = new MessageHeaderAdapter(rootView.getContext());
        listView.setAdapter(headerAdapter);

        initMenuList();
        // Registering the list gives each row the long-press menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMessageGroup(position);
            }
        });

        return rootView;
    }

    /**
     * Menu item ids, matched against the selected item in onContextItemSelected.
     */
    private static final int HEADER_MENU_SHOW_GROUP = 1;
    private static final int HEADER_MENU_DELETE_GROUP = 2;
    private static final int HEADER_MENU_MARK_GROUP_READ = 3;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getString(R.string.message_header_menu_title));
        menu.add(Menu.NONE, HEADER_MENU_SHOW_GROUP, Menu.NONE, getString(R.string.message_header_menu_1));
        menu.add(Menu.NONE, HEADER_MENU_DELETE_GROUP, Menu.NONE, getString(R.string.message_header_menu_2));
        menu.add(Menu.NONE, HEADER_MENU_MARK_GROUP_READ, Menu.NONE, getString(R.string.message_header_menu_3));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info carries the long-pressed row's position, which picks the group; every item
        // returns true, so the selection counts as handled here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case HEADER_MENU_SHOW_GROUP:
                showMessageGroup(info.position);
                break;
            case HEADER_MENU_DELETE_GROUP:
                deleteMessageGroup(info.position);
                break;
            case HEADER_MENU_MARK_GROUP_READ:
                messageGroupAsRead(info.position);
                break;
        }
        return true;
    }

    /**
     * Each case pairs a type with a callback. On success the callback removes that type from the
     * shared list and rebuilds the menu, so the counts drop to zero. On failure it shows a toast
     * if the view still exists and leaves the list as it was; the critical group uses its own
     * failure text.
     */
    private void deleteMessageGroup(final int position) {

        CallBack<Empty> callback = null;
        MessageTypes mt = null;

        switch (position){
            case RESTORDER:
                mt = MessageTypes.RESTORDRE;
                callback = new CallBack<Empty>() {
                    @Override
                    public void onSuccess(Empty response) {
                        PersistentState.getInstance().getMessageList().removeAllTypes(MessageTypes.RESTORDRE);
                        initMenuList();
                    }

                    @Override
                    public boolean onError(Exception error) {
                        if (getView() != null) LMViewUtils.showToast(getView().getContext(), R.string.message_delete_failed);
                        return false;
                    }
                };
                break;

            case CRITICAL:
                mt = MessageTypes.KRITISKE;
                callback = new CallBack<Empty>() {
                    @Override
                    public void onSuccess(Empty response) {
                        PersistentState.getInstance().getMessageList().removeAllTypes(MessageTypes.KRITISKE);
                        initMenuList();
                    }

                    @Override
                    public boolean onError(Exception error) {
                        if (getView() != null) LMViewUtils.showToast(getView().getContext(), R.string.message_delete_all_failed);
                        return false;
                    }
                };
                break;

            case GENERAL:
                mt = MessageTypes.GENERELLE;
                callback = new CallBack<Empty>() {
                    @Override
                    public void onSuccess(Empty response) {
                        PersistentState.getInstance().getMessageList().removeAllTypes(MessageTypes.GENERELLE);
                        initMenuList();
                    }

                    @Override
                    public boolean onError(Exception error) {
                        if (getView() != null) LMViewUtils.showToast(getView().getContext(), R.string.message_delete_failed);
                        return false;
                    }
                };
                break;
        }

        // Sent after the switch, with the type and callback that the case chose.
        PersistentState.getInstance().getMessageList().updateAllOfTypeToAction(
                mt, MessageActions.DELETE, callback, getView().getContext());
    }


    // Messages grouped by types, need to redraw the menu to show latest status.
    private void initMenuList(){
        // Clearing first keeps exactly three titles across repeated calls; adding at an index on
        // an ArrayList must go in order 0, 1, 2, or it throws.
        menuList.clear();
        menuList.add(RESTORDER, getString(R.string.message_header_title_1));
        menuList.add(CRITICAL, getString(R.string.message_header_title_2));
        menuList.add(GENERAL, getString(R.string.message_header_title_3));

        // Empties the adapter before refilling it, so its rows redraw and MessageHeaderAdapter
        // reads the counts again.
        if( headerAdapter.getCount() > 0 ) {
            headerAdapter.clear();
        }

        headerAdapter.addAll(menuList);
    }

    /**
     * Same pattern as deleteMessageGroup, but with READ: on success every message of the type is
     * marked read locally and the menu rebuilt. The result is true on every path.
     */
    private boolean messageGroupAsRead(final int position) {

        CallBack<Empty> callback = null;
        MessageTypes mt = null;

        switch (position){
            case RESTORDER:
                mt = MessageTypes.RESTORDRE;
                callback = new CallBack<Empty>() {
                    @Override
                    public void onSuccess(Empty response) {
                        PersistentState.getInstance().getMessageList().setAllTypeToRead(MessageTypes.RESTORDRE);
                        initMenuList();
                    }
                };
                break;

            case CRITICAL:
                mt = MessageTypes.KRITISKE;
                callback = new CallBack<Empty>() {
                    @Override
                    public void onSuccess(Empty response) {
                        PersistentState.getInstance().getMessageList().setAllTypeToRead(MessageTypes.KRITISKE);
                        initMenuList();
                    }
                };
                break;

            case GENERAL:
                mt = MessageTypes.GENERELLE;
                callback = new CallBack<Empty>() {
                    @Override
                    public void onSuccess(Empty response) {
                        PersistentState.getInstance().getMessageList().setAllTypeToRead(MessageTypes.GENERELLE);
                        initMenuList();
                    }
                };
                break;
        }

        // Passes the activity as the context, whereas deleteMessageGroup passes the view's
        // context.
        PersistentState.getInstance().getMessageList().updateAllOfTypeToAction(
                mt, MessageActions.READ, callback, getActivity());

        return true;
    }

    @Override
    public void onResume() {
        FirebaseHelper.setScreenName(getActivity(), getString(R.string.track_infocenter_messages));
        super.onResume();

        // Rebuilt on resume, so counts changed on the screens opened from here show on return.
        initMenuList();
    }

    /**
     * Opens MessageListFragment for the group at that position; a position outside 0 to 2 does
     * nothing.
     */
    private void showMessageGroup(final int msgGroup) {
        switch(msgGroup){
            case RESTORDER:
                changeFragment(MessageListFragment.newInstance(MessageTypes.RESTORDRE));
                break;

            case CRITICAL:
                changeFragment(MessageListFragment.newInstance(MessageTypes.KRITISKE));
                break;

            case GENERAL:
                changeFragment(MessageListFragment.newInstance(MessageTypes.GENERELLE));
                break;
        }
    }
}
