/*
 * Shows the info center landing screen: a line with the unread and total message counts, plus four
 * tiles. One tile opens the message groups and three open web pages in GeneralWebViewActivity.
 * When its view is created it asks Services for the messages; on success the shared MessageList
 * held by PersistentState is refilled and the count line redrawn. That same shared list is saved
 * on pause and drawn again on resume, so the last known counts show before a fetch returns.
 */
package dk.telravio.android.control.infocenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.GeneralWebViewActivity;
import dk.telravio.android.control.fragments.AbstractFragment;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.LMLogger;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.MessageList;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MessageListResponse;

import java.util.Locale;

public class InfoCenterFragment extends AbstractFragment {

    private static final String TAG = "NORDTRADE";

    /**
     * Count line filled by setStatusText; it is set in onCreateView, so setStatusText relies on
     * the view having been created first.
     */
    private TextView messagesnumber;

    /**
     * Builds the fragment with no custom title, only the info center title resource, through the
     * inherited setupParams.
     */
    public static InfoCenterFragment newInstance() {
        InfoCenterFragment fragment = new InfoCenterFragment();

        fragment.setupParams(null, R.string.infocenter);

        return fragment;
    }

    /**
     * Starts an asynchronous fetch. Both callbacks touch the UI only while the host activity is
     * alive and the fragment is visible and not hidden, because the reply can arrive after the
     * user has left this screen.
     */
    public void getModelData(final Context context) {
        CallBack<MessageListResponse> callback = new CallBack<MessageListResponse>() {

            @Override
            public boolean onError(Exception error) {
                if( getActivity() != null && !getActivity().isFinishing() && isVisible() && !isHidden()) {
                    LMLogger.d(TAG, getString(R.string.infocenter_getmessage_failed));
                    LMViewUtils.showToastLong(context, getString(R.string.infocenter_getmessage_failed));
                }
                return false;
            }

            @Override
            public void onSuccess(MessageListResponse response) {
                if( getActivity() != null && !getActivity().isFinishing() && isVisible() && !isHidden()) {
                    LMLogger.d(TAG, getString(R.string.infocenter_getmessage_success));
                    // Merges the response into the shared list before drawing, so setStatusText
                    // reads the fresh numbers.
                    PersistentState.getInstance().getMessageList().populateFromMessageResponse(response.getMessageList(), context);
                    setStatusText(PersistentState.getInstance().getMessageList());
                }
            }

        };

        // Uses the context from the caller; onCreateView passes the host activity.
        Services.getInstance().getMessages(callback, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View rootView = inflater.inflate(R.layout.infocenter, container, false);

        messagesnumber = rootView.findViewById(R.id.messagesnumber);

        RelativeLayout gridMessages = rootView.findViewById(R.id.gridMessages);
        RelativeLayout gridDeliverys = rootView.findViewById(R.id.gridDeliverys);
        RelativeLayout gridOrderHistory = rootView.findViewById(R.id.gridOrderHistory);
        RelativeLayout gridRestHistory = rootView.findViewById(R.id.gridRestHistory);

        // The messages tile stays inside the app by swapping in MessageHeaderFragment, while each
        // of the other three logs an analytics event and opens a web page.
        gridMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MessageHeaderFragment messageHeaderFragment = MessageHeaderFragment.newInstance();
                changeFragment(messageHeaderFragment);
            }
        });

        gridDeliverys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FirebaseHelper.registerEvent(getContext(), getString(R.string.track_infocenter_deliveries));
                // Each page address is the shared base URL with a page-specific path appended.
                String url = getString(R.string.base_url) + getString(R.string.infocenter_deliverys);
                startActivityWebView(v, GeneralWebViewActivity.ViewType.INFOCENTER, url);
            }
        });

        gridOrderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FirebaseHelper.registerEvent(getContext(), getString(R.string.track_infocenter_order_history));
                String url = getString(R.string.base_url) + getString(R.string.infocenter_orderhistory);
                startActivityWebView(v, GeneralWebViewActivity.ViewType.INFOCENTER, url);
            }
        });

        gridRestHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                FirebaseHelper.registerEvent(getContext(), getString(R.string.track_infocenter_rest_order));
                String url = getString(R.string.base_url) + getString(R.string.infocenter_resthistory);
                startActivityWebView(v, GeneralWebViewActivity.ViewType.INFOCENTER, url);
            }
        });

        // Runs each time the view is created, so coming back to this screen fetches the counts
        // again.
        getModelData(getActivity());

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the shared list whenever the screen leaves the foreground, including changes the
        // message screens made to it.
        PersistentState.getInstance().getMessageList().save(getActivity());
    }

    @Override
    public void onResume() {
        // The screen name is set before super.onResume; the secondary toolbar is then hidden for
        // this screen.
        FirebaseHelper.setScreenName(getActivity(), getString(R.string.track_infocenter));
        super.onResume();

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_secondary);
        toolbar.setVisibility(View.GONE);

        // Redraws from the cached list at once; the null check covers PersistentState holding no
        // list yet.
        MessageList ml = PersistentState.getInstance().getMessageList();
        if (ml != null) {
            setStatusText(ml);
        }
    }


    public void setStatusText(MessageList ml) {
        // Example: with 3 unread of 10 messages the text is the unread label, then 3, the literal
        // word, then 10; the default locale decides how the digits are written.
        messagesnumber.setText(String.format(Locale.getDefault(), "%s" + " %d" + " af" + " %d",
                getString(R.string.message_number_unread), ml.getNumberOfUnreadTotal(), ml.getNumberOfMessagesTotal()));
    }


    /**
     * Packs the screen type and page address as intent extras under string keys, which
     * GeneralWebViewActivity has to read under the same names.
     */
    private void startActivityWebView(final View v, final GeneralWebViewActivity.ViewType viewType, final String url) {
        Intent intent = new Intent().setClass(getActivity(), GeneralWebViewActivity.class);
        intent.putExtra("EXTRAS_KEY_WEBVIEW_TYPE", viewType);
        intent.putExtra("EXTRAS_KEY_WEBVIEW_URL", url);
        startActivity(intent);
    }

}
