package dk.telravio.android.control.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.AbstractSearchFragment;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.order.OrderGetManualAddressActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.request.SearchQuery;
import dk.telravio.android.json.model.response.DirectoriesResponse;
import dk.telravio.android.view.Converter;
import dk.telravio.android.view.EkspresseliveryDialog;
import dk.telravio.android.view.LMListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Root of the products tab. Lists the catalogues; tapping one opens its directory groups. The
 * secondary toolbar carries the express delivery switch, and the "ekspres" and "worklist"
 * arguments from LmTabActivity open the express delivery address screen once.
 */
public class ProductsFragment extends AbstractSearchFragment {

	/**
	 * Boolean extra read by OrderGetManualAddressActivity.
	 */
	private static String KEY_Ekspress = "Ekspress";

	private LMListAdapter<DirectoriesResponse.DirectoryEntry> adapter;
	private Switch toggle;

	public static ProductsFragment newInstance() {
		ProductsFragment fragment = new ProductsFragment();
		// setupParams leaves a non-null arguments Bundle, which LmTabActivity adds its extras to.
		fragment.setupParams(null, R.string.products_title, new SearchQuery());
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Converter<DirectoriesResponse.DirectoryEntry> converter = new Converter<DirectoriesResponse.DirectoryEntry>() {
			@Override
			public String getName(DirectoriesResponse.DirectoryEntry entity) {
				return entity.getName();
			}

			@Override
			public String getImageUrl(DirectoriesResponse.DirectoryEntry entity) {
				return entity.getPictureUrl();
			}
		};

		adapter = new LMListAdapter<DirectoriesResponse.DirectoryEntry>(getActivity(), converter);
		setListAdapter(adapter);

		getModelData();
	}

	@Override
	public void onResume() {
		super.onResume();
		setUpSecondaryToolbar();
		openEkspressDeliveryFromArguments();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		DirectoriesResponse.DirectoryEntry entry = adapter.getItem(position);
		// Same store rule as DirectoryGroupsFragment: a stored filter department wins.
		String filteredStorenr = PersistentState.getInstance().getFilterDepartment() == null ?
			getSearchQuery().getFilteredStorenr() : PersistentState.getInstance().getFilterDepartment();
		changeFragment(DirectoryGroupsFragment.newInstance(entry.getName(), entry.getDirectoryId(),
			entry.getDirectoryGroupId(), filteredStorenr));
	}

	private void getModelData() {
		Services.getInstance().getDirectories(new CallBack<DirectoriesResponse>() {
			@Override
			public void onSuccess(DirectoriesResponse response) {
				ArrayList<DirectoriesResponse.DirectoryEntry> entries = new ArrayList<>(response.getDirectoryEntries());
				Collections.sort(entries, new Comparator<DirectoriesResponse.DirectoryEntry>() {
					@Override
					public int compare(DirectoriesResponse.DirectoryEntry a, DirectoriesResponse.DirectoryEntry b) {
						return Integer.compare(a.getDisplayOrder(), b.getDisplayOrder());
					}
				});
				adapter.clear();
				adapter.addAll(entries);
			}
		}, getActivity());
	}

	/**
	 * The arguments are consumed, so the address screen opens only once. Checking the switch opens
	 * it through the switch's listener, as if the user had turned express delivery on.
	 */
	private void openEkspressDeliveryFromArguments() {
		Bundle bundle = getArguments();
		if (!bundle.getBoolean(LmTabActivity.EKSPRES) && !bundle.getBoolean(LmTabActivity.WORKLIST)) {
			return;
		}
		bundle.remove(LmTabActivity.EKSPRES);
		if (toggle.isChecked()) {
			openEkspressDelivery();
		} else {
			toggle.setChecked(true);
		}
	}

	private void setUpSecondaryToolbar() {
		Toolbar secondaryToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_secondary);
		secondaryToolbar.setVisibility(View.VISIBLE);
		if (secondaryToolbar.getMenu().findItem(R.id.menu_ekspresswitch) == null) {
			secondaryToolbar.inflateMenu(R.menu.menu_switch_ekspress);
		}

		toggle = (Switch) getActivity().findViewById(R.id.switch1);
		final boolean isActivated = PersistentState.getInstance().isEkspressDeliveryActivated();
		// The switch is shared with other tabs; their listener must not react to this sync.
		toggle.setOnCheckedChangeListener(null);
		toggle.setChecked(isActivated);

		final TextView toggleText = (TextView) getActivity().findViewById(R.id.switchText);
		toggleText.setTextColor(getResources().getColor(isActivated ? R.color.blue_gray : R.color.light_gray));
		toggleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEkspressDelivery();
			}
		});
		toggleText.setEnabled(isActivated);

		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					toggleText.setEnabled(true);
					toggleText.setTextColor(getResources().getColor(R.color.blue_gray));
					openEkspressDelivery();
				} else {
					toggleText.setEnabled(false);
					toggleText.setTextColor(getResources().getColor(R.color.light_gray));
					PersistentState.getInstance().clearEkspressDelivery();
					ApplicationState.getInstance().setDepartment(null);
				}
			}
		});

		TextView filterBtn = (TextView) getActivity().findViewById(R.id.ajust_filter_button);
		filterBtn.setVisibility(View.VISIBLE);
		filterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProductFilterActivity.class);
				intent.putExtra(ProductFilterActivity.PARAM_SEARCH_QUERY, getSearchQuery());
				intent.putExtra(ProductFilterActivity.PARAM_FROM_KATALOG, true);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Coming from a work note, the address screen gets its address bundle; the worklist arguments
	 * are consumed here.
	 */
	private void openEkspressDelivery() {
		Intent intent = new Intent();
		intent.putExtra(KEY_Ekspress, true);
		Bundle bundle = getArguments();
		if (bundle.getBoolean(LmTabActivity.WORKLIST)) {
			intent.putExtra(LmTabActivity.WORKLIST, true);
			intent.putExtra(LmTabActivity.NEWADDRESS, bundle.getBundle(LmTabActivity.NEWADDRESS));
			bundle.remove(LmTabActivity.WORKLIST);
			bundle.remove(LmTabActivity.NEWADDRESS);
		}
		intent.setClass(getActivity(), OrderGetManualAddressActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data.getExtras().get(ProductFilterActivity.PARAM_SEARCH_QUERY) != null) {
				setSearchquery((SearchQuery) data.getExtras().get(ProductFilterActivity.PARAM_SEARCH_QUERY));
			}
			if (data.getExtras().get(EkspressDepartmentsActivity.PARAM_SUCCESS) != null) {
				boolean isPossible = (Boolean) data.getExtras().get(EkspressDepartmentsActivity.PARAM_SUCCESS);
				String remark = (String) data.getExtras().get(EkspressDepartmentsActivity.PARAM_MSG);
				new EkspresseliveryDialog(this, null, null, getContext(), isPossible, remark).show();
			}
		}
		if (requestCode == 0) {
			Toggle();
		}
	}

	/**
	 * Sets the switch to the stored express state; its listener clears the state when it turns
	 * off.
	 */
	public void Toggle() {
		if (toggle != null) {
			toggle.setChecked(PersistentState.getInstance().isEkspressDeliveryActivated());
		}
	}
}
