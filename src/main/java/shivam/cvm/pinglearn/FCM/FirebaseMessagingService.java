/*
 * Handles incoming FCM data messages: "Key1" selects the handler and "Key2" carries a JSON
 * payload. For key "0" (a chat message), studentMessage parses and stores the payload into the
 * instance fields, messageReceived reports pending receipts to the server, and zero forwards the
 * payload to an open chat or posts a notification; this order matters because the later two read
 * the fields the first sets. Key "1" is a server text, key "3" a receipt or seen update, and key
 * "4" a batch of notifications. Broadcasts are limited to this app's package, and notifications go
 * through showNotification.
 */
package shivam.cvm.pinglearn.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.pinglearn.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import shivam.cvm.pinglearn.ChatActivity.ChatActivity;
import shivam.cvm.pinglearn.DB.DatabaseHelper;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.MainContent.SubjectSelectionForChat;
import shivam.cvm.pinglearn.MessageReceiveAPI.MessageReceiveAPI;
import shivam.cvm.pinglearn.MessageReceiveAPI.MessageReceiveRequest;
import shivam.cvm.pinglearn.MessageReceiveAPI.MessageReceiveResponse;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.urls;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FMessagingService";

    /**
     * Fields of the most recently parsed chat message, written by studentMessage and read by zero,
     * showNotification, messageReceived and one; with several array entries they hold the last
     * one.
     */
    private String cloudMessageID;
    private String studentID;
    private String teacherID;
    private String subjectID;
    private String message;
    private String attachment;
    private String extension;
    private String sendTime;
    private String messageBy;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A missing key gives null, which matches none of the checks below, so such a message is
        // only logged; values other than "0", "1", "3" and "4" are ignored the same way.
        String keyValue = remoteMessage.getData().get("Key1");
        String result = remoteMessage.getData().get("Key2");

        Log.i(TAG, "onMessageReceived: " + keyValue);
        Log.i(TAG, "onMessageReceived: " + result);

        // studentMessage must run first, since messageReceived and zero use the subject, student
        // and attachment fields it fills.
        if ("0".equals(keyValue)) {
            studentMessage(result);
            messageReceived();
            zero(result, keyValue);
        }

        if ("1".equals(keyValue)) {
            one(result, keyValue);
        }

        if ("3".equals(keyValue)) {
            yeahSeenAndReceived(result);
        }
        if ("4".equals(keyValue)) {
            notifications(result);
        }
    }

    private void one(String result, String key) {
        // Posts the key "1" text notification, which has a fixed id, so each new server text
        // replaces the one before it.
        showNotification("", result, key, "");
        String userID = SharedPreferenceHandler.sharedPreferencesGet(getApplicationContext(), "USER_ID");
        // Milliseconds since the epoch as a string, used as the sendTime of the synthetic message
        // built below.
        String timeStamp = "" + Calendar.getInstance().getTimeInMillis();
        MediaPlayer incomingMedia = MediaPlayer.create(this, R.raw.incoming);
        incomingMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        incomingMedia.start();

        try {
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            // cloudMessageID is whatever studentMessage last set on this service instance; nothing
            // in this payload sets it.
            db.updateReceivedSeen(cloudMessageID);

            Intent intent = new Intent();
            intent.setAction("CLOUD MESSAGE");
            intent.setPackage(getPackageName());
            // Wraps the text as a one-entry array shaped like a parsed chat message, sent by
            // "Server" with msgBy "1" and subId "0", so receivers of "CLOUD MESSAGE" can read it
            // like any other chat payload.
            String data = new JSONArray().put(new JSONObject().put("_id", "").put("stuId", userID).put("teachId", "Server")
                    .put("subId", "0").put("msg", result).put("attachment", "").put("extension", "")
                    .put("sendTime", timeStamp).put("msgBy", "1")).toString();
            intent.putExtra("Data", data);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides where a parsed chat message goes: to the chat screen if it is showing this subject,
     * otherwise to a notification plus the subject list broadcast.
     */
    private void zero(String result, String keyValue) {
        String opened = SharedPreferenceHandler.sharedPreferencesGet(getApplicationContext(), "CHAT");
        String subject = SharedPreferenceHandler.sharedPreferencesGet(getApplicationContext(), "SUBJECT");

        // The chat is open on the message's subject, so the message is played and forwarded as raw
        // JSON instead of notified.
        if ("true".equals(opened) && subject.equals(subjectID)) {

            MediaPlayer incomingMedia = MediaPlayer.create(FirebaseMessagingService.this, R.raw.incoming);
            incomingMedia.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            incomingMedia.start();

            try {
                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                db.updateReceivedSeen(cloudMessageID);

                Intent intent = new Intent();
                intent.setAction("CLOUD MESSAGE");
                intent.setPackage(getPackageName());
                intent.putExtra("Data", result);
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String subjectName = "";
            // Only subject ids "0" and "1" get a title prefix; any other id leaves it empty.
            if ("0".equals(subjectID)) {
                subjectName = "BOB: ";
            }
            if ("1".equals(subjectID)) {
                subjectName = "ALICE: ";
            }
            // Example: subjectID "1" with attachment "a.jpg" gives the body "ALICE:  IMAGE", with
            // two spaces because the prefix ends in one.
            if (attachment.length() > 0) message = " IMAGE";

            showNotification(subjectName, subjectName + message, keyValue, attachment);
            Intent intent = new Intent();
            // Also sends the raw payload to the subject list screen, so it hears of messages for
            // subjects that are not open.
            intent.setAction(SubjectSelectionForChat.mBroadcastStringAction);
            intent.setPackage(getPackageName());
            intent.putExtra("Data", result);
            sendBroadcast(intent);
        }
    }

    /**
     * Key "1" posts a text notification with fixed id 200 and no tap action; key "0" posts one
     * that opens ChatActivity for the subject in subjectID; any other key posts nothing.
     * subjectName is used only as the key "0" intent's title extra.
     */
    private void showNotification(String subjectName, String body, String key, String attachment) {

        Uri alarmSound = Uri.parse("android.resource://" + getPackageName() + "/raw/notification");

        if ("1".equals(key)) {

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notficationicon);

            mBuilder.setSmallIcon(R.drawable.icon_notifylogo)
                    .setContentTitle("Pinglearn")
                    .setAutoCancel(false)
                    .setSound(alarmSound)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setVibrate(new long[]{0, 500})
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setGroup("Pinglearn");


            // Because the id is fixed, each key "1" notification replaces the previous one still
            // on screen.
            mNotificationManager.notify(200, mBuilder.build());
        }

        if ("0".equals(key)) {

            long[] vibrate = {0, 500};

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

            Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
            // Throws NumberFormatException unless subjectID is an integer string. The value is
            // also the notification id and the pending intent's request code, so a newer message
            // replaces the older one for the same subject.
            int subid = Integer.parseInt(subjectID);

            intent.putExtra("subjectCode", subid);
            intent.putExtra("subjectTitle", subjectName);
            intent.putExtra("profilePic", "");
            intent.putExtra("backgroundPic", "");

            Bitmap bitmap = null;
            // Downloads the image synchronously on the thread running this method; a failed
            // download is logged and leaves bitmap null.
            if (attachment.length() > 1) {
                try {
                    URL url = new URL(urls.s3ImageUrlAvatars + "pinglearn/" + attachment);
                    InputStream stream = url.openConnection().getInputStream();
                    bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notficationicon);
            // The subject is the request code, so each subject's notification keeps its own pending
            // intent. FLAG_UPDATE_CURRENT puts this intent's extras into any pending intent with the
            // same request code. FLAG_ONE_SHOT lets it fire only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, subid, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

            mBuilder.setContentTitle("Pinglearn")
                    .setAutoCancel(false)
                    .setSound(alarmSound)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVibrate(vibrate)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.icon_notifylogo)
                    .setGroup("Pinglearn")
                    .setContentIntent(pendingIntent);

            // A non-empty attachment selects the picture style with an "Image" summary; otherwise
            // the full body is shown as expandable text.
            if (attachment.length() > 0) {
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap).setBigContentTitle("Pinglearn")
                        .setSummaryText("Image"));
                mNotificationManager.notify(subid, mBuilder.build());
            } else {
                mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));
                mNotificationManager.notify(subid, mBuilder.build());
            }
        }
    }

    /**
     * Parses the payload as a JSON array; for each entry, missing keys default to empty strings,
     * the fields are overwritten and the entry is saved with DatabaseHelper.cloudMessage. A
     * malformed payload is logged, and the fields keep whatever was set before parsing failed.
     */
    private void studentMessage(String response) {
        try {

            JSONArray jArray = new JSONArray(response);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);

                if (json_data.has("_id")) {
                    cloudMessageID = json_data.getString("_id");
                } else cloudMessageID = "";

                if (json_data.has("stuId")) {
                    studentID = json_data.getString("stuId");
                } else studentID = "";

                if (json_data.has("teachId")) {
                    teacherID = json_data.getString("teachId");
                } else teacherID = "";

                if (json_data.has("subId")) {
                    subjectID = json_data.getString("subId");
                } else subjectID = "";

                if (json_data.has("msg")) {
                    message = json_data.getString("msg");
                } else message = "";

                if (json_data.has("attachment")) {
                    attachment = json_data.getString("attachment");
                } else attachment = "";

                if (json_data.has("extension")) {
                    extension = json_data.getString("extension");
                } else extension = "";

                if (json_data.has("sendTime")) {
                    sendTime = json_data.getString("sendTime");
                } else sendTime = "";

                if (json_data.has("msgBy")) {
                    messageBy = json_data.getString("msgBy");
                } else messageBy = "";

                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                db.cloudMessage(cloudMessageID, studentID, teacherID, subjectID, message, attachment, extension, sendTime, messageBy);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports message ids that DatabaseHelper.getReceiveACK returns as received, and also as seen
     * when the chat is open on the current message's subject; after a "success" reply the same ids
     * are updated locally.
     */
    private void messageReceived() {
        String opened = SharedPreferenceHandler.sharedPreferencesGet(getApplicationContext(), "CHAT");
        String subject = SharedPreferenceHandler.sharedPreferencesGet(getApplicationContext(), "SUBJECT");

        final DatabaseHelper db = new DatabaseHelper(getApplicationContext());
        final List<String> values = db.getReceiveACK();

        // Sends only batches of 1 to 9 ids; with none, or 10 or more, this method sends nothing.
        if (values.size() > 0 && values.size() < 10) {
            Retrofit retrofit = Dialogs.retrofit();
            MessageReceiveAPI messageReceiveAPI = retrofit.create(MessageReceiveAPI.class);

            MessageReceiveRequest receiveRequest = new MessageReceiveRequest();
            receiveRequest.setRecBy("0");
            receiveRequest.setMsgId(values);
            receiveRequest.setStuId(studentID);

            // Computed once before the request, so the local update after the reply uses the chat
            // state from when the request was sent.
            final boolean seen = opened.equals("true") && subjectID.equals(subject);
            if (seen) {
                receiveRequest.setSeenBy("0");
            }

            Call<MessageReceiveResponse> receiveResponseCall = messageReceiveAPI.receiveResponse(receiveRequest);
            receiveResponseCall.enqueue(new Callback<MessageReceiveResponse>() {
                @Override
                public void onResponse(Call<MessageReceiveResponse> call, Response<MessageReceiveResponse> response) {
                    MessageReceiveResponse receiveResponse = response.body();
                    // An unsuccessful HTTP response carries no body
                    if (receiveResponse == null) {
                        return;
                    }
                    String status = receiveResponse.getStatus();

                    Log.i(TAG, "onResponse: " + status);

                    // Any other status leaves the local rows unchanged; network failures in
                    // onFailure are only logged.
                    if ("success".equals(status)) {
                        db.updateCloudReceiveStatus(values, seen);
                    }
                }

                @Override
                public void onFailure(Call<MessageReceiveResponse> call, Throwable t) {
                    Log.i("onFailure: ", "" + t.getMessage());
                }
            });
        }
    }

    /**
     * Applies a receipt from the other side: collects every entry's "_id", treats the batch as
     * seen if any entry has a non-empty "seenTime", and updates all the ids with that one flag,
     * then forwards the raw payload to an open chat on the same subject.
     */
    private void yeahSeenAndReceived(String ackSeen) {

        final DatabaseHelper db = new DatabaseHelper(getApplicationContext());

        String subID = null;

        try {

            List<String> cid = new ArrayList<>();
            boolean isSeen = false;

            JSONArray jArray = new JSONArray(ackSeen);

            for (int i = 0; i < jArray.length(); i++) {

                JSONObject json_data = jArray.getJSONObject(i);
                cid.add(json_data.getString("_id"));
                // Each entry overwrites this, so the last entry's subject decides whether the
                // broadcast is sent.
                subID = json_data.getString("subId");

                String seenTime = json_data.getString("seenTime");
                // Example: two entries, one with seenTime "" and one with a non-empty value, mark
                // both ids as seen.
                if (!isSeen && !seenTime.equals("")) {
                    isSeen = true;
                }
            }
            // Reached only if every entry parsed; a missing key throws before this line, and no
            // ids are updated.
            db.updateCloudReceiveStatus(cid, isSeen);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This local shadows the subjectID field and holds the subject of the open chat, not that
        // of a message.
        String subjectID = SharedPreferenceHandler.sharedPreferencesGet(getApplicationContext(), "SUBJECT");
        String opened = SharedPreferenceHandler.sharedPreferencesGet(getApplicationContext(), "CHAT");

        try {
            // If parsing failed, subID is still null and equals returns false, so nothing is
            // broadcast.
            if (opened.equals("true") && subjectID.equals(subID)) {
                Intent intent = new Intent();
                intent.setAction("Yes got seen Status");
                intent.setPackage(getPackageName());
                intent.putExtra("Data", ackSeen);
                sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores each entry of a notification batch and shows it through the key "1" notification
     * path.
     */
    private void notifications(String result) {

        try {

            JSONArray jArray = new JSONArray(result);
            for (int i = 0; i < jArray.length(); i++) {

                // Defaults for missing keys: id "NOT AVAILABLE", an empty message and type "3".
                String notificationID = "NOT AVAILABLE";
                String messageNotification = "";
                String typeNotification = "3";

                JSONObject json_data = jArray.getJSONObject(i);

                if (json_data.has("_id")) {
                    notificationID = json_data.getString("_id");
                }
                if (json_data.has("message")) {
                    messageNotification = json_data.getString("message");
                }

                if (json_data.has("type")) {
                    typeNotification = json_data.getString("type");
                }

                DatabaseHelper db = new DatabaseHelper(getApplicationContext());
                db.setNotification(notificationID, messageNotification, typeNotification);
                // Key "1" uses the fixed id 200, so with several entries only the last one stays
                // on screen; any exception, including from storage, skips the remaining entries.
                showNotification("0", messageNotification, "1", "0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
