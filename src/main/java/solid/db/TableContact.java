/*
 * Contract for one table: a non-null name, plus create and drop actions.
 */
package solid.db;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

public interface TableContact {
    @NonNull
    String name();
    void create(SQLiteDatabase db);
    void drop(SQLiteDatabase db);
}
