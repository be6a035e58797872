/*
 * Shows the product lines of one stock as a list, fetching them from the lager service a page at a
 * time and binding them to a StockLineAdapter. onViewCreated picks the adapter from the activity's
 * intent action. With a consumption action, the adapter's row listener turns a line into a
 * MobilForbrugItem and either returns it and finishes the activity, or adds it to a running list.
 * List clicks open product details unless the line type is 2. getModelData stores or appends each
 * page into response, and populate and bindData redraw the list and the "load more" header.
 */
package dk.telravio.android.control.stocks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.products.ProductDetailsFragment;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.response.MobilForbrugItem;
import dk.telravio.android.json.model.response.MobilLagerView;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.StockProductEntry;

public class StockProductListFragment extends StockSearchFragment {

    /**
     * Filled again on every bind; the list clicks and the context menu both read rows back from it
     * by position.
     */
    protected StockLineAdapter adapter;
    /**
     * Holds every line loaded so far, merged across pages; it stays null until the first
     * successful call, so onResume has nothing to redraw before then.
     */
    private MobilLagerView response;
    /**
     * Keys for flags kept in the fragment's arguments Bundle next to the superclass parameters.
     */
    private static final String PARAM_ALLOW_DELETE = "allowDelete";
    private static final String PARAM_ENABLE_FILTER = "enableFilter";
    private static final String PARAM_ENABLE_HEADER = "enableHeader";

    /**
     * True until the first successful response, which forces that response to replace rather than
     * append.
     */
    private boolean isFirst = true;
    /**
     * Count of lines loaded so far, passed as the start offset when the next page is requested.
     */
    private int offset = 0;

    public static StockProductListFragment newInstance(int stockId) {
        SearchQuery query = new SearchQuery();
        // Uses an empty title and a query whose search term is whatever a new SearchQuery holds.
        return newInstance("", stockId, query);
    }

    public static StockProductListFragment newInstance(String title, int stockId, SearchQuery query) {
      // Title id 0 and all three flags off.
      return newInstance(title, 0, query, false, false, false, stockId);
    }

    public static StockProductListFragment newInstance(String title, int titleId, SearchQuery query, boolean showDelete, boolean showFilter, boolean showHeader) {
        // The stock id comes from ApplicationState, so this targets whichever stock was set most
        // recently.
        return newInstance(title, titleId, query, showDelete, showFilter, showHeader, ApplicationState.getInstance().getStockId());
    }

    public static StockProductListFragment newInstance(String title, int titleId, SearchQuery query, boolean showDelete, boolean showFilter, boolean showHeader, int stockId) {
        StockProductListFragment fragment = new StockProductListFragment();
        fragment.setupParams(title, titleId, query, stockId, showDelete, showFilter, showHeader);
        return fragment;
    }

    protected void setupParams(String title, int titleId, SearchQuery query, int stockId, boolean allowDelete, boolean enableFilter, boolean enableHeader) {
        // The superclass call also writes stockId into ApplicationState, and getModelData later
        // reads it from there, not from the arguments.
        super.setupParams(title, titleId, query, stockId);
        // Arguments are kept by Android across fragment recreation; getArguments() must return a
        // Bundle here or this line throws.
        getArguments().putBoolean(PARAM_ALLOW_DELETE, allowDelete);
        getArguments().putBoolean(PARAM_ENABLE_FILTER, enableFilter);
        getArguments().putBoolean(PARAM_ENABLE_HEADER, enableHeader);
    }

    protected boolean allowDelete() {
        // Bundle.getBoolean returns false when the key is absent.
        return getArguments().getBoolean(PARAM_ALLOW_DELETE);
    }

    protected boolean enableFilter() {
        return getArguments().getBoolean(PARAM_ENABLE_FILTER);
    }

    protected boolean enableHeader() {
        return getArguments().getBoolean(PARAM_ENABLE_HEADER);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.product_list_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String action = getActivity().getIntent().getAction();
        // The null check matters: an activity started without an action gets the plain adapter
        // with no row listener.
        if (action != null && (action.equals("ACTION_CONSUMTION") || action.equals("ACTION_MULTI_CONSUMTION"))) {
            StockLineAdapter.OnRowClickedListener listener = new StockLineAdapter.OnRowClickedListener() {
                @Override
                public void rowClicked(StockProductEntry item) {
                    // Each picked line becomes one consumption item with a quantity of 1 in the
                    // line's price unit.
                    MobilForbrugItem list_item = new MobilForbrugItem();
                    list_item.setEnhed(item.getPriceUnit());
                    list_item.setAntal(1.0);
                    list_item.setLagerId(item.getLagerid());
                    list_item.setLagerNavn(getTitle());

                    // A user config value of "EANnr" records the EAN number; any other value
                    // records the product number.
                    if (ApplicationState.getInstance().getUserConfig().getDefaultProductNumberTypeKey().equals("EANnr"))
                        list_item.setForbrugsnr(item.getEanNumber());
                    else
                        list_item.setForbrugsnr(item.getProductNumber());

                    list_item.setIndkobsPris(item.getPurchasePrice());
                    list_item.setListePris(item.getListPrice());
                    list_item.setBeskrivelse(item.getName());
                    list_item.setBilledeUrl(item.getPictureUrl());

                    // Single pick hands the item over through ApplicationState and closes with
                    // RESULT_OK; multi pick keeps the activity open and appends to the shared
                    // list, so the caller reads the list when OK is pressed.
                    if (getActivity().getIntent().getAction().equals("ACTION_CONSUMTION")) {
                        getActivity().setResult(Activity.RESULT_OK);
                        ApplicationState.getInstance().setForbrugsItem(list_item);
                        getActivity().finish();
                    } else {
                        ApplicationState.getInstance().addToForbrugsItemList(list_item);
                        LMViewUtils.showToast(getContext(), item.getName() + " tilf\u00f8jet");
                    }
                }
            };
            adapter = new StockLineAdapter(this.getActivity(), false, true, listener);
        } else {
            adapter = new StockLineAdapter(this.getActivity(), false);
        }
        // The adapter is set before the first request so the callback has a list to fill.
        setListAdapter(adapter);

        // Requests the first page, at offset 0.
        getModelData();

        // Long-pressing a row then goes through onCreateContextMenu with an
        // AdapterContextMenuInfo.
        this.registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the stored response after returning from another screen, without a new
        // service call.
        if (response != null)
            populate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ok, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The OK button is only shown when picking several consumption items
        MenuItem item = menu.findItem(R.id.menu_ok);
        item.setVisible(getActivity().getIntent().getAction() != null && getActivity().getIntent().getAction().equals("ACTION_MULTI_CONSUMTION"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_ok) {
            // Ends multi pick; the chosen items are already in ApplicationState, so only the
            // result code is set.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StockProductEntry products = adapter.getItem(position);
        // Marks the tapped row as checked in the list view before switching screens.
        getListView().setItemChecked(position, true);
        onItemClicked(products);
    }

    /**
     * Called when a product entry is clicked
     *
     * @param products the clicked stock entry
     */
    protected void onItemClicked(StockProductEntry products) {
        if (getActivity().getIntent().getAction() != null
                &&
                (getActivity().getIntent().getAction().equals("ACTION_CONSUMTION")
                        || getActivity().getIntent().getAction().equals("ACTION_MULTI_CONSUMTION"))) {
            // Lines of type 2 have no details to show, so a toast replaces navigation in both
            // modes; in consumption mode the details fragment gets a third argument of true.
            if (products.getLinieType() == 2) {
                LMViewUtils.showToast(getContext(), "Der er ikke flere detaljer om dette produkt");
            } else {
                changeFragment(ProductDetailsFragment.newInstance(products.getName(), products.getLmNumber(), true));
            }
        } else {
            if (products.getLinieType() == 2) {
                LMViewUtils.showToast(getContext(), "Der er ikke flere detaljer om dette produkt");
            } else {
                changeFragment(ProductDetailsFragment.newInstance(products.getName(), products.getLmNumber()));
            }
        }
    }

    /**
     * Calls the service
     */
    protected void getModelData() {
        getModelData(0);
    }

    protected void getModelData(final int startOffset) {
        CallBack<MobilLagerView> callBack = new CallBack<MobilLagerView>() {
            @Override
            public void onSuccess(MobilLagerView mobilLagerView) {
                // On the first response or a restart from offset 0, the new result replaces the
                // old one and offset becomes its size. Otherwise the new lines are appended to the
                // old list and that merged list is set on the new view, so the newest totals and
                // flags are kept. Example: pages of 50 then 30 give offset 50, then 80, with 80
                // lines shown.
                if (isFirst || startOffset == 0) {
                    offset = mobilLagerView.getLinier().size();
                    response = mobilLagerView;
                    isFirst = false;
                } else {
                    offset += mobilLagerView.getLinier().size();
                    response.getLinier().addAll(mobilLagerView.getLinier());
                    mobilLagerView.setLinier(response.getLinier());
                    response = mobilLagerView;
                }

                populate();
            }
        };
        // Stock id is read from ApplicationState at call time and the term from the current search
        // query.
        Services.getInstance().GetLager(ApplicationState.getInstance().getStockId(), getSearchQuery().getSearchTerm(), startOffset, callBack, this.getActivity());
    }

    /**
     * Calls bindData
     */
    protected void populate() {
        // A null, missing or empty line list clears the adapter and shows the "no products" text
        // instead of binding.
        if (response != null && response.getLinier() != null && !response.getLinier().isEmpty()) {
            bindData();
        } else {
            adapter.clear();
            ((TextView) getActivity().findViewById(R.id.no_products_found)).setVisibility(View.VISIBLE);
        }
    }

    public void bindData() {
        // Rebuilds the whole list from response each time, since response already holds every page
        // loaded.
        adapter.clear();
        adapter.addAll(response.getLinier());

        adapter.notifyDataSetChanged();

        RelativeLayout relativeLayout = (RelativeLayout) this.getActivity().findViewById(R.id.headerGrid);

        // The header shows only when the server reports more lines and fewer than the total are
        // loaded; with 50 of 120 loaded it reads "Viser 50 af 120" and a tap requests offset 50.
        // The click listener is replaced on every bind.
        if (response.isHarFlereLinier() && response.getLinier().size() < response.getTotalAntalLinier()) {
            ((TextView) this.getActivity().findViewById(R.id.textHeaderView)).
                    setText("Viser " + String.valueOf(response.getLinier().size()) + " af " + String.valueOf(response.getTotalAntalLinier()) + " varer - Hent flere? >>");
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getModelData(offset);
                }
            });
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }

    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because the context menu is registered on the list view, which supplies
        // adapter info.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ProductEntry product = ((StockLineAdapter) getListAdapter()).getItem(info.position);
        menu.setHeaderTitle(product.getName());
        String copyPartNo = getActivity().getResources().getString(R.string.list_context_menu_copy_part_no);
        // The item id is the row position, though onContextItemSelected reads the position from
        // the menu info instead.
        menu.add(0, info.position, 0, copyPartNo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ProductEntry productEntry = ((StockLineAdapter) getListAdapter()).getItem(info.position);
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the product number even when the user config prefers EAN numbers.
        clipboard.setText(productEntry.getProductNumber());
        return true;
    }
}
