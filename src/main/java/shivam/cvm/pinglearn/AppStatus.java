/*
 * Reports network connectivity through one shared instance. Each getInstance call stores the
 * caller's application context, and isOnline later uses it to ask the connectivity service for the
 * active network.
 */
package shivam.cvm.pinglearn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, from the ConnectivityManager's active network.
 */
public class AppStatus {

    private static AppStatus instance = new AppStatus();
    private Context context;

    public static AppStatus getInstance(Context ctx) {
        instance.context = ctx.getApplicationContext();
        return instance;
    }

    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False when no network is active (null info) or when it is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
