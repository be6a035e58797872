/*
 * Keeps one process-wide store of login, express-delivery, search-extent and filter settings in
 * SharedPreferences, and owns the loaded message list and shopping cart. initialize supplies the
 * preferences and Context and runs loadData; until then every preference write is skipped because
 * preferences is null. Setters change the in-memory fields and then either write their own keys or
 * call saveData. saveData writes the preference keys, saves both models and finally reruns
 * loadData, so memory is re-read from storage after every full save. loadData also applies the
 * express-delivery rules to the extent and filter department.
 */
package dk.telravio.android.fwk;

import android.content.Context;
import android.content.SharedPreferences;

import dk.telravio.android.fwk.model.MessageList;
import dk.telravio.android.fwk.model.ShoppingCart;
import dk.telravio.android.fwk.model.UserCredentials;
import dk.telravio.android.json.model.request.SearchQuery;

public class PersistentState
{

	/**
	 * The key strings, not the constant names, are what is stored, so changing a string loses any
	 * value already saved under it.
	 */
	private static final String KEY_DEFAULTEXTENT = "KEY_DEFAULT_EXTENT";
	private static final String	KEY_USERNAME		= "KEY_USERNAME";
	private static final String	KEY_PASSWORD		= "KEY_PASSWORD";
	private static final String KEY_EKSPRES_STATUS = "KEY_EKSPRES_STATUS";
	private static final String KEY_EKSPRESS_DELIVERY_ADDRESS = "KEY_EKSPRESS_DEPARTMENT_ADDRESS";
	private static final String KEY_EKSPRESS_DELIVERY_PERSONREF = "KEY_EKSPRESS_DEPARTMENT_PERSONREF";
	private static final String KEY_EKSPRESS_DELIVERY_PHONE = "KEY_EKSPRESS_DEPARTMENT_PHONE";
	private static final String KEY_EKSPRESS_DEPARTMENT = "KEY_EKSPRESS_DEPARTMENT";
	private static final String KEY_FILTER_DEPARTMENT = "KEY_FILTER_DEPARTMENT";

	private SharedPreferences	preferences = null;

	/**
	 * Created eagerly when the class loads; getInstance returns this same object on every call.
	 */
	private static PersistentState	instance	= new PersistentState();

	private Context			context;
	private MessageList		messageList;
	private ShoppingCart 	shoppingCart;
	/**
	 * True until the first loadData run, so the cart observer that calls saveData is attached only
	 * once.
	 */
	private boolean isFirst 						= true;

	private String			username 				= "";
	private String			password;
	private boolean			EkspressDeliveryActivated 	= false;
	private String			department 					= null;

	private String			ekspressDeliveryAddress;
	private String 			ekspressPersonRef;
	private String 			ekspressPhoneNumber;

	private static final SearchQuery.Extent DEFAULT_EXTENT = SearchQuery.Extent.CMARKED_PRODUCTS;

	private SearchQuery.Extent searchextent = DEFAULT_EXTENT;
	private String filterDepartment;

	private PersistentState()
	{
		// do nothing
	}

	/**
	 * Must run before the other methods can persist anything; it loads stored values at once, so
	 * the fields reflect storage afterwards.
	 */
	public synchronized void initialize(Context context, SharedPreferences preferences)
	{
		this.preferences = preferences;
		this.context = context;
		this.loadData();
	}

	public static PersistentState getInstance()
	{
		return instance;
	}

	/**
	 * Writes only the extent, as the ordinal of getDefaultExtent, and uses commit so the value is
	 * on disk when the call returns.
	 */
	public synchronized void save_defaultextent(){
		if (null != preferences)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(KEY_DEFAULTEXTENT, this.getDefaultExtent().ordinal());
			editor.commit();
		}
	}

	/**
	 * Writes every preference key except KEY_EKSPRESS_DEPARTMENT, which only setEkspresDelivery
	 * writes, and uses apply so the disk write happens in the background.
	 */
	private void saveData()
	{
		if (null != preferences)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(KEY_USERNAME, this.username);
			editor.putString(KEY_PASSWORD, this.password);

			editor.putInt(KEY_DEFAULTEXTENT, this.getDefaultExtent().ordinal());
			editor.putBoolean(KEY_EKSPRES_STATUS, EkspressDeliveryActivated);

			editor.putString(KEY_FILTER_DEPARTMENT, filterDepartment);

			editor.putString(KEY_EKSPRESS_DELIVERY_ADDRESS, ekspressDeliveryAddress);
			editor.putString(KEY_EKSPRESS_DELIVERY_PERSONREF, ekspressPersonRef);
			editor.putString(KEY_EKSPRESS_DELIVERY_PHONE, ekspressPhoneNumber);

			editor.apply();
		}
		// Model save failures are ignored, so one failing save does not stop the other save or the
		// reload below.
		try
		{
			if (null != messageList)
				this.messageList.save(context);
		}
		catch (Exception e)
		{

		}

		try
		{
			if (null != shoppingCart)
				this.shoppingCart.save(context);
		}
		catch (Exception e)
		{

		}


		// Reloading replaces messageList and shoppingCart with new instances read back from
		// storage and reapplies the express rules in loadData.
		loadData();
	}

	private void loadData()
	{
		if (null != preferences)
		{
			// SharedPreferences treats a null putString as removing the key, so after credentials
			// are saved as null these reads yield empty strings.
			this.username = preferences.getString(KEY_USERNAME, "");
			this.password = preferences.getString(KEY_PASSWORD, "");

			EkspressDeliveryActivated = preferences.getBoolean(KEY_EKSPRES_STATUS, false);
			department = preferences.getString(KEY_EKSPRESS_DEPARTMENT, "");

			this.ekspressDeliveryAddress = preferences.getString(KEY_EKSPRESS_DELIVERY_ADDRESS, "");
			this.ekspressPersonRef = preferences.getString(KEY_EKSPRESS_DELIVERY_PERSONREF, "");
			this.ekspressPhoneNumber = preferences.getString(KEY_EKSPRESS_DELIVERY_PHONE, "");

			// The extent is stored as an enum ordinal, so reordering SearchQuery.Extent changes
			// what stored numbers mean, and a stored number outside values() throws here.
			int val = preferences.getInt(KEY_DEFAULTEXTENT, DEFAULT_EXTENT.ordinal());
			searchextent = SearchQuery.Extent.values()[val];
			filterDepartment = preferences.getString(KEY_FILTER_DEPARTMENT, null);
		}

		// Express delivery without a department is switched off: setEkspresDelivery(false, null)
		// commits the flag as false and sets the extent to ALL_PRODUCTS.
		if(EkspressDeliveryActivated && department.isEmpty()) {
			setEkspresDelivery(false, null);
		}

		// With express active, the extent and filter are overridden. For example, a stored
		// ALL_PRODUCTS with the flag true and department "D1" loads as LOCALLY_STORED_PRODUCTS
		// filtered on "D1", and that extent is committed back.
		if(EkspressDeliveryActivated) {
			searchextent = SearchQuery.Extent.LOCALLY_STORED_PRODUCTS;
			filterDepartment = department;
			save_defaultextent();
		}

		// MessageList.load returns a fresh empty list when the file cannot be read, so messageList
		// is non-null after this line.
		this.messageList = MessageList.load(context);
		this.messageList.notifyObservers();
		LMLogger.d("EXAMPLESHOP", "Antal info beskeder: " + messageList.getNumerOfMessages());
		// A new cart is created on every load and filled from storage for the current username.
		this.shoppingCart = new ShoppingCart();
		this.shoppingCart.load(this.context, username);

		if(isFirst) {
			isFirst = false;
			shoppingCart.addObserver(new ShoppingCart.ShoppingCartObserver() {
				@Override
				public void shoppingCartChanged() {

					PersistentState.this.saveData();
				}
			});
		}
	}

	public MessageList getMessageList()
	{
		return this.messageList;
	}

	/**
	 * Returns null when either part is null or empty, so null means no login stored; isLoginStored
	 * relies on this.
	 */
	public UserCredentials getUserCredentials()
	{
		if (this.username == null || this.password == null || "".equals(this.username) || "".equals(this.password))
		{
			return null;
		}
		else
		{
			return new UserCredentials(this.username, this.password);
		}
	}

	/**
	 * Stores null for both parts; after saveData's reload the fields become empty strings, which
	 * getUserCredentials still reports as null.
	 */
	public void clearUserCredentials() {
		setUserCredentials(new UserCredentials(null, null));
	}


	/**
	 * A null argument clears both fields, as clearUserCredentials does. Every call runs a full
	 * saveData, which also saves both models.
	 */
	public void setUserCredentials(UserCredentials credentials) {
		if(credentials != null) {
			this.username = credentials.getUsername();
			this.password = credentials.getPassword();
		}else{
			this.username = null;
			this.password = null;
		}
		this.saveData();
	}

	/**
	 * Writes only the three address keys, with commit, without the full saveData cycle.
	 */
	public void setEkspressDeliveryAddress(String ekspressDeliveryAddress, String personRef, String phone) {

		this.ekspressDeliveryAddress = ekspressDeliveryAddress;
		this.ekspressPersonRef = personRef;
		this.ekspressPhoneNumber = phone;

		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(KEY_EKSPRESS_DELIVERY_ADDRESS, ekspressDeliveryAddress);
			editor.putString(KEY_EKSPRESS_DELIVERY_PERSONREF, personRef);
			editor.putString(KEY_EKSPRESS_DELIVERY_PHONE, phone);

			editor.commit();
		}
	}

	public String getEkspressDeliveryAddress() {
		return this.ekspressDeliveryAddress;
	}

	/**
	 * Writes the department under both the express and the filter key, so a later loadData sees
	 * them consistently. The extent becomes LOCALLY_STORED_PRODUCTS when activated and
	 * ALL_PRODUCTS otherwise, and save_defaultextent commits it separately.
	 */
	public void setEkspresDelivery(boolean activated, String department) {
		EkspressDeliveryActivated = activated;
		this.department = department;

		filterDepartment = department;

		if(activated) {
			searchextent = SearchQuery.Extent.LOCALLY_STORED_PRODUCTS;
		} else {
			searchextent = SearchQuery.Extent.ALL_PRODUCTS;
		}

		if (null != preferences) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(KEY_EKSPRES_STATUS, EkspressDeliveryActivated);
			editor.putString(KEY_EKSPRESS_DEPARTMENT, this.department);
			editor.putString(KEY_FILTER_DEPARTMENT, this.department);

			editor.commit();
		}

		save_defaultextent();
	}

	public String getDepartment() {
		return department;
	}

	public String getPhoneNumber() {
		return this.ekspressPhoneNumber;
	}

	public String getEkspressPersonRef() {
		return this.ekspressPersonRef;
	}

	public boolean isEkspressDeliveryActivated() { return this.EkspressDeliveryActivated; }


	/**
	 * saveData reloads afterwards. For example, setFilterDepartment("X") while express delivery is
	 * active for "D1" stores "X", but loadData then sets the field back to "D1".
	 */
	public void setFilterDepartment(String filterDepartment) {
		this.filterDepartment = filterDepartment;


		this.saveData();
	}

	public void setEkspressPhoneNumber(String ekspressPhoneNumber) {
		this.ekspressPhoneNumber = ekspressPhoneNumber;
		this.saveData();
	}

	public void setEkspressPersonRef(String ekspressPersonRef) {
		this.ekspressPersonRef = ekspressPersonRef;
		this.saveData();
	}

	public String getFilterDepartment() { return this.filterDepartment; }

	public boolean isLoginStored(){
		return (getUserCredentials() != null);
	}

	/**
	 * Reloads the cart from storage on each call, using this object's username or, when that is
	 * null or empty, the user name from ApplicationState; with neither, the held cart is returned
	 * unchanged.
	 */
	public ShoppingCart getShoppingCart() {
		if(username != null && !username.isEmpty()) {
			shoppingCart.load(this.context, username);
		} else if(ApplicationState.getInstance().getUserName() != null && !ApplicationState.getInstance().getUserName().isEmpty()) {
			shoppingCart.load(this.context, ApplicationState.getInstance().getUserName());
		}
		return shoppingCart;
	}

	/**
	 * Replaces the held cart without saving; the next loadData replaces it again.
	 */
	public void setShoppingCart(ShoppingCart cart) {
		shoppingCart = cart;
	}

	public SearchQuery.Extent getDefaultExtent()
	{
		if(searchextent == null) {
			return DEFAULT_EXTENT;
		} else {
			return searchextent;
		}
	}

	/**
	 * Changes memory only; save_defaultextent or saveData persists it, and loadData overrides it
	 * while express delivery is active.
	 */
	public void setDefaultExtent(SearchQuery.Extent extent)
	{
		searchextent = extent;
	}

	public void clearEkspressDelivery() {
		this.setEkspresDelivery(false, null);
		this.setEkspressDeliveryAddress(null, null, null);
	}

	/**
	 * Each setter called here persists on its own, so storage is written several times before the
	 * final saveData. The message list and cart are emptied in memory first, so the following
	 * saves write them out empty.
	 */
	public void clear() {
		this.messageList.clear();
		this.setDefaultExtent(DEFAULT_EXTENT);
		this.shoppingCart.removeAllProducts();
		this.setUserCredentials(null);
		this.setEkspresDelivery(false, null);
		this.setFilterDepartment(null);
		this.setEkspressDeliveryAddress(null, null, null);

		this.saveData();
	}
}
