/*
 * Hosts a bottom-tab screen that swaps one of five fragments into the content area, chosen by the
 * intent action and the selected tab. onCreate reads the launch extras, wires the tab listener and
 * then selects the starting tab, and each tab selection clears the back stack before calling
 * replaceFragment. For ordinary actions, the basket and info tabs carry badges kept current by
 * cart and message-list observers, which are registered in onResume and removed in onPause.
 * Consumption actions hide the bar and show the stocks list in place of the cart. When internet
 * returns, every cart item's details are refetched and the cart is saved behind a spinner.
 */
package dk.telravio.android.control.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.BottomBarTab;
import com.roughike.bottombar.OnTabSelectListener;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.favourites.FavouritesFragment;
import dk.telravio.android.control.infocenter.InfoCenterFragment;
import dk.telravio.android.control.products.ProductsFragment;
import dk.telravio.android.control.shoppingcart.ShoppingCartFragment;
import dk.telravio.android.control.stocks.StocksListFragment;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.MessageList;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.ProductDetailsResponse;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LmTabActivity extends BaseActivity implements ApplicationState.InternetChangedObserver {


	/**
	 * Intent extra keys. onCreate checks only whether EKSPRES and WORKLIST are present, not their
	 * values, and replaceFragment reuses the same keys as fragment argument names.
	 */
	public static final String NEWADDRESS = "newAddress";
	public static final String WORKLIST = "worklist";
	public static final String EKSPRES = "ekspres";

	private BottomBar bottomBar;

	private ShoppingCart.ShoppingCartObserver cartObserver;
	private MessageList.MessageListObserver messageListObserver;

	/**
	 * Each fragment is created once per activity instance and reused on every tab switch, so
	 * returning to a tab shows the same fragment object.
	 */
	private FavouritesFragment favouritesFragment = FavouritesFragment.createShowLists();
	private InfoCenterFragment infoCenterFragment = InfoCenterFragment.newInstance();
	private ProductsFragment productsFragment = ProductsFragment.newInstance();
	private ShoppingCartFragment shoppingCartFragment = ShoppingCartFragment.newInstance();
	private StocksListFragment stocksListFragment = StocksListFragment.createShowLists();

	/**
	 * One-shot flags: replaceFragment clears each one after copying it into the fragment's
	 * arguments, so only the first fragment shown under the product-hierarchy action receives it.
	 */
	private Boolean ekpressButtonActivated = false;

	private boolean opendFromWorklist = false;

	public static final String ACTION_SELECT_PRODUCT_HIERARCHY = "ACTION_SELECT_PRODUCT_HIERARCHY";

	public static final String ACTION_SELECT_FAVOURITES = "ACTION_SELECT_FAVOURITES";

	public static final String ACTION_SELECT_INFO_CENTER = "ACTION_SELECT_INFO_CENTER";

	public static final String ACTION_SELECT_BASKET = "ACTION_SELECT_BASKET";

	/**
	 * The select variants contain the base string, for example "ACTION_CONSUMTION_STOCKS_SELECT"
	 * contains "ACTION_CONSUMTION". "ACTION_MULTI_CONSUMTION" does not contain
	 * "ACTION_CONSUMTION", so every check must test both base actions.
	 */
	public static final String ACTION_CONSUMTION = "ACTION_CONSUMTION";
	public static final String ACTION_SELECT_CONSUMTION_PRODUCT_HIERARCHY = "ACTION_CONSUMTION_PRODUCT_HIERARCHY_SELECT";
	public static final String ACTION_SELECT_CONSUMTION_FAVOURITES = "ACTION_CONSUMTION_FAVOURITES_SELECT";
	public static final String ACTION_SELECT_CONSUMTION_STOCKS = "ACTION_CONSUMTION_STOCKS_SELECT";

	public static final String ACTION_MULTI_CONSUMTION = "ACTION_MULTI_CONSUMTION";
	public static final String ACTION_SELECT_MULTI_CONSUMTION_PRODUCT_HIERARCHY = "ACTION_MULTI_CONSUMTION_PRODUCT_HIERARCHY_SELECT";
	public static final String ACTION_SELECT_MULTI_CONSUMTION_FAVOURITES = "ACTION_MULTI_CONSUMTION_FAVOURITES_SELECT";
	public static final String ACTION_SELECT_MULTI_CONSUMTION_STOCKS = "ACTION_MULTI_CONSUMTION_STOCKS_SELECT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lmtab_activity);

		// hasExtra tests presence only, so an extra set to false still counts as activated.
		ekpressButtonActivated = getIntent().hasExtra(EKSPRES);
		opendFromWorklist = getIntent().hasExtra(WORKLIST);

		initToolbar();

		// Must run before setupBasket, setupInfoCenter and setCurrentTab, because each of them
		// dereferences bottomBar.
		setupBottomNavigationView();

		// getAction() must be non-null here. For consumption launches the badges are skipped and
		// both observers stay null, which is why onPause and onResume repeat this test before
		// touching them.
		if (!getIntent().getAction().contains(ACTION_CONSUMTION) && !getIntent().getAction().contains(ACTION_MULTI_CONSUMTION)) {
			setupBasket();
			setupInfoCenter();

			cartObserver = new ShoppingCart.ShoppingCartObserver() {
				@Override
				public void shoppingCartChanged() {
					setupBasket();
				}
			};
			messageListObserver = new MessageList.MessageListObserver() {
				@Override
				public void messageListChanged() {
					setupInfoCenter();
				}
			};
		}

		// Tab selection goes through the listener set in setupBottomNavigationView, which performs
		// the fragment swap.
		setCurrentTab(getIntent().getAction());
	}

	@Override
	public void onInternetChanged() {
		// The application context, not the activity, is captured for the saves that run later in
		// the callbacks.
		final Context ctx = getApplicationContext();
		ApplicationState.getInstance().getUserName();
		if (ApplicationState.getInstance().isHasInternet()) {
			String depNumber = null;
			// The department is sent only when express delivery is activated; otherwise the
			// requests get null.
			if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
				depNumber = PersistentState.getInstance().getDepartment();
			}
			// Returns before any dialog is built or any request is sent when ApplicationState
			// reports it is already updated.
			if (ApplicationState.getInstance().isUpdated()) {
				return;
			}
			final ProgressDialog progressDialog = new ProgressDialog(LmTabActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.getting_data));
			progressDialog.setCancelable(false);
			final List<ShoppingCart.ShoppingCartItem> products = PersistentState.getInstance().getShoppingCart().getProducts();
			// One count per cart item, decremented by each callback. With 3 items, the dialog is
			// cancelled by whichever callback runs third.
			final AtomicInteger pending = new AtomicInteger(products.size());
			ApplicationState.getInstance().setLastUpadted();

			// The dialog is shown only when at least one request will be sent. With an empty cart
			// the loop never runs, so nothing would cancel it.
			if (products.size() > 0) {
				progressDialog.show();
			}
			for (final ShoppingCart.ShoppingCartItem shoppingCartItem : products) {
				Services.getInstance().getProductDetailsNoWait(
						shoppingCartItem.getProduct().getLmNumber(),
						shoppingCartItem.getProduct().getEanNumber(),
						depNumber,
						new CallBack<ProductDetailsResponse>() {
							@Override
							public void onSuccess(ProductDetailsResponse response) {
								PersistentState.getInstance().getShoppingCart().updateProduct(shoppingCartItem, response);
								PersistentState.getInstance().getShoppingCart().Save(ctx, ApplicationState.getInstance().getUserName());
								// The non-cancelable dialog closes once the callback of every
								// item has run, whether it succeeded or failed.
								if (pending.decrementAndGet() == 0) {
									progressDialog.cancel();
								}
							}

							@Override
							public boolean onError(Exception ex) {
								// Failures also decrement the count, so a failed item still lets
								// the spinner close.
								if (pending.decrementAndGet() == 0) {
									progressDialog.cancel();
								}
								return false;
							}
						},
						this
				);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Observers are removed under the same action test that registered them in onResume. The
		// internet observer is removed unconditionally.
		if (getIntent() != null && getIntent().getAction() != null &&
				(!getIntent().getAction().contains(ACTION_CONSUMTION) &&
						!getIntent().getAction().contains(ACTION_MULTI_CONSUMTION))) {
			PersistentState.getInstance().getShoppingCart().removeObserver(cartObserver);
			PersistentState.getInstance().getMessageList().removeObserver(messageListObserver);
		}
		ApplicationState.getInstance().removeInternetChangedObserver(this);
	}

	@Override
	protected void onResume() {
		// Registers before super.onResume(), mirroring the removals in onPause.
		if (getIntent() != null && getIntent().getAction() != null &&
				(!getIntent().getAction().contains(ACTION_CONSUMTION) &&
						!getIntent().getAction().contains(ACTION_MULTI_CONSUMTION))) {
			PersistentState.getInstance().getShoppingCart().addObserver(cartObserver);
			PersistentState.getInstance().getMessageList().addObserver(messageListObserver);
		}
		ApplicationState.getInstance().addInternetChangedObserver(this);
		super.onResume();
	}


	private void replaceFragment(Fragment fragment) {
		// Extras are attached only while the action is exactly ACTION_SELECT_PRODUCT_HIERARCHY,
		// and they go onto whichever fragment is being shown. Express takes precedence over
		// worklist. getArguments() must be non-null.
		if (ACTION_SELECT_PRODUCT_HIERARCHY.equals(getIntent().getAction())) {
			if (ekpressButtonActivated) {
				Bundle bundle = fragment.getArguments();
				bundle.putBoolean(EKSPRES, true);
				fragment.setArguments(bundle);
				ekpressButtonActivated = false;
			} else if (opendFromWorklist) {
				Bundle bundle = fragment.getArguments();
				bundle.putBoolean(WORKLIST, true);
				bundle.putBundle(NEWADDRESS, getIntent().getBundleExtra(NEWADDRESS));
				fragment.setArguments(bundle);
				opendFromWorklist = false;
			}

		}

		// replace() without addToBackStack, so the previous tab's fragment is not kept on the back
		// stack.
		getSupportFragmentManager().
				beginTransaction().
				replace(R.id.content, fragment, null).
				commit();
	}

	/**
	 * The bar is made visible first, and only the consumption variants hide it again. Each variant
	 * rewrites the action before selecting its tab, so the listener's equals check sees the base
	 * action; for example, ACTION_SELECT_MULTI_CONSUMTION_STOCKS becomes ACTION_MULTI_CONSUMTION
	 * and the cart tab then shows stocksListFragment. An unmatched action selects no tab here.
	 */
	private void setCurrentTab(String action) {
		bottomBar.setVisibility(View.VISIBLE);
		if (ACTION_SELECT_PRODUCT_HIERARCHY.equals(action)) {
			bottomBar.selectTabWithId(R.id.action_products);
		} else if (ACTION_SELECT_FAVOURITES.equals(action)) {
			bottomBar.selectTabWithId(R.id.action_favorites);
		} else if (ACTION_SELECT_BASKET.equals(action)) {
			bottomBar.selectTabWithId(R.id.action_shoppingcart);
		} else if (ACTION_SELECT_INFO_CENTER.equals(action)) {
			bottomBar.selectTabWithId(R.id.action_info);
		} else if (ACTION_SELECT_CONSUMTION_PRODUCT_HIERARCHY.equals(action)) {
			getIntent().setAction(ACTION_CONSUMTION);
			bottomBar.selectTabWithId(R.id.action_products);
			bottomBar.setVisibility(View.GONE);
		} else if (ACTION_SELECT_CONSUMTION_FAVOURITES.equals(action)) {
			getIntent().setAction(ACTION_CONSUMTION);
			bottomBar.selectTabWithId(R.id.action_favorites);
			bottomBar.setVisibility(View.GONE);
		} else if (ACTION_SELECT_CONSUMTION_STOCKS.equals(action)) {
			getIntent().setAction(ACTION_CONSUMTION);
			bottomBar.selectTabWithId(R.id.action_shoppingcart);
			bottomBar.setVisibility(View.GONE);
		} else if (ACTION_SELECT_MULTI_CONSUMTION_PRODUCT_HIERARCHY.equals(action)) {
			getIntent().setAction(ACTION_MULTI_CONSUMTION);
			bottomBar.selectTabWithId(R.id.action_products);
			bottomBar.setVisibility(View.GONE);
		} else if (ACTION_SELECT_MULTI_CONSUMTION_FAVOURITES.equals(action)) {
			getIntent().setAction(ACTION_MULTI_CONSUMTION);
			bottomBar.selectTabWithId(R.id.action_favorites);
			bottomBar.setVisibility(View.GONE);
		} else if (ACTION_SELECT_MULTI_CONSUMTION_STOCKS.equals(action)) {
			getIntent().setAction(ACTION_MULTI_CONSUMTION);
			bottomBar.selectTabWithId(R.id.action_shoppingcart);
			bottomBar.setVisibility(View.GONE);
		}
	}

	private void setupBasket() {
		BottomBarTab item = bottomBar.getTabWithId(R.id.action_shoppingcart);
		// The badge shows the item count capped at 99; 150 items display 99, and an empty cart
		// removes the badge.
		int prodCount = PersistentState.getInstance().getShoppingCart().getProducts().size();
		if (prodCount > 0) {
			if (prodCount > 99) {
				prodCount = 99;
			}
			item.setBadgeCount(prodCount);
		} else {
			item.removeBadge();
		}
	}

	private void setupBottomNavigationView() {
		bottomBar = (BottomBar) findViewById(R.id.bottom_navigation);
		bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelected(int tabId) {

				// Clear all back-stack entries before switching tabs
				FragmentManager fm = getSupportFragmentManager();
				// popBackStackImmediate returns true while an entry was popped, so the loop ends
				// once the stack is empty.
				while (fm.popBackStackImmediate()) {
					// empty
				}

				switch (tabId) {
					case R.id.action_favorites:
						replaceFragment(favouritesFragment);
						break;
					case R.id.action_info:
						replaceFragment(infoCenterFragment);
						break;
					case R.id.action_products:
						replaceFragment(productsFragment);
						break;
					case R.id.action_shoppingcart:
						// Uses equals rather than contains, so it depends on setCurrentTab having
						// rewritten select variants to the base action.
						if (getIntent().getAction().equals(ACTION_CONSUMTION) || getIntent().getAction().equals(ACTION_MULTI_CONSUMTION)) {
							replaceFragment(stocksListFragment);
						} else {
							replaceFragment(shoppingCartFragment);
						}
						break;
				}
			}
		});
	}

	private void setupInfoCenter() {
		BottomBarTab item = bottomBar.getTabWithId(R.id.action_info);
		// Uses the same cap as the basket badge: 120 unread messages show 99, and zero removes the
		// badge.
		int unreadNbr = PersistentState.getInstance().getMessageList().getNumberOfUnreadTotal();
		if (unreadNbr > 0) {
			if (unreadNbr > 99) {
				unreadNbr = 99;
			}
			item.setBadgeCount(unreadNbr);
		} else {
			item.removeBadge();
		}
	}

}
