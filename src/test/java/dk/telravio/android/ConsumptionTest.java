/*
 * Drives the FORBRUG tab of work note 1001 through Robolectric against the test server. The tests
 * add, change and delete product and hour lines, then read the server's stored JSON to check
 * prices, stock ids, amounts and stock holdings. Each test logs on and opens the note with
 * consumptionTab, then starts the product or hour screen from the note's menu. Screens opened for
 * a result are built by hand from the started intent, and their result is handed back, as picked
 * does for the tab screen. The helpers join list rows into '|'-separated strings so one assertion
 * checks a whole list, while line and held read the server data directly.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.UserSettingsActivity;
import dk.telravio.android.control.dateslider.DefaultDateSliderDialogFragment;
import dk.telravio.android.control.dateslider.TimeSliderDialogFragment;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.products.ProductDetailsFragment;
import dk.telravio.android.control.work.WorkConsumptionDetailProductActivity;
import dk.telravio.android.control.work.WorkConsumptionHourConsumptionPickerActivity;
import dk.telravio.android.control.work.WorkConsumptionHourDetailActivity;
import dk.telravio.android.control.work.WorkConsumptionHourTimeStartEndActivity;
import dk.telravio.android.control.work.WorkConsumptionHourUnknownConsumptionActivity;
import dk.telravio.android.control.work.WorkConsumptionHourWorkerChooserActivity;
import dk.telravio.android.control.work.WorkDetailBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Product consumption and hours on the FORBRUG tab of the note "Ny gruppetavle" (1001), as user anna. */
public class ConsumptionTest extends AppTest {

    @Test
    public void productPickedFromASearchedPagedStockIsAddedAndDrawnFromTheStock() throws Exception {
        WorkDetailBaseActivity note = consumptionTab();
        // The note starts with these four lines. A hidden amount view adds nothing to a row, which
        // is why Returneret afbryder shows only its number and unit.
        assertEquals("Installationskabel 5000101 2 STK|Kabelbinder 5000105 10 STK|Returneret afbryder 5000107 STK|Montørtimer TIMER 4 TIM|", lines(note));
        // Row 0 is built fresh through the adapter to check that its left cart image is visible.
        assertEquals(View.VISIBLE, consumption(note).getAdapter().getView(0, null, consumption(note)).findViewById(R.id.shoppingcart_left_image).getVisibility());
        WorkConsumptionDetailProductActivity product = newProduct(note);
        // The stock source lists the two stocks, and tapping row 0 opens the products of
        // Servicebil 1.
        ActivityController<LmTabActivity> tab = pick(product, R.id.addProductFromStock);
        assertEquals("Servicebil 1|Værksted|", rows(tab, R.id.image_view_lmadapater_name));
        tapRow(tab.get(), 0);
        waitFor(() -> rows(tab, R.id.text_view_product_name).startsWith("Installationskabel PVIKJ 5G2,5"));
        // Only 10 of the 12 products are loaded at first. Tapping the header fetches the other
        // two, after which the header is hidden.
        assertEquals("Viser 10 af 12 varer - Hent flere? >>", text(tab.get(), R.id.textHeaderView));
        click(tab.get(), R.id.headerGrid);
        waitFor(() -> list(tab).getCount() == 12);
        assertEquals(View.GONE, tab.get().findViewById(R.id.headerGrid).getVisibility());

        ProductsTest.search(tab, "pære");
        waitFor(() -> rows(tab, R.id.text_view_product_name).equals("LED-pære E27 8,5 W 2700 K|LED-pære GU10 5 W 3000 K|"));
        // Tapping the row's add section picks the product and finishes the tab. picked then
        // returns the result, so the product screen shows the number, name and source stock.
        addRow(tab, "LED-pære GU10 5 W 3000 K");
        picked(product, tab);
        assertEquals("5000111|LED-pære GU10 5 W 3000 K|Servicebil 1", text(product, R.id.productNumberValue) + "|"
                + text(product, R.id.productDescriptionValue) + "|" + text(product, R.id.stockValue));

        // One tap on the add wrapper raises the amount to the 2 STK that the tab shows after
        // saving.
        click(product, R.id.wrapper_add_to_cart);
        save(product);
        click(note, R.id.btnConsumption);
        waitFor(() -> lines(note).contains("|LED-pære GU10 5 W 3000 K 5000111 2 STK|"));
        // Note 1001 holds four lines before the test, so line(5) is the line just saved.
        JSONObject line = line(5);
        assertEquals("45.0|27.0|1|0", line.getDouble("ListePris") + "|" + line.getDouble("IndkobsPris") + "|" + line.getInt("LagerId")
                + "|" + line.getInt("ForbrugsLinieType"));
        // Reads the holding of 5000111 in stock 1 after this line drew from it.
        assertEquals(16.0, held(1, "5000111"), 0);
    }

    @Test
    public void productChosenOnItsCatalogueDetailsIsAddedWithItsPrices() throws Exception {
        WorkDetailBaseActivity note = consumptionTab();
        WorkConsumptionDetailProductActivity product = newProduct(note);
        ActivityController<LmTabActivity> tab = catalogue(product);
        tapRow(tab.get(), 2);
        // Polls until both the choose button and a non-empty product name exist on the details.
        waitFor(() -> tab.get().findViewById(R.id.chooseButton) != null && text(tab.get(), R.id.textview_product_details_overview_details_name).length() > 0);
        click(tab.get(), R.id.chooseButton);
        picked(product, tab);
        assertEquals("5000102|Installationskabel PVIKJ 3G1,5 100 m", text(product, R.id.productNumberValue) + "|" + text(product, R.id.productDescriptionValue));
        save(product);
        // Choosing from the details adds an amount of 1.
        assertEquals("1195.0|836.5|1.0", line(5).getDouble("ListePris") + "|" + line(5).getDouble("IndkobsPris") + "|" + line(5).getDouble("Antal"));
    }

    @Test
    public void productPickedFromAFavouriteListIsAddedWithItsPrices() throws Exception {
        WorkDetailBaseActivity note = consumptionTab();
        WorkConsumptionDetailProductActivity product = newProduct(note);
        ActivityController<LmTabActivity> tab = pick(product, R.id.addProductFromFavorit);
        assertEquals("Standardvarer (3 varer)|Kampagnevarer (2 varer) (Skrivebeskyttet)|", rows(tab, R.id.image_view_lmadapater_name));
        tapRow(tab.get(), 0);
        // The favourite list's first row has an empty name, so the expected string starts with
        // '|'.
        waitFor(() -> rows(tab, R.id.text_view_product_name).equals("|Installationskabel PVIKJ 5G2,5 50 m|Afbryder 1-polet hvid|LED-pære E27 8,5 W 2700 K|"));
        addRow(tab, "Afbryder 1-polet hvid");
        picked(product, tab);
        assertEquals("5000106|Afbryder 1-polet hvid", text(product, R.id.productNumberValue) + "|" + text(product, R.id.productDescriptionValue));
        save(product);
        assertEquals("5000106|89.0|57.85", line(5).getString("Forbrugsnr") + "|" + line(5).getDouble("ListePris") + "|" + line(5).getDouble("IndkobsPris"));
    }

    @Test
    public void severalProductsFromCatalogueAndScansAreAddedAtOnceWithAnUnknownNumber() throws Exception {
        WorkDetailBaseActivity note = consumptionTab();
        WorkConsumptionDetailProductActivity product = newProduct(note);
        // With multi-select on, the tab stays open across several add taps and returns them all on
        // menu_ok.
        click(product, R.id.selectMultiblesProducksButton);
        ActivityController<LmTabActivity> tab = catalogue(product);
        addRow(tab, "Installationskabel PVIKJ 3G1,5 100 m");
        // The same product added twice becomes one line of 2 RL, as the assertion below shows.
        addRow(tab, "Installationskabel PVIKJ 3G1,5 100 m");
        addRow(tab, "Halogenfri kabel NOIKLX 3G2,5 100 m");
        shadowOf(tab.get()).clickMenuItem(R.id.menu_ok);
        picked(product, tab);

        // A known barcode adds its product. Code 4400123 is not found, so the app asks whether to
        // create it anyway, and yes opens a dialog for the description and amount.
        scan(product, "5790000501132");
        waitFor(() -> rows(product).contains("Afisoleringstang"));
        scan(product, "4400123");
        waitFor(() -> "Varenummeret blev ikke fundet ønsker du at oprette det alligevel?".equals(alertMessage()));
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        AlertDialog unknown = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) unknown.findViewById(R.id.productDescriptionValue)).setText("Kabelsko 6 mm²");
        ((EditText) unknown.findViewById(R.id.productAmountValue)).setText("20");
        // The neutral button adds the typed line. It takes the scanned code as its number and
        // shows no unit.
        answerAlert(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Installationskabel PVIKJ 3G1,5 100 m 5000102 2 RL|Halogenfri kabel NOIKLX 3G2,5 100 m 5000103 1 RL|"
                + "Afisoleringstang 0,2-6 mm² 5000113 1 STK|Kabelsko 6 mm² 4400123 20|", rows(product));

        save(product);
        click(note, R.id.btnConsumption);
        waitFor(() -> lines(note).contains("|Kabelsko 6 mm² 4400123 20|"));
        assertTrue(lines(note).contains("|Installationskabel PVIKJ 3G1,5 100 m 5000102 2 RL|Halogenfri kabel NOIKLX 3G2,5 100 m 5000103 1 RL|"
                + "Afisoleringstang 0,2-6 mm² 5000113 1 STK|"));
        assertEquals("1195.0|0|1", line(5).getDouble("ListePris") + "|" + line(7).getInt("ForbrugsLinieType") + "|" + line(8).getInt("ForbrugsLinieType"));
    }

    @Test
    public void savedAgainAfterALineIsRefusedTheLineMadeTheFirstTimeIsNotBookedTwice() throws Exception {
        // Numbered by EAN, a product without an EAN number gives a line the server refuses.
        server.data().getJSONArray("users").getJSONObject(0).getJSONObject("Valgt").put("VareNrType", "EANnr");
        // The varer entry at index 2 loses its EAN. With EAN numbering, one of the two picked
        // products then has no number to send.
        server.data().getJSONArray("varer").getJSONObject(2).put("EanNr", "");
        WorkDetailBaseActivity note = consumptionTab();
        WorkConsumptionDetailProductActivity product = newProduct(note);
        click(product, R.id.selectMultiblesProducksButton);
        ActivityController<LmTabActivity> tab = catalogue(product);
        addRow(tab, "Installationskabel PVIKJ 3G1,5 100 m");
        addRow(tab, "Halogenfri kabel NOIKLX 3G2,5 100 m");
        shadowOf(tab.get()).clickMenuItem(R.id.menu_ok);
        picked(product, tab);
        // Both saves get the same refusal.
        for (int i = 0; i < 2; i++) {
            shadowOf(product).clickMenuItem(R.id.menu_save);
            waitForCalls();
            assertEquals("Linien mangler et forbrugsnr", alertMessage());
        }
        // After the refusals the product screen is still open.
        assertFalse(product.isFinishing());
        JSONArray lines = server.data().getJSONArray("arbejdssedler").getJSONObject(0).getJSONArray("Forbrug");
        // The first save stored the other product's line under its EAN, and the second save did
        // not store it again, so the note has 4 + 1 = 5 lines.
        assertEquals("5|5790000501026", lines.length() + "|" + line(5).getString("Forbrugsnr"));
    }

    @Test
    public void severalProductsFromAnotherStockAndAScanAreAllBookedOnThatStock() throws Exception {
        WorkDetailBaseActivity note = consumptionTab();
        WorkConsumptionDetailProductActivity product = newProduct(note);
        click(product, R.id.selectMultiblesProducksButton);
        ActivityController<LmTabActivity> tab = pick(product, R.id.addProductFromStock);
        // Row 1 of the stock list is Værksted, so every line below must carry LagerId 2.
        tapRow(tab.get(), 1);
        waitFor(() -> rows(tab, R.id.text_view_product_name).contains("Afisoleringstang"));
        addRow(tab, "Afisoleringstang 0,2-6 mm²");
        addRow(tab, "Installationstester multifunktion");
        shadowOf(tab.get()).clickMenuItem(R.id.menu_ok);
        picked(product, tab);
        assertEquals("Værksted", text(product, R.id.stockValue));
        // The scan comes after the stock is set to Værksted, and its line also goes on that stock.
        scan(product, "5790000501019");
        waitFor(() -> rows(product).contains("Installationskabel PVIKJ 5G2,5"));

        save(product);
        assertEquals("2|2|2", line(5).getInt("LagerId") + "|" + line(6).getInt("LagerId") + "|" + line(7).getInt("LagerId"));
        // held reads stock 2, which is the second entry of lagre.
        assertEquals("1.0|4.0", held(2, "5000113") + "|" + held(2, "5000101"));
    }

    @Test
    public void stockListShowsItsLinesOnceAfterBackFromAProductsDetails() {
        WorkDetailBaseActivity note = consumptionTab();
        ActivityController<LmTabActivity> tab = pick(newProduct(note), R.id.addProductFromStock);
        tapRow(tab.get(), 1);
        waitFor(() -> rows(tab, R.id.text_view_product_name).contains("Afisoleringstang"));
        // Opening a product and pressing back brings the list back. The assertion checks that each
        // of the four products appears once.
        tapRow(tab.get(), 0);
        shown(tab.get(), ProductDetailsFragment.class);
        tab.get().onBackPressed();
        waitForCalls();
        assertEquals("Installationskabel PVIKJ 5G2,5 50 m|Fleksibel ledning H05VV-F 3G0,75 hvid|Afisoleringstang 0,2-6 mm²|Installationstester multifunktion|",
                rows(tab, R.id.text_view_product_name));
    }

    @Test
    public void severalProductsAreBookedOnTheUsersDefaultStockShownForTheNewLine() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        UserSettingsActivity settings = UserSettingsTest.openSettings(main);
        // Værksted is saved as the default stock, and the settings screen must close before the
        // note is opened. Only then does a new product line start on that stock.
        UserSettingsTest.choose(settings, "defaultStock", "Værksted");
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        waitFor(settings::isFinishing);
        WorkDetailBaseActivity note = consumptionTab(main);
        WorkConsumptionDetailProductActivity product = newProduct(note);
        assertEquals("Værksted", text(product, R.id.stockValue));
        click(product, R.id.selectMultiblesProducksButton);
        // Only a scan is used, so the stock can come only from the default.
        scan(product, "5790000501019");
        waitFor(() -> rows(product).contains("Installationskabel PVIKJ 5G2,5"));
        save(product);
        assertEquals(2, line(5).getInt("LagerId"));
    }

    @Test
    public void lineAmountIsChangedAndALineDeletedGivingTheStockBack() throws Exception {
        WorkDetailBaseActivity note = consumptionTab();
        // openLine counts from 0, so position 1 is the Kabelbinder line of 10 STK. Two remove taps
        // bring it to 8.
        WorkConsumptionDetailProductActivity product = openLine(note, 1, WorkConsumptionDetailProductActivity.class);
        click(product, R.id.wrapper_remove_from_cart);
        click(product, R.id.wrapper_remove_from_cart);
        save(product);
        assertEquals(8.0, line(2).getDouble("Antal"), 0);
        // The two removed items go back to stock 1.
        assertEquals(27.0, held(1, "5000105"), 0);

        click(note, R.id.btnConsumption);
        waitFor(() -> lines(note).contains("|Kabelbinder 5000105 8 STK|"));
        // Row 0 is Installationskabel with 2 STK, which deleting gives back to stock 1.
        WorkConsumptionDetailProductActivity first = openLine(note, 0, WorkConsumptionDetailProductActivity.class);
        click(first, R.id.deleteButton);
        waitFor(first::isFinishing);
        click(note, R.id.btnConsumption);
        waitFor(() -> !lines(note).contains("Installationskabel"));
        assertEquals(5.0, held(1, "5000101"), 0);
    }

    @Test
    public void notePausedRefusesNewAndChangedLinesWithTheServersMessage() throws Exception {
        // With this Status on note 1001, the menus hide create and save, and delete is refused
        // with the server's Pause message.
        server.data().getJSONArray("arbejdssedler").getJSONObject(0).put("Status", 147);
        WorkDetailBaseActivity note = consumptionTab();
        assertFalse(shadowOf(note).getOptionsMenu().findItem(R.id.menu_create_product_consumption).isVisible());
        WorkConsumptionDetailProductActivity product = openLine(note, 1, WorkConsumptionDetailProductActivity.class);
        assertFalse(shadowOf(product).getOptionsMenu().findItem(R.id.menu_save).isVisible());
        click(product, R.id.deleteButton);
        waitFor(() -> "Forbruget kan ikke ændres, når arbejdssedlen har status Pause".equals(alertMessage()));
        assertFalse(product.isFinishing());
        // The note still has its four lines.
        assertEquals(4, server.data().getJSONArray("arbejdssedler").getJSONObject(0).getJSONArray("Forbrug").length());
    }

    @Test
    public void hoursForAServiceWorkerDayAndTimesAreAddedWithTheirAmount() throws Exception {
        WorkDetailBaseActivity note = consumptionTab();
        shadowOf(note).clickMenuItem(R.id.menu_create_hour_consumption);
        WorkConsumptionHourDetailActivity hours = next(note, WorkConsumptionHourDetailActivity.class);
        // The hours screen starts with the logged-on worker. Row 1 of the worker chooser becomes
        // Montoerid 103 in the stored line.
        assertEquals("Anna Holm", text(hours, R.id.workerValue));
        click(hours, R.id.gridWorker);
        chooseRow(hours, nextOnceStarted(hours, WorkConsumptionHourWorkerChooserActivity.class), 1);
        WorkConsumptionHourConsumptionPickerActivity services = services(hours);
        // replaceFirst drops everything up to the first '|', so the list's leading entry is not
        // compared.
        assertEquals("Montørtimer|TIMER|Overtid 50 %|OVERTID|Lærlingetimer|LAERLING|Kørsel|KOERSEL|Opret ny ydelse|", shown(services).replaceFirst("^.*?\\|", ""));
        // The stored line later shows item 2 as Lærlingetimer with number LAERLING.
        shadowOf((ListView) services.findViewById(R.id.list_view_consumptions)).performItemClick(2);
        answer(hours, services);

        // The expected day is the shown date plus one day in dd-MM-yyyy. Calendar rolls a month or
        // year over, as the slider's day-plus must too.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
        Calendar nextDay = Calendar.getInstance();
        nextDay.setTime(format.parse(text(hours, R.id.dateValue)));
        nextDay.add(Calendar.DAY_OF_MONTH, 1);
        String day = format.format(nextDay.getTime());
        click(hours, R.id.dateGrid);
        View date = dialog(hours, DefaultDateSliderDialogFragment.TAG);
        date.findViewById(R.id.dateslider_day_plus).performClick();
        date.findViewById(R.id.dateslider_ok).performClick();
        assertEquals(day, text(hours, R.id.dateValue));

        click(hours, R.id.btnStartEnd);
        WorkConsumptionHourTimeStartEndActivity times = next(hours, WorkConsumptionHourTimeStartEndActivity.class);
        setTime(times, R.id.gridStartDate, "08", "00");
        setTime(times, R.id.gridEndDate, "07", "45");
        // Reopening each slider and pressing OK without changes must keep the times.
        for (int row : new int[]{R.id.gridStartDate, R.id.gridEndDate}) {
            click(times, row);
            dialog(times, TimeSliderDialogFragment.TAG).findViewById(R.id.dateslider_ok).performClick();
        }
        assertEquals("08:00|07:45", text(times, R.id.dateStartValue) + "|" + text(times, R.id.dateEndValue));
        shadowOf(times).clickMenuItem(R.id.menu_save);
        // An end of 07:45 before a start of 08:00 is refused, and the screen stays open.
        assertEquals("Slut skal ligge efter start.", alertMessage());
        assertFalse(times.isFinishing());
        setTime(times, R.id.gridEndDate, "10", "30");
        shadowOf(times).clickMenuItem(R.id.menu_save);
        answer(hours, times);
        // 08:00 to 10:30 is two and a half hours, so the amount is 2.5.
        assertEquals("2.5|Start: 08:00|Slut: 10:30", text(hours, R.id.amountValue) + "|" + text(hours, R.id.startValue) + "|" + text(hours, R.id.endValue));

        save(hours);
        JSONObject line = line(5);
        // Start and Slut are stored as the chosen day followed by the time.
        assertEquals("LAERLING|Lærlingetimer|103|2.5|" + day + " 08:00|" + day + " 10:30", line.getString("Forbrugsnr") + "|" + line.getString("Beskrivelse")
                + "|" + line.getInt("Montoerid") + "|" + line.getDouble("Antal") + "|" + line.getString("Start") + "|" + line.getString("Slut"));
        click(note, R.id.btnConsumption);
        waitFor(() -> lines(note).endsWith("|Lærlingetimer LAERLING 2.5 enh|"));
    }

    @Test
    public void hourLineTakesAnUnknownServiceAndATypedAmountThenIsDeleted() throws Exception {
        WorkDetailBaseActivity note = consumptionTab();
        // Position 3 is the fourth line, Montørtimer 4.0 from 08:00 to 12:00. On the server it is
        // line(4).
        WorkConsumptionHourDetailActivity hours = openLine(note, 3, WorkConsumptionHourDetailActivity.class);
        assertEquals("Montørtimer|4.0|Start: 08:00|Slut: 12:00", text(hours, R.id.consumptionValue) + "|" + text(hours, R.id.amountValue)
                + "|" + text(hours, R.id.startValue) + "|" + text(hours, R.id.endValue));
        WorkConsumptionHourConsumptionPickerActivity services = services(hours);
        click(services, R.id.createNewConsumption);
        WorkConsumptionHourUnknownConsumptionActivity unknown = next(services, WorkConsumptionHourUnknownConsumptionActivity.class);
        type(unknown, R.id.editConsumptionNr, "90100");
        type(unknown, R.id.editConsumptionText, "Fejlsøgning");
        shadowOf(unknown).clickMenuItem(R.id.menu_save);
        // The number 90100 is refused with the number error text, while FEJL below is accepted.
        assertEquals(unknown.getString(R.string.work_consumption_number_errortext), alertMessage());
        type(unknown, R.id.editConsumptionNr, "FEJL");
        shadowOf(unknown).clickMenuItem(R.id.menu_save);
        answer(services, unknown);
        answer(hours, services);

        // Typing the amount 3.5 hides the start and end rows, and the saved line then has equal
        // Start and Slut.
        click(hours, R.id.amountGrid);
        prompt("3.5");
        assertEquals(View.GONE, hours.findViewById(R.id.gridStartEnd).getVisibility());
        save(hours);
        JSONObject line = line(4);
        assertEquals("FEJL|Fejlsøgning|3.5", line.getString("Forbrugsnr") + "|" + line.getString("Beskrivelse") + "|" + line.getDouble("Antal"));
        assertEquals(line.getString("Start"), line.getString("Slut"));

        click(note, R.id.btnConsumption);
        waitFor(() -> lines(note).endsWith("|Fejlsøgning FEJL 3.5 TIM|"));
        WorkConsumptionHourDetailActivity again = openLine(note, 3, WorkConsumptionHourDetailActivity.class);
        click(again, R.id.btnDelete);
        waitFor(again::isFinishing);
        // Deleting the line leaves 3 of the 4.
        assertEquals(3, server.data().getJSONArray("arbejdssedler").getJSONObject(0).getJSONArray("Forbrug").length());
    }

    /** On a 360 dp phone the four tabs of a note with a form and the product screen's sources keep to one line each. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tabAndSourceLabelsFitOnAPhone() {
        // Ladestander is opened instead, because its SKS tab is shown and so all four labels are
        // laid out.
        WorkDetailBaseActivity note = WorkNotesTest.open(WorkNotesTest.worklist(logOn("anna", "anna123")), "Ladestander");
        click(note, R.id.btnConsumption);
        waitFor(() -> consumption(note) != null);
        WorkConsumptionDetailProductActivity product = newProduct(note);
        assertEquals(View.VISIBLE, note.findViewById(R.id.btnSKS).getVisibility());
        for (int id : new int[]{R.id.labelInfo, R.id.labelNotes, R.id.labelConsumption, R.id.labelSKS}) {
            // At 360 dp width, each label and each source button must fit on exactly one line.
            assertEquals(1, ((TextView) note.findViewById(id)).getLineCount());
        }
        for (int id : new int[]{R.id.addProductFromStock, R.id.addProductFromFavorit, R.id.addProductFromDrillDown, R.id.addProductFromBarcode}) {
            assertEquals(1, ((TextView) product.findViewById(id)).getLineCount());
        }
    }

    /** Opens the note "Ny gruppetavle" from the worklist and waits for its FORBRUG tab. */
    private static WorkDetailBaseActivity consumptionTab() {
        return consumptionTab(logOn("anna", "anna123"));
    }

    /** Opens the note "Ny gruppetavle" from the worklist of the logged-on main menu and waits for its FORBRUG tab. */
    private static WorkDetailBaseActivity consumptionTab(MainActivity main) {
        WorkDetailBaseActivity note = WorkNotesTest.open(WorkNotesTest.worklist(main), "Ny gruppetavle");
        click(note, R.id.btnConsumption);
        waitFor(() -> consumption(note) != null);
        return note;
    }

    /**
     * Returns null until the container's first child is a ListView, so a waitFor on it polls until
     * the tab's list is shown.
     */
    private static ListView consumption(WorkDetailBaseActivity note) {
        View child = ((ViewGroup) note.findViewById(R.id.work_detail_base_container)).getChildAt(0);
        return child instanceof ListView ? (ListView) child : null;
    }

    /** The FORBRUG tab's rows: description, number, amount (when shown) and unit. */
    private static String lines(WorkDetailBaseActivity note) {
        // A null list gives an empty string, since the loop condition checks the list first.
        return rows(consumption(note));
    }

    /** The rows of the product screen's list of lines to add. */
    private static String rows(WorkConsumptionDetailProductActivity product) {
        return rows((ListView) product.findViewById(R.id.productList));
    }

    /**
     * Builds 'name number[ amount][ unit]|' for each row. For example, a row with its amount
     * hidden gives 'Returneret afbryder 5000107 STK|'.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            // Each row is made fresh by the adapter with no recycled view, so it reflects the data
            // at this moment.
            View row = list.getAdapter().getView(i, null, list);
            out.append(shownText(row, R.id.text_view_product_name)).append(' ').append(shownText(row, R.id.text_view_product_number));
            for (int id : new int[]{R.id.text_shoppingcart_number, R.id.text_shoppingcart_enhed}) {
                out.append(shownText(row, id).isEmpty() ? "" : " " + shownText(row, id));
            }
            out.append('|');
        }
        return out.toString();
    }

    /**
     * Hidden or gone views count as empty, so only text the user sees is compared.
     */
    private static String shownText(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The rows' texts of the given view in the tab screen's list. */
    private static String rows(ActivityController<LmTabActivity> tab, int id) {
        ListView list = list(tab);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()).append('|');
        }
        return out.toString();
    }

    /** The list of the fragment on show in the tab screen, once it has rows. */
    private static ListView list(ActivityController<LmTabActivity> tab) {
        return shown(tab.get(), ListFragment.class).getListView();
    }

    /** Taps the add section of the tab list's row of the named product. */
    private static void addRow(ActivityController<LmTabActivity> tab, String name) {
        // Only the first row with exactly this name is tapped, and the tap goes to its cart image,
        // not to the row.
        ListView list = list(tab);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.text_view_product_name)).getText().toString())) {
                row.findViewById(R.id.image_view_shoppingcart).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static WorkConsumptionDetailProductActivity newProduct(WorkDetailBaseActivity note) {
        // The menu item starts the product screen, which next then brings up.
        shadowOf(note).clickMenuItem(R.id.menu_create_product_consumption);
        return next(note, WorkConsumptionDetailProductActivity.class);
    }

    /** Taps the tab's line at the position and brings up the screen it opens. */
    private static <T extends Activity> T openLine(WorkDetailBaseActivity note, int position, Class<T> type) {
        ListView list = consumption(note);
        // The row view is built through the adapter and clicked, so the row's own listener starts
        // the line's screen.
        list.getAdapter().getView(position, null, list).performClick();
        return next(note, type);
    }

    /** Taps one of the product screen's sources and brings up the tab screen it opens. */
    private static ActivityController<LmTabActivity> pick(Activity product, int source) {
        click(product, source);
        // peekNextStartedActivity leaves the intent queued, so picked can later take it as the
        // request the result answers. A copy of the intent builds the tab.
        return Robolectric.buildActivity(LmTabActivity.class, new Intent(shadowOf(product).peekNextStartedActivity())).setup();
    }

    /** Hands the result the tab screen finished with back to the product screen that started it. */
    private static void picked(Activity product, ActivityController<LmTabActivity> tab) {
        // The tab must have finished, or it has no result to hand back.
        assertTrue(tab.get().isFinishing());
        shadowOf(product).receiveResult(shadowOf(product).getNextStartedActivity(), shadowOf(tab.get()).getResultCode(), shadowOf(tab.get()).getResultIntent());
        // Idling the main looper runs whatever receiving the result posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the catalogue from the product screen and follows its first catalogue and groups to a product list. */
    private static ActivityController<LmTabActivity> catalogue(Activity product) {
        ActivityController<LmTabActivity> tab = pick(product, R.id.addProductFromDrillDown);
        // Three taps on row 0 lead from the catalogue through its groups to the product list.
        for (int i = 0; i < 3; i++) {
            tapRow(tab.get(), 0);
        }
        waitFor(() -> rows(tab, R.id.text_view_product_name).contains("Installationskabel PVIKJ 3G1,5 100 m|"));
        return tab;
    }

    /** The barcode app answers the product screen's scan with the code. */
    private static void scan(Activity product, String code) {
        click(product, R.id.addProductFromBarcode);
        // The scan comes back as an OK result carrying the code as SCAN_RESULT.
        shadowOf(product).receiveResult(shadowOf(product).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** Opens the service picker from the hours screen. */
    private static WorkConsumptionHourConsumptionPickerActivity services(WorkConsumptionHourDetailActivity hours) {
        click(hours, R.id.gridConsumption);
        return nextOnceStarted(hours, WorkConsumptionHourConsumptionPickerActivity.class);
    }

    /** Opens the time slider of the row and steps it to the minute, then the hour (a minute step may carry into the hour). */
    private static void setTime(WorkConsumptionHourTimeStartEndActivity times, int row, String hour, String minute) {
        click(times, row);
        View slider = dialog(times, TimeSliderDialogFragment.TAG);
        // The loops step forward until the shown text matches. hour and minute must therefore be
        // given as displayed, such as "08", or the loops never end.
        while (!((TextView) slider.findViewById(R.id.dateslider_minute_value)).getText().toString().equals(minute)) {
            slider.findViewById(R.id.dateslider_minute_plus).performClick();
        }
        while (!((TextView) slider.findViewById(R.id.dateslider_hour_value)).getText().toString().equals(hour)) {
            slider.findViewById(R.id.dateslider_hour_plus).performClick();
        }
        slider.findViewById(R.id.dateslider_ok).performClick();
        // Idling lets the slider's OK reach the screen before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the screen and waits until the server's answer closes it. */
    private static void save(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        // A refused save leaves the screen open, so this helper suits only saves expected to
        // succeed.
        waitFor(screen::isFinishing);
    }

    /** The stored line of note 1001 at the position, counted from 1 (a new line comes last). */
    private static JSONObject line(int position) throws Exception {
        // position - 1 turns the 1-based count into the JSON index, so line(5) is index 4.
        return server.data().getJSONArray("arbejdssedler").getJSONObject(0).getJSONArray("Forbrug").getJSONObject(position - 1);
    }

    /** The holding of the product in the stock. */
    private static double held(int stock, String lmnr) throws Exception {
        JSONArray stocks = server.data().getJSONArray("lagre");
        // stock counts from 1 too and selects entry stock - 1 of lagre.
        JSONArray lines = stocks.getJSONObject(stock - 1).getJSONArray("Linier");
        for (int i = 0; i < lines.length(); i++) {
            // The first line with the LMNr wins, and a product missing from the stock fails the
            // test.
            if (lines.getJSONObject(i).getString("LMNr").equals(lmnr)) return lines.getJSONObject(i).getDouble("Beholdning");
        }
        throw new AssertionError("not in stock " + lmnr);
    }
}
