/*
 * Static helpers to store, read and remove string values in the private preferences file named by
 * SHARED_PREF, keyed by the constants below. Each call opens the preferences from the given
 * Context. Writes use commit, so they finish before the method returns.
 */
package shivam.cvm.pinglearn;

import android.content.Context;
import android.content.SharedPreferences;

import static shivam.cvm.pinglearn.Constants.SHARED_PREF;

public class SharedPreferenceHandler {

    /**
     * Key names for stored values; ProfilePic reads USER_ID to name its upload file.
     */
    public static final String SHARED_USER_ID = "USER_ID";
    public static final String SHARED_TOKEN = "TOKEN";
    public static final String SHARED_FCM = "FCM";
    public static final String SHARED_PHONE_NUMBER = "PHONE";
    public static final String SHARED_EMAIL = "EMAIL";
    public static final String SHARED_FIRST_NAME = "FIRST_NAME";
    public static final String SHARED_LAST_NAME = "LAST_NAME";
    public static final String SHARED_CITY = "CITY";
    public static final String SHARED_SCHOOL = "SCHOOL";
    public static final String SHARED_GRADE = "GRADE";
    public static final String SHARED_LOGIN_STATUS = "LOGIN_STATUS";
    public static final String SHARED_CHAT = "CHAT";
    public static final String SHARED_AFTER10 = "AFTER_10";
    public static final String SHARED_AFTER12 = "AFTER_12";
    public static final String SHARED_FB_ID = "FACEBOOK_ID";
    public static final String SHARED_G_ID = "GOOGLE_ID";
    public static final String SHARED_RUN_COUNT = "RUN_COUNT";
    public static final String SHARED_PASSWORD = "PASSWORD";
    public static final String SHARED_DOB = "DOB";
    public static final String SHARED_COINS = "COINS";
    public static final String SHARED_BLOCKED = "BLOCKED";
    public static final String SHARED_SUBJECT = "SUBJECT";
    public static final String SHARED_REFERRAL_CODE = "REFERRAL_CODE";


    /**
     * commit writes on the calling thread, and its boolean result is ignored here.
     */
    public static void sharedPreferencesPut(Context context, String COL, String VAL) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COL, VAL);
        editor.commit();

    }

    public static String sharedPreferencesGet(Context context, String COL) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        // A missing key yields the text NOT AVAILABLE, so callers test for that text.
        return "" + sharedPreferences.getString(COL, "NOT AVAILABLE");

    }
    /**
     * Removing a key that is not present leaves the file unchanged, and a later get returns NOT
     * AVAILABLE.
     */
    public static void sharedPreferenceRemove(Context context, String COL) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(COL);
        editor.commit();
    }
}
