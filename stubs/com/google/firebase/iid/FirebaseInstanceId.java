// Stand-in for Firebase's FirebaseInstanceId (firebase-iid is served only without getToken()): keeps the push token in its own
// SharedPreferences on the device; getToken makes one when none is kept and tells the app's FirebaseInstanceIdService.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = "token";

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Context context = application();
        SharedPreferences preferences = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).commit();
            try {
                context.startService(new Intent(FirebaseInstanceIdService.ACTION).setPackage(context.getPackageName()));
            } catch (RuntimeException e) {
                // not allowed to start a service now: the token stays kept and is handed out by the next getToken
            }
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        application().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE).edit().remove(TOKEN).commit();
    }

    // The real library gets its context when the app starts; the stand-in asks the framework for the running application.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
