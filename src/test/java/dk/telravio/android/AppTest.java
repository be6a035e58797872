package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMLocationProvider;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.services.Backend;
import dk.telravio.android.fwk.services.Services;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Base of the screen tests: the backend replacement runs in-process, the app starts from
 * MainActivity as Android starts it, and the process-wide singletons are cleared after each test
 * as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start();
        server.reset();
    }

    @After
    public void clearProcess() throws Exception {
        setStatic(Picasso.class, "singleton", null);
        setStatic(ApplicationState.class, "instance", null);
        setStatic(LMLocationProvider.class, "instance", null);
        OpenHelperManager.setHelper(null);
    }

    /** As a new process: the in-memory state goes, what is stored stays, the application starts again. */
    protected void restartProcess() throws Exception {
        clearProcess();
        Constructor<PersistentState> fresh = PersistentState.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        setStatic(PersistentState.class, "instance", fresh.newInstance());
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, letting backend calls come back. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until every backend call sent so far has come back and been handled. */
    protected static void waitForCalls() {
        ThreadPoolExecutor pool;
        try {
            Field backend = Services.class.getDeclaredField("backend");
            backend.setAccessible(true);
            Field executor = Backend.class.getDeclaredField("executorService");
            executor.setAccessible(true);
            pool = (ThreadPoolExecutor) executor.get(backend.get(Services.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Starts the app from its launcher. */
    protected static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /** The activity the given one started, brought up to resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, shown through the app's own toast layout. */
    protected static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    /** Logs on through the logon screen that the main menu opens over itself. */
    protected static MainActivity logOn(String user, String password) {
        MainActivity main = startApp();
        LogonActivity logon = next(main, LogonActivity.class);
        type(logon, R.id.username, user);
        type(logon, R.id.password, password);
        click(logon, R.id.Logon_button);
        waitFor(() -> logon.isFinishing());
        return main;
    }
}
