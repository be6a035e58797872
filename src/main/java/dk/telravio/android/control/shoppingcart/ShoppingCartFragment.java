/*
 * Shows the persistent shopping cart as a list with a footer holding the total, an optional
 * express delivery charge and an order button, and redraws it whenever the cart notifies its
 * observers. When the view is created, prices are requested for every cart line's number. The
 * reply is kept in prisResonse and triggers a redraw that hands the price list to the adapter.
 * While express delivery is active, each redraw also refetches product details per line unless a
 * round is already running. On create, if express delivery is flagged with a stored department but
 * application state has no order settings, it rebuilds the settings from the user config and
 * stored address, then asks the express service for departments to restore the department and
 * delivery charge.
 */
package dk.telravio.android.control.shoppingcart;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.order.OrderSettingsActivity;
import dk.telravio.android.control.products.EkspressResponse;
import dk.telravio.android.control.products.ProductListFragment;
import dk.telravio.android.control.utilities.FirebaseHelper;
import dk.telravio.android.data.model.Department;
import dk.telravio.android.data.model.EkspressDepartmentStatusMsg;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.OrderSettings;
import dk.telravio.android.fwk.model.OrderSettingsBase;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.model.ShoppingCart.ShoppingCartItem;
import dk.telravio.android.fwk.model.ShoppingCart.ShoppingCartObserver;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.PrisForVarerResponse;
import dk.telravio.android.json.model.response.ProductDetailsResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;
import dk.telravio.android.view.EkspresseliveryDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registers itself as a cart observer in onCreateView and unregisters in onDestroy, so
 * shoppingCartChanged callbacks can arrive only between those two calls.
 */
public class ShoppingCartFragment extends ProductListFragment implements ShoppingCartObserver {
    private TextView noProducts;
    private TextView deliveryCharge;

    private View footerView;
    private TextView delivery;
    private View ekspressDeliveryView;
    private TextView price;
    private Button orderView;
    private ProgressDialog mDialog;
    /**
     * Scratch list shared by all detail callbacks of one UpdateCart round; it is cleared at the
     * start of each round and copied into the adapter when complete.
     */
    private List<ShoppingCartItem> cart = new ArrayList<ShoppingCartItem>();
    /**
     * Guards against starting a second round of detail requests while one is outstanding; it is
     * set at the start of UpdateCart and cleared when the counts match or a request fails.
     */
    boolean UpdateInProgress = false;

    public static ShoppingCartFragment newInstance() {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        // The title comes from the shoppingcart string resource; the remaining arguments are
        // passed to the base list fragment as given.
        fragment.setupParams(null, R.string.shoppingcart, null, true, false, false);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class still runs its setup, but the view it returns is discarded in favour of
        // the shoppingcart layout inflated below.
        super.onCreateView(inflater, container, savedInstanceState);
        this.setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.shoppingcart, container, false);
        noProducts = (TextView) v.findViewById(R.id.no_products_found);
        // Paired with removeObserver in onDestroy; without that call the shared cart would keep
        // calling a destroyed fragment.
        PersistentState.getInstance().getShoppingCart().addObserver(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Inflated without attaching so shoppingCartChanged can remove and re-add it on every
        // redraw.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.snippet_list_view_shoppingcart_footer, getListView(), false);
        deliveryCharge = (TextView) footerView.findViewById(R.id.order_summary_totalpric_delivery_charge_value);
        delivery = (TextView) footerView.findViewById(R.id.order_summary_totalprice_delivery_charge);
        ekspressDeliveryView = (View) footerView.findViewById(R.id.gridTotalEkspressDeliveryCharge);
        price = (TextView) footerView.findViewById(R.id.shoppingcart_price);
        orderView = (Button) footerView.findViewById(R.id.order_button);
        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order();
            }
        });
        // Issued once per view creation; the reply arrives asynchronously and triggers its own
        // redraw with prices.
        this.getPriceForModelData();
        registerForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        // Track this screen for analytics
        FirebaseHelper.setScreenName(getActivity(), getString(R.string.track_basket));
        // After the base resume, the secondary toolbar is hidden and the list is redrawn, since
        // observer calls made while the fragment was not visible were ignored.
        super.onResume();
        Toolbar t = (Toolbar) getActivity().findViewById(R.id.toolbar_secondary);
        t.setVisibility(View.GONE);
        shoppingCartChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // Restoration runs only when express delivery is flagged, a department is stored and no
        // order settings exist yet, so a live order session is not overwritten.
        if (PersistentState.getInstance().isEkspressDeliveryActivated() && PersistentState.getInstance().getDepartment() != null && ApplicationState.getInstance().getOrderSettings() == null) {
            // we have to restore order settings
            RestoreEkspressOrder();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ShoppingCartItem scItem = (ShoppingCartItem) adapter.getItem(position);
        l.setItemChecked(position, true);
        onItemClicked(scItem);
    }

    private void getPriceForModelData(){
        CallBack<PrisForVarerResponse> callback = new CallBack<PrisForVarerResponse>() {
            @Override
            public void onSuccess(PrisForVarerResponse response) {
                // A reply that arrives after the activity is finishing or while the fragment is
                // hidden is dropped, leaving prisResonse as it was.
                if (getActivity() != null && !getActivity().isFinishing()){
                    if (isVisible() && !isHidden()) {
                        prisResonse = response;
                        shoppingCartChanged();
                    }
                }
            }
        };
        ShoppingCart shoppingCart = PersistentState.getInstance().getShoppingCart();
        // One number per cart line; an empty cart sends an empty list.
        List<String> productNumbers = new ArrayList<String>();
        for (ShoppingCartItem item : shoppingCart.getProducts()) {
            productNumbers.add(item.getProduct().getLmNumber());
        }
        Services.getInstance().getProductPrice(productNumbers, callback, getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete, menu);
        inflater.inflate(R.menu.menu_correct, menu);
        inflater.inflate(R.menu.menu_ok, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        ShoppingCart shoppingCart = PersistentState.getInstance()
                .getShoppingCart();
        // With lines present, delete and correct show outside delete mode and ok shows only inside
        // it; an empty cart hides all three.
        menu.findItem(R.id.menu_delete).setVisible(
                !shoppingCart.getProducts().isEmpty() && !adapter.isEnableDelete());
        menu.findItem(R.id.menu_correct).setVisible(
                !shoppingCart.getProducts().isEmpty() && !adapter.isEnableDelete());
        menu.findItem(R.id.menu_ok).setVisible(
                !shoppingCart.getProducts().isEmpty() && adapter.isEnableDelete());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_correct:
                if (PersistentState.getInstance().getShoppingCart().getProducts().isEmpty()) {
                    LMAlert lmAlert = new LMAlert(getActivity(), getString(R.string.dialog_title_error), getString(R.string.shoppingcart_empty));
                    lmAlert.show();
                } else {
                    // Enters delete mode for every line, and invalidating the menu makes
                    // onPrepareOptionsMenu swap correct and delete for ok.
                    adapter.setEnableDeleteForAll(true);
                    getActivity().supportInvalidateOptionsMenu();
                }
                return true;
            case R.id.menu_delete:
                LMAlert alert = new LMAlert(getActivity(), getString(R.string.dialog_title_info), "Er du sikker på at du vil slette alle linier?", true);
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog appears after 500 ms and removal runs after 1000 ms;
                        // the second runnable dismisses the mDialog that the first one assigned,
                        // so this order of delays must hold.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDialog = new ProgressDialog(getActivity());
                                mDialog.setCancelable(false);
                                mDialog.setMessage("Sletter fra kurv\nVent venligst...");
                                mDialog.show();
                            }
                        }, 500);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShoppingCart shoppingCart = PersistentState.getInstance().getShoppingCart();
                                // Numbers are collected into a separate list before any removal,
                                // so removals do not shift the indices being read.
                                ArrayList<String> numberTodelete = new ArrayList<String>();
                                for (int k = 0; k < shoppingCart.getProducts().size(); k++) {
                                    numberTodelete.add(shoppingCart.getProducts().get(k).getProduct().getLmNumber());
                                }
                                for(String deleteNumber : numberTodelete){
                                    PersistentState.getInstance().getShoppingCart().removeProduct(deleteNumber);
                                }
                                mDialog.dismiss();
                            }
                        }, 1000);
                    }
                });
                alert.show();
                return true;
            case R.id.menu_ok:
                // Leaves delete mode and refreshes the menu back to delete and correct.
                adapter.setEnableDeleteForAll(false);
                getActivity().supportInvalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PersistentState.getInstance().getShoppingCart().removeObserver(this);
    }

    private void order() {
        // An empty cart only shows an error; otherwise the order settings screen opens and the
        // host activity is finished, taking it off the back stack.
        if (PersistentState.getInstance().getShoppingCart().getProducts().size() == 0) {
            LMAlert lmAlert = new LMAlert(getActivity(), getString(R.string.dialog_title_error), getString(R.string.shoppingcart_empty));
            lmAlert.show();
        } else {
            Intent newActivity = new Intent().setClass(getActivity(), OrderSettingsActivity.class);
            startActivity(newActivity);
            getActivity().finish();
        }
    }

    @Override
    protected void getModelData() {
    }

    @Override
    public void shoppingCartChanged() {
        // Changes while detached or off-screen are skipped; onResume redraws once the fragment is
        // shown again.
        if (getActivity() == null || !isVisible()) {
            return;
        }
        // The adapter is cleared and reattached and the footer removed first, then added back only
        // for a non-empty cart, so it appears at most once.
        adapter.clear();
        ((ListView) getListView()).setAdapter(adapter);
        ((ListView) getListView()).removeFooterView(footerView);
        ShoppingCart shoppingCart = PersistentState.getInstance().getShoppingCart();
        List<ShoppingCartItem> products = shoppingCart.getProducts();
        // Prices are set before the lines are added so rows bind with them; before the price reply
        // arrives, the adapter keeps whatever price list it already had.
        if (prisResonse != null) {
            adapter.setPrisForVarer(prisResonse.getProductPriceList());
        }
        adapter.addAll(products);
        if (products.isEmpty()) {
            noProducts.setVisibility(View.VISIBLE);
        } else {
            if(PersistentState.getInstance().isEkspressDeliveryActivated()){
                ekspressDeliveryView.setVisibility(View.VISIBLE);
                delivery.setText(getResources().getString(R.string.contact_express_delivery_desc));
                Department department = ApplicationState.getInstance().getDepartment();
                if (department != null) {
                    // Two decimals in the default locale, so a charge of 49.5 shows as "kr 49.50",
                    // or "kr 49,50" under a locale that uses a decimal comma.
                    deliveryCharge.setText(String.format("kr %.2f", department.getDeliveryCharge()));
                }
                // UpdateCart finishes by updating the adapter directly rather than calling this
                // method, so a redraw does not loop into another round.
                if (!UpdateInProgress) UpdateCart();
            } else {
                ekspressDeliveryView.setVisibility(View.GONE);
            }

            // The total is computed by the cart from the adapter's current price list.
            price.setText(LMPriceUtils.formatPrice(getActivity(), shoppingCart.getPrice(adapter.getPrisForVarer())));
            noProducts.setVisibility(View.GONE);
            ((ListView) getListView()).addFooterView(footerView);
        }
    }


    /**
     * Fetches fresh details for every cart line and swaps the adapter content only once the count
     * of replies equals the cart size. With 3 lines, the list changes after the third successful
     * reply. Lines are added in reply order; a reply for a line removed meanwhile is dropped, and a
     * failed request clears UpdateInProgress too.
     */
    private void UpdateCart()
    {
        UpdateInProgress = true;
        // Partial results from an earlier round are discarded before new requests go out.
        cart.clear();
        for (final ShoppingCartItem item : PersistentState.getInstance().getShoppingCart().getProducts()) {
            // One request per line, keyed by its numbers and the stored department; replies may
            // come back in any order.
            Services.getInstance().getProductDetails(item.getProduct().getLmNumber(),
                    item.getProduct().getEanNumber(), PersistentState.getInstance().getDepartment(),
                    new CallBack<ProductDetailsResponse>() {
                        @Override
                        public void onSuccess(ProductDetailsResponse response) {
                            // The rebuilt line keeps the original id, quantity and owning cart but
                            // carries the fresh details response.
                            ShoppingCartItem info = new ShoppingCartItem(item.getShoppingCartItemId(),
                                    response, item.getNumber(), item.getShoppingCart());
                            if (PersistentState.getInstance().getShoppingCart().contains(item.getProduct()))
                                cart.add(info);
                            if (cart.size() == PersistentState.getInstance().getShoppingCart().getProducts().size()) {
                                adapter.clear();
                                adapter.addAll(cart);
                                adapter.notifyDataSetChanged();
                                UpdateInProgress = false;
                            }
                        }

                        @Override
                        public boolean onError(Exception ex) {
                            UpdateInProgress = false;
                            return false;
                        }
                    }, getContext());
        }
    }

    private void RestoreEkspressOrder(){
        UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
        // Default account and EAN location keys come from the user config, the reference from
        // application state, and each restore gets a new random UUID; the other fields are left
        // empty.
        OrderSettingsBase settingsBase = new OrderSettingsBase(userConfig.getDefaultAccountKey(),
                "6", ApplicationState.getInstance().getReference(),
                "", "", "", "", "", "", "", "",
                UUID.randomUUID().toString(),
                "",
                userConfig.getDefaultEanLokationsNumberKey(),
                "", "","", "");

        // Combines the base settings with the selectable lists and hint taken from the same user
        // config.
        OrderSettings orderSettings = new OrderSettings(settingsBase,
                userConfig.getDeliveryPlacesKeyValueList(),
                userConfig.getEanLokationsNumbersKeyValueList(),
                userConfig.getAccounts(),
                userConfig.getStoresKeyValueList(),
                userConfig.getOrderTypes(),
                userConfig.getReferenceMaskeHint());
        if(PersistentState.getInstance().getEkspressDeliveryAddress() != null) {
            String address = PersistentState.getInstance().getEkspressDeliveryAddress();
            // An empty stored address returns at once, skipping phone, person reference, the save
            // and the department restore.
            if(address.isEmpty()) return;

            // The address is stored as six '$'-separated fields, so "a$b$c$d$e$f" fills
            // delivery-to through country. split takes a regex, hence the escape. At least six
            // parts are needed, and the negative limit keeps trailing empty fields.
            String[] arr = address.split("\\$", -1);

            orderSettings.setDeliveryTo(arr[0]);
            orderSettings.setAddress1(arr[1]);
            orderSettings.setAddress2(arr[2]);
            orderSettings.setZipcode(arr[3]);
            orderSettings.setCityName(arr[4]);
            orderSettings.setCountry(arr[5]);
        }

        // Phone number and person reference are applied only when stored; otherwise the
        // constructor's values stay.
        if(PersistentState.getInstance().getPhoneNumber() != null) {
            orderSettings.setPhoneNumber(PersistentState.getInstance().getPhoneNumber());
        }
        if(PersistentState.getInstance().getEkspressPersonRef() != null) {
            orderSettings.setPersonReference(PersistentState.getInstance().getEkspressPersonRef());
        }
        // Saved before restoreDeparment, which reads the settings back from application state.
        orderSettings.SaveToApplicationState();
        restoreDeparment();
    }


    private void restoreDeparment(){
        OrderSettings orderSettings = ApplicationState.getInstance().getOrderSettings();
        // The request uses the order settings just restored; nothing is changed until the reply
        // arrives.
        Services.getInstance().getEkspressInfo(orderSettings, new CallBack<EkspressResponse>() {
            @Override
            public void onSuccess(EkspressResponse response) {
                ArrayList<Department> departments = response.getDepartments();
                // Without departments in the reply, nothing is restored and express delivery stays
                // as it was.
                if (departments == null || departments.isEmpty()){
                    return;
                }
                // Picks the department whose identifier equals the stored one; the loop does not
                // stop at a match, so with several matches the last one is kept and the charge is
                // saved each time.
                for (Department department: departments) {
                    if (department.getDepartment() != null && department.getDepartment().equals(PersistentState.getInstance().getDepartment()) ){
                        PersistentState.getInstance().setEkspresDelivery(true, department.getDepartment());
                        ApplicationState.getInstance().setDepartment(department);
                        RestoreDeliveryCharge();
                    }
                }
                // Falls back to the first department when none matched: if its first status
                // message has level 20, express delivery is cleared and the message shown;
                // otherwise, or with no messages, that department is adopted.
                if(ApplicationState.getInstance().getDepartment() == null){
                    Department department = departments.get(0);
                    if(department.getStatusMessages() != null && department.getStatusMessages().size() > 0 ){
                        EkspressDepartmentStatusMsg msg = (EkspressDepartmentStatusMsg) department.getStatusMessages().get(0);
                        if(msg.getMessageLevel().intValue() == 20){
                            PersistentState.getInstance().clearEkspressDelivery();
                            ApplicationState.getInstance().setDepartment(null);
                            ShowDialog(msg.getMessage());
                        }
                        else {
                            PersistentState.getInstance().setEkspresDelivery(true, department.getDepartment());
                            ApplicationState.getInstance().setDepartment(department);
                            RestoreDeliveryCharge();
                        }
                    }
                    else {
                        PersistentState.getInstance().setEkspresDelivery(true, department.getDepartment());
                        ApplicationState.getInstance().setDepartment(department);
                        RestoreDeliveryCharge();
                    }
                }
            }
        }, getContext());
    }

    private void RestoreDeliveryCharge(){
        // Copies the chosen department's delivery charge into the order settings and saves them
        // again, only while express delivery is active and a department is set.
        if (PersistentState.getInstance().isEkspressDeliveryActivated() && ApplicationState.getInstance().getDepartment() != null){
            float deliveryCharge = ApplicationState.getInstance().getDepartment().getDeliveryCharge();
            OrderSettings orderSettings = ApplicationState.getInstance().getOrderSettings();
            orderSettings.setDeliveryCharge(deliveryCharge);
            orderSettings.SaveToApplicationState();
        }
    }

    private void ShowDialog(String message){
        // Uses the fragment's context with three null arguments and false, so only the message is
        // shown.
        EkspresseliveryDialog dialog = new EkspresseliveryDialog(null,null,null,getContext(), false, message);
        dialog.show();
    }

}
