/*
 * Shows the filter list passed in the launching Intent under "FilterTypes" and lets the user tap
 * rows to toggle each entry's selected flag. The save menu item returns the toggled list under
 * "UpdatedFilterList" with RESULT_OK, while the reset button returns a new empty list under the
 * same key. After each toggle the adapter is notified so the check marks are redrawn.
 */
package dk.telravio.android.control.houroverview;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.json.model.response.MobilYdelseSummaringFilter;

import java.util.ArrayList;

/**
 * Activity which lets the user pick which filter types to apply to the hour overview.
 */
public class HourOverViewFilterActivity extends BaseActivity {
    /**
     * Filled from the Intent in onCreate, changed in place by row taps, replaced by an empty list
     * on reset, and returned by the save item.
     */
    private ArrayList<MobilYdelseSummaringFilter> arrayFilterTypes;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumption_overview_filter_base);

        initToolbar();

        // Expects the caller to have put an ArrayList of filters under "FilterTypes"; the cast is
        // unchecked.
        arrayFilterTypes = (ArrayList<MobilYdelseSummaringFilter>) getIntent().getExtras().get("FilterTypes");
        Button button = (Button) findViewById(R.id.resetBtn);

        final ListView lv = (ListView) this.findViewById(R.id.list_view_filter_filtertypes);

        final HourOverviewFilterAdapter filterAdapter = new HourOverviewFilterAdapter(this, arrayFilterTypes);
        lv.setAdapter(filterAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped entry's selected flag, so a row that is unselected becomes
                // selected and the reverse. Both branches then notify the adapter so the check
                // image follows the flag.
                if (!arrayFilterTypes.get(position).isValgt()) {
                    arrayFilterTypes.get(position).setValgt(true);
                    lv.invalidate();
                    filterAdapter.notifyDataSetChanged();
                } else {
                    arrayFilterTypes.get(position).setValgt(false);
                    lv.invalidate();
                    filterAdapter.notifyDataSetChanged();
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset does not clear the flags on the existing entries; it hands back a new
                // empty list, so the caller receives zero filters.
                arrayFilterTypes = new ArrayList<MobilYdelseSummaringFilter>();
                Intent data = new Intent();
                data.putExtra("UpdatedFilterList", arrayFilterTypes);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save returns the current list, including every toggle made on this screen; other menu
        // items fall through to the base class.
        if (item.getItemId() == R.id.menu_save) {
            Intent data = new Intent();
            data.putExtra("UpdatedFilterList", arrayFilterTypes);
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
