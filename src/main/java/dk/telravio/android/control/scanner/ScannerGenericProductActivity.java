/*
 * Shows the details of one scanned product passed in through the launching intent, refreshes those
 * details from the service, and lets the user change the quantity before handing the product back.
 * onCreate reads the serialized DetailProductWithExtras extra and inflates the product_details
 * layout into the container. It then calls loadProductDetails, whose success callback stores the
 * fresh response and calls setupDetails to fill the views, wire the quantity controls and build
 * the specification and documentation lists. The quantity is kept both in detailProductWithExtras
 * and in the text of textview_cart_number_of_products, and every quantity handler updates both.
 * Choosing save puts the object back into the intent as the result and finishes.
 */
package dk.telravio.android.control.scanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.control.BaseActivity;
import dk.telravio.android.control.products.ProductDetailsFragmentUtil;
import dk.telravio.android.data.model.DetailProductWithExtras;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.LMPromptDialog;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.ProductDetailsResponse;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.ArrayList;
import java.util.List;

public class ScannerGenericProductActivity extends BaseActivity {

    private final int ADD_PRODUCT_NUMBER = 0;
    private final int ADD_PRODUCT_PRICE = 1;

    /**
     * The increment and decrement handlers read the current amount back from this view's text, so
     * it is kept as a field; it is assigned in setupDetails and stays null until the details
     * response has arrived.
     */
    private TextView textview_cart_number_of_products;
    /**
     * Root of the inflated product_details layout; every view lookup in setupDetails and
     * publishSpecification searches inside it.
     */
    private View details;

    /**
     * Product plus the chosen amount, received from the intent and returned on save;
     * loadProductDetails replaces its response with the one fetched from the service.
     */
    private DetailProductWithExtras detailProductWithExtras;

    /**
     * Starts empty, so defaultStore falls back to the user config's default delivery store unless
     * this is given a name.
     */
    private String wareHouseName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanner_generic_worklist_chooser_base);
        LinearLayout dynamicWrapper = (LinearLayout) findViewById(R.id.work_list_dynamic_container);

        this.initToolbar();

        LayoutInflater inflater = getLayoutInflater();
        // Clears the container so the details view added below is its only child.
        dynamicWrapper.removeAllViews();
        // Inflated with attachToRoot false so the wrapper's layout params apply, while the view
        // itself is added explicitly once the extras are read.
        View loadingView = inflater.inflate(R.layout.product_details, dynamicWrapper, false);
        this.details = loadingView;

        Bundle extras = getIntent().getExtras();
        // The extras must carry this key; the object arrives through Serializable and is cast back
        // to its type.
        this.detailProductWithExtras = (DetailProductWithExtras) extras
                .getSerializable("DetailProductWithExtras");

        // The title comes from the passed-in response, so the LM number shows before the refreshed
        // details arrive.
        setTitle(this.detailProductWithExtras.getProductDetailsResponse().getLmNumber());

        dynamicWrapper.addView(this.details);

        // The views stay empty until the asynchronous details request calls back.
        loadProductDetails();
    }

    /**
     * Runs from the load callback and fills every view from the current response. The
     * specification and documentation containers are emptied before being refilled, so running
     * this again does not duplicate rows.
     */
    private void setupDetails() {
        // Get references to views
        ImageView imageview_product_detail_overview_picture_thumb = (ImageView) details
                .findViewById(R.id.imageview_product_detail_overview_picture_thumb);
        TextView textview_product_details_overview_details_name = (TextView) details
                .findViewById(R.id.textview_product_details_overview_details_name);
        TextView textview_product_details_overview_detail_lmnr = (TextView) details
                .findViewById(R.id.textview_product_details_overview_detail_lmnr);
        TextView textview_product_details_overview_detail_eannr = (TextView) details
                .findViewById(R.id.textview_product_details_overview_detail_eannr);
        TextView textview_product_details_overview_detail_ownnr = (TextView) details
                .findViewById(R.id.textview_product_details_overview_detail_ownnr);
        TextView textview_product_details_overview_detail_typenr = (TextView) details
                .findViewById(R.id.textview_product_details_overview_detail_typenr);
        TextView textview_product_details_overview_detail_supplier = (TextView) details
                .findViewById(R.id.textview_product_details_overview_detail_supplier);
        TextView textview_product_details_overview_detail_stocknumber_central = (TextView) details
                .findViewById(R.id.textview_product_details_overview_detail_stocknumber_central);
        TextView textview_product_details_overview_detail_stocknumber_local_label = (TextView) details
                .findViewById(R.id.textview_product_details_overview_detail_stocknumber_local_label);
        TextView textview_product_details_overview_detail_stocknumber_local = (TextView) details
                .findViewById(R.id.textview_product_details_overview_detail_stocknumber_local);
        TextView textview_product_details_price_label = (TextView) details
                .findViewById(R.id.textview_product_details_price_label);
        TextView textview_product_details_price = (TextView) details
                .findViewById(R.id.textview_product_details_price);
        TextView textview_cart_minimum_delivery = (TextView) details
                .findViewById(R.id.textview_cart_minimum_delivery);
        this.textview_cart_number_of_products = (TextView) details
                .findViewById(R.id.textview_cart_number_of_products);
        LinearLayout wrapper_add_to_cart = (LinearLayout) details
                .findViewById(R.id.wrapper_add_to_cart);
        LinearLayout wrapper_remove_from_cart = (LinearLayout) details
                .findViewById(R.id.wrapper_remove_from_cart);
        LinearLayout wrapper_cart_manual_number_of_products_entry = (LinearLayout) details
                .findViewById(R.id.wrapper_cart_manual_number_of_products_entry);
        TextView textview_cart_price_unit = (TextView) details
                .findViewById(R.id.textview_cart_price_unit);
        TextView textview_product_details_description = (TextView) details
                .findViewById(R.id.textview_product_details_description);
        LinearLayout wrapper_documentation_and_links_container = (LinearLayout) details
                .findViewById(R.id.wrapper_documentation_and_links_container);

        // Load data into views
        if (this.detailProductWithExtras.getProductDetailsResponse().getPictureUrl() != null
                && !this.detailProductWithExtras.getProductDetailsResponse().getPictureUrl()
                .equals("")) {
            // The picture is requested only for a non-null, non-empty URL; the same no-picture
            // drawable serves as the placeholder while loading and as the image when loading
            // fails.
            Drawable no_picture_icon = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.ic_no_picture, null);

            Picasso.with(this)
                    .load(this.detailProductWithExtras.getProductDetailsResponse().getPictureUrl())
                    .error(no_picture_icon)
                    .placeholder(no_picture_icon)
                    .into(imageview_product_detail_overview_picture_thumb);
        } else {
            // Without a URL the no-picture icon is set directly, and no request is made.
            imageview_product_detail_overview_picture_thumb.setImageResource(R.drawable.ic_no_picture);
        }

        textview_product_details_overview_details_name.setText(this.detailProductWithExtras
                .getProductDetailsResponse().getName());
        textview_product_details_overview_detail_lmnr.setText(this.detailProductWithExtras
                .getProductDetailsResponse().getLmNumber());
        textview_product_details_overview_detail_eannr.setText(this.detailProductWithExtras
                .getProductDetailsResponse().getEanNumber());
        textview_product_details_overview_detail_typenr.setText(this.detailProductWithExtras
                .getProductDetailsResponse().getTypeNumber());
        textview_product_details_overview_detail_ownnr.setText(this.detailProductWithExtras
                .getProductDetailsResponse().getOwnNr());
        textview_product_details_overview_detail_supplier.setText(this.detailProductWithExtras
                .getProductDetailsResponse().getSupplier());
        textview_product_details_overview_detail_stocknumber_central
                .setText(String.valueOf(this.detailProductWithExtras
                        .getProductDetailsResponse().getCentralWarehouseInventoryCount()));
        // Label prefix such as "Store: ", built by defaultStore.
        textview_product_details_overview_detail_stocknumber_local_label
                .setText(defaultStore());
        textview_product_details_overview_detail_stocknumber_local
                .setText(String.valueOf(this.detailProductWithExtras
                        .getProductDetailsResponse().getLocalWarehouseInventoryCount()));
        textview_product_details_price_label.setText(LMPriceUtils.getPriceLabel(this));
        textview_product_details_price.setText(getPrice(this.detailProductWithExtras
                .getProductDetailsResponse()));
        // Formats as the min_number string, the minimum delivery as a Float and the price unit, so
        // a minimum of 5 with unit "stk" prints "<min_number> 5.0 stk".
        textview_cart_minimum_delivery.setText(String.format("%s %s %s",
                getString(R.string.min_number),
                Float.valueOf(this.detailProductWithExtras.getProductDetailsResponse()
                        .getMinDelivery()),
                this.detailProductWithExtras.getProductDetailsResponse()
                        .getPriceUnit()));
        // The handlers below parse this text with Double.valueOf, so it must stay a plain number.
        this.textview_cart_number_of_products.setText(String
                .valueOf(this.detailProductWithExtras.getAmount()));
        // Handlers are attached only after the amount text is set, because they read it back.
        subtractAmount(wrapper_remove_from_cart);
        addAmount(wrapper_add_to_cart);
        setAmount(wrapper_cart_manual_number_of_products_entry);
        textview_cart_price_unit.setText(this.detailProductWithExtras.getProductDetailsResponse()
                .getPriceUnit());
        textview_product_details_description.setText(this.detailProductWithExtras
                .getProductDetailsResponse().getDescription());

        // Receives the whole details root because it looks up its own container.
        publishSpecification(this.details);
        publishDocumentation(wrapper_documentation_and_links_container);
    }

    /**
     * Requests details by LM number and EAN number, with null as the third argument and this
     * activity as the last. The callback replaces the stored response and then renders it, so the
     * save result carries the refreshed data.
     */
    private void loadProductDetails() {
        Services.getInstance().getProductDetails(
                this.detailProductWithExtras.getProductDetailsResponse().getLmNumber(),
                this.detailProductWithExtras.getProductDetailsResponse().getEanNumber(), null,
                new CallBack<ProductDetailsResponse>() {
                    @Override
                    public void onSuccess(ProductDetailsResponse result) {
                        ScannerGenericProductActivity.this.detailProductWithExtras.setProductDetailsResponse(result);
                        setupDetails();
                    }
                }, this);

    }

    /**
     * A price of exactly 0 counts as no price and shows the noprice text; any other value is
     * formatted through LMPriceUtils.
     */
    private String getPrice(ProductDetailsResponse product) {
        double price = LMPriceUtils.getPrice(product);
        if (price == 0)
            return getString(R.string.noprice);
        else
            return LMPriceUtils.formatPrice(this, price);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Save writes the current object, including any amount edits, into the launching intent
        // and returns it with RESULT_OK; other items go only to the superclass.
        if (itemId == R.id.menu_save) {
            getIntent().putExtra("DetailProductWithExtras", this.detailProductWithExtras);
            setResult(RESULT_OK, getIntent());
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the link list in a fixed order: the supplier deep link opening in a browser, then the
     * expertise and supplier URLs opening in a web view, then technical documents, then web
     * images. A null or empty URL still adds a row reading "none", with no click handler.
     */
    private void publishDocumentation(LinearLayout container) {
        container.removeAllViews();
        // now add documentation
        addOpenBrowserLink(container, getString(R.string.further_info_from_supplier),
                this.detailProductWithExtras.getProductDetailsResponse().getDeepLink(),
                R.drawable.ic_homepage);
        addSpecialLinks(container, getString(R.string.contact_product_specialist),
                this.detailProductWithExtras.getProductDetailsResponse().getExpertiseUrl(),
                R.drawable.ic_phone);
        addSpecialLinks(container, getString(R.string.homepage_of_supplier),
                this.detailProductWithExtras.getProductDetailsResponse().getSupplierUrl(),
                R.drawable.ic_homepage);

        // With an empty media list, only the three link rows above are added.
        List<ProductDetailsResponse.MediaFile> files = this.detailProductWithExtras.getProductDetailsResponse().getMediaFiles();

        // Two buffers collect views so that documents always appear before images, whatever order
        // the response lists them in.
        ArrayList<View> documentsForListLastInUI = new ArrayList<View>();
        ArrayList<View> imagesForListLastInUI = new ArrayList<View>();

        for (ProductDetailsResponse.MediaFile file : files) {
            // WEB files become images from their small media URL, the five document types become
            // PDF links, and any other type adds nothing.
            switch (file.getType()) {
                case WEB:
                    // For images, show the picture directly
                    ImageView imageview = new ImageView(this);
                    Picasso.with(this).load(file.getMediaUrlSmall()).into(imageview);
                    imagesForListLastInUI.add(imageview);
                    break;
                case TECHNICAL:
                case PRODUCT_DATA_SHEET:
                case TECHNICAL_PDF:
                case TECHNICAL_DOCUMENTATION:
                case SECURITY_DATA_SHEET:
                    // Technical docs are shown as links that open the PDF
                    View link = ProductDetailsFragmentUtil.createLink(
                            this, container,
                            getString(R.string.technical_dokumentation_pdf),
                            file.getName(), R.drawable.ic_attachment);
                    // Tapping the row opens the file's small media URL as a PDF.
                    ProductDetailsFragmentUtil.setPdfOnClickListener(this, link,
                            file.getMediaUrlSmall());
                    // The visible drill-down arrow marks the row as tappable, which rows without a
                    // URL do not get.
                    link.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
                    documentsForListLastInUI.add(link);
                    break;
                default:
                    // Do nothing
            }
        }
        // Add documents first (PDF docs etc)
        for (View item : documentsForListLastInUI) {
            container.addView(item);
        }
        // End with web images
        for (View item : imagesForListLastInUI) {
            container.addView(item);
        }
    }

    /**
     * Same as addOpenBrowserLink except that a non-empty URL opens in a web view rather than the
     * browser.
     */
    private void addSpecialLinks(ViewGroup container, String title, String url,
                                 int iconId) {
        View link;
        if (url == null || "".equals(url)) {
            link = ProductDetailsFragmentUtil.createLink(this, container, title,
                    getString(R.string.none), iconId);
        } else {
            link = ProductDetailsFragmentUtil.createLink(this, container, title, url,
                    iconId);
            ProductDetailsFragmentUtil.setWebViewOnClickListener(this, link, url);
            link.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
        }
        container.addView(link);
    }

    /**
     * A non-empty URL gets a listener that opens it in the browser; a null or empty URL gives a
     * row showing the none text with no listener.
     */
    private void addOpenBrowserLink(ViewGroup container, String title, String url,
                                    int iconId) {
        View link;
        if (url == null || "".equals(url)) {
            link = ProductDetailsFragmentUtil.createLink(this, container, title,
                    getString(R.string.none), iconId);
        } else {
            link = ProductDetailsFragmentUtil.createLink(this, container, title, url,
                    iconId);
            ProductDetailsFragmentUtil.setOpenBrowserOnClickListener(this, link, url);
            link.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
        }
        container.addView(link);
    }

    /**
     * Adds one name/value row per attribute in response order, after clearing the container.
     */
    private void publishSpecification(View root) {
        List<KeyValuePair> attributes = this.detailProductWithExtras.getProductDetailsResponse().getAttributes();
        LinearLayout wrapper_specification_container = (LinearLayout) root
                .findViewById(R.id.wrapper_specification_container);
        wrapper_specification_container.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (KeyValuePair attribute : attributes) {
            View view = layoutInflater.inflate(
                    R.layout.snippet_product_detail_specification_entry, null);

            TextView specification_name = (TextView) view
                    .findViewById(R.id.product_specification_name);
            TextView specification_value = (TextView) view
                    .findViewById(R.id.product_specification_value);
            specification_name.setText(attribute.getKey());
            specification_value.setText(attribute.getValue());

            wrapper_specification_container.addView(view);
        }
    }

    /**
     * Each tap parses the shown text, adds 1, stores the result in the object and shows it; "2.0"
     * becomes 3.0 in the object and "3.0" on screen. The text is parsed twice, once for the object
     * and once for the display.
     */
    private void addAmount(LinearLayout wrapper_add_to_cart) {
        wrapper_add_to_cart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                detailProductWithExtras.setAmount(Double.valueOf(textview_cart_number_of_products
                        .getText().toString()) + 1);
                textview_cart_number_of_products.setText(String
                        .valueOf((Double.valueOf(textview_cart_number_of_products.getText()
                                .toString()) + 1)));
            }
        });
    }

    /**
     * Same as addAmount with 1 subtracted and no lower bound, so "0.0" becomes -1.0.
     */
    private void subtractAmount(LinearLayout wrapper_remove_from_cart) {
        wrapper_remove_from_cart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                detailProductWithExtras.setAmount(Double.valueOf(textview_cart_number_of_products
                        .getText().toString()) - 1);
                textview_cart_number_of_products.setText(String
                        .valueOf((Double.valueOf(textview_cart_number_of_products.getText()
                                .toString()) - 1)));
            }
        });
    }

    /**
     * Tapping the manual-entry row opens a number dialog for the amount view.
     */
    private void setAmount(LinearLayout wrapper_cart_manual_number_of_products_entry) {
        wrapper_cart_manual_number_of_products_entry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bindNumberDialog(textview_cart_number_of_products, getString(R.string.count),
                        getString(R.string.work_detail_info_detail));
            }
        });
    }

    /**
     * The dialog is prefilled with the current amount text and uses the ADDMINUSNUMBERS keyboard.
     * On OK the input is parsed as a float, so "2.5" sets the amount to 2.5 and shows "2.5"; input
     * that is not a number leaves both the object and the text unchanged.
     */
    private void bindNumberDialog(final TextView textField, String title,
                                  String description) {
        LMPromptDialog dialog = new LMPromptDialog(this, title,
                getString(R.string.work_detail_info_detail),
                textview_cart_number_of_products.getText().toString(), 50,
                LMEnumUtils.KeyboardLayout.ADDMINUSNUMBERS, true) {
            public boolean onOkClicked(String input) {
                try {
                    float nr = Float.parseFloat(input);
                    detailProductWithExtras.setAmount(nr);
                    textField.setText(String.valueOf(nr));
                } catch (NumberFormatException e) {
                    // Do nothing
                }
                return false;
            }
        };
        dialog.show();
    }

    /**
     * Returns the prefix for the local stock label: wareHouseName when set, otherwise the user
     * config's default delivery store, or the unknown string when there is no user config; each
     * ends in ": ".
     */
    private String defaultStore() {
        UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
        if (userConfig != null) {
            if (!wareHouseName.equals(""))
                return wareHouseName + ": ";

            return userConfig.getDefaultDeliveryStoreValue() + ": ";
        } else
            return getString(R.string.unknown) + ": ";
    }
}
