/*
 * Drives the info center through Robolectric against the test backend: each test logs on, opens
 * the info tab from the main menu's Info tile, and checks unread counters, group rows, message
 * lists and details against the messages stored on the server. Reading and deleting go through
 * calls to the server, so the tests wait for the screen or the server data to change instead of
 * asserting at once. The shared server object is locked to read its data and, in one test, to hold
 * back its answers until the user has navigated away. The last test checks the web pages that the
 * tab's buttons open, their token check, and how the web view handles tel, mailto and the app's
 * own return link.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.control.GeneralWebViewActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.infocenter.InfoCenterFragment;
import dk.telravio.android.control.infocenter.MessageDetailFragment;
import dk.telravio.android.control.infocenter.MessageListFragment;
import dk.telravio.android.fwk.ApplicationState;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Info-center messages and info-center web pages. */
public class InfoCenterTest extends AppTest {

    @Test
    public void infoTileCountsGroupsAndReadingMarksMessageReadAcrossRestart() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        ActivityController<LmTabActivity> controller = openInfoCenter(main);
        LmTabActivity tab = controller.get();
        // The tile reads "unread 2 of 3", and the action bar item carries the same unread count of
        // 2.
        assertEquals("Ulæste 2 af 3", text(tab, R.id.messagesnumber));
        assertEquals("Info (2)", text(tab, R.id.action_info));

        // The messages tile swaps in the group list, where each row reads the group title followed
        // by "unread / total"; the three rows add up to the tile's 2 unread of 3.
        click(tab, R.id.gridMessages);
        ListView groups = tab.findViewById(R.id.list);
        // A back-order message counts as a back order even when it is critical too.
        assertEquals("Restordrer Ulæste 0 / 1", row(groups, 0));
        assertEquals("Kritiske beskeder Ulæste 1 / 1", row(groups, 1));
        assertEquals("Generelle beskeder Ulæste 1 / 1", row(groups, 2));

        // Row 1 is the critical group, which holds one message; opening it shows the detail, and
        // the screen title is the sender's name.
        clickRow(groups, 1);
        assertTrue(content(tab) instanceof MessageListFragment);
        ListView messages = tab.findViewById(R.id.list);
        assertEquals(1, messages.getAdapter().getCount());
        clickRow(messages, 0);
        assertTrue(content(tab) instanceof MessageDetailFragment);
        assertEquals("Stikdåse type SD-2 kaldes tilbage. Kontakt os for ombytning.", text(tab, R.id.messagebody));
        assertEquals("Kvalitetsafdelingen", tab.getTitle().toString());
        // Opening the detail marks the message read through the server, and the counter only drops
        // once that answer arrives, so the test waits; the server copy of message 2 then has Laest
        // set.
        waitFor(() -> text(tab, R.id.action_info).equals("Info (1)"));
        assertTrue(message(2).getBoolean("Laest"));

        // Two Backs lead from the detail, through the message list, to the groups, where the
        // critical row now shows 0 unread.
        tab.onBackPressed();
        tab.onBackPressed();
        assertEquals("Kritiske beskeder Ulæste 0 / 1", row(tab.findViewById(R.id.list), 1));
        tab.onBackPressed();
        // A third Back returns to the tiles, which now count 1 unread of 3.
        assertEquals("Ulæste 1 af 3", text(tab, R.id.messagesnumber));
        controller.pause();

        // Logged off after the restart, the main menu's badge comes from MessageList.bin alone.
        restartProcess();
        MainActivity again = startApp();
        // The badge shows 1, the unread count left after one of the two unread messages was read.
        assertEquals("1", text(again, R.id.nrIndicatorInfoText));
    }

    @Test
    public void deletingMessageOrGroupRemovesItOnServerAndScreen() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        LmTabActivity tab = openInfoCenter(main).get();
        click(tab, R.id.gridMessages);

        // One message from its detail screen.
        clickRow(tab.findViewById(R.id.list), 1);
        clickRow(tab.findViewById(R.id.list), 0);
        click(tab, R.id.delete);
        waitFor(() -> content(tab) instanceof MessageListFragment);
        assertEquals(0, ((ListView) tab.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.empty).getVisibility());
        tab.onBackPressed();

        // One message from the long-press menu of its group's list.
        clickRow(tab.findViewById(R.id.list), 2);
        longPressAndChoose(tab.findViewById(R.id.list), 0, tab.getString(R.string.message_list_menu_delete));
        waitFor(() -> ((ListView) tab.findViewById(R.id.list)).getAdapter().getCount() == 0);
        tab.onBackPressed();

        // A whole group from the long-press menu of the groups.
        longPressAndChoose(tab.findViewById(R.id.list), 0, tab.getString(R.string.message_header_menu_2));
        // After the whole back-order group is deleted, every group reads 0 / 0 and the action item
        // loses its count.
        waitFor(() -> row(tab.findViewById(R.id.list), 0).equals("Restordrer Ulæste 0 / 0"));
        assertEquals("Generelle beskeder Ulæste 0 / 0", row(tab.findViewById(R.id.list), 2));
        assertEquals("Info", text(tab, R.id.action_info));
        // Messages 1 to 3 are gone from the server, while message 4 is still there, so the deletes
        // removed only the messages that the user acted on.
        for (int id = 1; id <= 3; id++) {
            assertNull(message(id));
        }
        assertNotNull(message(4));
    }

    @Test
    public void messageDeletedAndLeftBeforeTheServerAnswersIsGoneOnReturn() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        LmTabActivity tab = openInfoCenter(main).get();
        click(tab, R.id.gridMessages);

        // From the long-press menu of its group's list; the server answers once Back has left the list.
        clickRow(tab.findViewById(R.id.list), 2);
        // While the lock is held, the delete is chosen and Back is pressed; idling the main looper
        // for a second runs the app's posted work before the server can answer.
        synchronized (server) {
            longPressAndChoose(tab.findViewById(R.id.list), 0, tab.getString(R.string.message_list_menu_delete));
            tab.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // After the lock is released and the held call has finished, reopening the general group
        // shows no rows, so the late delete still reaches the list when it is built again.
        waitForCalls();
        clickRow(tab.findViewById(R.id.list), 2);
        assertEquals(0, ((ListView) tab.findViewById(R.id.list)).getAdapter().getCount());
        tab.onBackPressed();

        // From its detail screen; the list the user went back to stays.
        clickRow(tab.findViewById(R.id.list), 1);
        clickRow(tab.findViewById(R.id.list), 0);
        // The same race, this time from the detail screen: the late answer must not take away the
        // message list that the user has already returned to.
        synchronized (server) {
            click(tab, R.id.delete);
            tab.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        waitForCalls();
        assertTrue(content(tab) instanceof MessageListFragment);
        tab.onBackPressed();
        // The critical group reads 0 / 0 after the delayed delete.
        assertEquals("Kritiske beskeder Ulæste 0 / 0", row(tab.findViewById(R.id.list), 1));
    }

    @Test
    public void webPageButtonsOpenUsersPagesWithToken() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        LmTabActivity tab = openInfoCenter(main).get();
        String token = ApplicationState.getInstance().getUserToken();
        // The buttons and page paths pair up by index; each pass clicks one button, takes the web
        // screen it starts, and checks that the URL carries the logged-on user's token.
        int[] buttons = {R.id.gridDeliverys, R.id.gridOrderHistory, R.id.gridRestHistory};
        String[] pages = {"leverancer", "ordrehistorik", "restordrer"};
        GeneralWebViewActivity web = null;
        for (int i = 0; i < buttons.length; i++) {
            click(tab, buttons[i]);
            web = next(tab, GeneralWebViewActivity.class);
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals("http://localhost:8765/web/" + pages[i] + "?token=" + token, url);
            // Fetches the page directly over HTTP: it must list order 4711, must not contain 4725,
            // and must carry the link that returns to the app.
            String page = get(url);
            assertTrue(page, page.contains("Ordre 4711"));
            assertFalse(page, page.contains("4725"));
            assertTrue(page.contains("href=\"applme://infocenter?returnmain\""));
            // The same URL with a wrong token in place of the real one is refused with 403.
            assertEquals(403, status(url.replace(token, "forkert")));
        }

        // Uses the web screen from the last button; its WebViewClient is called directly, as a
        // link tap in the page would call it.
        WebView webView = web.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A tel link is taken over (true is returned) and becomes an ACTION_DIAL intent with the
        // same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:75820011"));
        Intent dial = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:75820011", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:vejle@example.dk"));
        // A mailto link starts a chooser intent, whose EXTRA_INTENT is an ACTION_SEND with the
        // address as the first EXTRA_EMAIL entry.
        Intent mail = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("vejle@example.dk", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(web.isFinishing());
        // The app's own return link finishes the web screen.
        client.shouldOverrideUrlLoading(webView, "applme://infocenter?returnmain");
        assertTrue(web.isFinishing());
    }

    /** The info tab that the main menu's Info tile opens, once its messages have come. */
    private static ActivityController<LmTabActivity> openInfoCenter(MainActivity main) {
        // Robolectric only records the intent that the tile starts, so the tab is built by hand
        // from that intent, after its action has been checked.
        click(main, R.id.info_wrapper);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LmTabActivity.ACTION_SELECT_INFO_CENTER, intent.getAction());
        ActivityController<LmTabActivity> controller = Robolectric.buildActivity(LmTabActivity.class, intent).setup();
        LmTabActivity tab = controller.get();
        assertTrue(content(tab) instanceof InfoCenterFragment);
        // The tile counter stays empty until the messages have come, so its first text marks the
        // end of loading.
        waitFor(() -> text(tab, R.id.messagesnumber).length() > 0);
        return controller;
    }

    /** The texts of a list row, joined by spaces. */
    private static String row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so reading a row does not depend
        // on whether the ListView has laid out its children.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.text_view_message_header_entry)).getText() + " "
                + ((TextView) view.findViewById(R.id.text_view_message_header_number)).getText();
    }

    private static void clickRow(ListView list, int position) {
        // Clicks with a freshly built row view, passing the position as both position and id;
        // idling the main looper afterwards lets fragment changes and posted work finish before
        // the next assertion.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses a row and picks an item of the context menu it opens. */
    private static void longPressAndChoose(ListView list, int position, String item) {
        // Without measure and layout the ListView has no child views for getChildAt; the position
        // is a child index, so it matches the adapter position only while all rows fit in the
        // 2000-pixel height from the top.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).performLongClick();
        // Matches the dialog's items by text and clicks each one that matches; if none matches,
        // nothing is chosen, and the failure only shows in later assertions.
        ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(item)) {
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored message with this id, or null. */
    private static JSONObject message(int id) throws Exception {
        // Reads the server data under the same lock that the tests take on server; returns the
        // first entry whose Id matches, or null when none does.
        synchronized (server) {
            JSONArray all = server.data().getJSONArray("beskeder");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("Id") == id) {
                    return all.getJSONObject(i);
                }
            }
            return null;
        }
    }

    private static int status(String url) throws Exception {
        // Returns only the response code and never reads the body; used to check the 403 for a
        // wrong token.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Requires 200 before reading, then reads the whole body and decodes it as UTF-8.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
