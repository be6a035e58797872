/*
 * Shows the workers from the WorkerList extra in a list and returns the one tapped. The current
 * WorkerId extra is passed to the adapter so that worker is marked. Tapping a row sends that row's
 * id and name back under WorkerId and WorkerName with RESULT_OK and closes the screen.
 */
package dk.telravio.android.control.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.json.model.response.MobilMontoerItemView;
import dk.telravio.android.json.model.response.MobilMontoerListView;

public class WorkConsumptionHourWorkerChooserActivity extends BaseActivity{
	private MobilMontoerListView montorList;
	private int workerId;
	private String workerName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_ordertype_base);
		
	
		montorList = (MobilMontoerListView) getIntent().getExtras().get("WorkerList");
		// getInt yields 0 when the key is absent, so then no row is marked unless a worker has id
		// 0.
		workerId = getIntent().getExtras().getInt("WorkerId");
		
		initToolbar();
		this.setTitle("Vælg Montør");
		
		final ListView orderView = (ListView) findViewById(R.id.list_view_order_ordertype);
		
		orderView.setAdapter(new WorkConsumptionHourWorkerChooserAdapter(this, montorList.getMontoerer(), workerId));
		orderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				
				// The position indexes the same list the adapter was built from, so the tapped row
				// and the returned worker line up.
				workerId = montorList.getMontoerer().get(position).getMontoerId();
				workerName = montorList.getMontoerer().get(position).getMontoerNavn();
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra("WorkerId", workerId);
				resultIntent.putExtra("WorkerName", workerName);
				setResult(Activity.RESULT_OK,resultIntent);	
				finish();				
			}
		});
		
	}
}
