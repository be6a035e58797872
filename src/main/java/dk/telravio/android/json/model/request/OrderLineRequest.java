/*
 * Immutable order line sent to the server when an order is submitted, holding line number, product
 * number, description, unit, amount and list price, all fixed in the constructor and exposed only
 * through getters.
 */
package dk.telravio.android.json.model.request;

// sendes til server ved afsendelse af odre
public class OrderLineRequest {
	
	private final int lineNr;
	private final String productNr;
	private final String description;
	private final String unit;
	/**
	 * Amount is a double, so fractional quantities can be sent.
	 */
	private final double amount;
	private final double listPrice;

	public OrderLineRequest(int lineNr, String productNr, String description,
			String unit, double amount, double listPrice) {
		super();
		this.lineNr = lineNr;
		this.productNr = productNr;
		this.description = description;
		this.unit = unit;
		this.amount = amount;
		this.listPrice = listPrice;
	}

	public double getAmount() {
		return amount;
	}

	public String getDescription() {
		return description;
	}

	public int getLineNr() {
		return lineNr;
	}

	public double getListPrice() {
		return listPrice;
	}

	public String getProductNr() {
		return productNr;
	}

	public String getUnit() {
		return unit;
	}
	

}
