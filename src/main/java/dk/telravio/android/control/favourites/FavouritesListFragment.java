/*
 * Lists the products of one favourite list and lets the user open product details, search inside
 * the list and, when changes are allowed, toggle a delete mode from the options menu. The static
 * allowdelete flag, the inherited adapter and showMenuOk decide which menu items show, and each
 * menu tap invalidates the menu so that onPrepareOptionsMenu redraws it.
 */
package dk.telravio.android.control.favourites;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import dk.telravio.android.R;
import dk.telravio.android.control.products.ProductDetailsFragment;
import dk.telravio.android.control.products.ProductFilterActivity;
import dk.telravio.android.control.products.ProductListFragment;
import dk.telravio.android.control.products.ProductSearchActivity;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.response.FavouritesResponse;

public class FavouritesListFragment extends ProductListFragment {

    /**
     * Static, so it is shared by every instance: the public newInstance sets it, and the private
     * newInstance and the menu callbacks read whatever value was set last.
     */
    private static boolean allowdelete;
    private FavouritesResponse.FavouriteList list;

    public static FavouritesListFragment newInstance(FavouritesResponse.FavouriteList favouriteList, boolean allowChanges) {
        allowdelete = allowChanges;
        FavouritesListFragment favouritesListFragment = new FavouritesListFragment();
        SearchQuery searchQuery = SearchQuery.createWithFavouriteList(favouriteList.getId());
        // With express delivery on, results are limited to products stored locally at the
        // department saved in PersistentState.
        if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
            searchQuery.setFilteredExtent(SearchQuery.Extent.LOCALLY_STORED_PRODUCTS);
            searchQuery.setFilteredStorenr(PersistentState.getInstance().getDepartment());
        }
        favouritesListFragment.setupParams(favouriteList.getName(), 0, searchQuery, allowChanges, true, true);
        favouritesListFragment.setList(favouriteList);
        return favouritesListFragment;
    }

    /**
     * Used after a search returns; it takes a ready query and reuses the current static
     * allowdelete value instead of taking a flag.
     */
    private static Fragment newInstance(FavouritesResponse.FavouriteList list, SearchQuery searchQuery) {
        FavouritesListFragment favouritesListFragment = new FavouritesListFragment();
        favouritesListFragment.setupParams(list.getName(), 0, searchQuery, allowdelete, true, true);
        favouritesListFragment.setList(list);
        return favouritesListFragment;
    }

    @Override
    protected void onItemClicked(ShoppingCart.ShoppingCartItem item) {
        // The null check on the intent action comes first so equals is never called on null; both
        // consumption actions open details with the extra true flag, any other action opens the
        // plain details view, and both pass the favourite list.
        if (getActivity().getIntent().getAction() != null && (getActivity().getIntent().getAction().equals("ACTION_CONSUMTION")
                || getActivity().getIntent().getAction().equals("ACTION_MULTI_CONSUMTION")))

            changeFragment(ProductDetailsFragment.newInstance(item.getProduct().getName(), item.getProduct().getLmNumber(), true, list));
        else
            changeFragment(ProductDetailsFragment.newInstance(item.getProduct().getName(), item.getProduct().getLmNumber(), list));
    }

    public void setList(FavouritesResponse.FavouriteList list) {
        this.list = list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_correct, menu);

        // Adds the ok item only when super has not already put one in, so the menu never holds
        // two.
        if (menu.findItem(R.id.menu_ok) == null) {
            inflater.inflate(R.menu.menu_ok, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.menu_scan).setVisible(false);
        menu.findItem(R.id.menu_correct).setVisible(allowdelete && !adapter.isEnableDelete());
        // && binds before ||, so ok shows when deletion is allowed and delete mode is on, or
        // whenever showMenuOk is set regardless of allowdelete.
        menu.findItem(R.id.menu_ok).setVisible(allowdelete && adapter.isEnableDelete() || showMenuOk);
        adapter.setFavoriteList(list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_correct:
                adapter.setEnableDeleteForAll(true);
                // Invalidating makes onPrepareOptionsMenu run again, so correct is hidden and ok
                // is shown for the new delete mode.
                getActivity().supportInvalidateOptionsMenu();
                return true;
            case R.id.menu_ok:
                if (showMenuOk) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    adapter.setEnableDeleteForAll(false);
                    getActivity().supportInvalidateOptionsMenu();
                }
                return true;
            case R.id.menu_search:
                // Ties the current query to this list before handing it to the search screen; the
                // result comes back through onActivityResult.
                getSearchQuery().setFavouriteListId(list.getId());
                Intent i = new Intent().setClass(getActivity(), ProductSearchActivity.class);
                i.putExtra(ProductFilterActivity.PARAM_SEARCH_QUERY, getSearchQuery());
                startActivityForResult(i, 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK is handled; the query is rebuilt from scratch as in
        // newInstance, and a non-null SCAN_RESULT extra becomes its search term.
        if (resultCode == Activity.RESULT_OK) {
            SearchQuery searchQuery = SearchQuery.createWithFavouriteList(list.getId());
            if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
                searchQuery.setFilteredExtent(SearchQuery.Extent.LOCALLY_STORED_PRODUCTS);
                searchQuery.setFilteredStorenr(PersistentState.getInstance().getDepartment());
            }
            if (data.getStringExtra("SCAN_RESULT") != null) {
                searchQuery.setSearchTerm(data.getStringExtra("SCAN_RESULT"));
            }
            fragment = newInstance(list, searchQuery);
        }
    }
}
