/*
 * Exercises the shop finder reached from the contact screen, with a fixed last known network
 * location and the fine-location permission granted or denied by hand. openFinder must run before
 * grant, which feeds the permission result to the activity and returns the shop list once it
 * exists. The tests follow a shop to its details, check its call, mail and route intents, and save
 * it as the user's store. The save is checked against the app's user config and against the user
 * record on the test server, which chosen reads.
 */
package dk.telravio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.contact.ContactActivity;
import dk.telravio.android.control.findshops.FindShopsActivity;
import dk.telravio.android.control.findshops.ShopDetailsActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.json.model.response.ShopsResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Finding shops, nearest first, on a list and a map, and choosing one as the user's store. */
public class FindShopsTest extends AppTest {

    /**
     * Passed both to the shadow application and to the activity's result callback so the two
     * agree.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    /** Contact, then the departments row; the phone is in Kolding. */
    private static FindShopsActivity openFinder(MainActivity main) {
        // The location is stubbed before the finder starts so it is already present when the
        // activity asks the network provider for its last known location.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location kolding = new Location(LocationManager.NETWORK_PROVIDER);
        kolding.setLatitude(55.4904);
        kolding.setLongitude(9.4722);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, kolding);
        click(main, R.id.contact_wrapper);
        ContactActivity contact = next(main, ContactActivity.class);
        click(contact, R.id.gridDepartments);
        FindShopsActivity finder = next(contact, FindShopsActivity.class);
        // Confirms the finder requests the permission itself on start; the tests then answer
        // through grant or the callback directly.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(finder).getLastRequestedPermission().requestedPermissions[0]);
        return finder;
    }

    private static ListView grant(FindShopsActivity finder) {
        // Granting on the shadow first keeps any later permission check by the activity consistent
        // with the granted result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        finder.onRequestPermissionsResult(150, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        // The list view appears only after the result is handled, so it is waited for before being
        // cast.
        waitFor(() -> finder.findViewById(R.id.list_view_shop_list) != null);
        return (ListView) finder.findViewById(R.id.list_view_shop_list);
    }

    private static String shopName(ListView list, int row) {
        // Reads the name from the adapter's item rather than a row view, so no layout is involved.
        return ((ShopsResponse.Shop) list.getAdapter().getItem(row)).getName();
    }

    @Test
    public void nearestShopsListedAndMappedAndChosenAsStore() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        FindShopsActivity finder = openFinder(main);
        ListView list = grant(finder);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Vejle", shopName(list, 0));
        assertEquals("Odense", shopName(list, 1));
        assertEquals("Aarhus", shopName(list, 2));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Industrivej 10, 7100 Vejle", ((TextView) row.findViewById(R.id.text_view_shop_address)).getText().toString());
        // The regex accepts 20.0 to 29.9 km with either decimal separator, so the check holds
        // under any locale's number format.
        assertTrue(((TextView) row.findViewById(R.id.text_view_shop_kilometers)).getText().toString().matches("2\\d[.,]\\d km"));

        shadowOf(finder).clickMenuItem(R.id.menu_map);
        // Idling the main looper runs the queued work of the switch to the map before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The markers sit two levels under the content view: four children, of which the third is
        // the Aarhus one.
        ViewGroup markers = (ViewGroup) ((ViewGroup) finder.findViewById(R.id.content)).getChildAt(0);
        markers = (ViewGroup) markers.getChildAt(0);
        assertEquals(4, markers.getChildCount());
        assertEquals("Aarhus", ((TextView) markers.getChildAt(2)).getText().toString());
        markers.getChildAt(2).performClick();
        // A marker tap asks for confirmation, and the positive answer opens the shop's details.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        ShopDetailsActivity aarhus = next(finder, ShopDetailsActivity.class);
        assertEquals("Aarhus", text(aarhus, R.id.Shopdetails_header_text));
        assertEquals("07:00 - 16:30\n07:00 - 15:00", text(aarhus, R.id.openingHoursContext));

        shadowOf(finder).clickMenuItem(R.id.menu_list);
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) finder.findViewById(R.id.list_view_shop_list);
        // Position and id 1 select Odense, the second nearest.
        list.performItemClick(null, 1, 1);
        ShopDetailsActivity odense = next(finder, ShopDetailsActivity.class);
        assertEquals("Tværvej 5", text(odense, R.id.adr_value));
        assertEquals("5000, Odense C", text(odense, R.id.zipcity_value));
        assertEquals("Mandag - torsdag\nFredag", text(odense, R.id.openingHoursContextDaysStore));
        assertEquals("07:00 - 16:00\n07:00 - 14:00", text(odense, R.id.openingHoursContextStore));
        assertEquals(View.GONE, odense.findViewById(R.id.openingHoursHeader).getVisibility());

        click(odense, R.id.call_button);
        assertEquals("tel:66130013", shadowOf(odense).getNextStartedActivity().getData().toString());
        click(odense, R.id.mail_button);
        // The started intent is a chooser, so the mail intent is read from its EXTRA_INTENT extra.
        Intent mail = shadowOf(odense).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("odense@example.dk", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(odense, R.id.route_button);
        assertEquals("google.navigation:q=55.3959,10.3883", shadowOf(odense).getNextStartedActivity().getData().toString());

        click(odense, R.id.save_button);
        waitForMessage(odense.getString(R.string.shop_details_msg_success));
        // The server's user record now holds the new store key.
        assertEquals("13", chosen("anna").getString("StdAfdeling"));
    }

    @Test
    public void storeRefusedByServerIsRolledBack() throws Exception {
        MainActivity main = logOn("anna", "anna123");
        ListView list = grant(openFinder(main));
        list.performItemClick(null, 2, 2);
        ShopDetailsActivity aarhus = next((FindShopsActivity) list.getContext(), ShopDetailsActivity.class);
        // Removing an entry from the server's department data before saving makes the server
        // refuse the store.
        server.data().getJSONArray("afdelinger").remove(1);
        click(aarhus, R.id.save_button);
        waitForMessage(aarhus.getString(R.string.shop_details_msg_failed));
        // Both the app's user config and the server keep the key held before the save, so the
        // local change was rolled back.
        assertEquals("11", ApplicationState.getInstance().getUserConfig().getDefaultDeliveryStoreKey());
        assertEquals("11", chosen("anna").getString("StdAfdeling"));
    }

    @Test
    public void withoutLogonShopsShowOnlyWithLocationPermission() {
        MainActivity main = startApp();
        // Takes the activity started on launch off the shadow's queue, so the next calls inside
        // openFinder see the activities it starts.
        shadowOf(main).getNextStartedActivity();
        FindShopsActivity refused = openFinder(main);
        refused.onRequestPermissionsResult(150, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        // Denying the permission finishes the finder at once.
        assertTrue(refused.isFinishing());

        // A second finder is opened; this time grant answers with the permission.
        ListView list = grant(openFinder(main));
        // The list can exist before the shops fill it, so the count is waited for.
        waitFor(() -> list.getAdapter().getCount() == 3);

        // Choosing a store takes a logon first.
        list.performItemClick(null, 0, 0);
        ShopDetailsActivity vejle = next((FindShopsActivity) list.getContext(), ShopDetailsActivity.class);
        click(vejle, R.id.save_button);
        assertEquals(LogonActivity.class.getName(), shadowOf(vejle).getNextStartedActivity().getComponent().getClassName());
    }

    /** Waits until an alert with this message has been shown. */
    static void waitForMessage(String message) {
        // Scans every dialog shown so far, not only the latest, and skips alerts without a
        // message. A matching alert raised by an earlier step also satisfies the wait.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && shadowOf((AlertDialog) dialog).getMessage() != null && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())));
    }

    /**
     * Returns the Valgt object of the user record with this login. The loop has no bound, so an
     * unknown login ends in a JSONException once the index passes the end of the array.
     */
    static JSONObject chosen(String login) throws Exception {
        JSONArray users = server.data().getJSONArray("users");
        for (int i = 0; ; i++) {
            if (users.getJSONObject(i).getString("LoginNavn").equals(login)) {
                return users.getJSONObject(i).getJSONObject("Valgt");
            }
        }
    }
}
