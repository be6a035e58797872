/*
 * Base for stock search screens: setting its parameters also stores the chosen stock id in
 * ApplicationState, where later list fragments and service calls read it. A successful barcode
 * scan result becomes a new StockProductListFragment that searches all products for the scanned
 * text.
 */
package dk.telravio.android.control.stocks;

import android.app.Activity;
import android.content.Intent;

import dk.telravio.android.control.fragments.AbstractSearchFragment;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.json.model.request.SearchQuery;

public class StockSearchFragment extends AbstractSearchFragment {

    public static StockSearchFragment newInstance(String title, int titleId, SearchQuery query, int stockId) {
        StockSearchFragment fragment = new StockSearchFragment();
        fragment.setupParams(title, titleId, query, stockId);
        return fragment;
    }

    @Override
    @Deprecated
    protected void setupParams(String title, int titleId, SearchQuery query) {
        // Throws so that every caller must go through the overload that takes a stock id.
        throw new RuntimeException("Deprecated call to setupParams");
    }

    protected void setupParams(String title, int titleId, SearchQuery query, int stockId) {
        super.setupParams(title, titleId, query);
        // Stock id is global state, so creating any of these fragments changes the stock that
        // later lists query.
        ApplicationState.getInstance().setStockId(stockId);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only on an OK result carrying a SCAN_RESULT extra.
        if (resultCode == Activity.RESULT_OK && intent.getStringExtra("SCAN_RESULT") != null) {
            String extra = intent.getStringExtra("SCAN_RESULT");
            SearchQuery searchQuery2 = new SearchQuery();
            searchQuery2.setFilteredExtent(SearchQuery.Extent.ALL_PRODUCTS);
            searchQuery2.setSearchTerm(extra);
            // The new fragment reuses this title and title id, turns all flags off and takes its
            // stock id from ApplicationState; it is stored in the inherited fragment field.
            fragment = StockProductListFragment.newInstance(
                    getTitle(),
                    getTitleId(),
                    searchQuery2,
                    false,false,false);
        }
    }


}
