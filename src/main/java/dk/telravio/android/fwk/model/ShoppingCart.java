/*
 * Keeps one shopping cart per user name in an ORMLite database: a cart row with a generated id,
 * plus item rows that point back to it through a foreign key and load eagerly into
 * shoppingCartItems. In memory, the products map mirrors those items, keyed by each product's LM
 * number. setCurrentShoppingBasket must run before the map holds stored items; it finds or creates
 * the row for the user and fills the map. Quantity changes edit the mapped item and write it
 * through the foreign collection, and every mutator ends by notifying the registered observers.
 * getPrice totals the map using optional price steps plus an express delivery charge.
 */
package dk.telravio.android.fwk.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import dk.telravio.android.control.database.DatabaseHelper;
import dk.telravio.android.control.database.MobilScannerGenericRegParmObj;
import dk.telravio.android.data.model.Department;
import dk.telravio.android.fwk.ApplicationState;
import dk.telravio.android.fwk.LMPriceUtils;
import dk.telravio.android.fwk.PersistentState;
import dk.telravio.android.json.model.response.MobilPrisTrinInfo;
import dk.telravio.android.json.model.response.ProductEntry;
import dk.telravio.android.json.model.response.UserConfigResponse;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "shoppingCart")
public class ShoppingCart implements Serializable {

	private static final long serialVersionUID = -7889540274074408604L;
	@DatabaseField(generatedId = true)
	private int shoppingCartId;
	/**
	 * Because the collection is eager, ORMLite fills it with the child item rows when the cart row
	 * is read. setCurrentShoppingBasket copies it from that row and then builds the products map
	 * from it.
	 */
	@ForeignCollectionField(eager = true)
	private ForeignCollection<ShoppingCartItem> shoppingCartItems;
	@DatabaseField(canBeNull = false)
	private String userName;
	private MobilScannerGenericRegParmObj regObj;
	/**
	 * Holds one item per LM number, and a second add of the same product raises that item's
	 * quantity instead. LinkedHashMap keeps insertion order, so getProducts and getPrice visit
	 * items in the order they were loaded or added.
	 */
	Map<String, ShoppingCartItem> products = new LinkedHashMap<String, ShoppingCartItem>();

	private transient Collection<ShoppingCartObserver> observers = new ArrayList<ShoppingCartObserver>();
	
	/**
	 * Static method to add shoppingcart to productslist. Used for presentation of shoppingcart
	 */
	public static List<ShoppingCartItem> unionWithShoppingCart(List<ProductEntry> fetchedProducts) {
		// List to update and return to gui
		List<ShoppingCartItem> displayProductList = new ArrayList<>();

		ShoppingCart shoppingCart = PersistentState.getInstance().getShoppingCart();

		// Union selected products
		for (ProductEntry products : fetchedProducts) {
			// Items are matched by LM number. A match shows the cart's own item with its quantity;
			// a miss gets a fresh unsaved item with quantity 0. Example: fetched A and B, with A
			// in the cart at 3, gives [A×3, B×0].
			if (shoppingCart.contains(products)) {
				displayProductList.add(shoppingCart.getProduct(products));
			} else {
				displayProductList.add(new ShoppingCartItem(products, 0));
			}
		}

		return displayProductList;
	}

	public void add(ProductEntry product, float number, Context context, String userName) {
		// Syncing first loads any stored items into products, so the containsKey check below also
		// sees items saved earlier for this user.
		setCurrentShoppingBasket(context, userName);
		String tmpLmNr = product.getLmNumber();
		if (products.containsKey(tmpLmNr)) {
			// The quantity is simply summed, so a negative number lowers it and can take it to
			// zero or below without removing the item.
			products.get(tmpLmNr).add(number);
			try {
				shoppingCartItems.update(products.get(tmpLmNr));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			// A new item is linked to this cart before it is added to the foreign collection, so
			// its shoppingCartId column points at this cart's row.
			ShoppingCartItem sCI = new ShoppingCartItem(product, number);
			sCI.setShoppingCart(this);
			products.put(tmpLmNr, sCI);
			getShoppingCartItems().add(sCI);
			saveUpdateShoppingCart(context, userName);
			setCurrentShoppingBasket(context, userName);
		}
		notifyObservers();
	}

	public void Save(Context ctx, String userName) {
		saveUpdateShoppingCart(ctx, this.userName);
		setCurrentShoppingBasket(ctx, this.userName);
		notifyObservers();
	}

	public void addExistingProduct(String lmNumber, float number) {
		if (products.containsKey(lmNumber)) {
			products.get(lmNumber).add(number);
			try {
				shoppingCartItems.update(products.get(lmNumber));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		notifyObservers();
	}

	public void addObserver(ShoppingCartObserver scO) {
		observers.add(scO);
	}

	/**
	 * checks if the product has been added to the shoppingCart
	 * 
	 * @return true if product has been added
	 */
	public boolean contains(ProductEntry product) {
		return products.containsKey(product.getLmNumber());
	}

	/**
	 * Om prisstigning returnere Sum af price * antal i cart
	 */
	public float getPrice(Map<String, List<MobilPrisTrinInfo>> prisStigning) {
		UserConfigResponse u = ApplicationState.getInstance().getUserConfig();
		float sum = 0;

		for (ShoppingCartItem s : products.values()) {
			double tempSum = 0;
			if (prisStigning != null && prisStigning.containsKey(s.getProduct().getLmNumber())) {
				for (MobilPrisTrinInfo fromList : prisStigning.get(s.getProduct().getLmNumber())) {
					// Each matching step overwrites tempSum, so the last step in list order whose
					// priceAmount is at most the quantity wins. Example: steps (1→10.0) and
					// (10→8.0) with quantity 12 give 8.0×12 = 96. If no step matches, or
					// visIndkoebsPris is false, the line adds 0.
					if (s.getNumber() >= fromList.getPriceAmount() && u.getVisIndkoebsPris()) {
						tempSum = fromList.getPrice();
					}
				}
			} else
				tempSum = LMPriceUtils.getPrice(s.getProduct());
			sum += tempSum * s.getNumber();
		}

		// This is a flat charge, added once per cart rather than per item. It is added even when
		// the cart is empty.
		if (PersistentState.getInstance().isEkspressDeliveryActivated()) {
			Department department = ApplicationState.getInstance().getDepartment();
			if (department != null) {
				sum += department.getDeliveryCharge();
			}
		}

		return sum;
	}

	public ShoppingCartItem getProduct(ProductEntry product) {
		return contains(product) ? products.get(product.getLmNumber()) : null;
	}

	public List<ShoppingCartItem> getProducts() {
		// The list is a copy, so reordering or removing from it does not change the cart.
		return new ArrayList<ShoppingCartItem>(products.values());
	}

	public int getShoppingCartId() {
		return shoppingCartId;
	}

	public ForeignCollection<ShoppingCartItem> getShoppingCartItems() {
		return shoppingCartItems;
	}

	public void setShoppingCartItems(ForeignCollection<ShoppingCartItem> shoppingCartItems) {
		this.shoppingCartItems = shoppingCartItems;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Syncs with the stored cart for the given user and returns this instance, so the call can be
	 * chained.
	 */
	public ShoppingCart load(Context ctx, String userName) {
		setCurrentShoppingBasket(ctx, userName);
		return this;
	}

	private void notifyObservers() {
		// Observers are called in registration order, and null entries are skipped. Adding or
		// removing an observer from inside a callback changes the ArrayList during iteration and
		// throws ConcurrentModificationException.
		for (ShoppingCartObserver obs : observers) {
			if (obs != null)
				obs.shoppingCartChanged();

		}
	}

	public void removeAllProducts() {
		// Only the in-memory map is cleared here; shoppingCartItems is not touched.
		products.clear();
		notifyObservers();
	}

	public void removeObserver(ShoppingCartObserver scO) {
		observers.remove(scO);
	}

	public void removeProduct(ShoppingCartItem scio) {
		// The item is removed from the collection before the map. The map lookup supplies the
		// instance that the collection holds, and that lookup would return null once the map entry
		// is gone.
		shoppingCartItems.remove(products.get(scio.getProduct().getLmNumber()));
		products.remove(scio.getProduct().getLmNumber());
		notifyObservers();
	}

	public void removeProduct(String lmNumber) {
		shoppingCartItems.remove(products.get(lmNumber));
		products.remove(lmNumber);
		notifyObservers();
	}

	public void save(Context ctx) {
		try {
			Dao<ShoppingCart, Integer> shoppingCartDao = new DatabaseHelper(ctx).getShoppingCartDao();
			// createIfNotExists makes sure the row exists, and update then writes the cart's
			// current columns to it.
			shoppingCartDao.createIfNotExists(this);
			shoppingCartDao.update(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void saveUpdateShoppingCart(Context ctx, String userName) {

		DatabaseHelper helper = new DatabaseHelper(ctx);

		try {
			Dao<ShoppingCart, Integer> shoppingCartDao = helper.getShoppingCartDao();
			shoppingCartDao.createOrUpdate(this);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void setCurrentShoppingBasket(Context ctx, String userName2) {
		try {
			Dao<ShoppingCart, Integer> shoppingCartDao = new DatabaseHelper(ctx).getShoppingCartDao();
			// With no row for the user, the cart is inserted, which assigns its generated id. The
			// method then calls itself once, and on that call the query finds the row and takes
			// the loading branch.
			if (shoppingCartDao.queryForEq("userName", userName2).size() == 0) {
				setUserName(userName2);
				shoppingCartDao.create(this);
				setCurrentShoppingBasket(ctx, userName2);
			} else {
				// If several rows share the user name, the last row decides the id and the
				// collection. Items from all of those rows still end up in products, and items
				// with the same LM number replace each other.
				for (ShoppingCart sC : shoppingCartDao.queryForEq("userName", userName2)) {
					this.shoppingCartId = sC.getShoppingCartId();
					this.shoppingCartItems = sC.getShoppingCartItems();
					this.userName = sC.userName;
					for (ShoppingCartItem shopCar : shoppingCartItems) {
						products.put(shopCar.getProduct().getLmNumber(), shopCar);
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void setExistingProduct(String lmNumber, float number) {
		if (products.containsKey(lmNumber)) {
			// Sets the quantity outright, unlike addExistingProduct, which adds to it. An LM
			// number not in the cart changes nothing, but observers are still notified.
			products.get(lmNumber).setNumber(number);
			try {
				shoppingCartItems.update(products.get(lmNumber));
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		notifyObservers();
	}

	/**
	 * Updates the shoppingcart to have the same shoppingcart item.
	 */
	public void updateProduct(ShoppingCartItem item, ProductEntry existingPE) {
		if (products.containsKey(item.getProduct().getLmNumber())) {
			// The replacement keeps the old item's id, quantity and cart but carries existingPE.
			// It stays under the old item's LM number and is written only to the map.
			ShoppingCartItem joined = new ShoppingCartItem(item.getShoppingCartItemId(), existingPE, item.getNumber(),
					item.getShoppingCart());
			products.put(item.getProduct().getLmNumber(), joined);
		}
		notifyObservers();
	}

	@DatabaseTable(tableName = "shoppingCartItem")
	public static class ShoppingCartItem implements Serializable {
		private static final long serialVersionUID = 7867927081617651944L;
		@DatabaseField(generatedId = true, columnName = "shoppingCartItemId")
		private int shoppingCartItemId;
		/**
		 * foreignAutoRefresh makes ORMLite load the owning cart whenever an item row is read.
		 */
		@DatabaseField(columnName = "shoppingCartId", canBeNull = true, foreign = true, foreignAutoRefresh = true)
		private ShoppingCart shoppingCart;
		/**
		 * The product is stored as a serialized blob rather than as its own table, so ProductEntry
		 * must be Serializable.
		 */
		@DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
		private ProductEntry product;
		/**
		 * The quantity is a float, so fractional amounts are allowed.
		 */
		@DatabaseField(canBeNull = false)
		private float number;
		private List<MobilPrisTrinInfo> pricesteps = new ArrayList<>();
		private boolean isHeader = false;

		public ShoppingCartItem() {
			// The no-argument constructor marks the item as a header entry. The database loads
			// stored items through it too; those carry a product, so isHeader reports false.
			this.isHeader = true;
		}

		public ShoppingCartItem(int shoppingCartItemId, ProductEntry product, float number) {
			this.shoppingCartItemId = shoppingCartItemId;
			this.number = number;
			this.product = product;
		}

		public ShoppingCartItem(int shoppingCartItemId, ProductEntry product, float number,
				ShoppingCart shoppingCart) {
			this.shoppingCartItemId = shoppingCartItemId;
			this.number = number;
			this.product = product;
			this.shoppingCart = shoppingCart;
		}

		public ShoppingCartItem(ProductEntry product, float number) {
			// An id of 0 marks the item as unsaved, and ORMLite assigns the generated id when it
			// inserts the row.
			this.shoppingCartItemId = 0;
			this.number = number;
			this.product = product;
		}

		public ShoppingCartItem(ProductEntry product, float number, ShoppingCart shoppingCart) {
			this.shoppingCartItemId = 0;
			this.number = number;
			this.product = product;
			this.shoppingCart = shoppingCart;
		}

		public void add(float number) {
			this.number += number;
		}

		public float getNumber() {
			return number;
		}

		public void setNumber(float number) {
			this.number = number;
		}

		public ProductEntry getProduct() {
			return product;
		}

		public ShoppingCart getShoppingCart() {
			return shoppingCart;
		}

		public void setShoppingCart(ShoppingCart shoppingCart) {
			this.shoppingCart = shoppingCart;
		}

		public int getShoppingCartItemId() {
			return shoppingCartItemId;
		}

		public void setShoppingCartItemId(int shoppingCartItemId) {
			this.shoppingCartItemId = shoppingCartItemId;
		}

		public boolean isHeader() {
			// An item counts as a header only if it was built with the no-argument constructor and
			// still has no product.
			return isHeader && product == null;
		}
	}

	public interface ShoppingCartObserver {

		/**
		 * Called with no details after each cart change, so observers re-read whatever cart state
		 * they need.
		 */
		public void shoppingCartChanged();
	}
}
