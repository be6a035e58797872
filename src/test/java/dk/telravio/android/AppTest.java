package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.picasso.Picasso;

import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.calendar.CalendarView;
import dk.telravio.android.control.products.ProductDetailsFragment;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMLocationProvider;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.services.Backend;
import dk.telravio.android.fwk.services.Services;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Base of the screen tests: the backend replacement runs in-process, the app starts from
 * MainActivity as Android starts it, and the process-wide singletons are cleared after each test
 * as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /** The activity the given one starts once a backend call has come back, brought up. */
    protected static <T extends Activity> T nextOnceStarted(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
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

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, shown through the app's own toast layout. */
    protected static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
    }

    /** Logs on through the logon screen that the main menu opens over itself. */
    protected static MainActivity logOn(String user, String password) {
        return logOn(user, password, false);
    }

    /** Logs on as logOn(user, password) does, with "remember me" ticked when asked. */
    protected static MainActivity logOn(String user, String password, boolean remember) {
        MainActivity main = startApp();
        LogonActivity logon = next(main, LogonActivity.class);
        type(logon, R.id.username, user);
        type(logon, R.id.password, password);
        if (remember) {
            ((CheckBox) logon.findViewById(R.id.remember_login)).setChecked(true);
        }
        click(logon, R.id.Logon_button);
        waitFor(() -> logon.isFinishing());
        return main;
    }

    /** The message of the alert on show, or null; a call's progress spinner is no alert here. */
    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Presses the button of the latest alert. */
    protected static void answerAlert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the open prompt's field and presses OK. */
    protected static void prompt(String input) {
        field(ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).setText(input);
        answerAlert(DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText field(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Hands the result the chooser finished with back to the screen that opened it. */
    protected static void answer(Activity from, Activity chooser) {
        assertTrue(chooser.isFinishing());
        shadowOf(from).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the row of the chooser's list and hands the choice back to the screen that opened it. */
    protected static void chooseRow(Activity from, Activity chooser, int position) {
        shadowOf((ListView) chooser.findViewById(R.id.list_view_order_ordertype)).performItemClick(position);
        answer(from, chooser);
    }

    /** Back on the screen with the result of the screen it started, as Android returns it. */
    protected static void returnTo(ActivityController<? extends Activity> screen, Intent data) {
        screen.pause().stop();
        shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivity(), Activity.RESULT_OK, data);
        screen.restart().start().resume();
    }

    /** The texts the screen shows, in order, each followed by "|". */
    protected static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The texts shown in the view and its children, each followed by "|"; typed text left out. */
    protected static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The fragment in the screen's R.id.content. */
    protected static Fragment content(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The fragment of the type in R.id.content once it is up: a list once it has rows or shows it has none, details once the product has come. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        waitFor(() -> {
            Fragment fragment = content(screen);
            if (!type.isInstance(fragment) || fragment.getView() == null) {
                return false;
            }
            if (fragment instanceof ProductDetailsFragment) {
                return text(screen, R.id.textview_product_details_overview_details_name).length() > 0;
            }
            View none = screen.findViewById(R.id.no_products_found);
            return !(fragment instanceof ListFragment) || ((ListFragment) fragment).getListAdapter().getCount() > 0
                    || none != null && none.getVisibility() == View.VISIBLE;
        });
        return (T) content(screen);
    }

    /** Taps the row of the list in R.id.content once the list has it. */
    protected static void tapRow(FragmentActivity screen, int row) {
        waitFor(() -> {
            Fragment fragment = content(screen);
            return fragment instanceof ListFragment && fragment.getView() != null && ((ListFragment) fragment).getListAdapter() != null
                    && ((ListFragment) fragment).getListAdapter().getCount() > row;
        });
        ListView list = ((ListFragment) content(screen)).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The text of the view with the id in each row of the list in R.id.content, "" where it is hidden. */
    protected static List<String> rows(FragmentActivity screen, int textId) {
        ListView list = shown(screen, ListFragment.class).getListView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
        }
        return texts;
    }

    /** The view of the dialog fragment the screen shows under the tag. */
    protected static View dialog(FragmentActivity screen, String tag) {
        return ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Taps a day of the month the calendar shows. */
    protected static void tapDay(CalendarView view, int day) {
        float x = (CalendarView.mHelper.getColumnOf(day) + 0.5f) * (view.getWidth() / 7);
        float y = (CalendarView.mHelper.getRowOf(day) + 0.5f) * (view.getHeight() / 6);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits as time passes: Picasso's dispatcher hands its results on in batches after 200 ms. */
    protected static void waitForPicasso(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
