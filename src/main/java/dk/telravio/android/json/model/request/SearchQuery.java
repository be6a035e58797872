/*
 * Holds the state of a product search: what to search (directory, group, favourite list, free
 * text), the user's filter and sort choices, and the supplier and group lists offered as filter
 * options. The constructor takes the default extent from PersistentState and the default store
 * from the user config. isFiltered compares the current filters against those unfiltered values.
 * Being Serializable, a query can be stored and restored whole; the factory methods start from the
 * constructor defaults and set only the search target.
 */
package dk.telravio.android.json.model.request;

import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.fwk.model.KeyValuePair;

import java.io.Serializable;
import java.util.ArrayList;

// request til server ved hentelse af produkter
public class SearchQuery implements Serializable {

	/**
	 * Fixed version id for serialized instances; changing it makes previously stored instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 4413592631770869686L;

	public enum Sortorder {
		DEFAULT,
		ITEMNUMBER,
		ITEMDESCRIPTION,
		ITEMPRICE
	};

	public enum Extent {
		ALL_PRODUCTS,
		CMARKED_PRODUCTS,
		LOCALLY_STORED_PRODUCTS
	};

	/**
	 * Four display labels in the same order as the Sortorder constants; the array is static and
	 * shared, and its getter returns it as is.
	 */
	public static String sortorderStrArray[] = { "Standard", "Varenummer", "Varetekst", "Pris" };

	private int directoryId;
	private String searchTerm = "";
	private int directoryGroupId;
	private int favouriteListId;
	
	/**
	 * The constructor replaces this initial value with PersistentState's default extent.
	 */
	private Extent filtered_extent = Extent.CMARKED_PRODUCTS; 
	private String filtered_supplier = "";
	private int filtered_directoryGroupId = 0;
	private String filtered_storenr = "";
	private Sortorder filtered_sortby = Sortorder.DEFAULT;
	
	/**
	 * The setters below replace these lists outright instead of copying them; nothing in this
	 * class fills them.
	 */
	private ArrayList<String> availableSuppliers = new ArrayList<String>();
	private ArrayList<KeyValuePair> availableDirectoryGroups = new ArrayList<KeyValuePair>();
	
	
	public SearchQuery() {
		filtered_extent = PersistentState.getInstance().getDefaultExtent();
		
		// make sure we're not checking for userConfig when it's null
		if (ApplicationState.getInstance().getUserConfig() != null) {
			filtered_storenr = ApplicationState.getInstance().getUserConfig().getDefaultDeliveryStoreKey();
		}
	}
	
	/**
	 * True when any filter is off its unfiltered value. For example, extent ALL_PRODUCTS, supplier
	 * "", group 0 and a storenr equal to the user's default store give false, and changing any one
	 * of these gives true.
	 */
	public boolean isFiltered() {
		return filtered_extent != Extent.ALL_PRODUCTS
				|| !filtered_supplier.equals("")
				|| filtered_directoryGroupId != 0
				|| !filtered_storenr.equals(ApplicationState.getInstance().getUserConfig().getDefaultDeliveryStoreKey());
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
	
	public int getFavouriteListId() {
		return favouriteListId;
	}
	
	public String getFilteredSupplier() {
		return filtered_supplier;
	}
	
	public Extent getFilteredExtent() {
		return filtered_extent;
	}

	public String getFilteredStorenr() {
		return filtered_storenr;
	}
	
	public Sortorder getFilteredSortBy() {
		return filtered_sortby;
	}

	public ArrayList<String> getAvailableSuppliers() {
		return availableSuppliers;
	}

	public ArrayList<KeyValuePair> getAvailableDirectoryGroups() {
		return availableDirectoryGroups;
	}
	
	public int getFilteredDirectoryGroupId() {
		return filtered_directoryGroupId;
	}
	
	public String[] getSortorderStrArray() {
		return sortorderStrArray;
	}
	
	public void setFilteredDirectoryGroupId(int id) {
		filtered_directoryGroupId = id;
	}

	public void setAvailableSuppliers(ArrayList<String> suppliers) {
		availableSuppliers = suppliers;
	}

	public void setAvailableDirectoryGroups(ArrayList<KeyValuePair> dirgroups) {
		availableDirectoryGroups = dirgroups;
	}

	public void setFilteredSupplier(String supplier) {
		filtered_supplier = supplier;
	}

	public void setFilteredExtent(Extent extent) {
		filtered_extent = extent;
	}

	public void setFilteredStorenr(String storenr) {
		filtered_storenr = storenr;
	}

	public void setFilteredSortBy(Sortorder sortorder) {
		filtered_sortby = sortorder;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public void setDirectoryId(int directoryId) {
		this.directoryId = directoryId;
	}


	public void setDirectoryGroupId(int directoryGroupId) {
		this.directoryGroupId = directoryGroupId;
	}

	public void setFavouriteListId(int favouriteListId) {
		this.favouriteListId = favouriteListId;
	}
	
	public static SearchQuery createWithFavouriteList(int favouriteListId) {
		SearchQuery query = new SearchQuery();
		query.setFavouriteListId(favouriteListId);
		return query;
	}

	/**
	 * A null storenr keeps the default store set by the constructor; any other value, "" included,
	 * becomes the filtered store.
	 */
	public static SearchQuery createWithDirs(int directoryId, int directoryGroupId, String storenr) {
		SearchQuery query = new SearchQuery();
		query.setDirectoryId(directoryId);
		query.setDirectoryGroupId(directoryGroupId);
		// hvis storenr ikke er null så sætter vi den
		if (storenr != null) {
			query.setFilteredStorenr(storenr);
		}
		return query;
	}

}
