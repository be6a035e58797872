/*
 * Shows the user's favourite lists and opens the tapped one in a FavouritesListFragment, allowing
 * changes there only when this fragment permits deletion and the list itself allows changes.
 */
package dk.telravio.android.control.favourites;

import android.view.View;
import android.widget.ListView;

import dk.telravio.android.json.model.response.FavouritesResponse;

public class FavouritesShowListsFragment extends FavouritesFragment {

    public static FavouritesShowListsFragment newInstance(int titleRes) {
        FavouritesShowListsFragment favouritesShowListsFragment = new FavouritesShowListsFragment();
        favouritesShowListsFragment.setupParams(null, titleRes, null);
        return favouritesShowListsFragment;
    }

    @Override
    public void onListItemClick(ListView l, View selv, int position, long id) {
        FavouritesResponse.FavouriteList list = adapter.getItem(position);
        changeFragment(FavouritesListFragment.newInstance(list, getAllowDelete() && list.isAllowChanges()));
    }
}
