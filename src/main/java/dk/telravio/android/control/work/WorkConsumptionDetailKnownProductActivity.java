/*
 * Shows one product from the "product" intent extra in the shared product-details layout, lets the
 * user set a quantity, and hands that quantity back with a product identifier as the activity
 * result when save is tapped. onCreate reads the starting amount and the product, then populate
 * inflates the details view into the base container and fills the quantity controls, overview,
 * description, specifications and links in that order. The populate helpers look up their views
 * inside productDetail, so it must be inflated first. The amount field is shared by the plus and
 * minus listeners and the save handler.
 */
package dk.telravio.android.control.work;

import android.content.Context;
import android.content.Intent;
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
import dk.telravio.android.control.shoppingcart.ShoppingCartListAdapter;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMFormatUtil;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.model.KeyValuePair;
import dk.telravio.android.json.model.response.ProductDetailsResponse;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.ArrayList;
import java.util.List;

public class WorkConsumptionDetailKnownProductActivity extends BaseActivity {

    /**
     * Set once in onCreate from the intent and then read without null checks by the title, every
     * populate helper and the save handler.
     */
    private ProductDetailsResponse product;
    /**
     * Quantity returned on save. It starts at 1.0 or the "amount" extra, moves in whole steps
     * through the plus and minus buttons, and the minus button never takes it below zero.
     */
    private double amount;
    /**
     * Quantity label, rewritten after every change to amount so the shown value stays in step with
     * the field.
     */
    private TextView cartNumber;
    private LinearLayout work_detail_base_container;
    /**
     * Root of the inflated product_details layout; the populate helpers search for their views
     * inside it, not in the whole window.
     */
    private View productDetail;

    /**
     * Adds one link row to vg. A null or empty url shows the "none" text, with no click handling
     * and no drill-down arrow. Otherwise tapping the row opens the url in a browser, and the arrow
     * is shown as a hint that the row is tappable.
     */
    private void addOpenBrowserLink(ViewGroup vg, String label, String url, int icon) {
        View addedView;

        if (url == null || "".equals(url)) {
            addedView = ProductDetailsFragmentUtil.createLink(this, vg, label, getString(R.string.none), icon);
        } else {
            addedView = ProductDetailsFragmentUtil.createLink(this, vg, label, url, icon);
            ProductDetailsFragmentUtil.setOpenBrowserOnClickListener(this, addedView, url);
            addedView.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
        }
        vg.addView(addedView);
    }

    /**
     * Works like addOpenBrowserLink, but a non-empty url is opened through the web view click
     * listener instead of an external browser.
     */
    private void addSpecialLinks(ViewGroup vg, String label, String url, int icon) {
        View addedView;
        if (url == null || "".equals(url)) {
            addedView = ProductDetailsFragmentUtil.createLink(this, vg, label, getString(R.string.none), icon);
        } else {
            addedView = ProductDetailsFragmentUtil.createLink(this, vg, label, url, icon);
            ProductDetailsFragmentUtil.setWebViewOnClickListener(this, addedView, url);
            addedView.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
        }
        vg.addView(addedView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_save).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
            // Save returns the EAN number only when a user config exists and its default product
            // number type key is "EANnr". In every other case, including no config at all, it
            // returns the LM number. The amount is passed as a double under "CONSUMPTION_AMOUNT".
            case R.id.menu_save:
                String consumptionIde;
                UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
                if (userConfig != null && userConfig.getDefaultProductNumberTypeKey().equals("EANnr")) {
                    consumptionIde = product.getEanNumber();
                } else {
                    consumptionIde = product.getLmNumber();
                }

                Intent data = new Intent().
                        putExtra("CONSUMPTION_ID", consumptionIde).
                        putExtra("CONSUMPTION_AMOUNT", amount);
                // The result is set before finish so the calling activity receives the identifier
                // and amount.
                setResult(RESULT_OK, data);

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Builds the label shown in front of the local stock count. For example, a default delivery
     * store value of "Main" gives "Main: ". Without a user config, the "unknown" string is used in
     * its place.
     */
    private String defaultStore() {
        UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();

        if (userConfig != null)
            return String.format("%s: ", userConfig.getDefaultDeliveryStoreValue());

        return String.format("%s: ", getString(R.string.unknown));
    }

    /**
     * A price of exactly 0 is treated as having no price, so the noprice text is shown instead of
     * a formatted zero.
     */
    private String getPrice(ProductDetailsResponse p) {
        double price = LMPriceUtils.getPrice(p);
        if (price == 0) {
            return getString(R.string.noprice);
        }
        return LMPriceUtils.formatPrice(this, price);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_known_product_consumption);
        work_detail_base_container = (LinearLayout) findViewById(R.id.emptyGrid);

        initToolbar();
        // Default quantity when the caller passes no "amount" extra.
        amount = 1.0;

        if (getIntent().hasExtra("amount")) {
            amount = getIntent().getDoubleExtra("amount", 1.0);
        }

        // The caller must supply a "product" extra holding a ProductDetailsResponse. The title and
        // populate both dereference it directly.
        product = (ProductDetailsResponse) getIntent().getExtras().get("product");
        setTitle(product.getName());
        populate();
    }

    private void populate() {


        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, so the container's layout params are used while the
        // view is added explicitly on the next line.
        productDetail = inflater.inflate(R.layout.product_details, work_detail_base_container, false);
        work_detail_base_container.addView(productDetail);

        // The quantity controls are set up before the product sections, and productDetail is
        // already attached at this point.
        populateAdditionView();

        populateOverview();
        populateDescription();
        populateSpecifications();
        populateDocumentsAndLinks();
    }

    private void populateAdditionView() {

        // Looked up through the activity rather than productDetail, so the button grid is found
        // anywhere in the content view, including the details view attached just before.
        LinearLayout addToCartContainer = (LinearLayout) findViewById(R.id.grid_button_basket);
        addToCartContainer.setVisibility(View.VISIBLE);
        View addButton = addToCartContainer.findViewById(R.id.wrapper_add_to_cart);
        View removeButton = addToCartContainer.findViewById(R.id.wrapper_remove_from_cart);
        cartNumber = (TextView) addToCartContainer.findViewById(R.id.textview_cart_number_of_products);
        // Shows the starting amount, for example 1.0 when no extra was given, in the format
        // LMFormatUtil uses for item counts.
        cartNumber.setText(String.format("%s", LMFormatUtil.formatNumberOfItems(amount)));

        // set onclick listeners
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (product != null) {
                    amount++;
                    cartNumber.setText(String.format("%s", LMFormatUtil.formatNumberOfItems(amount)));
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (product != null) {
                    // Clamped at zero. A fractional start such as 0.5 from the extra becomes -0.5
                    // after one tap and is then set to 0.
                    amount--;

                    if (amount < 0)
                        amount = 0;

                    cartNumber.setText(String.format("%s", LMFormatUtil.formatNumberOfItems(amount)));
                }
            }
        });
    }

    /**
     * Reveals the badge for each marking of type O, F, F1000 or CE. Other types add nothing, and
     * badges are only ever made visible here, never hidden.
     */
    private void populateBadges(ProductDetailsResponse p) {
        List<ProductEntry.Marking> markings = p.getMarkings();
        for (ProductEntry.Marking m : markings) {
            switch (m.getMarkingType()) {
                case O:
                    productDetail.findViewById(R.id.product_detail_badge_outlet).setVisibility(View.VISIBLE);
                    break;
                case F:
                    productDetail.findViewById(R.id.product_detail_badge_advantage).setVisibility(View.VISIBLE);
                    break;
                case F1000:
                    productDetail.findViewById(R.id.product_detail_badge_f1000).setVisibility(View.VISIBLE);
                    break;
                case CE:
                    productDetail.findViewById(R.id.product_detail_badge_ce).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void populateDescription() {

        TextView v = (TextView) productDetail.findViewById(R.id.textview_product_details_description);
        // A null or empty description falls back to the no_description text, so the field never
        // shows blank.
        if (product.getDescription() == null || "".equals(product.getDescription())) {
            v.setText(getText(R.string.no_description));
        } else {
            v.setText(product.getDescription());
        }
    }

    /**
     * The container is cleared first and then gets three fixed rows: supplier info, product
     * specialist and supplier homepage. Document-type media files become PDF link rows, and WEB
     * media files become images. Any other media type is skipped.
     */
    private void populateDocumentsAndLinks() {

        LinearLayout vg = (LinearLayout) productDetail.findViewById(R.id.wrapper_documentation_and_links_container);
        vg.removeAllViews();
        addOpenBrowserLink(vg, getString(R.string.further_info_from_supplier), product.getDeepLink(), R.drawable.ic_homepage);
        addSpecialLinks(vg, getString(R.string.contact_product_specialist), product.getExpertiseUrl(), R.drawable.ic_phone);
        addSpecialLinks(vg, getString(R.string.homepage_of_supplier), product.getSupplierUrl(), R.drawable.ic_homepage);
        List<ProductDetailsResponse.MediaFile> mediaFiles = product.getMediaFiles();
        List<ImageView> images = new ArrayList<>();
        List<View> links = new ArrayList<>();

        for (ProductDetailsResponse.MediaFile m : mediaFiles) {
            switch (m.getType()) {
                case PRODUCT_DATA_SHEET:
                case TECHNICAL:
                case TECHNICAL_PDF:
                case TECHNICAL_DOCUMENTATION:
                case SECURITY_DATA_SHEET:
                    // All five document types share the same label and show the file name as the
                    // value. Tapping the row opens the PDF from the small media url.
                    View docLink = ProductDetailsFragmentUtil.createLink(this, vg, getString(R.string.technical_dokumentation_pdf), m.getName(), R.drawable.ic_attachment);
                    ProductDetailsFragmentUtil.setPdfOnClickListener(this, docLink, m.getMediaUrlSmall());
                    docLink.findViewById(R.id.imageview_product_details_drill_down_arrow).setVisibility(View.VISIBLE);
                    links.add(docLink);
                    break;
                case WEB:
                    // Picasso loads the image asynchronously into a new ImageView, so the view can
                    // be added before the picture has arrived.
                    ImageView imageView = new ImageView(this);
                    Picasso.with(this)
                            .load(m.getMediaUrlSmall())
                            .into(imageView);
                    images.add(imageView);
                    break;
            }
        }

        // Rows are added only after the loop, so every document row comes before every image,
        // whatever their order in the media list.
        for (View v : links) {
            vg.addView(v);
        }
        for (ImageView iv : images) {
            vg.addView(iv);
        }
    }

    private void populateOverview() {
        ImageView pic = (ImageView) productDetail.findViewById(R.id.imageview_product_detail_overview_picture_thumb);

        // When a picture url exists, Picasso shows the default picture while loading and if
        // loading fails. When it is null or empty, the default picture is set directly.
        if (product.getPictureUrl() != null && !product.getPictureUrl().equals("")) {
            Drawable defaultImage = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_picture, null);
            Picasso.with(this)
                    .load(product.getPictureUrl())
                    .error(defaultImage)
                    .placeholder(defaultImage)
                    .into(pic);
        } else {
            pic.setImageResource(R.drawable.ic_no_picture);
        }

        populateBadges(product);

        TextView name = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_details_name);
        name.setText(product.getName());

        TextView lmNr = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_detail_lmnr);
        lmNr.setText(product.getLmNumber());

        TextView eanNr = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_detail_eannr);
        eanNr.setText(product.getEanNumber());

        TextView typeNr = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_detail_typenr);
        typeNr.setText(product.getTypeNumber());

        TextView ownNr = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_detail_ownnr);
        ownNr.setText(product.getOwnNr());

        TextView supplier = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_detail_supplier);
        supplier.setText(product.getSupplier());

        TextView centralWarehouse = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_detail_stocknumber_central);
        centralWarehouse.setText(String.format(" %d  ", product.getCentralWarehouseInventoryCount()));
        // Color gets true only for a count above zero, so zero and negative counts share the same
        // styling.
        ShoppingCartListAdapter.color(centralWarehouse, product.getCentralWarehouseInventoryCount() > 0, this);

        TextView localWarehouseLabel = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_detail_stocknumber_local_label);
        localWarehouseLabel.setText(defaultStore());

        TextView localWarehouse = (TextView) productDetail.findViewById(R.id.textview_product_details_overview_detail_stocknumber_local);
        localWarehouse.setText(String.format(" %d", product.getLocalWarehouseInventoryCount()));
        ShoppingCartListAdapter.color(localWarehouse, product.getLocalWarehouseInventoryCount() > 0, this);

        TextView cartUnit = (TextView) productDetail.findViewById(R.id.textview_cart_price_unit);
        cartUnit.setText(product.getPriceUnit());

        TextView cartMinimumDelivery = (TextView) productDetail.findViewById(R.id.textview_cart_minimum_delivery);
        // Minimum delivery and price unit are joined into one line. For example, a minimum of 5
        // and a unit of "m" gives "Minumum antal  5 m".
        cartMinimumDelivery.setText(String.format("Minumum antal  %s %s", product.getMinDelivery(), product.getPriceUnit()));

        updatePrice(product);
    }

    /**
     * Clears the container, then adds one name/value row per attribute in list order.
     */
    private void populateSpecifications() {

        List<KeyValuePair> specifications = product.getAttributes();
        LinearLayout specs = (LinearLayout) productDetail.findViewById(R.id.wrapper_specification_container);
        specs.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView specName, specValue;

        for (KeyValuePair spec : specifications) {

            // Inflated without a parent, so the row root's layout attributes are not applied when
            // it is added to the container.
            View specView = inflater.inflate(R.layout.snippet_product_detail_specification_entry, null);
            specName = (TextView) specView.findViewById(R.id.product_specification_name);
            specValue = (TextView) specView.findViewById(R.id.product_specification_value);

            specName.setText(spec.getKey());
            specValue.setText(spec.getValue());
            specs.addView(specView);
        }
    }

    /**
     * Fills the price text through getPrice and sets its label from LMPriceUtils.
     */
    private void updatePrice(ProductDetailsResponse p) {
        TextView tv = (TextView) productDetail.findViewById(R.id.textview_product_details_price);
        TextView tvPrice = (TextView) productDetail.findViewById(R.id.textview_product_details_price_label);
        tv.setText(getPrice(p));
        tvPrice.setText(LMPriceUtils.getPriceLabel(this));
    }
}
