/*
 * Callback contract for receiving a search query that has changed.
 */
package dk.telravio.android.control.products;

import dk.telravio.android.json.model.request.SearchQuery;

public interface OnSearchQueryChangedListener {

	public void onSearchQueryChanged(SearchQuery queryParams);
}
