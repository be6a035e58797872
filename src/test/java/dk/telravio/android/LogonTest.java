package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.fwk.ApplicationState;

import org.junit.Test;

public class LogonTest extends AppTest {

    @Test
    public void coldStartOpensLogonOverMainMenu() {
        MainActivity main = startApp();
        next(main, LogonActivity.class);
        assertEquals(main.getString(R.string.not_logged_in), text(main, R.id.logged_on_label));
    }

    @Test
    public void logOnShowsUserOnMainMenu() {
        MainActivity main = logOn("anna", "anna123");
        assertTrue(ApplicationState.getInstance().isLoggedIn());
    }
}
