/*
 * Schema contract for the journal's events table, which the journal database helper registers.
 * Each row holds an auto-increment row id, the session id, an event id string and the serialized
 * event JSON.
 */
package lorriren.analytics.journal;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;

import solid.db.AbsTableContract;

public class EventsTable extends AbsTableContract {

    public static final String NAME = "events";

    public static final String COL_SESSION_ID = "session_id";
    public static final String COL_EVENT_ID = "event_id";
    public static final String COL_CONTENT = "content";

    @Override
    @NonNull
    public String name() {
        return NAME;
    }

    @Override
    protected String[] cols() {
        // Alternating column names and column types. The auto-increment row id is what the
        // oldest-first deletes and the upload cut-off both rely on.
        return new String[]{
                BaseColumns._ID, "INTEGER PRIMARY KEY AUTOINCREMENT",
                COL_SESSION_ID, "INTEGER NOT NULL",
                COL_EVENT_ID, "TEXT NOT NULL",
                COL_CONTENT, " TEXT",
        };
    }

    @Override
    protected String[] constraints() {
        // No constraints or indexes are declared, so the table has only its primary key on the row
        // id.
        return null;
    }

    @Override
    protected String[] indexes() {
        return null;
    }
}
