/*
 * Stores chat messages and notifications in a local SQLite database at version 1. The student's
 * outgoing message is inserted as Sending and keyed by its localTime until responseStudent or
 * failedMsg updates it. Messages from the server are inserted by cloudMessage, once per cloudId.
 * Reads page through a subject by sendTime, and the receive and seen ack flags track which tutor
 * messages still need reporting.
 */
package shivam.cvm.pinglearn.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import shivam.cvm.pinglearn.ChatActivity.DBtoCHAT;

/**
 * The app's database: the chat messages of both subjects and the notifications.
 * A message's sendStatus is Sending, Sent, Failed or Received; isSeen is "Seen" once seen
 * (by the student for a tutor's message, by the tutor for the student's own).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pinglearn.db";
    /**
     * Rows per page returned by loadAll.
     */
    private static final int PAGE = 20;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sendTime has INTEGER affinity, so paging compares times numerically; localTime is TEXT
        // and is matched as the sending key. receiveAck and seenAck start at 0 and become 1 once
        // reported.
        db.execSQL("CREATE TABLE messages (localId INTEGER PRIMARY KEY AUTOINCREMENT, cloudId TEXT, stuId TEXT, "
                + "teachId TEXT, subId TEXT, msg TEXT, attachment TEXT, extension TEXT, sendTime INTEGER, "
                + "localTime TEXT, msgBy TEXT, sendStatus TEXT, isSeen TEXT, "
                + "receiveAck INTEGER DEFAULT 0, seenAck INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE notifications (id TEXT PRIMARY KEY, message TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertStudent(String userId, int subject, String message, String attachment, String extension, long localTime) {
        ContentValues values = new ContentValues();
        // cloudId holds Pending until responseStudent stores the server id.
        values.put("cloudId", "Pending");
        values.put("stuId", userId);
        values.put("teachId", "Pending");
        values.put("subId", "" + subject);
        values.put("msg", message);
        values.put("attachment", attachment);
        values.put("extension", extension);
        // The device time is both the provisional sendTime and, as text, the key that
        // responseStudent and failedMsg match on.
        values.put("sendTime", localTime);
        values.put("localTime", "" + localTime);
        values.put("msgBy", "0");
        values.put("sendStatus", "Sending");
        values.put("isSeen", "Pending");
        getWritableDatabase().insert("messages", null, values);
    }

    public void responseStudent(String cloudId, String sendTime, String localTime) {
        ContentValues values = new ContentValues();
        values.put("cloudId", cloudId);
        values.put("sendTime", sendTime);
        values.put("sendStatus", "Sent");
        // Replaces the provisional time with the server's and marks the row Sent; a localTime that
        // matches no row updates nothing.
        getWritableDatabase().update("messages", values, "localTime = ?", new String[]{localTime});
    }

    public void failedMsg(String localTime) {
        ContentValues values = new ContentValues();
        values.put("sendStatus", "Failed");
        getWritableDatabase().update("messages", values, "localTime = ?", new String[]{localTime});
    }

    public void cloudMessage(String id, String stuId, String teachId, String subId, String msg, String attachment,
                             String extension, String sendTime, String msgBy) {
        SQLiteDatabase db = getWritableDatabase();
        // Duplicate cloudIds are skipped, so receiving the same server message twice stores one
        // row.
        Cursor c = db.rawQuery("SELECT 1 FROM messages WHERE cloudId = ?", new String[]{id});
        boolean stored = c.moveToFirst();
        c.close();
        if (stored) return;
        ContentValues values = new ContentValues();
        values.put("cloudId", id);
        values.put("stuId", stuId);
        values.put("teachId", teachId);
        values.put("subId", subId);
        values.put("msg", msg);
        values.put("attachment", attachment);
        values.put("extension", extension);
        values.put("sendTime", sendTime);
        values.put("localTime", sendTime);
        values.put("msgBy", msgBy);
        values.put("sendStatus", "Received");
        // Incoming rows start with isSeen No and both ack flags at 0; those not by the student
        // then appear in getReceiveACK.
        values.put("isSeen", "No");
        db.insert("messages", null, values);
    }

    /** The newest page of the subject's messages sent before msgTime, oldest first. */
    public ArrayList<DBtoCHAT> loadAll(int subject, String msgTime) {
        ArrayList<DBtoCHAT> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT cloudId, stuId, teachId, subId, msg, attachment, extension, "
                + "sendTime, sendStatus, isSeen, msgBy FROM messages WHERE subId = ? AND sendTime < ? "
                + "ORDER BY sendTime DESC, localId DESC LIMIT " + PAGE, new String[]{"" + subject, msgTime});
        while (c.moveToNext()) {
            // Inserting each row at index 0 reverses the page into oldest-first order.
            list.add(0, new DBtoCHAT(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                    c.getString(5), c.getString(6), "" + c.getLong(7), c.getString(8), c.getString(9), c.getString(10)));
        }
        c.close();
        return list;
    }

    /** {text, status} of the subject's newest message; the status is "Seen" once seen. */
    public String[] getLastMessage(int subject) {
        Cursor c = getReadableDatabase().rawQuery("SELECT msg, isSeen FROM messages WHERE subId = ? "
                + "ORDER BY sendTime DESC, localId DESC LIMIT 1", new String[]{"" + subject});
        // With no messages, both entries are empty strings.
        String[] last = c.moveToFirst() ? new String[]{c.getString(0), c.getString(1)} : new String[]{"", ""};
        c.close();
        return last;
    }

    /** The tutor's messages of the subject are seen on this device. */
    public void localSeen(int subject) {
        ContentValues values = new ContentValues();
        values.put("isSeen", "Seen");
        // Matches every row of the subject not written by the student, whatever its current state.
        getWritableDatabase().update("messages", values, "subId = ? AND msgBy <> '0'", new String[]{"" + subject});
    }

    public void updateReceivedSeen(String cloudId) {
        ContentValues values = new ContentValues();
        values.put("isSeen", "Seen");
        getWritableDatabase().update("messages", values, "cloudId = ?", new String[]{String.valueOf(cloudId)});
    }

    /** Ids of the tutor's messages seen here and not yet reported as seen. */
    public List<String> getSeenACK() {
        return ids("SELECT cloudId FROM messages WHERE msgBy <> '0' AND isSeen = 'Seen' AND seenAck = 0");
    }

    /** Ids of the tutor's messages received and not yet acknowledged. */
    public List<String> getReceiveACK() {
        return ids("SELECT cloudId FROM messages WHERE msgBy <> '0' AND receiveAck = 0");
    }

    /** The ids are acknowledged as received, and as seen when seen is true. */
    public void updateCloudReceiveStatus(List<String> ids, boolean seen) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sendStatus", "Received");
        // Setting these flags removes the ids from getReceiveACK, and from getSeenACK as well when
        // seen is true.
        values.put("receiveAck", 1);
        if (seen) {
            values.put("isSeen", "Seen");
            values.put("seenAck", 1);
        }
        // One update per id, each matching every row with that cloudId; an empty list changes
        // nothing.
        for (String id : ids) {
            db.update("messages", values, "cloudId = ?", new String[]{id});
        }
    }

    public void setNotification(String id, String message, String type) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("message", message);
        values.put("type", type);
        // A second notification with the same id replaces the first.
        getWritableDatabase().insertWithOnConflict("notifications", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<String> ids(String query) {
        List<String> ids = new ArrayList<>();
        // Returns the first column of every row, in query order.
        Cursor c = getReadableDatabase().rawQuery(query, null);
        while (c.moveToNext()) ids.add(c.getString(0));
        c.close();
        return ids;
    }
}
