/*
 * Shows a list of key/value pairs passed in through the launching Intent and hands the tapped pair
 * back to the caller. onCreate reads the extras "Track", "KeyValPairList" and "Title" and fills
 * the list view through LMKeyValuePairListChooserAdapter. A tap puts the chosen key and value into
 * the result as "SelectedKey" and "SelectedValue" with RESULT_OK, then finishes.
 */
package dk.telravio.android.fwk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.fwk.model.KeyValuePairList;

public class LMKeyValuePairListChooserActivity extends BaseActivity {
	
	private KeyValuePairList mKeyValuePairList = new KeyValuePairList();
	private String mTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, and the Intent must carry a "Track" extra or the toString
		// call throws.
		FirebaseHelper.setScreenName(this, getIntent().getExtras().get("Track").toString());
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order_ordertype_base);
		// The extra must be a KeyValuePairList; it replaces the empty list the field starts with.
		this.mKeyValuePairList = (KeyValuePairList) getIntent().getExtras().get("KeyValPairList");
		this.mTitle = getIntent().getExtras().getString("Title");

		initToolbar();
		setTitle(mTitle);

		ListView ordertypeListView = (ListView) findViewById(R.id.list_view_order_ordertype);
		ordertypeListView.setAdapter(new LMKeyValuePairListChooserAdapter(this, mKeyValuePairList));
		ordertypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long lng)
			{
				// position indexes the same list the adapter was built from, so it maps straight
				// to the tapped pair.
				String selectedKey = mKeyValuePairList.getmKeyValPairList().get(position).getKey();
				String selectedValue = mKeyValuePairList.getmKeyValPairList().get(position).getValue();

				Intent result = new Intent();
				result.putExtra("SelectedKey", selectedKey);
				result.putExtra("SelectedValue", selectedValue);
				// Only a tap sets a result; leaving any other way gives the caller the platform's
				// default cancelled result.
				setResult(Activity.RESULT_OK, result);
				finish();
			}
		});
	}
}
