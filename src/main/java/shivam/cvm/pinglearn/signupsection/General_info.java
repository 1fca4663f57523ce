/*
 * Collects grade, city and school, posts them with the stored user id to the user-details API, and
 * on success saves them to preferences and opens HomeActivity as the only activity. The flow runs
 * in this order: a tap on submit checks valid(), then the connection, then send(); send() builds
 * request(), and on success calls save(), then home(). layout(), valid(), request(), save() and
 * home() are protected, so a subclass can reuse the flow with its own screen and fields.
 */
package shivam.cvm.pinglearn.signupsection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pinglearn.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.UserDetailsAPI.UserDetailsAPI;
import shivam.cvm.pinglearn.UserDetailsAPI.UserDetailsRequest;
import shivam.cvm.pinglearn.UserDetailsAPI.UserDetailsResponse;

import static shivam.cvm.pinglearn.Constants.LOADING_COLOR;
import static shivam.cvm.pinglearn.Constants.LOADING_CONTENT;
import static shivam.cvm.pinglearn.Constants.ON_FAILURE_MESSAGE;

/**
 * After sign-up (and when the chat finds no city): grade, city and school are chosen, sent to
 * userdetails with the user's id, saved in the preferences, then HomeActivity opens.
 */
public class General_info extends AppCompatActivity {

    /**
     * The grades ProfileFragment has badges for; the first entry means none is chosen.
     */
    protected static final String[] GRADES = {"Select your grade", "6", "7", "8", "9", "10"};

    /**
     * These views are protected so that subclasses can read them in their own valid(), request()
     * and save().
     */
    protected Context context;
    protected Spinner grade;
    protected EditText city, school;
    private SweetAlertDialog loading;

    /**
     * A subclass returns its own layout here, and that layout must still contain info_grade,
     * info_city, info_school and info_submit.
     */
    protected int layout() {
        return R.layout.activity_general_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        context = this;
        // The progress dialog cannot be cancelled, so the user cannot start a second send while
        // one is running.
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        loading.getProgressHelper().setBarColor(Color.parseColor(LOADING_COLOR));
        loading.setTitleText(LOADING_CONTENT);
        loading.setCancelable(false);
        grade = (Spinner) findViewById(R.id.info_grade);
        city = (EditText) findViewById(R.id.info_city);
        school = (EditText) findViewById(R.id.info_school);
        // The spinner lists GRADES, so its positions match the array: position 0 is the prompt and
        // positions 1 to 5 are grades 6 to 10.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, GRADES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        grade.setAdapter(adapter);
        findViewById(R.id.info_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check passes, and then only if the device is
                // online; offline, the user sees the no-internet dialog instead.
                if (valid()) {
                    if (AppStatus.getInstance(context).isOnline()) {
                        send();
                    } else {
                        Dialogs.noInterntDialog(context);
                    }
                }
            }
        });
    }

    /**
     * Fields are read trimmed, so text made only of spaces counts as empty, and stored values
     * carry no surrounding spaces.
     */
    protected static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * The checks run in order and stop at the first failure, showing one error dialog. Example:
     * with a grade chosen and the city set to "  ", the trimmed city is empty, so the dialog asks
     * for the city and school is not checked.
     */
    protected boolean valid() {
        // A position below 1 means the prompt entry is still selected.
        if (grade.getSelectedItemPosition() < 1) {
            Dialogs.error(context, "Please select your grade");
        } else if (text(city).isEmpty()) {
            Dialogs.error(context, "Please enter your city");
        } else if (text(school).isEmpty()) {
            Dialogs.error(context, "Please enter your school");
        } else {
            return true;
        }
        return false;
    }

    protected UserDetailsRequest request() {
        UserDetailsRequest request = new UserDetailsRequest();
        // The user id comes from the USER_ID preference, which must be stored before this screen
        // is used.
        request.setUserId(SharedPreferenceHandler.sharedPreferencesGet(context, "USER_ID"));
        // The selected item's text becomes the grade, for example "8", and never the prompt,
        // because valid() runs first.
        request.setGrade(grade.getSelectedItem().toString());
        request.setCity(text(city));
        request.setSchool(text(school));
        return request;
    }

    private void send() {
        loading.show();
        UserDetailsAPI api = Dialogs.retrofit().create(UserDetailsAPI.class);
        // enqueue runs the request in the background and delivers the callbacks on the main
        // thread, which lets them touch the dialog and views directly.
        api.userDetailsResponse(request()).enqueue(new Callback<UserDetailsResponse>() {
            @Override
            public void onResponse(Call<UserDetailsResponse> call, Response<UserDetailsResponse> response) {
                // The dialog is dismissed first on both paths, so an error dialog never sits
                // beneath the progress dialog.
                loading.dismiss();
                // Retrofit gives a null body for a non-2xx answer, and that case reaches the else
                // branch with the general failure message.
                UserDetailsResponse body = response.body();
                // Only the exact status "success" counts as saved.
                if (body != null && "success".equals(body.getStatus())) {
                    // Preferences are written only after the server accepts the details, so the
                    // stored values never get ahead of the server's.
                    save();
                    Intent home = new Intent(context, HomeActivity.class);
                    // finishAffinity closes this activity and the ones beneath it in the task, so
                    // Back from home cannot return to the sign-up screens.
                    finishAffinity();
                    startActivity(home(home));
                    overridePendingTransition(0, 0);
                } else {
                    // When the server answers with a status other than success, its own message is
                    // shown.
                    Dialogs.error(context, body == null ? ON_FAILURE_MESSAGE : body.getMsg());
                }
            }

            @Override
            public void onFailure(Call<UserDetailsResponse> call, Throwable t) {
                loading.dismiss();
                // A network or parsing failure shows the shared failure dialog, and nothing is
                // saved.
                Dialogs.onFailure(context);
            }
        });
    }

    /**
     * The GRADE, CITY and SCHOOL keys hold the same trimmed values that were sent.
     */
    protected void save() {
        SharedPreferenceHandler.sharedPreferencesPut(context, "GRADE", grade.getSelectedItem().toString());
        SharedPreferenceHandler.sharedPreferencesPut(context, "CITY", text(city));
        SharedPreferenceHandler.sharedPreferencesPut(context, "SCHOOL", text(school));
    }

    /**
     * The HomeActivity intent to open once saved.
     */
    protected Intent home(Intent home) {
        // Returns the intent unchanged; a subclass can add extras to it before it is started.
        return home;
    }
}
