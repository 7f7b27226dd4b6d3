/*
 * Builds SQL text for dropping a table, or for creating one with its columns, constraints and one
 * index per listed column, and runs each statement on the given database.
 */
package solid.db;

import android.database.sqlite.SQLiteDatabase;

import solid.util.L;

public final class TableHelper {
    private static final String TAG = "SQLite";

    public static void dropTable(SQLiteDatabase db, String tableName) {
        String dropSql = "DROP TABLE IF EXISTS " + tableName;
        if (L.enable()) {
            L.v(TAG, "drop table " + tableName + " SQL: " + dropSql);
        }
        db.execSQL(dropSql);
    }

    public static void createTable(SQLiteDatabase db, String tableName, String[] cols,
                                   String[] constraints, String[] indexCols) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(tableName).append(" (");
        // cols holds alternating column names and column types
        for (int i = 0; i < cols.length; i += 2) {
            // A comma goes before every pair after the first, e.g. {"id","INTEGER","name","TEXT"}
            // yields "id INTEGER, name TEXT".
            if (i > 0) {
                sb.append(", ");
            }
            // An odd-length cols array fails here with ArrayIndexOutOfBoundsException.
            sb.append(cols[i]).append(" ").append(cols[i + 1]);
        }

        // Constraints follow the columns, each with its own leading comma; null means none.
        if (constraints != null) {
            for (String constraint : constraints) {
                sb.append(", ");
                sb.append(constraint);
            }
        }

        sb.append(")");

        if (L.enable()) {
            L.v(TAG, "create table " + tableName + " SQL: " + sb.toString());
        }

        db.execSQL(sb.toString());

        if (indexCols != null && indexCols.length > 0) {
            for (String col : indexCols) {
                // The builder is reused, so it is cleared of the previous statement before each
                // index.
                sb.setLength(0);

                sb.append("CREATE INDEX ").append(getIndexName(tableName, col)).append(" ON ");
                sb.append(tableName).append(" (").append(col).append(")");

                if (L.enable()) {
                    L.v(TAG, "create index for table " + tableName + " SQL: " + sb.toString());
                }

                db.execSQL(sb.toString());
            }
        }
    }

    /**
     * For table "user" and column "name" this gives "idx_user_name", so index names are unique per
     * table and column.
     */
    public static String getIndexName(String tableName, String colName) {
        return "idx_" + tableName + "_" + colName;
    }

    private TableHelper() {
    }
}
