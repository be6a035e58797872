package dk.telravio.android.control.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import dk.telravio.android.fwk.model.ShoppingCart;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of the database. This class also provides the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "LMeMobil.db";
	/**
	 * Raising this calls onUpgrade, which drops every table. All stored registrations, lines and
	 * carts are lost rather than migrated.
	 */
	private static final int DATABASE_VERSION = 2;

	// cached DAOs, created on first use
	private Dao<MobilScannerGenericRegParmObj, Integer> regObjDao = null;
	private Dao<MobilScannerGenericLine, Integer> regLineDao = null;

	/**
	 * These checked DAOs throw SQLException. The runtime variants below cover the same entity
	 * types but throw unchecked exceptions.
	 */
	private Dao<ShoppingCart, Integer> shoppingCartDao = null;
	private Dao<ShoppingCart.ShoppingCartItem, Integer> shoppingCartItemDao = null;

	private RuntimeExceptionDao<MobilScannerGenericRegParmObj, Integer> regObjRuntimeDao = null;
	private RuntimeExceptionDao<MobilScannerGenericLine, Integer> regLineRuntimeDao = null;
	private RuntimeExceptionDao<ShoppingCart, Integer> shoppingCartRuntimeDao = null;
	private RuntimeExceptionDao<ShoppingCart.ShoppingCartItem, Integer> shoppingCartItemRuntimeDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * This is called when the database is first created. Creates the tables for all stored entities.
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// This override cannot throw SQLException, so failures are rethrown unchecked and opening
		// the database fails.
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, MobilScannerGenericRegParmObj.class);
			TableUtils.createTable(connectionSource, MobilScannerGenericLine.class);
			TableUtils.createTable(connectionSource, ShoppingCart.class);
			TableUtils.createTable(connectionSource, ShoppingCart.ShoppingCartItem.class);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * This is called when the database version is increased. Drops all tables and creates them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(_DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag ignores errors, so a missing table does not stop the drop. oldVersion
			// is not consulted; every upgrade path discards all data.
			TableUtils.dropTable(connectionSource, MobilScannerGenericRegParmObj.class, true);
			TableUtils.dropTable(connectionSource, MobilScannerGenericLine.class, true);
			TableUtils.dropTable(connectionSource, ShoppingCart.class, true);
			TableUtils.dropTable(connectionSource, ShoppingCart.ShoppingCartItem.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(_DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns the Database Access Object (DAO) for the MobilScannerGenericRegParmObj class. It will create it or just give the cached value.
	 */
	public Dao<MobilScannerGenericRegParmObj, Integer> getRegObjDao() throws SQLException {
		// getDao may throw SQLException. After the first success the same instance is returned on
		// every call.
		if (regObjDao == null) {
			regObjDao = getDao(MobilScannerGenericRegParmObj.class);
		}
		return regObjDao;
	}

	public Dao<MobilScannerGenericLine, Integer> getRegLineDao() throws SQLException {
		if (regLineDao == null) {
			regLineDao = getDao(MobilScannerGenericLine.class);
		}
		return regLineDao;
	}

	public Dao<ShoppingCart, Integer> getShoppingCartDao() throws SQLException {
		if (shoppingCartDao == null) {
			shoppingCartDao = getDao(ShoppingCart.class);
		}
		return shoppingCartDao;
	}

	public Dao<ShoppingCart.ShoppingCartItem, Integer> getShoppingCartItemDao() throws SQLException {
		if (shoppingCartItemDao == null) {
			shoppingCartItemDao = getDao(ShoppingCart.ShoppingCartItem.class);
		}
		return shoppingCartItemDao;
	}

	/**
	 * Same lazy caching as the checked getters, but errors surface as unchecked exceptions.
	 */
	public RuntimeExceptionDao<MobilScannerGenericRegParmObj, Integer> getRegObjDataDao() {
		if (regObjRuntimeDao == null) {
			regObjRuntimeDao = getRuntimeExceptionDao(MobilScannerGenericRegParmObj.class);
		}
		return regObjRuntimeDao;
	}

	public RuntimeExceptionDao<MobilScannerGenericLine, Integer> getRegLineDataDao() {
		if (regLineRuntimeDao == null) {
			regLineRuntimeDao = getRuntimeExceptionDao(MobilScannerGenericLine.class);
		}
		return regLineRuntimeDao;
	}

	public RuntimeExceptionDao<ShoppingCart, Integer> getShoppingCartDataDao() {
		if (shoppingCartRuntimeDao == null) {
			shoppingCartRuntimeDao = getRuntimeExceptionDao(ShoppingCart.class);
		}
		return shoppingCartRuntimeDao;
	}

	public RuntimeExceptionDao<ShoppingCart.ShoppingCartItem, Integer> getShoppingCartItemDataDao() {
		if (shoppingCartItemRuntimeDao == null) {
			shoppingCartItemRuntimeDao = getRuntimeExceptionDao(ShoppingCart.ShoppingCartItem.class);
		}
		return shoppingCartItemRuntimeDao;
	}

	/**
	 * Close the database connections and clear the cached runtime exception DAOs.
	 */
	@Override
	public void close() {
		// Only the runtime DAO caches are reset here. The checked Dao fields keep their cached
		// instances across close.
		super.close();
		regObjRuntimeDao = null;
		regLineRuntimeDao = null;
		shoppingCartRuntimeDao = null;
		shoppingCartItemRuntimeDao = null;
	}
}
