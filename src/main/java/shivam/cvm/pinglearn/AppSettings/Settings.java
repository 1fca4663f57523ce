/*
 * Settings screen that leads to change password, report history, feedback and logout, and sends
 * the user home on back. One onClick handler chooses the action by the clicked view's id. init
 * must run first, because it builds the progress dialog and finds the views that onCreate then
 * wires to this listener. Logout checks connectivity, asks for confirmation, then posts the stored
 * user id, FCM value and token through Retrofit. Only a "success" status clears the stored profile
 * and restarts at LoginActivity after finishing the activities in the task.
 */
package shivam.cvm.pinglearn.AppSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pinglearn.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.LogoutAPI.LogoutAPI;
import shivam.cvm.pinglearn.LogoutAPI.LogoutRequest;
import shivam.cvm.pinglearn.LogoutAPI.LogoutResponse;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.RippleClass;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.loginsection.LoginActivity;

public class Settings extends AppCompatActivity implements View.OnClickListener {
    private ImageView backButton;
    LinearLayout changePassword, feedback, reportHistory, logout;
    private TextView version;
    private Context context;
    /**
     * A single progress dialog built in init and reused; logoutMethod shows it, and every outcome
     * path of the request dismisses it again.
     */
    private SweetAlertDialog loading;

    private void initLoading() {
        // The dialog cannot be cancelled, so the user cannot close it while the logout request is
        // running.
        loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loading.setTitleText("Please wait");
        loading.setCancelable(false);
    }

    void init() {
        // context must be assigned before the dialog is built, since the SweetAlertDialog
        // constructor takes it.
        context = Settings.this;
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        initLoading();
        backButton = (ImageView) findViewById(R.id.backbutton);
        changePassword = (LinearLayout) findViewById(R.id.settingchangePassword);
        feedback = (LinearLayout) findViewById(R.id.settingfeeback);
        reportHistory = (LinearLayout) findViewById(R.id.settingreporthistory);
        logout = (LinearLayout) findViewById(R.id.settinglogout);
        version = (TextView) findViewById(R.id.version);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText("SETTINGS");

        Typeface bold = Typeface.createFromAsset(getAssets(), "Myriad_Pro_Bold.ttf");
        toolbarTitle.setTypeface(bold);

        // Runs only after the four rows are found, because RippleClass.ripple receives these
        // references.
        rippleAllComponents();
    }

    private void rippleAllComponents() {
        RippleClass.ripple(changePassword);
        RippleClass.ripple(feedback);
        RippleClass.ripple(reportHistory);
        RippleClass.ripple(logout);

    }

    @Override
    public void onBackPressed() {
        Intent homeActivity = new Intent(Settings.this, HomeActivity.class);
        homeActivity.putExtra("from", "settings");


        // finishAffinity closes this and the activities below it in the task, so HomeActivity
        // starts as the new root and carries "from" = "settings".
        finishAffinity();
        startActivity(homeActivity);
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        init();

        // The version is fixed in code rather than read from the package, and is shown as "V 2.3".
        final String versionName = "2.3";

        version.setText("V " + versionName);

        changePassword.setOnClickListener(this);
        feedback.setOnClickListener(this);
        reportHistory.setOnClickListener(this);
        logout.setOnClickListener(this);
        backButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Chooses the action by view id; a view id not listed here does nothing.
        switch (v.getId()) {
            case R.id.settingchangePassword:
                changePasswordMethod();
                break;


            case R.id.settingfeeback:
                feedbackMethod();
                break;


            case R.id.settingreporthistory:
                reportHistoryMethod();
                break;


            case R.id.settinglogout:
                // When offline, a tap only shows the no-internet dialog and the confirmation never
                // opens.
                if (AppStatus.getInstance(context).isOnline()) {
                    final SweetAlertDialog warning = new SweetAlertDialog(Settings.this, SweetAlertDialog.WARNING_TYPE);
                    warning.setTitleText("Really Logout?");
                    warning.setContentText("Do you really want to logout?");
                    // Tapping outside the dialog closes it without logging out.
                    warning.setCancelable(true);
                    // The buttons are crossed: the confirm button, labelled No, only closes the
                    // dialog, while the cancel button, labelled Yes, closes it and starts
                    // logoutMethod.
                    warning.setConfirmText("No");
                    warning.showCancelButton(true);
                    warning.setCancelText("Yes");
                    warning.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            warning.dismiss();
                        }
                    });
                    warning.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            warning.dismiss();
                            logoutMethod();
                        }
                    });
                    warning.show();
                } else Dialogs.noInterntDialog(context);
                break;


            // The toolbar back icon takes the same path as the system back key and returns to
            // HomeActivity.
            case R.id.backbutton:

                onBackPressed();

                break;

        }

    }

    private void logoutMethod() {
        Log.i("", "logoutMethod: ");
        // Disabling the row stops a second tap from sending another logout request while this one
        // is running.
        logout.setClickable(false);
        loading.show();
        try {
            String userId = SharedPreferenceHandler.sharedPreferencesGet(context, "USER_ID");
            String FCM = SharedPreferenceHandler.sharedPreferencesGet(context, "FCM");
            String token = SharedPreferenceHandler.sharedPreferencesGet(context, "TOKEN");
            Retrofit retrofit = Dialogs.retrofit();
            LogoutAPI logoutAPI = retrofit.create(LogoutAPI.class);
            LogoutRequest logoutRequest = new LogoutRequest();
            logoutRequest.setUserId(userId);
            logoutRequest.setRegToken(FCM);
            logoutRequest.setLogout("0");
            logoutRequest.setToken(token);


            Call<LogoutResponse> logoutResponseCall = logoutAPI.logoutResponse(logoutRequest);
            // enqueue returns at once and runs the call in the background; Retrofit on Android
            // delivers onResponse or onFailure later on the main thread, where the UI can be
            // touched.
            logoutResponseCall.enqueue(new Callback<LogoutResponse>() {
                @Override
                public void onResponse(Call<LogoutResponse> call, Response<LogoutResponse> response) {

                    LogoutResponse logoutResponse = response.body();

                    // body() is null for non-2xx replies. Those replies, and any status other than
                    // "success", leave the stored login in place and show the failure dialog.
                    if (logoutResponse != null && "success".equals(logoutResponse.getStatus())) {


                        //removing all data from already existing shared preference
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "FIRST_NAME");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "LAST_NAME");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "PHONE");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "PASSWORD");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "DOB");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "LOGIN_STATUS");

                        SharedPreferenceHandler.sharedPreferenceRemove(context, "EMAIL");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "FACEBOOK_ID");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "GOOGLE_ID");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "USER_ID");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "GRADE");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "CITY");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "SCHOOL");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "AFTER_10");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "AFTER_12");

                        // BLOCKED, CHAT and SUBJECT are cleared as well; FCM and TOKEN, which this
                        // request read, are not removed and stay stored.
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "BLOCKED");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "CHAT");
                        SharedPreferenceHandler.sharedPreferenceRemove(context, "SUBJECT");


                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);

                        // The dialog is dismissed and the row enabled again before finishAffinity,
                        // so the dialog closes while its activity still exists.
                        loading.dismiss();
                        logout.setClickable(true);
                        // Finishing the task means back from LoginActivity cannot return to the
                        // screens behind Settings.
                        finishAffinity();
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    } else {
                        loading.dismiss();
                        logout.setClickable(true);
                        Dialogs.onFailure(context);
                    }


                }

                @Override
                public void onFailure(Call<LogoutResponse> call, Throwable t) {
                    loading.dismiss();
                    logout.setClickable(true);
                    // context is this activity; the check keeps a failure dialog off a screen that
                    // is already closing, for example when the user left while the request ran.
                    if (!((Activity) context).isFinishing()) {
                        Dialogs.onFailure(Settings.this);
                        Log.i("onFailure: ", String.valueOf(t.getMessage()));
                    }
                }
            });
            return;
        } catch (Exception e) {
            // An exception while reading preferences, creating the service or enqueuing the call
            // shows the exception dialog and falls through to the cleanup below.
            Dialogs.onException(context);
        }

        // Reached only when the request could not be made; otherwise the callbacks above close the
        // dialog and make the row clickable again once the reply arrives.
        logout.setClickable(true);
        loading.dismiss();


    }

    private void reportHistoryMethod() {
        Intent i = new Intent(getApplicationContext(), FeedbackReport.class);
        // cameFrom 0 uses the value that RecycleAdapterReport and ReportHistory handle as a
        // report.
        i.putExtra("cameFrom", 0);
        startActivity(i);
        // Each of the three navigation methods calls overridePendingTransition(0, 0) after
        // startActivity, so the next screen appears without an animation.
        overridePendingTransition(0, 0);

    }

    private void feedbackMethod() {
        Intent i = new Intent(getApplicationContext(), FeedbackReport.class);
        // cameFrom 1 opens the same FeedbackReport screen for feedback.
        i.putExtra("cameFrom", 1);
        startActivity(i);
        overridePendingTransition(0, 0);

    }

    private void changePasswordMethod() {
        Intent i = new Intent(getApplicationContext(), ChangePasswordAndFeedback.class);
        // The integer extra from is set to 0 for the change-password row.
        i.putExtra("from", 0);
        startActivity(i);
        overridePendingTransition(0, 0);

    }

}
