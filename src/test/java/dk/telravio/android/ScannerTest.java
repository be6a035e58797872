/*
 * Exercises the scan list opened from the main menu's Scan tile. Lines come in as typed numbers,
 * keyboard-scanner text or a barcode app's result, are looked up on the fake server, and are then
 * registered as an order, consumption, stock, quote, favourite list or job through the info and
 * summary screens. The scan list is built by hand as an ActivityController kept in list. open and
 * info pause and stop it when a screen covers it, and back restarts it and hands it the closing
 * screen's result before it resumes. Each test must build it first through scanList. Expected
 * values are read as pipe-joined row strings from list adapters and from the server's JSON data.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.scanner.ScannerGenericActivity;
import dk.telravio.android.control.scanner.ScannerGenericInfoActivity;
import dk.telravio.android.control.scanner.ScannerGenericProductActivity;
import dk.telravio.android.control.scanner.ScannerGenericProductUnknownActivity;
import dk.telravio.android.control.scanner.ScannerGenericSummaryActivity;
import dk.telravio.android.control.scanner.ScannerGenericWorkListChooserActivity;
import dk.telravio.android.control.stocks.StockListChooserActivity;
import dk.telravio.android.control.work.WorkDetailBaseActivity;
import dk.telravio.android.fwk.LMKeyValuePairListChooserActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The scan list from the main menu's Scan tile, and its registrations. */
public class ScannerTest extends AppTest {

    /**
     * Name a row shows for a number the lookup has not resolved or could not resolve.
     */
    private static final String UNKNOWN = "Ukendt vare";

    /** The scan list on show, taken through its lifecycle as the screens it opens come and go. */
    private ActivityController<ScannerGenericActivity> list;

    /**
     * Lines typed without a logon belong to the demo user and survive a process restart. A
     * logged-on user has a separate list whose lines are looked up and also survive a restart.
     */
    @Test
    public void scanTileCollectsTypedAndScannedNumbersPerUserKeptOverARestartAndResolvedOnceLoggedOn() throws Exception {
        ScannerGenericActivity scan = scanList(null);
        // Without a logon the lines are the demo user's, which can't be registered.
        assertEquals("Du kan ikke oprette registeringer via scanlisten for demo bruger", alertMessage());
        enter(scan, "5000113");
        barcode(scan, "5790000501064");
        assertEquals(UNKNOWN + " 5790000501064 1|" + UNKNOWN + " 5000113 1|", rows(scan));
        // Without a logon the Continue button to registration is not shown.
        assertFalse(scan.findViewById(R.id.btn_Continiue).isShown());

        // The demo lines are still there after restartProcess, so they are kept beyond the running
        // activity.
        restartProcess();
        assertEquals(UNKNOWN + " 5790000501064 1|" + UNKNOWN + " 5000113 1|", rows(scanList(null)));

        // The logged-on user's list starts empty, without the demo lines.
        ScannerGenericActivity own = scanList("anna");
        assertEquals("", rows(own));
        enter(own, "5790000501019");
        waitFor(() -> !rows(own).contains(UNKNOWN));
        assertEquals("Installationskabel PVIKJ 5G2,5 50 m NK-5G25-050 1|", rows(own));
        ImageView picture = row(own, 0).findViewById(R.id.shoppingcart_product_icon);
        // The product picture loads through Picasso, so the test waits until a bitmap 64 pixels
        // wide is set.
        waitForPicasso(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);

        restartProcess();
        ScannerGenericActivity again = scanList("anna");
        waitFor(() -> rows(again).equals("Installationskabel PVIKJ 5G2,5 50 m NK-5G25-050 1|"));
    }

    /**
     * A resolved line's amount is raised on its product screen. An unknown line is given a
     * corrected number and amount, which is looked up again, and another unknown line is deleted.
     */
    @Test
    public void knownLineChangesItsAmountAndUnknownLineIsCorrectedOrDeleted() {
        ScannerGenericActivity scan = scanList("anna");
        enter(scan, "5000106");
        enter(scan, "4400123");
        enter(scan, "4400999");
        waitFor(() -> rows(scan).contains("Afbryder"));

        // Rows are newest first, so after 5000106, 4400123 and 4400999 the 5000106 line is at
        // position 2.
        ScannerGenericProductActivity product = open(scan, 2, ScannerGenericProductActivity.class);
        waitFor(() -> text(product, R.id.textview_product_details_overview_details_name).equals("Afbryder 1-polet hvid"));
        // Two taps on add raise the amount from 1 to 3, as the next assertion shows.
        click(product, R.id.wrapper_add_to_cart);
        click(product, R.id.wrapper_add_to_cart);
        shadowOf(product).clickMenuItem(R.id.menu_save);
        // back hands the product screen's result to the scan list, which applies the change.
        back(product);
        assertEquals(UNKNOWN + " 4400999 1|" + UNKNOWN + " 4400123 1|Afbryder 1-polet hvid FU-AFB-1P 3|", rows(scan));

        // A corrected number becomes a new line, looked up again.
        ScannerGenericProductUnknownActivity unknown = open(scan, 1, ScannerGenericProductUnknownActivity.class);
        // Position 1 is the 4400123 line; its number becomes 5000108 and its amount 3.
        click(unknown, R.id.productNrSelecterGrid);
        prompt("5000108");
        click(unknown, R.id.amountGrid);
        prompt("3");
        shadowOf(unknown).clickMenuItem(R.id.menu_save);
        back(unknown);
        // The corrected line is looked up again and added at the top.
        waitFor(() -> rows(scan).startsWith("Stikkontakt"));

        // With the corrected line at the top and 4400123 gone, position 1 is now the 4400999 line.
        ScannerGenericProductUnknownActivity deleted = open(scan, 1, ScannerGenericProductUnknownActivity.class);
        click(deleted, R.id.buttonDelete);
        back(deleted);
        assertEquals("Stikkontakt 1-fag m/jord hvid FU-STK-1J 3|Afbryder 1-polet hvid FU-AFB-1P 3|", rows(scan));
    }

    /**
     * Entering a number twice shows the repeats container. Its checkbox filters the list down to
     * the repeated lines until it is turned off.
     */
    @Test
    public void sameNumberTwiceIsFlaggedAndTheFilterShowsOnlyTheRepeats() {
        ScannerGenericActivity scan = scanList(null);
        View repeats = scan.findViewById(R.id.doubleCheckContainer);
        enter(scan, "111");
        enter(scan, "222");
        assertEquals(View.GONE, repeats.getVisibility());
        enter(scan, "111");
        // The container appears only once 111 has been entered a second time.
        assertEquals(View.VISIBLE, repeats.getVisibility());
        click(scan, R.id.checkBoxDuplicateItem);
        assertEquals(UNKNOWN + " 111 1|" + UNKNOWN + " 111 1|", rows(scan));

        // With one of the two deleted, the filter shows the other until it is turned off; then no repeats are left.
        shadowOf(scan).clickMenuItem(R.id.menu_correct);
        // In correction mode the delete icon of the first of the two 111 rows is tapped.
        row(scan, 0).findViewById(R.id.image_view_shoppingcart_delete).performClick();
        assertEquals(UNKNOWN + " 111 1|", rows(scan));
        // Turning the filter off shows every line again; with one 111 left, the container hides.
        click(scan, R.id.checkBoxDuplicateItem);
        assertEquals(View.GONE, repeats.getVisibility());
        assertEquals(UNKNOWN + " 222 1|" + UNKNOWN + " 111 1|", rows(scan));
    }

    /**
     * Text ending in a newline, as a scanner in keyboard mode types it, is looked up like a number
     * sent with Done.
     */
    @Test
    public void codeTypedByAKeyboardScannerWithItsNewlineIsLookedUp() {
        ScannerGenericActivity scan = scanList("anna");
        // A scanner in keyboard mode types the code and ends it with a newline.
        ((EditText) scan.findViewById(R.id.editTextScannerInput)).setText("5000106\n");
        // Idling, waiting for the calls and idling again lets the newline start the lookup and
        // lets its answer reach the list before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        waitForCalls();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Afbryder 1-polet hvid FU-AFB-1P 1|", rows(scan));
    }

    /**
     * Registering as a favourite list sends the known lines under a typed name, leaves the unknown
     * one on the scan list, and makes the new list show among the favourites on the product tab.
     */
    @Test
    public void favouriteListRegistrationCreatesTheListWithTheKnownLines() throws Exception {
        ScannerGenericActivity scan = scanList("anna");
        enter(scan, "5000113");
        enter(scan, "4400123");
        enter(scan, "5790000501095");
        ScannerGenericInfoActivity info = register(scan, "Favoritliste");
        // Send stays disabled until the list has a name.
        assertFalse(info.findViewById(R.id.btnSend).isEnabled());
        click(info, R.id.favoritListGrid);
        prompt("Værktøjskasse");
        assertTrue(info.findViewById(R.id.btnSend).isEnabled());
        ScannerGenericSummaryActivity summary = summary(info);
        // The summary groups the server's check: two numbers can be registered and 4400123 cannot,
        // hence 1 of 3.
        assertEquals("5000113 1.0|5790000501095 1.0|", lines(summary, R.id.validLineGrid));
        assertEquals("4400123 1.0|", lines(summary, R.id.failedLineGrid));
        assertEquals("1 af 3 linier kan ikke registreres", text(summary, R.id.statusValue));
        ((ViewGroup) summary.findViewById(R.id.failedLineGrid)).getChildAt(0).performClick();
        assertEquals("Varen findes ikke", alertMessage());
        assertEquals("Antal importerede linier: 2", send(info, summary));

        // Only the line that failed stays on the scan list.
        assertEquals(UNKNOWN + " 4400123 1|", rows(scan));
        JSONArray lists = server.data().getJSONObject("favoritlister").getJSONArray("anna");
        // The new list is the third entry in the user's favourite lists on the server.
        assertEquals("Værktøjskasse [\"5000113\",\"5000109\"]", lists.getJSONObject(2).getString("Navn") + " " + lists.getJSONObject(2).getJSONArray("Varer"));
        LmTabActivity tab = next(clickTile(R.id.products_wrapper), LmTabActivity.class);
        click(tab, R.id.action_favorites);
        // The favourites fragment fills its list later, so the test waits for the row with the
        // name and its count of two products.
        waitFor(() -> listRows(tab, R.id.image_view_lmadapater_name).contains("Værktøjskasse (2 varer)|"));
    }

    /**
     * A stock registration under a name already in use is refused. A new name creates a stock
     * owned by the user with the chosen type, holding the merged lines, and that stock is then
     * offered in the stock chooser.
     */
    @Test
    public void stockRegistrationCreatesANewlyNamedStockListedForTheNextRegistration() throws Exception {
        ScannerGenericActivity scan = scanList("anna");
        enter(scan, "5000104");
        enter(scan, "5000104");
        enter(scan, "5000111");
        ScannerGenericInfoActivity info = register(scan, "Lager");
        click(info, R.id.stockNameGrid);
        prompt("Værksted");
        click(info, R.id.btnSend);
        // Værksted already exists on the server, so Send brings up the refusal instead of the
        // summary.
        waitFor(() -> "Der findes allerede et lager med navnet Værksted".equals(alertMessage()));
        click(info, R.id.stockNameGrid);
        prompt("Kassebil");
        click(info, R.id.stockTypeChooserGrid);
        // Row 1 of the stock type chooser shows as VMI2BOX Lager, stored on the server as
        // Lagertype 10.
        choose(info, 1);
        assertEquals("VMI2BOX Lager", text(info, R.id.stockTypeChooserValue));
        assertEquals("Antal importerede linier: 3", send(info, summary(info)));

        JSONArray stocks = server.data().getJSONArray("lagre");
        JSONObject stock = stocks.getJSONObject(stocks.length() - 1);
        assertEquals("Kassebil anna 10", stock.getString("Navn") + " " + stock.getString("Ejer") + " " + stock.getInt("Lagertype"));
        // The two scans of 5000104 end up as one stock line of 2, beside 5000111 at 1.
        assertEquals("5000104 2.0|5000111 1.0|", holdings(stock));

        // A line is entered so the scan list has something to register again.
        enter(scan, "5000101");
        ScannerGenericInfoActivity forbrug = info(scan);
        click(forbrug, R.id.regTypeGrid);
        // Row 1 of the type chooser is consumption, in the same order register's list uses.
        choose(forbrug, 1);
        // Send stays disabled until a stock is chosen.
        assertFalse(forbrug.findViewById(R.id.btnSend).isEnabled());
        StockListChooserActivity chooser = stockChooser(forbrug);
        // The newly created stock is listed last, after the stocks that already existed.
        assertEquals("Servicebil 1|Værksted|Kassebil|", listRows(chooser, R.id.text_view_status_header));
    }

    /**
     * Consumption from a chosen stock with a project number. Lines the stock lacks are created
     * when auto-create is ticked, and the consumption on the server carries the project number.
     */
    @Test
    public void consumptionRegistrationDrawsTheLinesFromTheChosenStockCreatingOnesItLacks() throws Exception {
        ScannerGenericActivity scan = scanList("anna");
        enter(scan, "5000110");
        enter(scan, "5000113");
        enter(scan, "4400123");
        ScannerGenericInfoActivity info = register(scan, "Forbrug");
        // Row 0 of the stock chooser is the Servicebil 1 stock.
        chooseRow(info, stockChooser(info), 0);
        assertEquals("Servicebil 1", text(info, R.id.stockChooserValue));
        click(info, R.id.projectNumberGrid);
        prompt("P-7100");
        ScannerGenericSummaryActivity summary = summary(info);
        // The summary splits the three lines into valid, obs and failed groups, one line each.
        assertEquals("5000110 1.0|", lines(summary, R.id.validLineGrid));
        assertEquals("5000113 1.0|", lines(summary, R.id.obsLineGrid));
        assertEquals("4400123 1.0|", lines(summary, R.id.failedLineGrid));
        // Ticking auto-create lets the obs line through, so 2 of the 3 lines are imported and the
        // failed one is not.
        click(summary, R.id.checkBoxAutoCreateUnknownLines);
        assertEquals("Antal importerede linier: 2", send(info, summary));

        JSONObject stock = server.data().getJSONArray("lagre").getJSONObject(0);
        // Drawing 5000113 from a stock that lacked it leaves that stock with a holding of -1.
        assertTrue(holdings(stock).contains("|5000110 29.0|5000111 18.0|5000112 1.0|5000113 -1.0|"));
        assertEquals("P-7100", stock.getJSONArray("Forbrug").getJSONObject(0).getString("ProjektNr"));
    }

    /**
     * A job registration books the lines as consumption on a chosen work note. An accepted note is
     * refused, and a started note is accepted once auto-create lets the unknown line through.
     */
    @Test
    public void jobRegistrationBooksTheLinesAsConsumptionOnTheChosenWorkNote() throws Exception {
        ScannerGenericActivity scan = scanList("anna");
        enter(scan, "5000110");
        enter(scan, "4400123");
        ScannerGenericInfoActivity info = register(scan, "Job");
        assertFalse(info.findViewById(R.id.btnSend).isEnabled());
        // An accepted note can't be chosen.
        ScannerGenericWorkListChooserActivity notes = workNote(info, "Lamper i opgangen");
        // The refusal keeps the chooser open, so another note can still be chosen.
        assertEquals("Du kan kun vælge arbejdssedler i status påbegyndt eller pauset", alertMessage());
        assertFalse(notes.isFinishing());
        // answer hands the chooser's result back to the info screen, which shows the note's
        // reference.
        answer(info, workNote(info, "Ny gruppetavle"));
        assertEquals("S-2041/A-77", text(info, R.id.workNoteChooserValue));
        ScannerGenericSummaryActivity summary = summary(info);
        assertEquals("4400123 1.0|", lines(summary, R.id.obsLineGrid));
        click(summary, R.id.checkBoxAutoCreateUnknownLines);
        assertEquals("Antal importerede linier: 2", send(info, summary));

        // The note is opened again from the work list while still logged on, to read its
        // consumption.
        WorkDetailBaseActivity note = WorkNotesTest.open(WorkNotesTest.worklist(startApp()), "Ny gruppetavle");
        click(note, R.id.btnConsumption);
        // The consumption list replaces the container's first child once it is loaded, so the test
        // waits for a ListView there.
        waitFor(() -> ((ViewGroup) note.findViewById(R.id.work_detail_base_container)).getChildAt(0) instanceof ListView);
        ListView consumption = (ListView) ((ViewGroup) note.findViewById(R.id.work_detail_base_container)).getChildAt(0);
        // The booked lines come last, one resolved and one under the unknown name, each with
        // amount 1.
        assertTrue(rows(consumption, consumption.getAdapter()).endsWith("|LED-pære E27 8,5 W 2700 K 5000110 1|Ukendt vare 4400123 1|"));
    }

    /**
     * A quote needs a name, a customer name and a postcode. It is stored with the user as owner,
     * and its lines carry amount, unit and price.
     */
    @Test
    public void quoteIsStoredWithTheCustomersDetailsAndPricedLines() throws Exception {
        ScannerGenericActivity scan = scanList("anna");
        enter(scan, "5000108");
        enter(scan, "5000108");
        ScannerGenericInfoActivity info = register(scan, "Tilbud");
        // Send stays disabled until the quote's fields are filled.
        assertFalse(info.findViewById(R.id.btnSend).isEnabled());
        click(info, R.id.quotNameGrid);
        prompt("Køkken");
        click(info, R.id.quotCustomerNameGrid);
        prompt("Lene Berg");
        click(info, R.id.quotZipcodeValue);
        prompt("7100");
        assertEquals("Antal importerede linier: 2", send(info, summary(info)));

        JSONObject quote = server.data().getJSONArray("tilbud").getJSONObject(0);
        assertEquals("anna Køkken Lene Berg 7100", quote.getString("Ejer") + " " + quote.getString("Navn") + " " + quote.getString("KundeNavn") + " " + quote.getString("Postnr"));
        JSONObject line = quote.getJSONArray("Linier").getJSONObject(0);
        // The two scans of 5000108 become one quote line of 2 with its unit and price.
        assertEquals("5000108 2.0 STK 48.1", line.getString("LMNr") + " " + line.getDouble("Antal") + " " + line.getString("Enhed") + " " + line.getDouble("Pris"));
    }

    /**
     * An order copies only the resolved lines into the cart, reports the line it left out, and on
     * yes opens the cart and closes the scan list, which keeps the unknown line.
     */
    @Test
    public void orderCopiesTheKnownLinesIntoTheCart() {
        ScannerGenericActivity scan = scanList("anna");
        enter(scan, "5000106");
        enter(scan, "5000110");
        enter(scan, "4400123");
        // Waits until one unknown line is left and the Afbryder line is resolved, since lines
        // without fetched product information are not copied.
        waitFor(() -> rows(scan).indexOf(UNKNOWN) == rows(scan).lastIndexOf(UNKNOWN) && rows(scan).contains("Afbryder"));
        ScannerGenericInfoActivity info = register(scan, "Ordre");
        assertFalse(info.findViewById(R.id.btnSend).isEnabled());
        click(info, R.id.referenceGrid);
        prompt("Køkken 12");
        click(info, R.id.btnSend);
        waitFor(() -> alertMessage() != null && alertMessage().startsWith("2 producter"));
        assertEquals("2 producter fra scanlisten, blev opdateret i indkøbskurven\n1 produkter fra scanlisten blev ikke overført dette kan være"
                + " fordi varenumrene er ukendte eller fordi produktinformationen ikke var hentet endnu.\nØnsker du at gå til indkøbskurven?", alertMessage());
        // The positive answer goes to the cart on the tab screen.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        LmTabActivity tab = next(info, LmTabActivity.class);
        waitFor(() -> listRows(tab, R.id.text_view_product_name).contains("Afbryder 1-polet hvid|LED-pære E27 8,5 W 2700 K|"));
        back(info);
        // Returning from the order closes the scan list.
        assertTrue(scan.isFinishing());
        // The reopened scan list still holds the line that could not be ordered.
        assertEquals(UNKNOWN + " 4400123 1|", rows(reopen()));
    }

    /** The main menu's Scan tile opened, logged on as the user (password: name + "123") or, for null, without a logon. */
    private ScannerGenericActivity scanList(String user) {
        // logOn and startApp return the main menu either way, so the Scan tile is tapped on it
        // below.
        MainActivity main = user == null ? startApp() : logOn(user, user + "123");
        if (user == null) {
            // Without a logon the app starts another screen first. It is taken off the queue so
            // the next started activity read is the scan list.
            shadowOf(main).getNextStartedActivity();
        }
        click(main, R.id.scanner_wrapper);
        // The scan list is built from the intent the main menu tried to start, and setup runs it
        // up to resumed. It is kept in list so open, info and back can drive its lifecycle.
        list = Robolectric.buildActivity(ScannerGenericActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return list.get();
    }

    /** The scan list opened again from the main menu. */
    private static ScannerGenericActivity reopen() {
        return next(clickTile(R.id.scanner_wrapper), ScannerGenericActivity.class);
    }

    /** The main menu as it shows again once logged on, with a tile tapped. */
    private static MainActivity clickTile(int tile) {
        // startApp gives the main menu again; a tile tapped on it queues the screen it starts for
        // next to pick up.
        MainActivity main = startApp();
        click(main, tile);
        return main;
    }

    /** A number typed and sent with the keyboard's Done. */
    private static void enter(Activity scan, String number) {
        EditText input = scan.findViewById(R.id.editTextScannerInput);
        input.setText(number);
        // The Done action is what makes the scan list take the typed number. The main looper is
        // then idled so the new row is added before the caller reads the list.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The barcode app answers the scan icon with the code. */
    private static void barcode(Activity scan, String code) {
        click(scan, R.id.imageViewScannerIcon);
        Intent intent = shadowOf(scan).getNextStartedActivity();
        // The scan icon must ask for the barcode app's standard scan action.
        assertEquals("com.google.zxing.client.android.SCAN", intent.getAction());
        // The scanned code comes back as the SCAN_RESULT extra of an OK result, as the barcode app
        // returns it.
        shadowOf(scan).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListAdapter lines(ScannerGenericActivity scan) {
        // The list has header views, so its adapter is a HeaderViewListAdapter and the row adapter
        // is unwrapped from it.
        return ((HeaderViewListAdapter) ((ListView) scan.findViewById(R.id.listViewContainer)).getAdapter()).getWrappedAdapter();
    }

    private static View row(ScannerGenericActivity scan, int position) {
        // A null convertView makes the adapter build a fresh row view for the position.
        return lines(scan).getView(position, null, scan.findViewById(R.id.listViewContainer));
    }

    /** Back on the scan list from the screen it opened, with that screen's result, as Android returns it. */
    private void back(Activity screen) {
        // Restart and start come first and resume last, because Android delivers an activity
        // result between onStart and onResume.
        list.restart().start();
        answer(list.get(), screen);
        list.resume();
    }

    /** The screen a tapped row opens, its line handed over as a copy, as Android passes extras between screens. */
    private <T extends Activity> T open(ScannerGenericActivity scan, int position, Class<T> type) {
        // The row tap starts the screen, and the scan list is paused and stopped as Android does
        // when a screen covers it.
        row(scan, position).performClick();
        list.pause().stop();
        Parcel parcel = Parcel.obtain();
        shadowOf(scan).getNextStartedActivity().writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading, or createFromParcel would read from
        // where writing ended.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** The scan list's rows, newest first: name, number, amount. */
    private static String rows(ScannerGenericActivity scan) {
        return rows(scan.findViewById(R.id.listViewContainer), lines(scan));
    }

    private static String rows(ListView list, ListAdapter adapter) {
        // Each row is name, number and amount separated by spaces and ended by a pipe, in adapter
        // order.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.append(text(row, R.id.text_view_product_name)).append(' ').append(text(row, R.id.text_view_product_number)).append(' ')
                    .append(text(row, R.id.text_shoppingcart_number)).append('|');
        }
        return out.toString();
    }

    /** Continue on the scan list, once every known line is resolved. */
    private ScannerGenericInfoActivity info(ScannerGenericActivity scan) {
        // The Continue tap starts the info screen; the scan list is stopped as it would be under
        // it.
        click(scan, R.id.btn_Continiue);
        list.pause().stop();
        return next(scan, ScannerGenericInfoActivity.class);
    }

    /** The info screen with the registration type chosen in the chooser it opens first. */
    private ScannerGenericInfoActivity register(ScannerGenericActivity scan, String type) {
        ScannerGenericInfoActivity info = info(scan);
        // The registration chooser's rows are assumed to come in the order of this list, so the
        // type's index is its row.
        choose(info, Arrays.asList("Ordre", "Forbrug", "Lager", "Tilbud", "Favoritliste", "Job").indexOf(type));
        return info;
    }

    /** Picks the row of the key/value chooser the screen opened. */
    private static void choose(Activity from, int position) {
        // The chooser is the next activity the screen started; chooseRow picks the row and hands
        // the result back.
        chooseRow(from, next(from, LMKeyValuePairListChooserActivity.class), position);
    }

    private static StockListChooserActivity stockChooser(ScannerGenericInfoActivity info) {
        click(info, R.id.stockChooserGrid);
        // The stock chooser is read with nextOnceStarted once the stock field is tapped.
        return nextOnceStarted(info, StockListChooserActivity.class);
    }

    /** Opens the work-note chooser and taps the named note. */
    private static ScannerGenericWorkListChooserActivity workNote(ScannerGenericInfoActivity info, String name) {
        click(info, R.id.workNoteChooserGrid);
        ScannerGenericWorkListChooserActivity chooser = next(info, ScannerGenericWorkListChooserActivity.class);
        // The chooser fills its list later, so the test waits until the note's name is shown
        // before tapping it.
        waitFor(() -> shown(chooser).contains(name));
        WorkNotesTest.tapNote(chooser, name);
        // Idling lets the tap's handling run, such as the refusal alert for a note in the wrong
        // status.
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    /** Send on the info screen: the server's check of the lines on the summary screen. */
    private static ScannerGenericSummaryActivity summary(ScannerGenericInfoActivity info) {
        click(info, R.id.btnSend);
        // Send first has the server check the lines; the summary screen shows the result.
        return nextOnceStarted(info, ScannerGenericSummaryActivity.class);
    }

    /** The rows of one of the summary's groups: number and amount. */
    private static String lines(ScannerGenericSummaryActivity summary, int group) {
        // Each group is a ViewGroup whose children are the entry rows, read as number and amount.
        ViewGroup rows = summary.findViewById(group);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.append(text(rows.getChildAt(i), R.id.text_view_entry_product_number)).append(' ')
                    .append(text(rows.getChildAt(i), R.id.text_view_entry_amount)).append('|');
        }
        return out.toString();
    }

    /** Registers the summary's lines; answers the message, confirmed, with the screens back to the scan list closed. */
    private String send(ScannerGenericInfoActivity info, ScannerGenericSummaryActivity summary) {
        // After Send the alert is confirmed. The summary's result is then handed to the info
        // screen, and back hands the info screen's result to the scan list, closing both screens
        // in that order.
        click(summary, R.id.btnSend);
        waitFor(() -> alertMessage() != null && alertMessage().startsWith("Antal importerede"));
        String message = alertMessage();
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        answer(info, summary);
        back(info);
        return message;
    }

    /** The rows' texts of the given view in a chooser's list or the tab screen's list. */
    private static String listRows(Activity screen, int id) {
        ListView list;
        // On the tab screen the rows come from the current content fragment's list view; other
        // screens use their own order-type list.
        if (screen instanceof LmTabActivity) {
            Fragment fragment = content((LmTabActivity) screen);
            // Until the fragment is a ListFragment with a created view, an empty string is
            // returned so a surrounding waitFor keeps polling.
            if (!(fragment instanceof ListFragment) || fragment.getView() == null) return "";
            list = ((ListFragment) fragment).getListView();
        } else {
            list = screen.findViewById(R.id.list_view_order_ordertype);
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
            // A row without the view gets an empty field, still ended by a pipe, so positions stay
            // aligned.
            out.append(text == null ? "" : text.getText()).append('|');
        }
        return out.toString();
    }

    /** A stock's lines: product and holding. */
    private static String holdings(JSONObject stock) throws Exception {
        StringBuilder out = new StringBuilder();
        JSONArray lines = stock.getJSONArray("Linier");
        for (int i = 0; i < lines.length(); i++) {
            // Holdings are read with getDouble, so a holding of 2 prints as 2.0.
            out.append(lines.getJSONObject(i).getString("LMNr")).append(' ').append(lines.getJSONObject(i).getDouble("Beholdning")).append('|');
        }
        return out.toString();
    }
}
