/*
 * A fragment that shows a list of shops, with their opening hours and a flag for whether the list
 * is for the ekspress flow. newInstance stores all three values in the fragment arguments, and
 * onCreateView reads them back and passes them to a FindShopList view from the layout. Keeping
 * them in the arguments means a fragment rebuilt by the system gets the same data.
 */
package dk.telravio.android.control.findshops;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.telravio.android.R;
import dk.telravio.android.control.products.EkspressDepartmentsActivity;
import dk.telravio.android.json.model.response.MobilAfdelingerOpeningHoursView;
import dk.telravio.android.json.model.response.ShopsResponse;
import dk.telravio.android.json.model.response.ShopsResponse.Shop;

import java.util.ArrayList;

public class ShopsListFragment extends Fragment {

    private static final String BUNDLE_SHOP_LIST = "BUNDLE_SHOP_LIST";
    private static final String BUNDLE_OPENING_HOURS = "BUNDLE_OPENING_HOURS";
    private static final String BUNDLE_IS_EKSPRESS = "BUNDLE_IS_EKSPRESS";
    /**
     * This flag is also kept in the arguments. A fragment rebuilt through the empty constructor
     * starts with false and gets the stored value back in onCreateView.
     */
    public boolean isEkspress;

    public ShopsListFragment() {
        isEkspress = false;
    }

    /**
     * The flag is set on the instance and also written into the bundle, because a field alone is
     * lost when the fragment is rebuilt.
     */
    public static ShopsListFragment newInstance(ArrayList<Shop> shops, MobilAfdelingerOpeningHoursView openingHours, boolean isEkspress) {
        ShopsListFragment fragment = new ShopsListFragment();
        fragment.isEkspress = isEkspress;
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_SHOP_LIST, shops);
        bundle.putSerializable(BUNDLE_OPENING_HOURS, openingHours);
        bundle.putBoolean(BUNDLE_IS_EKSPRESS, isEkspress);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Shop> getShops() {
        if (getArguments() == null || !getArguments().containsKey(BUNDLE_SHOP_LIST)) {
            return new ArrayList<Shop>();
        }

        return (ArrayList<ShopsResponse.Shop>) getArguments().getSerializable(BUNDLE_SHOP_LIST);
    }

    /**
     * Returns null when no opening hours were stored; FindShopList receives that null as it is.
     */
    private MobilAfdelingerOpeningHoursView getOpeningHours() {
        if (getArguments() == null || !getArguments().containsKey(BUNDLE_OPENING_HOURS)) {
            return null;
        }

        return (MobilAfdelingerOpeningHoursView) getArguments().getSerializable(BUNDLE_OPENING_HOURS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shops_list, container, false);
        FindShopList shopList = (FindShopList) view.findViewById(R.id.list_view_shop_list);

        // Restores the flag from the arguments before it is used below.
        if (getArguments() != null && getArguments().containsKey(BUNDLE_IS_EKSPRESS)) {
            isEkspress = getArguments().getBoolean(BUNDLE_IS_EKSPRESS);
        }

        // In ekspress mode the host activity must be an EkspressDepartmentsActivity, or this cast
        // throws ClassCastException.
        if(isEkspress)
            shopList.SetActivity((EkspressDepartmentsActivity)getActivity());

        shopList.setIsEkspress(isEkspress);
        // Called after the flag and activity are set, so the list has its mode before it gets its
        // data.
        shopList.setShops(getShops(), getOpeningHours());
        return view;
    }
}
