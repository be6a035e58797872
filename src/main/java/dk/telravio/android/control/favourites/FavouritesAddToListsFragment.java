/*
 * A favourites-list screen that adds one item, identified by a number kept in the fragment
 * arguments, to whichever list the user taps. Tapping a protected list shows an error dialog. For
 * any other list it calls the service. On success it shows a toast, pops this fragment and reports
 * the changed list through dataChanged. It reuses the parent's list loading and adapter, and hides
 * the secondary toolbar on resume.
 */
package dk.telravio.android.control.favourites;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.FavouritesResponse;

public class FavouritesAddToListsFragment extends FavouritesFragment {

    /**
     * The same literal is checked in FavouritesFragment.getAllowdelete, where its presence turns
     * deletion off for this screen.
     */
    private static final String BUNDLE_KEY_LN_NUMBER = "BUNDLE_KEY_LN_NUMBER";

    public static FavouritesAddToListsFragment newInstance(int titleResId, String lnNumber) {
        FavouritesAddToListsFragment fragment = new FavouritesAddToListsFragment();
        // putString relies on setupParams having attached an arguments Bundle; otherwise
        // getArguments returns null.
        fragment.setupParams(null, titleResId, null);
        fragment.getArguments().putString(BUNDLE_KEY_LN_NUMBER, lnNumber);

        return fragment;
    }

    public String getLnNumber() {
        if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_LN_NUMBER)) {
            // Returns an empty string when there are no arguments or the key is absent.
            return getArguments().getString(BUNDLE_KEY_LN_NUMBER, "");
        }

        return "";
    }

    @Override
    public void onListItemClick(ListView l, View v, final int position, long id) {

        final FavouritesResponse.FavouriteList item = adapter.getItem(position);

        if (!item.isAllowChanges()) {
            new LMAlert(getActivity(), getString(R.string.dialog_title_error),
                    getString(R.string.added_item_to_protected_favourite_list_error, item.getName())).show();
        } else {
            Services.getInstance().addToFavouriteList(getLnNumber(), adapter.getItem(position).getId(), new CallBack<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The row is read from the adapter again by the captured position when the
                    // callback runs.
                    FavouritesResponse.FavouriteList item = adapter.getItem(position);

                    LMViewUtils.showToast(getActivity(), getString(R.string.added_item_to_favourite_list, item.getName()));
                    // The fragment is popped before dataChanged is told about the list.
                    popFragmentStack();
                    dataChanged(item);
                }
            }, getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume first runs the parent's own private toolbar setup, which may make the
        // toolbar visible. This call then hides it, so the order matters.
        setUpSecondaryToolbar();
    }
    
    private void setUpSecondaryToolbar() {
        Toolbar secondaryToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_secondary);
        secondaryToolbar.setVisibility(View.GONE);
    }
}
