/*
 * Shows a priced summary of the shopping cart before the order is sent, and then sends it.
 * onCreate calls getData, which builds an OrderRequest from the saved order settings and the cart
 * and asks the service for a summary. The summary callback stores the response and calls
 * chooseDeliveryType. That picks one of three fill methods to set the zip, city and address
 * strings, and each fill method ends in initData, which draws the header, lines and footer from
 * request, response and those strings. Tapping a line can drop it from the cart, which runs
 * getData again. The send button posts only the lines whose status is OK.
 */
package dk.telravio.android.control.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseListActivity;
import dk.telravio.android.control.MainActivity;
import dk.telravio.android.control.fragments.LmTabActivity;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMPreferenceUtils;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.request.OrderLineRequest;
import dk.telravio.android.json.model.request.OrderRequest;
import dk.telravio.android.json.model.response.OrderLineStatusResponse;
import dk.telravio.android.json.model.response.OrderResponse;
import dk.telravio.android.json.model.response.RegisteredDeliveryPlacesResponse;
import dk.telravio.android.json.model.response.ShopsResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderSummaryActivity extends BaseListActivity {
    public final static int ALPHA_ENABLE = 1;
    /**
     * Alpha applied to the send button when it is disabled; the enabled case uses a literal 1f.
     */
    public final static float ALPHA_DISABLE = 0.5f;

    /**
     * Cart items behind the request, loaded on first use and then kept, so a line removed from
     * this list stays removed when getData rebuilds the request. Its order gives the 1-based line
     * ids of the request lines.
     */
    List<ShoppingCart.ShoppingCartItem> ordreCart;
    /**
     * Line status value that marks a line as sendable; getValidItemsFromCart keeps only lines with
     * this status.
     */
    private static final int ORDER_LINE_STATUS_OK = 0;
    /**
     * The full summary request built by getData. initData reads its account, reference, remark and
     * order lines, and line-tap lookups index into its order lines.
     */
    private OrderRequest request;
    private OrderSettings ordersettings;
    /**
     * Summary from the last summaryOrder callback. It is set before chooseDeliveryType runs, so
     * every path into initData sees a non-null value.
     */
    private OrderResponse response;
    /**
     * Display strings for the delivery address, set and truncated by a fill method before initData
     * shows them.
     */
    private String adr, city, zip;
    private ListView listView;
    /**
     * Inflated once on the first initData call and reused after that, because the list view gets
     * its footer only once.
     */
    ViewGroup footer;
    private OrderSummaryLineAdapter lineAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reports the basket-summary screen name for analytics before the activity is set up.
        FirebaseHelper.setScreenName(this, getString(dk.telravio.android.R.string.track_basket_summary));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_summary_base);
        initToolbar();
        setTitle(R.string.order_summary_title);
        // Starts the asynchronous summary request, and the screen content is filled in only when
        // it answers.
        getData();
    }


    /**
     * Chooses where the delivery address comes from. The persistent express-delivery flag comes
     * first, then a store number, then a registered delivery place number, and manual address
     * fields are used when none of these is set. Each branch ends in initData, either at once or
     * from a service callback.
     */
    private void chooseDeliveryType() {
        if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
            fillWithManualDeliveryData();

        } else if (!ordersettings.getStorenr().equals("")) {
            fillWithStoreData();

        } else if (!ordersettings.getDeliveryPlaceNr().equals("")) {
            fillWithRegisteredDeliveryData();

        } else {
            fillWithManualDeliveryData();
        }
    }

    private void fillWithManualDeliveryData() {
        zip = ordersettings.getZipcode();
        if (ordersettings.getCityName().length() > 23) {
            city = ordersettings.getCityName().substring(0, 20) + "...";
        } else {
            city = ordersettings.getCityName();
        }
        String addr = ordersettings.getAddress1() + " " + ordersettings.getAddress2();
        if (addr.length() > 40) {
            adr = addr.substring(0, 37) + "...";
        } else {
            adr = addr;
        }

        initData();
    }

    /**
     * Fetches the registered delivery places and looks for the one matching both the order's
     * account and its delivery place number. The notPresent flag makes only the first match fill
     * the strings and call initData. If nothing matches, the activity finishes without drawing the
     * summary.
     */
    private void fillWithRegisteredDeliveryData() {
        CallBack<RegisteredDeliveryPlacesResponse> callback = new CallBack<RegisteredDeliveryPlacesResponse>() {

            @Override
            public void onSuccess(RegisteredDeliveryPlacesResponse result) {
                boolean notPresent = true;
                for (int i = 0; i < result.getAccountDeliveryPlaceArray().size(); i++) {
                    if (result.getAccountDeliveryPlaceArray().get(i).getAccount().equals(ordersettings.getAccount())) {
                        for (int j = 0; j < result.getAccountDeliveryPlaceArray().get(i).getDeliveryPlaceArray().size(); j++) {
                            if ((result.getAccountDeliveryPlaceArray().get(i).getDeliveryPlaceArray().get(j).getDeliveryPlaceItemId())
                                .equals(ordersettings.getDeliveryPlaceNr()) && notPresent) {
                                zip = result.getAccountDeliveryPlaceArray().get(i).getDeliveryPlaceArray().get(j).getZipcode();
                                city = result.getAccountDeliveryPlaceArray().get(i).getDeliveryPlaceArray().get(j).getCityName();
                                // Registered places join their two address lines with a comma and
                                // a space, while manual addresses use a plain space.
                                String addr = result.getAccountDeliveryPlaceArray().get(i).getDeliveryPlaceArray().get(j).getAddress1() + ", " + result.getAccountDeliveryPlaceArray().get(i).getDeliveryPlaceArray().get(j).getAddress2();
                                if (city.length() > 23) {
                                    city = city.substring(0, 20) + "...";
                                }
                                if (addr.length() > 40) {
                                    adr = addr.substring(0, 37) + "...";
                                } else {
                                    adr = addr;
                                }
                                initData();
                                notPresent = false;
                            }
                        }
                    }
                }
                if (notPresent) {
                    finish();
                }
            }
        };
        Services.getInstance().getRegisteredDeliveryPlaces(callback, this);
    }

    /**
     * Fetches all shops and uses the first one whose department number equals the order's store
     * number. The city is cut at 23 and the address at 40, as in the manual case. If no shop
     * matches, the activity closes.
     */
    private void fillWithStoreData() {
        CallBack<ShopsResponse> callback = new CallBack<ShopsResponse>() {
            @Override
            public void onSuccess(ShopsResponse result) {
                boolean notPresent = true;
                for (int i = 0; i < result.getShops().size(); i++) {
                    if (result.getShops().get(i).getAfdnr().equals(ordersettings.getStorenr()) && notPresent) {
                        zip = result.getShops().get(i).getZipCode();
                        city = result.getShops().get(i).getCity();
                        adr = result.getShops().get(i).getAddress();
                        if (city.length() > 23) {
                            city = city.substring(0, 20) + "...";
                        }
                        if (adr.length() > 40) {
                            adr = adr.substring(0, 37) + "...";
                        }
                        initData();
                        notPresent = false;
                    }
                }
                if (notPresent) {
                    finish();
                }
            }
        };
        Services.getInstance().getShops(callback, this);
    }

    /**
     * Rebuilds the whole summary from the current settings and cart. It runs once at creation and
     * again after each line removal, so each removal brings a fresh summary and a redraw.
     */
    private void getData() {
        ordersettings = OrderSettings.GetFromApplicationState();
        // Order type "6" is express delivery
        if (ordersettings.getOrderType().equals("6")) {
            // For order type 6 the store number is replaced by the persistent department. With the
            // express flag off, chooseDeliveryType then takes the store branch.
            ordersettings.setStorenr(PersistentState.getInstance().getDepartment());
        }
        // The request is kept in the field because initData and the line-tap handler read it after
        // the summary callback returns.
        request = new OrderRequest(ordersettings, getItemsFromCart());
        summaryOrder(request);
    }

    private ArrayList<OrderLineRequest> getItemsFromCart() {

        if (ordreCart == null) {
            ordreCart = PersistentState.getInstance().getShoppingCart().getProducts();
        }
        ArrayList<OrderLineRequest> items = new ArrayList<OrderLineRequest>();
        for (int i = 0; i < ordreCart.size(); i++) {
            final ShoppingCart.ShoppingCartItem item = ordreCart.get(i);

            items.add(new OrderLineRequest((i + 1),
                item.getProduct().getLmNumber(),
                item.getProduct().getName(),
                item.getProduct().getPriceUnit(),
                item.getNumber(),
                item.getProduct().getListPrice()));
        }

        return items;
    }

    private ArrayList<OrderLineRequest> getValidItemsFromCart(ArrayList<OrderLineStatusResponse> response) {

        if (ordreCart == null) {
            ordreCart = PersistentState.getInstance().getShoppingCart().getProducts();

        }
        ArrayList<OrderLineRequest> items = new ArrayList<OrderLineRequest>();
        for (int i = 0; i < ordreCart.size(); i++) {
            final ShoppingCart.ShoppingCartItem item = ordreCart.get(i);

            if (response.get(i).getLineStatus() == ORDER_LINE_STATUS_OK) {

                items.add(new OrderLineRequest((i + 1),
                    item.getProduct().getLmNumber(),
                    item.getProduct().getName(),
                    item.getProduct().getPriceUnit(),
                    item.getNumber(),
                    item.getProduct().getListPrice()));

            }
        }

        return items;
    }

    private void initData() {


        // The adapter gets both the request and the response so each row can show the status next
        // to the requested line.
        lineAdapter = new OrderSummaryLineAdapter(this, request, response);


        lineAdapter.addAll(response.getOrderSummeryResponse().getOrderLinesStatus());


        LayoutInflater inflater = getLayoutInflater();
        ViewGroup header = (ViewGroup) inflater.inflate(dk.telravio.android.R.layout.order_summary_header, listView, false);

        // The footer and the list setup are created only on the first call, so later redraws after
        // a removal do not add a second header or footer to the list.
        if (footer == null) {
            footer = (ViewGroup) inflater.inflate(R.layout.snippet_order_summery_footer, listView, false);
        }
        if (listView == null) {
            listView = getListView();
            listView.setDivider(null);
            listView.addHeaderView(header);
            listView.setSelector(android.R.color.transparent);
            listView.addFooterView(footer);

        }


        TextView order_summary_status = (TextView) findViewById(dk.telravio.android.R.id.order_summary_status);
        TextView order_summary_status_value = (TextView) findViewById(dk.telravio.android.R.id.order_summary_status_value);
        TextView order_summary_status_value2 = (TextView) findViewById(R.id.order_summary_status_value2);
        View grid2 = findViewById(R.id.gridStatus2);
        TextView delivery_charge = (TextView) findViewById(R.id.order_summary_totalprice_delivery_charge);
        TextView delivery_charge_value = (TextView) findViewById(R.id.order_summary_totalprice_delivery_charge_value);
        View delivery_charge_grid = findViewById(R.id.gridTotalEkspressDeliveryCharge);
        TextView order_summary_account = (TextView) findViewById(dk.telravio.android.R.id.order_summary_account);
        TextView order_summary_account_value = (TextView) findViewById(dk.telravio.android.R.id.order_summary_account_value);
        TextView order_summary_reference = (TextView) findViewById(dk.telravio.android.R.id.order_summary_reference);
        TextView order_summary_reference_value = (TextView) findViewById(dk.telravio.android.R.id.order_summary_reference_value);
        TextView order_summary_type = (TextView) findViewById(dk.telravio.android.R.id.order_summary_type);
        TextView order_summary_type_value = (TextView) findViewById(dk.telravio.android.R.id.order_summary_type_value);
        TextView order_summary_place = (TextView) findViewById(dk.telravio.android.R.id.order_summary_place);
        TextView order_summary_place_value = (TextView) findViewById(dk.telravio.android.R.id.order_summary_place_value);
        TextView order_summary_ean = (TextView) findViewById(dk.telravio.android.R.id.order_summary_ean);
        TextView order_summary_ean_value = (TextView) findViewById(dk.telravio.android.R.id.order_summary_ean_value);
        TextView order_summary_remarks = (TextView) findViewById(dk.telravio.android.R.id.order_summary_remarks);
        TextView order_summary_remarks_value = (TextView) findViewById(dk.telravio.android.R.id.order_summary_remarks_value);
        TextView order_summary_accountstring = (TextView) findViewById(R.id.order_summary_accountstring);

        TextView order_summary_accountstring_value = (TextView) findViewById(R.id.order_summary_accountstring_value);
        // The total-price views are looked up in the footer, while the other views are looked up
        // through the activity.
        TextView order_summary_totalpriceincvat = (TextView) footer.findViewById(R.id.order_summary_totalpriceincvat);
        TextView order_summary_totalpriceincvat_value = (TextView) footer.findViewById(R.id.order_summary_totalpriceincvat_value);
        TextView order_summary_webrabat = (TextView) findViewById(R.id.order_summary_webrabat);
        TextView order_summary_webrabat_value = (TextView) findViewById(R.id.order_summary_webrabat_value);
        TextView order_summary_brabat = (TextView) findViewById(R.id.order_summary_brabat);
        TextView order_summary_brabat_value = (TextView) findViewById(R.id.order_summary_brabat_value);
        TextView order_summary_zipcity = (TextView) findViewById(R.id.order_summary_zipcity);
        TextView order_summary_zipcity_value = (TextView) findViewById(R.id.order_summary_zipcity_value);
        TextView order_summary_personreferebce = (TextView) findViewById(R.id.order_summary_personRef);
        TextView order_summary_personreferebce_value = (TextView) findViewById(R.id.order_summary_personRef_value);
        TextView order_summary_phone = (TextView) findViewById(R.id.order_summary_phone);
        TextView order_summary_phone_value = (TextView) findViewById(R.id.order_summary_phone_value);
        TextView order_summary_adr = (TextView) findViewById(R.id.order_summary_adr);
        TextView order_summary_adr_value = (TextView) findViewById(R.id.order_summary_adr_value);

        order_summary_zipcity.setText(R.string.zipcodecity);
        // These strings were set by whichever fill method led here. In the registered-place branch
        // only the first match reached initData.
        order_summary_zipcity_value.setText(zip + ", " + city);

        order_summary_adr.setText(R.string.adr_header);
        order_summary_adr_value.setText(adr);

        String message = "";

        // Joins the warnings with a blank line between them and none after the last: ["A","B"]
        // becomes "A\n\nB", and an empty list leaves the message empty.
        for (int i = 0; i < response.getOrderSummeryResponse().getWarnings().size(); i++) {
            message += response.getOrderSummeryResponse().getWarnings().get(i);

            if (i + 1 != response.getOrderSummeryResponse().getWarnings().size()) {
                message += "\n\n";
            }
        }

        order_summary_status.setText(getString(dk.telravio.android.R.string.status));
        // For order type 6 the warnings move to the second status row. The first row shows the
        // department's delivery charge in red, formatted to two decimals.
        if (ordersettings.getOrderType().equals("6")) {
            grid2.setVisibility(View.VISIBLE);
            order_summary_status_value2.setText(message);
            order_summary_status_value.setTextColor(getResources().getColor(R.color.red));
            order_summary_status_value.setText(String.format(
                "Ekspreslevering Kr %.2f",
                ApplicationState.getInstance().getDepartment().getDeliveryCharge()));
        } else {
            order_summary_status_value.setText(message);


        }

        order_summary_account.setText(getString(dk.telravio.android.R.string.account) + ":");
        order_summary_account_value.setText(request.getAccount());

        order_summary_reference.setText(getString(dk.telravio.android.R.string.reference) + ":");
        order_summary_reference_value.setText(request.getReference());

        order_summary_personreferebce.setText(getString(dk.telravio.android.R.string.personreference) + ":");
        order_summary_personreferebce_value.setText(request.getPersonReference());

        // Looks up the display name of the order type code in the user's configured order types.
        order_summary_type_value.setText(LMPreferenceUtils.getValueFromKey(request.getOrderType(), ApplicationState.getInstance().getUserConfig().getOrderTypes()));
        order_summary_type.setText(getString(dk.telravio.android.R.string.type) + ":");


        // A web rebate of exactly 0 hides both label and value. Otherwise the amount is rounded
        // half-up to two decimals before formatting, so 12.345 shows as 12.35.
        if (response.getOrderSummeryResponse().getE_Rabat() == 0) {
            order_summary_webrabat.setVisibility(View.GONE);
            order_summary_webrabat_value.setVisibility(View.GONE);
        } else {
            order_summary_webrabat.setText(getString(R.string.order_summary_web_rabat));
            order_summary_webrabat_value.setText(LMPriceUtils.formatPrice(this, LMPriceUtils.round(response.getOrderSummeryResponse().getE_Rabat(), 2, BigDecimal.ROUND_HALF_UP)));
        }
        if (response.getOrderSummeryResponse().getB_Rabat() == 0) {
            order_summary_brabat.setVisibility(View.GONE);
            order_summary_brabat_value.setVisibility(View.GONE);
        } else {
            order_summary_brabat.setText(getString(R.string.order_summary_b_rabat));
            order_summary_brabat_value.setText(LMPriceUtils.formatPrice(this, LMPriceUtils.round(response.getOrderSummeryResponse().getB_Rabat(), 2, BigDecimal.ROUND_HALF_UP)));
        }

        // The label is first set to the generic place text, then replaced by "Butik: " for a store
        // or "Navn: " for a delivery place. Both views are hidden when neither number is set.
        order_summary_place.setText(R.string.place);
        if (!ordersettings.getStorenr().equals("")) {
            order_summary_place.setText("Butik: ");
            order_summary_place_value.setText(LMPreferenceUtils.getValueFromKey(ordersettings.getStorenr(), ApplicationState.getInstance().getUserConfig().getStores()));
        } else if (!ordersettings.getDeliveryPlaceNr().equals("")) {
            order_summary_place.setText("Navn: ");
            order_summary_place_value.setText(LMPreferenceUtils.getValueFromKey(ordersettings.getDeliveryPlaceNr(), ordersettings.getDeliveryPlaces().getResHashMap()));
        } else {
            order_summary_place.setVisibility(View.GONE);
            order_summary_place_value.setVisibility(View.GONE);
        }

        // Empty optional fields (EAN location, remark, account string) hide both label and value
        // rather than showing a blank row.
        if (request.getEanLokNr().equals("")) {
            order_summary_ean.setVisibility(View.GONE);
            order_summary_ean_value.setVisibility(View.GONE);
        } else {
            order_summary_ean.setText(R.string.ean);
            order_summary_ean_value.setText(request.getEanLokNr());
        }
        if (request.getRemark().equals("")) {
            order_summary_remarks.setVisibility(View.GONE);
            order_summary_remarks_value.setVisibility(View.GONE);
        } else {
            order_summary_remarks.setText(R.string.order_summary_remark);
            order_summary_remarks_value.setText(request.getRemark());
        }

        if (request.getAccountString().equals("")) {
            order_summary_accountstring.setVisibility(View.GONE);
            order_summary_accountstring_value.setVisibility(View.GONE);
        } else {
            order_summary_accountstring.setText(String.format("%s:", getString(R.string.accountstring)));
            order_summary_accountstring_value.setText(request.getAccountString());
        }

        // Only order type 6 shows the delivery-charge row and the phone number.
        if (ordersettings.getOrderType().equals("6")) {
            delivery_charge_grid.setVisibility(View.VISIBLE);
            delivery_charge.setText(getString(R.string.contact_express_delivery_desc));
            delivery_charge_value.setText(String.format(
                "kr. %.2f",
                ApplicationState.getInstance().getDepartment().getDeliveryCharge()));
            order_summary_phone.setVisibility(View.VISIBLE);
            order_summary_phone_value.setVisibility(View.VISIBLE);
            order_summary_phone.setText("Telefon nr.");
            order_summary_phone_value.setText(request.getPhoneNumber());
        } else {
            delivery_charge_grid.setVisibility(View.GONE);
        }
        // The footer shows the total excluding VAT, rounded half-up to two decimals.
        order_summary_totalpriceincvat.setText(R.string.totalpriceexvat);
        order_summary_totalpriceincvat_value.setText(LMPriceUtils.formatPrice(this, LMPriceUtils.round(response.getOrderSummeryResponse().getTotalExVat(), 2, BigDecimal.ROUND_HALF_UP)));
        listView.setAdapter(lineAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Position 0 is the header, so list position p maps to summary line p-1. The size
            // check also skips the footer row past the last line. The request line comes from the
            // adapter item's 1-based line id: tapping position 3 reads adapter item 2, and if its
            // id is "3" the handler uses request line index 2.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                // Position 0 is the header view
                if (arg2 != 0 && arg2 - 1 < response.getOrderSummeryResponse().getOrderLinesStatus().size()) {
                    ArrayList<OrderLineStatusResponse> orderLinesStatus = response.getOrderSummeryResponse().getOrderLinesStatus();
                    final OrderLineStatusResponse orderLineStatusResponse = orderLinesStatus.get(arg2 - 1);
                    final OrderLineRequest orderLineRequest = request.getOrderLines().get(Integer.valueOf(lineAdapter.getItem(arg2 - 1).getLineId()) - 1);

                    LMAlert alert = new LMAlert(OrderSummaryActivity.this, getString(R.string.order_summary_message_status_title), orderLineRequest.getDescription() + "\n\n" + orderLineStatusResponse.getMessage());
                    alert.setNegativeButton(getString(R.string.annulment), null);
                    alert.setPositiveButton(getString(R.string.remove_from_order), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Removes the cart item at the tapped row's index. Row order is taken
                            // to match cart order here, while the lookup above uses the line id.
                            ordreCart.remove(arg2 - 1);


                            // An empty cart cannot be summarised. The dialog therefore cannot be
                            // dismissed and its Ok button leads to the product hierarchy tab, and
                            // otherwise the summary is fetched again without the removed line.
                            if (ordreCart.isEmpty()) {

                                final LMAlert alert;
                                alert = new LMAlert(OrderSummaryActivity.this, getString(R.string.dialog_title_info), getString(R.string.no_items_in_ordre));
                                alert.setCancelable(false);
                                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent().setClass(OrderSummaryActivity.this, LmTabActivity.class);
                                        intent.setAction("ACTION_SELECT_PRODUCT_HIERARCHY");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                alert.show();
                            } else {
                                getData();

                            }

                        }
                    });

                    alert.show();
                }
            }
        });

        // Shows at most one minimum-sale alert, on the first line with a positive second MOQ
        // count, however many lines have one.
        for (int i = 0; i < response.getOrderSummeryResponse().getOrderLinesStatus().size(); i++) {

            if (response.getOrderSummeryResponse().getOrderLinesStatus().get(i).getMoq2Count() > 0) {
                new LMAlert(this, getString(R.string.minimum_sale), getString(R.string.minimum_sale_msg)).show();
                break;
            }

        }
        Button btn_send = (Button) findViewById(R.id.list_view_order_send);
        // A response status code of 2 dims and disables the send button. The summary is still
        // shown, and summaryOrder also shows its warnings as an error dialog.
        btn_send.setAlpha(response.getStatusCode() != 2 ? 1f : ALPHA_DISABLE);
        btn_send.setEnabled(response.getStatusCode() != 2);
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only lines with an OK status are sent. If none are left, a message points the
                // user to the warnings and nothing is sent.
                final ArrayList<OrderLineRequest> cart = getValidItemsFromCart(response.getOrderSummeryResponse().getOrderLinesStatus());
                if (cart.size() > 0) {
                    // The field keeps the full summary request. sendOrder's success handler reads
                    // the request it is given to decide which products to remove from the
                    // persistent cart, so that request holds exactly the lines sent.
                    sendOrder(new OrderRequest(ordersettings, cart));
                } else {
                    new LMAlert(OrderSummaryActivity.this, getString(R.string.order_summary_message_title), getString(R.string.order_summary_message_failed_watch_warnings)).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        if (pKeyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent().setClass(this, OrderSettingsActivity.class));
            finish();
        }
        return super.onKeyDown(pKeyCode, pEvent);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cancel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                startActivity(new Intent().setClass(this, OrderSettingsActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The parameter shadows the field, so the success handler works on the lines actually sent and
     * not on the full summary request.
     */
    private void sendOrder(final OrderRequest request) {
        CallBack<OrderResponse> callback = new CallBack<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse result) {


                // Removes each sent product from the persistent cart by product number. Products
                // whose lines were rejected stay in the cart for a later order.
                for (int i = 0; i < request.getOrderLines().size(); i++) {

                    PersistentState.getInstance().getShoppingCart().removeProduct(request.getOrderLines().get(i).getProductNr());


                }

                // Clears the order settings, reference, express-delivery state and department, so
                // the next order starts from defaults.
                ApplicationState.getInstance().setOrderSettings(null);
                ApplicationState.getInstance().setReference("");
                PersistentState.getInstance().clearEkspressDelivery();
                ApplicationState.getInstance().setDepartment(null);

                LMAlert alert = new LMAlert(OrderSummaryActivity.this, getString(R.string.order_summary_message_title), getString(R.string.order_summary_message_ok));
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        Intent intent;
                        // If rejected lines left products in the cart, Ok leads to the basket tab.
                        // Otherwise it returns to the main screen.
                        if (PersistentState.getInstance().getShoppingCart().getProducts().size() > 0) {
                            intent = new Intent().setClass(OrderSummaryActivity.this, LmTabActivity.class);
                            intent.setAction("ACTION_SELECT_BASKET");
                        } else {
                            intent = new Intent().setClass(OrderSummaryActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                        finish();
                    }
                });
                alert.show();
            }

            @Override
            public boolean onError(Exception ex) {
                // A failed send only shows a message. The cart and order state are left unchanged,
                // so the user can try again.
                new LMAlert(OrderSummaryActivity.this, getString(R.string.order_summary_message_title), getString(R.string.order_summary_message_failed)).show();
                return false;
            }
        };
        Services.getInstance().sendOrder(request, false, callback, this);
    }

    /**
     * Asks for the summary through the same service call as sendOrder, passing true where
     * sendOrder passes false. The callback stores the response and then resolves the delivery
     * address, which leads to initData.
     */
    private void summaryOrder(OrderRequest request) {
        CallBack<OrderResponse> callback = new CallBack<OrderResponse>() {
            @Override
            public void onSuccess(OrderResponse result) {
                response = result;
                chooseDeliveryType();

                // The error dialog uses the same joined warnings as the status row, and it is
                // shown after chooseDeliveryType has started drawing.
                if (response.getStatusCode() == 2) {
                    String message = "";
                    for (int i = 0; i < response.getOrderSummeryResponse().getWarnings().size(); i++) {
                        message += response.getOrderSummeryResponse().getWarnings().get(i);
                        if (i + 1 != response.getOrderSummeryResponse().getWarnings().size()) {
                            message += "\n\n";
                        }
                    }
                    new LMAlert(OrderSummaryActivity.this, getString(R.string.dialog_title_error), message).show();
                }
            }

        };
        Services.getInstance().sendOrder(request, true, callback, this);
    }
}
