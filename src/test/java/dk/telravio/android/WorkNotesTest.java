/*
 * Exercises the work-note screens through their views against the test server, whose stored notes
 * are read back through server.data() under "arbejdssedler". Most tests log on, open the work list
 * with worklist, open one note with open, and reach its functions through function, which picks a
 * MenuItem from the dialog behind the note's right-hand button. Results are checked on screen
 * through the "|"-joined texts that shown returns, or in the server's JSON through note. Two
 * nested classes stand in for platform services: Contacts answers the contact lookup behind the
 * e-mail screen's pick, and VejleGeocoder, enabled only by the @Config of the route test, returns
 * fixed coordinates for one address.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.control.GeneralWebViewActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.calendar.CalendarActivity;
import dk.telravio.android.control.dateslider.DateTimeSliderDialogFragment;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.stocks.StockListChooserActivity;
import dk.telravio.android.control.work.WorkConsumptionHourWorkerChooserActivity;
import dk.telravio.android.control.work.WorkCreateJobActivity;
import dk.telravio.android.control.work.WorkDetailBaseActivity;
import dk.telravio.android.control.work.WorkListDynamicActivity;
import dk.telravio.android.control.work.WorkSendEmailActivity;
import dk.telravio.android.control.work.WorkStatusChooserActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.ShoppingCart;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Work notes, from the main menu's Worklist tile, as user anna. */
public class WorkNotesTest extends AppTest {

    /**
     * Covers the status tabs and the search of the work list. Each row reads as status, then
     * "(n)", then start time, case number and note name, joined by "|".
     */
    @Test
    public void worklistShowsNotesByTypeAndSearchAndOpensOne() {
        MainActivity main = logOn("anna", "anna123");
        WorkListDynamicActivity list = worklist(main);
        assertTrue(shown(list).contains("Lamper i opgangen|") && shown(list).contains("Ladestander|"));
        assertFalse(shown(list).contains("Fejlfinding HPFI"));
        // The main screen's indicator is read after the list has opened, and it must equal "2"
        // before any tab is tapped.
        assertEquals("2", text(main, R.id.nrIndicatorWorkListNewText));
        assertEquals("Nye", text(list, R.id.btnWorkListNew));

        // Each tab reloads the list, so every check waits for a row that only that tab's result
        // contains before asserting what is missing.
        click(list, R.id.btnWorkListNew);
        waitFor(() -> shown(list).contains("Fejlfinding HPFI|"));
        assertTrue(shown(list).contains("Udendørs belysning|") && !shown(list).contains("Ladestander"));
        click(list, R.id.btnWorkListFinished);
        waitFor(() -> shown(list).contains("Stikkontakter i køkken|"));
        assertFalse(shown(list).contains("Fejlfinding HPFI"));

        click(list, R.id.btnWorkListActive);
        waitFor(() -> shown(list).contains("Ny gruppetavle|"));
        // The New button's label stays "Nye" after switching tabs, so the label does not follow
        // the chosen tab.
        assertEquals("Nye", text(list, R.id.btnWorkListNew));
        type(list, R.id.work_list_search, "carport");
        click(list, R.id.work_list_search_button);
        waitFor(() -> !shown(list).contains("Ny gruppetavle"));
        // The search leaves only the row whose time, case number and name are asserted in full.
        assertTrue(shown(list).contains("Pause|(1)|Start: 17-12-2026 13:00|S-2045|Ladestander|"));

        WorkDetailBaseActivity detail = open(list, "Ladestander");
        assertTrue(shown(detail).contains("Familien Dahl|Bakkevej 8 7120 Vejle Ø|Navn|Ladestander|Status|Pause|"));
    }

    /**
     * Steps the calendar to the month of the fixture notes, then checks that tapping a day lists
     * only that day's notes.
     */
    @Test
    public void calendarShowsTheNotesOfTheChosenDay() {
        WorkListDynamicActivity list = worklist(logOn("anna", "anna123"));
        click(list, R.id.btnWorkListCalendar);
        CalendarActivity calendar = next(list, CalendarActivity.class);
        Calendar now = Calendar.getInstance();
        // i is the number of months from the target month to today. For example, if today is three
        // months after it, i starts at 3, arrowLeft is clicked three times and i counts down to 0.
        // A negative i clicks arrowRight instead, counting up to 0.
        for (int i = (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.DECEMBER; i != 0; i += i > 0 ? -1 : 1) {
            click(calendar, i > 0 ? R.id.arrowLeft : R.id.arrowRight);
        }
        waitFor(() -> text(calendar, R.id.monthYearHeader).equals("December 2026"));

        tapDay(calendar.findViewById(R.id.calendar), 18);
        waitFor(() -> shown(calendar).contains("Lamper i opgangen|"));
        assertFalse(shown(calendar).contains("Ny gruppetavle"));
        // The second tap needs no wait because the check right after it already expects the other
        // day's notes and not the first day's.
        tapDay(calendar.findViewById(R.id.calendar), 17);
        assertTrue(shown(calendar).contains("Ny gruppetavle|") && shown(calendar).contains("Ladestander|"));
        assertFalse(shown(calendar).contains("Lamper i opgangen"));

        WorkDetailBaseActivity detail = open(calendar, "Ny gruppetavle");
        assertTrue(shown(detail).contains("Vejle Boligselskab|"));
    }

    /**
     * The first save lacks a description and must be refused with no note stored. The second save,
     * with worker, stock and both times set, adds the note and shows it under the New tab.
     */
    @Test
    public void createdNoteIsStoredAndListedAfterMissingFieldIsRefused() throws Exception {
        WorkListDynamicActivity list = worklist(logOn("anna", "anna123"));
        shadowOf(list).clickMenuItem(R.id.menu_create_job);
        WorkCreateJobActivity create = next(list, WorkCreateJobActivity.class);
        type(create, R.id.editKundenavn, "Kro Hansen");
        type(create, R.id.editAdresse1, "Havnevej 2");
        type(create, R.id.editPostnr, "7100");
        type(create, R.id.editBy, "Vejle");
        type(create, R.id.editSagsnummer, "S-2060");
        type(create, R.id.editJobnavn, "Køkkenel");
        shadowOf(create).clickMenuItem(R.id.menu_save);
        assertEquals("Arbejdssedlen er ikke udfyldt korrekt. En eller flere oplysninger mangler", alertMessage());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // The server still holds six notes, so the refused save sent nothing; the later note is
        // expected at index 6.
        assertEquals(6, server.data().getJSONArray("arbejdssedler").length());

        type(create, R.id.editBeskrivelse, "Nye grupper i køkkenet");
        click(create, R.id.gridWorker);
        // Row 1 of each chooser is picked; the next two asserts show which worker and stock that
        // row was.
        chooseRow(create, nextOnceStarted(create, WorkConsumptionHourWorkerChooserActivity.class), 1);
        click(create, R.id.gridStock);
        chooseRow(create, nextOnceStarted(create, StockListChooserActivity.class), 1);
        assertEquals("Jens Krog", text(create, R.id.textViewWorkerValue));
        assertEquals("Værksted", text(create, R.id.textViewStockValue));

        // The expected start is derived from the screen's own start value, so the test holds at
        // any clock time.
        String start = text(create, R.id.textViewStartValue);
        click(create, R.id.ll_Start);
        View slider = dialog(create, DateTimeSliderDialogFragment.TAG);
        slider.findViewById(R.id.dateslider_day_plus).performClick();
        slider.findViewById(R.id.dateslider_ok).performClick();
        // This pattern must match the shown start value exactly, or parse fails and the comparison
        // breaks.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ROOT);
        Calendar dayLater = Calendar.getInstance();
        dayLater.setTime(format.parse(start));
        dayLater.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(format.format(dayLater.getTime()), text(create, R.id.textViewStartValue));
        click(create, R.id.ll_Slut);
        // Confirming the end time unchanged must raise no alert, which the null message checks.
        dialog(create, DateTimeSliderDialogFragment.TAG).findViewById(R.id.dateslider_ok).performClick();
        assertEquals(null, alertMessage());

        shadowOf(create).clickMenuItem(R.id.menu_save);
        waitFor(() -> "Arbejdssedlen blev oprettet korrekt".equals(alertMessage()));
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(create.isFinishing());
        JSONObject note = server.data().getJSONArray("arbejdssedler").getJSONObject(6);
        // The stored note is checked for case number, worker id, stock id, status and start, with
        // the start in the same format as the screen.
        assertEquals("S-2060|103|2|100|" + format.format(dayLater.getTime()), note.getString("SagsNr") + "|" + note.getInt("MontoerId")
                + "|" + note.getInt("LagerID") + "|" + note.getInt("Status") + "|" + note.getString("Start"));

        click(list, R.id.btnWorkListNew);
        waitFor(() -> shown(list).contains("Køkkenel|"));
        // The new note shows in the New tab with status "Oprettet" and a "(1)" count.
        assertTrue(shown(list).contains("Oprettet|(1)|"));
    }

    /**
     * Edits a note whose case number is not editable, then sets the important flag and the status.
     * Each change is checked in the server's note 1001, the note opened here.
     */
    @Test
    public void permittedFieldsStatusAndImportantFlagAreSavedAndKept() throws Exception {
        WorkListDynamicActivity list = worklist(logOn("anna", "anna123"));
        WorkDetailBaseActivity detail = open(list, "Ny gruppetavle");
        // A grid without a click listener cannot be edited from the screen.
        assertFalse(detail.findViewById(R.id.caseNrGrid).hasOnClickListeners());
        click(detail, R.id.gridName);
        prompt("Ny hovedtavle");
        waitFor(() -> shown(detail).contains("Navn|Ny hovedtavle|"));
        click(detail, R.id.gridStartDate);
        View slider = dialog(detail, DateTimeSliderDialogFragment.TAG);
        slider.findViewById(R.id.dateslider_hour_plus).performClick();
        slider.findViewById(R.id.dateslider_ok).performClick();
        // One hour added to the start changes only the start; the end keeps its earlier value.
        waitFor(() -> shown(detail).contains("Start|17-12-2026 09:00|Slut|17-12-2026 13:00|"));

        shadowOf(detail).clickMenuItem(R.id.menu_important);
        waitFor(() -> note(1001).optBoolean("Vigtigt"));

        click(detail, R.id.gridStatus);
        WorkStatusChooserActivity status = next(detail, WorkStatusChooserActivity.class);
        assertEquals("Påbegyndt|Arbejdet er i gang|Pause|Arbejdet holder pause|Afsluttet|Arbejdet er afsluttet|",
                shown(status).replaceFirst("^.*?\\|", ""));
        chooseRow(detail, status, 2);
        // Choosing row 2 is stored on the server as status 150.
        waitFor(() -> note(1001).optInt("Status") == 150);

        WorkDetailBaseActivity again = open(list, "Ny gruppetavle");
        assertTrue(shown(again).contains("Navn|Ny hovedtavle|Status|Afsluttet|"));
        // After the status change the name grid no longer has a click listener, so the name cannot
        // be edited again.
        assertFalse(again.findViewById(R.id.gridName).hasOnClickListeners());
    }

    /**
     * The call, e-mail and route buttons each start an Intent, which is taken from the shadow in
     * the order the buttons are tapped.
     */
    @Test
    @Config(shadows = VejleGeocoder.class)
    public void callMailAndRouteStartTheirIntents() {
        WorkDetailBaseActivity detail = open(worklist(logOn("anna", "anna123")), "Ny gruppetavle");
        click(detail, R.id.buttonCall);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:75851234", call.getAction() + " " + call.getData());

        click(detail, R.id.buttonEmail);
        // The e-mail button starts a wrapper Intent, so the ACTION_SEND Intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("drift@vejlebolig.dk", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(detail, R.id.buttonNavi);
        // The route Intent carries the coordinates VejleGeocoder returns for the note's address.
        assertEquals("google.navigation:q=55.7,9.53", shadowOf(detail).getNextStartedActivity().getData().toString());
    }

    /**
     * Sending is refused for an invalid address and for an empty subject, with nothing stored,
     * before one valid send is stored on the note.
     */
    @Test
    public void emailIsRefusedUntilValidThenSentAndKeptWithNote() throws Exception {
        // The permission is granted and Contacts is registered under the contacts authority, so
        // the pick result can be resolved on the device side.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        WorkDetailBaseActivity detail = open(worklist(logOn("anna", "anna123")), "Ny gruppetavle");
        function(detail, R.id.menu_mail);
        WorkSendEmailActivity email = next(detail, WorkSendEmailActivity.class);
        assertEquals("S-2041/A-77", email.getTitle().toString());

        type(email, R.id.editto, "lene(at)vejlebolig.dk");
        type(email, R.id.editsubject, "Servicerapport");
        type(email, R.id.editmessage, "Tavlen er skiftet.");
        shadowOf(email).clickMenuItem(R.id.menu_send);
        // An address written with "(at)" in place of "@" is refused as invalid.
        assertEquals("E-mail adressen er ikke gyldig", alertMessage());

        click(email, R.id.imageviewto);
        Intent pick = shadowOf(email).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is a contact URI ending in "7", the one id for which Contacts returns an
        // e-mail address.
        shadowOf(email).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("lene@vejlebolig.dk", text(email, R.id.editto));
        type(email, R.id.editsubject, "");
        shadowOf(email).clickMenuItem(R.id.menu_send);
        assertEquals("Emne og tekst skal udfyldes", alertMessage());
        // The empty subject was refused, so the note's Emails array is still empty.
        assertEquals(0, note(1001).getJSONArray("Emails").length());

        type(email, R.id.editsubject, "Servicerapport");
        shadowOf(email).clickMenuItem(R.id.menu_send);
        waitFor(() -> "E-mail afsendt".equals(alertMessage()));
        JSONObject sent = note(1001).getJSONArray("Emails").getJSONObject(0);
        // The stored e-mail keeps the picked address and the subject.
        assertEquals("lene@vejlebolig.dk|Servicerapport", sent.getString("SendTil") + "|" + sent.getString("Emne"));
    }

    @Test
    public void relatedOrdersAndNotesFollowTheCaseNumber() {
        WorkDetailBaseActivity detail = open(worklist(logOn("anna", "anna123")), "Lamper i opgangen");
        function(detail, R.id.menu_show_familiar_order);
        GeneralWebViewActivity web = next(detail, GeneralWebViewActivity.class);
        // The related-orders page is loaded with the case number and the logged-on user's token in
        // its query.
        assertEquals("http://localhost:8765/web/relateredeordrer?sagsnr=S-2041&token=" + ApplicationState.getInstance().getUserToken(),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        function(detail, R.id.menu_show_familiar_worknotes);
        WorkListDynamicActivity related = next(detail, WorkListDynamicActivity.class);
        // The related list shows other notes with the same case number but not the note it was
        // opened from.
        waitFor(() -> shown(related).contains("Ny gruppetavle|Anna Holm|"));
        assertFalse(shown(related).contains("Lamper i opgangen"));
        // The worker name in the related list is drawn in the app's green colour.
        assertEquals(related.getResources().getColor(R.color.green), ((TextView) related.findViewById(R.id.workerName)).getCurrentTextColor());
    }

    @Test
    public void newAndExpressOrdersCarryTheNotesCaseAndAddress() {
        WorkDetailBaseActivity detail = open(worklist(logOn("anna", "anna123")), "Ny gruppetavle");
        function(detail, R.id.menu_create_new_order);
        // Creating a new order puts the note's case number into ApplicationState as the order
        // reference and says so in an alert.
        assertEquals("Sagsnummer anvendes som reference for ny ordre", alertMessage());
        assertEquals("S-2041", ApplicationState.getInstance().getReference());

        function(detail, R.id.menu_create_ekspress_order);
        // An express order goes back to MainActivity, which then starts LmTabActivity with the
        // note's customer address in the "newAddress" bundle.
        MainActivity main = next(detail, MainActivity.class);
        Intent express = shadowOf(main).getNextStartedActivity();
        assertEquals(LmTabActivity.class.getName(), express.getComponent().getClassName());
        Bundle address = express.getBundleExtra("newAddress");
        assertEquals("Vejle Boligselskab|Fjordvej 12|7100|Vejle", address.getString("name") + "|" + address.getString("address2")
                + "|" + address.getString("zip") + "|" + address.getString("city"));
    }

    @Test
    public void reorderPutsTheConsumedProductsInTheCart() {
        WorkDetailBaseActivity detail = open(worklist(logOn("anna", "anna123")), "Ny gruppetavle");
        function(detail, R.id.menu_reorder);
        ShoppingCart cart = PersistentState.getInstance().getShoppingCart();
        // The cart fills after the reorder request is answered, so the test waits for both
        // products.
        waitFor(() -> cart.getProducts().size() == 2);
        StringBuilder lines = new StringBuilder();
        for (ShoppingCart.ShoppingCartItem item : cart.getProducts()) {
            lines.append(item.getProduct().getLmNumber()).append(" x ").append(item.getNumber()).append('|');
        }
        // Each product is written as number, " x " and the amount as a double, so a quantity of 2
        // reads "2.0".
        assertTrue(lines.toString(), lines.toString().contains("5000101 x 2.0|") && lines.toString().contains("5000105 x 10.0|"));
    }

    /** Opens the work list from the main menu's tile and waits for the active notes. */
    static WorkListDynamicActivity worklist(MainActivity main) {
        // Callers get the list only once the active notes are shown, so their first checks need no
        // wait of their own.
        click(main, R.id.worklist_wrapper);
        WorkListDynamicActivity list = next(main, WorkListDynamicActivity.class);
        waitFor(() -> shown(list).contains("Ny gruppetavle|"));
        return list;
    }

    /** Taps the list row of the named note and waits for its info. */
    static WorkDetailBaseActivity open(Activity list, String name) {
        // Works for any activity that shows note rows, such as the list or the calendar.
        tapNote(list, name);
        WorkDetailBaseActivity detail = next(list, WorkDetailBaseActivity.class);
        // "|Navn|" shows that the note's details, not just its screen, are on display.
        waitFor(() -> shown(detail).contains("|Navn|"));
        return detail;
    }

    /** Taps the row of the named note in a list of notes. */
    static void tapNote(Activity list, String name) {
        // The search finds the name's TextView, but the click must go to its parent, the row
        // itself.
        View row = find(list.getWindow().getDecorView(), name);
        assertNotNull("no row " + name, row);
        ((View) row.getParent()).performClick();
    }

    private static View find(View view, String name) {
        // Only a view with the jobName id is cast to TextView, and the name must match the whole
        // text.
        if (view.getId() == R.id.jobName && name.equals(((TextView) view).getText().toString())) return view;
        // The instanceof check in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) return found;
        }
        // Null means no row with that name is shown; tapNote turns this into a failed assertion.
        return null;
    }

    /** Picks an item of the note's "Funktioner" menu. */
    private static void function(WorkDetailBaseActivity detail, int id) {
        // The button opens an AlertDialog whose list items are MenuItems, so each item is matched
        // by its id.
        click(detail, R.id.imgBtnRight);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == id) {
                shadowOf(items).performItemClick(i);
                // Idling after the click runs the activity start or alert that the item posted,
                // before the caller checks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching here means the menu has no item with that id on this note.
        throw new AssertionError("no function " + id);
    }

    /**
     * Scans the server's notes for the given Jobid on every call, so it always reads the current
     * stored state.
     */
    private static JSONObject note(int id) {
        try {
            JSONArray notes = server.data().getJSONArray("arbejdssedler");
            for (int i = 0; i < notes.length(); i++) {
                if (notes.getJSONObject(i).getInt("Jobid") == id) return notes.getJSONObject(i);
            }
        } catch (Exception e) {
            // JSON errors are turned into AssertionError so the lambdas passed to waitFor can call
            // this without checked exceptions.
            throw new AssertionError(e);
        }
        throw new AssertionError("no note " + id);
    }

    /** The phone's contacts: contact 7 has one e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has only the e-mail data column, which is all the pick result needs.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            // A row is returned only when the first selection argument is "7"; any other id gets
            // an empty cursor.
            if (args != null && "7".equals(args[0])) cursor.addRow(new Object[]{"lene@vejlebolig.dk"});
            return cursor;
        }

        /**
         * The remaining operations do nothing. onCreate returns true so the provider counts as
         * started.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The geocoder finds the first note's address in Vejle. */
    @Implements(Geocoder.class)
    public static class VejleGeocoder {
        /**
         * This replaces Geocoder's name lookup: only the exact address string gets one result with
         * fixed coordinates, and any other name gets an empty list.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            if (!name.equals("Fjordvej 12 7100 Vejle")) return Collections.emptyList();
            Address address = new Address(Locale.ROOT);
            address.setLatitude(55.7);
            address.setLongitude(9.53);
            return Collections.singletonList(address);
        }
    }
}
