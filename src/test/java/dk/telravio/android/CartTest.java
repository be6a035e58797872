/*
 * Robolectric tests that drive the app's screens to fill the shopping cart and check it, and to
 * place orders from it, against the data kept by the test server. Products reach the cart through
 * a product's details or through a link of space-separated product numbers; the link passes
 * through the main menu, which starts a screen that adds the products and then opens the tab
 * screen on the cart. The `tab` field holds whichever tab screen is current, and the cart helpers
 * read its list. The order tests go from the cart's order button to the order settings screen,
 * then to the pickers it opens, the summary and the send.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.order.OrderGetAddressFromGpsLocationActivity;
import dk.telravio.android.control.order.OrderGetManualAddressActivity;
import dk.telravio.android.control.order.OrderGetOrdertypeActivity;
import dk.telravio.android.control.order.OrderRegistretedDeliveryActivity;
import dk.telravio.android.control.order.OrderSettingsActivity;
import dk.telravio.android.control.order.OrderShopDeliveryActivity;
import dk.telravio.android.control.order.OrderSummaryActivity;
import dk.telravio.android.control.products.ProductDetailsFragment;
import dk.telravio.android.control.shoppingcart.DracaCalcAddToShoppingListActivity;
import dk.telravio.android.control.shoppingcart.ShoppingCartFragment;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.ShoppingCart;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The cart, ordering, and the product link into the cart. */
public class CartTest extends AppTest {

    /**
     * The tab screen that list(), cartRow() and cart() read; each test must set it, directly or
     * through followLink(), before any of them runs.
     */
    private LmTabActivity tab;

    /**
     * The tab's current content is cast to a ListFragment, so this only works while a list
     * fragment such as the cart is on show.
     */
    private ListView list() {
        return ((ListFragment) content(tab)).getListView();
    }

    /**
     * The adapter builds a fresh view with no view to recycle, so clicks on it reach the adapter's
     * data and listeners without the list having to be laid out.
     */
    private View cartRow(int row) {
        return list().getAdapter().getView(row, null, list());
    }

    /** Each cart line as "name | amount | price", then the footer's total. */
    private List<String> cart() {
        // The cart fragment must both be current and have its view, or the adapter read below
        // would belong to the previous content; waitForCalls() then lets the cart's pending work
        // settle before rows are read.
        waitFor(() -> content(tab) instanceof ShoppingCartFragment && content(tab).getView() != null);
        waitForCalls();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = cartRow(i);
            TextView name = row.findViewById(R.id.text_view_product_name);
            // A row with no product name is the totals footer, reported by its price alone; for
            // example, two lines give three entries, the last being the total.
            rows.add(name == null ? text(row, R.id.shoppingcart_price)
                    : name.getText() + " | " + text(row, R.id.text_shoppingcart_number) + " | " + text(row, R.id.text_view_product_price));
        }
        return rows;
    }

    /**
     * Idling the main looper runs the work the click posted, so the caller sees its effects at
     * once.
     */
    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String price(double value) {
        return LMPriceUtils.formatPrice(RuntimeEnvironment.getApplication(), value);
    }

    /**
     * Uri.encode turns the spaces between the numbers into an escaped form, so the whole list
     * arrives as the single varenumre query value.
     */
    private static Intent link(String numbers) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("applme://kurv?varenumre=" + Uri.encode(numbers)));
    }

    /** The link as the calculation app sends it to the main menu, the products fetched, the cart on show. */
    private void followLink(Activity from) {
        // The adding screen is started by `from` and finishes once it has done its work; only then
        // is the tab screen it started taken up as `tab`.
        DracaCalcAddToShoppingListActivity adding = next(from, DracaCalcAddToShoppingListActivity.class);
        waitFor(adding::isFinishing);
        tab = next(adding, LmTabActivity.class);
    }

    /** The main menu after a logon, as it shows when the logon screen has closed. */
    private static MainActivity menuOf(String user, String password) {
        // The logon is done before the menu starts, so the menu shows the logged-on user's cart
        // indicator.
        logOn(user, password);
        return startApp();
    }

    @Test
    public void basketShowsProductsAddedFromTheirDetailsAndTotalsFollowEachChange() {
        // Opening the product catalogue from the main menu starts a tab screen.
        MainActivity main = logOn("anna", "anna123");
        click(main, R.id.products_wrapper);
        tab = next(main, LmTabActivity.class);
        // Three taps on the first row lead down to the list whose rows 2 and 1 are opened below.
        tapRow(tab, 0);
        tapRow(tab, 0);
        tapRow(tab, 0);
        // Row 2 is opened first and added twice, row 1 once; so the cart's first line is row 2's
        // product with 2 units, and after each return the cart counts two distinct products.
        for (int row : new int[]{2, 1}) {
            tapRow(tab, row);
            // The details fragment fills its name asynchronously, so the add button is pressed
            // only after the name shows.
            waitFor(() -> content(tab) instanceof ProductDetailsFragment && text(tab, R.id.textview_product_details_overview_details_name).length() > 0);
            click(tab, R.id.wrapper_add_to_cart);
            if (row == 2) {
                click(tab, R.id.wrapper_add_to_cart);
            }
            tab.onBackPressed();
        }
        assertEquals("Kurv (2)", text(tab, R.id.action_shoppingcart));

        // A fresh main menu shows the count of distinct lines in its basket indicator, not the
        // total units.
        MainActivity menu = startApp();
        assertEquals("2", text(menu, R.id.nrIndicatorBasketText));
        click(menu, R.id.basket_wrapper);
        tab = next(menu, LmTabActivity.class);
        // The total is 2 × 836.50 + 1022.00 = 2695.00.
        assertEquals(Arrays.asList("Installationskabel PVIKJ 3G1,5 100 m | 2 | " + price(836.50), "Installationskabel PVIKJ 5G2,5 50 m | 1 | " + price(1022.00),
                price(2695.00)), cart());

        // The cart mark on a line adds one more; at 5 rolls the 5 % step of the price applies.
        for (int i = 0; i < 3; i++) {
            // Three taps bring the first line from 2 to 5 units: 836.50 falls 5 % to 794.68, and
            // the total becomes 5 × 794.68 + 1022.00 = 4995.40.
            cartRow(0).findViewById(R.id.image_view_shoppingcart).performClick();
        }
        assertEquals(Arrays.asList("Installationskabel PVIKJ 3G1,5 100 m | 5 | " + price(794.68), "Installationskabel PVIKJ 5G2,5 50 m | 1 | " + price(1022.00),
                price(4995.40)), cart());

        // The correct menu item switches the rows into edit mode, where each line shows a delete
        // mark; deleting the second line leaves 5 × 794.68 = 3973.40.
        shadowOf(tab).clickMenuItem(R.id.menu_correct);
        click(cartRow(1), R.id.image_view_shoppingcart_delete);
        assertEquals(Arrays.asList("Installationskabel PVIKJ 3G1,5 100 m | 5 | " + price(794.68), price(3973.40)), cart());
        assertEquals("Kurv (1)", text(tab, R.id.action_shoppingcart));

        // Edit mode is left before the whole cart is deleted; the delete asks for confirmation,
        // and the looper is then run on for two seconds before the emptied cart is checked.
        shadowOf(tab).clickMenuItem(R.id.menu_ok);
        shadowOf(tab).clickMenuItem(R.id.menu_delete);
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.no_products_found).getVisibility());
        // With no lines the menu label loses its count, and a fresh main menu hides the basket
        // indicator entirely.
        assertEquals("Kurv", text(tab, R.id.action_shoppingcart));
        assertEquals(View.GONE, startApp().findViewById(R.id.nrIndicatorBasket).getVisibility());
    }

    @Test
    public void eachUserKeepsOwnCartAcrossRestarts() throws Exception {
        logOn("anna", "anna123");
        // Two products by link give two lines plus the footer.
        followLink(Robolectric.buildActivity(MainActivity.class, link("5000104 5000110")).setup().get());
        assertEquals(3, cart().size());

        // After a process restart another user logs on and sees no basket indicator, so anna's
        // cart is not shown to bo.
        restartProcess();
        assertEquals(View.GONE, menuOf("bo", "bo123").findViewById(R.id.nrIndicatorBasket).getVisibility());
        restartProcess();
        // After a second restart anna's two lines come back; the cable stands at 10 units, which
        // is 5000104's amount as a link adds it (see the logged-out link test), and 10 × 6.25 +
        // 35.40 = 97.90.
        MainActivity menu = menuOf("anna", "anna123");
        assertEquals("2", text(menu, R.id.nrIndicatorBasketText));
        click(menu, R.id.basket_wrapper);
        tab = next(menu, LmTabActivity.class);
        assertEquals(Arrays.asList("Fleksibel ledning H05VV-F 3G0,75 hvid | 10 | " + price(6.25), "LED-pære E27 8,5 W 2700 K | 1 | " + price(35.40),
                price(97.90)), cart());
    }

    @Test
    public void listPriceUserIsTotalledFromListPricesAndSeesTheMarks() {
        // bo is totalled from list prices: one tap on the first line's cart mark makes 2 units at
        // 59.00, and 2 × 59.00 + 45.00 = 163.00.
        logOn("bo", "bo123");
        followLink(Robolectric.buildActivity(MainActivity.class, link("5000110 5000111")).setup().get());
        assertEquals(3, cart().size());
        click(cartRow(0), R.id.image_view_shoppingcart);
        assertEquals(Arrays.asList("LED-pære E27 8,5 W 2700 K | 2 | " + price(59.00), "LED-pære GU10 5 W 3000 K | 1 | " + price(45.00),
                price(163.00)), cart());
        // The f1000 mark shows on the first line and is hidden on the second.
        assertEquals(View.VISIBLE, cartRow(0).findViewById(R.id.imageview_badge_f1000).getVisibility());
        assertEquals(View.GONE, cartRow(1).findViewById(R.id.imageview_badge_f1000).getVisibility());
    }

    @Test
    public void linkWhileLoggedOutPutsProductsInTheCartWithTheirMinimumsAfterTheLogon() {
        // With no one logged on, the link sends the main menu to the logon screen; after the logon
        // the logon screen forwards the link, so followLink() starts from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link("5000104 5000105 5000102")).setup().get();
        LogonActivity logon = next(main, LogonActivity.class);
        type(logon, R.id.username, "bo");
        type(logon, R.id.password, "bo123");
        click(logon, R.id.Logon_button);
        waitFor(logon::isFinishing);
        followLink(logon);
        // The tab screen is opened with the basket action, so it starts on the cart.
        assertEquals(LmTabActivity.ACTION_SELECT_BASKET, tab.getIntent().getAction());
        List<String> lines = new ArrayList<>();
        // The stored cart keeps the link's order, and each product gets its own amount (10, 5 and
        // 1 here), not one unit each.
        for (ShoppingCart.ShoppingCartItem item : PersistentState.getInstance().getShoppingCart().getProducts()) {
            lines.add(item.getProduct().getLmNumber() + " " + item.getNumber());
        }
        assertEquals(Arrays.asList("5000104 10.0", "5000105 5.0", "5000102 1.0"), lines);
        // Three lines plus the footer.
        assertEquals(4, cart().size());
        assertEquals("Kurv (3)", text(tab, R.id.action_shoppingcart));
    }

    // Ordering

    private ActivityController<OrderSettingsActivity> orderSettings(String numbers) {
        // Orders as anna unless another user is given.
        return orderSettings("anna", "anna123", numbers);
    }

    /** The user's cart filled through a link, its order button tapped: the order settings. */
    private ActivityController<OrderSettingsActivity> orderSettings(String user, String password, String numbers) {
        logOn(user, password);
        followLink(Robolectric.buildActivity(MainActivity.class, link(numbers)).setup().get());
        // More than one row means at least one line besides the footer, which carries the order
        // button and is the last row.
        waitFor(() -> cart().size() > 1);
        click(cartRow(list().getAdapter().getCount() - 1), R.id.order_button);
        // The cart screen finishes when ordering starts, and the settings screen is built from the
        // intent it started.
        assertTrue(tab.isFinishing());
        return Robolectric.buildActivity(OrderSettingsActivity.class, shadowOf(tab).getNextStartedActivity()).setup();
    }

    /** The row of the order settings with the given title (or button text), laid out as on a screen. */
    static View preference(OrderSettingsActivity settings, String title) {
        // Idling first lets the preference list take in recent changes before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
        // A RecyclerView makes child views only when laid out, so it is measured and laid out at a
        // fixed 480 by 4000 size, tall enough for every row of these settings.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(android.R.id.title);
            TextView button = list.getChildAt(i).findViewById(R.id.preference_button);
            // && binds tighter than ||, so a row matches by its title or by its button's text; a
            // button is returned in place of its row so a click lands on the button.
            if (titleView != null && title.equals(titleView.getText().toString()) || button != null && title.equals(button.getText().toString())) {
                return button != null ? button : list.getChildAt(i);
            }
        }
        // fail() throws, so the null return is never reached.
        fail("no preference " + title);
        return null;
    }

    static String summary(OrderSettingsActivity settings, String title) {
        // Reads the summary text under the matching row's title.
        return text(preference(settings, title), android.R.id.summary);
    }

    private static void tap(OrderSettingsActivity settings, String title) {
        // The click's posted work runs before the caller goes on.
        preference(settings, title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void prompt(OrderSettingsActivity settings, String title, String value) {
        // The tap opens the row's input, and the one-argument prompt() then enters the value.
        tap(settings, title);
        prompt(value);
    }

    /** A screen the settings opened, chosen from as the given row; the settings come back to the front. */
    private static void choose(ActivityController<OrderSettingsActivity> settings, Class<? extends Activity> screen, int listId, String row) {
        // The settings are paused and stopped, as when a picker covers them, before the picker
        // they started is taken up.
        settings.pause().stop();
        Activity picker = next(settings.get(), screen);
        ListView list = picker.findViewById(listId);
        // The picker fills its list asynchronously, so the search waits until the list has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The order type list names its rows with one view; the other pickers used here name
        // theirs with the place name view.
        int nameId = listId == R.id.list_view_order_ordertype ? R.id.text_view_order_ordertype : R.id.text_view_order_entry_placename;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            // Rows without the name view are skipped.
            if (view.findViewById(nameId) != null && row.equals(text(view, nameId))) {
                // Picking a row finishes the picker, after which the settings are brought back to
                // the front to take in the choice.
                list.performItemClick(view, i, i);
                assertTrue(picker.isFinishing());
                settings.restart().start().resume();
                return;
            }
        }
        // Reached only when no row had the given name.
        fail("no row " + row);
    }

    /** Taps the summary button and waits for the server's summary. */
    static OrderSummaryActivity summary(OrderSettingsActivity settings) {
        // The settings finish as the summary opens, and the summary is ready only once its total
        // including VAT is filled.
        tap(settings, "Ordreopsummering");
        assertTrue(settings.isFinishing());
        OrderSummaryActivity summary = next(settings, OrderSummaryActivity.class);
        waitFor(() -> summary.findViewById(R.id.order_summary_totalpriceincvat_value) != null
                && !text(summary, R.id.order_summary_totalpriceincvat_value).isEmpty());
        return summary;
    }

    /** Product number, amount and whether the warning mark shows, per summary line. */
    private static List<String> lines(OrderSummaryActivity summary) {
        // Positions from 1 to count − 2 are read, so the first position and the totals footer at
        // the end are left out.
        ListView list = summary.findViewById(android.R.id.list);
        List<String> lines = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            lines.add(text(row, R.id.text_view_order_entry_product_number) + " " + text(row, R.id.text_view_order_entry_amount)
                    + (row.findViewById(R.id.image_view_order_entry_error).getVisibility() == View.VISIBLE ? " !" : ""));
        }
        return lines;
    }

    /** Sends the order and confirms the message; returns the order the server stored. */
    static JSONObject send(OrderSummaryActivity summary) throws Exception {
        // The count of stored orders before sending, so the new order can be found at that index.
        int before = server.data().getJSONArray("ordrer").length();
        click(summary, R.id.list_view_order_send);
        // The send is done once its confirmation message shows; that message is answered before
        // the stored orders are read.
        waitFor(() -> "Ordren er sendt".equals(alertMessage()));
        answerAlert(AlertDialog.BUTTON_POSITIVE);
        JSONArray orders = server.data().getJSONArray("ordrer");
        // Exactly one order is added per send.
        assertEquals(before + 1, orders.length());
        return orders.getJSONObject(before);
    }

    private static List<String> orderedLines(JSONObject order) throws Exception {
        List<String> lines = new ArrayList<>();
        JSONArray list = order.getJSONArray("ListOfOrdreLins");
        for (int i = 0; i < list.length(); i++) {
            // Each ordered line as its line number, product number and amount; the amount is read
            // as a double, so one unit reads "1.0".
            lines.add(list.getJSONObject(i).getInt("LinieNr") + " " + list.getJSONObject(i).getString("VareNr") + " " + list.getJSONObject(i).getDouble("Antal"));
        }
        return lines;
    }

    @Test
    public void orderToRegisteredPlaceIsSummedSentAndLeavesTheCart() throws Exception {
        ActivityController<OrderSettingsActivity> settings = orderSettings("5000102 5000104");
        // A new order starts as normal delivery to the account's default place.
        assertEquals("Normal levering", summary(settings.get(), "Ordretype"));
        assertEquals("Holm El-service, Fabriksvej 4, 7100 Vejle", summary(settings.get(), "Leveringssted"));
        tap(settings.get(), "Leveringssted");
        // Choosing another registered place changes the place row's summary to its full address.
        choose(settings, OrderRegistretedDeliveryActivity.class, R.id.list_view_order_address_delivery, "Byggeplads Havnen");
        assertEquals("Byggeplads Havnen, Havnegade 12, 7100 Vejle", summary(settings.get(), "Leveringssted"));
        prompt(settings.get(), "Reference", "S-3001 Skolen");
        prompt(settings.get(), "Bemærkninger", "Ring ved porten");

        // The summary lists the cart's lines in cart order with amounts as doubles.
        OrderSummaryActivity summary = summary(settings.get());
        assertEquals(Arrays.asList("5000102 1.0", "5000104 10.0"), lines(summary));
        assertEquals("Byggeplads Havnen, Havnegade 12, 7100 Vejle", text(summary, R.id.order_summary_place_value));
        assertEquals("S-3001 Skolen", text(summary, R.id.order_summary_reference_value));
        assertEquals("Ring ved porten", text(summary, R.id.order_summary_remarks_value));
        // 836.50 + 10 x 6.25, and 95.00 for delivery under 2000.00.
        assertEquals(price(994.00), text(summary, R.id.order_summary_totalpriceincvat_value));
        assertEquals("kr. 994,00", text(summary, R.id.order_summary_totalpriceincvat_value));

        // The stored order carries the place number and, from the reference "S-3001 Skolen", the
        // case number "S-3001".
        JSONObject order = send(summary);
        assertEquals(4734, order.getInt("Regnr"));
        assertEquals("2", order.getString("Levstednr"));
        assertEquals("S-3001", order.getString("SagsNr"));
        assertEquals("Ring ved porten", order.getString("Bemearkning"));
        assertEquals(Arrays.asList("1 5000102 1.0", "2 5000104 10.0"), orderedLines(order));
        // A fully sent order empties the cart, and the app goes back to the main menu.
        assertTrue(PersistentState.getInstance().getShoppingCart().getProducts().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownAndTooSmallLinesStayInTheCartWhileThePickupIsSent() throws Exception {
        // Three products: 5000102 at 1, 5000104 at 10 and 5000105 at 5 units.
        ActivityController<OrderSettingsActivity> settings = orderSettings("5000102 5000104 5000105");
        tap(settings.get(), "Ordretype");
        // Choosing pickup replaces the delivery place row with a shop row, which defaults to
        // Vejle.
        choose(settings, OrderGetOrdertypeActivity.class, R.id.list_view_order_ordertype, "Afhentning");
        assertEquals("Vejle", summary(settings.get(), "Afhentning i butik"));
        tap(settings.get(), "Afhentning i butik");
        choose(settings, OrderShopDeliveryActivity.class, R.id.list_view_order_address_delivery, "Odense");
        assertEquals("Odense", summary(settings.get(), "Afhentning i butik"));
        prompt(settings.get(), "Reference", "Lager");
        // Since the products went into the cart, one left the catalogue and one is sold in larger amounts.
        JSONArray varer = server.data().getJSONArray("varer");
        for (int i = varer.length() - 1; i >= 0; i--) {
            if (varer.getJSONObject(i).getString("LMNr").equals("5000105")) {
                varer.remove(i);
            } else if (varer.getJSONObject(i).getString("LMNr").equals("5000104")) {
                varer.getJSONObject(i).put("MinLevering", 50);
            }
        }

        OrderSummaryActivity summary = summary(settings.get());
        // Both changed lines get a warning mark, and only 5000102's 836.50 counts in the total,
        // with no delivery fee for pickup.
        assertEquals(Arrays.asList("5000102 1.0", "5000104 10.0 !", "5000105 5.0 !"), lines(summary));
        assertEquals("Butik: ", text(summary, R.id.order_summary_place));
        assertEquals(price(836.50), text(summary, R.id.order_summary_totalpriceincvat_value));
        ListView list = summary.findViewById(android.R.id.list);
        // Position 2 is 5000104's line; tapping it explains the warning with the new minimum of
        // 50.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("Fleksibel ledning H05VV-F 3G0,75 hvid\n\nVaren sælges i mindst 50 M.", alertMessage());
        answerAlert(AlertDialog.BUTTON_NEGATIVE);
        // The totals footer below the lines is no line: tapping it does nothing.
        int footer = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        assertNull(alertMessage());

        // The pickup goes to shop number 13, and the reference "Lager" leaves the case number
        // empty.
        JSONObject order = send(summary);
        assertEquals("13", order.getString("Afdnr"));
        assertEquals("", order.getString("SagsNr"));
        assertEquals(Arrays.asList("1 5000102 1.0"), orderedLines(order));
        // With lines left behind the app returns to the cart, not the main menu, and the two lines
        // that could not be sent remain.
        Intent next = shadowOf(summary).getNextStartedActivity();
        assertEquals(LmTabActivity.ACTION_SELECT_BASKET, next.getAction());
        List<String> left = new ArrayList<>();
        for (ShoppingCart.ShoppingCartItem item : PersistentState.getInstance().getShoppingCart().getProducts()) {
            left.add(item.getProduct().getLmNumber());
        }
        assertEquals(Arrays.asList("5000104", "5000105"), left);
    }

    @Test
    public void manualAddressMustBeFilledAndCostsTheDropFee() throws Exception {
        ActivityController<OrderSettingsActivity> settings = orderSettings("5000102 5000103");
        // Tapping the account row opens a list dialog of the user's accounts.
        tap(settings.get(), "Konto");
        android.support.v7.app.AlertDialog accounts = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = accounts.getListView();
        int other = -1;
        // Keeps the index of the last account starting with 10002.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            other = choices.getAdapter().getItem(i).toString().startsWith("10002") ? i : other;
        }
        choices.performItemClick(choices.getAdapter().getView(other, null, choices), other, other);
        // Changing the account reloads its places asynchronously; this account has none, so the
        // place row is disabled and an address must be entered.
        waitFor(() -> summary(settings.get(), "Sted").equals("Ingen gyldige leveringssteder"));
        assertEquals("10002 Holm El-service, Service", summary(settings.get(), "Konto"));
        assertFalse(preference(settings.get(), "Sted").isEnabled());
        prompt(settings.get(), "Reference", "Værksted");

        OrderGetManualAddressActivity address = manualAddress(settings);
        // A name alone is refused with a toast and the screen stays open; with all fields empty
        // the save is accepted and the screen closes.
        type(address, R.id.deliveryName, "Holm El-service");
        shadowOf(address).clickMenuItem(R.id.menu_save);
        assertEquals("Leveringsadressen er ikke udfyldt korrekt", toastText());
        assertFalse(address.isFinishing());
        type(address, R.id.deliveryName, "");
        shadowOf(address).clickMenuItem(R.id.menu_save);
        assertTrue(address.isFinishing());
        // The empty address then reaches the summary, which refuses it with an alert and disables
        // sending.
        settings.restart().start().resume();

        OrderSummaryActivity refused = summary(settings.get());
        assertEquals("Ordren mangler en leveringsadresse.", alertMessage());
        assertFalse(refused.findViewById(R.id.list_view_order_send).isEnabled());

        // Cancelling the summary starts a new settings screen, built here from the intent the
        // summary started.
        shadowOf(refused).clickMenuItem(R.id.menu_cancel);
        ActivityController<OrderSettingsActivity> again = Robolectric.buildActivity(OrderSettingsActivity.class, shadowOf(refused).getNextStartedActivity()).setup();
        address = manualAddress(again);
        type(address, R.id.deliveryName, "Holm El-service");
        type(address, R.id.deliveryAddr2, "Kirkegade 3");
        type(address, R.id.deliveryZipcode, "7100");
        type(address, R.id.deliveryCity, "Vejle");
        shadowOf(address).clickMenuItem(R.id.menu_save);
        again.restart().start().resume();
        // The summary joins the address fields with ", " including the empty second name field,
        // then the selected country.
        assertEquals("Holm El-service, , Kirkegade 3, 7100, Vejle, DK", summary(again.get(), "Leveringssted"));
        OrderSummaryActivity summary = summary(again.get());
        assertTrue(summary.findViewById(R.id.list_view_order_send).isEnabled());
        // 836.50 and 1285.20 less 4 % give 803.04 and 1233.79; their 2036.83 passes 2000.00, so
        // only the 45.00 drop fee is added, making 2081.83.
        assertEquals("7100, Vejle", text(summary, R.id.order_summary_zipcity_value));
        // Account 10002 has 4 % off: 803.04 + 1233.79 reach the free delivery, the drop fee is 45.00.
        assertEquals(price(2081.83), text(summary, R.id.order_summary_totalpriceincvat_value));
    }

    @Test
    public void userWithoutTheRightToOrderIsRefused() {
        // The demo user can fill a cart and reach the summary, but the summary refuses the order
        // with an alert and disables sending.
        ActivityController<OrderSettingsActivity> settings = orderSettings("demo", "demo1234", "5000102");
        tap(settings.get(), "Ordretype");
        choose(settings, OrderGetOrdertypeActivity.class, R.id.list_view_order_ordertype, "Afhentning");
        prompt(settings.get(), "Reference", "Demo");
        OrderSummaryActivity summary = summary(settings.get());
        assertEquals("Du har ikke ret til at afgive ordrer.", alertMessage());
        assertFalse(summary.findViewById(R.id.list_view_order_send).isEnabled());
    }

    private static OrderGetManualAddressActivity manualAddress(ActivityController<OrderSettingsActivity> settings) {
        // The address screen opens over the settings, which are paused and stopped as when
        // covered.
        tap(settings.get(), "Indtast adresse");
        settings.pause().stop();
        OrderGetManualAddressActivity address = next(settings.get(), OrderGetManualAddressActivity.class);
        Spinner countries = address.findViewById(R.id.deliveryCountry);
        // The country spinner is filled asynchronously; six countries are offered, with DK chosen
        // at the start.
        waitFor(() -> countries.getAdapter() != null);
        assertEquals(6, countries.getAdapter().getCount());
        assertEquals("DK", countries.getSelectedItem());
        return address;
    }

    @Test
    public void phonePositionFillsTheAddress() throws Exception {
        OrderGetManualAddressActivity address = addressAtPosition("Havnegade", "12");
        assertEquals("Havnegade 12", text(address, R.id.deliveryAddr2));
        assertEquals("7100", text(address, R.id.deliveryZipcode));
        assertEquals("Vejle", text(address, R.id.deliveryCity));
    }

    @Test
    public void phonePositionWithoutHouseNumberFillsTheStreetAlone() throws Exception {
        OrderGetManualAddressActivity address = addressAtPosition("Havnegade", null);
        assertEquals("Havnegade", text(address, R.id.deliveryAddr2));
    }

    /** The express address screen after its GPS button, the phone found at the street and house number. */
    private static OrderGetManualAddressActivity addressAtPosition(String street, String number) throws Exception {
        logOn("anna", "anna123");
        // The address screen is opened directly in express mode, not through the order settings.
        OrderGetManualAddressActivity address = Robolectric.buildActivity(OrderGetManualAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderGetManualAddressActivity.class).putExtra("Ekspress", true)).setup().get();
        // The location permission and an enabled network provider are set up before the GPS
        // button, so the GPS screen can ask for a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        click(address, R.id.adressGPSButton);
        OrderGetAddressFromGpsLocationActivity gps = next(address, OrderGetAddressFromGpsLocationActivity.class);
        // Until a position arrives the GPS screen shows its searching text.
        assertEquals(gps.getString(R.string.gps_address_searching), text(gps, R.id.gps_status));

        Address found = new Address(new Locale("da", "DK"));
        found.setThoroughfare(street);
        found.setSubThoroughfare(number);
        found.setPostalCode("7100");
        found.setLocality("Vejle");
        // The GPS screen's own geocoder is reached through its private field, and its shadow is
        // given the address to return; this must happen after the screen has been created and
        // before the position is sent.
        Field geocoder = OrderGetAddressFromGpsLocationActivity.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(gps)).setFromLocation(Arrays.asList(found));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(55.7085);
        here.setLongitude(9.5360);
        // A simulated network position lets the GPS screen look up the address and finish with it
        // as its result.
        shadowOf(locations).simulateLocation(here);
        waitFor(gps::isFinishing);
        // The GPS screen's result is handed back to the address screen, which fills its fields
        // from it; a null house number leaves the street alone.
        shadowOf(address).receiveResult(new Intent(address, OrderGetAddressFromGpsLocationActivity.class), Activity.RESULT_OK, shadowOf(gps).getResultIntent());
        return address;
    }
}
