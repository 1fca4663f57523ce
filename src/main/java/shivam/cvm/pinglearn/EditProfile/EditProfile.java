/*
 * Reuses General_info's profile form, prefilled from shared preferences, and adds first and last
 * name fields. valid requires a first name before the base checks, and request and save add the
 * names to what the base sends and stores. home marks the HomeActivity intent as coming from
 * settings. onBackPressed clears the task and starts HomeActivity without a transition.
 */
package shivam.cvm.pinglearn.EditProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pinglearn.R;

import java.util.Arrays;

import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.UserDetailsAPI.UserDetailsRequest;
import shivam.cvm.pinglearn.signupsection.General_info;

/**
 * The saved names, grade, city and school, editable; sent to urls.editProfile like General_info's,
 * saved, then HomeActivity opens on the profile page. Back goes there too.
 */
public class EditProfile extends General_info {

    private EditText firstName, lastName;

    @Override
    protected int layout() {
        return R.layout.activity_edit_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText("EDIT PROFILE");
        findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        firstName = (EditText) findViewById(R.id.edit_first_name);
        lastName = (EditText) findViewById(R.id.edit_last_name);
        // saved maps the NOT AVAILABLE value to empty, so missing entries show blank.
        firstName.setText(saved("FIRST_NAME"));
        lastName.setText(saved("LAST_NAME"));
        city.setText(saved("CITY"));
        school.setText(saved("SCHOOL"));
        // A saved grade not in GRADES gives indexOf -1, which max turns into the first entry.
        grade.setSelection(Math.max(0, Arrays.asList(GRADES).indexOf(saved("GRADE"))));
    }

    /**
     * A saved value, or "" where none is saved.
     */
    private String saved(String key) {
        String value = SharedPreferenceHandler.sharedPreferencesGet(context, key);
        return "NOT AVAILABLE".equals(value) ? "" : value;
    }

    @Override
    protected boolean valid() {
        if (text(firstName).isEmpty()) {
            Dialogs.error(context, getResources().getString(R.string.firstNameErrorMessage));
            return false;
        }
        // The first-name check runs before the base checks, so its error is shown first.
        return super.valid();
    }

    @Override
    protected UserDetailsRequest request() {
        UserDetailsRequest request = super.request();
        request.setFirstName(text(firstName));
        request.setLastName(text(lastName));
        return request;
    }

    @Override
    protected void save() {
        super.save();
        SharedPreferenceHandler.sharedPreferencesPut(context, "FIRST_NAME", text(firstName));
        SharedPreferenceHandler.sharedPreferencesPut(context, "LAST_NAME", text(lastName));
    }

    @Override
    protected Intent home(Intent home) {
        return home.putExtra("from", "settings");
    }

    @Override
    public void onBackPressed() {
        Intent home = new Intent(context, HomeActivity.class);
        // finishAffinity closes this activity and those below it in the task, so back does not
        // return to the form.
        finishAffinity();
        startActivity(home(home));
        // Zero animations make the switch to HomeActivity immediate.
        overridePendingTransition(0, 0);
    }
}
