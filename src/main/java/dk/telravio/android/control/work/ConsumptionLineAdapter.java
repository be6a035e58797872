/*
 * Binds MobilForbrugItem consumption lines to list rows, showing the description, number, unit,
 * count and a lock marker. By line type, it also shows either a price and stock label with a
 * product picture, or a worker name with a worker icon. Rows are recycled through a ViewHolder
 * kept in each view's tag. Delete controls show only when the constructor's allowDelete and the
 * runtime flag from setEnableDeleteForAll are both true. A delete tap removes the item from the
 * shared ApplicationState list and from this adapter, and an optional listener receives row taps.
 */
package dk.telravio.android.control.work;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.LMEnumUtils;
import dk.telravio.android.fwk.LMFormatUtil;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.json.model.response.MobilForbrugItem;

import java.util.ArrayList;

public class ConsumptionLineAdapter extends LMArrayAdapter<MobilForbrugItem> {

    /**
     * Runtime switch changed through setEnableDeleteForAll; delete icons need both this and
     * allowDelete to be true.
     */
    private boolean enableDeleteGlobal = false;
    /**
     * Fixed at construction; when false, the image area gets no delete handler and delete icons
     * never show.
     */
    private boolean allowDelete = false;
    private OnRowClickedListener clickListener;
    private Activity activity;
    private boolean showDelete = false;

    public interface OnLastItemInListReached{
        void lastRowReached(MobilForbrugItem item);
    }

    public interface OnRowClickedListener{
        void rowClicked(MobilForbrugItem item);
    }

    /**
     * Without a listener, rows get no click handler at all.
     */
    public ConsumptionLineAdapter(Activity context, boolean allowDelete){
        this(context, allowDelete, null);
    }

    /**
     * Starts with an empty backing list that is filled later through the base adapter.
     */
    public ConsumptionLineAdapter(Activity context, boolean allowDelete, OnRowClickedListener clickListener) {
        super(context, R.layout.snippet_list_view_shoppingcart_entry, new ArrayList<MobilForbrugItem>());
        this.activity = context;
        this.allowDelete = allowDelete;
        this.clickListener = clickListener;
    }

    /**
     * Inflates and looks up subviews only when no recycled view is given, and rebinds every field
     * and listener on each call so a reused row never keeps the previous item's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView =convertView;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflate the row layout
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.snippet_list_view_consumption_entry, parent, false);

            holder.gridImage = (RelativeLayout) rowView.findViewById(R.id.gridImage);
            holder.name = (TextView) rowView.findViewById(R.id.text_view_product_name);
            holder.nrValue = (TextView) rowView.findViewById(R.id.text_view_product_number);
            holder.nrLabel = (TextView) rowView.findViewById(R.id.text_view_product_number_label);
            holder.priceWrapper = rowView.findViewById(R.id.view_central_stock_number_wrapper);
            holder.price = (TextView) rowView.findViewById(R.id.text_view_product_price);
            holder.priceLabel = (TextView) rowView.findViewById(R.id.text_view_product_price_label);
            holder.centralStockNumberLabel = (TextView) rowView.findViewById(R.id.text_view_central_stock_number_label);
            holder.warehouseLabel = (TextView) rowView.findViewById(R.id.text_view_warehouse_stock_number_label);
            holder.count = (TextView) rowView.findViewById(R.id.text_shoppingcart_number);
            holder.text_shoppingcart_enhed = (TextView) rowView.findViewById(R.id.text_shoppingcart_enhed);
            holder.productImage = (ImageView) rowView.findViewById(R.id.shoppingcart_product_icon);
            holder.productImageAlt = (FrameLayout) rowView.findViewById(R.id.shoppingcart_left_image);
            holder.productImageIcon = (ImageView) rowView.findViewById(R.id.view_product_icon);
            holder.chooseLocked = (ImageView) rowView.findViewById(R.id.chooseLocked);
            holder.deleteImage = (ImageView) rowView.findViewById(R.id.image_view_shoppingcart_delete);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final MobilForbrugItem entry = getItem(position);
        // For a null item, the row keeps whatever a recycled view last showed.
        if (entry != null) {

            holder.text_shoppingcart_enhed.setText(entry.getEnhed());
            holder.text_shoppingcart_enhed.setVisibility(View.VISIBLE);

                holder.name.setText(entry.getBeskrivelse());

                holder.nrValue.setText(entry.getForbrugsnr());
                holder.nrLabel.setText("Nr: ");
                // Only goods-consumption lines show a price, computed by LMPriceUtils from the
                // list and purchase prices. The label reads the price string, a slash and the
                // unit, so a unit "stk" gives "<price text>/stk".
                if (entry.getForbrugsType() == LMEnumUtils.ForbrugsTypeForLinie.VAREFORBRUG.getValue()) {
                    holder.priceWrapper.setVisibility(View.VISIBLE);
                    holder.price.setVisibility(View.VISIBLE);
                    holder.priceLabel.setVisibility(View.VISIBLE);
                    holder.price.setText(String.valueOf(LMPriceUtils.formatPrice(activity, LMPriceUtils.getPrice(entry.getListePris(), entry.getIndkobsPris()))));
                    holder.priceLabel.setText(String.format("%s/%s", activity.getString(R.string.price), entry.getEnhed()));
                }else{
                    holder.priceWrapper.setVisibility(View.GONE);
                    holder.price.setVisibility(View.GONE);
                    holder.priceLabel.setVisibility(View.GONE);
                }

                // A zero quantity hides the count instead of showing 0.
                if (entry.getAntal()!=0) {
                    holder.count.setText(String.format("%s", LMFormatUtil.formatNumberOfItems(entry.getAntal())));
                    holder.count.setVisibility(View.VISIBLE);
                }else{
                    holder.count.setVisibility(View.GONE);
                }

                // Read-only lines show the lock icon.
                if(!entry.isReadonly()) {
                    holder.chooseLocked.setVisibility(View.GONE);
                }
                else{
                    holder.chooseLocked.setVisibility(View.VISIBLE);
                }

                // This handler is attached whatever allowDelete is, but the icon is only visible
                // when showDelete makes it so. Each bind captures the current entry, so a recycled
                // row deletes the item it now shows.
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeEntry(entry);
                        holder.deleteImage.setVisibility(View.GONE);
                        holder.productImage.setVisibility(View.VISIBLE);
                    }
                });

                // When deletion is allowed, tapping the alternate image frame also deletes, and
                // the frame gets a dark circular background.
                if(allowDelete) {
                    holder.productImageAlt.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.circular_background_dark));
                    holder.productImageAlt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            removeEntry(entry);
                            holder.deleteImage.setVisibility(View.GONE);
                            holder.productImage.setVisibility(View.VISIBLE);

                        }
                    });
                }else{
                    // Returning false leaves the long press unconsumed, so normal handling still
                    // runs.
                    rowView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                }
                showDelete(allowDelete && enableDeleteGlobal, holder.productImage, holder.deleteImage, holder.productImageAlt);



                // The stored integer type is mapped to the enum before choosing between goods and
                // service layouts.
                switch (LMEnumUtils.ForbrugsTypeForLinie.getForbrugsTypeForLineFromInt(entry.getForbrugsType())){
                    case VAREFORBRUG:
                        if(entry.getBilledeUrl() != null && !entry.getBilledeUrl().equals("")){
                            holder.productImage.setVisibility(View.VISIBLE);
                            holder.productImageAlt.setVisibility(View.INVISIBLE);
                            // Picasso loads the picture asynchronously into the row's image view.
                            Picasso.with(activity).load(entry.getBilledeUrl()).into(holder.productImage);
                        }else {
                            holder.productImage.setVisibility(View.INVISIBLE);
                            holder.productImageAlt.setVisibility(View.VISIBLE);
                            holder.productImageIcon.setImageResource(R.drawable.ic_no_picture);
                        }
                        // For goods lines, the label pair shows which warehouse the stock was
                        // taken from.
                        holder.centralStockNumberLabel.setText("Trukket fra");
                        holder.warehouseLabel.setText(entry.getLagerNavn());

                        if (allowDelete && enableDeleteGlobal) {
                            showDelete(true, holder.productImage, holder.deleteImage, holder.productImageAlt);
                        }

                        break;
                    // Service lines always show the worker icon in the frame and hide the photo.
                    // The delete icon's visibility is left as set by the showDelete call above.
                    case YDELSE:
                        holder.centralStockNumberLabel.setText("Montor");
                        holder.warehouseLabel.setText(entry.getMontoerNavn());

                        holder.productImageAlt.setVisibility(View.VISIBLE);
                        holder.productImageIcon.setImageResource(R.drawable.ic_consumption_worker);
                        holder.productImage.setVisibility(View.GONE);
                        break;
                }


        }

        // Each bind replaces the row's click handler with one bound to the current entry.
        if (clickListener!=null){
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.rowClicked(entry);
                }
            });
        }

        return rowView;
    }

    /**
     * The parameter shadows the field of the same name. With true, the photo is hidden and the
     * frame and delete icon show. With false, the photo shows, the frame is invisible but keeps
     * its space, and the delete icon is gone.
     */
    private void showDelete(boolean allowDelete, ImageView productImage, ImageView deleteImage, View productImageAlt) {
        if (allowDelete){
            productImage.setVisibility(View.GONE);
            productImageAlt.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.VISIBLE);
        }else {
            productImage.setVisibility(View.VISIBLE);
            productImageAlt.setVisibility(View.INVISIBLE);
            deleteImage.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the item from the shared ApplicationState list first, then from this adapter, and
     * redraws the list so the row disappears.
     */
    void removeEntry(MobilForbrugItem entry) {
        ApplicationState.getInstance().deleteFromForbrugsItemList(entry);
        remove(entry);
        notifyDataSetChanged();
    }


    /**
     * Redraws only when the value actually changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setEnableDeleteForAll(boolean enableDelete){

        if (enableDelete != enableDeleteGlobal){
            this.enableDeleteGlobal = enableDelete;
            notifyDataSetChanged();
        }
    }

    public boolean isEnableDelete() {
        return enableDeleteGlobal;
    }

    /**
     * Caches a row's subviews so rebinding a recycled row needs no view lookups.
     */
    private class ViewHolder {
        TextView header;
        View layout;
        public RelativeLayout gridImage;
        public TextView name;
        public TextView nrValue;
        public TextView nrLabel;
        public View priceWrapper;
        public TextView price;
        public TextView priceLabel;
        public TextView centralStockNumberLabel;
        public TextView warehouseLabel;
        public TextView count;
        public TextView text_shoppingcart_enhed;
        public ImageView productImage;
        public FrameLayout productImageAlt;
        public ImageView productImageIcon;
        public ImageView chooseLocked;
        public ImageView deleteImage;
    }
}
