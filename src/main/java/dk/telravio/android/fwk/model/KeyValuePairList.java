/*
 * Pairs an ordered ArrayList of KeyValuePair with a selected key. The no-argument constructor
 * starts with an empty list and a null selected key. The other constructor and setmKeyValPairList
 * keep the caller's list object itself, so later changes by either side are seen by both.
 */
package dk.telravio.android.fwk.model;

import java.io.Serializable;
import java.util.ArrayList;

public class KeyValuePairList implements Serializable
{

	public ArrayList<KeyValuePair> getmKeyValPairList() {
		return mKeyValPairList;
	}

	private static final long serialVersionUID = 3309056418376522640L;

	private String selectedKey;
	private ArrayList<KeyValuePair> mKeyValPairList;

	public KeyValuePairList() {
		mKeyValPairList  = new ArrayList<KeyValuePair>();
	}

	public KeyValuePairList(String selectedKey, ArrayList<KeyValuePair> mKeyValPairList) {
		this.setSelectedKey(selectedKey);
		this.mKeyValPairList = mKeyValPairList;
	}

	public void setmKeyValPairList(ArrayList<KeyValuePair> mKeyValPairList) {
		this.mKeyValPairList = mKeyValPairList;
	}

	public String getSelectedKey() {
		return selectedKey;
	}

	public void setSelectedKey(String selectedKey) {
		this.selectedKey = selectedKey;
	}
}
