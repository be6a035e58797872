/*
 * Shows the user settings screen by placing UserSettingsFragment in the content container under a
 * toolbar. Pressing back while the fragment reports changed settings opens a non-cancelable
 * dialog. Its positive button calls saveData and its negative button finishes the activity.
 */
package dk.telravio.android.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import dk.telravio.android.R;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.control.work.UserSettingsFragment;

public class UserSettingsActivity extends BaseActivity {

    /**
     * A single fragment instance is created with the activity, so onKeyDown checks the same object
     * that onCreate attaches.
     */
    private UserSettingsFragment fragment = UserSettingsFragment.newInstance();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back press, so the activity stays open until a dialog button
        // is chosen. Without changes, back falls through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && fragment.hasSettingChanged()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Brugerindstillinger")
                    .setMessage("Ønsker du at gemme dine ændringer?")
                    .setCancelable(false)
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fragment.saveData();
                        }
                    })
                    .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.create().show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FirebaseHelper.setScreenName(this, getString(R.string.track_usersettigns));

        super.onCreate(savedInstanceState);


        setContentView(R.layout.preference_implement_actionbar);
        initToolbar();

        setTitle(getString(R.string.user_settings));

        // replace swaps whatever occupies the content container for the settings fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment, null)
                .commit();
    }
}
