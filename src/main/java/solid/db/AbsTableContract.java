/*
 * Implements table creation and dropping through TableHelper, so a subclass only gives its name,
 * columns, constraints and indexed columns; onCreate is a hook that runs after the table and its
 * indexes exist.
 */
package solid.db;

import android.database.sqlite.SQLiteDatabase;

public abstract class AbsTableContract implements TableContact {
    @Override
    public final void create(SQLiteDatabase db) {
        TableHelper.createTable(db, name(), cols(), constraints(), indexes());
        onCreate(db);
    }

    @Override
    public final void drop(SQLiteDatabase db) {
        TableHelper.dropTable(db, name());
    }

    protected void onCreate(SQLiteDatabase db) {
    }

    protected abstract String[] cols();
    protected abstract String[] constraints();
    protected abstract String[] indexes();
}
