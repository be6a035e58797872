/*
 * Shows a product's price breakdown and a sales-price calculator in which a seekbar percentage is
 * applied over either the list price or the purchase price. The percentage is read as a margin or
 * as a markup, depending on the user's default avance type. newInstance puts the product details,
 * and for AVANCE a starting percentage, into the arguments bundle. onCreate fetches the shared
 * cart, and onCreateView binds the views and listeners. onResume restores the seekbar from the
 * arguments and fills the views, and onPause writes the seekbar value back. Moving the seekbar or
 * switching the segment recalculates the unit price and the cart-quantity price.
 */
package dk.telravio.android.control.products;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import dk.telravio.android.R;
import dk.telravio.android.control.fragments.AbstractFragment;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMFormatUtil;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.widget.SegmentedRadioGroup;
import dk.telravio.android.json.model.response.ProductDetailsResponse;

public class CostEstimateFragment extends AbstractFragment implements RadioGroup.OnCheckedChangeListener {

	/* ************************************************************************************************************
	 * PRIVATE MEMBERS
	 * ***********************************************************************************************************
	 */
	private static final String INTERNAL_STATE_PRODUCT_DETAILS = "INTERNAL_STATE_PRODUCT_DETAILS";

	/**
	 * Arguments key for the seekbar value: written by newInstance and onPause, read back in
	 * onResume.
	 */
	private static final String INTERNAL_STATE_SEEKBAR_PERCENTAGE = "INTERNAL_STATE_SEEKBAR_PERCENTAGE";
	/**
	 * Chosen base price for the calculator; set by onCheckedChanged and reused by the seekbar
	 * listener, so a later seekbar move keeps the last chosen base.
	 */
	private CalculationType calculationType = CalculationType.PURCHASEPRICE;

	private ProductDetailsResponse details;
	/**
	 * Set in onCreate; itemsInCart needs it before the first calculation in onResume.
	 */
	private ShoppingCart cart;

	/**
	 * TextViews to show text (labels), price-per-unit and description.
	 */
	TextView unitPriceLabel;
	TextView unitPrice;
	TextView unitPriceFormulae;
	TextView priceForXUnitsLabel;
	TextView priceForXUnits;
	TextView priceForXUnitsFomulae;
	SegmentedRadioGroup segmentText;
	/**
	 * Filled in onCreateView and inserted into both formula strings; avanceType stays null when
	 * the default type is neither AVANCE nor ADDITIONAL, and StringBuilder then appends "null".
	 */
	String currencyAbbr, avanceType;

	/* ************************************************************************************************************
	 * PUBLIC METHODS
	 * ***********************************************************************************************************
	 */

	public static CostEstimateFragment newInstance(ProductDetailsResponse details) {
		CostEstimateFragment fragment = new CostEstimateFragment();
		fragment.setupParams(null, R.string.priceinformation);
		// Only AVANCE seeds the seekbar from the product's avance, rounded to whole percent (27.6
		// becomes 28); otherwise the key is absent and onResume's getInt yields 0.
		switch (ApplicationState.getInstance().getUserConfig().getDefaultAvanceType()) {
			case AVANCE:
				fragment.getArguments().putInt(INTERNAL_STATE_SEEKBAR_PERCENTAGE, (int) Math.round(details.getAvance()));
				break;
		}

		fragment.getArguments().putSerializable(INTERNAL_STATE_PRODUCT_DETAILS, details);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
			R.layout.product_details_cost_estimate, container, false);

		setTitle(getString(R.string.priceinformation));
		// Details must be read here, before any listener can fire, because every calculation reads
		// them.
		details = (ProductDetailsResponse) getArguments().getSerializable(INTERNAL_STATE_PRODUCT_DETAILS);
		segmentText = (SegmentedRadioGroup) view.findViewById(R.id.segment_text);
		segmentText.setOnCheckedChangeListener(this);
		unitPriceLabel = (TextView) view.findViewById(R.id.textview_salesprice_pr_unit_label);
		unitPrice = (TextView) view.findViewById(R.id.textview_salesprice_pr_unit);
		unitPriceFormulae = (TextView) view.findViewById(R.id.textview_salesprice_pr_unit_formulae);
		currencyAbbr = getString(R.string.currency_abbrev_kr);

		switch (ApplicationState.getInstance().getUserConfig().getDefaultAvanceType()) {
			case AVANCE:
				avanceType = getString(R.string.avance);
				break;
			case ADDITIONAL:
				avanceType = getString(R.string.additional);
				break;
		}
		priceForXUnitsLabel = (TextView) view.findViewById(R.id.textview_salesprice_for_x_units_label);
		priceForXUnits = (TextView) view.findViewById(R.id.textview_salesprice_for_x_units);
		priceForXUnitsFomulae = (TextView) view.findViewById(R.id.textview_salesprice_for_x_units_formulae);

		/**
		 * Setup eventlisteners.
		 */
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar_profit);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Also fires for programmatic setProgress calls, so restoring the seekbar
				// recalculates as well.
				updatePriceCalculation(progress, calculationType);
			}
		});

		return view;
	}

	/**
	 * Defines the types of calculation that was made.
	 */
	private enum CalculationType {
		LISTPRICE,
		PURCHASEPRICE,
		NONE;
	}

	/**
	 * Eventhandler for when items in a segmented group is selected.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the price-base segment is handled; an unknown checked id leaves calculationType
		// unchanged and does no recalculation.
		if (group == segmentText) {
			switch (checkedId) {
				case R.id.button_listprice:
					calculationType = CalculationType.LISTPRICE;
					updatePriceCalculation(getSeekbarPercentage(), calculationType);
					break;

				case R.id.button_purchaseprice:
					calculationType = CalculationType.PURCHASEPRICE;
					updatePriceCalculation(getSeekbarPercentage(), calculationType);
					break;
			}
		}
	}

	/**
	 * Called from onResume after the seekbar is restored, so the calculation uses the restored
	 * percentage.
	 */
	private void populateModel() {
		populatePriceInformation();
		populateDiscountCalculation();
		updatePriceCalculation(getSeekbarPercentage(), calculationType);
	}

	/**
	 * Views are looked up through the activity, so this only works while the fragment's layout is
	 * attached, as it is in onResume.
	 */
	private void populatePriceInformation() {
		/**
		 * Update listprice.
		 */
		TextView textview = (TextView) getActivity().findViewById(R.id.textview_cost_estimate_listprice);
		textview.setText(LMPriceUtils.formatPrice(getActivity(), details.getListPrice()));

		textview = (TextView) getActivity().findViewById(R.id.textview_cost_estimate_listprice_total);
		// Totals add the total fee to the base price; the same fee is shown alone below.
		textview.setText(LMPriceUtils.formatPrice(getActivity(), (details.getListPrice() + details.getTotalFee())));

		/**
		 * Update purchaseprice.
		 */
		textview = (TextView) getActivity().findViewById(R.id.textview_cost_estimate_purchaseprise);
		textview.setText(LMPriceUtils.formatPrice(getActivity(), details.getPurchasePrice()));

		textview = (TextView) getActivity().findViewById(R.id.textview_cost_estimate_purchaseprice_total);
		textview.setText(LMPriceUtils.formatPrice(getActivity(), (details.getPurchasePrice() + details.getTotalFee())));

		/**
		 * Update charge.
		 */
		textview = (TextView) getActivity().findViewById(R.id.textview_cost_estimate_charge);
		textview.setText(LMPriceUtils.formatPrice(getActivity(), details.getTotalFee()));
	}

	private void populateDiscountCalculation() {
		TextView textview = (TextView) getActivity().findViewById(R.id.textview_cost_estimation_discount_caculation);
		textview.setText(details.getPriceLevels());
	}

	/**
	 * Creates the fomulae string used in the cost estimate.
	 * 
	 * @param pricetxt The price in a string format
	 * @return The formatet formulae string.
	 */
	private String formatFomulaString(String textType, String pricetxt) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("(");
		strBuilder.append(textType);
		strBuilder.append("=");
		strBuilder.append(pricetxt);
		strBuilder.append(" ");
		strBuilder.append(currencyAbbr);
		strBuilder.append(" + ");
		strBuilder.append(avanceType);
		strBuilder.append("=");
		strBuilder.append(getSeekbarPercentage());
		strBuilder.append("%)");

		return strBuilder.toString();
	}

	/**
	 * Creates the fomulae string used in the cost for more units.
	 * 
	 * @param pricetxt The price in a string format
	 * @return The formatet formulae string.
	 */
	private String formatFomulaMultipleItemsString(String textType, String pricetxt) {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("(");
		// The count is a float, so it prints with a decimal, e.g. 3 items gives "(3.0 x T=...)".
		float num_items = itemsInCart();
		strBuilder.append(num_items);
		strBuilder.append(" x ");
		strBuilder.append(textType);
		strBuilder.append("=");
		strBuilder.append(pricetxt);
		strBuilder.append(" ");
		strBuilder.append(currencyAbbr);
		strBuilder.append(" + ");
		strBuilder.append(avanceType);
		strBuilder.append("=");
		strBuilder.append(getSeekbarPercentage());
		strBuilder.append("%)");

		return strBuilder.toString();
	}

	/**
	 * For NONE the switch sets nothing, so the base stays 0, the label stays the list price and
	 * the price text is empty.
	 */
	private void updatePriceCalculation(int progress, CalculationType calculation) {
		double base = 0.0d;
		String type = getString(R.string.listprice);
		String pricetxt = "";

		/**
		 * Get the base price.
		 */
		switch (calculation) {
			case LISTPRICE:
				type = getString(R.string.listprice);
				base = details.getListPrice();
				pricetxt = LMFormatUtil.formatCurrency(details.getListPrice());
				break;

			case PURCHASEPRICE:
				type = getString(R.string.purchaseprice);
				base = details.getPurchasePrice();
				pricetxt = LMFormatUtil.formatCurrency(details.getPurchasePrice());
				break;

		}

		/**
		 * Calculate the price.
		 */

		double price = 0.0d;

		switch (ApplicationState.getInstance().getUserConfig().getDefaultAvanceType()) {
			case AVANCE:

				// AVANCE treats progress as a margin on the sales price: price = base / (1 -
				// p/100) + fee; base 100 at 20% gives 125 plus fee. At 100 the result is forced to
				// infinity, which also covers base 0, where 0/0 would give NaN.
				if (progress == 100) {
					price = Double.POSITIVE_INFINITY;
				} else {
					price = ((base / (100 - progress)) * 100) + details.getTotalFee();
				}
				break;

			case ADDITIONAL:
				// ADDITIONAL treats progress as a markup on the base: base 100 at 20% gives 120
				// plus fee.
				price = ((base * ((double) progress + 100) / 100) + details.getTotalFee());
				break;

		}

		unitPriceLabel.setText(getActivity().getString(R.string.salesprice_pr_unit) + " " + details.getPriceUnit());
		unitPrice.setText(LMPriceUtils.formatPrice(getActivity(), price));
		unitPriceFormulae.setText(formatFomulaString(type, pricetxt));

		priceForXUnitsLabel.setText(getActivity().getString(R.string.salesprice_for_x_units) + " " + itemsInCart() + " "
				+ details.getPriceUnit());
		// The per-unit price, fee included, is multiplied by the cart quantity, so a product not
		// in the cart shows 0.
		priceForXUnits.setText(LMPriceUtils.formatPrice(getActivity(), price * itemsInCart()));
		priceForXUnitsFomulae.setText(formatFomulaMultipleItemsString(type, pricetxt));
	}

	/**
	 * Returns the quantity of this product in the shared cart, or 0 when the cart does not contain
	 * it.
	 */
	private float itemsInCart() {
		float cartNumber = 0;
		if (cart.contains(details)) {
			cartNumber = cart.getProduct(details).getNumber();
		}
		return cartNumber;
	}

	/* ************************************************************************************************************
	 * ABSTRACT METHODS IMPLEMENTATION
	 * ***********************************************************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cart is fetched before onCreateView and onResume, which both need it.
		cart = PersistentState.getInstance().getShoppingCart();
	}

	/**
	 * Retrieves the percentage value from the seekbar.
	 * 
	 * @return Percentage value.
	 */
	private int getSeekbarPercentage() {
		// Reads the live seekbar through the activity, so the value is only available while the
		// layout is attached.
		SeekBar seekbar = (SeekBar) getActivity().findViewById(R.id.seekbar_profit);
		return (seekbar.getProgress());
	}

	/**
	 * Sets the percentage value of the seekbar.
	 * 
	 * @param progress Value of the seekbar between 0 and 100%.
	 */
	private void setSeekbarPercentage(int progress) {
		SeekBar seekbar = (SeekBar) getActivity().findViewById(R.id.seekbar_profit);
		seekbar.setProgress(progress);
		// setProgress only notifies the listener when the value changes, so this explicit call
		// keeps the views updated when the restored value equals the current one.
		updatePriceCalculation(progress, calculationType);
	}

	@Override
	public void onResume() {
		super.onResume();

		/**
		 * Restore seekbar state.
		 */
		Bundle data = getArguments();
		// The seekbar is restored before populateModel so that the first calculation uses the
		// saved percentage.
		if (data != null) {
			setSeekbarPercentage(data.getInt(INTERNAL_STATE_SEEKBAR_PERCENTAGE));
		}

		/**
		 * Populate model.
		 */
		populateModel();
	}

	@Override
	public void onPause() {
		// The current percentage is then written back into the arguments, so the next onResume
		// restores the value the user left.
		super.onPause();

		/**
		 * Store the state of the seekbar.
		 */
		getArguments().putInt(INTERNAL_STATE_SEEKBAR_PERCENTAGE, getSeekbarPercentage());
	}

}
