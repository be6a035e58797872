/*
 * Lists the stocks from the lager list service, with each stock's name and item count shown
 * through a FavouriteListConverter. onCreate hides the secondary toolbar, builds the adapter and
 * starts the request. The callback drops the entry with id 0 and replaces the adapter contents.
 * Tapping a stock opens StockProductListFragment for that stock's id.
 */
package dk.telravio.android.control.stocks;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.AbstractListFragment;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.response.MobilLagerHovedView;
import dk.telravio.android.json.model.response.MobilLagerListView;
import dk.telravio.android.view.FavouriteListConverter;

public class StocksListFragment extends AbstractListFragment {
    protected StockListAdapter<MobilLagerHovedView> adapter;

    public static StocksListFragment createShowLists() {
        // Uses the stock list header string as title.
        return newInstance(R.string.work_detail_info_stocklist_header);
    }

    public static StocksListFragment newInstance(int titleId) {
        StocksListFragment fragment = new StocksListFragment();
        // Null title, so only the title id names the screen.
        fragment.setupParams(null, titleId);
        return fragment;
    }

    private void getModelData() {

        CallBack<MobilLagerListView> callBack = new CallBack<MobilLagerListView>() {
            @Override
            public void onSuccess(MobilLagerListView mobilLagerListView) {

                // Leave out the stock with id 0
                int index=-1;
                // Records the last matching index, so if several entries have id 0 only the last
                // one is removed.
                for(int i=0; i<mobilLagerListView.getArrayListLagerHoved().size();i++){
                    if(mobilLagerListView.getArrayListLagerHoved().get(i).getId()==0)
                        index=i;
                }

                if(index!= -1)
                    mobilLagerListView.getArrayListLagerHoved().remove(index);

                // Clearing first makes each response replace the list rather than add to it.
                adapter.clear();
                adapter.addAll(mobilLagerListView.getArrayListLagerHoved());
            }
        };

        Services.getInstance().GetLagerListe(callBack, getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs in onCreate and reads the toolbar from the activity, so the activity's layout must
        // already contain toolbar_secondary.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_secondary);
        toolbar.setVisibility(View.GONE);
        FavouriteListConverter<MobilLagerHovedView> converter = new FavouriteListConverter<MobilLagerHovedView>() {
            @Override
            public String getName(MobilLagerHovedView stock) {
                return stock.getNavn();
            }

            @Override
            public int getSubItemCount(MobilLagerHovedView stock) {
                return stock.getNumberOfItems();
            }

            @Override
            public boolean getAllowChanges(MobilLagerHovedView item) {
                // Stock entries are never editable in this list.
                return false;
            }
        };
        adapter = new StockListAdapter<MobilLagerHovedView>(getActivity(), converter);
        setListAdapter(adapter);
        // The request starts after the adapter is set, so the callback always has an adapter to
        // fill.
        getModelData();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        MobilLagerHovedView stock = adapter.getItem(position);
        // Passes the stock's id explicitly; that factory also stores it in ApplicationState before
        // the product list loads.
        changeFragment(StockProductListFragment.newInstance(stock.getNavn(), stock.getId(), new SearchQuery()));
    }
}
