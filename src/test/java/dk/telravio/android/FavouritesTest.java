/*
 * Drives the favourites screens of the products tab through the real activity and the test server.
 * Each test logs on, opens the tab, and then checks two things: the rows the list fragments show,
 * and the favourite lists stored on the server. The private helpers bind the inherited fragment
 * and row helpers to the one tab activity held in the tab field, so openProducts must run before
 * any of them. Asynchronous steps are awaited through the toast they raise before rows or server
 * data are checked.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.favourites.FavouritesAddToListsFragment;
import dk.telravio.android.control.favourites.FavouritesListFragment;
import dk.telravio.android.control.favourites.FavouritesShowListsFragment;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.products.ProductDetailsFragment;
import dk.telravio.android.control.products.ProductListFragment;
import dk.telravio.android.fwk.LMPriceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Favourite lists, from the main menu's Products tile and the favourites tab. */
public class FavouritesTest extends AppTest {

    /**
     * Set by openProducts and read by every other helper; null until a test has called it.
     */
    private LmTabActivity tab;

    /** Logs on and taps the Products tile. */
    private void openProducts(String user, String password) {
        MainActivity main = logOn(user, password);
        click(main, R.id.products_wrapper);
        tab = next(main, LmTabActivity.class);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return shown(tab, type);
    }

    /**
     * Builds the row through the adapter for that position instead of taking a child of the list
     * view, so the row exists even when the list has not been laid out.
     */
    private View row(Class<? extends ListFragment> type, int position) {
        ListView list = shown(type).getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private void tapRow(Class<? extends ListFragment> type, int position) {
        shown(type);
        tapRow(tab, position);
    }

    private List<String> rows(Class<? extends ListFragment> type, int textId) {
        shown(type);
        return rows(tab, textId);
    }

    /** The products the backend holds on one of the user's lists. */
    private List<String> stored(String user, int id) {
        // Walks every list the user has on the server. The id test sits in the inner loop's
        // condition, so lists with another id add nothing and an unknown id gives an empty result.
        // Numbers come back in the server's order, which is why an added product is expected after
        // the one already there.
        List<String> numbers = new ArrayList<>();
        try {
            JSONArray lists = server.data().getJSONObject("favoritlister").getJSONArray(user);
            for (int i = 0; i < lists.length(); i++) {
                JSONArray varer = lists.getJSONObject(i).getJSONArray("Varer");
                for (int j = 0; j < varer.length() && lists.getJSONObject(i).getInt("Id") == id; j++) {
                    numbers.add(varer.getString(j));
                }
            }
        } catch (JSONException e) {
            // JSON errors are rethrown unchecked so the tests can use this inside assertions and
            // wait conditions.
            throw new IllegalStateException(e);
        }
        return numbers;
    }

    private static boolean toastIs(String text) {
        // The null check comes first because no toast may have been shown yet. Only the latest
        // toast is compared, so an older toast with the same text keeps matching until ShadowToast
        // is reset.
        return ShadowToast.getLatestToast() != null && text.equals(toastText());
    }

    private String price(double value) {
        // Formats through the app's own price formatter with the tab as context, so the expected
        // prices follow the same locale rules as the rows.
        return LMPriceUtils.formatPrice(tab, value);
    }

    @Test
    public void favouritesTabListsTheUsersListsAndAListsPricedProducts() {
        openProducts("anna", "anna123");
        click(tab, R.id.action_favorites);
        assertEquals(Arrays.asList("Standardvarer (3 varer)", "Kampagnevarer (2 varer) (Skrivebeskyttet)"),
                rows(FavouritesShowListsFragment.class, R.id.image_view_lmadapater_name));
        tapRow(FavouritesShowListsFragment.class, 0);
        // The first row has an empty name and price, so products start at row 1; later steps rely
        // on this when they pick row 1 or row 2.
        assertEquals(Arrays.asList("", "Installationskabel PVIKJ 5G2,5 50 m", "Afbryder 1-polet hvid", "LED-pære E27 8,5 W 2700 K"),
                rows(FavouritesListFragment.class, R.id.text_view_product_name));
        // A product with a quantity step shows its lowest step price (57.85 less 6 %, 35.40 less 10 %).
        assertEquals(Arrays.asList("", price(1022.00), price(54.38), price(31.86)), rows(FavouritesListFragment.class, R.id.text_view_product_price));
    }

    @Test
    public void creatingAListAddsItAndDeletingRemovesIt() throws Exception {
        openProducts("anna", "anna123");
        click(tab, R.id.action_favorites);
        shown(FavouritesShowListsFragment.class);
        createList("Tavlemateriel");
        // Creation is asynchronous, so the wait needs both the success toast and a third row; the
        // new list is appended after the existing two.
        waitFor(() -> toastIs("Ny liste oprettet") && shown(FavouritesShowListsFragment.class).getListAdapter().getCount() == 3);
        assertEquals("Tavlemateriel (0 varer)", rows(FavouritesShowListsFragment.class, R.id.image_view_lmadapater_name).get(2));

        // A list without a name is refused by the server, and the lists stay as they were.
        createList(" ");
        waitFor(() -> toastIs("Oprettelse fejlede"));
        // Counts the lists on the server rather than the rows, since the refusal must leave the
        // stored data unchanged.
        assertEquals(3, server.data().getJSONObject("favoritlister").getJSONArray("anna").length());

        // After this menu item the rows show their delete buttons, which the clicks below depend
        // on.
        shadowOf(tab).clickMenuItem(R.id.menu_correct);
        // A read-only list is never sent for deletion.
        row(FavouritesShowListsFragment.class, 1).findViewById(R.id.delete).performClick();
        assertEquals(tab.getString(R.string.favouritelist_is_readonly), alertMessage());
        View delete = row(FavouritesShowListsFragment.class, 2).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> toastIs(tab.getString(R.string.removed_favorite_success, "Tavlemateriel")));
        assertEquals(Arrays.asList("Standardvarer (3 varer)", "Kampagnevarer (2 varer) (Skrivebeskyttet)"),
                rows(FavouritesShowListsFragment.class, R.id.image_view_lmadapater_name));
        // Two lists left on the server shows the deletion reached the backend and not only the
        // adapter.
        assertEquals(2, server.data().getJSONObject("favoritlister").getJSONArray("anna").length());
    }

    /**
     * Opens the create-list prompt from the menu and answers it with the name; the outcome only
     * shows later as a toast.
     */
    private void createList(String name) {
        shadowOf(tab).clickMenuItem(R.id.menu_create_job);
        prompt(name);
    }

    @Test
    public void heartMenuAddsProductToChosenListAndRemovesItAgain() {
        openProducts("bo", "bo123");
        // Each of these taps opens the first row of the plain list fragment then shown, three
        // levels deep, before the third product of the product list is opened.
        tapRow(ListFragment.class, 0);
        tapRow(ListFragment.class, 0);
        tapRow(ListFragment.class, 0);
        tapRow(ProductListFragment.class, 2);
        shown(ProductDetailsFragment.class);
        shadowOf(tab).clickMenuItem(R.id.menu_favorite);
        // bo has one list, so the chooser offers only it, with its current count.
        assertEquals(Arrays.asList("Værktøj (1 varer)"), rows(FavouritesAddToListsFragment.class, R.id.image_view_lmadapater_name));
        tapRow(FavouritesAddToListsFragment.class, 0);
        waitFor(() -> toastIs(tab.getString(R.string.added_item_to_favourite_list, "Værktøj")));
        shown(ProductDetailsFragment.class);
        // The new product is appended after the one list 3 already held.
        assertEquals(Arrays.asList("5000113", "5000102"), stored("bo", 3));

        // Back on the details, the heart now acts on the list the product was added to.
        shadowOf(tab).clickMenuItem(R.id.menu_favorite);
        waitFor(() -> toastIs(tab.getString(R.string.removed_item_from_favourite_list, "Værktøj")));
        assertEquals(Arrays.asList("5000113"), stored("bo", 3));
    }

    @Test
    public void removingFromTheListsProductsOrDetailsEmptiesTheList() {
        openProducts("anna", "anna123");
        click(tab, R.id.action_favorites);
        tapRow(FavouritesShowListsFragment.class, 0);
        shown(FavouritesListFragment.class);
        shadowOf(tab).clickMenuItem(R.id.menu_correct);
        // Row 2 is the second product because row 0 is the empty row. Its removal leaves the other
        // two numbers on list 1.
        View delete = row(FavouritesListFragment.class, 2).findViewById(R.id.image_view_shoppingcart_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> toastIs(tab.getString(R.string.removed_item_from_favourite_list, "Standardvarer")));
        assertEquals(Arrays.asList("5000101", "5000110"), stored("anna", 1));
        assertEquals(Arrays.asList("", "Installationskabel PVIKJ 5G2,5 50 m", "LED-pære E27 8,5 W 2700 K"),
                rows(FavouritesListFragment.class, R.id.text_view_product_name));

        shadowOf(tab).clickMenuItem(R.id.menu_ok);
        tapRow(FavouritesListFragment.class, 1);
        shown(ProductDetailsFragment.class);
        // The latest toast already carries this same removal text, so without the reset the wait
        // below would pass at once.
        ShadowToast.reset();
        shadowOf(tab).clickMenuItem(R.id.menu_favorite);
        waitFor(() -> toastIs(tab.getString(R.string.removed_item_from_favourite_list, "Standardvarer")));
        assertEquals(Arrays.asList("5000110"), stored("anna", 1));
        tab.onBackPressed();
        // The list refreshes after going back, hence the wait for two rows: the empty one and the
        // remaining product.
        waitFor(() -> rows(FavouritesListFragment.class, R.id.text_view_product_name).size() == 2);
        assertEquals(Arrays.asList("", "LED-pære E27 8,5 W 2700 K"), rows(FavouritesListFragment.class, R.id.text_view_product_name));
        // The lists are fetched when the tab is opened again.
        click(tab, R.id.action_products);
        click(tab, R.id.action_favorites);
        // The refetch is asynchronous and the first row shows the old count until it lands, so the
        // wait is on the new count text.
        waitFor(() -> rows(FavouritesShowListsFragment.class, R.id.image_view_lmadapater_name).get(0).contains("(1 varer)"));
        assertEquals("Standardvarer (1 varer)", rows(FavouritesShowListsFragment.class, R.id.image_view_lmadapater_name).get(0));
    }
}
