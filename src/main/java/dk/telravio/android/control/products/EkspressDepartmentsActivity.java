/*
 * Lets the user choose a department for express delivery. On create it requests express info for
 * the current order settings. If any departments come back, it loads all shops and shows, in a
 * ShopsListFragment, only those whose department number matches an express department.
 * UpdateEkspressDelivery records a choice in PersistentState and ApplicationState. Save and the up
 * button both return RESULT_OK with PARAM_CLOSE and, when available, a status message; the up
 * button first clears the express delivery.
 */
package dk.telravio.android.control.products;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.findshops.ShopsListFragment;
import dk.telravio.android.data.model.Department;
import dk.telravio.android.data.model.EkspressDepartmentStatusMsg;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.ShopsResponse;

import java.util.ArrayList;

public class EkspressDepartmentsActivity extends BaseActivity {

	public final static String PARAM_CLOSE = "PARAM_CLOSE";
	public final static String PARAM_MSG = "PARAM_MSG";
	public final static String PARAM_SUCCESS = "PARAM_SUCCESS";

	/**
	 * Filled by the express-info callback; UpdateEkspressDelivery loops over it, so it must have
	 * arrived first.
	 */
	private ArrayList<Department> ekspressDepartments;
	private ArrayList<ShopsResponse.Shop> shopArrayList;
	private ArrayList<ShopsResponse.Shop> departmentsFound;
	private ShopsListFragment shopsListFragment;
	/**
	 * The chosen department, whose first status message is returned on close.
	 */
	private Department department;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findshops);
		initToolbar();
		setTitle(getString(R.string.ekspress_department_title_chosse_department));
		getEkspresInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_save, menu);
		toolbar.setNavigationIcon(R.drawable.ic_menu_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id)
		{

			/* upButton pressed cancels the Ekspress-delivery. */
			case android.R.id.home:
				// Cancelling clears the delivery and the department before closing, so the close
				// flag then depends only on whether an address is still stored.
				PersistentState.getInstance().clearEkspressDelivery();
				ApplicationState.getInstance().setDepartment(null);
				CloseActivity();
				return true;

			case R.id.menu_save:
				CloseActivity();
				return true;

		}
		return super.onOptionsItemSelected(item);
	}

	private void CloseActivity() {
		Intent intent = getIntent();
		// Reduces to "activated or no address stored": it is false only when delivery is off but
		// an address remains.
		boolean canCloseCleanly =
			(PersistentState.getInstance().isEkspressDeliveryActivated() || (!PersistentState.getInstance().isEkspressDeliveryActivated()
				&& PersistentState.getInstance().getEkspressDeliveryAddress() == null));

		intent.putExtra(PARAM_CLOSE, canCloseCleanly);

		setResult(RESULT_OK, intent);
		// Only the first status message is returned, and only when the department has at least
		// one.
		if (department != null && department.getStatusMessages() != null && department.getStatusMessages().size() != 0) {
			intent.putExtra(PARAM_MSG, ((EkspressDepartmentStatusMsg) department.getStatusMessages().get(0)).getMessage());
		}
		finish();
	}

	/**
	 * Get the ekspress information from back-end.
	 */
	private void getEkspresInfo() {
		OrderSettings orderSettings = ApplicationState.getInstance().getOrderSettings();

		Services.getInstance()
			.getEkspressInfo(
				orderSettings, new CallBack<EkspressResponse>() {

					@Override
					public void onSuccess(EkspressResponse result) {
						ekspressDepartments = result.getDepartments();
						// Starts from the department already held in ApplicationState, so closing
						// without a new choice still returns that department's message.
						department = ApplicationState.getInstance().getDepartment();
						// With no express departments, no shops are fetched and no list is shown.
						if (ekspressDepartments != null && !ekspressDepartments.isEmpty()) {
							getShopsData();
						}
					}
				}, this);
	}

	private void getShopsData() {
		Services.getInstance()
			.getShops(
				new CallBack<ShopsResponse>() {

					@Override
					public void onSuccess(ShopsResponse result) {
						shopArrayList = new ArrayList<>(result.getShops());
						departmentsFound = new ArrayList<>();
						// Matches shops to departments by department number; results follow the
						// order of the express department list, and a shop is added once for each
						// department that matches it.
						for (Department dep : ekspressDepartments)
						{
							for (ShopsResponse.Shop shop : shopArrayList)
							{
								if (shop.getAfdnr().equals(dep.getDepartment())) {
									departmentsFound.add(shop);
								}
							}
						}
						shopsListFragment = ShopsListFragment.newInstance(departmentsFound, null, true);

						// commitAllowingStateLoss lets the fragment be shown even if the response
						// arrives after the activity has saved its state.
						getSupportFragmentManager().beginTransaction().replace(R.id.content, shopsListFragment, null).commitAllowingStateLoss();
					}
				}, this
				);

	}

	/**
	 * Update ekspress delivery based on selected department.
	 * 
	 * @param department
	 */
	public void UpdateEkspressDelivery(String department) {
		// Delivery is marked active for the given department before the lookup, and this happens
		// even if no department matches; if several match, the last one wins.
		PersistentState.getInstance().setEkspresDelivery(true, department);
		for (Department dep : ekspressDepartments)
		{
			if (dep.getDepartment() != null && dep.getDepartment().equals(department)) {
				this.department = dep;
				ApplicationState.getInstance().setDepartment(dep);
			}
		}
	}
}
