/*
 * Checks the chat store in DatabaseHelper against a Robolectric application context. The student's
 * own messages start as Sending or Pending and become Sent, Failed, Received or Seen as server
 * replies, failures and acknowledgements are applied. A reply or failure is matched by the
 * message's local send time. loadAll pages back at most 20 rows, oldest first, from a time cutoff.
 * Incoming messages feed the lists of cloud ids that still owe the server a receive or seen
 * acknowledgement, and confirming an acknowledgement removes the id from its list.
 */
package shivam.cvm.pinglearn.DB;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shivam.cvm.pinglearn.ChatActivity.DBtoCHAT;

/** The rules the chat rests on: sending states, paging, and the receive and seen acknowledgements. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own helper.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void sendingStatesAndPaging() {
        // Twenty-five own messages with send times 1001 to 1025, all on list 0, which is the list
        // loadAll(0, ...) reads.
        for (int i = 1; i <= 25; i++) db.insertStudent("7", 0, "m" + i, "", "", 1000 + i);
        // With "1" as its fourth argument this incoming message goes to the other list, so list 0
        // still holds only the 25 rows.
        db.cloudMessage("t1", "7", "9", "1", "other subject", "", "", "5000", "1");

        // The cutoff 9999 is above every send time, so the newest 20 of the 25 come back oldest
        // first: m6 at index 0 through m25 at index 19.
        ArrayList<DBtoCHAT> newest = db.loadAll(0, "9999");
        assertEquals(20, newest.size());
        assertEquals("m6", newest.get(0).message);
        assertEquals("m25", newest.get(19).message);
        assertEquals("Sending", newest.get(19).sendStatus);
        // Passing the oldest shown row's send time (1006) as the cutoff returns only the five
        // older rows, so the cutoff itself is excluded.
        ArrayList<DBtoCHAT> older = db.loadAll(0, newest.get(0).sendTime);
        assertEquals(asList("m1", "m2", "m3", "m4", "m5"), texts(older));
        // No row is older than 1001, so the page is empty, which is where paging back stops.
        assertEquals(0, db.loadAll(0, "1001").size());

        // The reply is matched by local send time 1025. It sets the cloud id c25, replaces the
        // send time with the server's 8000 and marks the row Sent.
        db.responseStudent("c25", "8000", "1025");
        // A failure keeps the cloud id as Pending and the local time 1024, and only changes the
        // status.
        db.failedMsg("1024");
        newest = db.loadAll(0, "9999");
        DBtoCHAT sent = newest.get(19), failed = newest.get(18);
        assertEquals(asList("c25", "8000", "Sent"), asList(sent.cloudMessageID, sent.sendTime, sent.sendStatus));
        assertEquals(asList("Pending", "1024", "Failed"), asList(failed.cloudMessageID, failed.sendTime, failed.sendStatus));

        // The chat screen hands the text as typed, and it is kept so
        db.insertStudent("7", 0, "don''t", "", "", 9000);
        // With no reply yet, the second field getLastMessage returns for the latest own message is
        // Pending.
        assertArrayEquals(new String[]{"don''t", "Pending"}, db.getLastMessage(0));
    }

    @Test
    public void receiveAndSeenAcknowledgements() {
        // The own message sent at 100 is acknowledged as cloud id s1 with server time 200.
        db.insertStudent("7", 0, "mine", "", "", 100);
        db.responseStudent("s1", "200", "100");
        db.cloudMessage("t1", "7", "9", "0", "hello", "", "", "300", "1");
        // The same cloud id t1 arrives twice. The count of 3 below shows that it is stored only
        // once.
        db.cloudMessage("t1", "7", "9", "0", "hello", "", "", "300", "1");
        db.cloudMessage("t2", "7", "9", "1", "science", "", "", "400", "1");
        // The three rows are "mine" and hello on list 0 and science on list 1.
        assertEquals(3, db.loadAll(0, "9999").size() + db.loadAll(1, "9999").size());
        // Each incoming message is owed a receive acknowledgement, listed by cloud id across both
        // lists.
        assertEquals(asList("t1", "t2"), db.getReceiveACK());
        assertEquals(Collections.emptyList(), db.getSeenACK());
        // hello (300) is later than the own message (200), so it is the last message on list 0,
        // and "No" means it has not been seen.
        assertArrayEquals(new String[]{"hello", "No"}, db.getLastMessage(0));

        // With false, a confirmed receive acknowledgement takes t1 off the receive list.
        db.updateCloudReceiveStatus(asList("t1"), false);
        assertEquals(asList("t2"), db.getReceiveACK());
        // Marking list 0 seen queues t1 for a seen acknowledgement and turns the last message's
        // flag to Seen.
        db.localSeen(0);
        assertEquals(asList("t1"), db.getSeenACK());
        assertArrayEquals(new String[]{"hello", "Seen"}, db.getLastMessage(0));
        // Row 0 is the student's own message, and its isSeen stays Pending until the server
        // reports it seen.
        assertEquals("Pending", db.loadAll(0, "9999").get(0).isSeen);
        // With true, a confirmed seen acknowledgement takes t1 off the seen list.
        db.updateCloudReceiveStatus(asList("t1"), true);
        assertEquals(Collections.emptyList(), db.getSeenACK());

        // Marks one message seen by cloud id, here on list 1. t2 stays on the receive list, as the
        // checks at the end show.
        db.updateReceivedSeen("t2");
        assertEquals(asList("t2"), db.getSeenACK());

        // The server's acknowledgement of the student's own message
        db.updateCloudReceiveStatus(asList("s1"), false);
        // For the student's own message, a receive acknowledgement sets sendStatus to Received,
        // and the seen one below sets isSeen to Seen.
        assertEquals("Received", db.loadAll(0, "9999").get(0).sendStatus);
        db.updateCloudReceiveStatus(asList("s1"), true);
        assertEquals("Seen", db.loadAll(0, "9999").get(0).isSeen);
        // Acknowledging s1 leaves t2's pending entries on both lists untouched.
        assertEquals(asList("t2"), db.getReceiveACK());
        assertEquals(asList("t2"), db.getSeenACK());
    }

    /**
     * Keeps only the message text of each row, in order, so a page can be compared as a list.
     */
    private static ArrayList<String> texts(ArrayList<DBtoCHAT> rows) {
        ArrayList<String> texts = new ArrayList<>();
        for (DBtoCHAT row : rows) texts.add(row.message);
        return texts;
    }
}
