/*
 * Searches products while the user types and hands the chosen product number back to the calling
 * activity. Each text change stores the field text and restarts the loader, whose onCreateLoader
 * passes that text as the selection argument to the content provider; the cursor is then swapped
 * into a SimpleCursorAdapter. Picking a row, the done action, a trailing newline or an enter key
 * all end in finalizeSearch, which returns the string under "SCAN_RESULT" with RESULT_OK and
 * closes the screen.
 */
package dk.telravio.android.control.products;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;

public class ProductSearchActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Gets a new cursor from onLoadFinished after each load.
     */
    private SimpleCursorAdapter adapter;

    /**
     * Loader id shared by initLoader and restartLoader, so a restart replaces the running load.
     */
    private static final int PRODUCTS = 0;

    /**
     * Read by onCreateLoader; performContinuousSearch updates it before each restart.
     */
    private String searchQuery = "";

    private EditText editTextSearchQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(this, getString(R.string.track_search));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_search);

        initToolbar();

        setTitle("Søg");

        // The first load uses the initial query value.
        getSupportLoaderManager().initLoader(PRODUCTS, null, this);
        // Maps text column 1 to the name view, the intent extra data column to the number view and
        // text column 2 to the icon view; the view binder below takes over the icon.
        this.adapter = new SimpleCursorAdapter(this, R.layout.snippet_list_view_search, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
                        SearchManager.SUGGEST_COLUMN_TEXT_2}, new int[]{R.id.image_view_lmadapater_name, R.id.image_view_lmadapater_number, R.id.imageview_product_icon},
                Integer.MIN_VALUE);

        ListView list = ((ListView ) this.findViewById(R.id.list));

        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                if (view.getId() == R.id.imageview_product_icon) {
                    ImageView icon = (ImageView) view;

                    Drawable placeHolder = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_picture, null);

                    // Reads the image URL from cursor column 2 directly, not from the columnIndex
                    // passed in.
                    String photoUrl = cursor.getString(2);

                    if (photoUrl != null && !photoUrl.isEmpty()) {
                        Picasso.with(getApplicationContext())
                                .load(photoUrl)
                                .placeholder(placeHolder)
                                .error(placeHolder)
                                .into(icon);
                    } else {
                        // Cancels any pending load aimed at this view, so an earlier request
                        // cannot overwrite the placeholder on a reused row.
                        Picasso.with(getApplicationContext()).cancelRequest(icon);
                        icon.setImageDrawable(placeHolder);
                    }

                    // Returning true stops SimpleCursorAdapter from binding the text to the
                    // ImageView itself. A missing or empty URL shows the placeholder.
                    return true;
                }
                // False lets the adapter bind the name and number columns as plain text.
                return false;
            }
        });

        list.setAdapter(adapter);

        list.setTextFilterEnabled(true);

        // The result is the text shown in the row's number view; a row without that view does
        // nothing.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String productNumber = "";

                TextView productNumberTV = (TextView) view.findViewById(R.id.image_view_lmadapater_number);
                if (productNumberTV != null) {
                    productNumber = productNumberTV.getText().toString();
                    finalizeSearch(productNumber);
                }
            }
        });

        editTextSearchQuery = (EditText) findViewById(R.id.search_query);
        editTextSearchQuery.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editTextSearchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including each keystroke, restarts the query.
                performContinuousSearch();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input that ends in a newline finishes the search with the whole field text. On
                // empty text, charAt(-1) throws and the catch ignores it.
                try {
                    if (s.charAt(s.length() - 1) == '\n') {
                        finalizeSearch(editTextSearchQuery.getText().toString());
                    }
                } catch (Exception e) {

                }
            }
        });

        editTextSearchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The done key finishes the search, matching the IME option set above.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finalizeSearch(editTextSearchQuery.getText().toString());
                }
                // Scan QR code laver en enter. Når brugeren har et tastatur fra, skal enter behandles alligevel.
                else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    finalizeSearch(editTextSearchQuery.getText().toString());

                    // Gives focus back to the field after one second.
                    editTextSearchQuery.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editTextSearchQuery.requestFocus();
                        }
                    }, 1000);
                }

                // Returning false leaves the event to the default handling as well.
                return false;
            }
        });

        // Shows the soft keyboard 200 ms after the field gains focus and hides it 200 ms after it
        // loses focus.
        editTextSearchQuery.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editTextSearchQuery.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editTextSearchQuery, 0);
                        }
                    }, 200);
                } else {
                    editTextSearchQuery.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editTextSearchQuery.getWindowToken(), 0);
                        }
                    }, 200);
                }
            }
        });

        editTextSearchQuery.setFocusableInTouchMode(true);
        editTextSearchQuery.setFocusable(true);
        // Focusing here at the end runs the listener above, so the keyboard opens when the screen
        // starts.
        editTextSearchQuery.requestFocus();
    }

    /**
     * The field must be set before the restart because the new loader's query is built from it.
     */
    private void performContinuousSearch() {
        searchQuery = editTextSearchQuery.getText().toString();
        getSupportLoaderManager().restartLoader(PRODUCTS, null, this);
    }

    /**
     * Returns the string as the "SCAN_RESULT" extra with RESULT_OK and closes the activity.
     */
    private void finalizeSearch(String s) {
        Intent intent = new Intent();
        intent.putExtra("SCAN_RESULT", s);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Queries the provider with no projection, selection or sort order; the search text is the
     * only selection argument.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(this, Uri.parse("content://dk.telravio.android.control.products.ProductSearchProvider"),
                null, null, new String[]{searchQuery}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Shows the new results in the list.
        adapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor when the loader is reset.
        adapter.swapCursor(null);
    }
}
