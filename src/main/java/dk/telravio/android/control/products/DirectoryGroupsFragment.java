/*
 * Lists the directory groups for a catalogue search query and lets the user drill into sub-groups
 * or into a product list, or change the query through a filter screen. onCreate attaches an
 * adapter and sends the backend request, and the callback replaces the adapter's contents.
 * onResume shows the shared filter button and wires it to this fragment's query. A query returned
 * by the filter screen replaces the current one and reloads the list. The query created in
 * newInstance is the state handed on to child fragments and to the filter activity.
 */
package dk.telravio.android.control.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.AbstractSearchFragment;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.request.ProductListRequest;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.response.DirectoryGroupsResponse;
import dk.telravio.android.view.Converter;
import dk.telravio.android.view.LMListAdapter;

public class DirectoryGroupsFragment
                extends
                AbstractSearchFragment {

	/* ************************************************************************************************************
	 * PRIVATE MEMBERS
	 * ***********************************************************************************************************
	 */
	private LMListAdapter<DirectoryGroupsResponse.DirectoryGroupsEntry> adapter;

	/* ************************************************************************************************************
	 * PUBLIC METHODS
	 * ***********************************************************************************************************
	 */

	public static DirectoryGroupsFragment newInstance(String title, int directoryId, int directoryGroupId, String filteredStorenr) {
		DirectoryGroupsFragment fragment = new DirectoryGroupsFragment();
		// The query combines the directory id, the group id and the store filter.
		fragment.setupParams(title, 0,
			SearchQuery.createWithDirs(directoryId, directoryGroupId, filteredStorenr)
			);

		return fragment;
	}

	/* ************************************************************************************************************
	 * ABSTRACT METHODS IMPLEMENTATION
	 * ***********************************************************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**
		 * Setup the converter for this view.
		 */
		Converter<DirectoryGroupsResponse.DirectoryGroupsEntry> converter =
			new Converter<DirectoryGroupsResponse.DirectoryGroupsEntry>() {

				// The converter tells the adapter which text and image to show for each entry.
				@Override
				public String getName(DirectoryGroupsResponse.DirectoryGroupsEntry entity) {
					return entity.getName();
				}

				@Override
				public String getImageUrl(DirectoryGroupsResponse.DirectoryGroupsEntry entity) {
					return entity.getPictureUrl();
				}
			};

		/**
		 * Initialize the list adapter.
		 */
		adapter = new LMListAdapter<DirectoryGroupsResponse.DirectoryGroupsEntry>(getActivity(), converter);
		// The adapter is attached before the request is sent, so the asynchronous result fills a
		// list that is already on screen.
		setListAdapter(adapter);

		/**
		 * Retrieve the data.
		 */
		getModelData();

	}

	/*
	 * (non-Javadoc)
	 * @see dk.telravio.android.control.fragments.AbstractFragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The button lives in the activity, so its listener is reassigned on each resume to point
		// at the fragment now visible.
		setUpFilter();
	}

	/**
	 * Sets up the filter.
	 */
	private void setUpFilter()
	{
		TextView filterBtn = (TextView) getActivity().findViewById(R.id.ajust_filter_button);
		filterBtn.setVisibility(View.VISIBLE);

		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProductFilterActivity.class);
				// The current query goes to the filter screen, together with a flag that the call
				// comes from the catalogue.
				intent.putExtra(ProductFilterActivity.PARAM_SEARCH_QUERY, getSearchQuery());
				intent.putExtra(ProductFilterActivity.PARAM_FROM_KATALOG, true);
				startActivityForResult(intent, 0);
			}
		});
	}

	/*
	 * (non-Javadoc)
	 * @see dk.telravio.android.control.fragments.AbstractFragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with a non-null query replaces the current query and reloads the
		// groups.
		if (resultCode == Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			if ((data.getExtras().get(ProductFilterActivity.PARAM_SEARCH_QUERY)) != null)
			{
				setSearchquery((SearchQuery) data.getExtras().get(ProductFilterActivity.PARAM_SEARCH_QUERY));
				getModelData();
			}
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		drillDown(position);
	}

	private void drillDown(int selectedPosition) {
		AbstractSearchFragment newFragment;

		DirectoryGroupsResponse.DirectoryGroupsEntry entry = (DirectoryGroupsResponse.DirectoryGroupsEntry) adapter.getItem(selectedPosition);
		// A department filter held in PersistentState takes precedence; when it is null, the store
		// number from this fragment's query is passed on.
		String filteredStorenr = PersistentState.getInstance().getFilterDepartment() == null ?
			getSearchQuery().getFilteredStorenr() : PersistentState.getInstance().getFilterDepartment();
		// Groups with sub-groups open another instance of this fragment; leaf groups open a
		// product list for the same directory, group and store filter.
		if (entry.hasSubGroups()) {
			// Marks the tapped row as checked before the next fragment is shown.
			getListView().setItemChecked(selectedPosition, true);

			newFragment = DirectoryGroupsFragment.newInstance(entry.getName(), entry.getDirectoryId(),
				entry.getDirectoryGroupId(), filteredStorenr
				);
		} else {
			newFragment = ProductListFragment.newInstance(
				entry.getName(),
				SearchQuery.createWithDirs(entry.getDirectoryId(), entry.getDirectoryGroupId(), filteredStorenr));
		}

		changeFragment(newFragment);
	}

	/**
	 * Get the list data from backend and populate the model.
	 */
	private void getModelData() {
		CallBack<DirectoryGroupsResponse> callBack = new CallBack<DirectoryGroupsResponse>() {
			@Override
			public void onSuccess(DirectoryGroupsResponse result) {
				populate(result);
			}
		};

		/**
		 * Send the request.
		 */
		Services.getInstance()
			.getDirectoryGroups(
				new ProductListRequest(getSearchQuery()), callBack, getActivity());
	}

	/**
	 * Update the view with the data provided
	 * 
	 * @param response Contains the directory group entries.
	 */
	private void populate(DirectoryGroupsResponse response) {
		// Clearing first makes each response replace the list instead of appending, which matters
		// when a filter change reloads the data.
		adapter.clear();
		adapter.addAll(response.getDirectoryGroupsEntries());
	}
}
