/*
 * Manages an older SQLite schema with two tables, registration and reg_line, created from the SQL
 * constants in this class. The database name, version, log tag and drop statements come from
 * string resources rather than constants. Any version change logs the old and new versions, drops
 * both tables and recreates them, so all stored rows are lost.
 */
package dk.telravio.android.control.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dk.telravio.android.R;

public class _DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * The context is kept so onUpgrade can read its log and drop strings from resources.
	 */
	private Context context;
	
	// Database creation sql statement
	public static final String DATABASE_CREATE_REGISTRATION = "create table registration (_id integer primary key autoincrement, username text not null, regtype text not null, order_reference text not null, stock_name text not null, stock_id text not null, project_number text not null, discount_name text not null, favorit_list_name text not null);";
	/**
	 * registration_id links a line to registration._id only by value, since the SQL declares no
	 * foreign key constraint.
	 */
	public static final String DATABASE_CREATE_REG_LINE = "create table reg_line (_id integer primary key autoincrement, registration_id integer not null,  lm_number text not null, amount text not null, name text not null, picture_url text not null);";
	private static final String DATABASE_TABLE_REGISTRATION = "registration";
	private static final String DATABASE_TABLE_REG_LINE = "reg_line";

	public _DatabaseHelper(Context context) {
		// The version is a string resource parsed as an int, so any non-numeric value throws
		// NumberFormatException when the helper is constructed.
		super(context, context.getString(R.string.DATABASE_NAME), null, Integer.parseInt(context.getString(R.string.DATABASE_VERSION)));
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_REGISTRATION);
		database.execSQL(DATABASE_CREATE_REG_LINE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With versions 1 and 2, the message reads "<first> 1 <second> 2 <third>", each part
		// separated by single spaces.
		Log.w(context.getString(R.string.TAG), context.getString(R.string.DATABASE_UPGRADE_FIRST_MSG) + " " + oldVersion + " " + context.getString(R.string.DATABASE_UPGRADE_SECOUND_MSG) + " " + newVersion + " " + context.getString(R.string.DATABASE_UPGRADE_THIRD_MSG));
		db.execSQL(context.getString(R.string.DATABASE_TABLE_REGISTRATION_DROP));
		db.execSQL(context.getString(R.string.DATABASE_TABLE_REG_LINE_DROP));
		// Recreating runs only after both drops, so the new tables start empty.
		onCreate(db);
	}

}
