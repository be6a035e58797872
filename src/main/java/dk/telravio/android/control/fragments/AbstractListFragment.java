/*
 * List-fragment counterpart of AbstractFragment. It uses the same title-in-arguments scheme and
 * delegates to FragmentBase in the same way. onAttach here receives a Context and casts it to
 * Activity before handing it to the helper.
 */
package dk.telravio.android.control.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;

public abstract class AbstractListFragment extends ListFragment {

	/**
	 * Protected so that subclasses can share the same argument bundle and add their own keys, as
	 * the search subclass does.
	 */
	protected static final String TITLE_BUNDLE_KEY = "TITLE_BUNDLE_KEY";
	protected static final String TITLE_ID_BUNDLE_KEY = "TITLE_ID_BUNDLE_KEY";
	private FragmentBase fragmentBase;



	protected void setupParams(String title, int titleId) {
		Bundle bundle = new Bundle();
		bundle.putInt(TITLE_ID_BUNDLE_KEY, titleId);
		bundle.putString(TITLE_BUNDLE_KEY, title);
		setArguments(bundle);
		fragmentBase =  new FragmentBase(this, title, titleId);
	}

	public String getTitle() {
		if (this.getArguments() != null && this.getArguments().containsKey(TITLE_BUNDLE_KEY))
			return this.getArguments().getString(TITLE_BUNDLE_KEY, "");
		return "";
	}

	public int getTitleId() {
		if (this.getArguments() != null && this.getArguments().containsKey(TITLE_ID_BUNDLE_KEY))
			return this.getArguments().getInt(TITLE_ID_BUNDLE_KEY, -1);
		return -1;
	}


	protected void dataChanged(Object data) {
		fragmentBase.dataChanged(data);
	}

	protected void changeFragment(Fragment fragment) {
		fragmentBase.changeFragment(fragment);
	}

	protected void popFragmentStack() {
		fragmentBase.popFragmentStack();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// This is null when the fragment was not built through setupParams, so the helper is
		// rebuilt from whatever title arguments survived.
		if (fragmentBase == null) {
			fragmentBase = new FragmentBase(this, getTitle(), getTitleId());
		}
		// A host context that is not an Activity makes this cast throw ClassCastException.
		fragmentBase.onAttach((Activity) context);
	}

	@Override
	public void onPause() {
		super.onPause();
		fragmentBase.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		fragmentBase.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		fragmentBase.onDestroy();
	}

}
