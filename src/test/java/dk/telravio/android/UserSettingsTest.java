/*
 * Drives the settings screen end to end: a test logs on, opens the settings activity from the main
 * screen, reads the summaries of its list preferences, picks entries through their list dialogs,
 * and saves from the menu or answers the leave prompt. The stored result is then checked through
 * FindShopsTest.chosen for the same login. openSettings, preference, summary and choose are the
 * shared steps, and openSettings is static so other tests can reuse it. Every step runs on the
 * main looper, so the helpers idle it after each action that posts work.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.KeyEvent;

import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.UserSettingsActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

/** The user's defaults, read from and saved on the server. */
public class UserSettingsTest extends AppTest {

    /**
     * Taps the settings icon on the main screen and returns only after the store preference
     * becomes enabled, so callers read summaries and open dialogs after that point.
     */
    static UserSettingsActivity openSettings(MainActivity main) {
        click(main, R.id.main_imageview_settings);
        UserSettingsActivity settings = next(main, UserSettingsActivity.class);
        waitFor(() -> preference(settings, "defaultStore").isEnabled());
        return settings;
    }

    private static ListPreference preference(UserSettingsActivity settings, String key) {
        // The preference fragment is found by the R.id.content container id. A null here means no
        // fragment was attached to it yet.
        return (ListPreference) ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content)).findPreference(key);
    }

    private static String summary(UserSettingsActivity settings, String key) {
        // String.valueOf turns a null summary into the text "null" rather than throwing, so an
        // unset summary fails as a plain mismatch.
        return String.valueOf(preference(settings, key).getSummary());
    }

    /** Taps the setting and picks the entry in its list dialog. */
    static void choose(UserSettingsActivity settings, String key, String entry) {
        ListPreference preference = preference(settings, key);
        // The click only queues the list dialog; the idle that follows is needed before the
        // fragment can be found by its tag.
        preference.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the tag under which the support preference library adds a preference's dialog
        // fragment.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
        // The entry is matched by its shown text, so the index is a position in getEntries() and
        // not a stored value.
        int index = Arrays.asList(preference.getEntries()).indexOf(entry);
        ((android.support.v7.app.AlertDialog) dialog.getDialog()).getListView().performItemClick(null, index, index);
        // Idling lets the dialog's selection reach the preference before the caller reads its
        // summary.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void currentDefaultsShownAndChangedStoreSaved() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        UserSettingsActivity settings = openSettings(main);
        // The summaries are checked before anything is picked, so they show the defaults already
        // held for the user.
        assertEquals("10001 Holm El-service ApS", summary(settings, "defaultAccount"));
        assertEquals("Vejle", summary(settings, "defaultStore"));
        assertEquals("Holm El-service, Fabriksvej 4, 7100 Vejle", summary(settings, "defaultDelivery"));
        assertEquals("5790001000011 Holm El-service, Vejle", summary(settings, "defaultean"));
        assertEquals("Normal levering", summary(settings, "defaultOrderType"));
        assertEquals("Avance", summary(settings, "defaultAvanceType"));
        assertEquals("LM-nummer", summary(settings, "defaultProductNumberType"));
        assertEquals("Servicebil 1", summary(settings, "defaultStock"));

        // The store and stock are saved as the values the server holds, not as the entry texts:
        // choosing the Aarhus entry is stored as "12".
        choose(settings, "defaultStore", "Aarhus");
        choose(settings, "defaultStock", "Værksted");
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        waitFor(settings::isFinishing);
        JSONObject chosen = FindShopsTest.chosen("anna");
        assertEquals("12", chosen.getString("StdAfdeling"));
        assertEquals("2", chosen.getString("StdLager"));

        // Reopening checks that the saved values come back from the server rather than from the
        // closed screen.
        UserSettingsActivity again = openSettings(main);
        assertEquals("Aarhus", summary(again, "defaultStore"));
        assertEquals("Værksted", summary(again, "defaultStock"));
    }

    @Test
    public void defaultNeverChosenShowsAsNoneAndIsSavedEmpty() throws Exception {
        UserSettingsActivity settings = openSettings(logOn("bo", "bo123"));
        // A default that was never set shows the "none chosen" text and is saved as an empty
        // string, not as that text.
        assertEquals("Ingen valgt", summary(settings, "defaultean"));
        choose(settings, "defaultStore", "Odense");
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        waitFor(settings::isFinishing);
        JSONObject chosen = FindShopsTest.chosen("bo");
        assertEquals("13", chosen.getString("StdAfdeling"));
        assertEquals("", chosen.getString("StdEanLokationsNr"));
    }

    @Test
    public void otherAccountBringsItsOwnListsAndIsSaved() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        UserSettingsActivity settings = openSettings(main);
        choose(settings, "defaultAccount", "10002 Holm El-service, Service");
        // Changing the account disables the account preference until its own lists arrive, so the
        // test waits for it to be enabled again.
        waitFor(() -> preference(settings, "defaultAccount").isEnabled());
        // The new account has no delivery places, so the delivery summary shows the app's own
        // string and the EAN preference is disabled.
        assertEquals(settings.getString(R.string.no_valid_delivery_places), summary(settings, "defaultDelivery"));
        assertFalse(preference(settings, "defaultean").isEnabled());

        shadowOf(settings).clickMenuItem(R.id.menu_save);
        waitFor(settings::isFinishing);
        JSONObject chosen = FindShopsTest.chosen("anna");
        assertEquals("10002", chosen.getString("SdtKonto"));
        // Delivery place and EAN are saved empty because the new account offers neither.
        assertEquals("", chosen.getString("StdLevSted"));
        assertEquals("", chosen.getString("StdEanLokationsNr"));
    }

    @Test
    public void leavingWithUnsavedChangeAsksFirst() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        UserSettingsActivity settings = openSettings(main);
        choose(settings, "defaultOrderType", "Afhentning");
        // Calling onKeyDown directly shows the save prompt without going through dispatch.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Ønsker du at gemme dine ændringer?", alertMessage());
        // The negative answer leaves without saving, so the stored order type keeps its earlier
        // value "1".
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(settings.isFinishing());
        assertEquals("1", FindShopsTest.chosen("anna").getString("StdOrdreType"));
    }

    @Test
    public void backKeyWithUnsavedChangeKeepsTheScreenUntilAnswered() throws Exception {
        UserSettingsActivity settings = openSettings(logOn("anna", "anna123"));
        choose(settings, "defaultOrderType", "Afhentning");
        // Down and up are both dispatched, as a real key press would be; the idle then runs
        // whatever the press posted.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ønsker du at gemme dine ændringer?", alertMessage());
        // The screen must stay open while the prompt is unanswered; only the positive answer saves
        // ("2") and finishes.
        assertFalse(settings.isFinishing());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        waitFor(settings::isFinishing);
        assertEquals("2", FindShopsTest.chosen("anna").getString("StdOrdreType"));
    }
}
