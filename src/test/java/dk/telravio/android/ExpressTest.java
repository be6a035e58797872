/*
 * Tests express delivery, reached from the main menu's Ekspres tile. The products tab turns its
 * switch on and starts the address screen. The screen's result goes back to the tab and appears as
 * a confirmation dialog with the delivery price. The tab controller and the intent it started are
 * kept in fields, so ekspresTile must run before returnToTab can deliver the address result to
 * that request. Further tests check that express state survives a process restart and that an
 * express order goes out with its department and price and ends express. They also check that the
 * cart keeps deletions made while it fetches details.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.order.OrderGetManualAddressActivity;
import dk.telravio.android.control.order.OrderSettingsActivity;
import dk.telravio.android.control.order.OrderSummaryActivity;
import dk.telravio.android.control.products.EkspressDepartmentsActivity;
import dk.telravio.android.control.products.ProductDetailsFragment;
import dk.telravio.android.control.products.ProductFilterActivity;
import dk.telravio.android.control.products.ProductsFragment;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.view.EkspresseliveryDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Express delivery, from the main menu's Ekspres tile. */
public class ExpressTest extends AppTest {

    /**
     * Set by ekspresTile, and replaced when a test opens the tile again after a restart.
     */
    private ActivityController<LmTabActivity> tab;
    /**
     * The address request the tab started, which returnToTab passes as the request the result
     * answers.
     */
    private Intent asked;

    /** The Ekspres tile: the products tab, whose switch is turned on and asks for the address. */
    private OrderGetManualAddressActivity ekspresTile(MainActivity main) {
        click(main, R.id.ekspress_wrapper);
        // Built from the intent the tile started, the tab must show the product list with its
        // express switch on.
        tab = Robolectric.buildActivity(LmTabActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        assertTrue(content(tab.get()) instanceof ProductsFragment);
        assertTrue(((Switch) tab.get().findViewById(R.id.switch1)).isChecked());
        // With the switch on, the tab at once starts the address screen.
        asked = shadowOf(tab.get()).getNextStartedActivity();
        OrderGetManualAddressActivity address = Robolectric.buildActivity(OrderGetManualAddressActivity.class, asked).setup().get();
        // Polls until the country spinner has an adapter before any field is typed.
        waitFor(() -> ((Spinner) address.findViewById(R.id.deliveryCountry)).getAdapter() != null);
        return address;
    }

    private static void fill(OrderGetManualAddressActivity address, String name, String street, String zip, String city) {
        type(address, R.id.deliveryName, name);
        type(address, R.id.deliveryAddr2, street);
        type(address, R.id.deliveryZipcode, zip);
        type(address, R.id.deliveryCity, city);
    }

    /** Back on the tab with the address screen's result. */
    private void returnToTab(Activity screen) {
        // The tab is paused and stopped before the result and resumed after, as when the address
        // screen closes over it.
        tab.pause().stop();
        shadowOf(tab.get()).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        tab.restart().start().resume();
    }


    @Test
    public void ekspresTileChoosesAnAddressAndADepartmentWhoseStockTheListsShow() {
        OrderGetManualAddressActivity address = ekspresTile(logOn("anna", "anna123"));
        assertEquals("Anna Holm", text(address, R.id.personRef));
        assertEquals("20304050", text(address, R.id.phone));
        fill(address, "Holm El-service", "Søndergade 8", "8700", "Horsens");
        // A blank phone leaves the contact incomplete, and next shows a toast instead of going on.
        type(address, R.id.phone, " ");
        shadowOf(address).clickMenuItem(R.id.menu_next);
        assertEquals("Kontakt information er ikke udfyldt", toastText());
        type(address, R.id.phone, "20304050");
        shadowOf(address).clickMenuItem(R.id.menu_next);

        EkspressDepartmentsActivity departments = nextOnceStarted(address, EkspressDepartmentsActivity.class);
        waitFor(() -> departments.findViewById(R.id.list_view_shop_list) != null);
        ListView shops = departments.findViewById(R.id.list_view_shop_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < shops.getAdapter().getCount(); i++) {
            names.add(((TextView) shops.getAdapter().getView(i, null, shops).findViewById(R.id.text_view_shop_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Vejle", "Aarhus"), names);
        // Row 1, Aarhus, is chosen.
        shops.performItemClick(shops.getAdapter().getView(1, null, shops), 1, 1);
        shadowOf(departments).clickMenuItem(R.id.menu_save);
        // The departments result goes to the address screen, which then finishes with it.
        shadowOf(address).receiveResult(new Intent(address, EkspressDepartmentsActivity.class), Activity.RESULT_OK, shadowOf(departments).getResultIntent());
        assertTrue(address.isFinishing());
        returnToTab(address);

        Dialog confirm = ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) confirm.findViewById(R.id.departmentname)).getText().length() > 0);
        assertEquals("Aarhus", ((TextView) confirm.findViewById(R.id.departmentname)).getText().toString());
        // Horsens lies 38 km from Aarhus: 150 kr and 5 kr a km.
        assertEquals(String.format("Kr %.2f", 340.0), ((TextView) confirm.findViewById(R.id.price)).getText().toString());
        // The price is 150 + 38 × 5 = 340. Approving turns express on with Aarhus as department
        // 12.
        confirm.findViewById(R.id.approve_delivery).performClick();
        assertTrue(PersistentState.getInstance().isEkspressDeliveryActivated());
        assertEquals("12", PersistentState.getInstance().getDepartment());

        // Three taps on row 0 reach the product list, which shows what department 12 stocks.
        tapRow(tab.get(), 0);
        tapRow(tab.get(), 0);
        tapRow(tab.get(), 0);
        assertEquals(Arrays.asList("", "Installationskabel PVIKJ 5G2,5 50 m", "Installationskabel PVIKJ 3G1,5 100 m"), rows(tab.get(), R.id.text_view_product_name));
    }

    @Test
    public void registeredPlaceFillsTheStreetAndIsTaken() {
        OrderGetManualAddressActivity address = ekspresTile(logOn("bo", "bo123"));
        click(address, R.id.adresslistButton);
        Dialog places = ShadowDialog.getLatestDialog();
        ListView list = places.findViewById(R.id.adresslist);
        waitFor(() -> list.getAdapter() != null);
        // The first registered place is chosen and approved.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        places.findViewById(R.id.approve_adress).performClick();
        assertEquals("Lund Installation|Søndergade 40|8000", text(address, R.id.deliveryName) + "|" + text(address, R.id.deliveryAddr2) + "|" + text(address, R.id.deliveryZipcode));
        shadowOf(address).clickMenuItem(R.id.menu_next);
        // Aarhus alone reaches 8000, so the address screen closes with it.
        waitFor(address::isFinishing);
        assertEquals("12", PersistentState.getInstance().getDepartment());
    }

    @Test
    public void addressNoShopReachesIsRefusedAndExpressStaysOff() {
        OrderGetManualAddressActivity address = ekspresTile(logOn("anna", "anna123"));
        fill(address, "Holm El-service", "Boulevarden 1", "9000", "Aalborg");
        shadowOf(address).clickMenuItem(R.id.menu_next);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof EkspresseliveryDialog);
        // The refusal gives the 101 km distance against the 40 km limit and has no reject button.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("Der er 101 km fra afdeling Aarhus til 9000 Aalborg. Ekspreslevering sker kun inden for 40 km.",
                ((TextView) refusal.findViewById(R.id.ekspress_delivey_message)).getText().toString());
        assertEquals(View.GONE, refusal.findViewById(R.id.reject_delivery).getVisibility());
        // Approving the refusal leaves the address screen open.
        refusal.findViewById(R.id.approve_delivery).performClick();
        assertFalse(address.isFinishing());

        // Leaving by home returns no department, so the tab's switch goes off.
        shadowOf(address).clickMenuItem(android.R.id.home);
        returnToTab(address);
        assertFalse(((Switch) tab.get().findViewById(R.id.switch1)).isChecked());
        assertFalse(PersistentState.getInstance().isEkspressDeliveryActivated());
    }

    @Test
    public void expressOrderGoesOutAsTypeSixFromTheDepartmentAndEndsExpress() throws Exception {
        expressFromVejle(logOn("anna", "anna123", true));
        // Vejle keeps the 3G1,5 cable and the halogen-free one.
        assertEquals(Arrays.asList("", "Installationskabel PVIKJ 3G1,5 100 m", "Halogenfri kabel NOIKLX 3G2,5 100 m"), rows(tab.get(), R.id.text_view_product_name));
        tapRow(tab.get(), 1);
        shown(tab.get(), ProductDetailsFragment.class);
        click(tab.get(), R.id.wrapper_add_to_cart);

        // Express, its address and department are kept over a restart; the cart asks for the department's charge again.
        restartProcess();
        // After restartProcess, startApp begins a fresh main menu. The wait makes sure the user
        // configuration is loaded before the cart opens.
        MainActivity main = startApp();
        waitFor(() -> ApplicationState.getInstance().getUserConfig() != null);
        click(main, R.id.basket_wrapper);
        LmTabActivity basket = next(main, LmTabActivity.class);
        ListView cart = basket.findViewById(android.R.id.list);
        // The cart has two rows with the cable at row 1, whose order button starts the order
        // settings.
        waitFor(() -> cart.getAdapter() != null && cart.getAdapter().getCount() == 2);
        cart.getAdapter().getView(1, null, cart).findViewById(R.id.order_button).performClick();
        ActivityController<OrderSettingsActivity> settings = Robolectric.buildActivity(OrderSettingsActivity.class, shadowOf(basket).getNextStartedActivity()).setup();
        assertEquals("Ekspres (X)", CartTest.summary(settings.get(), "Ordretype"));
        CartTest.prompt(settings.get(), "Reference", "S-3001");
        OrderSummaryActivity summary = CartTest.summary(settings.get());
        assertEquals(String.format("Ekspreslevering Kr %.2f", 150.0), text(summary, R.id.order_summary_status_value));
        // 836.50 for the cable and 150.00 for the express delivery.
        assertEquals(LMPriceUtils.formatPrice(summary, 986.50), text(summary, R.id.order_summary_totalpriceincvat_value));

        // The order the server received goes out as type 6 from department 11 with the Vejle
        // address.
        JSONObject order = CartTest.send(summary);
        assertEquals("6|11|150.0|Kirkegade 3|7100", order.getString("OrdreType") + "|" + order.getString("Afdnr") + "|" + order.getDouble("LeveringsPris")
                + "|" + order.getString("Adresse2") + "|" + order.getString("Postnr"));
        // Sending the order ends express.
        assertFalse(PersistentState.getInstance().isEkspressDeliveryActivated());
    }

    @Test
    public void contactChangedOnTheAddressScreenIsShownWhenItIsReopenedAfterARestart() throws Exception {
        OrderGetManualAddressActivity address = ekspresTile(logOn("anna", "anna123", true));
        fill(address, "Holm El-service", "Kirkegade 3", "7100", "Vejle");
        type(address, R.id.personRef, "Jens Holm");
        type(address, R.id.phone, "11223344");
        shadowOf(address).clickMenuItem(R.id.menu_next);
        waitFor(address::isFinishing);
        returnToTab(address);
        // Approving the confirmation keeps express on.
        ShadowDialog.getLatestDialog().findViewById(R.id.approve_delivery).performClick();
        // The filter, confirmed as it stands, saves the app's stored state.
        click(tab.get(), R.id.ajust_filter_button);
        ProductFilterActivity filter = next(tab.get(), ProductFilterActivity.class);
        shadowOf(filter).clickMenuItem(R.id.menu_ok);

        restartProcess();
        MainActivity main = startApp();
        waitFor(() -> ApplicationState.getInstance().getUserConfig() != null);
        click(main, R.id.ekspress_wrapper);
        tab = Robolectric.buildActivity(LmTabActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // After the restart the switch is still on, and tapping its text reopens the address
        // screen with the changed contact.
        assertTrue(((Switch) tab.get().findViewById(R.id.switch1)).isChecked());
        click(tab.get(), R.id.switchText);
        OrderGetManualAddressActivity again = next(tab.get(), OrderGetManualAddressActivity.class);
        waitFor(() -> ((Spinner) again.findViewById(R.id.deliveryCountry)).getAdapter() != null);
        assertEquals("Kirkegade 3|Jens Holm|11223344", text(again, R.id.deliveryAddr2) + "|" + text(again, R.id.personRef) + "|" + text(again, R.id.phone));
    }

    @Test
    public void lineDeletedWhileTheCartFetchesItsDetailsStaysGone() {
        vejleCart();
        MainActivity menu = startApp();
        click(menu, R.id.basket_wrapper);
        LmTabActivity basket = next(menu, LmTabActivity.class);
        waitForCalls();
        List<String> before = cartNames(basket);
        ListView cart = basket.findViewById(android.R.id.list);
        // The three taps run while this thread holds the server's lock. If the server answers
        // under that lock, the details fetch from the first tap cannot be answered before the
        // delete.
        synchronized (server) {
            // One more of the second line fetches the details again; the first line is deleted before they come.
            cart.getAdapter().getView(1, null, cart).findViewById(R.id.image_view_shoppingcart).performClick();
            shadowOf(basket).clickMenuItem(R.id.menu_correct);
            cart.getAdapter().getView(0, null, cart).findViewById(R.id.image_view_shoppingcart_delete).performClick();
        }
        waitForCalls();
        // Only the second name of the earlier list remains.
        assertEquals(before.subList(1, 2), cartNames(basket));
    }

    @Test
    public void cartFetchesItsDetailsAgainOnceTheLineWhoseLookupFailedIsDeleted() throws Exception {
        vejleCart();
        // The halogen-free cable leaves the range, and the other cable gets a new name.
        JSONArray products = server.data().getJSONArray("varer");
        // Index 2 of varer is removed and index 1 renamed before the cart opens, so the
        // halogen-free line's lookup fails.
        products.remove(2);
        products.getJSONObject(1).put("Navn", "Installationskabel PVIKJ 3G1,5 100 m grå");
        MainActivity menu = startApp();
        click(menu, R.id.basket_wrapper);
        LmTabActivity basket = next(menu, LmTabActivity.class);
        waitForCalls();
        // indexOf finds the halogen-free line wherever the cart placed it.
        int halogenFree = cartNames(basket).indexOf("Halogenfri kabel NOIKLX 3G2,5 100 m");
        shadowOf(basket).clickMenuItem(R.id.menu_correct);
        ListView cart = basket.findViewById(android.R.id.list);
        cart.getAdapter().getView(halogenFree, null, cart).findViewById(R.id.image_view_shoppingcart_delete).performClick();
        waitForCalls();
        // Only the renamed cable remains, under its new name, which shows the details were fetched
        // again.
        assertEquals(Arrays.asList("Installationskabel PVIKJ 3G1,5 100 m grå"), cartNames(basket));
    }

    /** Express delivery to an address in Vejle, taken from Vejle, and the tab on its first catalogue's product list. */
    private void expressFromVejle(MainActivity main) {
        OrderGetManualAddressActivity address = ekspresTile(main);
        // For Vejle no department list is opened, and next closes the address screen on its own.
        fill(address, "Holm El-service", "Kirkegade 3", "7100", "Vejle");
        shadowOf(address).clickMenuItem(R.id.menu_next);
        waitFor(address::isFinishing);
        returnToTab(address);
        ShadowDialog.getLatestDialog().findViewById(R.id.approve_delivery).performClick();
        for (int i = 0; i < 3; i++) {
            tapRow(tab.get(), 0);
        }
    }

    /** Express delivery on from Vejle, with the two cables Vejle keeps in the cart. */
    private void vejleCart() {
        expressFromVejle(logOn("anna", "anna123"));
        // Rows 1 and 2 are the two cables. Each is opened, added to the cart and left with back.
        for (int row = 1; row <= 2; row++) {
            tapRow(tab.get(), row);
            shown(tab.get(), ProductDetailsFragment.class);
            click(tab.get(), R.id.wrapper_add_to_cart);
            tab.get().onBackPressed();
        }
    }

    /** The product names of the cart's lines. */
    private static List<String> cartNames(LmTabActivity basket) {
        ListView cart = basket.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cart.getAdapter().getCount(); i++) {
            TextView name = cart.getAdapter().getView(i, null, cart).findViewById(R.id.text_view_product_name);
            // Rows without a product name view are skipped, so the list can be shorter than the
            // adapter's count.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
