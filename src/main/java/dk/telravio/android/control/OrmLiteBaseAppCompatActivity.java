package dk.telravio.android.control;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import dk.telravio.android.control.database.DatabaseHelper;

/**
 * BaseActivity with the app's ORMLite database helper. The helper is taken from OpenHelperManager
 * on first use and given back in onDestroy.
 */
public class OrmLiteBaseAppCompatActivity<H extends OrmLiteSqliteOpenHelper> extends BaseActivity {

    private H helper;

    @SuppressWarnings("unchecked")
    public H getHelper() {
        if (helper == null) {
            helper = (H) OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return helper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            OpenHelperManager.releaseHelper();
            helper = null;
        }
    }
}
