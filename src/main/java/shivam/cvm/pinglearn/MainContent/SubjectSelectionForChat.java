/*
 * Lists two chat subjects, each showing the last stored message, in bold when its status is not
 * "Seen". Tapping a subject opens ChatActivity with subject code 0 or 1, plus any text or URI held
 * in HomeActivity's static share fields. onCreateView runs init to bind views and fonts, reads the
 * stored city, fills in the last messages, wires both rows, adds the broadcast action to the
 * filter and starts FirebaseMessagingService. A receiver registered in onResume and unregistered
 * in onPause refreshes the last messages when a broadcast with mBroadcastStringAction arrives. An
 * empty city sends a tap to General_info instead of the chat.
 */
package shivam.cvm.pinglearn.MainContent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.pinglearn.R;

import shivam.cvm.pinglearn.ChatActivity.ChatActivity;
import shivam.cvm.pinglearn.DB.DatabaseHelper;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.signupsection.General_info;

public class SubjectSelectionForChat extends Fragment {

    private LinearLayout maths, science;
    private Context context;
    private TextView mathsLastMsg, scienceLastMsg;
    private View view;
    private String city = "";
    private SweetAlertDialog loading;

    public SubjectSelectionForChat() {
        // Required empty public constructor
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Public and static so that senders can broadcast with the same action string; the receiver
     * reacts only to this action.
     */
    public static String mBroadcastStringAction = "SubjectSelectionForChat";

    private IntentFilter mIntentFilter;


    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment subject_selection_for_chat.
     */
    public static SubjectSelectionForChat newInstance(String param1, String param2) {
        SubjectSelectionForChat fragment = new SubjectSelectionForChat();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the bar colour, the title and non-cancellable behaviour; it must run after the loading
     * dialog has been constructed in init.
     */
    private void initLoading() {
        loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loading.setTitleText("Please wait");
        loading.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Records page 0 in the shared HomeActivity.currentPage. The intent filter is created empty
     * here, and its action is added later in onCreateView.
     */
    void init() {

        context = getContext();
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        initLoading();
        HomeActivity.currentPage = 0;
        maths = (LinearLayout) view.findViewById(R.id.maths);
        science = (LinearLayout) view.findViewById(R.id.science);
        mathsLastMsg = (TextView) view.findViewById(R.id.mathsLast);
        scienceLastMsg = (TextView) view.findViewById(R.id.scienceLast);
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "Myriad_Pro_Bold.ttf");
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), "Myriad_Pro_Regular.ttf");
        TextView mathsTeacherName = (TextView) view.findViewById(R.id.bobname);
        mathsTeacherName.setText("BOB");
        TextView mathsSubjectName = (TextView) view.findViewById(R.id.bobmaths);
        mathsTeacherName.setTypeface(bold);
        mathsSubjectName.setTypeface(regular);
        TextView scienceTeacherName = (TextView) view.findViewById(R.id.rosename);
        TextView scienceSubjectName = (TextView) view.findViewById(R.id.rosescience);
        scienceTeacherName.setText("ALICE");
        scienceTeacherName.setTypeface(bold);
        scienceSubjectName.setTypeface(regular);

        mIntentFilter = new IntentFilter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_subject_selection_for_chat, container, false);
        init();
        // The city is read once when the view is created and then checked by both click listeners,
        // so a later change is not seen until the view is rebuilt.
        city = SharedPreferenceHandler.sharedPreferencesGet(context, "CITY");

        showLastMsg();

        maths.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty city shows an error, finishes the host activity and opens General_info,
                // so the chat is never reached.
                if ("".equals(city)) {
                    Dialogs.error(context, "Please select your school to chat with BOB from profile Section");

                    Intent intent = new Intent(getContext(), General_info.class);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    // HomeActivity.intentText is compared using equals, so it must not be null
                    // here; the share extras are added only when present.
                    if (!HomeActivity.intentText.equals("")) {
                        intent.putExtra("shareText", HomeActivity.intentText);
                    }
                    if (HomeActivity.intentUri != null) {
                        intent.putExtra("shareUri", HomeActivity.intentUri.toString());
                    }
                    // Subject code 0 matches the getLastMessage(0) query in showLastMsg, which
                    // keeps this row's preview and its chat tied to the same subject.
                    intent.putExtra("subjectCode", 0);
                    intent.putExtra("subjectTitle", "BOB");
                    intent.putExtra("profilePic", "");
                    intent.putExtra("backgroundPic", "");
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);

                }
            }
        });

        science.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ("".equals(city)) {
                    Dialogs.error(context, "Please select your school to chat with ALICE from profile Section");
                    Intent intent = new Intent(getContext(), General_info.class);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    startActivity(intent);
                } else {


                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    if (!HomeActivity.intentText.equals("")) {
                        intent.putExtra("shareText", HomeActivity.intentText);
                    }
                    if (HomeActivity.intentUri != null) {
                        intent.putExtra("shareUri", HomeActivity.intentUri.toString());
                    }
                    // Subject code 1 pairs with getLastMessage(1), just as 0 does for the first
                    // row.
                    intent.putExtra("subjectCode", 1);
                    intent.putExtra("subjectTitle", "ALICE");
                    intent.putExtra("profilePic", "");
                    intent.putExtra("backgroundPic", "");
                    startActivity(intent);
                    getActivity().overridePendingTransition(0, 0);

                }

            }
        });

        // The action is added to the filter that init created, and onResume registers the receiver
        // with this filter.
        mIntentFilter.addAction(mBroadcastStringAction);

        //Start the service
        Intent service = new Intent(context, FirebaseMessagingService.class);
        // The messaging service is started each time the view is created.
        getActivity().startService(service);
        return view;
    }

    /**
     * getLastMessage returns an array whose index 0 holds the text and index 1 the status. Each
     * try catches a status read that fails, such as an array that is too short, without affecting
     * the other subject.
     */
    private void showLastMsg() {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        String[] mathsLast = databaseHelper.getLastMessage(0);
        String[] scienceLast = databaseHelper.getLastMessage(1);

        mathsLastMsg.setText(mathsLast[0]);
        scienceLastMsg.setText(scienceLast[0]);

        try {
            // Only the exact string "Seen" gives normal weight; any other status, including null,
            // gives bold.
            if ("Seen".equals(mathsLast[1])) {
                mathsLastMsg.setTypeface(null, Typeface.NORMAL);
            } else {
                mathsLastMsg.setTypeface(null, Typeface.BOLD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if ("Seen".equals(scienceLast[1])) {
                scienceLastMsg.setTypeface(null, Typeface.NORMAL);
            } else {
                scienceLastMsg.setTypeface(null, Typeface.BOLD);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // Refreshes the last messages when this fragment's action is broadcast
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // getAction is called with equals on its result, so a broadcast without an action
            // would throw here.
            if (intent.getAction().equals(mBroadcastStringAction))
            {
                showLastMsg();
            }
        }
    };

    @Override
    public void onPause() {
        // Unregister since the activity is not visible
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        //Register the broadcast receiver
        super.onResume();
        getActivity().registerReceiver(mReceiver, mIntentFilter);
    }
}
