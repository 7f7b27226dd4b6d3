/*
 * Persists journal events as JSON rows and builds upload batches from them. Adding an event wraps
 * it with the current session id, a random event id and a timestamp, inserts it, then trims the
 * oldest rows if the database file is too large. Building a batch reads every row into one object
 * holding the user properties and an events array. The batch is returned with the last row id
 * read, which onOutputSuccess later uses to delete exactly the sent rows. User properties are
 * cached under a lock, shared between the thread that updates them and the sender thread that
 * builds batches.
 */
package lorriren.analytics.journal;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Pair;

import lorriren.analytics.framework.entities.Property;
import lorriren.analytics.framework.entities.UserProperty;
import lorriren.analytics.framework.platforms.AnalyticsContext;
import lorriren.model.AppModel;

import java.io.File;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solid.util.L;

public class JournalStorage {

    private static final String TAG = "JournalStorage";

    /**
     * Three megabytes: each insert made while the file is at or over this size deletes the
     * ABANDON_COUNT oldest rows.
     */
    private static final long STORAGE_FILE_MAX_SIZE = 3L * 1024 * 1024;
    private static final int ABANDON_COUNT = 100;

    private final AnalyticsContext context;
    private final JournalDBHelper dbHelper;
    private final File dbFile;
    private final AppModel appModel;

    /**
     * Guards userPropertyObj, which updateUserProperty writes and outputAllEvents reads and fills
     * lazily from different threads.
     */
    private final Object lock = new Object();
    private JSONObject userPropertyObj = null;

    public JournalStorage(AnalyticsContext context, AppModel appModel) {
        this.context = context;
        this.dbHelper = new JournalDBHelper(context.getApp());
        this.dbFile = dbHelper.getDBFile();
        this.appModel = appModel;
    }

    public void printDebugInfo() {
        L.d(TAG, "db size: " + dbFile.length());
    }

    public void updateUserProperty(UserProperty userProperty) {
        // A null update is ignored and leaves the cached object unchanged.
        if (userProperty != null) {
            synchronized (lock) {
                userPropertyObj = userProperty.toJSON();
            }
        }
    }

    public void addEvent(String event, Property eventProperty) {
        // The session id is the app model's EnterForegroundTime value at insert time.
        long sessionId = getSessionId();
        String eventId = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis();
        JSONObject journalJson = buildEvent(sessionId, eventId, timestamp, event, eventProperty);
        // If the JSON build fails, the event is dropped with a log and nothing is inserted.
        if (journalJson == null) {
            L.e(TAG, "build event failed: " + event);
            return;
        }
        dbHelper.insertEvent(sessionId, eventId, journalJson.toString());
        // The size check runs after the insert, so the file can pass the limit by one row before
        // trimming starts.
        tryAdjustStorageSize();
    }

    public Pair<JSONObject, Long> outputAllEvents() {
        Pair<JSONObject, Long> res = null;
        Cursor cursor = null;
        JSONArray eventsArray = new JSONArray();
        try {
            cursor = dbHelper.queryAllEvents();
            if (cursor != null) {
                long lastRowId = 0;
                while (cursor.moveToNext()) {
                    try {
                        // Rows arrive ordered by id, so the last row's id is the largest read:
                        // rows 3 to 57 give 57. It is taken before parsing, so even an unparsable
                        // last row sets the cut-off.
                        if (cursor.isLast()) {
                            lastRowId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                        }
                        String content = cursor.getString(cursor.getColumnIndex(EventsTable.COL_CONTENT));
                        // Empty or unparsable rows are skipped but stay below the cut-off, so a
                        // successful upload deletes them as well.
                        if (!TextUtils.isEmpty(content)) {
                            JSONObject eventObj = new JSONObject(content);
                            eventsArray.put(eventObj);
                        }
                    } catch (Throwable error) {
                        error.printStackTrace();
                        L.d(TAG, "queryAllEvents error " + error.getMessage());
                    }
                }
                // With no usable event the result is null, which doSend treats as nothing to send;
                // the rows remain.
                if (eventsArray.length() == 0) {
                    L.d(TAG, "queryAllEvents empty");
                    return res;
                }
                synchronized (lock) {
                    // Until an update arrives, the user property is fetched from the context once
                    // and cached; this runs on the sender thread, as the context's worker-thread
                    // annotation expects.
                    if (userPropertyObj == null) {
                        userPropertyObj = context.getUserProperty().toJSON();
                    }
                }
                JSONObject eventsObj = new JSONObject();
                eventsObj.put("user_properties", userPropertyObj);
                eventsObj.put("events", eventsArray);
                res = Pair.create(eventsObj, lastRowId);
            } else {
                L.e(TAG, "queryAllEvents failed");
            }

        } catch (Throwable error) {
            error.printStackTrace();
            L.d(TAG, "queryAllEvents error " + error.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res;
    }

    public void onOutputSuccess(long latestRowId) {
        // Deletes rows up to the batch's last id, keeping rows inserted after the batch was read.
        dbHelper.deleteOldestEvents(latestRowId);
        L.d(TAG, "onOutputSuccess  " + latestRowId);
    }

    /**
     * Failure keeps every row, so the next upload sends them again together with newer ones.
     */
    public void onOutputFailed(long latestRowId) {
        L.d(TAG, "onOutputFailed  " + latestRowId);
    }


    private long getSessionId() {
        return appModel.getLongProperty(AppModel.Property.EnterForegroundTime);
    }

    private void tryAdjustStorageSize() {
        // With a 3145728-byte limit, a 3200000-byte file triggers deletion of the 100 oldest rows
        // on this insert.
        if (dbFile.length() >= STORAGE_FILE_MAX_SIZE) {
            L.e(TAG, "db size exceeded: " + dbFile.length());
            dbHelper.deleteOldestEvents(ABANDON_COUNT);
        }
    }

    private static JSONObject buildEvent(long sessionId, String eventId, long timestamp,
                                         String eventName, Property eventProperty) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("session_id", sessionId);
            jsonObject.put("event", eventName);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("event_id", eventId);
            // org.json removes a key put with a null value, so an event without properties has no
            // properties field.
            jsonObject.put("properties", eventProperty == null ? null : eventProperty.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;
    }
}
