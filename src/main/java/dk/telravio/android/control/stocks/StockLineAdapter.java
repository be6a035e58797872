/*
 * Binds stock product entries into rows of the shopping cart entry layout. Each row shows the
 * name, location, local and central stock counts, product number, marking badges and a
 * Picasso-loaded picture. getView inflates a row only when no recycled view is offered, caches its
 * child views in a ViewHolder stored as the row's tag, and rebinds every visible field and click
 * listener on each call. Two settings shape the row: isConsumption picks the add icon and routes
 * clicks through the cart section, and otherwise the whole row reports clicks. A delete control
 * replaces the picture only while both allowDelete and the adapter-wide toggle are on.
 */
package dk.telravio.android.control.stocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.StockProductEntry;

import java.util.ArrayList;

/**
 * Custom adapter for stock product entries, shown with the shopping cart entry layout
 */
public class StockLineAdapter extends LMArrayAdapter<StockProductEntry> {
    private static final String TAG = StockLineAdapter.class.getName();

    private final Context ctx;
    private OnRowClickedListener clickListener;
    /**
     * Adapter-wide delete toggle flipped by setEnableDeleteForAll; it only has effect together
     * with allowDelete, which is fixed per instance.
     */
    private boolean enableDeleteGlobal = false;
    private boolean allowDelete = false;
    /**
     * Chooses consumption mode: the add icon instead of the cart icon, and clicks routed through
     * the cart section instead of the whole row.
     */
    private boolean isConsumption = false;

    /**
     * Starts with an empty item list, so entries must be added afterwards; clickListener may be
     * null, in which case clicks are simply not reported.
     */
    public StockLineAdapter(Context ctx, boolean allowDelete, boolean isConsumption,
                            OnRowClickedListener clickListener) {
        super(ctx, R.layout.snippet_list_view_shoppingcart_entry, new ArrayList<StockProductEntry>());
        this.ctx = ctx;
        this.allowDelete = allowDelete;
        this.clickListener = clickListener;
        this.isConsumption = isConsumption;
    }

    /**
     * Non-consumption adapter with no click listener.
     */
    public StockLineAdapter(Context ctx, boolean allowDelete) {
        this(ctx, allowDelete, false, null);
    }

    public StockLineAdapter(Context ctx, boolean allowDelete, OnRowClickedListener clickListener) {
        this(ctx, allowDelete, false, clickListener);
    }

    public void setClickListener(OnRowClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    private class ViewHolder {
        ImageView badgeOutlet;
        ImageView badgeAdvantage;
        ImageView badgeF1000;
        ImageView badgeCE;
        View layout;
        TextView header;
        TextView name;
        TextView locationHeader;
        TextView locationValue;
        TextView stockCountHeader;
        TextView stockCountValue;
        TextView prodNumber;
        TextView prodNumberLabel;
        TextView centralStockNumberLabel;
        TextView shoppingCartNumber;
        TextView centralStockNumber;
        ImageView productImage;
        FrameLayout deleteImage;
        View shoppingCartSection;
        ImageView shoppingCartImage;
        ImageView addImage;
    }

    /**
     * Every badge is hidden first because rows are recycled, so a badge shown for an earlier
     * product would otherwise stay visible. Each marking then turns on its badge, duplicates are
     * harmless, and an empty marking list leaves all four hidden.
     */
    private void populateBadges(ViewHolder viewHolder, ProductEntry pe) {
        viewHolder.badgeOutlet.setVisibility(View.GONE);
        viewHolder.badgeAdvantage.setVisibility(View.GONE);
        viewHolder.badgeF1000.setVisibility(View.GONE);
        viewHolder.badgeCE.setVisibility(View.GONE);

        for (ProductEntry.Marking marking : pe.getMarkings()) {
            switch (marking.getMarkingType()) {
                case O:
                    viewHolder.badgeOutlet.setVisibility(View.VISIBLE);
                    break;
                case F:
                    viewHolder.badgeAdvantage.setVisibility(View.VISIBLE);
                    break;
                case F1000:
                    viewHolder.badgeF1000.setVisibility(View.VISIBLE);
                    break;
                case CE:
                    viewHolder.badgeCE.setVisibility(View.VISIBLE);
                    break;
                // Marking types without a badge are ignored.
                default:
                    break;
            }
        }

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = convertView;
        // Only a fresh row needs inflating and its views looking up; a recycled row already
        // carries its ViewHolder in the tag.
        if (convertView == null) {
            // Create a new ViewHolder
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.snippet_list_view_shoppingcart_entry, parent, false);
            viewHolder.layout = rowView.findViewById(R.id.shoppingcart_layout);

            // Cache the views for the viewHolder
            viewHolder.header = (TextView) rowView
                    .findViewById(R.id.shoppingcart_header);
            viewHolder.name = (TextView) rowView
                    .findViewById(R.id.text_view_product_name);
            // The layout's price field is used to show the stock location, and the warehouse stock
            // field to show the local count.
            viewHolder.locationValue = (TextView) rowView
                    .findViewById(R.id.text_view_product_price);
            viewHolder.centralStockNumber = (TextView) rowView
                    .findViewById(R.id.text_view_central_stock_number);
            viewHolder.stockCountValue = (TextView) rowView
                    .findViewById(R.id.text_view_warehouse_stock_number);
            viewHolder.prodNumber = (TextView) rowView
                    .findViewById(R.id.text_view_product_number);
            viewHolder.locationHeader = (TextView) rowView.findViewById(R.id.text_view_product_price_label);
            viewHolder.prodNumberLabel = (TextView) rowView.findViewById(R.id.text_view_product_number_label);
            viewHolder.centralStockNumberLabel = (TextView) rowView.findViewById(R.id.text_view_central_stock_number_label);
            viewHolder.stockCountHeader = (TextView) rowView.findViewById(R.id.text_view_warehouse_stock_number_label);

            viewHolder.shoppingCartNumber = (TextView) rowView
                    .findViewById(R.id.text_shoppingcart_number);
            viewHolder.shoppingCartSection = rowView.findViewById(R.id.image_view_shoppingcart);
            viewHolder.shoppingCartImage = (ImageView) rowView.findViewById(R.id.image_view_shoppingcart_image);
            viewHolder.addImage = (ImageView) rowView.findViewById(R.id.image_view_add_image);
            viewHolder.badgeOutlet = (ImageView) rowView.findViewById(R.id.imageview_badge_outlet);
            viewHolder.badgeAdvantage = (ImageView) rowView.findViewById(R.id.imageview_badge_advantage);
            viewHolder.badgeF1000 = (ImageView) rowView.findViewById(R.id.imageview_badge_f1000);
            viewHolder.badgeCE = (ImageView) rowView.findViewById(R.id.imageview_badge_ce);

            viewHolder.productImage = (ImageView) rowView.findViewById(R.id.shoppingcart_product_icon);
            viewHolder.deleteImage = (FrameLayout) rowView.findViewById(R.id.image_view_shoppingcart_delete);

            // The icon choice depends only on the per-instance isConsumption flag, so it is set
            // once at inflation and survives recycling.
            if (isConsumption) {
                viewHolder.addImage.setVisibility(View.VISIBLE);
            } else
                viewHolder.shoppingCartImage.setVisibility(View.VISIBLE);
            // link the cached views to the convertview
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final StockProductEntry stcProduct = getItem(position);
        if (stcProduct != null) {
            viewHolder.layout.setVisibility(View.VISIBLE);
            viewHolder.header.setVisibility(View.GONE);

            viewHolder.name.setText(stcProduct.getName());

            // Location and local stock count are always red, while the central count is coloured
            // by its value through color.
            viewHolder.locationHeader.setText("Lok: ");
            colorRed(viewHolder.locationHeader, getContext());

            viewHolder.locationValue.setText(stcProduct.getLokation());
            colorRed(viewHolder.locationValue, getContext());

            viewHolder.centralStockNumber.setText(String.valueOf(stcProduct.getCentralWarehouseInventoryCount()));
            color(viewHolder.centralStockNumber, stcProduct.getCentralWarehouseInventoryCount(), this.ctx);
            viewHolder.centralStockNumberLabel.setText(String.format("%s:", ctx.getString(R.string.central)));


            viewHolder.stockCountValue.setText(String.valueOf(stcProduct.getBeholdning()));
            colorRed(viewHolder.stockCountValue, getContext());

            viewHolder.stockCountHeader.setText("Behold: ");
            colorRed(viewHolder.stockCountHeader, getContext());

            viewHolder.prodNumber.setText(stcProduct.getProductNumber());
            viewHolder.prodNumberLabel.setText(String.format("%s:", ctx.getString(R.string.productnumber)));

            populateBadges(viewHolder, stcProduct);

            // A null or empty URL falls back to the placeholder; cancelling first stops a pending
            // load started for the recycled view's previous product from replacing it.
            if (stcProduct.getPictureUrl() != null && !stcProduct.getPictureUrl().equals("")) {
                Picasso.with(ctx).load(stcProduct.getPictureUrl()).into(viewHolder.productImage);
            } else {
                Picasso.with(ctx).cancelRequest(viewHolder.productImage);
                viewHolder.productImage.setImageResource(R.drawable.ic_no_picture);
            }
        }

        // The cart quantity text of the shared layout is always hidden for stock rows.
        viewHolder.shoppingCartNumber.setVisibility(View.GONE);

        // Listeners are set anew on every bind so they capture the entry now shown; a recycled
        // view would otherwise act on the product it showed before.
        viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeEntry(stcProduct);
            }
        });

        // Example: allowDelete true but the global toggle off keeps the picture and hides the
        // delete control; only true and true swap them.
        boolean showDelete = (allowDelete && enableDeleteGlobal);
        showDelete(showDelete, viewHolder.productImage, viewHolder.deleteImage);

        if (isConsumption)
            viewHolder.shoppingCartSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.rowClicked(stcProduct);
                    }
                }
            });
        else
            viewHolder.shoppingCartSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDataSetChanged();
                }
            });
        //entire row
        if (clickListener != null && !isConsumption)
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.rowClicked(stcProduct);
                }
            });
        return rowView;
    }

    /**
     * Shows exactly one of the picture and the delete control, never both.
     */
    private void showDelete(boolean showDelete, View image, View delete) {
        if (showDelete) {
            image.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the entry from the adapter's list and redraws; called from the row's delete control.
     */
    void removeEntry(StockProductEntry stcProduct) {
        this.remove(stcProduct);
        notifyDataSetChanged();
    }

    /**
     * Green for a positive count, red otherwise: 3 gives green, while 0 and any negative count
     * give red.
     */
    public static void color(TextView view, int val, Context ctx) {

        if (val > 0) {

            view.setTextColor(ctx.getResources().getColor(R.color.green));

        } else {
            view.setTextColor(ctx.getResources().getColor(R.color.red));
        }
    }

    public static void colorRed(TextView view, Context ctx) {
            view.setTextColor(ctx.getResources().getColor(R.color.red));
    }
    /**
     * Redraws only when the value actually changes, so repeated calls with the same value trigger
     * no refresh.
     */
    public void setEnableDeleteForAll(boolean enableDelete) {
        if (enableDelete != this.enableDeleteGlobal) {
            this.enableDeleteGlobal = enableDelete;
            notifyDataSetChanged();
        }
    }
    public boolean isEnableDelete() { return this.enableDeleteGlobal; }

    /**
     * Receives the entry of the clicked row; called from the whole row or, in consumption mode,
     * from the cart section.
     */
    public interface OnRowClickedListener {
        void rowClicked(StockProductEntry entry);
    }
}
