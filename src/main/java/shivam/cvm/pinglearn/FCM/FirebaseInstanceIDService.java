/*
 * Saves the device's FCM registration token in shared preferences under "FCM" each time Firebase
 * refreshes it, and logs it; deleteToken removes the whole Firebase instance ID.
 */
package shivam.cvm.pinglearn.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import shivam.cvm.pinglearn.SharedPreferenceHandler;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        SharedPreferenceHandler.sharedPreferencesPut(getApplicationContext(), "FCM", refreshedToken);
        String TAG = "FInstanceIDService";
        Log.i(TAG, "onTokenRefresh: " + refreshedToken);
    }

    /**
     * Runs blocking network work and throws IOException when the deletion fails.
     */
    public void deleteToken() throws IOException {
        FirebaseInstanceId.getInstance().deleteInstanceId();
    }
}
