/*
 * Stores registrations and their lines in two SQLite tables through a writable database that
 * open() takes from the helper and that every other method then uses. Table names, column keys and
 * drop statements come from string resources through the context; only the two recreate statements
 * spell the columns out. Saving a registration checks whether its user name already has a row,
 * updates or inserts that row, and then saves each line, which is itself updated or inserted by
 * its own line id. Reading by user name rebuilds the object and loads its lines with a second
 * query on the registration row id.
 */
package dk.telravio.android.control.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dk.telravio.android.R;
import dk.telravio.android.fwk.LMEnumUtils;

import java.util.ArrayList;

public class _LMeMobilDatabase {

    /**
     * Resolves every table name, column key and drop statement used below from string resources.
     */
    private Context context = null;
    /**
     * Created once in the constructor; open() and close() both go through it.
     */
    private _DatabaseHelper DBHelper;
    /**
     * Null until open() runs, so open() must be called before any query or write method.
     */
    private SQLiteDatabase db;

    public _LMeMobilDatabase(Context ctx) {
        this.context = ctx;

        DBHelper = new _DatabaseHelper(context);
    }

    public void open() throws SQLException {
        db = DBHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database it handed out, but db still holds that reference, so
     * call open() again before further use.
     */
    public void close() {
        DBHelper.close();
    }

    /**
     * Drops the table with the resource statement and recreates it empty; the literal column names
     * here must match the resource keys that the other methods read and write by.
     */
    public void cleanTableRegistration() {
        db.execSQL(context.getString(R.string.DATABASE_TABLE_REGISTRATION_DROP));
        db.execSQL("create table registration (_id integer primary key autoincrement, username text not null, regtype text not null, order_reference text not null, stock_name text not null, stock_id text not null, project_number text not null, discount_name text not null, favorit_list_name text not null);");
    }

    /**
     * Same drop-and-recreate for lines; registration_id links a line to a registration row id, but
     * no foreign key is declared, so nothing in the schema enforces that link.
     */
    public void cleanTableRegLine() {
        db.execSQL(context.getString(R.string.DATABASE_TABLE_REG_LINE_DROP));
        db.execSQL("create table reg_line (_id integer primary key autoincrement, registration_id integer not null,  lm_number text not null, amount text not null, name text not null, picture_url text not null);");
    }

    /**
     * The user name is the lookup key: when a row with it exists, every other column is
     * overwritten, otherwise a new row is inserted. Lines are saved afterwards, one by one, in
     * list order.
     */
    public void addUpdateRegistration(_RegistrationObject item) {
        if (registrationExistOnUserName(item.getUserName())) {
            //update
            ContentValues updateValues = new ContentValues();

            // getRegType() must not be null here, because getValue() is called on it.
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_REGTYPE), item.getRegType().getValue());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_ORDER_REFERENCE), item.getOrderReference());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_STOCK_NAME), item.getStockName());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_STOCK_ID), item.getStockId());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_PROJECT_NUMBER), item.getProjectNumber());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_DISCOUNT_NAME), item.getDiscountName());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_FAVORIT_LIST_NAME), item.getFavoritListName());

            // Matches on user name, and the column is not unique, so every row with this name gets
            // the same values.
            db.update(context.getString(R.string.DATABASE_TABLE_REGISTRATION), updateValues, context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_USER_NAME) + "=?", new String[]{item.getUserName()});

            // In this branch each line keeps the registration id it already carries; nothing here
            // sets it from the row just updated.
            for (int i = 0; i < item.getRegLines().size(); i++) {
                addUpdateRegLine(item.getRegLines().get(i));
            }
        } else {
            //add
            ContentValues insertValues = new ContentValues();

            insertValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_USER_NAME), item.getUserName());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_REGTYPE), item.getRegType().getValue());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_ORDER_REFERENCE), item.getOrderReference());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_STOCK_NAME), item.getStockName());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_STOCK_ID), item.getStockId());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_PROJECT_NUMBER), item.getProjectNumber());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_DISCOUNT_NAME), item.getDiscountName());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_FAVORIT_LIST_NAME), item.getFavoritListName());

            // The row id that insert returns is stored as the registration id of each line. If a
            // not-null column gets null, insert returns -1 without throwing and nothing is stored.
            long registrationRowId = db.insert(context.getString(R.string.DATABASE_TABLE_REGISTRATION), null, insertValues);

            // Example: if insert returned 7, every line is saved with registration id "7"; a line
            // whose own id already exists in reg_line is updated and moved to registration 7, and
            // any other line gets a new row.
            for (int i = 0; i < item.getRegLines().size(); i++) {
                addUpdateRegLine(item.getRegLines().get(i), String.valueOf(registrationRowId));
            }
        }
    }

    /**
     * Public entry point that takes the registration id from the line object itself.
     */
    public void addUpdateRegLine(_RegLineItem item) {
        addUpdateRegLine(item, String.valueOf(item.getRegistrationId()));
    }

    /**
     * Update or insert is chosen by the line's own id. The id column is never written, so an
     * inserted row gets a fresh autoincrement id while the item object keeps its old one.
     */
    private void addUpdateRegLine(_RegLineItem item, String registrationId) {

        if (regLineExistOnRegLineId(item.getId())) {
            //update

            ContentValues updateValues = new ContentValues();

            // The registration id arrives as text; the integer column stores a numeric string such
            // as "7" as the integer 7, and a failed upstream insert passes "-1", which is stored
            // as is.
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_REGISTRATION_ID), registrationId);
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_LM_NUMBER), item.getLmNumber());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_AMOUNT), item.getAmount());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_NAME), item.getName());
            updateValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_PICTURE_URL), item.getPictureUrl());

            db.update(context.getString(R.string.DATABASE_TABLE_REG_LINE), updateValues, context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_ID) + "=?", new String[]{String.valueOf(item.getId())});

        } else {
            //add

            ContentValues insertValues = new ContentValues();

            insertValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_REGISTRATION_ID), registrationId);
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_LM_NUMBER), item.getLmNumber());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_AMOUNT), item.getAmount());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_NAME), item.getName());
            insertValues.put(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_PICTURE_URL), item.getPictureUrl());

            // The new row id is not returned or copied back to the item, so a caller that needs it
            // has to read the lines again.
            db.insert(context.getString(R.string.DATABASE_TABLE_REG_LINE), null, insertValues);

        }
    }

    /**
     * Each line uses its own registration id; an empty list writes nothing.
     */
    public void addUpdateArrayListOfRegLine(ArrayList<_RegLineItem> items) {
        for (int i = 0; i < items.size(); i++) {
            addUpdateRegLine(items.get(i));
        }
    }

    /**
     * The argument is compared with the user name column. On no match the default object comes
     * back: id 0, null user name, regType Ordre, empty strings, stockId 0 and an empty line list.
     */
    public _RegistrationObject getRegistrationObjectByUserName(String customerNumber) {
        _RegistrationObject result = new _RegistrationObject();

        if (registrationExistOnUserName(customerNumber)) {
            Cursor mCursor = db.rawQuery("SELECT * FROM " + context.getString(R.string.DATABASE_TABLE_REGISTRATION) + " WHERE " + context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_USER_NAME) + " =?", new String[]{customerNumber});
            if (mCursor != null && mCursor.getCount() > 0) {
                // If several rows share the name, each one replaces result, so the last row read
                // is the one returned.
                while (mCursor.moveToNext()) {
                    // The line list is loaded by a second query on this row's id while this cursor
                    // is still open.
                    result = new _RegistrationObject(
                            mCursor.getInt(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_ID))), //id
                            mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_USER_NAME))), //userName
                            LMEnumUtils.RegTypes.getRegTypeFromInt(mCursor.getInt(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_REGTYPE)))), //regType
                            mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_ORDER_REFERENCE))), //orderReference
                            mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_STOCK_NAME))), //stockName
                            mCursor.getInt(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_STOCK_ID))), //stockId
                            mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_PROJECT_NUMBER))), //projectNumber
                            mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_DISCOUNT_NAME))), //discountName
                            mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_FAVORIT_LIST_NAME))), //favoritListName
                            getAllRegLineItemsFromRegId(mCursor.getInt(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_ID)))) //regLines
                    );
                }
                mCursor.close();
                return result;
            }
            // Reached when the cursor has no rows; it is closed before the default object is
            // returned.
            mCursor.close();
        }
        return result;
    }

    /**
     * Returns an empty list, not null, when no line has this registration id. The amount text
     * column is read back as a double and the ids as ints.
     */
    public ArrayList<_RegLineItem> getAllRegLineItemsFromRegId(int id) throws SQLException {
        ArrayList<_RegLineItem> result = new ArrayList<_RegLineItem>();

        Cursor mCursor = db.rawQuery("SELECT * FROM " + context.getString(R.string.DATABASE_TABLE_REG_LINE) + " WHERE " + context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_REGISTRATION_ID) + " =?", new String[]{String.valueOf(id)});
        if (mCursor != null && mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                _RegLineItem temp = new _RegLineItem(
                        mCursor.getInt(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_ID))), //id
                        mCursor.getInt(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_REGISTRATION_ID))), //registration_id
                        mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_LM_NUMBER))), //lmNumber
                        mCursor.getDouble(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_AMOUNT))), //amount
                        mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_NAME))), //name
                        mCursor.getString(mCursor.getColumnIndex(context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_PICTURE_URL))) //picture_url
                );

                // Rows are appended in cursor order; the query has no ORDER BY, so that order is
                // whatever SQLite yields.
                result.add(temp);
            }
            mCursor.close();
            return result;
        }
        mCursor.close();
        return result;
    }

    //delete
    public void deleteRegistrationObjectByUserName(String user_name) throws SQLException {
        // Removes every registration row with this user name; lines in reg_line that refer to
        // those rows are left in place.
        db.delete(context.getString(R.string.DATABASE_TABLE_REGISTRATION), context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_USER_NAME) + "=?", new String[]{user_name});
    }

    public void deleteRegLineByRegLineId(int id_regLine) throws SQLException {
        // Removes one line by its own id; when no row matches, nothing is deleted.
        db.delete(context.getString(R.string.DATABASE_TABLE_REG_LINE), context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_ID) + "=?", new String[]{String.valueOf(id_regLine)});
    }

    //validation
    public boolean registrationExistOnUserName(String user_name) {
        // SELECT 1 only counts matches; any count above zero, duplicates included, means the user
        // name exists.
        Cursor mCursor = db.rawQuery("SELECT 1 FROM " + context.getString(R.string.DATABASE_TABLE_REGISTRATION) + " WHERE " + context.getString(R.string.DATABASE_TABLE_REGISTRATION_KEY_USER_NAME) + " =?", new String[]{user_name});
        boolean result = mCursor.getCount() > 0;
        mCursor.close();
        return result;
    }

    public boolean regLineExistOnRegLineId(int id) {
        // Same existence check keyed on the line id, used to choose between update and insert for
        // a line.
        Cursor mCursor = db.rawQuery("SELECT 1 FROM " + context.getString(R.string.DATABASE_TABLE_REG_LINE) + " WHERE " + context.getString(R.string.DATABASE_TABLE_REG_LINE_KEY_ID) + " =?", new String[]{String.valueOf(id)});
        boolean result = mCursor.getCount() > 0;
        mCursor.close();
        return result;
    }



}
