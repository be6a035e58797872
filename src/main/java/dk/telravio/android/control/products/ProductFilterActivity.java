/*
 * Screen that edits a SearchQuery received in the launching intent and returns it with the chosen
 * filters as the activity result. onCreate reads the query and the user config, initGUI fills the
 * spinners and check views from the query and from PersistentState, and initListeners makes the
 * three check views act as one exclusive choice. When the OK menu item is pressed,
 * onOptionsItemSelected reads the widgets back, writes the chosen extent and store into
 * PersistentState, and puts the updated query into the result intent.
 */
package dk.telravio.android.control.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMFilterUtils;
import dk.telravio.android.fwk.LMPreferenceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.request.SearchQuery.Extent;
import dk.telravio.android.json.model.request.SearchQuery.Sortorder;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class ProductFilterActivity extends BaseActivity {
	/**
	 * Intent extra keys: the query travels in both directions under PARAM_SEARCH_QUERY; only the
	 * presence of PARAM_FROM_KATALOG is checked, never its value.
	 */
	public static String PARAM_SEARCH_QUERY="searchQuery";
	public static String PARAM_FROM_KATALOG="fromKatalog";

	private CheckedTextView ctvAll, ctvC, ctvLocal;
	private TextView tvStore;
	private Spinner spStore, spSupplier, spProductgroup, spSort;
	private UserConfigResponse userConfig;
	private SearchQuery searchQuery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		FirebaseHelper.setScreenName(this, getString(R.string.track_filter));
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.product_filter);
		
	    initToolbar();
	    setTitle("Filter");
	    
	    ctvAll=(CheckedTextView)findViewById(R.id.ctv_All);
	    ctvC=(CheckedTextView)findViewById(R.id.ctv_C);
	    ctvLocal=(CheckedTextView)findViewById(R.id.ctv_Local);
	    
	    tvStore=(TextView)findViewById(R.id.textViewStore);
	    spStore=(Spinner)findViewById(R.id.spStore);
	    spSupplier=(Spinner)findViewById(R.id.spSupplier);
	    spProductgroup=(Spinner)findViewById(R.id.spProductgroup);
	    spSort=(Spinner)findViewById(R.id.spSort);
	    
	    userConfig=ApplicationState.getInstance().getUserConfig();
	    
	    // Assumes the launching intent carries extras; a missing query falls through to finish()
	    // below.
	    searchQuery=(SearchQuery) getIntent().getExtras().get(PARAM_SEARCH_QUERY);
	    // Coming from the catalogue leaves only the extent choice and store spinner visible; the
	    // hidden spinners are still filled and read back on OK.
	    if (getIntent().getExtras().get(PARAM_FROM_KATALOG)!=null){
	    	findViewById(R.id.textView2).setVisibility(View.GONE);
	    	findViewById(R.id.textView3).setVisibility(View.GONE);
	    	findViewById(R.id.textView4).setVisibility(View.GONE);
			spSupplier.setVisibility(View.GONE);
			spProductgroup.setVisibility(View.GONE);
			spSort.setVisibility(View.GONE);
	    }
		if (searchQuery!=null){
		    initGUI();
			initListeners();
		} else {
			finish();
		}		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		return super.onCreateOptionsMenu(menu);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.menu_ok){
			// Exactly one of the three views is expected to be checked; if none is, the extent
			// stays unchanged. ALL and C clear the remembered store, while local sets it a few
			// lines below.
			if (ctvAll.isChecked()){
				PersistentState.getInstance().setDefaultExtent(Extent.ALL_PRODUCTS);
				searchQuery.setFilteredExtent(Extent.ALL_PRODUCTS);
				PersistentState.getInstance().setFilterDepartment(null);
			} else if (ctvC.isChecked()){
				PersistentState.getInstance().setDefaultExtent(Extent.CMARKED_PRODUCTS);
				searchQuery.setFilteredExtent(Extent.CMARKED_PRODUCTS);
				PersistentState.getInstance().setFilterDepartment(null);
			} else if (ctvLocal.isChecked()){
				PersistentState.getInstance().setDefaultExtent(Extent.LOCALLY_STORED_PRODUCTS);
				searchQuery.setFilteredExtent(Extent.LOCALLY_STORED_PRODUCTS);
			}
			// Persists the extent just set so initGUI preselects it on the next visit.
			PersistentState.getInstance().save_defaultextent();
			
			if (ctvLocal.isChecked()){
				// Maps the selected store name back to its key in the stores map, e.g. a name
				// "Main" with entry "12"->"Main" yields "12".
				searchQuery.setFilteredStorenr(LMPreferenceUtils.getKeyFromValue(spStore.getSelectedItem().toString(), userConfig.getStores()));
				PersistentState.getInstance().setFilterDepartment(searchQuery.getFilteredStorenr());
			}
			// Position 0 is the "Alle" entry, stored as an empty supplier meaning no supplier
			// filter.
			if (spSupplier.getSelectedItemPosition()==0){
				searchQuery.setFilteredSupplier("");
			} else {
				if (spSupplier.getSelectedItem()!=null){
				    searchQuery.setFilteredSupplier(spSupplier.getSelectedItem().toString());
				}
			}
			// Position 0 ("Alle") becomes group id 0. Other positions are shifted by one for that
			// entry, so position 3 reads element 2 of the available groups and parses its key as
			// an int; this matches the spinner only while getAvailableDirectoryGroups returns the
			// list that initGUI sorted.
			if (spProductgroup.getSelectedItemPosition()==0){
				searchQuery.setFilteredDirectoryGroupId(0);
			} else {
				if (spProductgroup.getSelectedItem()!=null){
					searchQuery.setFilteredDirectoryGroupId(Integer.valueOf(searchQuery.getAvailableDirectoryGroups().get(spProductgroup.getSelectedItemPosition()-1).getKey()));
				}
			}

			if (spSort.getSelectedItem()!=null){
				// The sort spinner lists getSortorderStrArray, so a position is taken to equal the
				// enum ordinal.
				searchQuery.setFilteredSortBy(Sortorder.values()[spSort.getSelectedItemPosition()]);
			}
			
			// Reuses the incoming intent so the caller gets back its own extras plus the updated
			// query.
			Intent returnIntent=getIntent();
			returnIntent.putExtra(PARAM_SEARCH_QUERY, searchQuery);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initGUI(){		
		// Preselects the extent from PersistentState rather than from the query's own extent.
		ctvAll.setChecked(PersistentState.getInstance().getDefaultExtent() == Extent.ALL_PRODUCTS);
		ctvC.setChecked(PersistentState.getInstance().getDefaultExtent() == Extent.CMARKED_PRODUCTS);
		ctvLocal.setChecked(PersistentState.getInstance().getDefaultExtent() == Extent.LOCALLY_STORED_PRODUCTS);

		String[] suppliers=LMFilterUtils.stringArrayListToStringArray(searchQuery.getAvailableSuppliers(), true);
		Arrays.sort(suppliers,String.CASE_INSENSITIVE_ORDER);
		// Slot 0 is labelled "Alle" after sorting, which onOptionsItemSelected reads as no
		// supplier filter.
		suppliers[0]="Alle"; 

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, suppliers);
		adapter.setDropDownViewResource(R.layout.simple_list_item_checked);
		spSupplier.setAdapter(adapter);
		LMFilterUtils.setSelected(spSupplier, searchQuery.getFilteredSupplier());

		ArrayList<KeyValuePair> values=searchQuery.getAvailableDirectoryGroups();
		// Sorts the group list in place by name, case-insensitively, so the spinner order and the
		// index lookup in onOptionsItemSelected agree.
		Collections.sort(values, new KeyValuePairComparator());
		String[] pgroups=new String[values.size()+1];
		pgroups[0]="Alle";
		for (int i=0; i<values.size(); i++){
			pgroups[i+1]=values.get(i).getValue();
		}		
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, pgroups);
		adapter.setDropDownViewResource(R.layout.simple_list_item_checked);
		spProductgroup.setAdapter(adapter);
		// Looks up the name of the currently filtered group id to preselect it.
		LMFilterUtils.setSelected(spProductgroup,KeyValuePair.getValueFromKey(searchQuery.getAvailableDirectoryGroups(), String.valueOf(searchQuery.getFilteredDirectoryGroupId())));

		String[] stores=new String[userConfig.getStores().size()];
		int i=0;
		for (Map.Entry<String, String> entry : userConfig.getStores().entrySet()) {
			stores[i++]=entry.getValue();
		}
		// Store names are sorted case-sensitively, unlike suppliers and groups.
		Arrays.sort(stores);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stores);
		adapter.setDropDownViewResource(R.layout.simple_list_item_checked);
		spStore.setAdapter(adapter);		
		// Store preselection: with no filtered store the user's default delivery store is used;
		// otherwise the store remembered in PersistentState takes precedence over the one in the
		// query.
		if (searchQuery.getFilteredStorenr().equals("")){
			LMFilterUtils.setSelected(spStore, userConfig.getDefaultDeliveryStoreValue());
		} else {
			if (PersistentState.getInstance().getFilterDepartment()==null){
				LMFilterUtils.setSelected(spStore, LMPreferenceUtils.getValueFromKey(searchQuery.getFilteredStorenr(), userConfig.getStores()));
			} else {
				LMFilterUtils.setSelected(spStore, LMPreferenceUtils.getValueFromKey(PersistentState.getInstance().getFilterDepartment(), userConfig.getStores()));
			}
		}
		// The store row is shown only for the locally stored extent, matching the click listeners
		// below.
		if (PersistentState.getInstance().getDefaultExtent()== Extent.LOCALLY_STORED_PRODUCTS){
			tvStore.setVisibility(View.VISIBLE);
			spStore.setVisibility(View.VISIBLE);
		} else {
			tvStore.setVisibility(View.GONE);
			spStore.setVisibility(View.GONE);
		}
		
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, searchQuery.getSortorderStrArray());
		adapter.setDropDownViewResource(R.layout.simple_list_item_checked);
		spSort.setAdapter(adapter);
		// Selects the label at the ordinal of the current sort order, the same index mapping used
		// when reading it back.
		LMFilterUtils.setSelected(spSort, searchQuery.getSortorderStrArray()[searchQuery.getFilteredSortBy().ordinal()]);
	}
	
	private void initListeners(){
		// Each click checks its own view and unchecks the other two, giving radio-button
		// behaviour.
		ctvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctvAll.setChecked(true);
				ctvC.setChecked(false);
				ctvLocal.setChecked(false);
				tvStore.setVisibility(View.GONE);
				spStore.setVisibility(View.GONE);				
			}
		});
		ctvC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctvAll.setChecked(false);
				ctvC.setChecked(true);
				ctvLocal.setChecked(false);
				tvStore.setVisibility(View.GONE);
				spStore.setVisibility(View.GONE);				
			}
		});
		ctvLocal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctvAll.setChecked(false);
				ctvC.setChecked(false);
				ctvLocal.setChecked(true);
				// Only the local extent needs a store, so only this choice reveals the store row.
				tvStore.setVisibility(View.VISIBLE);
				spStore.setVisibility(View.VISIBLE);				
			}
		});
	}
	
	/**
	 * Orders pairs by their display value ignoring case, so groups appear alphabetically in the
	 * spinner.
	 */
	private class KeyValuePairComparator implements Comparator<KeyValuePair> {
		@Override
		public int compare(KeyValuePair a, KeyValuePair b) {
			return a.getValue().compareToIgnoreCase(b.getValue());
		}
	}		
}
