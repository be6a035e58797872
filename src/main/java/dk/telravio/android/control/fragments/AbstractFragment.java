/*
 * Base class for plain fragments that forwards lifecycle callbacks and helper calls to a
 * FragmentBase, which shows the title and links to the activity's data hub. The title text and id
 * are stored in the argument bundle so they survive re-creation. When setupParams was not called
 * on this instance, onAttach rebuilds the FragmentBase from those arguments.
 */
package dk.telravio.android.control.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class AbstractFragment extends Fragment {

	FragmentBase fragmentBase;

	protected void addDataListener(DataHub.DataListener listener) {
		fragmentBase.addDataListener(listener);
	}

	protected void changeFragment(Fragment fragment) {
		fragmentBase.changeFragment(fragment);
	}

	protected void dataChanged(Object data) {
		fragmentBase.dataChanged(data);
	}

	private static final String TITLE_BUNDLE_KEY = "TITLE_BUNDLE_KEY";

	/**
	 * Returns an empty string when there are no arguments or no stored title.
	 */
	public String getTitle() {
		if (this.getArguments() != null && this.getArguments().containsKey(TITLE_BUNDLE_KEY))
			return this.getArguments().getString(TITLE_BUNDLE_KEY, "");
		return "";
	}

	protected void setTitle(int title) {
		fragmentBase.setTitle(title);

	}

	private static final String TITLE_ID_BUNDLE_KEY = "TITLE_ID_BUNDLE_KEY";

	/**
	 * -1 means no title resource, and FragmentBase then shows the text title.
	 */
	public int getTitleId() {
		if (getArguments() != null && getArguments().containsKey(TITLE_ID_BUNDLE_KEY))
			return getArguments().getInt(TITLE_ID_BUNDLE_KEY, -1);
		return -1;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This is null for an instance made without setupParams, such as one re-created by the
		// framework with its saved arguments.
		if (fragmentBase == null) {
			fragmentBase = new FragmentBase(this, getTitle(), getTitleId());
		}
		fragmentBase.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		fragmentBase.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
		fragmentBase.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		fragmentBase.onDestroy();
	}

	protected void popFragmentStack() {
		fragmentBase.popFragmentStack();
	}

	protected void setTitle(String title) {
		fragmentBase.setTitle(title);
	}
	
	/**
	 * Call right after construction: it writes both title forms to a new arguments bundle and
	 * creates the helper at once, so the helper methods work before attach.
	 */
	protected void setupParams(String title, int titleId) {
		Bundle bundle = new Bundle();
		bundle.putInt(TITLE_ID_BUNDLE_KEY, titleId);
		bundle.putString(TITLE_BUNDLE_KEY, title);
		setArguments(bundle);
		fragmentBase =  new FragmentBase(this, title, titleId);
	}

}
