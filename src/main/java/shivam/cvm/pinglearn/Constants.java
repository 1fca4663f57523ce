/*
 * Holds app-wide string constants: the storage bucket for profile uploads, font asset names, the
 * preferences file name, and the texts and loading colour used by the alert and progress dialogs.
 */
package shivam.cvm.pinglearn;

public class Constants {
    public static final String BUCKET_NAME = "pinglearn";
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
    public static final String REGULAR_FONT = "Myriad_Pro_Regular.ttf";
    public static final String BOLD_FONT = "Myriad_Pro_Bold.ttf";
    public static final String SHARED_PREF = "MyPref";
    /**
     * Hex colour string, parsed with Color.parseColor in ProfilePic to tint the progress bar.
     */
    public static final String LOADING_COLOR = "#A5DC86";
    public static final String LOADING_CONTENT = "Please wait";
    public static final String NO_CONNECTION = "You are not connected";
    public static final String ERROR_TITLE = "Oops!";
    public static final String ON_FAILURE_MESSAGE = "Something went wrong";
    public static final String EXCEPTION_MESSAGE = "Something messed up.\nPlease report the scenario";
}
