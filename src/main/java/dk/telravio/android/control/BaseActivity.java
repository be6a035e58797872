package dk.telravio.android.control;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.DataHub;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base of the app's activities. It sets the layout's Toolbar as the action bar, hands permission
 * results to EasyPermissions, and is the DataHub its fragments register with.
 */
public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, DataHub {

    protected Toolbar toolbar;

    private final List<DataListener> dataListeners = new ArrayList<DataListener>();

    /**
     * Call after setContentView: the layout must include layout/toolbar. The home button shows as
     * Up; unless a subclass handles android.R.id.home itself, it acts as Back.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls onPermissionsGranted/onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
    }

    @Override
    public void addListener(DataListener listener) {
        dataListeners.add(listener);
    }

    @Override
    public void removeListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    /**
     * Passes data from one fragment to every listener registered by this activity's fragments.
     */
    @Override
    public void dataChanged(Object data) {
        // A copy, so a listener may add or remove listeners while being notified.
        for (DataListener listener : new ArrayList<DataListener>(dataListeners)) {
            listener.dataChanged(data);
        }
    }
}
