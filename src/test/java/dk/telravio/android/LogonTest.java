/*
 * Covers starting the app and logging on and off through the screens against the test backend. A
 * cold start opens the logon screen over the main menu, and a good logon fills in the user and
 * enables tiles per user. A wrong password toasts and stays, a demo logon is not stored, and a
 * stored logon comes back after a process restart until the user logs out from settings. A session
 * that the server drops ends in an expired-login alert and logs the user off. Assertions read both
 * the screens and the ApplicationState and PersistentState singletons.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.UserSettingsActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Starting the app, logging on and off. */
public class LogonTest extends AppTest {

    @Test
    public void coldStartOpensLogonOverMainMenu() {
        MainActivity main = startApp();
        next(main, LogonActivity.class);
        // The main menu behind the logon screen already shows the not-logged-in label.
        assertEquals(main.getString(R.string.not_logged_in), text(main, R.id.logged_on_label));
    }

    @Test
    public void logOnShowsUserAndOpensTiles() {
        MainActivity main = logOn("anna", "anna123");
        assertEquals(main.getString(R.string.you_are_logged_on_as), text(main, R.id.logged_on_label));
        assertEquals(" anna", text(main, R.id.textview_main_user_name_back));
        // A tile counts as enabled when it has a click listener; for a user without work notes,
        // the work and time tiles get none.
        assertTrue(main.findViewById(R.id.worklist_wrapper).hasOnClickListeners());
        click(main, R.id.products_wrapper);
        next(main, LmTabActivity.class);
    }

    @Test
    public void workTilesStayOffForUserWithoutWorkNotes() {
        MainActivity main = logOn("bo", "bo123");
        assertFalse(main.findViewById(R.id.worklist_wrapper).hasOnClickListeners());
        assertFalse(main.findViewById(R.id.time_wrapper).hasOnClickListeners());
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() {
        MainActivity main = startApp();
        LogonActivity logon = next(main, LogonActivity.class);
        type(logon, R.id.username, "anna");
        type(logon, R.id.password, "forkert");
        click(logon, R.id.Logon_button);
        // The logon answer comes back asynchronously, so the test waits for the toast before
        // checking its text and that the screen stayed open.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(logon.getString(R.string.logon_error_message), toastText());
        assertFalse(logon.isFinishing());
        assertFalse(ApplicationState.getInstance().isLoggedIn());
    }

    @Test
    public void demoLogsOnWithoutBeingRemembered() {
        MainActivity main = startApp();
        LogonActivity logon = next(main, LogonActivity.class);
        click(logon, R.id.demo_button);
        waitFor(() -> logon.isFinishing());
        assertEquals("demo", ApplicationState.getInstance().getUserName());
        assertFalse(PersistentState.getInstance().isLoginStored());
    }

    @Test
    public void rememberedLoginComesBackSilentlyUntilLoggedOut() throws Exception {
        // The extra true asks for the login to be remembered, which the restart below depends on.
        logOn("anna", "anna123", true);

        restartProcess();
        MainActivity again = startApp();
        waitFor(() -> ApplicationState.getInstance().isLoggedIn() && ApplicationState.getInstance().getUserConfig() != null);
        // After the restart, the app logs on again by itself, and no activity is started, so the
        // logon screen never appears.
        assertNull(shadowOf(again).getNextStartedActivity());

        click(again, R.id.main_imageview_settings);
        UserSettingsActivity settings = next(again, UserSettingsActivity.class);
        shadowOf(settings).clickMenuItem(R.id.menu_switch_user);
        LogonActivity logout = next(settings, LogonActivity.class);
        // Opened through switch user, the logon screen labels its button logout; pressing it logs
        // off and clears the stored login.
        assertEquals(logout.getString(R.string.logout), ((Button) logout.findViewById(R.id.Logon_button)).getText().toString());
        click(logout, R.id.Logon_button);
        assertFalse(ApplicationState.getInstance().isLoggedIn());
        assertFalse(PersistentState.getInstance().isLoginStored());
    }

    @Test
    public void droppedSessionShowsExpiredLoginAndLogsOff() {
        MainActivity main = logOn("anna", "anna123");
        server.dropSessions();
        click(main, R.id.info_wrapper);
        next(main, LmTabActivity.class);
        waitFor(() -> alertMessage() != null);
        // The message is formatted with "|" as its argument, and only the text before that mark is
        // compared, so the check holds whatever detail the app puts in the slot.
        String expired = main.getString(R.string.login_expired_error, "|");
        assertTrue(alertMessage().startsWith(expired.substring(0, expired.indexOf('|'))));
        assertFalse(ApplicationState.getInstance().isLoggedIn());
    }
}
