/*
 * Shows the details of one shop passed in the starting intent: its name, address, contact data, a
 * static map image and the opening hours grouped into store hours and phone hours. Tapping the map
 * opens Street View and the route button opens turn-by-turn navigation, both at the shop's
 * coordinates. If no app handles either one, showDownloadDialog offers to install the maps app or,
 * for navigation, to open the route in a browser. The save button makes this shop the user's
 * default delivery store through the remote user config and puts the previous store back if that
 * request fails.
 */
package dk.telravio.android.control.findshops;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.LogonActivity;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMLogger;
import dk.telravio.android.fwk.model.Empty;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.MobilAfdelingOpeningHoursView;
import dk.telravio.android.json.model.response.MobilAfdelingerOpeningHoursView;
import dk.telravio.android.json.model.response.ShopsResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.Locale;

public class ShopDetailsActivity extends BaseActivity {

    /**
     * Read from the intent extras in onCreate; every click listener and loadStaticMap read it
     * afterwards, so it must be set before any of them run.
     */
    private ShopsResponse.Shop shop;
    /**
     * Codes passed to showDownloadDialog to pick the message, the negative button label and what
     * that button does.
     */
    private static final int NAVIGATION = 1;
    private static final int STREETVIEW = 2;
    /**
     * Intent extra key for the Shop; ShopsMapFragment uses the same key when it starts this
     * activity.
     */
    protected static final String SHOP_PARAM = "shop";
    /**
     * Filled in loadStaticMap with latitude and longitude as %f and the image view's width and
     * height as %d.
     */
    private static final String MAPS_STATIC = "http://maps.google.com/maps/api/staticmap?center=%f,%f&zoom=15&size=%dx%d&sensor=false";

    /**
     * Holds "latitude,longitude" once findPosition has run; the navigation and Street View URIs
     * and the browser fallback in showDownloadDialog all append it.
     */
    private String toLoc = "";
    /**
     * Default delivery store key from before a save, kept so the error callback can restore it.
     */
    private String tempStoreNumber;
    private UserConfigResponse userConfig;
    private ImageView staticMap;

    /**
     * Builds toLoc by joining latitude and longitude with a comma, so a shop at 55.5 and 12.25
     * gives "55.5,12.25"; it returns true, so callers go straight on to start their intent.
     */
    public boolean findPosition(View v, ShopsResponse.Shop shop ){
        toLoc = String.valueOf(shop.getGeoPoint().lattitude) + "," + String.valueOf(shop.getGeoPoint().longitude);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_details);

        initToolbar();
        setTitle(R.string.shop);

        // Both extras come from the starting intent; when "OpeningHours" is missing,
        // getSerializable returns null and both hour sections below end up hidden.
        shop = (ShopsResponse.Shop) getIntent().getExtras().getSerializable(SHOP_PARAM);
        MobilAfdelingerOpeningHoursView openingHours   = (MobilAfdelingerOpeningHoursView)  getIntent().getExtras().getSerializable("OpeningHours");

        staticMap = (ImageView)findViewById(R.id.staticMapView);
        staticMap.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // toLoc is set here first, so the Street View URI carries the current shop's
                // coordinates.
                if (findPosition(v, shop)) {
                    try {
                        // ActivityNotFoundException is thrown when no installed app handles the
                        // google.streetview scheme, and the catch then offers the download dialog
                        // instead.
                        Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + toLoc + "&cbp=1,180,,0,8.0"));
                        startActivity(geoIntent);
                    } catch (ActivityNotFoundException e) {
                        showDownloadDialog(STREETVIEW);
                    }
                }
            }
        });



        TextView headerTextTW = (TextView) findViewById(R.id.Shopdetails_header_text);
        headerTextTW.setText(shop.getName());

        TextView zipCityTW = (TextView) findViewById(R.id.zipcity_value);
        TextView addressTW = (TextView) findViewById(R.id.adr_value);

        zipCityTW.setText(String.format("%s, %s", shop.getZipCode(), shop.getCity()));
        addressTW.setText(shop.getAddress());

        TextView openingHoursStoreHeader = (TextView) findViewById(R.id.openingHoursStoreHeader);
        TextView openingHoursStoreContextDays = (TextView) findViewById(R.id.openingHoursContextDaysStore);
        TextView openingHoursStoreContext = (TextView) findViewById(R.id.openingHoursContextStore);
        TextView openingHoursHeader = (TextView) findViewById(R.id.openingHoursHeader);
        TextView openingHoursContextDays = (TextView) findViewById(R.id.openingHoursContextDays);
        TextView openingHoursContext = (TextView) findViewById(R.id.openingHoursContext);

        String phoneMonToFri = "";
        String openMonToFri = "";
        String storeOpenMonToFri = "";
        String storeOpenDays = "";

        // Each entry adds to two strings at once, a days column and a matching hours column, so
        // each row of text in the two TextViews lines up; display orders other than the four below
        // are skipped.
        if (openingHours != null) {
            for (int i = 0; i < openingHours.getMobilAfdelingerOpeningHours().size(); i++) {

                MobilAfdelingOpeningHoursView openingHourDetail = openingHours.getMobilAfdelingerOpeningHours().get(i);

                switch (openingHourDetail.getDisplayOrder()){
                    // Mon-Thu entries end in a newline and Friday entries do not, so one entry of
                    // each gives the days text "A\nB" and the hours text "09:00 - 17:30\n09:00 -
                    // 16:00".
                    case OPENINGMONTHU:
                        storeOpenDays += openingHourDetail.getDisplayText() + "\n";
                        storeOpenMonToFri += String.format("%s - %s\n", openingHourDetail.getOpeningHour(), openingHourDetail.getClosingHour());
                        break;
                    case OPENINGFRIDAY:
                        storeOpenDays += openingHourDetail.getDisplayText();
                        storeOpenMonToFri += String.format("%s - %s", openingHourDetail.getOpeningHour(), openingHourDetail.getClosingHour());
                        break;
                    case PHONEMONTHU:
                        openMonToFri += openingHourDetail.getDisplayText() + "\n";
                        phoneMonToFri += String.format("%s - %s\n", openingHourDetail.getOpeningHour(), openingHourDetail.getClosingHour());
                        break;
                    case PHONEFRIDAY:
                        openMonToFri += openingHourDetail.getDisplayText() ;
                        phoneMonToFri += String.format("%s - %s", openingHourDetail.getOpeningHour(), openingHourDetail.getClosingHour());
                        break;
                }
            }

        }

        // The store section is filled only if at least one store entry was found; otherwise its
        // header and both columns are set to GONE so the layout leaves no gap.
        if (!storeOpenDays.equals("")) {
            openingHoursStoreHeader.setText(getString(R.string.shop_detail_opening_hours_store_header));
            openingHoursStoreContextDays.setText(storeOpenDays);
            openingHoursStoreContext.setText(storeOpenMonToFri);
        }
        else
        {
            openingHoursStoreHeader.setVisibility(View.GONE);
            openingHoursStoreContextDays.setVisibility(View.GONE);
            openingHoursStoreContext.setVisibility(View.GONE);
        }


        // The phone-hours section follows the same rule, keyed on the phone days text.
        if (!openMonToFri.equals("")) {
            openingHoursHeader.setText(getString(R.string.shop_detail_opening_hours_header));
            openingHoursContextDays.setText(openMonToFri);
            openingHoursContext.setText(phoneMonToFri);
        }
        else
        {
            openingHoursHeader.setVisibility(View.GONE);
            openingHoursContextDays.setVisibility(View.GONE);
            openingHoursContext.setVisibility(View.GONE);
        }

        findViewById(R.id.mail_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_SEND with type text/plain and the shop's address in EXTRA_EMAIL; the
                // chooser lets the user pick any app that accepts such an intent.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        shop.getMail()
                } );
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_support_email_subject));
                startActivity(Intent.createChooser(i, "Send email..." ));
            }
        });

        findViewById(R.id.call_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The phone number is trimmed before it goes into the tel: URI, and ACTION_DIAL
                // only opens the dialer with the number filled in.
                String uri = String.format("tel:%s", shop.getPhone().trim());
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));

                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException activityException)
                {
                    // When no app can dial, an info alert shows the trimmed number instead.
                    new LMAlert(ShopDetailsActivity.this
                            ,getString(R.string.dialog_title_info)
                            ,String.format("Din enhed understøtter ikke opkald.\nTelefonnummeret er: %s", shop.getPhone().trim()))
                    .show();
                }
            }
        });

        TextView phoneText = (TextView) findViewById(R.id.textCall);
        phoneText.setText(String.format("Tlf.: %s", shop.getPhone()));

        TextView emailText = (TextView) findViewById(R.id.textEmail);
        emailText.setText(String.format("Salg: %s", shop.getMail() ));

        findViewById(R.id.route_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same flow as the map tap, but with a google.navigation URI and NAVIGATION as the
                // dialog code.
                if (findPosition(v, shop)) {
                    try {
                        Intent geoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + toLoc));
                        startActivity(geoIntent);
                    } catch (ActivityNotFoundException e) {
                        showDownloadDialog(NAVIGATION);
                    }
                }
            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A guest is sent to the login screen and nothing is saved; the user has to press
                // save again after logging in.
                if (!ApplicationState.getInstance().isLoggedIn()) {
                    LogonActivity.login(ShopDetailsActivity.this);
                    return;
                }
                userConfig = ApplicationState.getInstance().getUserConfig();
                // The old key is saved first because the new one is written into the config object
                // before the request is sent.
                tempStoreNumber = userConfig.getDefaultDeliveryStoreKey();
                userConfig.setDefaultDeliveryStoreKey(shop.getAfdnr());

                // The callback runs after Services finishes the request; on failure it logs,
                // alerts and rolls back, and on success it only shows a confirmation.
                CallBack<Empty> callBack = new CallBack<Empty>() {
                    @Override
                    public boolean onError(Exception exception) {
                        LMLogger.d("SHOPAPP", getString(R.string.set_userconfig_failed));
                        if (exception != null) {
                            LMLogger.d("SHOPAPP", exception.getMessage());
                        }

                        new LMAlert(ShopDetailsActivity.this
                                ,getString(R.string.shop_details_msg_header)
                                ,getString(R.string.shop_details_msg_failed))
                        .show();

                        // Restores the previous default store key and stores the config again in
                        // ApplicationState, so the app keeps the store the server still has.
                        userConfig.setDefaultDeliveryStoreKey(tempStoreNumber);
                        ApplicationState.getInstance().setUserConfig(userConfig);
                        return false;
                    }

                    @Override
                    public void onSuccess(Empty content) {
                        new LMAlert(ShopDetailsActivity.this
                                ,getString(R.string.shop_details_msg_header)
                                ,getString(R.string.shop_details_msg_success))
                        .show();
                    }
                };
                // Sends the changed config; the result arrives in the callback above.
                Services.getInstance().setUserConfig(userConfig, callBack, ShopDetailsActivity.this);
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();

        // The map size is read from the view's width and height when this runnable runs, 50 ms
        // after the activity resumes, not during onResume itself.
        staticMap.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadStaticMap();
            }
        }, 50);
    }

    private void loadStaticMap() {
        // Locale.US keeps a dot as the decimal separator; under a comma locale %f would write
        // "55,676098" and break the query string. With 55.676098, 12.568337 and a 720x300 view the
        // URL gets center=55.676098,12.568337 and size=720x300.
        String mapImageUrl = String.format(Locale.US,
                MAPS_STATIC, shop.getGeoPoint().lattitude, shop.getGeoPoint().longitude, staticMap.getWidth(), staticMap.getHeight());

        // Picasso downloads the image, scales it to the view's current size and crops it from the
        // center to fill the view.
        Picasso.with(this)
                .load(mapImageUrl)
                .resize(staticMap.getWidth(), staticMap.getHeight())
                .centerCrop()
                .into(staticMap);
    }

    /**
     * Builds and shows a dialog when the maps app is missing. Any code other than STREETVIEW or
     * NAVIGATION leaves the message and the negative label empty.
     */
    public void showDownloadDialog(int IntentNumber){
        String message="";
        String toReturn = "";

        switch (IntentNumber){
            case STREETVIEW:
                message = getString(R.string.shop_detail_error_context_street);
                toReturn = getString(R.string.shop_detail_error_no_button);
                break;
            case NAVIGATION:
                message = getString(R.string.shop_detail_error_context_navi);
                toReturn = getString(R.string.shop_detail_error_no_button_browser);
                break;
        }

        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
        downloadDialog.setTitle(getString(R.string.shop_detail_error_header))
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_map)
                .setPositiveButton(getString(R.string.shop_detail_error_yes_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // First tries the store link to install the maps app, and if no app
                        // handles it, opens the direct link instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_market)));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_direct)));
                            startActivity(intent2);
                        }
                    }
                }).setNegativeButton(toReturn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only navigation has a browser fallback; for Street View the negative button just
                // closes the dialog.
                if (IntentNumber==NAVIGATION) {
                    try {
                        // Opens the map link with &daddr= and toLoc appended, so a browser can
                        // show the route; if there is no browser either, a plain alert explains
                        // it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.shop_detail_google_map_link) + "&daddr=" + toLoc));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        new AlertDialog.Builder(ShopDetailsActivity.this)
                            .setTitle(getString(R.string.shop_details_msg_header))
                            .setMessage(getString(R.string.shop_detail_error_context_no_browser))
                            .setIcon(android.R.drawable.ic_dialog_map)
                            .setPositiveButton("Ok", null)
                        .show();
                    }
                }
            }
        }).show();
    }
}
