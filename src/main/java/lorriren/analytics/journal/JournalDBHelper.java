/*
 * SQLite helper for the journal database, which holds the events table. Each insert writes one
 * serialized event row. Reads return every row ordered by row id, and deletes remove rows from the
 * oldest end, either a fixed count or every row up to a given id. Uploads can therefore delete
 * exactly the rows they sent. The file name depends on the current process, so a process other
 * than the main one keeps its own file.
 */
package lorriren.analytics.journal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.File;

import solid.db.AbsDbOpenHelper;
import solid.db.TableContact;
import solid.util.DigestUtils;
import solid.util.OsUtils;

public class JournalDBHelper extends AbsDbOpenHelper {

    private static final int DB_VERSION = 1;


    private static final String DB_NAME_SUFFIX = "journal.db";

    private final Context context;

    public JournalDBHelper(Context context) {
        // The name is computed statically because it must be passed to the superclass constructor
        // before any field is set.
        super(context, getDatabaseName(context), DB_VERSION);
        this.context = context;
    }

    @Override
    protected TableContact[] getTables() {
        return new TableContact[]{
                new EventsTable()
        };
    }

    /**
     * 注意：只在特性情况下使用，如删除文件、评估文件大小。
     */
    public File getDBFile() {
        // Resolves the helper's database name to its full path in the app's database directory.
        return context.getDatabasePath(getDatabaseName());
    }

    public boolean insertEvent(long sessionId, String eventId, String content) {
        boolean result = false;

        ContentValues values = new ContentValues();
        values.put(EventsTable.COL_SESSION_ID, sessionId);
        values.put(EventsTable.COL_EVENT_ID, eventId);
        values.put(EventsTable.COL_CONTENT, content);
        // insert returns the new row id or -1 on error, so a positive result means the row was
        // written.
        if (this.getWritableDatabase().insert(EventsTable.NAME, null, values) > 0) {
            result = true;
        }

        return result;
    }

    public Cursor queryAllEvents() {
        // Returns every row's id and content, oldest first; the caller must close the cursor.
        return this.getWritableDatabase().query(EventsTable.NAME, new String[]{BaseColumns._ID, EventsTable.COL_CONTENT}, null, null, null, null, BaseColumns._ID);
    }

    public int queryAllEventsCount() {
        int count = 0;
        // Counts by querying the id of every row and taking the cursor size.
        Cursor cursor = this.getReadableDatabase().query(EventsTable.NAME, new String[]{BaseColumns._ID}, null, null, null, null, null);
        if (null != cursor) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    public boolean deleteOldestEvents(int count) {
        boolean result = true;

        try {
            // Removes up to count rows with the smallest ids; with fewer rows all of them go, so
            // count 100 on 40 rows empties the table. SQL errors are logged and reported as false.
            String sql = "DELETE FROM " + EventsTable.NAME + " WHERE _id IN ( SELECT _id FROM " + EventsTable.NAME
                    + " ORDER BY _id LIMIT " + count + ")";
            this.getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    public boolean deleteOldestEvents(long rowId) {
        boolean result = true;

        try {
            // Removes every row whose id is at most rowId. With rowId 57, row 58 and later rows,
            // inserted after the batch was read, survive.
            String sql = "DELETE FROM " + EventsTable.NAME + " WHERE _id IN ( SELECT _id FROM " + EventsTable.NAME
                    + " WHERE _id<=" + rowId + ")";
            this.getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    private static String getDatabaseName(Context context) {
        String name = null;
        String processName = OsUtils.getCurrentProcessName(context);
        String packageName = context.getPackageName();
        // The main process, or an unknown process name, uses the plain name. Any other process
        // gets a digest of its process name as a prefix plus a hyphen, so processes do not share
        // one file.
        if (TextUtils.isEmpty(processName) || processName.equals(packageName)) {
            name = DB_NAME_SUFFIX;
        } else {
            name = DigestUtils.getStringMd5(processName) + "-" + DB_NAME_SUFFIX;
        }
        return name;
    }
}
