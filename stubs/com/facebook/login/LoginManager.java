// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt): the login intent's answer comes back through
// onActivityResult into the CallbackManager, the person in its extras: "id", "first_name", "middle_name", "last_name", and for
// the "me" request "email" and "birthday" (MM/dd/yyyy). RESULT_OK without an "id" is an error; any other result a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    public static final String ACTION = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xFB;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        try {
            activity.startActivityForResult(intent(permissions), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e("LoginManager", "no Facebook login on this device", e);
        }
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        try {
            fragment.startActivityForResult(intent(permissions), REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e("LoginManager", "no Facebook login on this device", e);
        }
    }

    private Intent intent(Collection<String> permissions) {
        return new Intent(ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("id") == null) {
                    callback.onError(new FacebookException("the login returned no account"));
                } else {
                    Profile.setCurrentProfile(new Profile(data.getStringExtra("id"), data.getStringExtra("first_name"),
                            data.getStringExtra("middle_name"), data.getStringExtra("last_name")));
                    callback.onSuccess(new LoginResult(data.getExtras()));
                }
            }
        });
    }
}
