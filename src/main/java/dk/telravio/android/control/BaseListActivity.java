package dk.telravio.android.control;

import android.widget.ListView;

/**
 * BaseActivity for screens built around one list. The subclass sets a layout that holds a ListView
 * with the id android.R.id.list.
 */
public class BaseListActivity extends BaseActivity {

    private ListView listView;

    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) findViewById(android.R.id.list);
        }
        return listView;
    }
}
