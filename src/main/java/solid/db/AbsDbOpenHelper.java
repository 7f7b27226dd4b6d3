/*
 * Adapts SQLiteOpenHelper so a subclass only supplies its list of tables. Creating the database
 * creates every table, and any version change, up or down, drops every table and recreates it,
 * discarding all stored rows. The table list is read once, inside the constructor, and reused by
 * every later create and drop.
 */
package solid.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

import solid.util.L;

public abstract class AbsDbOpenHelper extends SQLiteOpenHelper {
    private static final String TAG = "AbsDbOpenHelper";

    private String name;
    private TableContact[] tableContacts;

    public AbsDbOpenHelper(Context context, String name, int version) {
        // The cursor factory must come from a static method because it is evaluated inside the
        // super call, before the instance exists; each query gets a plain SQLiteCursor.
        super(context, name, createCursorFactory(), version);
        this.name = name;
        // getTables runs here, from the base constructor, so it must not rely on fields the
        // subclass constructor has not yet set; a null result makes createTables and dropTables
        // throw.
        tableContacts = getTables();
    }

    private static SQLiteDatabase.CursorFactory createCursorFactory() {
        return new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
                                    String editTable, SQLiteQuery query) {
                return new SQLiteCursor(masterQuery, editTable, query);
            }
        };
    }

    protected abstract TableContact[] getTables();

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (L.enable()) {
            L.i(TAG, "create db " + name);
        }

        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (L.enable()) {
                L.i(TAG, "upgrade db " + name + " from " + oldVersion + " to " + newVersion);
            }

            // Dropping comes first because the CREATE TABLE statements would fail on tables that
            // still exist; an exception is only logged, so opening continues with whatever tables
            // remain.
            dropTables(db);
            createTables(db);
        } catch (Exception e) {
            L.e(TAG, "upgrade db error: " + e.toString());
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            if (L.enable()) {
                L.i(TAG, "downgrade db " + name + " from " + oldVersion + " to " + newVersion);
            }

            dropTables(db);
            createTables(db);
        } catch (Exception e) {
            L.e(TAG, "downgrade db error: " + e.toString());
        }
    }

    protected String getName() {
        return name;
    }

    private void createTables(SQLiteDatabase db) {
        // Tables are handled in array order, so a table that depends on another should come after
        // it.
        for (TableContact table : tableContacts) {
            if (L.enable()) {
                L.i(TAG, "create table " + table.name());
            }
            table.create(db);
        }
    }

    private void dropTables(SQLiteDatabase db) {
        for (TableContact table : tableContacts) {
            if (L.enable()) {
                L.i(TAG, "drop table " + table.name());
            }
            table.drop(db);
        }
    }
}
