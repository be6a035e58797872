/*
 * Shared helper that the fragment base classes delegate to. It holds the owning fragment's title,
 * replaces fragments in the activity's content container, and links to the activity when that
 * activity implements DataHub. addDataListener and dataChanged do nothing until onAttach finds a
 * hub. Listeners that are accepted are remembered so that onDestroy can unregister them from the
 * same hub.
 */
package dk.telravio.android.control.fragments;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import dk.telravio.android.R;

import java.util.ArrayList;
import java.util.Collection;

public class FragmentBase {
	private Collection<DataHub.DataListener> dataListeners = new ArrayList<DataHub.DataListener>();
	private boolean showing;
	private Fragment fragment;
	private String title;
	private int titleId;
	public FragmentBase(Fragment fragment, String title, int titleId) {
	
		this.fragment = fragment;
		this.title = title;
		this.titleId = titleId;
	}
	
	public void setTitle (String title){
		this.title = title;
		setTitle();
	}
	
	public void setTitle(int titleId) {
		this.titleId = titleId;
		setTitle();

	}
	/**
	 * A positive resource id wins over the text. For example, the default id of -1 from getTitleId
	 * makes the string title show instead.
	 */
	private void setTitle() {
		if (titleId > 0) 
			fragment.getActivity().setTitle(titleId);
		else 
			fragment.getActivity().setTitle(title);
	}

	public void onPause() {
		showing = false;
	}

	public void onResume() {
		showing = true;
		setTitle();
	}

	public void popFragmentStack() {
			FragmentManager fragmentManager = fragment.getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			fragmentManager.popBackStack();
			transaction.commit();
	}
	

	public void changeFragment(Fragment fragment) {
			FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction();
			if (Build.VERSION.SDK_INT > 15)
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// Replaces whatever is in R.id.content and records the step on the back stack, so Back
			// returns to the previous fragment.
			transaction.replace(R.id.content, fragment);
			transaction.addToBackStack(null);
			transaction.commit();
	}
	

	private DataHub datahub;

	private void setDataHub(Activity activity) {
		// An activity that is not a DataHub leaves datahub null, which turns the listener and
		// notification methods into no-ops.
		if (activity instanceof DataHub)
			datahub = (DataHub) activity;
	}

	public void onAttach(Activity activity) {
		setDataHub(activity);
	}


	protected void addDataListener(DataHub.DataListener listener) {
		if(datahub != null) {
			// A listener is recorded only when a hub exists, so onDestroy removes exactly the
			// listeners the hub received.
			dataListeners.add(listener);
			datahub.addListener(listener);
		}
	}
	
	public void dataChanged(Object data) {
		if (datahub != null)
			datahub.dataChanged(data);
	}
	
	public void onDestroy() {
		if (datahub != null) {
			for ( DataHub.DataListener listener : dataListeners) {
				datahub.removeListener(listener);
			}
		}
	}
}
