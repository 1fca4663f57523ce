/*
 * Holds static server settings as fields. These are a base API URL and storage URLs, an
 * authorization value, and relative endpoint paths. The two non-final URLs read a JVM system
 * property and fall back to a built-in default when it is unset. The endpoint constants have no
 * leading slash, so resolved against a base ending in "/" they keep its path.
 */
package shivam.cvm.pinglearn;

public class urls {

    /**
     * Not final, so it can be reassigned at run time; System.getProperty returns the second
     * argument when "pinglearn.api" is not set.
     */
    public static String baseUrl=System.getProperty("pinglearn.api", "https://203.0.113.10:3000/api/");
    public static final String s3imageurl="https://s3-ap-southeast-1.amazonaws.com/learnapp/";
    public static final String s3ImageUrlSchoolID="https://s3-ap-southeast-1.amazonaws.com/learnapp/schoolid/";
    public static final String auth="Basic YOUR_BASIC_AUTH_TOKEN";

    //SignUp API
    public static final String signUpAPI="signup";
    public static final String sendOTPApi="signup/sendotp";
    public static final String verifyOTPApi="signup/verifyotp";

    //Forget Password API
    public static final String sendOTPApiForget="sendotp";
    public static final String verifyOTPApiForget="verifyotp";
    public static final String forgetChangePasswordApi="forgot";

    //Change Password API
    public static final String changePasswordApi="change";

    //Avatars
    public static final String avatars="avtars";
    /**
     * Also non-final and overridable through the "pinglearn.storage" property.
     */
    public static String s3ImageUrlAvatars=System.getProperty("pinglearn.storage", "https://s3-ap-southeast-1.amazonaws.com/");

    //Feedback
    public static final String feedbackAPI="feedback";
    public static final String feedbackGetApi="feedback/view";

    //Report
    public static final String reportAPI="report";
    public static final String reportGetAPI="report/view";

    //profile
    public static final String basicInfoAPI="userdetails";
    /**
     * Editing the profile uses the same path as fetching basic info.
     */
    public static final String editProfile=basicInfoAPI;

    //acceess token
    public static final String verifyToken="fetchuserdetails";

    //message
    public static final String scienceTeacherName="ALICE";
    public static final String mathsTeacherName="BOB";
    public static final String firstRunMsgAPI="message/page";
    public static final String messageSentApi="sendmsg";
    public static final String messageReceiveAPI="recv";
    public static final String seenStatusAPI="seen";


    //login and logout
    public static final String logInAPI="login";
    public static final String logoutAPI="logout";
}
