/*
 * Builds the order payload by copying every field of an existing OrderSettingsBase into the
 * superclass and attaching the order lines. When the order comes from a store or a delivery place,
 * the delivery address fields are blanked, except for order type "6".
 */
package dk.telravio.android.json.model.request;

import dk.telravio.android.fwk.model.OrderSettingsBase;

import java.util.ArrayList;

// request til server ved afsendelse af ordre
public class OrderRequest extends OrderSettingsBase {
	private ArrayList<OrderLineRequest> orderLines;

	public OrderRequest(OrderSettingsBase orderSettings, ArrayList<OrderLineRequest> orderLines) {
		super(orderSettings.getAccount(), orderSettings.getOrderType(),
				orderSettings.getReference(), orderSettings.getStorenr(), orderSettings.getDeliveryPlaceNr(), 
				orderSettings.getDeliveryTo(), orderSettings.getAddress1(), orderSettings.getAddress2(), 
				orderSettings.getZipcode(), orderSettings.getCityName(), orderSettings.getRemark(),
				orderSettings.getOrderGuid(), orderSettings.getCountry(), orderSettings.getEanLokNr(),
				orderSettings.getDeliverydate(), orderSettings.getAccountString(),
				orderSettings.getPersonReference(), 
				orderSettings.getPhoneNumber()
				);

		// The delivery charge is not a constructor argument, so it is copied separately.
		setDeliveryCharge(orderSettings.getDeliveryCharge());

		// adressefelterne nulstilles ved levering fra varehus eller udleveringssted, undtagen ved ordretype 6
		if ((!"".equals(orderSettings.getStorenr()) || !"".equals(orderSettings.getDeliveryPlaceNr())) && !orderSettings.getOrderType().equals("6")) {
			// Example: storenr "12" with order type "1" clears the address, while storenr and
			// delivery place both "" keep it; a null storenr also counts as set, since it is not
			// equal to "".
			setDeliveryTo("");
			setAddress1("");
			setAddress2("");
			setCountry("");
			setZipcode("");
			setCityName("");
		}

		// The list is kept by reference, so later changes to it show up in this request.
		this.orderLines = orderLines;
	}

	public ArrayList<OrderLineRequest> getOrderLines() {
		return orderLines;
	}

	public void setOrderLines(ArrayList<OrderLineRequest> orderLines) {
		this.orderLines = orderLines;
	}
}
