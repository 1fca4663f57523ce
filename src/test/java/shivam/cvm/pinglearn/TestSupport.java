package shivam.cvm.pinglearn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** Test helper: the API stand-in in-process, waiting for network callbacks, a saved login. */
public final class TestSupport {
    private static ApiServer server;

    private TestSupport() {
    }

    /** A fresh stand-in on a free port (stops the one before), with urls pointed at it. */
    public static ApiServer start() {
        return start(null);
    }

    /** As start(), serving the image files of avatarFolder as the avatar list. */
    public static ApiServer start(File avatarFolder) {
        if (server != null) server.stop();
        try {
            server = new ApiServer(0, avatarFolder);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        urls.baseUrl = "http://127.0.0.1:" + server.port() + "/api/";
        urls.s3ImageUrlAvatars = "http://127.0.0.1:" + server.port() + "/";
        return server;
    }

    public static ApiServer server() {
        return server;
    }

    /** Runs the main looper until condition holds (network callbacks are posted to it); fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last OTP the stand-in made for a phone. */
    public static String otp(String phone) {
        return server.otps.get(phone);
    }

    /** A user held by the stand-in (no sign-up needed), to log in with or save as logged in. */
    public static Map<String, Object> user(String phone, String password) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("id", "u" + (server.users.size() + 1));
        u.put("firstName", "Asha");
        u.put("secondName", "Rao");
        u.put("phone", phone);
        u.put("cCode", "+91");
        u.put("email", phone + "@example.com");
        u.put("password", password);
        u.put("dob", "01/01/2005");
        u.put("fbid", "1");
        u.put("gid", "1");
        u.put("grade", "9");
        u.put("city", "Pune");
        u.put("school", "City School");
        u.put("uniqueCode", "PL" + phone);
        u.put("coins", "10");
        u.put("blockingStatus", false);
        u.put("regToken", "fcm-token");
        u.put("token", "token-" + phone);
        server.users.add(u);
        return u;
    }

    /** Saves user in the preferences as a logged-in session, under the keys the login screen writes. */
    public static void saveLogin(Map<String, Object> user) {
        Context c = RuntimeEnvironment.getApplication();
        String[][] keys = {{"USER_ID", "id"}, {"FIRST_NAME", "firstName"}, {"LAST_NAME", "secondName"},
                {"PHONE", "phone"}, {"EMAIL", "email"}, {"PASSWORD", "password"}, {"DOB", "dob"}, {"GRADE", "grade"},
                {"CITY", "city"}, {"SCHOOL", "school"}, {"REFERRAL_CODE", "uniqueCode"}, {"COINS", "coins"},
                {"FCM", "regToken"}, {"TOKEN", "token"}, {"FACEBOOK_ID", "fbid"}, {"GOOGLE_ID", "gid"}};
        for (String[] k : keys) SharedPreferenceHandler.sharedPreferencesPut(c, k[0], String.valueOf(user.get(k[1])));
        SharedPreferenceHandler.sharedPreferencesPut(c, "BLOCKED", String.valueOf(user.get("blockingStatus")));
        SharedPreferenceHandler.sharedPreferencesPut(c, "LOGIN_STATUS", "true");
    }

    /** No network: AppStatus.isOnline() answers false. */
    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
