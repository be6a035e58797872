/*
 * Binds scanned product entries to shopping-cart style list rows, reusing inflated rows through a
 * ViewHolder kept as each row's tag. getView fills a row from the entry's product details when
 * they exist; otherwise it uses the entry's own name, number and abbreviation and shows zero price
 * and stock. It also loads the picture with Picasso, shows marking badges, and routes row, counter
 * and delete taps to listener interfaces. A delete-mode flag shared by all rows, switched through
 * setEnableDeleteForAll, swaps every row's product image for a delete button and redraws the list.
 */
package dk.telravio.android.control.scanner;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.data.model.DetailProductWithExtras;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.LMFormatUtil;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.json.model.response.ProductDetailsResponse;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.List;

public class ScannerGenericLineAdapter extends LMArrayAdapter<DetailProductWithExtras> {
	private final Context ctx;
	/**
	 * When not empty, defaultStore shows this name instead of the user config's default delivery
	 * store.
	 */
	private String wareHouseName = "";
	private OnCountClickedListener countClickListener;
	private OnRowClickedListener clickListener;
	/**
	 * Delete mode applies to every row at once and is changed only through setEnableDeleteForAll.
	 */
	private Boolean enableDeleteGlobal = false;
	private OnDeleteClickListener deleteClickListener;

	/**
	 * With this constructor no listeners are set, and getView then attaches no row click listener.
	 */
	public ScannerGenericLineAdapter(final Context ctx,
			final List<DetailProductWithExtras> prodList) {
		super(ctx, R.layout.snippet_list_view_shoppingcart_entry, prodList);
		this.ctx = ctx;
	}

	/**
	 * Stores the listeners so getView can attach them to each row, its counter area and its delete
	 * button.
	 */
	public ScannerGenericLineAdapter(final Context ctx,
			final List<DetailProductWithExtras> prodList,
			final OnRowClickedListener clickListener,
			final OnCountClickedListener countClickListener,
			final OnDeleteClickListener deleteListener) {
		super(ctx, R.layout.snippet_list_view_shoppingcart_entry, prodList);
		this.ctx = ctx;
		this.clickListener = clickListener;
		this.countClickListener = countClickListener;
		this.deleteClickListener = deleteListener;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View row;
		// With no recycled row, inflate one without attaching it, since the ListView adds it
		// itself. Look up its child views once and cache them in a ViewHolder stored as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			final LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.snippet_list_view_shoppingcart_entry, parent, false);

			holder.layout = (RelativeLayout) row.findViewById(R.id.shoppingcart_layout);
			holder.header = (TextView) row.findViewById(R.id.shoppingcart_header);
			holder.gridImage = (RelativeLayout) row.findViewById(R.id.gridImage);
			holder.name = (TextView) row.findViewById(R.id.text_view_product_name);
			holder.price = (TextView) row.findViewById(R.id.text_view_product_price);
			holder.centralStockNumber = (TextView) row.findViewById(R.id.text_view_central_stock_number);
			holder.localStockNumber = (TextView) row.findViewById(R.id.text_view_warehouse_stock_number);
			holder.prodNumber = (TextView) row.findViewById(R.id.text_view_product_number);
			holder.priceLabel = (TextView) row.findViewById(R.id.text_view_product_price_label);
			holder.prodNumberLabel = (TextView) row.findViewById(R.id.text_view_product_number_label);
			holder.centralStockNumberLabel = (TextView) row.findViewById(R.id.text_view_central_stock_number_label);
			holder.warehouseLabel = (TextView) row.findViewById(R.id.text_view_warehouse_stock_number_label);
			holder.scannerCounterNumber = (TextView) row.findViewById(R.id.text_shoppingcart_number);
			holder.counterSection = row.findViewById(R.id.image_view_shoppingcart);
			holder.scannerPlusImage = (ImageView) row.findViewById(R.id.image_view_shoppingcart_image);
			holder.scannerPlusImage.setImageResource(R.drawable.ic_menu_add);
			holder.deleteImage = (FrameLayout) row.findViewById(R.id.image_view_shoppingcart_delete);
			holder.productImage = (ImageView) row.findViewById(R.id.shoppingcart_product_icon);
			// The listener adds no menu items.
			holder.gridImage.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(final ContextMenu menu, final View v,
						final ContextMenu.ContextMenuInfo menuInfo) {
				}
			});
			row.setTag(holder);
		}
		else {
			// A recycled row keeps its views and old values, so every field below must be set
			// again or data from the previous entry stays visible.
			holder = (ViewHolder) convertView.getTag();
			row = convertView;
		}

		final DetailProductWithExtras entry = getItem(position);

		if (entry != null) {
			holder.header.setVisibility(View.GONE);
			holder.layout.setVisibility(View.VISIBLE);

			final ProductDetailsResponse prod = entry.getProductDetailsResponse();
			if (prod != null) {

				holder.name.setText(prod.getName());
				holder.price.setText(LMPriceUtils.formatPrice(ctx, LMPriceUtils.getPrice(prod)));

				holder.priceLabel.setText(String.format("%s/%s", ctx.getString(R.string.price), prod.getPriceUnit()));
				holder.centralStockNumber.setText(String.valueOf(prod.getCentralWarehouseInventoryCount()));
				// For example, a count of 3 is shown green and a count of 0 is shown red.
				color(holder.centralStockNumber, prod.getCentralWarehouseInventoryCount(), ctx);
				holder.centralStockNumberLabel.setText(String.format("%s:", ctx.getString(R.string.central)));
				holder.localStockNumber.setText(String.valueOf(prod.getLocalWarehouseInventoryCount()));
				color(holder.localStockNumber, prod.getLocalWarehouseInventoryCount(), ctx);
				holder.prodNumber.setText(prod.getProductNumber());
				holder.prodNumberLabel.setText(String.format("%s:", ctx.getString(R.string.productnumber)));

				holder.warehouseLabel.setText(defaultStore());
				// populateBadges hides all four badges before showing any, so a recycled row never
				// keeps badges from another product.
				populateBadges(row, prod);

				// With a null or empty URL, the pending Picasso request is cancelled before the
				// placeholder is set. Otherwise an older load for this recycled ImageView could
				// replace the placeholder later.
				if (prod.getPictureUrl() != null && !prod.getPictureUrl().equals("")) {
					Picasso.with(ctx).load(prod.getPictureUrl()).into(holder.productImage);
				}
				else {
					Picasso.with(ctx).cancelRequest(holder.productImage);
					holder.productImage.setImageResource(R.drawable.ic_no_picture);
				}

			}
			else {
				// Without product details the row shows the entry's own fields, and price and both
				// stock counts are zero, so the stock is coloured red.
				holder.name.setText(entry.getProductName());
				holder.priceLabel.setText(ctx.getString(R.string.price) + "/" + entry.getAbbreviation() + ":");
				holder.price.setText("0");

				holder.centralStockNumber.setText("0");
				color(holder.centralStockNumber, 0, ctx);
				holder.centralStockNumberLabel.setText(String.format("%s:", ctx.getString(R.string.central)));
				holder.localStockNumber.setText("0");
				color(holder.localStockNumber, 0, ctx);
				holder.prodNumber.setText(entry.getProductNumber());
				holder.prodNumberLabel.setText(String.format("%s:", ctx.getString(R.string.productnumber)));
				holder.warehouseLabel.setText(defaultStore());
				// No markings are available here, so every badge is hidden directly.
				row.findViewById(R.id.imageview_badge_outlet).setVisibility(View.GONE);
				row.findViewById(R.id.imageview_badge_advantage).setVisibility(View.GONE);
				row.findViewById(R.id.imageview_badge_f1000).setVisibility(View.GONE);
				row.findViewById(R.id.imageview_badge_ce).setVisibility(View.GONE);
				Picasso.with(ctx).cancelRequest(holder.productImage);
				holder.productImage.setImageResource(R.drawable.ic_no_picture);
			}
			holder.scannerCounterNumber.setText(String.valueOf(LMFormatUtil.formatNumberOfItems(entry.getAmount())));
			holder.scannerCounterNumber.setVisibility(View.VISIBLE);

			// The listener is set again on every bind so that it captures this entry and not one
			// from an earlier use of the row.
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					removeEntry(entry);
				}
			});
		}

		// This runs even for a null entry, so every row follows the current delete mode.
		showDelete(enableDeleteGlobal, holder.productImage, holder.deleteImage);

		holder.counterSection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				countClickListener.countClicked(entry);
			}

		});

		// The row click is wired only when a listener was given to the constructor.
		if (clickListener != null) {
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					clickListener.rowClicked(entry);
				}
			});
		}

		return row;
	}

	/**
	 * The colour is looked up in the context's resources on each call.
	 */
	public static void color(final TextView field, final int stock, final Context ctx) {
		// Text color: green if number > 0, red if <= 0.
		if (stock > 0) {
			field.setTextColor(ctx.getResources().getColor(R.color.green));
		}
		else {
			field.setTextColor(ctx.getResources().getColor(R.color.red));
		}
	}

	/**
	 * Caches the child views of one inflated row so findViewById runs once per row, not on every
	 * bind.
	 */
	private class ViewHolder {
		public RelativeLayout layout;

		public TextView header;

		public RelativeLayout gridImage;

		// Title
		public TextView name;

		// Price
		public TextView price;

		// Stock
		public TextView centralStockNumber;
		public TextView localStockNumber;

		// Product number
		public TextView prodNumber;

		// Labels
		public TextView priceLabel;
		public TextView prodNumberLabel;
		public TextView centralStockNumberLabel;
		public TextView warehouseLabel;

		public TextView scannerCounterNumber;

		/**
		 * The tappable area around the item count; its taps go to countClickListener.
		 */
		public View counterSection;

		public ImageView scannerPlusImage;

		public FrameLayout deleteImage;

		public ImageView productImage;
	}

	/**
	 * When a user config exists, this returns wareHouseName or, if that is empty, the default
	 * delivery store, followed by ": ". For example, a store value "North" gives "North: ".
	 * Without a user config it returns the "unknown" string plus ": ", and wareHouseName is not
	 * checked.
	 */
	private String defaultStore() {
		final UserConfigResponse uc = ApplicationState.getInstance().getUserConfig();
		String ret = "";
		if (uc != null) {
			if (!wareHouseName.equals("")) {
				ret = wareHouseName + ": ";
			}
			else {
				ret = uc.getDefaultDeliveryStoreValue() + ": ";
			}
		}
		else {
			ret = getContext().getString(R.string.unknown) + ": ";
		}

		return ret;
	}

	/**
	 * All four badges start hidden, and each marking of a known type shows its badge. Repeated
	 * markings only show the same badge again. Markings of other types and an empty list leave the
	 * badges hidden.
	 */
	private void populateBadges(final View row, final ProductEntry prod) {
		row.findViewById(R.id.imageview_badge_outlet).setVisibility(View.GONE);
		row.findViewById(R.id.imageview_badge_advantage).setVisibility(View.GONE);
		row.findViewById(R.id.imageview_badge_f1000).setVisibility(View.GONE);
		row.findViewById(R.id.imageview_badge_ce).setVisibility(View.GONE);

		for (final ProductEntry.Marking marker : prod.getMarkings()) {
			switch (marker.getMarkingType()) {
			case O:
				row.findViewById(R.id.imageview_badge_outlet).setVisibility(View.VISIBLE);
				break;
			case F:
				row.findViewById(R.id.imageview_badge_advantage).setVisibility(View.VISIBLE);
				break;
			case F1000:
				row.findViewById(R.id.imageview_badge_f1000).setVisibility(View.VISIBLE);
				break;
			case CE:
				row.findViewById(R.id.imageview_badge_ce).setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Exactly one of the two views is visible: the delete button in delete mode, otherwise the
	 * product image.
	 */
	private void showDelete(final boolean delete, final ImageView image, final View deleteImage) {
		if (delete) {
			image.setVisibility(View.GONE);
			deleteImage.setVisibility(View.VISIBLE);
		}
		else {
			image.setVisibility(View.VISIBLE);
			deleteImage.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter does not remove the item itself; the listener must change the list and refresh.
	 */
	private void removeEntry(final DetailProductWithExtras entry) {
		deleteClickListener.deleteClicked(entry);
	}

	/**
	 * The list is redrawn only when the value actually changes, so repeated calls with the same
	 * value do nothing.
	 */
	public void setEnableDeleteForAll(final boolean enable) {
		if (enable != enableDeleteGlobal) {
			enableDeleteGlobal = enable;
			notifyDataSetChanged();
		}
	}

	public boolean getEnableDeleteForAll() {
		return enableDeleteGlobal;
	}

	/**
	 * The product passed is the entry captured when the row was bound. It is null if getItem
	 * returned null for that position.
	 */
	public interface OnRowClickedListener {
		public void rowClicked(DetailProductWithExtras product);
	}

	public interface OnCountClickedListener {

		public void countClicked(DetailProductWithExtras product);
	}

	public interface OnDeleteClickListener {

		public void deleteClicked(DetailProductWithExtras product);
	}
}
