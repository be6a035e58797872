/*
 * Shows the products matching a search query as a list, with a header row, prices and an optional
 * filter screen. Data arrives through two chained service calls: getModelData fetches the product
 * list, its callback starts getPriceForModelData for the same entries, and that callback runs
 * update, which hands the available suppliers and groups back to the query and calls populate to
 * refill the adapter. The host activity's intent action decides the mode: plain browsing opens
 * product details, while the two consumption actions turn a row click into a MobilForbrugItem kept
 * in ApplicationState. A new query from the filter activity or from the broadcast receiver sets
 * the search query and restarts the chain.
 */
package dk.telravio.android.control.products;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.AbstractSearchFragment;
import dk.telravio.android.control.shoppingcart.ShoppingCartListAdapter;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMPreferenceUtils;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.model.ShoppingCart.ShoppingCartItem;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.request.ProductListRequest;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.response.MobilForbrugItem;
import dk.telravio.android.json.model.response.PrisForVarerResponse;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.ProductListResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductListFragment extends AbstractSearchFragment {

	/**
	 * Keys in the fragment arguments bundle; each flag reads as false when the bundle or its key
	 * is missing.
	 */
	private static final String PARAM_ALLOW_DELETE = "allowDelete";
	private static final String PARAM_ENABLE_FILTER = "enableFilter";
	private static final String PARAM_ENABLE_HEADER = "enableHeader";

	/**
	 * Hit counts copied from the response by bindHeader, so they only change when the header is
	 * enabled and otherwise stay at their last values (zero at first).
	 */
	private int countFiltered = 0;
	private int countTotal = 0;

	/**
	 * Built in onCreateView before the first fetch, because every later fill goes through it.
	 */
	protected ShoppingCartListAdapter adapter;
	/**
	 * Result of the second, price call; it stays null until that call returns, and bindData then
	 * skips setting prices.
	 */
	protected PrisForVarerResponse prisResonse;
	/**
	 * Latest product list kept by the first callback; getPriceForModelData, update and bindData
	 * all read it.
	 */
	private ProductListResponse response;

	/**
	 * Uses enableFilter for both the filter and the header flag, with no title or query.
	 */
	public static ProductListFragment newInstance(int productCount, boolean allowDelete, boolean enableFilter) {
		return newInstance(null, productCount, null, allowDelete, enableFilter, enableFilter);
	}

	/**
	 * Search screen variant: deleting is off, while filter and header are on.
	 */
	public static ProductListFragment newInstance(String title, SearchQuery search) {
		return newInstance(title, 0, search, false, true, true);
	}

	/**
	 * Every factory ends here; the flags live in the arguments bundle rather than in fields.
	 */
	public static ProductListFragment newInstance(String title, int productCount, SearchQuery search,
													 boolean allowDelete, boolean enableFilter, boolean enableHeader) {
		ProductListFragment fragment = new ProductListFragment();
		fragment.setupParams(title, productCount, search, allowDelete, enableFilter, enableHeader);
		return fragment;
	}

	protected boolean allowDelete() {
		return getArguments() != null && getArguments().containsKey(PARAM_ALLOW_DELETE) && getArguments().getBoolean(PARAM_ALLOW_DELETE);
	}
	
	/**
	 * Merges the response entries with the shopping cart and sorts them with
	 * ShoppingCartItemComparator before refilling the adapter. Prices are set only once the price
	 * call has returned. When countTotal is above zero an empty ShoppingCartItem goes in at
	 * position 0, ahead of the products, next to the header counts; with 0 hits counted no such
	 * item is added.
	 */
	public void bindData() {
		
		UserConfigResponse config = ApplicationState.getInstance().getUserConfig();
		
		List<ShoppingCartItem> products = ShoppingCart.unionWithShoppingCart(response.getProductEntries());
		Collections.sort(products, new ShoppingCartItemComparator());

		adapter.clear();

		if (prisResonse != null) {
			adapter.setPrisForVarer(prisResonse.getProductPriceList());
		}


		// Looks the warehouse name up in the configured stores using the store number held by the
		// current query filter.
		adapter.setWareHouseName(LMPreferenceUtils.getValueFromKey(getSearchQuery().getFilteredStorenr(), config.getStores()));

		if (countTotal > 0) {
			adapter.add(new ShoppingCartItem());
		}
		adapter.setHeaderValues(countFiltered, countTotal);

		adapter.addAll(products);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called only when enableHeader is true.
	 */
	private void bindHeader() {
		countFiltered = response.getFilteredHits();
		countTotal = response.getTotalHits();
	}

	protected boolean enableFilter() {
		return getArguments() != null && getArguments().containsKey(PARAM_ENABLE_FILTER) && getArguments().getBoolean(PARAM_ENABLE_FILTER);
	}

	protected boolean enableHeader() {
		return getArguments() != null && getArguments().containsKey(PARAM_ENABLE_HEADER) && getArguments().getBoolean(PARAM_ENABLE_HEADER);
	}

	/**
	 * Starts the fetch chain. A response that arrives after the activity is finishing or the
	 * fragment is hidden or not visible is dropped, so no price call or update follows it, and the
	 * field keeps its previous value.
	 */
	protected void getModelData() {
		CallBack<ProductListResponse> callBack = new CallBack<ProductListResponse>() {

			@Override
			public void onSuccess(ProductListResponse response) {
				if (getActivity() != null && !getActivity().isFinishing() && isVisible() && !isHidden()) {
					ProductListFragment.this.response = response;
					getPriceForModelData();
				}
			}
		};

		ProductListRequest request = new ProductListRequest(getSearchQuery());
		Services.getInstance().getProductList(request, callBack, getActivity());
	}

	/**
	 * Must run after response is set, because it collects the LM number of every entry, in list
	 * order, for the price request. On success it stores the prices and calls update under the
	 * same visibility guard as the list callback.
	 */
	private void getPriceForModelData() {
		CallBack<PrisForVarerResponse> callBack3 = new CallBack<PrisForVarerResponse>() {
			@Override
			public void onSuccess(PrisForVarerResponse response) {
				if (getActivity() != null && !getActivity().isFinishing() && isVisible() && !isHidden()) {
					prisResonse = response;
					update();
				}
			}
		};

		ArrayList<String> listestr = new ArrayList<>();
		for (ProductEntry pe : response.getProductEntries()) {
			listestr.add(pe.getLmNumber());
		}

		Services.getInstance().getProductPrice(listestr, callBack3, getActivity());
	}


	/**
	 * Adds a single copy entry to the long-press menu, headed with the product name; its item id
	 * is the row position.
	 */
	@Override
    	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

		ShoppingCartListAdapter lAdapter = (ShoppingCartListAdapter) getListAdapter();

		ShoppingCartItem item = (ShoppingCartItem) lAdapter.getItem(info.position);
		ProductEntry product = item.getProduct();

		menu.setHeaderTitle(product.getName());
		String menuItems = getActivity().getResources().getString(R.string.list_context_menu_copy_part_no);
		menu.add(0, info.position, 0, menuItems);

	}

	/**
	 * Copies the product number, not the LM number, of the long-pressed row to the clipboard. It
	 * handles any selected context item the same way and always reports it as consumed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		ShoppingCartListAdapter lAdapter = (ShoppingCartListAdapter) getListAdapter();

		ShoppingCartItem orderItem = (ShoppingCartItem) lAdapter.getItem(info.position);
		ProductEntry product = orderItem.getProduct();

		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(product.getProductNumber());
		return true;
	}

	/**
	 * The options menu exists only when filtering is enabled. Each call fetches the list again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentView;
		fragmentView = inflater.inflate(R.layout.product_list_base, container, false);

		setHasOptionsMenu(enableFilter());

		adapter = getAdapter();
		setListAdapter(adapter);

		getModelData();

		// The OK menu item is shown only for the multi-consumption action, where rows are
		// collected rather than returned one at a time.
		if (getActivity().getIntent().getAction() != null && getActivity().getIntent().getAction().equals("ACTION_MULTI_CONSUMTION")) {
			showMenuOk = true;
		} else {
			showMenuOk = false;
		}

		return fragmentView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_ok, menu);
	}

	/**
	 * Read by onPrepareOptionsMenu to show or hide the OK item.
	 */
	protected boolean showMenuOk = false;  // Bliver sat i onCreateView()

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.menu_ok).setVisible(showMenuOk);
	}

	/**
	 * OK closes the activity with RESULT_OK; in multi-consumption mode the chosen items are
	 * already held in ApplicationState.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.menu_ok:
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Both consumption actions get an adapter with a row click listener; any other or missing
	 * action gets the plain adapter with only the delete flag.
	 */
	protected ShoppingCartListAdapter getAdapter() {

		String action = getActivity().getIntent().getAction();

		if (action != null && (action.equals("ACTION_CONSUMTION") || action.equals("ACTION_MULTI_CONSUMTION"))) {

			ShoppingCartListAdapter.OnRowClickedListener listener = new ShoppingCartListAdapter.OnRowClickedListener() {
				@Override
				public void rowClicked(ShoppingCartItem shoppingCartItem) {
					// Each click builds one item with quantity 1 from the row's product.
					MobilForbrugItem mobilForbrugsItem = new MobilForbrugItem();
					mobilForbrugsItem.setEnhed(shoppingCartItem.getProduct().getPriceUnit());
					mobilForbrugsItem.setAntal(1);

					UserConfigResponse config = ApplicationState.getInstance().getUserConfig();
					// The config key "EANnr" selects the EAN number; any other value uses the LM
					// number.
					if (config.getDefaultProductNumberTypeKey().equals("EANnr")) {
						mobilForbrugsItem.setForbrugsnr(shoppingCartItem.getProduct().getEanNumber());
					} else {
						mobilForbrugsItem.setForbrugsnr(shoppingCartItem.getProduct().getLmNumber());
					}

					mobilForbrugsItem.setIndkobsPris(shoppingCartItem.getProduct().getPurchasePrice());
					mobilForbrugsItem.setListePris(shoppingCartItem.getProduct().getListPrice());
					mobilForbrugsItem.setBeskrivelse(shoppingCartItem.getProduct().getName());
					mobilForbrugsItem.setBilledeUrl(shoppingCartItem.getProduct().getPictureUrl());
					// Single consumption returns the item and closes at once; multi consumption
					// adds it to the list, shows a toast and stays open.
					if (action.equals("ACTION_CONSUMTION")) {
						getActivity().setResult(Activity.RESULT_OK);
						ApplicationState.getInstance().setForbrugsItem(mobilForbrugsItem);
						getActivity().finish();
					} else {
						ApplicationState.getInstance().addToForbrugsItemList(mobilForbrugsItem);
						LMViewUtils.showToast(getContext(), shoppingCartItem.getProduct().getName() + " tilføjet");
					}
				}
			};
			return new ShoppingCartListAdapter(getActivity(), allowDelete(), true, listener);
		} else {
			return new ShoppingCartListAdapter(getActivity(), allowDelete());
		}
	}
	
	@Override
    	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
    }
	
	/**
	 * Marks the row as checked before handing it on.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		ShoppingCartItem item = adapter.getItem(position);
		getListView().setItemChecked(position, true);
		onItemClicked(item);
	}
	
	protected void onItemClicked(ShoppingCartItem item) {

		// In consumption modes the details fragment is opened with its extra flag set to true;
		// browsing mode skips rows whose product is null.
		if (getActivity().getIntent().getAction() != null && (getActivity().getIntent().getAction().equals("ACTION_CONSUMTION") ||
				getActivity().getIntent().getAction().equals("ACTION_MULTI_CONSUMTION"))) {
			ProductDetailsFragment detailsFragment = ProductDetailsFragment.newInstance(item.getProduct().getName(), item
					.getProduct().getLmNumber(), true);
			changeFragment(detailsFragment);
		} else {
			if (item.getProduct() != null) {
				ProductDetailsFragment detailsFragment = ProductDetailsFragment.newInstance(item.getProduct().getName(), item
						.getProduct().getLmNumber());
				changeFragment(detailsFragment);
			}
		}
	}

	/**
	 * With entries present it binds the header (when enabled) and the rows. With a null or empty
	 * list it clears the adapter and shows the empty text, yet still shows the header counts and
	 * the empty position-0 item when the header is enabled and countTotal is above zero.
	 */
	protected void populate() {

		// Found in the activity's view tree rather than in the fragment's own view.
		TextView empty = (TextView) getActivity().findViewById(R.id.no_products_found);

		if (response != null && response.getProductEntries() != null && !response.getProductEntries().isEmpty()) {
			if (enableHeader()) {
				bindHeader();
			}
			empty.setVisibility(View.GONE);
			bindData();
		} else {
			adapter.clear();
			empty.setVisibility(View.VISIBLE);

			if (enableHeader()) {
				bindHeader();
				adapter.setHeaderValues(countFiltered, countTotal);

				if (countTotal > 0) {
					adapter.add(new ShoppingCartItem());
				}
			}
		}
	}

	/**
	 * Only acts when the activity layout contains the filter button, and then expects the
	 * secondary toolbar to be present too. The button opens ProductFilterActivity with the current
	 * query; its result comes back in onActivityResult.
	 */
	private void setUpSecondaryToolbar() {
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_secondary);

		TextView adjustFilterButton = (TextView) getActivity().findViewById(R.id.ajust_filter_button);

		if (adjustFilterButton != null) {
			toolbar.setVisibility(View.VISIBLE);
			adjustFilterButton.setVisibility(View.VISIBLE);

			adjustFilterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent i = new Intent(getActivity(), ProductFilterActivity.class);
					i.putExtra(ProductFilterActivity.PARAM_SEARCH_QUERY, getSearchQuery());

					startActivityForResult(i, 0);

				}
			});
		}

	}

	/**
	 * The three-argument form throws, so arguments must be set through the six-argument overload,
	 * which calls the superclass version directly.
	 */
	@Deprecated
	@Override
	protected void setupParams(String title, int productCount, SearchQuery search) {
		throw new RuntimeException("Deprecated call to setupParams");
	}
	
	/**
	 * Reuses a cached response so the list and query options are refreshed without a new fetch.
	 * The receiver is set up again on each resume.
	 */
	@Override
	public void onResume() {		
        super.onResume();

		if (response != null) {
			update();
		}

		setUpSecondaryToolbar();
		SetUpReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver set up in onResume.
		RemoveReceiver();
	}

	/**
	 * Only RESULT_OK with a non-null query extra replaces the search query and fetches again; any
	 * other result keeps the current list.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			if (data.getExtras().get(ProductFilterActivity.PARAM_SEARCH_QUERY) != null) {
				setSearchquery((SearchQuery) data.getExtras().get(ProductFilterActivity.PARAM_SEARCH_QUERY));
				getModelData();
			}
		}
	}

	/**
	 * The fragment is new when this runs, so the bundle these lines write to comes from the
	 * superclass call that precedes them.
	 */
	protected void setupParams(String title, int productCount, SearchQuery search, boolean allowDelete, boolean enableFilter, boolean enableHeader) {
		super.setupParams(title, productCount, search);
		getArguments().putBoolean(PARAM_ALLOW_DELETE, allowDelete);
		getArguments().putBoolean(PARAM_ENABLE_FILTER, enableFilter);
		getArguments().putBoolean(PARAM_ENABLE_HEADER, enableHeader);
	}

	/**
	 * Copies suppliers and product groups from the response into the query, so the filter screen
	 * can offer them, then refills the list.
	 */
	private void update() {

		SearchQuery query = getSearchQuery();
		if (query != null && response != null) {
			query.setAvailableSuppliers(response.getSuppliers());
			query.setAvailableDirectoryGroups(response.getProductGroups());
		}

		populate();
	}


	/**
	 * Registered in SetUpReceiver and unregistered in RemoveReceiver.
	 */
	private BroadcastReceiver broadcastReceiver;

	private void SetUpReceiver() {
		// onResume runs more than once; drop the receiver registered last time
		if (broadcastReceiver != null) {
			RemoveReceiver();
		}

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, android.content.Intent intent) {
				// A broadcast switches the filter to the department from PersistentState and to
				// locally stored products, then fetches again.
				SearchQuery old = getSearchQuery();

				old.setFilteredStorenr(PersistentState.getInstance().getDepartment());
				old.setFilteredExtent(SearchQuery.Extent.LOCALLY_STORED_PRODUCTS);

				setSearchquery(old);
				getModelData();
			}
		};

		// Listens only for the "LME.receiver" action.
		getContext().registerReceiver(broadcastReceiver, new IntentFilter("LME.receiver"));
	}

	private void RemoveReceiver() {
		getContext().unregisterReceiver(broadcastReceiver);
	}



	/**
	 * Sorts ascending by the query's current sort key, which is read on each comparison. For price
	 * it uses the purchase price when the config shows it and the list price otherwise, returning
	 * 1 when the first is greater or equal, so 5 against 3 gives 1 and 5 sorts after 3. Number and
	 * name compare without case. Any other key returns 0, and because Collections.sort is stable
	 * the merged order is then kept.
	 */
	public class ShoppingCartItemComparator implements Comparator<ShoppingCartItem> {

		@Override
		public int compare(ShoppingCartItem object1, ShoppingCartItem object2) {
			switch (getSearchQuery().getFilteredSortBy()) {
			case ITEMPRICE:

				UserConfigResponse config = ApplicationState.getInstance().getUserConfig();

				if (config.getVisIndkoebsPris()) {
					return (object1.getProduct().getPurchasePrice() >= object2.getProduct().getPurchasePrice()) ? 1 : -1;
				} else {
					return (object1.getProduct().getListPrice() >= object2.getProduct().getListPrice()) ? 1 : -1;
				}
			case ITEMNUMBER:
				return object1.getProduct().getProductNumber().compareToIgnoreCase(object2.getProduct().getProductNumber());
				
			case ITEMDESCRIPTION:
				return object1.getProduct().getName().compareToIgnoreCase(object2.getProduct().getName());
				
			default:
				return 0;
			}
		}

	}
}
