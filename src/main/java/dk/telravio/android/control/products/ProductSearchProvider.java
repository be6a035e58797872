package dk.telravio.android.control.products;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.SearchSuggestionsResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Search suggestions for ProductSearchActivity. The typed text is the first selection argument.
 * Columns: _id, text 1 (name), text 2 (picture URL, index 2), intent extra data (the search term
 * handed back when a row is picked).
 */
public class ProductSearchProvider extends ContentProvider {

	private static final String[] COLUMNS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};

	private static final int TIMEOUT_SECONDS = 20;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Runs on the loader's thread and waits for the answer, which Services delivers on the main
	 * thread. It must not be called on the main thread. No answer gives an empty cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		String searchText = selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null;
		if (searchText == null || searchText.trim().length() == 0) {
			return cursor;
		}

		final CountDownLatch latch = new CountDownLatch(1);
		final SearchSuggestionsResponse[] result = new SearchSuggestionsResponse[1];
		// This request is sent without a progress dialog, so the provider's context is enough.
		Services.getInstance().getSearchSuggestions(new CallBack<SearchSuggestionsResponse>() {
			@Override
			public void onSuccess(SearchSuggestionsResponse response) {
				result[0] = response;
				latch.countDown();
			}

			@Override
			public boolean onError(Exception ex) {
				// Claimed, since the general error dialog needs an activity.
				latch.countDown();
				return true;
			}
		}, getContext(), searchText.trim());

		try {
			latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		SearchSuggestionsResponse response = result[0];
		if (response != null) {
			long id = 0;
			for (String suggestion : response.getSuggestions()) {
				cursor.addRow(new Object[]{id++, suggestion, "", suggestion});
			}
			for (SearchSuggestionsResponse.SearchSuggestion product : response.getProductSuggestions()) {
				String number = product.getLmNumber().length() > 0 ? product.getLmNumber() : product.getProductNumber();
				cursor.addRow(new Object[]{id++, product.getName(), product.getPictureUrl(), number});
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
