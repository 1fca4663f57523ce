/*
 * Robolectric tests for the subject list on HomeActivity and for ChatActivity, reached from
 * CompleteHome with a saved login and run against the local ApiServer. Pushes are delivered by
 * starting the app's FirebaseMessagingService with Key1 as the push type and Key2 as its payload:
 * type 0 carries a tutor message array, 1 plain text, 3 seen receipts and 4 a notice. tutor both
 * stores a message on the server and returns the JSON a push would carry. Results are read from
 * laid-out chat rows, DatabaseHelper, server.messages and server.reports, notifications and the
 * clipboard, polling with TestSupport.await where a reply is involved.
 */
package shivam.cvm.pinglearn.ChatActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.pinglearn.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import shivam.cvm.pinglearn.CompleteHome;
import shivam.cvm.pinglearn.DB.DatabaseHelper;
import shivam.cvm.pinglearn.FCM.FirebaseMessagingService;
import shivam.cvm.pinglearn.ImageViewClass;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.TestSupport;
import shivam.cvm.pinglearn.urls;
import standin.ApiServer;

/** The subject list and the chat from the app's start, against the API stand-in, with pushes as the push host gives them. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private Map<String, Object> user;
    /**
     * Captured once per test; message times are set relative to it, and now + 60000 serves as an
     * upper time bound when reading the database.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Kept so a test can pause the open chat.
     */
    private ActivityController<ChatActivity> chatScreen;
    /**
     * Created on the first push and reused for every later one.
     */
    private FirebaseMessagingService pushService;

    @Before
    public void login() {
        server = TestSupport.start();
        user = TestSupport.user("9876543210", "secret");
        TestSupport.saveLogin(user);
        // Robolectric plays only the sounds it is told of: the app's two
        for (int raw : new int[]{R.raw.incoming, R.raw.notification}) {
            // Each raw sound is registered by its android.resource URI, built from the package
            // name and resource id.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, android.net.Uri.parse(
                    "android.resource://" + app.getPackageName() + "/" + raw)), new ShadowMediaPlayer.MediaInfo());
        }
    }

    /** The app's start with a saved login: CompleteHome hands on to Home, whose first page is the subject list. */
    private HomeActivity home() {
        // CompleteHome is only set up to see which activity it starts; Home is then built from
        // that very intent.
        Robolectric.buildActivity(CompleteHome.class).setup();
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Taps a subject on the list and opens the chat that it starts. */
    private ChatActivity chat(HomeActivity home, int subjectRow) {
        // The row's click must start ChatActivity; the intent it built, extras included, becomes
        // the chat's launch intent.
        home.findViewById(subjectRow).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        chatScreen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return chatScreen.get();
    }

    private void push(String key, String data) {
        Intent intent = new Intent(com.google.firebase.messaging.FirebaseMessagingService.ACTION)
                .putExtra("Key1", key).putExtra("Key2", data);
        if (pushService == null) pushService = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        pushService.onStartCommand(intent, 0, 1);    // one service takes every push, as on a device
        // Idling runs the UI work the service posted to the main thread, so assertions see the
        // updated screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tutor's message held by the server, as the JSON array a push carries. */
    private String tutor(String id, String subId, String text, long time) {
        // A LinkedHashMap keeps keys in insertion order, which Gson's JSON keeps too; a test later
        // edits that JSON by matching attachment and extension side by side.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("_id", id);
        m.put("stuId", user.get("id"));
        m.put("teachId", "t1");
        m.put("subId", subId);
        m.put("msg", text);
        m.put("attachment", "");
        m.put("extension", "");
        m.put("sendTime", "" + time);
        // msgBy 1 is what the image viewer later receives as by.
        m.put("msgBy", "1");
        server.messages.add(m);
        return new Gson().toJson(Collections.singletonList(m));
    }

    private static RecyclerView list(ChatActivity chat) {
        RecyclerView list = chat.findViewById(R.id.recycleChat);
        // Measured and laid out on every call so rows match the adapter's current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The row of the message at position, laid out. */
    private static View row(ChatActivity chat, int position) {
        // The scroll takes effect on the next layout, so the list is laid out again before the
        // holder is looked up; otherwise it could be null.
        list(chat).scrollToPosition(position);
        RecyclerView list = list(chat);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean bold(TextView text) {
        // Only exactly BOLD counts; a missing typeface or BOLD_ITALIC reads as not bold.
        return text.getTypeface() != null && text.getTypeface().getStyle() == android.graphics.Typeface.BOLD;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count(ChatActivity chat) {
        // Counts adapter items, so rows off screen are included.
        return list(chat).getAdapter().getItemCount();
    }

    private void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.newMessage)).setText(text);
        chat.findViewById(R.id.sendMessage).performClick();
    }

    /** The text of the notification shown under id. */
    private String notice(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Concatenating with an empty string turns a missing text into the word null instead of
        // throwing.
        return "" + shadowOf(nm).getNotification(id).extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
    }

    private Map<String, Object> serverMessage(String id) {
        for (Map<String, Object> m : server.messages) if (id.equals(m.get("_id"))) return m;
        return null;
    }

    @Test
    public void pushWithChatClosedReachesSubjectListBoldUntilSeen() {
        push("0", tutor("t-1", "0", "Try x = 2", now - 1000));
        assertEquals("BOB: Try x = 2", notice(0));
        TestSupport.await(() -> serverMessage("t-1").get("received") != null);
        assertEquals(null, serverMessage("t-1").get("seenBy"));

        HomeActivity home = home();
        TextView maths = home.findViewById(R.id.mathsLast);
        assertEquals("Try x = 2", maths.getText().toString());
        assertTrue(bold(maths));
        assertEquals("", ((TextView) home.findViewById(R.id.scienceLast)).getText().toString());

        push("0", tutor("t-2", "0", "Now y = 3", now));
        // A push while Home is open updates its row in place.
        assertEquals("Now y = 3", maths.getText().toString());

        ChatActivity chat = chat(home, R.id.maths);
        assertEquals(2, count(chat));
        assertEquals("Now y = 3", text(row(chat, 1), R.id.chatMessage));
        // Opening the chat makes the server record seenBy 0 for the latest message.
        TestSupport.await(() -> "0".equals(serverMessage("t-2").get("seenBy")));
        chat.onBackPressed();
        // Back from the chat starts Home again, rebuilt here from the started intent, now without
        // bold.
        HomeActivity back = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(bold(back.findViewById(R.id.mathsLast)));
    }

    @Test
    public void sendShowsSentOrFailedAndATapRetries() {
        ChatActivity chat = chat(home(), R.id.science);
        send(chat, "Why is the sky blue?");
        assertEquals("Sending", text(row(chat, 0), R.id.chatStatus));
        TestSupport.await(() -> "Sent".equals(text(row(chat, 0), R.id.chatStatus)));
        assertEquals("1", server.messages.get(0).get("subId"));
        assertEquals("10 Coins", ((TextView) chat.findViewById(R.id.availableCoins)).getText().toString());

        // Stopping the server makes the next send fail; the Failed status is also saved in the
        // database, as the second row of subject 1.
        server.stop();
        send(chat, "And the sea?");
        TestSupport.await(() -> "Failed".equals(text(row(chat, 1), R.id.chatStatus)));
        assertEquals("Failed", new DatabaseHelper(app).loadAll(1, "" + (now + 60000)).get(1).sendStatus);

        // On the restarted server the retried message is the first one held.
        server = TestSupport.start();
        row(chat, 1).performClick();
        TestSupport.await(() -> "Sent".equals(text(row(chat, 1), R.id.chatStatus)));
        assertEquals("And the sea?", server.messages.get(0).get("msg"));
        assertEquals("Sent", new DatabaseHelper(app).loadAll(1, "" + (now + 60000)).get(1).sendStatus);

        TestSupport.offline();
        send(chat, "Offline?");
        // Offline, sending shows an error dialog and adds no row, leaving the count at 2.
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        assertEquals(2, count(chat));
    }

    @Test
    public void earlierMessagesComeFromTheDatabaseThenFromTheServer() {
        DatabaseHelper db = new DatabaseHelper(app);
        // cloudMessage arguments follow the message fields in tutor's order: id, student, teacher,
        // subject, text, attachment, extension, send time and sender.
        for (int i = 1; i <= 25; i++) db.cloudMessage("d" + i, "" + user.get("id"), "t1", "0", "db " + i, "", "", "" + (now - 100000 + i), "1");
        for (int i = 1; i <= 3; i++) tutor("s" + i, "0", "server " + i, now - 200000 + i);

        ChatActivity chat = chat(home(), R.id.maths);
        assertEquals(20, count(chat));
        assertEquals("db 6", text(row(chat, 0), R.id.chatMessage));
        TestSupport.await(() -> count(chat) == 28);
        assertEquals("server 1", text(row(chat, 0), R.id.chatMessage));
        assertEquals("db 1", text(row(chat, 3), R.id.chatMessage));
        assertEquals("db 25", text(row(chat, 27), R.id.chatMessage));
    }

    @Test
    public void pushesReachTheOpenChat() throws Exception {
        ChatActivity chat = chat(home(), R.id.maths);
        send(chat, "Is 1 prime?");
        TestSupport.await(() -> "Sent".equals(text(row(chat, 0), R.id.chatStatus)));
        String sentId = "" + server.messages.get(0).get("_id");

        push("0", tutor("t-1", "0", "No, it is not", now));
        assertEquals("No, it is not", text(row(chat, 1), R.id.chatMessage));
        TestSupport.await(() -> "0".equals(serverMessage("t-1").get("seenBy")));

        // A type 3 receipt names the sent message by id; both the row and its database record turn
        // Seen.
        push("3", "[{\"_id\":\"" + sentId + "\",\"subId\":\"0\",\"seenTime\":\"" + now + "\"}]");
        assertEquals("Seen", text(row(chat, 0), R.id.chatStatus));
        assertEquals("Seen", new DatabaseHelper(app).loadAll(0, "" + (now + 60000)).get(0).isSeen);

        // Plain text with quotes and a newline arrives unchanged, as a row and as notification
        // 200.
        push("1", "Coins \"added\"\nWell done");
        assertEquals("Coins \"added\"\nWell done", text(row(chat, 2), R.id.chatMessage));
        assertEquals("Coins \"added\"\nWell done", notice(200));

        // Gives the message attachment graph with extension png by rewriting the adjacent key pair
        // that tutor's JSON contains.
        push("0", tutor("t-2", "0", "", now + 1).replace("\"attachment\":\"\",\"extension\":\"\"",
                "\"attachment\":\"graph\",\"extension\":\"png\""));
        View image = row(chat, 3).findViewById(R.id.chatImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageViewClass.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("1", "graph", "png"), Arrays.asList(viewer.getStringExtra("by"),
                viewer.getStringExtra("attachment"), viewer.getStringExtra("extension")));

        // A type 4 notice replaces the text of notification 200.
        push("4", "[{\"_id\":\"n1\",\"message\":\"New quiz\",\"type\":\"2\"}]");
        assertEquals("New quiz", notice(200));

        chatScreen.pause();         // closed: a later message stays unseen, each subject's notification opens its chat
        push("0", tutor("t-3", "0", "Later", now + 10000));
        push("0", tutor("t-4", "1", "Units?", now + 10000));
        DatabaseHelper db = new DatabaseHelper(app);
        // Waiting until no receive acknowledgements are pending means both pushes were fully
        // handled; subject 0's last message stays unseen, No.
        TestSupport.await(() -> db.getReceiveACK().isEmpty());
        assertEquals("No", db.getLastMessage(0)[1]);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int subject : new int[]{0, 1}) {
            // Notification ids equal the subject codes here, and each one's intent carries that
            // subject as subjectCode.
            shadowOf(nm).getNotification(subject).contentIntent.send();
            assertEquals(subject, shadowOf(app).getNextStartedActivity().getIntExtra("subjectCode", -1));
        }
    }

    @Test
    public void anHttpErrorStatusFailsTheCallsAsAFailureDoes() {
        push("0", tutor("t-1", "0", "x = 4", now - 1000));
        urls.baseUrl = urls.baseUrl.replace("/api/", "/none/");     // 404, no body: seen ack, message/page, sendmsg, report
        ChatActivity chat = chat(home(), R.id.maths);
        assertEquals(1, count(chat));
        // A dialog that exists but is no longer showing means the failed page load dismissed its
        // loading dialog.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        send(chat, "Hello?");
        TestSupport.await(() -> "Failed".equals(text(row(chat, 1), R.id.chatStatus)));
        // Row 0 is the tutor's pushed message, the only one that can be reported.
        row(chat, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportmessage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportbtn).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());

        urls.baseUrl = urls.baseUrl.replace("/none/", "/api/");
        row(chat, 1).performClick();
        TestSupport.await(() -> "Sent".equals(text(row(chat, 1), R.id.chatStatus)));
    }

    @Test
    public void longPressCopiesOrReportsATutorsMessageButNotOnesOwn() {
        push("0", tutor("t-1", "0", "x = 4", now - 1000));
        ChatActivity chat = chat(home(), R.id.maths);
        send(chat, "Thanks");
        TestSupport.await(() -> "Sent".equals(text(row(chat, 1), R.id.chatStatus)));

        row(chat, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copymessage).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("x = 4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(chat, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportmessage).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals("x = 4", ((TextView) report.findViewById(R.id.reportmessagedialog)).getText().toString());
        ((EditText) report.findViewById(R.id.reportcomplaintmessage)).setText("Wrong answer");
        report.findViewById(R.id.reportbtn).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("t-1", server.reports.get(0).get("msgId"));
        assertEquals("Wrong answer", server.reports.get(0).get("reportedMsg"));

        row(chat, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportmessage).performClick();
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
        assertEquals(1, server.reports.size());
    }
}
