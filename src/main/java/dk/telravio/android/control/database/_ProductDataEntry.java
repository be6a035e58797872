/*
 * Marks an empty serializable class as an OrmLite table named roductDataEntry.
 */
package dk.telravio.android.control.database;

import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "roductDataEntry")
public class _ProductDataEntry implements Serializable {
}
