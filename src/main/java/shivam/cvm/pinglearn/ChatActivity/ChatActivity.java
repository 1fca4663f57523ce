/*
 * Runs a one-subject chat screen whose messages live in twelve parallel lists, one entry per
 * message at the same index, which the RecyclerView adapter reads and which every add, update and
 * reload must keep equal in length. Outgoing text and images are first written to the local
 * database and shown as "Sending", keyed by their local send time in milliseconds. The server
 * reply later finds that row by the same time string and marks it "Sent" or "Failed". Images are
 * compressed or saved into the app's sent folder and uploaded with TransferUtility, and only then
 * posted as a message. Incoming messages and seen receipts arrive as JSON arrays in broadcasts
 * registered during onResume. Older history comes first from the database and then page by page
 * from the server as the user scrolls up.
 */
package shivam.cvm.pinglearn.ChatActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.pinglearn.R;
import com.vistrav.ask.Ask;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.Canvas;
import shivam.cvm.pinglearn.DB.DatabaseHelper;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.FirstRunMessagesRetroFitAPI.DataItem;
import shivam.cvm.pinglearn.FirstRunMessagesRetroFitAPI.FirstRunAPI;
import shivam.cvm.pinglearn.FirstRunMessagesRetroFitAPI.FirstRunRequest;
import shivam.cvm.pinglearn.FirstRunMessagesRetroFitAPI.FirstRunResponse;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.MessageReceiveAPI.MessageReceiveAPI;
import shivam.cvm.pinglearn.MessageReceiveAPI.MessageReceiveRequest;
import shivam.cvm.pinglearn.MessageReceiveAPI.MessageReceiveResponse;
import shivam.cvm.pinglearn.ReportAPI.ReportAPI;
import shivam.cvm.pinglearn.ReportAPI.ReportRequest;
import shivam.cvm.pinglearn.ReportAPI.ReportResponse;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.Util;
import shivam.cvm.pinglearn.messageSendRetroFirApiThings.MessageSentApi;
import shivam.cvm.pinglearn.messageSendRetroFirApiThings.MessageSentRequest;
import shivam.cvm.pinglearn.messageSendRetroFirApiThings.MessageSentResponse;
import shivam.cvm.pinglearn.urls;

/**
 * Besides handling clicks, the activity acts as the adapter's LoadEarlierMessages callback, so the
 * adapter asks it through onLoadEarlierMessages when older messages are wanted.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener, RecycleAdapterChat.LoadEarlierMessages
{

    /**
     * Request codes let onActivityResult tell a gallery pick (100) from a camera shot (101) and a
     * canvas drawing (102); each startActivityForResult call in this class uses one of them.
     */
    private final int REQUEST_IMAGE_FROM_GALLERY = 100;
    private final int REQUEST_IMAGE_FROM_CAMERA = 101;
    private static final int CANVAS_RESPONSE = 102;
    private final String TAG = "Chat Activity:";
    private TextView subjectTitle, availableCoins;
    private ImageView backButton, cameraIV, attach, send, profilePic, canvas;
    private EditText messageToSend;
    /**
     * Absolute path of the file handed to the camera by captureImage; onActivityResult reads it
     * back when the camera returns, so it must be set before the camera result arrives.
     */
    private String path;
    private TransferUtility transferUtility;
    private RecyclerView recyclerViewChat;
    private LinearLayoutManager mLinearLayoutManager;
    private SweetAlertDialog success;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    /**
     * Progress dialog shown only while giveMeMyMessages waits for a page of history.
     */
    private SweetAlertDialog loading;
    int length = 0;
    int sucessNEW = 0;
    /**
     * Set by giveMeMyMessages: true after a "success" page, false after an "error" one, which
     * stops onLoadEarlierMessages from loading anything further.
     */
    boolean haveMore = true;
    private int pages = 0;
    private Context context;
    /**
     * Replaced by the stored USER_ID in fromSharedPreference before any request is built.
     */
    private String user_ID = "1";
    private String studentName = "";
    /**
     * Starts at 100 and is replaced by the "subjectCode" extra in getExtras. Until then init
     * stores this starting value as the SUBJECT preference, and onResume overwrites it with the
     * real one.
     */
    private int subjectIDOpened = 100;
    private DatabaseHelper databaseHelper;
    /**
     * Oldest local send time at the moment the server was first asked for history; later pages
     * reuse it, so successive requests differ only in their page number.
     */
    private String referenceTime;
    /**
     * Next server page number for older history, starting at 1 and raised by one after each server
     * request made by onLoadEarlierMessages.
     */
    private int call = 1;
    /**
     * Intent actions handled by mReceiver: the first carries new messages, the second seen
     * receipts, both as a JSON array string in the "Data" extra.
     */
    public static final String mBroadcastStringAction = "CLOUD MESSAGE";
    public static final String mBroadcastStringActionSeen = "Yes got seen Status";
    /**
     * Built in defaultValues, given their actions in onCreate and registered with mReceiver in
     * onResume.
     */
    private IntentFilter mIntentFilter, mIntentFilterSeen;

    /**
     * Parallel message lists: index i in every list describes the same message, so each insertion,
     * removal or clear must touch all twelve at the same position. sendTimePureFormat holds raw
     * milliseconds as text and doubles as the key that matches a server reply to its row, while
     * sendTime holds the same moment formatted for display.
     */
    private ArrayList<String> cloudMessageID = new ArrayList<>();
    private ArrayList<String> studentID = new ArrayList<>();
    private ArrayList<String> teacherID = new ArrayList<>();
    private ArrayList<String> subjectID = new ArrayList<>();
    private ArrayList<String> message = new ArrayList<>();
    private ArrayList<String> attachment = new ArrayList<>();
    private ArrayList<String> extenstion = new ArrayList<>();
    private ArrayList<String> sendTimePureFormat = new ArrayList<>();
    private ArrayList<String> sendTime = new ArrayList<>();
    /**
     * Status of each message: "Sending" for a new outgoing one, "Pending" while retried, "Sent"
     * after the server accepted it, "Failed" after an error, "Received" for incoming or
     * acknowledged ones; a tap retries only "Failed" rows.
     */
    private ArrayList<String> sendStatus = new ArrayList<>();
    private ArrayList<String> isSeen = new ArrayList<>();
    /**
     * "0" marks a message written by this user, since local sends pass sendByMe 0 and the request
     * sends msgBy "0"; only rows holding "1" may be reported.
     */
    private ArrayList<String> messageBy = new ArrayList<>();
    private RecycleAdapterChat adapter;

    /**
     * Looks up the views, fonts, clipboard and database, and prepares the progress dialog. It must
     * run first in onCreate because clickers, getExtras and the adapter setup use the views it
     * assigns. It also records in preferences that the chat screen is showing.
     */
    void init()
    {
        context = this;
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        initLoading();
        profilePic = findViewById(R.id.profilePicChat);
        transferUtility = Util.getTransferUtility(this);
        SharedPreferenceHandler.sharedPreferencesPut(context, "CHAT", "true");
        SharedPreferenceHandler.sharedPreferencesPut(context, "SUBJECT", "" + subjectIDOpened);
        String coins = SharedPreferenceHandler.sharedPreferencesGet(context, "COINS");
        availableCoins = findViewById(R.id.availableCoins);
        canvas = findViewById(R.id.canvas);
        availableCoins.setText(coins + " Coins");
        recyclerViewChat = findViewById(R.id.recycleChat);
        messageToSend = findViewById(R.id.newMessage);
        send = findViewById(R.id.sendMessage);
        Typeface regular = Typeface.createFromAsset(getResources().getAssets(), "Myriad_Pro_Regular.ttf");
        Typeface bold = Typeface.createFromAsset(getResources().getAssets(), "Myriad_Pro_Bold.ttf");
        messageToSend.setTypeface(regular);
        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cameraIV = findViewById(R.id.camera);
        backButton = findViewById(R.id.backButtonChat);
        attach = findViewById(R.id.attach);
        subjectTitle = findViewById(R.id.chatCharacterChat);
        subjectTitle.setTypeface(bold);
        profilePic = findViewById(R.id.profilePicChat);
        databaseHelper = new DatabaseHelper(context);

        // The load source is an empty string, so the coin icon shown comes from the placeholder
        // drawable.
        Glide.with(context)
                .load("")
                .placeholder(R.drawable.ic_coin)
                .into((ImageView) findViewById(R.id.coinsChat));
    }

    /**
     * Reads the signed-in user's ID and first name, which go into every send, report and history
     * request; it needs context, so it runs after init.
     */
    private void fromSharedPreference()
    {
        user_ID = SharedPreferenceHandler.sharedPreferencesGet(context, "USER_ID");
        studentName = SharedPreferenceHandler.sharedPreferencesGet(context, "FIRST_NAME");
    }

    /**
     * Every listener is this activity's onClick, which switches on the view ID; a click on the
     * list itself matches no case and does nothing.
     */
    private void clickers()
    {
        backButton.setOnClickListener(this);
        cameraIV.setOnClickListener(this);
        canvas.setOnClickListener(this);
        send.setOnClickListener(this);
        attach.setOnClickListener(this);
        recyclerViewChat.setOnClickListener(this);

    }

    /**
     * Applies the launch intent: reads the subject code, sets the title and avatar, and forwards
     * any shared text or file. It runs after the adapter is attached because sending shared
     * content adds rows through addData.
     */
    private void getExtras()
    {
        Bundle extras = getIntent().getExtras();
        int subjectID = extras.getInt("subjectCode");
        subjectIDOpened = subjectID;
        // Subject 0 gets one fixed title and every other code gets the other.
        if (subjectID == 0)
        {
            subjectTitle.setText("BOB");
        } else
        {
            subjectTitle.setText("ALICE");
        }
        // A shared text goes through the send button. performClick runs onClick, which sends only
        // when online and the trimmed text is not empty, so a missing extra (setText(null) leaves
        // the field empty) sends nothing.
        try
        {
            String shareText = extras.getString("shareText");
            messageToSend.setText(shareText);
            HomeActivity.intentUri = null;
            HomeActivity.intentText = "";
            send.performClick();
        } catch (Exception e)
        {

        }

        // A shared file arrives as a URI string. When the extra is absent, new URI(null) throws; a
        // URI that is not a file URI makes new File(URI) throw; either way the catch skips the
        // upload. Only files inside external storage, as checked by isInExternalStorage, are
        // uploaded.
        try
        {
            String shareUri = extras.getString("shareUri");
            URI fileUri = new URI(shareUri);
            File sharedFile = new File(fileUri);
            HomeActivity.intentUri = null;
            HomeActivity.intentText = "";
            Log.i(TAG, "getExtras: " + sharedFile.getAbsolutePath());
            if (isInExternalStorage(sharedFile))
            {
                uploadImage(sharedFile.getPath());
            }
        } catch (Exception e)
        {

        }

        // Only codes 0 and 1 get an avatar drawable; any other code leaves the profile picture as
        // laid out.
        if (subjectID == 0)
        {
            Glide.with(context)
                    .load("")
                    .placeholder(R.drawable.bobnew)
                    .into(profilePic);
        }
        if (subjectID == 1)
        {
            Glide.with(context)
                    .load("")
                    .placeholder(R.drawable.rosenew)
                    .into(profilePic);
        }
    }

    /**
     * Compares canonical paths, so "..", symbolic links and relative parts are resolved before the
     * prefix test. The base gets a trailing separator so a sibling folder that merely starts with
     * the same characters does not match: with base "/a/b", "/a/b/x.jpg" passes but "/a/bc/x.jpg"
     * does not.
     */
    private boolean isInExternalStorage(File file) throws IOException
    {
        String base = Environment.getExternalStorageDirectory().getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Creates the two intent filters that onCreate fills with actions and onResume registers; they
     * must exist before onCreate calls addAction.
     */
    private void defaultValues()
    {
        databaseHelper = new DatabaseHelper(context);
        mIntentFilter = new IntentFilter();
        mIntentFilterSeen = new IntentFilter();

    }

    /**
     * The dialog can't be cancelled by the user, so it stays up until a giveMeMyMessages callback
     * dismisses it.
     */
    private void initLoading()
    {
        loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loading.setTitleText("Please wait");
        loading.setCancelable(false);
    }


    /**
     * Sets up the screen in a fixed order: views first, then user data, filters and listeners,
     * then the adapter over the parallel lists, and only then getExtras, since a shared message is
     * added to those lists at once. It asks for permissions on Android 6 and later, adds the
     * broadcast actions to their filters and binds tap handlers to list items. The messages
     * themselves are loaded in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        init();
        fromSharedPreference();
        defaultValues();
        clickers();


        // Runtime permissions exist only from Android 6 (API 23); below that, the manifest grants
        // them at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Ask.on(this)
                    .forPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withRationales("Camera and Storage are required for accessing Camera and gallery")
                    .go();
        }

        adapter = new RecycleAdapterChat(this, message, messageBy, sendTime, sendStatus, isSeen, attachment, extenstion, cloudMessageID);

        mLinearLayoutManager = new LinearLayoutManager(this);

        // Stacking from the end keeps the newest message, which is the last list entry, at the
        // bottom of the screen.
        mLinearLayoutManager.setStackFromEnd(true);
        recyclerViewChat.setLayoutManager(mLinearLayoutManager);
        recyclerViewChat.setAdapter(adapter);
        getExtras();

        mIntentFilter.addAction(mBroadcastStringAction);
        mIntentFilterSeen.addAction(mBroadcastStringActionSeen);
        Intent serviceIntent = new Intent(this, FirebaseMessagingService.class);
        startService(serviceIntent);
        // A long press opens a copy or report dialog for the pressed row; a short press on a row
        // whose status is "Failed" sends it again through retry.
        ItemClickSupport.addTo(recyclerViewChat).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClicked(RecyclerView recyclerView, final int position, View v)
            {
                final Dialog dialog = new Dialog(context, R.style.full_screen_dialog);
                dialog.setContentView(R.layout.dialogcopyreport);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                Button copyMsg, reportMsg;
                copyMsg = (Button) dialog.findViewById(R.id.copymessage);
                reportMsg = (Button) dialog.findViewById(R.id.reportmessage);

                copyMsg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        copy(position);
                        dialog.dismiss();
                    }
                });
                reportMsg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Only messages whose messageBy is "1", which are not written by this
                        // user, can be reported; pressing report on an own message shows an error
                        // instead.
                        if (messageBy.get(position).equals("1"))
                        {
                            final Dialog dialog1 = new Dialog(context, R.style.full_screen_dialog);
                            dialog1.setContentView(R.layout.reportmessagedialog);
                            dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            TextView msg;
                            final EditText reportMsg;
                            Button send, cancel;
                            msg = (TextView) dialog1.findViewById(R.id.reportmessagedialog);
                            reportMsg = (EditText) dialog1.findViewById(R.id.reportcomplaintmessage);
                            send = (Button) dialog1.findViewById(R.id.reportbtn);
                            cancel = (Button) dialog1.findViewById(R.id.cancelreport);

                            msg.setText(message.get(position));

                            send.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // The report carries the user's note alongside the message
                                    // text and its server ID. Both dialogs close at once, without
                                    // waiting for the reply, which reportMessage shows separately.
                                    String reportedNote = reportMsg.getText().toString().trim();
                                    reportMessage(user_ID, message.get(position), cloudMessageID.get(position), reportedNote);
                                    dialog.dismiss();
                                    dialog1.dismiss();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();
                        } else
                        {
                            Dialogs.error(context, "Why are you trying to report your own message?");
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                return false;
            }
        }).setOnItemClickListener(new ItemClickSupport.OnItemClickListener()
        {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v)
            {
                if ("Failed".equals(sendStatus.get(position)))
                {
                    retry(position);
                }

            }
        });

    }

    /**
     * Returns true when the named permission is granted to this process or its caller. The camera
     * and attach buttons need all three permissions asked for in onCreate and do nothing at all
     * when any one is missing.
     */
    private boolean checkWriteExternalPermission(String s)
    {
        int res = this.getApplication().checkCallingOrSelfPermission(s);
        return (res == PackageManager.PERMISSION_GRANTED);
    }


    /**
     * Dispatches on view ID. Camera and attach check permissions, then connectivity, before
     * starting a capture or the gallery. Send checks connectivity first, then ignores blank text.
     * Offline attempts show the no-internet dialog.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.canvas:
                Intent can = new Intent(this, Canvas.class);
                startActivityForResult(can, CANVAS_RESPONSE);
                break;
            case R.id.camera:
                if (checkWriteExternalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkWriteExternalPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && checkWriteExternalPermission(Manifest.permission.CAMERA))
                {
                    if (AppStatus.
                            getInstance(context).
                            isOnline())
                    {
                        path = captureImage();
                    } else
                    {
                        Dialogs.noInterntDialog(context);
                    }
                }
                break;
            case R.id.sendMessage:
                // Trimming means input made only of spaces counts as empty and is not sent.
                String message = messageToSend.getText().toString().trim();
                if (AppStatus.
                        getInstance(context).
                        isOnline())
                {
                    if (message.length() > 0)
                    {
                        messageSend(user_ID, subjectIDOpened, message, "", "");
                    }
                } else
                {
                    Dialogs.noInterntDialog(context);
                }
                break;
            case R.id.backButtonChat:
                onBackPressed();
                break;
            case R.id.attach:
                if (checkWriteExternalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkWriteExternalPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && checkWriteExternalPermission(Manifest.permission.CAMERA))
                {

                    if (AppStatus.
                            getInstance(context).
                            isOnline())
                    {
                        gallery();
                    } else
                    {
                        Dialogs.noInterntDialog(context);
                    }
                }
                break;
        }
    }

    /**
     * Routes each returning activity to an upload. Gallery results carry up to five paths, the
     * picker's limit, and each becomes its own message. The camera result reuses the path saved by
     * captureImage, because the camera wrote into that file. The canvas branch ignores the result
     * code: a cancelled drawing with no data throws inside the try and is only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        if (requestCode == REQUEST_IMAGE_FROM_GALLERY && resultCode == RESULT_OK)
        {
            List<String> path = data.getStringArrayListExtra(MultiImageSelector.EXTRA_RESULT);
            for (int i = 0; i < path.size(); i++)
            {
                Log.i("onActivityResult: ", path.get(i));
                uploadImage(path.get(i));
            }
        }
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_FROM_CAMERA)
        {
            uploadImage(path);
            Log.i(TAG, "onActivityResult: CAMERA: " + path);
        }
        if (requestCode == CANVAS_RESPONSE)
        {
            try
            {
                byte[] bytes = data.getByteArrayExtra("canvas");
                Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                uploadCanvas(bmp);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only plain text messages, those whose attachment is shorter than two characters such as the
     * empty string passed for text, are stored, shown as "Sending" and posted, all keyed by the
     * current time in milliseconds. Attachment messages skip all three steps, so callers that call
     * this after an upload only get the input cleared and the list scrolled to the last row.
     */
    private void messageSend(String user_ID, int subjectIDOpened, String messageSend, String
            attachmentLocalURL, String extenstionLocal)
    {
        long localTime = Calendar.getInstance().getTimeInMillis();
        int sendByMe = 0;
        if (attachmentLocalURL.length() < 2)
        {
            databaseHelper.insertStudent(user_ID, subjectIDOpened, messageSend, attachmentLocalURL, extenstionLocal, localTime);
            addData("Pending", user_ID, "Pending", subjectIDOpened, messageSend, attachmentLocalURL, extenstionLocal, localTime, "Sending", "Pending", sendByMe);
            sendMessageToCloud(messageSend, subjectIDOpened, attachmentLocalURL, extenstionLocal, "" + localTime, false, 0);
        }
        messageToSend.setText("");
        recyclerViewChat.smoothScrollToPosition(message.size() - 1);
    }

    /**
     * Appends one message at the same index of all twelve lists, formats the raw time for display,
     * then notifies the adapter and scrolls to the message. The raw time string is kept as given,
     * so it must equal the local time a later server reply echoes for updateDataSent or
     * updateDataFailed to find this row.
     */
    public void addData(String cloud_ID, String user_ID, String teacher, int subjectIDOpened, String
            messageSend, String attachmentLocalURL, String extenstionLocal, long localTime, String sendStatusS, String isSeenS, int sendByMe)
    {

        cloudMessageID.add(cloud_ID);
        studentID.add(user_ID);
        teacherID.add(teacher);
        subjectID.add("" + subjectIDOpened);
        message.add(messageSend);
        attachment.add(attachmentLocalURL);
        extenstion.add(extenstionLocal);
        sendTimePureFormat.add("" + localTime);
        String time = ConvertMilliSecondsToFormattedDate("" + localTime);
        sendTime.add(time);
        sendStatus.add(sendStatusS);
        isSeen.add(isSeenS);
        messageBy.add("" + sendByMe);

        adapter.notifyItemInserted(message.size());
        recyclerViewChat.scrollToPosition(message.size() - 1);
    }

    /**
     * Finds the newest row whose raw time equals the local time the server echoed, replaces the
     * placeholder cloud ID and time with the server's and marks the row "Sent". Only the first
     * match from the end changes. Example: a text sent at 5000 is stored as "5000"; a reply with
     * localTime "5000", ID "abc" and sendTime "6000" turns that row into ID "abc", time "6000",
     * status "Sent". No match leaves the lists unchanged.
     */
    public void updateDataSent(String cloudIDD, String sendTimee, String localTime)
    {
        for (int i = sendTime.size() - 1; i >= 0; i--)
        {
            if (sendTimePureFormat.get(i).equals(localTime))
            {
                cloudMessageID.set(i, cloudIDD);
                sendTimePureFormat.set(i, sendTimee);
                String newTime = ConvertMilliSecondsToFormattedDate(sendTimee);
                sendTime.set(i, newTime);
                sendStatus.set(i, "Sent");
                adapter.notifyItemChanged(i);
                break;
            }
        }

    }

    /**
     * Used for text retries, which know their row index, so no time search is made. The row's raw
     * time is read before it is overwritten because the database row is still stored under it, and
     * responseStudent needs that value to find it.
     */
    public void updateDateRetrySent(String cloudIDD, String sendTimee, String localTime, int i)
    {


        cloudMessageID.set(i, cloudIDD);
        String localTime1 = sendTimePureFormat.get(i);
        sendTimePureFormat.set(i, sendTimee);
        String newTime = ConvertMilliSecondsToFormattedDate(sendTimee);
        sendTime.set(i, newTime);
        sendStatus.set(i, "Sent");
        adapter.notifyItemChanged(i);


        databaseHelper.responseStudent(cloudIDD, sendTimee, localTime1);
    }

    /**
     * Marks the newest row with this raw local time as "Failed", which makes it retry on tap;
     * other fields stay, and no match leaves everything unchanged.
     */
    public void updateDataFailed(String localTime)
    {
        for (int i = sendTime.size() - 1; i >= 0; i--)
        {
            if (sendTimePureFormat.get(i).equals(localTime))
            {
                sendStatus.set(i, "Failed");
                adapter.notifyItemChanged(i);
                break;
            }
        }

    }

    /**
     * Appends the rows databaseHelper.loadAll gives for the open subject and msgTime to the end of
     * the lists, in the order returned, then refreshes the whole list and scrolls to the last row.
     * It also sends receipts through messageReceived. onResume calls it after clearAll with the
     * current time, so it rebuilds the screen from storage. Returns the number of rows loaded.
     */
    public int loadMessages(String msgTime)
    {
        ArrayList<DBtoCHAT> dbMessages = databaseHelper.loadAll(subjectIDOpened, "" + msgTime);

        for (int i = 0; i < dbMessages.size(); i++)
        {

            cloudMessageID.add(dbMessages.get(i).cloudMessageID);
            studentID.add(dbMessages.get(i).studentID);
            teacherID.add(dbMessages.get(i).teacherID);
            subjectID.add(dbMessages.get(i).subjectID);
            message.add(dbMessages.get(i).message);
            attachment.add(dbMessages.get(i).attachment);
            extenstion.add(dbMessages.get(i).extenstion);
            sendTimePureFormat.add(dbMessages.get(i).sendTime);
            String time = ConvertMilliSecondsToFormattedDate(dbMessages.get(i).sendTime);
            sendTime.add(time);
            sendStatus.add(dbMessages.get(i).sendStatus);
            isSeen.add(dbMessages.get(i).isSeen);
            messageBy.add(dbMessages.get(i).messageBy);
        }

        adapter.notifyDataSetChanged();
        recyclerViewChat.scrollToPosition(message.size() - 1);
        length = message.size();

        messageReceived();
        pages = pages + 1;

        return dbMessages.size();

    }

    /**
     * Inserts the rows loadAll gives for msgTime at the front of the lists, walking them backwards
     * so they keep their order: rows [a, b, c] are inserted c, then b, then a at index 0, giving
     * [a, b, c, rows shown before]. Returns how many rows were added, which onLoadEarlierMessages
     * uses to decide whether to ask the server.
     */
    public int loadMore(String msgTime)
    {
        ArrayList<DBtoCHAT> dbMessages = databaseHelper.loadAll(subjectIDOpened, "" + msgTime);

        for (int i = dbMessages.size() - 1; i >= 0; i--)
        {

            cloudMessageID.add(0, dbMessages.get(i).cloudMessageID);
            studentID.add(0, dbMessages.get(i).studentID);
            teacherID.add(0, dbMessages.get(i).teacherID);
            subjectID.add(0, dbMessages.get(i).subjectID);
            message.add(0, dbMessages.get(i).message);
            attachment.add(0, dbMessages.get(i).attachment);
            extenstion.add(0, dbMessages.get(i).extenstion);
            sendTimePureFormat.add(0, dbMessages.get(i).sendTime);
            String time = ConvertMilliSecondsToFormattedDate(dbMessages.get(i).sendTime);
            sendTime.add(0, time);
            sendStatus.add(0, dbMessages.get(i).sendStatus);
            isSeen.add(0, dbMessages.get(i).isSeen);
            messageBy.add(0, dbMessages.get(i).messageBy);
        }

        adapter.notifyDataSetChanged();
        recyclerViewChat.scrollToPosition(message.size() - 1);
        length = message.size();

        messageReceived();
        pages = pages + 1;

        return dbMessages.size();

    }

    /**
     * Empties all twelve lists together so their indexes stay aligned. The adapter is not notified
     * here, so callers refresh it afterwards, as onResume does through loadMessages.
     */
    private void clearAll()
    {
        cloudMessageID.clear();
        studentID.clear();
        teacherID.clear();
        subjectID.clear();
        message.clear();
        attachment.clear();
        extenstion.clear();
        sendTimePureFormat.clear();
        sendTime.clear();
        sendStatus.clear();
        isSeen.clear();
        messageBy.clear();
    }

    /**
     * Posts one message to the server and applies the outcome to both the database and the lists.
     * A fresh client with 60-second connect, read and write timeouts is built for each call. The
     * request sends msgBy "0" and an empty teacher ID and seen time, and localTime lets the reply
     * be matched to its row. With retry set, the row at position is updated directly; otherwise
     * the row is found by local time.
     */
    private void sendMessageToCloud(String message, int SubjectID, String attachment,
                                    String extension, String localTime, Boolean retry, int position)
    {

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(urls.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MessageSentApi messageSentApi = retrofit.create(MessageSentApi.class);
        MessageSentRequest messageSentRequest = new MessageSentRequest();
        messageSentRequest.setStuId(user_ID);
        messageSentRequest.setMsg(message);
        messageSentRequest.setFirstName(studentName);
        messageSentRequest.setMsgBy("0");
        messageSentRequest.setTeachId("");
        messageSentRequest.setSubId("" + SubjectID);
        messageSentRequest.setAttachment(attachment);
        messageSentRequest.setExtension(extension);
        messageSentRequest.setSeenTime("");
        messageSentRequest.setLocalTime(localTime);

        Call<MessageSentResponse> messageSentResponseCall = messageSentApi.messageSentResponse(messageSentRequest);
        messageSentResponseCall.enqueue(new Callback<MessageSentResponse>()
        {
            @Override
            public void onResponse(Call<MessageSentResponse> call, Response<MessageSentResponse> response)
            {
                MessageSentResponse sentResponse = response.body();
                // An unsuccessful HTTP response carries no body: the message fails as on a failed call
                if (sentResponse == null)
                {
                    onFailure(call, new HttpException(response));
                    return;
                }

                String status = sentResponse.getStatus();
                if (status.equals("success"))
                {
                    String cloudID = sentResponse.getData().getId();
                    String sendTime = sentResponse.getData().getSendTime();
                    String localTime1 = sentResponse.getData().getLocalTime();
                    String coins = sentResponse.getCoins();
                    databaseHelper.responseStudent(cloudID, sendTime, localTime1);
                    availableCoins.setText(coins + " Coins");
                    SharedPreferenceHandler.sharedPreferencesPut(context, "COINS", coins);
                    if (retry)
                    {
                        updateDateRetrySent(cloudID, sendTime, localTime1, position);
                    } else
                    {
                        updateDataSent(cloudID, sendTime, localTime1);
                    }
                } else
                {
                    updateDataFailed(localTime);
                    databaseHelper.failedMsg(localTime);
                }
            }

            // Network errors and bodiless replies, which onResponse passes here, both mark the
            // list row and the database entry as failed and ask the user to retry.
            @Override
            public void onFailure(Call<MessageSentResponse> call, Throwable t)
            {
                t.printStackTrace();
                updateDataFailed(localTime);
                databaseHelper.failedMsg(localTime);
                Toast.makeText(context, "weak connection!\nPlease retry", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Formats raw milliseconds as a 12-hour clock time with an AM/PM marker in the device's
     * default zone and locale, so 14:05 shows as "02:05 PM" in English; the date is dropped.
     * Non-numeric input makes parseLong throw a NumberFormatException, which reaches the caller.
     */
    private String ConvertMilliSecondsToFormattedDate(String milliSeconds)
    {
        String dateFormat = "hh:mm a";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(milliSeconds));

        return simpleDateFormat.format(calendar.getTime());
    }


    /**
     * Marks the chat as hidden and removes the receiver registered in onResume, so broadcasts no
     * longer change the lists while the screen is hidden.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        SharedPreferenceHandler.sharedPreferencesPut(context, "CHAT", "false");
        SharedPreferenceHandler.sharedPreferencesPut(context, "SUBJECT", "" + subjectIDOpened);
        unregisterReceiver(mReceiver);
    }

    /**
     * Opens the multi-image picker with a camera tile, allowing up to five images; the chosen
     * paths come back to onActivityResult under REQUEST_IMAGE_FROM_GALLERY.
     */
    private void gallery()
    {
        MultiImageSelector.create()
                .showCamera(true)
                .count(5)
                .multi()
                .start(this, REQUEST_IMAGE_FROM_GALLERY);
    }

    /**
     * Each time the screen returns, this marks the subject's local messages as seen, records the
     * open subject, registers the receiver for both actions and rebuilds the lists from the
     * database up to the current time. Clearing first keeps the reload from duplicating rows
     * already shown. Any exception during the reload is swallowed, leaving whatever the lists then
     * hold.
     */
    @Override
    public void onResume()
    {

        super.onResume();
        databaseHelper.localSeen(subjectIDOpened);
        SharedPreferenceHandler.sharedPreferencesPut(context, "CHAT", "true");
        SharedPreferenceHandler.sharedPreferencesPut(context, "SUBJECT", "" + subjectIDOpened);
        registerReceiver(mReceiver, mIntentFilter);
        registerReceiver(mReceiver, mIntentFilterSeen);

        try
        {

            clearAll();
            String msgTime = "" + Calendar.getInstance().getTimeInMillis();
            loadMessages(msgTime);
            adapter.notifyDataSetChanged();
        } catch (Exception e)
        {

        }
    }

    /**
     * Sends one image file as a message. A compressed copy is saved in the sent folder, a database
     * row and a "Sending" list row are created under the current time, and the copy is uploaded
     * with the file name as key. A completed transfer posts the message; a failed one marks the
     * row failed. The name is the user ID followed by the current milliseconds, so user "7" at
     * 5000 gives "75000".
     */
    private void uploadImage(String filePath)
    {

        if (filePath == null)
        {
            Toast.makeText(this, "Could not find the filepath of the selected file", Toast.LENGTH_LONG).show();
        } else
        {
            // The extension is read from the path in URL form, so a path such as "/x/pic.jpg"
            // gives "jpg"; it becomes both the saved copy's suffix and the extension sent with the
            // message.
            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            String filename = user_ID + Calendar.getInstance().getTimeInMillis();
            String strDirectory = Environment.getExternalStorageDirectory().toString() + "/Pinglearn/Pinglearn Sent/";
            File ff = new File(strDirectory);
            if (!ff.exists()) {
                ff.mkdirs();
            }
            File newPath = savePicture(filePath, filename, extension);


            // This time, not the one inside the file name, is the row's key. It is read once and
            // reused by the listener, so the later send and any failure marking find the same row.
            final long localTime = Calendar.getInstance().getTimeInMillis();
            databaseHelper.insertStudent(user_ID, subjectIDOpened, "", filename, extension, localTime);
            Log.i(TAG, "uploadImage: " + filename);
            addData("Pending", user_ID, "Pending", subjectIDOpened, "", filename, extension, localTime, "Sending", "Pending", 0);
            final TransferObserver observer = transferUtility.upload(
                    "pinglearn",
                    filename,
                    newPath
            );


            observer.setTransferListener(new TransferListener()
            {

                @Override
                public void onError(int id, Exception e)
                {
                    Log.e(TAG, "Error during upload: " + id, e);
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
                {
                    Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                            id, bytesTotal, bytesCurrent));
                }

                @Override
                public void onStateChanged(int id, TransferState newState)
                {
                    Log.d(TAG, "onStateChanged: " + id + ", " + newState);
                    // On completion the message is posted with the uploaded key as attachment; the
                    // messageSend call after it, being given an attachment, only clears the input
                    // and scrolls.
                    if (newState.equals(TransferState.COMPLETED))
                    {


                        sendMessageToCloud("", subjectIDOpened, filename, extension, "" + localTime, false, 0);
                        messageSend(user_ID, subjectIDOpened, "", filename, extension);

                    } else if (newState.equals(TransferState.FAILED))
                    {
                        // A failed upload comes as this state (the SDK clears the listener before onError)
                        updateDataFailed("" + localTime);
                        databaseHelper.failedMsg("" + localTime);
                    }
                }
            });
        }
    }

    /**
     * Writes a JPEG-compressed copy of the image at path into the sent folder and returns the File
     * named imgName.ext there. A height greater than the width picks the portrait limits of 768 by
     * 1024; anything else, squares included, gets the landscape limits of 1024 by 768; quality
     * stays at 100. The compressor writes its own output file, which is then renamed to the target
     * name. The returned File names the target even if the rename fails.
     */
    private File savePicture(String path, String imgName, String ext)
    {
        File f = null;
        File file = new File(path);
        String strDirectory = Environment.getExternalStorageDirectory().toString() + "/Pinglearn/" + "Pinglearn Sent/";
        File ff = new File(strDirectory);
        if (!ff.exists()) {
            ff.mkdirs();
        }
        f = new File(strDirectory, imgName + "." + ext);
        try
        {

            f.createNewFile();

            OutputStream fOut = new FileOutputStream(f);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding with inJustDecodeBounds reads only the dimensions, without loading pixels,
            // to pick the orientation.
            options.inJustDecodeBounds = true;
            File file1 = new File(path);
            BitmapFactory.decodeFile(file1.getAbsolutePath(), options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            Log.i(TAG, "savePicture: Height " + imageHeight);
            Log.i(TAG, "savePicture: Width " + imageWidth);
            if (imageHeight > imageWidth)
            {
                f = new Compressor.Builder(this)
                        .setMaxWidth(768)
                        .setMaxHeight(1024)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(strDirectory)
                        .build()
                        .compressToFile(file);
                Log.i(TAG, "savePicture: Portrait");
            } else
            {
                f = new Compressor.Builder(this)
                        .setMaxWidth(1024)
                        .setMaxHeight(768)
                        .setQuality(100)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(strDirectory)
                        .build()
                        .compressToFile(file);
                Log.i(TAG, "savePicture: Landscape");
            }

            // The same bounds-only decode on the compressed result, used only for logging its
            // size.
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(f.getAbsolutePath(), options1);
            int imageHeight1 = options1.outHeight;
            int imageWidth1 = options1.outWidth;
            Log.i(TAG, "savePicture: Height1 " + imageHeight1);
            Log.i(TAG, "savePicture: Width1 " + imageWidth1);

            Log.i(TAG, "savePicture: New Size:" + (f.length() / 1024));
            Log.i(TAG, "savePicture: Old Size:" + (file.length() / 1024));

            fOut.flush();
            fOut.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        File oldName = null;
        File newName = null;
        try
        {
            oldName = new File(strDirectory, f.getName());
            newName = new File(strDirectory, imgName + "." + ext);
            oldName.renameTo(newName);
            Log.i(TAG, "savePicture: newName " + newName);
            Log.i(TAG, "savePicture: oldName " + oldName);
        } catch (Exception ignored)
        {

        }

        // Only the app's own photo (a camera shot in its folder) goes; a picked or shared one is the user's
        if (file.exists() && ff.equals(file.getParentFile()))
        {
            try
            {
                file.delete();
                Log.i(TAG, "savePicture: OldName deleted");
            } catch (Exception ignored)
            {
                Log.i(TAG, "savePicture: OldName not Exist");
            }
        }


        return newName;
    }

    /**
     * Back always clears this task's activities and opens HomeActivity with no transition, rather
     * than returning to the previous screen.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(context, HomeActivity.class);
        finishAffinity();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Creates an empty .jpg named from the user ID and the current time in the sent folder, asks
     * the camera app to write its photo there through a file Uri, and returns the absolute path,
     * which onClick keeps in path for onActivityResult. A failure to create the file is ignored
     * and the path is still returned.
     */
    @NonNull
    private String captureImage()
    {
        String dir = Environment.getExternalStorageDirectory().toString() + "/Pinglearn/Pinglearn Sent/";
        File newdir = new File(dir);
        if (!newdir.exists()) {
            newdir.mkdirs();
        }
        String fileName = user_ID + Calendar.getInstance().getTimeInMillis();
        String extension = ".jpg";

        String file = dir + fileName;
        File newfile = new File(file + extension);
        try {
            newfile.createNewFile();
        }
        catch (IOException e) {}

        Uri outputFileUri = Uri.fromFile(newfile);

        Intent cameraIntent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(cameraIntent, REQUEST_IMAGE_FROM_CAMERA);
        overridePendingTransition(0, 0);
        return newfile.getAbsolutePath();
    }

    /**
     * Posts a report with the user's ID, the reported message text, its server ID and the user's
     * note, plus reportedBy "0" and an empty response. A "success" status shows a thank-you
     * dialog; any other status, a missing body or a network failure shows an error.
     */
    private void reportMessage(String user_ID, String message, String msgID, String stuResponse)
    {

        Retrofit retrofit = Dialogs.retrofit();
        ReportAPI reportAPI = retrofit.create(ReportAPI.class);
        ReportRequest reportRequest = new ReportRequest();
        reportRequest.setUserId(user_ID);
        reportRequest.setResponse("");
        reportRequest.setMsg(message);
        reportRequest.setMsgId(msgID);
        reportRequest.setReportedBy("0");
        reportRequest.setReportedMsg(stuResponse);


        Call<ReportResponse> reportResponseCall = reportAPI.reportResponse(reportRequest);
        reportResponseCall.enqueue(new Callback<ReportResponse>()
        {
            @Override
            public void onResponse(Call<ReportResponse> call, Response<ReportResponse> response)
            {
                ReportResponse reportResponse = response.body();
                if (reportResponse != null && reportResponse.getStatus().equals("success"))
                {
                    success("Thank You!", "We will respond soon.");
                } else
                {
                    Dialogs.error(context, "Something went wrong");
                }
            }

            @Override
            public void onFailure(Call<ReportResponse> call, Throwable t)
            {
                Dialogs.onFailure(context);
            }
        });

    }

    /**
     * Puts the row's text on the clipboard; for an image row, whose text is empty, an empty string
     * is copied.
     */
    public void copy(int position)
    {
        myClip = ClipData.newPlainText("text", message.get(position));
        myClipboard.setPrimaryClip(myClip);

        Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a success dialog that closes on confirm; each call replaces the field with a new
     * dialog.
     */
    private void success(String title, String content)
    {
        success = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);
        success.setTitleText(title);
        success.setContentText(content);
        success.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                success.dismiss();
            }
        });
        success.show();
    }

    /**
     * First loads from the database the rows before the oldest one shown, keyed by that row's raw
     * time; only when none come back does it ask the server for page call. referenceTime is fixed
     * at the first server call, so pages 1, 2, 3 and so on all count back from the same moment.
     * The returned haveMore is the value from before this request, since the server's reply
     * arrives later and updates it.
     */
    @Override
    public boolean onLoadEarlierMessages()
    {
        if (haveMore)
        {
            // Index 0 is the oldest shown row, so this needs at least one row in the lists; with
            // none, get(0) throws.
            int loadedItem = loadMore(sendTimePureFormat.get(0));
            recyclerViewChat.scrollToPosition(loadedItem);

            if (loadedItem == 0)
            {
                if (call == 1)
                {
                    referenceTime = sendTimePureFormat.get(0);
                }
                Log.i(TAG, "onLoadEarlierMessages: USER_ID=" + user_ID + ", referenceTime=" + referenceTime + ", subjectID=" + subjectIDOpened + ", Call=" + call);
                giveMeMyMessages(user_ID, referenceTime, "" + subjectIDOpened, "" + call);
                adapter.notifyDataSetChanged();
                call = call + 1;
            }
        }

        return haveMore;
    }

    /**
     * Marks the row "Pending" and sends it again. An image row is uploaded again from the sent
     * folder under its stored name and extension, then posted as a new send matched by its stored
     * raw time. A text row is posted with retry set, so the reply updates this exact index.
     */
    private void retry(int pos)
    {
        sendStatus.set(pos, "Pending");
        adapter.notifyItemChanged(pos);
        if (attachment.get(pos).length() > 1)
        {
            // An image is uploaded again before it is sent: its upload may be what failed
            final String filename = attachment.get(pos), extension = extenstion.get(pos), localTime = sendTimePureFormat.get(pos);
            // The local copy must still sit in the sent folder as name.extension, where
            // savePicture and saveBitmap left it, for the upload to find it.
            File local = new File(Environment.getExternalStorageDirectory().toString() + "/Pinglearn/Pinglearn Sent/", filename + "." + extension);
            transferUtility.upload("pinglearn", filename, local).setTransferListener(new TransferListener()
            {
                @Override
                public void onError(int id, Exception e)
                {
                    Log.e(TAG, "Error during upload: " + id, e);
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
                {
                }

                @Override
                public void onStateChanged(int id, TransferState newState)
                {
                    if (newState.equals(TransferState.COMPLETED))
                    {
                        sendMessageToCloud("", subjectIDOpened, filename, extension, localTime, false, 0);
                    } else if (newState.equals(TransferState.FAILED))
                    {
                        updateDataFailed(localTime);
                        databaseHelper.failedMsg(localTime);
                    }
                }
            });
            return;
        }
        sendMessageToCloud(message.get(pos), subjectIDOpened, attachment.get(pos), extenstion.get(pos), "" + sendTimePureFormat.get(pos), true, pos);
    }

    /**
     * Sends delivery receipts when the last row's teacher ID is a real one, not "Pending" (a local
     * send) or "Server". The IDs returned by databaseHelper.getSeenACK are posted with the student
     * ID of that last row and seenBy "0". Nothing is posted when the ID list is empty. On a
     * "success" reply the same IDs are flagged through updateCloudReceiveStatus; failures are only
     * logged.
     */
    private void messageReceived()
    {
        if (teacherID.size() > 0 && studentID.size() > 0)
        {
            String teachID = teacherID.get(teacherID.size() - 1);
            String stuID = studentID.get(subjectID.size() - 1);
            if (!teachID.equals("Pending") && !teachID.equals("Server"))
            {
                final List<String> values = databaseHelper.getSeenACK();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(urls.baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                MessageReceiveAPI messageReceiveAPI = retrofit.create(MessageReceiveAPI.class);
                MessageReceiveRequest receiveRequest = new MessageReceiveRequest();

                receiveRequest.setMsgId(values);
                receiveRequest.setStuId(stuID);
                receiveRequest.setSeenBy("0");
                if (values.size() > 0)
                {
                    Call<MessageReceiveResponse> receiveResponseCall = messageReceiveAPI.receiveResponse(receiveRequest);

                    receiveResponseCall.enqueue(new Callback<MessageReceiveResponse>()
                    {
                        @Override
                        public void onResponse(Call<MessageReceiveResponse> call, Response<MessageReceiveResponse> response)
                        {
                            MessageReceiveResponse receiveResponse = response.body();
                            if (receiveResponse != null && receiveResponse.getStatus().equals("success"))
                            {
                                databaseHelper.updateCloudReceiveStatus(values, true);
                            }
                        }

                        @Override
                        public void onFailure(Call<MessageReceiveResponse> call, Throwable t)
                        {
                            Log.i("onFailure: ", "" + t.getMessage());
                        }
                    });
                }
            }
        }
    }

    /**
     * Parses a JSON array of objects with "_id" and "seenTime". Every row whose cloud ID matches
     * becomes "Received", and also "Seen" when seenTime is not empty. The inner scan doesn't stop
     * at the first match, so each matching row changes. Unknown IDs are skipped, and a parse error
     * stops the remaining items and is printed.
     */
    private void mBroadcastStringActionSeenResponse(String response)
    {
        try
        {
            JSONArray jArray = new JSONArray(response);
            for (int i = 0; i < jArray.length(); i++)
            {
                JSONObject json_data = jArray.getJSONObject(i);
                String cMessageID = json_data.getString("_id");
                String seen = json_data.getString("seenTime");

                for (int j = cloudMessageID.size() - 1; j >= 0; j--)
                {
                    if (cMessageID.equals(cloudMessageID.get(j)))
                    {
                        sendStatus.set(j, "Received");
                        if (seen.length() > 0)
                        {
                            isSeen.set(j, "Seen");
                        }
                        adapter.notifyItemChanged(j);
                        Log.i(TAG, "onReceive: " + j);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registered for both actions in onResume and removed in onPause; it passes the "Data" extra
     * to the parser for its action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(mBroadcastStringAction))
            {
                String response = intent.getStringExtra("Data");
                mBroadcastStringActionResponse(response);
            }
            if (intent.getAction().equals(mBroadcastStringActionSeen))
            {
                String response = intent.getStringExtra("Data");
                mBroadcastStringActionSeenResponse(response);
            }
        }
    };

    /**
     * Appends each message object in the JSON array as a "Received" row through addData, reading
     * subId, sendTime and msgBy as numbers from string fields. A JSONException stops at the
     * failing item and keeps those already added. These rows are not written to the database here.
     */
    private void mBroadcastStringActionResponse(String response)
    {
        try
        {

            JSONArray jArray = new JSONArray(response);
            for (int i = 0; i < jArray.length(); i++)
            {
                JSONObject json_data = jArray.getJSONObject(i);
                String cloudMessageID = json_data.getString("_id");
                String studentID = json_data.getString("stuId");
                String teacherID = json_data.getString("teachId");
                int subjectID = Integer.parseInt(json_data.getString("subId"));
                String message = json_data.getString("msg");
                String attachment = json_data.getString("attachment");
                String extension = json_data.getString("extension");
                long sendTime = Long.parseLong(json_data.getString("sendTime"));
                int messageBy = Integer.parseInt(json_data.getString("msgBy"));

                addData(cloudMessageID, studentID, teacherID, subjectID, message, attachment, extension, sendTime, "Received", "Yes", messageBy);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one page of older history from the server and shows the progress dialog until the
     * reply. On "success", each item is saved in the database and inserted at index 0 in turn, so
     * items [x, y, z] end up as [z, y, x, rows shown before]. An "error" status sets haveMore to
     * false, which ends further requests.
     */
    private void giveMeMyMessages(String stuID, String sendTimeTo, String subID, String page)
    {
        loading.show();
        Retrofit retrofit = Dialogs.retrofit();
        FirstRunAPI firstRunAPI = retrofit.create(FirstRunAPI.class);
        FirstRunRequest request = new FirstRunRequest();
        request.setNewmsg("0");
        request.setUserId(stuID);
        request.setSendTime(sendTimeTo);
        request.setSubId(subID);
        request.setPage(page);
        Call<FirstRunResponse> firstRunResponseCall = firstRunAPI.receiveResponse(request);
        firstRunResponseCall.enqueue(new Callback<FirstRunResponse>()
        {
            @Override
            public void onResponse(Call<FirstRunResponse> call, Response<FirstRunResponse> response)
            {
                FirstRunResponse firstRunResponse = response.body();
                // An unsuccessful HTTP response carries no body: it fails as a failed call does
                if (firstRunResponse == null)
                {
                    onFailure(call, new HttpException(response));
                    return;
                }
                String status = firstRunResponse.getStatus();
                if ("success".equals(status))
                {
                    haveMore = true;
                    try
                    {
                        List<DataItem> datuItem = firstRunResponse.getData();
                        for (int i = 0; i < datuItem.size(); i++)
                        {
                            DataItem d = datuItem.get(i);
                            String cID = d.get_id();
                            String stuID = d.getStuId();
                            String tID = d.getTeachId();
                            String subID = d.getSubId();
                            String msg1 = d.getMsg();
                            String att = d.getAttachment();
                            String ext = d.getExtension();
                            String sTime = d.getSendTime();
                            String mBy = d.getMsgBy();

                            Log.i(TAG, "onResponse: " + i + " " + msg1);
                            databaseHelper.cloudMessage(cID, stuID, tID, subID, msg1, att, ext, sTime, mBy);

                            cloudMessageID.add(0,cID);
                            studentID.add(0,stuID);
                            teacherID.add(0,tID);
                            subjectID.add(0,subID);
                            message.add(0,msg1);
                            attachment.add(0,att);
                            extenstion.add(0,ext);
                            sendTimePureFormat.add(0,sTime);
                            String time = ConvertMilliSecondsToFormattedDate(sTime);
                            sendTime.add(0,time);
                            sendStatus.add(0,"Received");
                            isSeen.add(0,"Seen");
                            messageBy.add(0,mBy);
                        }
                        adapter.notifyDataSetChanged();
                        // Position datuItem.size() is the first row that was shown before this
                        // page arrived, so the scroll lands on it.
                        recyclerViewChat.scrollToPosition(datuItem.size());
                        loading.dismiss();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        loading.dismiss();
                    }
                } else if ("error".equals(status))
                {
                    haveMore = false;
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<FirstRunResponse> call, Throwable t)
            {
                loading.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Handles a drawing the way uploadImage handles a photo, but saves the bitmap as PNG without
     * resizing and always uses "png" as the extension; the result of saveBitmap is only logged.
     */
    private void uploadCanvas(Bitmap image)
    {

        String filename = user_ID + Calendar.getInstance().getTimeInMillis();
        String strDirectory = Environment.getExternalStorageDirectory().toString() + "/Pinglearn/Pinglearn Sent/";
        File ff = new File(strDirectory);
        if (!ff.exists()) {
            ff.mkdirs();
        }

        boolean saved = saveBitmap(image, strDirectory, filename, "png");
        Log.i(TAG, "uploadCanvas: " + saved);

        // strDirectory ends with a separator, so plain concatenation gives the same path that
        // saveBitmap wrote to.
        File f = new File(strDirectory+filename+".png");

        final long localTime = Calendar.getInstance().getTimeInMillis();
        databaseHelper.insertStudent(user_ID, subjectIDOpened, "", filename, "png", localTime);
        addData("Pending", user_ID, "Pending", subjectIDOpened, "", filename, "png", localTime, "Sending", "Pending", 0);
        TransferObserver observer = transferUtility.upload(
                "pinglearn",
                filename,
                f
        );

        observer.setTransferListener(new TransferListener()
        {

            @Override
            public void onError(int id, Exception e)
            {
                Log.e(TAG, "Error during upload: " + id, e);
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
            {
                Log.d(TAG, String.format("onProgressChanged: %d, total: %d, current: %d",
                        id, bytesTotal, bytesCurrent));
            }

            @Override
            public void onStateChanged(int id, TransferState newState)
            {
                Log.d(TAG, "onStateChanged: " + id + ", " + newState);
                if (newState.equals(TransferState.COMPLETED))
                {
                    // On completion the message is posted; the messageSend call after it, being
                    // given an attachment, only clears the input and scrolls.
                    sendMessageToCloud("", subjectIDOpened, filename, "png", "" + localTime, false, 0);
                    messageSend(user_ID, subjectIDOpened, "", filename, "png");
                } else if (newState.equals(TransferState.FAILED))
                {
                    updateDataFailed("" + localTime);
                    databaseHelper.failedMsg("" + localTime);
                }
            }
        });
    }

    // Reports success once the output stream was opened and closed without error
    private boolean saveBitmap(Bitmap bitmap, String path, String fileName, String extension) {
        boolean saved = false;
        if (bitmap != null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(path + fileName + "." + extension);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG,100 , outputStream);
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                        saved = true;
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return saved;
    }

}
