/*
 * Shows shopping cart items as list rows with name, price, stock counts, badges and image, and
 * shows items without a product as a header row with the counts set through setHeaderValues.
 * getView inflates a row or reuses a recycled one through a ViewHolder stored in its tag, then
 * fills every view again for the current item. Price steps passed to setPrisForVarer replace the
 * shown price: the cheapest step when the item has no quantity, or the step reached by its
 * quantity. The cart icon either adds to the persistent shopping cart or, in consumption mode,
 * calls the row listener. Delete icons appear only when allowDelete and setEnableDeleteForAll are
 * both true, and a delete goes either to the cart or, after setFavoriteList, to the favourite list
 * service.
 */
package dk.telravio.android.control.shoppingcart;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import dk.telravio.android.R;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMAlert;
import dk.telravio.android.fwk.LMArrayAdapter;
import dk.telravio.android.fwk.LMFormatUtil;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.LMViewUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.services.CallBack;
import dk.telravio.android.fwk.services.Services;
import dk.telravio.android.json.model.response.FavouritesResponse;
import dk.telravio.android.json.model.response.MobilPrisTrinInfo;
import dk.telravio.android.json.model.response.MobilVarePris;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartListAdapter extends LMArrayAdapter<ShoppingCart.ShoppingCartItem> {

	/**
	 * Toggled by setEnableDeleteForAll. A row shows its delete icon only when this and allowDelete
	 * are both true.
	 */
	private boolean enableDeleteGlobal = false;
	/**
	 * Set by setHeaderValues and read only when a header row, one whose item has no product, is
	 * drawn.
	 */
	private int countFiltered, countTotal;

	private boolean allowDelete = false;
	private boolean isConsumption = false;
	private String wareHouseName = "";
	/**
	 * Set by setFavoriteList and never reset, so from then on every delete goes through the
	 * favourite list service instead of the shopping cart.
	 */
	private boolean removeFavorite = false;
	private Activity activity;
	private OnRowClickedListener clickListener;
	/**
	 * Maps an LM number to its price steps. It stays null until setPrisForVarer gets a non-empty
	 * list, and it holds only numbers that have at least one step.
	 */
	private Map<String, List<MobilPrisTrinInfo>> prisForVarer;
	private FavouritesResponse.FavouriteList favoriteList;

	public void setWareHouseName(String wareHouseName) {
		this.wareHouseName = wareHouseName;
	}

	/**
	 * Once this is called, removeFavoriteFromList reads favoriteList on every delete, so a null
	 * list here would fail at the first delete.
	 */
	public void setFavoriteList(FavouritesResponse.FavouriteList favoriteList) {
		this.removeFavorite = true;
		this.favoriteList = favoriteList;
	}

	public ShoppingCartListAdapter(Activity activity, boolean allowDelete) {
		// No row listener and no consumption mode, so the cart icon adds products to the shopping
		// cart directly.
		this(activity, allowDelete, false, null);
	}

	public ShoppingCartListAdapter(Activity activity, boolean allowDelete, boolean isConsumption, OnRowClickedListener clickListener) {
		// The adapter starts with an empty backing list, and items are added through the inherited
		// adapter methods.
		super(activity, R.layout.snippet_list_view_shoppingcart_entry, new ArrayList<>());
		this.activity = activity;
		this.allowDelete = allowDelete;
		this.clickListener = clickListener;
		this.isConsumption = isConsumption;
	}

	// productEntry may not be null
	private void populateBadges(View convertView, ProductEntry productEntry) {

		// A recycled row may still show the previous product's badges, so all of them are hidden
		// before this product's markings turn some back on.
		convertView.findViewById(R.id.imageview_badge_outlet).setVisibility(View.GONE);
		convertView.findViewById(R.id.imageview_badge_advantage).setVisibility(View.GONE);
		convertView.findViewById(R.id.imageview_badge_f1000).setVisibility(View.GONE);
		convertView.findViewById(R.id.imageview_badge_ce).setVisibility(View.GONE);
		convertView.findViewById(R.id.imageview_badge_MOQ3).setVisibility(View.GONE);
		convertView.findViewById(R.id.imageview_badge_skaffevare).setVisibility(View.GONE);

		// Marking types without a case, including any MOQ3 marking, leave their badge hidden. The
		// MOQ3 badge is instead driven by the product having price steps in prisForVarer.
		for (ProductEntry.Marking marking : productEntry.getMarkings()) {
			switch(marking.getMarkingType()) {
				case O:
					convertView.findViewById(R.id.imageview_badge_outlet).setVisibility(View.VISIBLE);
					break;
				case F:
					convertView.findViewById(R.id.imageview_badge_advantage).setVisibility(View.VISIBLE);
					break;
				case F1000:
					convertView.findViewById(R.id.imageview_badge_f1000).setVisibility(View.VISIBLE);
					break;
				case S:
					convertView.findViewById(R.id.imageview_badge_skaffevare).setVisibility(View.VISIBLE);
					break;
				case CE:
					convertView.findViewById(R.id.imageview_badge_ce).setVisibility(View.VISIBLE);
					break;
			}
		}
		if (prisForVarer != null){
			if (prisForVarer.containsKey(productEntry.getLmNumber()))
				convertView.findViewById(R.id.imageview_badge_MOQ3).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProductEntry product;
		ShoppingCart.ShoppingCartItem entry = getItem(position);

		View rowView = convertView;
		ViewHolder viewHolder;

		// Cart and add icons are set only at inflation, which is enough because isConsumption is
		// fixed for the adapter's lifetime.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.snippet_list_view_shoppingcart_entry, parent, false);

			viewHolder.layout = rowView.findViewById(R.id.shoppingcart_layout);
			viewHolder.header = (TextView) rowView.findViewById(R.id.shoppingcart_header);

			viewHolder.name = (TextView) rowView.findViewById(R.id.text_view_product_name);
			viewHolder.price = (TextView) rowView.findViewById(R.id.text_view_product_price);

			viewHolder.centralStockNumber = (TextView) rowView.findViewById(R.id.text_view_central_stock_number);
			viewHolder.localStockNumber = (TextView) rowView.findViewById(R.id.text_view_warehouse_stock_number);
			viewHolder.prodNumber = (TextView) rowView.findViewById(R.id.text_view_product_number);
			viewHolder.priceLabel = (TextView) rowView.findViewById(R.id.text_view_product_price_label);
			viewHolder.prodNumberLabel = (TextView) rowView.findViewById(R.id.text_view_product_number_label);

			viewHolder.centralStockNumberLabel = (TextView) rowView.findViewById(R.id.text_view_central_stock_number_label);
			viewHolder.warehouseLabel = (TextView) rowView.findViewById(R.id.text_view_warehouse_stock_number_label);
			viewHolder.shoppingCartNumber = (TextView) rowView.findViewById(R.id.text_shoppingcart_number);

			viewHolder.shoppingCartSection = rowView.findViewById(R.id.image_view_shoppingcart);
			viewHolder.shoppingCartImage = rowView.findViewById(R.id.image_view_shoppingcart_image);
			viewHolder.addImage = rowView.findViewById(R.id.image_view_add_image);

			viewHolder.productImage = (ImageView) rowView.findViewById(R.id.shoppingcart_product_icon);
			viewHolder.deleteImage = rowView.findViewById(R.id.image_view_shoppingcart_delete);

			// Consumption mode shows the add icon and any other mode shows the cart icon. The icon
			// not chosen keeps whatever visibility the layout gives it.
			if (isConsumption) {
				viewHolder.addImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.shoppingCartImage.setVisibility(View.VISIBLE);
			}
			// The tag holds the holder so that recycled rows skip the findViewById lookups.
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		if (entry != null){
			product = entry.getProduct();
			if (product != null) {

				// Both views are reset on every pass because a recycled view may have been a
				// header row before.
				viewHolder.layout.setVisibility(View.VISIBLE);
				viewHolder.header.setVisibility(View.GONE);

				viewHolder.name.setText(product.getName());
				viewHolder.price.setText(LMPriceUtils.formatPrice(activity, LMPriceUtils.getPrice(product)));

				viewHolder.centralStockNumber.setText(String.valueOf(product.getCentralWarehouseInventoryCount()));
				// A count above zero is shown blue-gray, and zero or a negative count is shown
				// red.
				color(viewHolder.centralStockNumber, product.getCentralWarehouseInventoryCount() > 0, getContext());

				viewHolder.centralStockNumberLabel.setText(String.format("%s:", activity.getString(R.string.central)));

				viewHolder.localStockNumber.setText(String.valueOf(product.getLocalWarehouseInventoryCount()));
				color(viewHolder.localStockNumber, product.getLocalWarehouseInventoryCount() > 0, getContext());

				viewHolder.prodNumber.setText(product.getProductNumber());
				// This label with the "fra" suffix is the default. It is overwritten below
				// according to the item's quantity.
				viewHolder.priceLabel.setText(String.format("%s/%s fra", activity.getString(R.string.price), product.getPriceUnit()));
				viewHolder.prodNumberLabel.setText(String.format("%s:", activity.getString(R.string.productnumber)));
				viewHolder.warehouseLabel.setText(entry.getProduct().getLocalWarehouse());

				populateBadges(rowView, product);

				// Picasso shows the placeholder only when the load fails. When there is no URL,
				// the pending request is cancelled so that an older load into this recycled
				// ImageView cannot replace the placeholder.
				if (product.getPictureUrl() != null && !product.getPictureUrl().isEmpty()) {
					Drawable placeHolderImage = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_no_picture, null);
					Picasso.with(activity).load(product.getPictureUrl()).error(placeHolderImage).into(viewHolder.productImage);
				} else {
					Picasso.with(activity).cancelRequest(viewHolder.productImage);
					viewHolder.productImage.setImageResource(R.drawable.ic_no_picture);
				}

				if (isConsumption) {
					// In consumption mode the cart icon only reports the item to the listener and
					// nothing happens without one.
					viewHolder.shoppingCartSection.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (clickListener != null) {
								clickListener.rowClicked(entry);
							}
						}
					});
				} else {
					viewHolder.shoppingCartSection.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShoppingCart shoppingCart = PersistentState.getInstance().getShoppingCart();
							// Adds the product's minimum delivery amount when it must be
							// respected, otherwise one unit. For example, a minimum of 5 with
							// respectMinDelivery true adds 5, and the row then copies the cart's
							// total for this product.
							float minOrderValue = product.respectMinDelivery() ? product.getMinDelivery() : 1;
							shoppingCart.add(product, minOrderValue, getContext(), ApplicationState.getInstance().getUserName());
							entry.setNumber(shoppingCart.getProduct(product).getNumber());

							// Nødvendigt for at opdatere mængden i listen.
							notifyDataSetChanged();
						}
					});
				}
			} else {
				// An item with no product becomes the header row, showing filtered and total
				// counts.
				viewHolder.layout.setVisibility(View.GONE);
				viewHolder.header.setVisibility(View.VISIBLE);
				viewHolder.header.setText(String.format("Viser %s af %s varer", String.valueOf(countFiltered), String.valueOf(countTotal)));
			}

			// With a quantity in the cart the label drops "fra", the quantity is shown, and the
			// price step that the quantity reaches replaces the base price.
			if (entry.getNumber() > 0){
				viewHolder.priceLabel.setText(String.format("%s/%s", activity.getString(R.string.price), product.getPriceUnit()));
				viewHolder.shoppingCartNumber.setText(String.valueOf(LMFormatUtil.formatNumberOfItems(entry.getNumber())));
				viewHolder.shoppingCartNumber.setVisibility(View.VISIBLE);
				if (prisForVarer != null && prisForVarer.size() > 0) {
					CalculateDiscount(product.getLmNumber(), entry.getNumber(), viewHolder);
				}
			}else{
				// With no quantity the count is hidden and the price becomes the cheapest step, so
				// the label reads as a starting price.
				if (product != null){
					viewHolder.priceLabel.setText(String.format("%s/%s fra", activity.getString(R.string.price), product.getPriceUnit()));
					viewHolder.shoppingCartNumber.setVisibility(View.GONE);
					if (prisForVarer != null){
						GetCheapestPrice(product.getLmNumber(), viewHolder);
					}
				}
			}

			boolean showDeleteImage = allowDelete && enableDeleteGlobal;

			showDelete(showDeleteImage, viewHolder.productImage, viewHolder.deleteImage);

			// The listener is set only when deletion is allowed, but showDelete above still
			// decides whether the icon can be seen.
			if (allowDelete){
				viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeEntry(entry);
					}
				});
			}

			// Whole-row clicks go to the listener only outside consumption mode, because that mode
			// already routes the cart icon to it.
			if (clickListener != null && !isConsumption) {
				rowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListener.rowClicked(entry);
					}
				});
			}
		}
		return rowView;
	}

	/**
	 * Scans every step for the lowest price, so prices 10, 8 and 9 give 8. The price is only
	 * written when the user config shows purchase prices, otherwise the base price set in getView
	 * remains.
	 */
	private void GetCheapestPrice(String lmNumber, ViewHolder holder) {
		if (prisForVarer != null && prisForVarer.containsKey(lmNumber)){
			List<MobilPrisTrinInfo> mobilPrisTrinInfos  = prisForVarer.get(lmNumber);
			UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
			if (mobilPrisTrinInfos.size() == 0){
				return;
			}
			double lowest = mobilPrisTrinInfos.get(0).getPrice();
			for (int i = 0; i < mobilPrisTrinInfos.size(); i++){
				if (mobilPrisTrinInfos.get(i).getPrice() < lowest){
					lowest = mobilPrisTrinInfos.get(i).getPrice();
				}
			}
			if (userConfig.getVisIndkoebsPris()){
				holder.price.setText(LMPriceUtils.formatPrice(activity, lowest));
			}
		}

	}

	/**
	 * Each step whose amount the quantity reaches overwrites the price, so the last matching step
	 * in list order wins. With steps (1 at 10), (5 at 8) and (10 at 7), a quantity of 6 shows 8.
	 * If no step matches, the base price stays.
	 */
	private void CalculateDiscount(String lmNumber, float number, ViewHolder viewHolder) {
		if (prisForVarer != null && prisForVarer.containsKey(lmNumber)){
			List<MobilPrisTrinInfo> mobilPrisTrinInfos  = prisForVarer.get(lmNumber);
			UserConfigResponse userConfig = ApplicationState.getInstance().getUserConfig();
			for (MobilPrisTrinInfo mobilPrisTrinInfo : mobilPrisTrinInfos){
				if (number >= mobilPrisTrinInfo.getPriceAmount()){
					if (userConfig.getVisIndkoebsPris()){
						viewHolder.price.setText(LMPriceUtils.formatPrice(activity, mobilPrisTrinInfo.getPrice()));
					}
				}
			}
		}
	}

	/**
	 * A null or empty list returns early and keeps any earlier map rather than clearing it.
	 */
	public void setPrisForVarer(List<MobilVarePris> prisForVarer){
		if (prisForVarer == null || prisForVarer.size() == 0){
			return;
		}

		Map<String, List<MobilPrisTrinInfo>> prisForVarerMap = new HashMap<>();

		// Entries with a null LM number or no steps are skipped. If an LM number appears twice,
		// the later entry replaces the earlier one.
		for (MobilVarePris varePris : prisForVarer){
			if (varePris.getLmNr() != null && varePris.getPricesSteps().size() > 0){
				prisForVarerMap.put(varePris.getLmNr(), varePris.getPricesSteps());
			}
		}

		// The map is swapped in whole, and rows already drawn pick it up only on their next
		// getView.
		this.prisForVarer = prisForVarerMap;
	}

	public Map<String, List<MobilPrisTrinInfo>> getPrisForVarer(){
		return prisForVarer;
	}

	/**
	 * The counts take effect the next time the header row is drawn.
	 */
	public void setHeaderValues(int filterResult, int oldResult){
		countFiltered = filterResult;
		countTotal = oldResult;
	}

	/**
	 * The delete icon takes the place of the product image, so exactly one of the two is visible.
	 */
	private void showDelete(boolean showDeleteImage, View productImage, View deleteImage){
		if (showDeleteImage){
			productImage.setVisibility(View.GONE);
			deleteImage.setVisibility(View.VISIBLE);
		} else {
			productImage.setVisibility(View.VISIBLE);
			deleteImage.setVisibility(View.GONE);
		}
	}

	private void removeEntry(ShoppingCart.ShoppingCartItem item){
		// A favourite row is removed from this adapter only once the service reports success.
		if (removeFavorite) {
			removeFavoriteFromList(item);
		} else {
			// The product leaves the persistent cart first and is then removed from this adapter's
			// list, so both stay in step.
			PersistentState.getInstance().getShoppingCart().removeProduct(item);

			remove(item);

			// Nødvendigt for at opdatere mængden i listen.
			notifyDataSetChanged();
		}
	}

	private void removeFavoriteFromList(ShoppingCart.ShoppingCartItem item) {
		// A read-only favourite list shows an error alert and leaves the row in place.
		if (favoriteList.isAllowChanges()){
			Services.getInstance().removeFromFavouriteList(item.getProduct().getLmNumber(), favoriteList.getId(), new CallBack<Void>() {
				@Override
				public void onSuccess(Void result) {
					// Removal and redraw happen in the success callback, so on other outcomes the
					// row stays in the list.
					remove(item);
					notifyDataSetChanged();
					LMViewUtils.showToast(getContext(), getContext().getString(R.string.removed_item_from_favourite_list, favoriteList.getName()));
				}
			}, getContext());
		} else {
			new LMAlert(getContext(), getContext().getString(R.string.dialog_title_error),
					getContext().getString(R.string.favouritelist_is_readonly)).show();
		}
	}

	/**
	 * Shared colouring rule: true gives blue-gray text and false gives red.
	 */
	public static void color(TextView w, boolean b, Context context) {
		if (b)
			w.setTextColor(context.getResources().getColor(R.color.blue_gray));
		else
			w.setTextColor(context.getResources().getColor(R.color.red));
	}

	/**
	 * Prefers the warehouse name when it is not empty, otherwise uses the user's default delivery
	 * store, and uses the unknown text when there is no user config. Each result ends with ": ".
	 */
	private String defaultStore() {
		UserConfigResponse userConfigResponse = ApplicationState.getInstance().getUserConfig();
		if(userConfigResponse != null) {
			if (!wareHouseName.equals("")){
				return wareHouseName + ": ";
			}
			return userConfigResponse.getDefaultDeliveryStoreValue() + ": ";
		} else {
			return getContext().getString(R.string.unknown) +": ";
		}
	}

	public void setEnableDeleteForAll(boolean enableDelete){
		// The list is redrawn only when the flag actually changes, which avoids needless passes
		// through getView.
		if (enableDelete != enableDeleteGlobal){
			enableDeleteGlobal = enableDelete;
			notifyDataSetChanged();
		}
	}

	public boolean isEnableDelete(){
		return enableDeleteGlobal;
	}

	public String getWareHouseName() {
		return wareHouseName;
	}

	public interface OnRowClickedListener {
		void rowClicked(ShoppingCart.ShoppingCartItem cartItem);
	}

	/**
	 * Caches the row's child views after inflation so that getView can refill a recycled row
	 * without looking each view up again.
	 */
	private class ViewHolder {
		public TextView name;
		public TextView price;
		TextView centralStockNumber, localStockNumber, prodNumber;
		TextView priceLabel, prodNumberLabel, centralStockNumberLabel, warehouseLabel, shoppingCartNumber;
		View layout, shoppingCartSection, deleteImage, shoppingCartImage, addImage;
		TextView header;
		ImageView productImage;
	}
}
