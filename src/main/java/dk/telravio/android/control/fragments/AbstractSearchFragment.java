/*
 * Adds a search menu and a barcode-scan menu to list fragments whose arguments carry a
 * SearchQuery. Search opens ProductSearchActivity with the current query. Scan starts a barcode
 * scanner by intent and offers an install dialog when no app handles it. A successful scan builds
 * a new query and a ProductListFragment, which waits in the fragment field until onResume swaps it
 * in and clears the field. onResume also makes this fragment's query the app-wide one in
 * ApplicationState.
 */
package dk.telravio.android.control.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import dk.telravio.android.R;
import dk.telravio.android.control.products.ProductFilterActivity;
import dk.telravio.android.control.products.ProductListFragment;
import dk.telravio.android.control.products.ProductSearchActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.json.model.request.SearchQuery;

public abstract class AbstractSearchFragment extends AbstractListFragment {

	private static final String PARAM_SEARCH = "search";

	protected Fragment fragment = null;

	/**
	 * The two-argument form always throws, so every subclass must supply a query through the
	 * three-argument overload.
	 */
	@Deprecated
	@Override
	protected void setupParams(String title, int titleId) {
		throw new RuntimeException("Deprecated call to setupParams");
	};

	protected void setupParams(String title, int titleId, SearchQuery query) {
		// The superclass has just created the arguments bundle, so getArguments is non-null on the
		// next line.
		super.setupParams(title, titleId);
		getArguments().putSerializable(PARAM_SEARCH, query);
	}

	protected SearchQuery getSearchQuery() {
		if (getArguments() != null && getArguments().containsKey(PARAM_SEARCH))
			return (SearchQuery) this.getArguments().getSerializable(PARAM_SEARCH);
		// Without a stored query, a fresh empty one is returned, so null comes back only when a
		// null was stored explicitly.
		return new SearchQuery();
	}

	/**
	 * Creates a bundle when none exists, so this works even on an instance built without
	 * setupParams.
	 */
	protected void setSearchquery(SearchQuery query) {
		if (getArguments() == null) {
			setArguments(new Bundle());
		}
		getArguments().putSerializable(PARAM_SEARCH, query);
	}

	@Override
	public void onResume() {
		super.onResume();
		final SearchQuery query = getSearchQuery();
		if (query != null) {
			ApplicationState.getInstance().setSearchQuery(query);
		}
		// The list fragment built in onActivityResult is shown here, once the fragment is resumed,
		// and the field is then cleared so a later resume does not swap it in again.
		if (fragment != null) {
			FirebaseHelper.setScreenName(getActivity(), getString(R.string.track_search_result));
			changeFragment(fragment);
			fragment = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_search, menu);
		inflater.inflate(R.menu.menu_scan, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		final SearchQuery query = getSearchQuery();
		// Both items are hidden only when the stored query is null.
		menu.findItem(R.id.menu_search).setVisible(query != null);
		menu.findItem(R.id.menu_scan).setVisible(query != null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_scan:
			try {
				// Request code 0 is also used for search, so onActivityResult tells the two apart
				// only by the SCAN_RESULT extra.
				startActivityForResult(new Intent(getString(R.string.barcode_open_url)), 0);
			} catch (ActivityNotFoundException e) {
				showDownloadDialog();
			}
			return true;
		case R.id.menu_search:
			FirebaseHelper.registerEvent(getContext(), getString(R.string.track_ekspressdelivery));
			Intent intent = new Intent().setClass(getActivity(), ProductSearchActivity.class);
			intent.putExtra(ProductFilterActivity.PARAM_SEARCH_QUERY, getSearchQuery());
			startActivityForResult(intent, 0);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showDownloadDialog() {
		AlertDialog.Builder downloadDialog = new AlertDialog.Builder(getActivity());
		downloadDialog.setTitle(R.string.barcode_download_zxing);
		downloadDialog.setMessage(R.string.barcode_install_zxing);
		downloadDialog.setIcon(android.R.drawable.ic_dialog_alert);
		downloadDialog.setPositiveButton(R.string.shop_detail_error_yes_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(getString(R.string.barcode_zxing_market)));
						// If no app can open the store link, the direct download link is tried
						// instead.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Intent intentDownload = new Intent(Intent.ACTION_VIEW,
									Uri.parse(getString(R.string.barcode_zxing_direct)));
							startActivity(intentDownload);
						}
					}
				});
		downloadDialog.setNegativeButton(R.string.shop_detail_error_no_button, null);
		downloadDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// -1 is Activity.RESULT_OK, so a cancelled scan or search changes nothing.
		if (resultCode == -1) {
			if (intent.getStringExtra("SCAN_RESULT") != null) {
				final String barCode = intent.getStringExtra("SCAN_RESULT");

				final SearchQuery query = new SearchQuery();
				query.setFilteredExtent(SearchQuery.Extent.ALL_PRODUCTS);
				query.setSearchTerm(barCode);
				// With express delivery active, the search is narrowed to stock in the saved
				// department and is published to ApplicationState right away.
				if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
					query.setFilteredStorenr(PersistentState.getInstance().getDepartment());
					query.setFilteredExtent(SearchQuery.Extent.LOCALLY_STORED_PRODUCTS);
					ApplicationState.getInstance().setSearchQuery(query);
				}
				// This is not shown yet; onResume performs the swap.
				this.fragment = ProductListFragment.newInstance(barCode, query);

			}
		}
	}
}
