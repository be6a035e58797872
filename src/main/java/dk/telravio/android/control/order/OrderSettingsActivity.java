package dk.telravio.android.control.order;

import android.os.Bundle;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;

/**
 * Hosts the order settings. The fragment closes this screen itself when it opens the order
 * summary, or when there are no order settings to edit.
 */
public class OrderSettingsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_implement_actionbar);
		initToolbar();
		setTitle(R.string.order_settings_title);

		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.content, OrderSettingsFragment.newInstance(), null)
					.commit();
		}
	}
}
