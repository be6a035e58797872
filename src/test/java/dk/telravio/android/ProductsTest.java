/*
 * Tests the products tab opened from the main menu's Products tile: browsing catalogues and groups
 * down to priced product lists, search with suggestions, a barcode result, and the filter screen's
 * supplier, sort, extent and shop choices, which persist over a restart. It also covers product
 * details with stock, documents, cart quantity and cost estimate, and the error shown when a
 * product has left the server. The tab's controller is kept in a field so the helpers act on the
 * current tab. Screens that the tab starts for a result are built by hand, and their result intent
 * is handed back through returnTo. Prices are compared through LMPriceUtils.formatPrice, so the
 * assertions follow the app's number format.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.products.CostEstimateFragment;
import dk.telravio.android.control.products.DirectoryGroupsFragment;
import dk.telravio.android.control.products.ProductDetailsFragment;
import dk.telravio.android.control.products.ProductFilterActivity;
import dk.telravio.android.control.products.ProductListFragment;
import dk.telravio.android.control.products.ProductSearchActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.json.model.request.SearchQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;

/** The products tab, from the main menu's Products tile. */
public class ProductsTest extends AppTest {

    /**
     * Set by each openProducts call and replaced when the restart test opens the tab again; every
     * helper below reads it, so openProducts must run before them.
     */
    private ActivityController<LmTabActivity> tab;

    /** Logs on, taps the Products tile and follows the given rows (catalogue, groups) down. */
    private LmTabActivity openProducts(String user, String password, int... rows) {
        return openProducts(logOn(user, password), rows);
    }

    private LmTabActivity openProducts(MainActivity main, int... rows) {
        // The tab is built by hand from the intent the tile started; each given row is a position
        // tapped at the next level down, in order.
        click(main, R.id.products_wrapper);
        tab = Robolectric.buildActivity(LmTabActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        tapRows(rows);
        return tab.get();
    }

    private void tapRows(int... rows) {
        for (int row : rows) {
            tapRow(tab.get(), row);
        }
    }

    private List<String> rows(int textId) {
        return rows(tab.get(), textId);
    }

    private <T extends Fragment> T shown(Class<T> type) {
        return shown(tab.get(), type);
    }

    /** The screen the tab started for a result. */
    private static <T extends Activity> T started(ActivityController<LmTabActivity> tab, Class<T> type) {
        // Peeks without removing the intent, and uses setup to build the screen from it and bring
        // it to the resumed state.
        return Robolectric.buildActivity(type, shadowOf(tab.get()).peekNextStartedActivity()).setup().get();
    }

    /** Searches from the tab's search item as a user types the term and sends it. */
    static void search(ActivityController<LmTabActivity> tab, String term) {
        // Static so that other tests can search a tab of their own; IME_ACTION_DONE sends the
        // term, and the search screen's result intent is handed back to the tab.
        shadowOf(tab.get()).clickMenuItem(R.id.menu_search);
        ProductSearchActivity search = started(tab, ProductSearchActivity.class);
        type(search, R.id.search_query, term);
        ((EditText) search.findViewById(R.id.search_query)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        returnTo(tab, shadowOf(search).getResultIntent());
    }

    private String price(double value) {
        return LMPriceUtils.formatPrice(tab.get(), value);
    }

    @Test
    public void productsTileBrowsesCataloguesGroupsAndPricedProducts() {
        openProducts("anna", "anna123");
        // Three catalogues at the top level; row 0 leads to three groups, and row 0 of those leads
        // to two subgroups.
        assertEquals(Arrays.asList("El-installation", "Belysning", "Værktøj og måleudstyr"), rows(R.id.image_view_lmadapater_name));
        tapRows(0);
        assertEquals(Arrays.asList("Kabler og ledninger", "Afbrydere og stikkontakter", "Kabelbakker"), rows(R.id.image_view_lmadapater_name));
        tapRows(0);
        assertEquals(Arrays.asList("Installationskabler", "Fleksible ledninger"), rows(R.id.image_view_lmadapater_name));
        tapRows(0);
        shown(ProductListFragment.class);
        // Row 0 of a product list is its header, which has no product name or price but carries
        // the "showing x of y" text read below.
        assertEquals(Arrays.asList("", "Installationskabel PVIKJ 5G2,5 50 m", "Installationskabel PVIKJ 3G1,5 100 m", "Halogenfri kabel NOIKLX 3G2,5 100 m"),
                rows(R.id.text_view_product_name));
        // 5000102 shows its lowest price step from GetPrisForVarer (836.50 less 10 %), the others their purchase price.
        assertEquals(Arrays.asList("", price(1022.00), price(752.85), price(1285.20)), rows(R.id.text_view_product_price));
        assertEquals("Viser 3 af 3 varer", rows(R.id.shoppingcart_header).get(0));

        // Two Backs climb from the product list, through the subgroups, to the groups of the first
        // catalogue; row 2 there leads straight to an empty product list, which shows its
        // no-products view.
        tab.get().onBackPressed();
        tab.get().onBackPressed();
        tapRows(2);
        shown(ProductListFragment.class);
        assertEquals(View.VISIBLE, tab.get().findViewById(R.id.no_products_found).getVisibility());
        assertEquals(0, shown(ProductListFragment.class).getListAdapter().getCount());
    }

    @Test
    public void searchSuggestsThenListsOnlyMatches() {
        openProducts("anna", "anna123");
        shadowOf(tab.get()).clickMenuItem(R.id.menu_search);
        ProductSearchActivity search = started(tab, ProductSearchActivity.class);
        type(search, R.id.search_query, "pvikj");
        ListView suggestions = search.findViewById(R.id.list);
        // Suggestions arrive asynchronously; the first row repeats the typed term in both columns,
        // and the matching products follow with their numbers.
        waitFor(() -> suggestions.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            View row = suggestions.getAdapter().getView(i, null, suggestions);
            texts.add(((TextView) row.findViewById(R.id.image_view_lmadapater_name)).getText() + " " + ((TextView) row.findViewById(R.id.image_view_lmadapater_number)).getText());
        }
        assertEquals(Arrays.asList("pvikj pvikj", "Installationskabel PVIKJ 5G2,5 50 m 5000101", "Installationskabel PVIKJ 3G1,5 100 m 5000102"), texts);

        ((EditText) search.findViewById(R.id.search_query)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        returnTo(tab, shadowOf(search).getResultIntent());
        shown(ProductListFragment.class);
        // Sending the term lists only the two PVIKJ cables, after the header row.
        assertEquals(Arrays.asList("", "Installationskabel PVIKJ 5G2,5 50 m", "Installationskabel PVIKJ 3G1,5 100 m"), rows(R.id.text_view_product_name));

        // A term with no match gives an empty list and the no-products view.
        search(tab, "stikdåse");
        shown(ProductListFragment.class);
        assertEquals(0, shown(ProductListFragment.class).getListAdapter().getCount());
        assertEquals(View.VISIBLE, tab.get().findViewById(R.id.no_products_found).getVisibility());
    }

    @Test
    public void scanResultListsProductWithThatEan() {
        openProducts("bo", "bo123");
        shadowOf(tab.get()).clickMenuItem(R.id.menu_scan);
        // The scan item starts the barcode reader's action; the scan is then answered with an EAN
        // under the SCAN_RESULT extra, which lists the single matching product.
        assertEquals(tab.get().getString(R.string.barcode_open_url), shadowOf(tab.get()).peekNextStartedActivity().getAction());
        returnTo(tab, new Intent().putExtra("SCAN_RESULT", "5790000501132"));
        shown(ProductListFragment.class);
        assertEquals(Arrays.asList("", "Afisoleringstang 0,2-6 mm²"), rows(R.id.text_view_product_name));
    }

    @Test
    public void filterKeepsChosenSupplierInPriceOrder() {
        openProducts("anna", "anna123", 0, 0, 0);
        shown(ProductListFragment.class);
        click(tab.get(), R.id.ajust_filter_button);
        ProductFilterActivity filter = started(tab, ProductFilterActivity.class);
        Spinner suppliers = filter.findViewById(R.id.spSupplier);
        // The supplier spinner holds three entries, and the third one is picked; the sort is set
        // by the ordinal of ITEMPRICE, so the spinner's order must follow that enum.
        assertEquals(3, suppliers.getAdapter().getCount());
        assertEquals("Nordkabel", suppliers.getAdapter().getItem(2));
        suppliers.setSelection(2);
        ((Spinner) filter.findViewById(R.id.spSort)).setSelection(SearchQuery.Sortorder.ITEMPRICE.ordinal());
        click(filter, R.id.ctv_All);
        shadowOf(filter).clickMenuItem(R.id.menu_ok);
        returnTo(tab, shadowOf(filter).getResultIntent());
        // Three rows means the header plus the two products of the chosen supplier, with the
        // cheaper 3G1,5 cable first; the all-products choice is also stored as the default extent.
        waitFor(() -> rows(R.id.text_view_product_name).size() == 3);
        assertEquals(Arrays.asList("", "Installationskabel PVIKJ 3G1,5 100 m", "Installationskabel PVIKJ 5G2,5 50 m"), rows(R.id.text_view_product_name));
        assertEquals("Viser 2 af 3 varer", rows(R.id.shoppingcart_header).get(0));
        assertEquals(SearchQuery.Extent.ALL_PRODUCTS, PersistentState.getInstance().getDefaultExtent());
    }

    @Test
    public void locallyStockedExtentAndShopAreKeptOverRestart() throws Exception {
        openProducts(logOn("anna", "anna123", true), 0);
        shown(DirectoryGroupsFragment.class);
        click(tab.get(), R.id.ajust_filter_button);
        ProductFilterActivity filter = started(tab, ProductFilterActivity.class);
        // Opened from the group level, the filter hides the supplier choice.
        assertEquals(View.GONE, filter.findViewById(R.id.spSupplier).getVisibility());
        click(filter, R.id.ctv_Local);
        ((Spinner) filter.findViewById(R.id.spStore)).setSelection(1);
        assertEquals("Odense", ((Spinner) filter.findViewById(R.id.spStore)).getSelectedItem());
        shadowOf(filter).clickMenuItem(R.id.menu_ok);
        returnTo(tab, shadowOf(filter).getResultIntent());
        tapRows(0, 0);
        shown(ProductListFragment.class);
        // Only the cables in stock at Odense (5000102 has none there).
        assertEquals(Arrays.asList("", "Installationskabel PVIKJ 5G2,5 50 m", "Halogenfri kabel NOIKLX 3G2,5 100 m"), rows(R.id.text_view_product_name));

        restartProcess();
        MainActivity again = startApp();
        // The stored login is restored after the restart, and the test waits for the user config
        // before opening the tab again.
        waitFor(() -> ApplicationState.getInstance().getUserConfig() != null);
        openProducts(again, 0);
        shown(DirectoryGroupsFragment.class);
        click(tab.get(), R.id.ajust_filter_button);
        ProductFilterActivity stored = started(tab, ProductFilterActivity.class);
        // The reopened filter still has the local extent and the Odense shop, read back from
        // stored state.
        assertTrue(((CheckedTextView) stored.findViewById(R.id.ctv_Local)).isChecked());
        assertEquals("Odense", ((Spinner) stored.findViewById(R.id.spStore)).getSelectedItem());
    }

    @Test
    public void detailsShowPriceStockDocumentsAndSetTheCartQuantity() {
        LmTabActivity screen = openProducts("anna", "anna123", 0, 0, 0);
        shown(ProductListFragment.class);
        // Row 2 is the second product, the 3G1,5 cable, which shows its base price of 836.50 at
        // quantity 1.
        tapRows(2);
        shown(ProductDetailsFragment.class);
        assertEquals("Installationskabel PVIKJ 3G1,5 100 m", text(screen, R.id.textview_product_details_overview_details_name));
        assertEquals(price(836.50), text(screen, R.id.textview_product_details_price));
        // Stock numbers are compared after trimming; the central stock is 140, and the local line
        // is labelled with the user's shop.
        assertEquals("140", text(screen, R.id.textview_product_details_overview_detail_stocknumber_central).trim());
        assertEquals("Vejle: ", text(screen, R.id.textview_product_details_overview_detail_stocknumber_local_label));
        assertEquals("12", text(screen, R.id.textview_product_details_overview_detail_stocknumber_local).trim());
        ViewGroup links = screen.findViewById(R.id.wrapper_documentation_and_links_container);
        List<String> documents = new ArrayList<>();
        for (int i = 0; i < links.getChildCount(); i++) {
            documents.add(((TextView) links.getChildAt(i).findViewById(R.id.product_link_description)).getText().toString());
        }
        assertTrue(documents.containsAll(Arrays.asList("Datablad PVIKJ", "Sikkerhedsdatablad")));
        String page = BackendServer.BASE_URL + "produktlinks/5000102/";
        // Besides the two named documents, the list holds three entries under
        // produktlinks/5000102/; the first child is the DeepLink one, and tapping it starts a view
        // of that URL.
        assertTrue(documents.containsAll(Arrays.asList(page + "DeepLink", page + "KompetanceUrl", page + "LeverandorrUrl")));
        links.getChildAt(0).performClick();
        assertEquals(page + "DeepLink", shadowOf(screen).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.product_detail_badge_ce).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.product_skaffevare_badge).getVisibility());

        click(screen, R.id.wrapper_add_to_cart);
        // Adding to the cart sets the quantity to 1, and the manual entry prompt then sets 25,
        // which is stored in the cart's first product.
        assertEquals("1", text(screen, R.id.textview_cart_number_of_products));
        click(screen, R.id.wrapper_cart_manual_number_of_products_entry);
        prompt("25");
        assertEquals("25", text(screen, R.id.textview_cart_number_of_products));
        assertEquals(25f, PersistentState.getInstance().getShoppingCart().getProducts().get(0).getNumber(), 0);
        // From 20 on, the 10 % step of GetPrisForVarer applies.
        assertEquals(price(752.85), text(screen, R.id.textview_product_details_price));

        click(screen, R.id.price_information);
        shown(CostEstimateFragment.class);
        // The margin starts at the product's 25 %: 836.50 / 75 % per roll, 25 rolls in the cart.
        assertEquals(price(1115.33), text(screen, R.id.textview_salesprice_pr_unit));
        // The unrounded unit price times 25 is 836.50 / 0.75 × 25 = 27883.33; the estimate works
        // from 836.50, not from the 752.85 step price.
        assertEquals(price(27883.33), text(screen, R.id.textview_salesprice_for_x_units));
        click(screen, R.id.button_listprice);
        // After the list-price button, the price per unit becomes 1593.33.
        assertEquals(price(1593.33), text(screen, R.id.textview_salesprice_pr_unit));
    }

    @Test
    public void costEstimateStaysClosedWithoutPurchasePrices() {
        LmTabActivity screen = openProducts("bo", "bo123", 1, 0);
        shown(ProductListFragment.class);
        tapRows(1);
        shown(ProductDetailsFragment.class);
        // This user sees the price labelled as list price, at 59.00.
        assertEquals(screen.getString(R.string.listprice), text(screen, R.id.textview_product_details_price_label));
        assertEquals(price(59.00), text(screen, R.id.textview_product_details_price));
        click(screen, R.id.price_information);
        // Tapping the price information keeps the details shown, so no cost estimate opens without
        // purchase prices.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ProductDetailsFragment);
    }

    @Test
    public void productTheServerNoLongerKnowsShowsTheError() throws Exception {
        openProducts("anna", "anna123", 2, 0);
        shown(ProductListFragment.class);
        JSONArray varer = server.data().getJSONArray("varer");
        // Entries are removed from the end backwards, so removing one does not shift an entry that
        // has not been checked yet.
        for (int i = varer.length() - 1; i >= 0; i--) {
            if (varer.getJSONObject(i).getString("LMNr").equals("5000113")) {
                varer.remove(i);
            }
        }
        // Row 1 is the removed product; opening its details fails on the server, and only the part
        // of the error text before the "|" argument is compared.
        tapRows(1);
        waitFor(() -> alertMessage() != null);
        String error = tab.get().getString(R.string.error_occured, "|");
        assertTrue(alertMessage().startsWith(error.substring(0, error.indexOf('|'))));
    }
}
