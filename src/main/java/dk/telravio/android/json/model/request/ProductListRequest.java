/*
 * Flattens a SearchQuery into the fields of a product list request. The filter extent has at most
 * one effect. Central-warehouse products set onlyCentralWarehouse, locally stored products copy
 * the filtered store number into department, and all products leave both at their defaults.
 */
package dk.telravio.android.json.model.request;

// request til server ved hentning af produktliste
public class ProductListRequest implements Cloneable {

	private int directoryId = 0;
	private String searchTerm = "";
	private int directoryGroupId = 0;
	private int favouriteListId = 0;
	private String department = "";
	private String deliveryName = "";
	private boolean onlyCentralWarehouse = false;

	public ProductListRequest(SearchQuery sq) {
		directoryId = sq.getDirectoryId();
		directoryGroupId = sq.getDirectoryGroupId();
		searchTerm = sq.getSearchTerm();
		favouriteListId = sq.getFavouriteListId();

		if (sq.getFilteredExtent() == SearchQuery.Extent.CMARKED_PRODUCTS)
			onlyCentralWarehouse = true;
		else if (sq.getFilteredExtent() == SearchQuery.Extent.LOCALLY_STORED_PRODUCTS)
			department = sq.getFilteredStorenr();

		deliveryName = sq.getFilteredSupplier();
		// A non-zero filtered group overrides the query's own group: group 5 with filter 9 sends
		// 9, and with filter 0 sends 5.
		if (sq.getFilteredDirectoryGroupId() != 0) {
			directoryGroupId = sq.getFilteredDirectoryGroupId();
		}
	}

	public int getDirectoryId() {
		return directoryId;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public int getDirectoryGroupId() {
		return directoryGroupId;
	}

	public String getDepartment() {
		return department;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public boolean getOnlyCentralWarehouse() {
		return onlyCentralWarehouse;
	}

	public int getFavouriteListId() {
		return favouriteListId;
	}
}
