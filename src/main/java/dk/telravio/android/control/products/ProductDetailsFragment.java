/*
 * Shows one product's details in four sections (overview, description, specifications, documents
 * and links). It lets the user change the product's quantity in the shared shopping cart or mark
 * it as a favourite; in consumption mode it instead picks the product for a consumption statement.
 * onCreate requests the product details, whose callback stores them and requests the price. The
 * price callback fills the views when the fragment is visible, and onResume fills them again
 * whenever details are already loaded. The fragment arguments hold the LM number, the consumption
 * flag and the current favourite list, and a cart observer registered between onResume and onPause
 * keeps the shown count and price in step with the cart.
 */
package dk.telravio.android.control.products;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.control.favourites.FavouritesFragment;
import dk.telravio.android.control.fragments.AbstractFragment;
import dk.telravio.android.control.fragments.DataHub;
import dk.telravio.android.control.shoppingcart.ShoppingCartListAdapter;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMFormatUtil;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.FavouritesResponse;
import dk.telravio.android.json.model.response.MobilForbrugItem;
import dk.telravio.android.json.model.response.MobilPrisTrinInfo;
import dk.telravio.android.json.model.response.PrisForVarerResponse;
import dk.telravio.android.json.model.response.ProductDetailsResponse;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ProductDetailsFragment extends AbstractFragment {


    /**
     * Argument keys: the favourite list the product currently belongs to (null when none), the
     * product's LM number and whether the fragment runs in consumption mode.
     */
    private static final String PARAM_FAVOURITELIST = "PARAM_FAVOURITELIST";
    private static final String PARAM_LM_NUMBER = "PARAM_LM_NUMBER";
    private static final String PARAM_IS_CONSUMPTION = "PARAM_IS_CONSUMPTION";
    /**
     * Price response for this product; null until the price call succeeds. Only its first price
     * entry is read, both for the discount rows and for the quantity-dependent price.
     */
    private PrisForVarerResponse prisForProduct;
    /**
     * Product details; null until the details call succeeds. Every populate method dereferences
     * it, so populate is only reached after it has been set.
     */
    private ProductDetailsResponse product;
    /**
     * The cart count label and its observer are assigned only outside consumption mode, so every
     * path that reaches updateCartNumber() checks the mode first.
     */
    private TextView cartNumber;
    private ShoppingCart.ShoppingCartObserver cartObserver;

    /**
     * Normal shopping view with no favourite list.
     */
    public static ProductDetailsFragment newInstance(String title, String lmNumber) {
        return newInstance(title, lmNumber, (FavouritesResponse.FavouriteList)null);
    }

    public static ProductDetailsFragment newInstance(String title, String lmNumber, boolean isConsumption) {
        return newInstance(title, lmNumber, isConsumption, (FavouritesResponse.FavouriteList) null);
    }

    public static ProductDetailsFragment newInstance(String title, String lmNumber, FavouritesResponse.FavouriteList favouriteList) {
        return newInstance(title, lmNumber, false, favouriteList);
    }

    /**
     * All overloads end here. setupParams must run first: it stores the flag and list in the
     * arguments bundle, and the LM number is then added to that same bundle, which must exist by
     * then. The mode passed is always 0.
     */
    public static ProductDetailsFragment newInstance(String title, String lmNumber, boolean isConsumption, FavouritesResponse.FavouriteList favouriteList) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        fragment.setupParams(title, 0, isConsumption, favouriteList);
        fragment.getArguments().putString(PARAM_LM_NUMBER, lmNumber);
        return fragment;
    }

    /**
     * Appends in list order; used so that all document rows are placed before all image views.
     */
    private void addAll(ViewGroup parent, List<View> views) {
        for (final View view : views) {
            parent.addView(view);
        }
    }

    /**
     * Adds a link row that opens url in an external browser. With a null or empty url the row
     * shows the 'none' text instead, gets no click listener and its drill-down arrow is not made
     * visible.
     */
    private void addOpenBrowserLink(ViewGroup parent, String overschrift, String url, int resourceid) {
        View view;
        if (url != null && !url.isEmpty()) {
            view = ProductDetailsFragmentUtil.createLink(getActivity(), parent, overschrift, url, resourceid);
            ProductDetailsFragmentUtil.setOpenBrowserOnClickListener(getActivity(), view, url);
            view.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
        } else {
            view = ProductDetailsFragmentUtil.createLink(getActivity(), parent, overschrift, getString(R.string.none), resourceid);
        }
        parent.addView(view);
    }

    /**
     * Opens the list picker for this LM number; the chosen list comes back through the DataHub
     * listener registered in populateFavouriteList.
     */
    private void addProductToFavouriteList() {
        FavouritesFragment favouritesFragment = FavouritesFragment.createAddToLists(getLmNumber());
        changeFragment(favouritesFragment);
    }

    /**
     * Same as addOpenBrowserLink, except that a valid url opens in a web view rather than the
     * external browser.
     */
    private void addSpecialLinks(ViewGroup parent, String title, String url, int resourceid) {
        View result;
        if (url != null && !url.isEmpty()) {
            result = ProductDetailsFragmentUtil.createLink(getActivity(), parent, title, url, resourceid);
            ProductDetailsFragmentUtil.setWebViewOnClickListener(getActivity(), result, url);
            result.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
        } else {
            result = ProductDetailsFragmentUtil.createLink(getActivity(), parent, title, getString(R.string.none), resourceid);
        }
        parent.addView(result);
    }

    /**
     * Label for the local stock row: the user's default delivery store followed by ': ', or the
     * 'unknown' text followed by ': ' while no user config is loaded.
     */
    private String defaultStore() {
        UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
        return userConfig != null ? userConfig.getDefaultDeliveryStoreValue() + ": " : getString(R.string.unknown) + ": ";
    }

    /**
     * Set by setupParams and putFavouriteList. A non-null value tints the favourite icon and makes
     * the menu action remove rather than add.
     */
    private FavouritesResponse.FavouriteList getFavouriteList() {
        return (FavouritesResponse.FavouriteList) getArguments().getSerializable(PARAM_FAVOURITELIST);
    }

    private String getLmNumber() {
        return getArguments().getString(PARAM_LM_NUMBER);
    }

    /**
     * First of two chained calls. The price call is only started from this callback, after product
     * has been assigned, so the price is never requested without details.
     */
    private void getModelData() {
        CallBack<ProductDetailsResponse> callBack = new CallBack<ProductDetailsResponse>() {
            @Override
            public void onSuccess(ProductDetailsResponse response) {
                // Drops the response if the fragment is gone or finishing. A fragment that is not
                // visible still stores it and requests the price, and onResume populates later.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    product = response;
                    getPriceForModelData();
                }
            }
        };
        Services.getInstance().getProductDetails(getLmNumber(), callBack, getActivity(), null);
    }

    private void getPriceForModelData() {
        CallBack<PrisForVarerResponse> callBack = new CallBack<PrisForVarerResponse>() {
            @Override
            public void onSuccess(PrisForVarerResponse response) {
                // Same attachment guard as the details callback. The response is always stored, and
                // populate only runs while the fragment is visible.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    prisForProduct = response;
                    if (isVisible() && !isHidden()) {
                        populate();
                    }
                }
            }
        };
        // The price service takes a list of LM numbers; a one-element list is sent here, which is
        // why only the first entry of the response is used elsewhere.
        Services.getInstance().getProductPrice(Arrays.asList(getLmNumber()), callBack, getActivity());
    }

    /**
     * A price of exactly 0 is shown as the 'no price' text rather than as a formatted zero.
     */
    private String getPrice(ProductDetailsResponse product) {
        double priceValue = LMPriceUtils.getPrice(product);
        if (priceValue == 0) {
            return getActivity().getString(R.string.noprice);
        } else {
            return LMPriceUtils.formatPrice(getActivity(), priceValue);
        }
    }

    /**
     * False when there are no arguments or the key is absent, so a fragment built without the flag
     * behaves as a normal shopping view.
     */
    private boolean isConsumption() {
        return getArguments() != null && getArguments().containsKey(PARAM_IS_CONSUMPTION)
                && getArguments().getBoolean(PARAM_IS_CONSUMPTION, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Details are requested here, before any view exists, so the callbacks may arrive before
        // onCreateView. Populating then waits for the price callback's visibility check or for
        // onResume.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        getModelData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the static layout and wires its listeners only; no product data is shown here,
        // because product may still be null.
        final View result = inflater.inflate(R.layout.product_details, container, false);

        //Skjul eller vis indkøbsforløb
        LinearLayout gridButtonBasket = (LinearLayout) result.findViewById(R.id.grid_button_basket);
        // Consumption mode replaces the cart controls with one choose button that hands the
        // product back to the calling activity.
        if (isConsumption()) {
            gridButtonBasket.setVisibility(View.GONE);
            Button buttonSubmit = (Button)result.findViewById(R.id.chooseButton);
            buttonSubmit.setVisibility(View.VISIBLE);
            buttonSubmit.setText("Vælg");
            buttonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the result as OK, fills the consumption item from the loaded product,
                    // and closes the activity as the last step.
                    getActivity().setResult(Activity.RESULT_OK);

                    //Overførsel til forbrugsopgørelse
                    MobilForbrugItem forbrugsItem = new MobilForbrugItem();
                    forbrugsItem.setEnhed(product.getPriceUnit());
                    // Starts at a quantity of one in the product's price unit.
                    forbrugsItem.setAntal(1.0);
                    ApplicationState.getInstance().setForbrugsItem(forbrugsItem);

                    // The consumption number is the EAN number when the user's default product
                    // number type key is "EANnr", and the LM number for any other key.
                    if (ApplicationState.getInstance().getUserConfig().getDefaultProductNumberTypeKey().equals("EANnr")) {
                        forbrugsItem.setForbrugsnr(product.getEanNumber());
                    } else {
                        forbrugsItem.setForbrugsnr(product.getLmNumber());
                    }

                    forbrugsItem.setIndkobsPris(product.getPurchasePrice());
                    forbrugsItem.setListePris(product.getListPrice());
                    forbrugsItem.setBeskrivelse(product.getName());
                    forbrugsItem.setBilledeUrl(product.getPictureUrl());

                    getActivity().finish();
                }
            });
        } else {
            gridButtonBasket.setVisibility(View.VISIBLE);

            final View wrapperAddToCart = result.findViewById(R.id.wrapper_add_to_cart);
            final View wrapperRemoveFromCart = result.findViewById(R.id.wrapper_remove_from_cart);
            final ShoppingCart cart = PersistentState.getInstance().getShoppingCart();
            // Each tap adds one step: the minimum delivery quantity when the product enforces it,
            // otherwise one unit. With a minimum of 5, taps take the count 0, 5, 10. Taps before
            // the details arrive do nothing.
            wrapperAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product != null) {
                        if (product.respectMinDelivery()) {
                            cart.add(product, (float) product.getMinDeliveryQ(), getActivity(), ApplicationState.getInstance().getUserName());
                        } else {
                            cart.add(product, 1, getActivity(), ApplicationState.getInstance().getUserName());
                        }
                    }
                }
            });
            // Each tap removes one step, or removes the item when the count is not above one step.
            // With a minimum of 5, a count of 10 drops to 5 and a count of 5 is removed. Without a
            // minimum, a count of 1 is removed.
            wrapperRemoveFromCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (product != null && cart.contains(product)) {
                        if (product.respectMinDelivery()) {
                            if (cart.getProduct(product).getNumber() > product.getMinDeliveryQ()) {
                                cart.add(product, (float) -product.getMinDeliveryQ(), getActivity(), ApplicationState.getInstance().getUserName());
                            } else {
                                cart.removeProduct(cart.getProduct(product));
                            }
                        } else {
                            if (cart.getProduct(product).getNumber() > 1) {
                                cart.add(product, -1, getActivity(), ApplicationState.getInstance().getUserName());
                            } else {
                                cart.removeProduct(cart.getProduct(product));
                            }
                        }
                    }
                }
            });
            cartNumber = (TextView) result.findViewById(R.id.textview_cart_number_of_products);
            // Refreshes count and price on cart changes, including those made by the buttons
            // above. It is registered only between onResume and onPause.
            cartObserver = new ShoppingCart.ShoppingCartObserver() {
                @Override
                public void shoppingCartChanged() {
                    updateCartNumber();
                }
            };

        }
        //Indtastning af antal
        LinearLayout cartElement = (LinearLayout) result.findViewById(R.id.wrapper_cart_manual_number_of_products_entry);
        cartElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for a quantity and hands it to updateCartNumber(float), which rounds it up
                // to a whole step. In consumption mode the entered value has no effect, since that
                // method returns at once.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final EditText input = new EditText(getActivity());

                // Decimal numbers are allowed, but the sign flag is not set, so the keyboard
                // offers no minus sign.
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                LinearLayout layout = new LinearLayout(getActivity());
                layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(15,0,15,10);
                layout.addView(input, params);

                builder.setView(layout);
                builder.setTitle(getActivity().getString(R.string.count));



                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Empty or unparsable text throws NumberFormatException. The dialog
                            // then closes without any change to the cart.
                            float value = Float.parseFloat(input.getText().toString());
                            updateCartNumber(value);
                        } catch (NumberFormatException ignored) {
                            //Giv et eller andet feedback til brugeren her
                        }
                    }
                });
                builder.setNegativeButton("Fortryd", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                final AlertDialog dialog = builder.show();

                // Once the field gets focus, the soft keyboard is forced visible. The dialog
                // window is read here, after show, and the step is skipped when the window is
                // null.
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus){
                            if (dialog.getWindow() != null) {
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        }
                    }
                });
            }
        });

        //Vis virefakture
        View priceInformation = result.findViewById(R.id.price_information);
        priceInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cost estimate opens only when the user config allows purchase prices to be
                // shown; otherwise the tap does nothing.
                if(ApplicationState.getInstance().getUserConfig().getVisIndkoebsPris()) {
                    CostEstimateFragment fragment = CostEstimateFragment.newInstance(product);
                    changeFragment(fragment);
                }
            }
        });

        return result;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregisters the observer added in onResume, so a paused fragment no longer updates its
        // views on cart changes.
        PersistentState.getInstance().getShoppingCart().removeObserver(cartObserver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The secondary toolbar is hidden each time the fragment resumes.
        Toolbar secondaryToolBar = (Toolbar) getActivity().findViewById(R.id.toolbar_secondary);
        secondaryToolBar.setVisibility(View.GONE);

        PersistentState.getInstance().getShoppingCart().addObserver(cartObserver);

        // Covers details that arrived while the fragment was not visible, and returns to an
        // already loaded fragment. Populate works without the price response, only skipping the
        // discount rows.
        if (product != null) {
            populate();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorite, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // A stored list means the product is on a favourite list, so the action removes it;
        // otherwise the picker opens to add it. Invalidating the menu re-runs onPrepareOptionsMenu
        // to recolour the icon.
        case R.id.menu_favorite:
            if (getFavouriteList() != null) {
                removeProductFromFavouriteList();
            } else {
                addProductToFavouriteList();
            }
            getActivity().supportInvalidateOptionsMenu();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Drawable drawable = menu.findItem(R.id.menu_favorite).getIcon();
        if (drawable != null) {
            // mutate gives this icon its own drawable state, so the colour filter does not change
            // other uses of the same drawable resource.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(getFavouriteList() != null ? R.color.colorAccent : R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Refills every section from product. This can run several times (from the price callback and
     * from each onResume), so the sections that build lists clear or guard their containers first.
     */
    private void populate() {
        populateOverview();
        populateDescription();
        populateSpecifications();
        populateDocumentsAndLinks();
        if (prisForProduct != null) {
            populateDisconts();
        }
    }

    /**
     * Shows one badge per recognised marking type and ignores any other type; this code only ever
     * makes badges visible. The minimum order badge appears when the first price entry has at
     * least one step, which needs the price response.
     */
    private void populateBadges(ProductDetailsResponse product) {

        List<ProductEntry.Marking> markings = product.getMarkings();

        for (ProductEntry.Marking marking : markings ) {
            switch (marking.getMarkingType()) {
            case CE:
                getActivity().findViewById(R.id.product_detail_badge_ce).setVisibility(View.VISIBLE);
                break;
            case S:
                getActivity().findViewById(R.id.product_skaffevare_badge).setVisibility(View.VISIBLE);
                break;
            case O:
                getActivity().findViewById(R.id.product_detail_badge_outlet).setVisibility(View.VISIBLE);
                break;
            case F:
                getActivity().findViewById(R.id.product_detail_badge_advantage).setVisibility(View.VISIBLE);
                break;
            case F1000:
                getActivity().findViewById(R.id.product_detail_badge_f1000).setVisibility(View.VISIBLE);
                break;
            default:
            }
        }
        List<MobilPrisTrinInfo> firstSteps = firstPriceSteps();
        if (firstSteps != null && firstSteps.size() > 0) {
            getActivity().findViewById(R.id.product_detail_badge_MOQ3).setVisibility(View.VISIBLE);
        }
    }

    //Description tab
    private void populateDescription() {
        TextView textview_product_details_description = (TextView) getActivity().findViewById(R.id.textview_product_details_description);

        // A non-empty description is rendered as HTML; a null or empty one shows the 'no
        // description' text.
        if (product.getDescription() != null && !"".equals(product.getDescription())) {
            textview_product_details_description.setText(Html.fromHtml(product.getDescription()));
        } else {
            textview_product_details_description.setText(getActivity().getText(R.string.no_description));
        }
    }

    //Documents and link tab
    private void populateDocumentsAndLinks() {
        LinearLayout wrapper_documentation_and_links_container = (LinearLayout) getActivity().findViewById(R.id.wrapper_documentation_and_links_container);
        // Cleared first because populate may run more than once; without this, every call would
        // append another copy of the links.
        wrapper_documentation_and_links_container.removeAllViews();

        // The three fixed links always come first, each showing 'none' when its url is missing.
        addOpenBrowserLink(wrapper_documentation_and_links_container, getActivity().getString(R.string.further_info_from_supplier), product.getDeepLink(), R.drawable.ic_additional_details);
        addSpecialLinks(wrapper_documentation_and_links_container, getActivity().getString(R.string.contact_product_specialist), product.getExpertiseUrl(), R.drawable.ic_phone);
        addSpecialLinks(wrapper_documentation_and_links_container, getActivity().getString(R.string.homepage_of_supplier), product.getSupplierUrl(), R.drawable.ic_homepage);

        List<ProductDetailsResponse.MediaFile> mediaFiles = product.getMediaFiles();
        List<View> documents = new ArrayList<>();
        List<View> images = new ArrayList<>();
        // Media files are sorted into documents and images as they are read, so all documents end
        // up above all images whatever the server order. Types with no case here add nothing.
        for (ProductDetailsResponse.MediaFile mediaFile : mediaFiles) {
            switch (mediaFile.getType()) {
            // Technical, data sheet and safety sheet types share the technical documentation label
            // and open their small media url as a PDF.
            case TECHNICAL:
            case PRODUCT_DATA_SHEET:
            case TECHNICAL_PDF:
            case TECHNICAL_DOCUMENTATION:
            case SECURITY_DATA_SHEET:
                View viewTech = ProductDetailsFragmentUtil.createLink(getActivity(), wrapper_documentation_and_links_container, getActivity().getString(R.string.technical_dokumentation_pdf), mediaFile.getName(), R.drawable.ic_attachment);
                ProductDetailsFragmentUtil.setPdfOnClickListener(getActivity(), viewTech, mediaFile.getMediaUrlSmall());
                viewTech.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
                documents.add(viewTech);
                break;
            // Catalog and returns documents share the line drawing label with line drawings.
            case CATALOG:
            case RMA_DOCUMENT:
            case LINEDRAWING_PDF:
                View viewLine = ProductDetailsFragmentUtil.createLink(getActivity(), wrapper_documentation_and_links_container, getActivity().getString(R.string.linedrawing_pdf), mediaFile.getName(), R.drawable.ic_attachment);
                ProductDetailsFragmentUtil.setPdfOnClickListener(getActivity(), viewLine, mediaFile.getMediaUrlSmall());
                viewLine.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
                documents.add(viewLine);
                break;
            case COMPLIANCE_PDF:
                View viewComp = ProductDetailsFragmentUtil.createLink(getActivity(), wrapper_documentation_and_links_container, getActivity().getString(R.string.complience_pdf), mediaFile.getName(), R.drawable.ic_attachment);
                ProductDetailsFragmentUtil.setPdfOnClickListener(getActivity(), viewComp, mediaFile.getMediaUrlSmall());
                viewComp.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
                documents.add(viewComp);
                break;
            case USERMANUAL_PDF:
                View viewMan = ProductDetailsFragmentUtil.createLink(getActivity(), wrapper_documentation_and_links_container, getActivity().getString(R.string.usermanual_pdf), mediaFile.getName(), R.drawable.ic_attachment);
                ProductDetailsFragmentUtil.setPdfOnClickListener(getActivity(), viewMan, mediaFile.getMediaUrlSmall());
                viewMan.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
                documents.add(viewMan);
                break;
            case ENERGYLABEL_PDF:
                View viewEne = ProductDetailsFragmentUtil.createLink(getActivity(), wrapper_documentation_and_links_container, getActivity().getString(R.string.energylable_pdf), mediaFile.getName(), R.drawable.ic_attachment);
                ProductDetailsFragmentUtil.setPdfOnClickListener(getActivity(), viewEne, mediaFile.getMediaUrlSmall());
                viewEne.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
                documents.add(viewEne);
                break;
            case WEB:
            	// Images load asynchronously through Picasso into a new view. An entry whose small
            	// url is blank after trimming gets no view at all.
            	ImageView imageView = new ImageView(getActivity());
            	if (!mediaFile.getMediaUrlSmall().trim().isEmpty()) {
                    Picasso.with(getActivity()).load(mediaFile.getMediaUrlSmall()).into(imageView);
                    images.add(imageView);
                }
                break;
            }
        }

        addAll(wrapper_documentation_and_links_container, documents);
        addAll(wrapper_documentation_and_links_container, images);
    }

    private void populateFavouriteList() {
        // Receives the FavouriteList published after the picker opened by
        // addProductToFavouriteList, stores it as the current list and recolours the menu icon.
        // Payloads of any other type are ignored. This is registered on each populateOverview
        // call.
        addDataListener(new DataHub.DataListener() {
            @Override
            public void dataChanged(Object arg) {
                if (arg instanceof FavouritesResponse.FavouriteList) {
                    putFavouriteList((FavouritesResponse.FavouriteList) arg);
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        });

    }

    //Overview tab
    private void populateOverview() {
        ImageView imageview_product_detail_overview_picture_thumb = (ImageView) getActivity().findViewById(R.id.imageview_product_detail_overview_picture_thumb);
        // A null or empty picture url shows the no-picture image directly. Otherwise that same
        // image serves as placeholder while loading and as fallback when loading fails.
        if (product.getPictureUrl() == null || product.getPictureUrl().equals("")) {
            imageview_product_detail_overview_picture_thumb.setImageResource(R.drawable.ic_no_picture);
        } else {
            Drawable error = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_picture, null);
            Picasso.with(getActivity()).load(product.getPictureUrl()).placeholder(error).error(error).into(imageview_product_detail_overview_picture_thumb);
        }

        populateBadges(product);

        TextView textview_product_details_overview_details_name = (TextView) getActivity().findViewById(R.id.textview_product_details_overview_details_name);
        textview_product_details_overview_details_name.setText(product.getName());

        TextView textview_product_details_overview_detail_lmnr = (TextView) getActivity().findViewById(R.id.textview_product_details_overview_detail_lmnr);
        textview_product_details_overview_detail_lmnr.setText(product.getLmNumber());

        TextView textview_product_details_overview_detail_eannr = (TextView) getActivity().findViewById(R.id.textview_product_details_overview_detail_eannr);
        textview_product_details_overview_detail_eannr.setText(product.getEanNumber());

        TextView textview_product_details_overview_detail_typenr = (TextView) getActivity().findViewById(R.id.textview_product_details_overview_detail_typenr);
        textview_product_details_overview_detail_typenr.setText(product.getTypeNumber());

        TextView textview_product_details_overview_detail_ownnr = (TextView) getActivity().findViewById(R.id.textview_product_details_overview_detail_ownnr);
        textview_product_details_overview_detail_ownnr.setText(product.getOwnNr());

        TextView textview_product_details_overview_detail_supplier = (TextView) getActivity().findViewById(R.id.textview_product_details_overview_detail_supplier);
        textview_product_details_overview_detail_supplier.setText(product.getSupplier());

        TextView textview_product_details_overview_detail_stocknumber_central = (TextView)
                getActivity().findViewById(R.id.textview_product_details_overview_detail_stocknumber_central);
        // Stock counts are formatted with %d and coloured by ShoppingCartListAdapter.color
        // according to whether the count is above zero.
        textview_product_details_overview_detail_stocknumber_central.setText(String.format(Locale.getDefault(), " %d  ", product.getCentralWarehouseInventoryCount()));
        ShoppingCartListAdapter.color(textview_product_details_overview_detail_stocknumber_central, product.getCentralWarehouseInventoryCount() > 0, getActivity());

        TextView textview_product_details_overview_detail_stocknumber_local_label = (TextView) getActivity().findViewById(R.id.textview_product_details_overview_detail_stocknumber_local_label);
        textview_product_details_overview_detail_stocknumber_local_label.setText(defaultStore());
        TextView textview_product_details_overview_detail_stocknumber_local = (TextView) getActivity().findViewById(R.id.textview_product_details_overview_detail_stocknumber_local);
        textview_product_details_overview_detail_stocknumber_local.setText(String.format(Locale.getDefault(), " %d", product.getLocalWarehouseInventoryCount()));
        ShoppingCartListAdapter.color(textview_product_details_overview_detail_stocknumber_local, product.getLocalWarehouseInventoryCount() > 0, getActivity());

        // Only outside consumption mode is the cart count refreshed, and the price with it; in
        // consumption mode cartNumber was never assigned.
        if (!isConsumption()) {
            updateCartNumber();
        }

        TextView textview_cart_price_unit = (TextView) getActivity().findViewById(R.id.textview_cart_price_unit);
        textview_cart_price_unit.setText(product.getPriceUnit());

        TextView textview_cart_minimum_delivery = (TextView) getActivity().findViewById(R.id.textview_cart_minimum_delivery);
        // Shows the minimum text, the minimum delivery and the price unit separated by spaces.
        textview_cart_minimum_delivery.setText(String.format("%s %s %s", getString(R.string.min_number), product.getMinDelivery(), product.getPriceUnit()));

        // Sets the price directly; in consumption mode this is the only place populate sets it.
        updatePrice(product);

        populateFavouriteList();
    }

    //Sepcification tab
    private void populateSpecifications() {
        // One inflated row per attribute, in server order. The container is cleared first, so
        // repeated populate calls don't duplicate rows.
        List<KeyValuePair> specifications = product.getAttributes();
        LinearLayout wrapper_specification_container = (LinearLayout) getActivity().findViewById(R.id.wrapper_specification_container);
        wrapper_specification_container.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        for (final KeyValuePair element : specifications) {

            final View view = inflater.inflate(R.layout.snippet_product_detail_specification_entry, wrapper_specification_container, false);
            TextView product_specification_name = (TextView) view.findViewById(R.id.product_specification_name);
            TextView product_specification_value = (TextView) view.findViewById(R.id.product_specification_value);
            product_specification_name.setText(element.getKey());
            product_specification_value.setText(element.getValue());

            wrapper_specification_container.addView(view);
        }
    }

    private void populateDisconts() {

        // Nothing is shown without at least one price entry.
        if (prisForProduct.getProductPriceList() == null || prisForProduct.getProductPriceList().size() == 0) {
            return;
        }
        LinearLayout priceContainer = (LinearLayout) getActivity().findViewById(R.id.discount_price_container);
        LinearLayout miunumContainer = (LinearLayout) getActivity().findViewById(R.id.discount_miunum_container);
        LinearLayout discountContainer = (LinearLayout) getActivity().findViewById(R.id.discount_discount_container);

        // Stops when the price container already holds more than one child, such as rows added by
        // an earlier populate call, so those rows are not appended again.
        if (priceContainer.getChildCount() > 1) {
            return;
        }

        // When purchase prices may not be shown, the price column is made invisible rather than
        // removed. The minimum and discount columns stay.
        priceContainer.setVisibility(ApplicationState.getInstance().getUserConfig().getVisIndkoebsPris() ? View.VISIBLE : View.INVISIBLE);

        // Only the first price entry's steps are listed.
        List<MobilPrisTrinInfo> pricesSteps = prisForProduct.getProductPriceList().get(0).getPricesSteps();
        if (pricesSteps != null && pricesSteps.size() > 0) {
            getActivity().findViewById(R.id.discount_header).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.discount_container).setVisibility(View.VISIBLE);

            // Each step adds one text to each of the three columns, so the nth children of the
            // minimum, discount and price containers all describe the same step.
            for (MobilPrisTrinInfo rule : pricesSteps) {
                //1. Minimum
                TextView minimum = new TextView(getContext());
                String value = "";
                String uomDecription = rule.getPriceUomEquivalents();
                if (!(uomDecription == null || uomDecription.isEmpty())) {
                    value = " (" + uomDecription + ")";
                }
                // The amount, a space and the unit, followed by the unit equivalents in
                // parentheses when that text is present and non-empty.
                minimum.setText(rule.getRealAmount() + " "+ rule.getPriceUom() + value);
                miunumContainer.addView(minimum);

                //2. Discount
                TextView discount = new TextView(getContext());
                // '#####.##' keeps at most two decimals and drops trailing zeros: 12.5 shows as
                // '12.5', 7.0 as '7' and 3.456 as '3.46'.
                NumberFormat formatter = new DecimalFormat("#####.##");
                discount.setText(formatter.format(rule.getSavingsPct()) + " %");
                discountContainer.addView(discount);

                //3. Price
                double price = rule.getPrice();
                TextView priceElement = new TextView(getContext());
                priceElement.setText(formatter.format(price) + " Kr");
                priceContainer.addView(priceElement);
            }
        }
    }

    /**
     * The arguments bundle is the one place getFavouriteList reads; null marks the product as not
     * on any list.
     */
    private void putFavouriteList(FavouritesResponse.FavouriteList favouriteList) {
        getArguments().putSerializable(PARAM_FAVOURITELIST, favouriteList);
    }

    /**
     * Called only when a list is stored. A read-only list shows an error dialog. Otherwise the
     * server removal runs, and on success the stored list is cleared and the menu is recoloured.
     */
    private void removeProductFromFavouriteList() {

        final FavouritesResponse.FavouriteList favouriteList = getFavouriteList();

        if (favouriteList.isAllowChanges()) {
            CallBack<Void> callBack = new CallBack<Void>() {
                @Override
                public void onSuccess(Void response) {
                    // favouriteList was captured before the call, so its name is still available
                    // for the toast after the stored list is cleared on the next line.
                    LMViewUtils.showToast(getActivity(), getString(R.string.removed_item_from_favourite_list, favouriteList.getName()));
                    putFavouriteList(null);
                    getActivity().supportInvalidateOptionsMenu();
                }
            };
            Services.getInstance().removeFromFavouriteList(getLmNumber(), favouriteList.getId(), callBack, getActivity());
        } else {
            new LMAlert(getActivity(), getString(R.string.dialog_title_error), getString(R.string.favouritelist_is_readonly)).show();
        }

    }

    /**
     * The two-argument form does nothing here. The four-argument form calls the base version
     * directly, so title and mode still reach the base class.
     */
    @Override
    @Deprecated
    protected void setupParams(String title, int mode) {
    }

    protected void setupParams(String title, int mode, boolean isConsumption, FavouritesResponse.FavouriteList favouriteList) {
        super.setupParams(title, mode);
        getArguments().putBoolean(PARAM_IS_CONSUMPTION, isConsumption);
        getArguments().putSerializable(PARAM_FAVOURITELIST, favouriteList);
    }

    /**
     * Sets the cart quantity to the entered number rounded up to a whole multiple of the step: the
     * minimum delivery when the product enforces it, otherwise 1. With a minimum of 5, entering 7
     * gives ceil(7 / 5) = 2 steps, so 10; without a minimum, 0.5 becomes 1.
     */
    private void updateCartNumber(float number) {
        if (product == null || isConsumption()) {
            return;
        }
        float min = 1;
        if (product.respectMinDelivery()) {
            min = product.getMinDelivery();
        }
        ShoppingCart cart = PersistentState.getInstance().getShoppingCart();
        ShoppingCart.ShoppingCartItem productInCart = cart.getProduct(product);

        float number2 = 0;

        // A step of 0 (an enforced minimum delivery of 0) leaves number2 at 0, so the item is
        // removed instead of computing number / 0.
        if (min != 0) {
            float correctFactor = (float)Math.ceil(number / min);
            number2 = correctFactor * min;
        }

        if (number2 != 0) {
            // A new item is added with the rounded quantity. An existing one is updated both
            // through the cart by LM number and on the item object itself.
            if (productInCart == null ) {
                cart.add(product, number2, getActivity(), ApplicationState.getInstance().getUserName());
            } else {
                cart.setExistingProduct(product.getLmNumber(), number2);
                productInCart.setNumber(number2);
            }
        } else if (number2 == 0) {
            if (productInCart != null) {
                cart.removeProduct(productInCart);
            }
        }
        updateCartNumber();
    }

    /**
     * Shows the product's cart quantity, or '0' when it is not in the cart, then recomputes the
     * price, since the step price depends on that quantity. Needs cartNumber, so it is only
     * reached outside consumption mode.
     */
    private void updateCartNumber() {
        ShoppingCart cart = PersistentState.getInstance().getShoppingCart();

        if (cart.contains(product)) {
            cartNumber.setText(String.format("%s", LMFormatUtil.formatNumberOfItems(cart.getProduct(product).getNumber())));
            updatePrice(product);
        } else {
            cartNumber.setText("0");
            updatePrice(product);
        }
    }

    /**
     * The price steps of the first price entry, or null while the price response is missing or
     * holds no entry.
     */
    private List<MobilPrisTrinInfo> firstPriceSteps() {
        if (prisForProduct == null || prisForProduct.getProductPriceList() == null || prisForProduct.getProductPriceList().isEmpty()) {
            return null;
        }
        return prisForProduct.getProductPriceList().get(0).getPricesSteps();
    }

    /**
     * Sets the price text, choosing between the normal product price and a quantity step price
     * from the first price entry.
     */
    private void updatePrice(ProductDetailsResponse product) {

        // Vare pris
        TextView price = (TextView) getActivity().findViewById(R.id.textview_product_details_price);

        // Pris label.

        TextView priceLabel = (TextView) getActivity().findViewById(R.id.textview_product_details_price_label);

        // Without a price response or entry, pricesSteps is null and the normal price is used.
        List<MobilPrisTrinInfo> pricesSteps = firstPriceSteps();
        UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
        ShoppingCart cart = PersistentState.getInstance().getShoppingCart();

        // The step price is used only when steps exist and are non-empty, the product is in the
        // cart, and the user config allows purchase prices. Failing any of these shows the normal
        // price.
        if (pricesSteps == null || cart.getProduct(product) == null || pricesSteps.size() <= 0 || !userConfig.getVisIndkoebsPris()) {
            //Normal pricing logic
            price.setText(getPrice(product));
        } else {
            // Steps are checked in list order, and each step whose amount the cart quantity
            // reaches overwrites the text, so the last reached step wins. With amounts 1, 10 and
            // 50 and 12 in the cart, the price of the 10 step is shown; if no step is reached, the
            // text keeps its earlier value.
            for (MobilPrisTrinInfo rule : pricesSteps) {

                if (cart.getProduct(product).getNumber() >= rule.getPriceAmount()) {
                    price.setText(LMPriceUtils.formatPrice(getActivity(), rule.getPrice()));
                }
            }
        }

        // The label is refreshed on every call, whichever price branch ran.
        priceLabel.setText(LMPriceUtils.getPriceLabel(getActivity()));
    }

}
