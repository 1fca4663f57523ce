/*
 * Runs the login screen, where a username and password, a Facebook login or a Google login all
 * lead into signIn(). signIn() posts a SignRequest through Retrofit and, on success, writes the
 * returned profile into shared preferences and opens HomeActivity. The fields fbid, gid and
 * signUpType are shared state that each path sets before signIn() reads them: 0 sends credentials,
 * and 1 sends the social ids with the unused one set to "1". Google and Facebook results come back
 * through onActivityResult(), which sends RC_SIGN_IN to the Google handler and every other request
 * code to the Facebook callback manager. All paths show and dismiss one shared loading dialog,
 * which init() must create before any click handler runs.
 */
package shivam.cvm.pinglearn.loginsection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pinglearn.R;

import java.util.Arrays;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.CompleteHome;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.ForceUpdateAPI.ForceUpdateAPI;
import shivam.cvm.pinglearn.ForceUpdateAPI.ForceUpdateResponse;
import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.RippleClass;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.loginRetroFitApiThings.LoginInApi;
import shivam.cvm.pinglearn.loginRetroFitApiThings.LoginResponse;
import shivam.cvm.pinglearn.loginRetroFitApiThings.SignRequest;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link fragment_login#newInstance} factory method to
 * create an instance of this fragment.
 */
public class fragment_login extends Fragment implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Root view inflated in onCreateView; init() looks up every child view from it, so it must be
     * assigned before init() runs.
     */
    View view;

    private EditText username,password;
    private Button login,forgetPasssword;
    private LinearLayout fb, google;

    /**
     * True while the password is masked; showPass() flips it on each tap and picks the icon and
     * input type from it.
     */
    boolean showPasswordField = true;
    private ImageView showPassword,backButton;
    private TextView toolbarTitle;
    /**
     * One progress dialog reused by every login path; each path changes its title before showing
     * it.
     */
    private SweetAlertDialog loading;
    private Context context;
    /**
     * Created in onCreateView after the Facebook SDK is initialized; onActivityResult forwards
     * every non-Google result here so the Facebook callback registered in onFacebookLogin fires.
     */
    private CallbackManager callbackManager;
    /**
     * Exists only when Facebook reports success before the profile has loaded; it waits for the
     * profile and then continues the login.
     */
    private ProfileTracker profileTracker;
    /**
     * Built lazily on the first Google tap and reused after that, so enableAutoManage is
     * registered only once for the activity.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Social ids sent by signIn() and persisted by saveAllInfo; the path not in use is filled with
     * "1", and a password login leaves whatever values they already hold.
     */
    private String fbid, gid;
    /**
     * Selects which fields signIn() puts in the request: 0 for username and password, 1 for fbid
     * and gid.
     */
    private int signUpType;
    /**
     * Push token read from preferences in signIn() and written back unchanged by saveAllInfo.
     */
    private String fcm;

    /**
     * For Google Plus Integration
     **/
    private int RC_SIGN_IN = 100;

    /**
     * Filled in onCreate from the arguments that newInstance stores.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment;
     * arguments go through newInstance instead.
     */
    public fragment_login() {

    }

    /**
     * Stores both parameters in the argument bundle so they survive recreation and reach onCreate.
     */
    public static fragment_login newInstance(String param1, String param2) {
        fragment_login fragment = new fragment_login();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Trims before measuring, so a field of only spaces counts as empty: "  " trims to "" with
     * length 0 < 1, giving true.
     */
    private boolean isEmpty(EditText myeditText) {
        return myeditText.getText().toString().trim().length() < 1;
    }

    /**
     * Not cancelable, so the user cannot close the dialog while a request is in flight; only the
     * dismiss() calls on each result path close it.
     */
    private void initLoading() {
        loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loading.setTitleText("Please wait");
        loading.setCancelable(false);
    }

    private void rippleAll() {
        RippleClass.ripple(fb);
        RippleClass.ripple(google);
        RippleClass.ripple(login);
        RippleClass.ripple(forgetPasssword);
    }

    /**
     * context is assigned first because the SweetAlertDialog constructor below needs it.
     */
    private void init() {
        context = getActivity();
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        initLoading();
        fb = (LinearLayout) view.findViewById(R.id.signin_with_fb);
        showPassword = (ImageView) view.findViewById(R.id.showPassword);
        google = (LinearLayout) view.findViewById(R.id.signin_with_google);
        username = (EditText) view.findViewById(R.id.username);
        backButton=(ImageView)view.findViewById(R.id.backbutton);
        password = (EditText) view.findViewById(R.id.password);
        forgetPasssword = (Button) view.findViewById(R.id.forget_password);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        login = (Button) view.findViewById(R.id.login_btn);

        // Both fonts are loaded from the app's assets folder, and the file names must match the
        // asset files exactly.
        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),  "Myriad_Pro_Bold.ttf");
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(),  "Myriad_Pro_Regular.ttf");
        username.setTypeface(regular);
        password.setTypeface(regular);
        forgetPasssword.setTypeface(bold);
        toolbarTitle.setTypeface(bold);

        // "true".equals(...) also covers a null result when no login status has been stored yet.
        String isLogin = SharedPreferenceHandler.sharedPreferencesGet(context, "LOGIN_STATUS");
        // A stored login skips this screen; finishAffinity() clears the task's activities so back
        // cannot return here. The rest of init and onCreateView still run afterwards.
        if ("true".equals(isLogin)) {
            Intent next = new Intent(getContext().getApplicationContext(), HomeActivity.class);
            getActivity().finishAffinity();
            startActivity(next);
            getActivity().overridePendingTransition(0, 0);
        }

        rippleAll();

    }

    /**
     * Copies the factory arguments into fields only when arguments were supplied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_fragment_login, container, false);
        // init() must run before the listener setup below, because it assigns the view fields that
        // receive the listeners.
        init();

        LoginActivity.LoginPosition = 0;
        // The SDK is initialized before CallbackManager.Factory.create(), which depends on it.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        toolbarTitle.setText("LOGIN");

        fb.setOnClickListener(this);
        google.setOnClickListener(this);
        login.setOnClickListener(this);
        showPassword.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forgetPasssword.setOnClickListener(this);
        return view;
    }

    /**
     * Sends each tap to its handler by view id; the network paths first check connectivity and
     * show the no-internet dialog when offline.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signin_with_fb:
                if (AppStatus.getInstance(context).isOnline()) {
                    onFacebookLogin();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;
            case R.id.signin_with_google:
                if (AppStatus.getInstance(context).isOnline()) {
                    signInWithGooglePlus();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;

            case R.id.showPassword:
                showPass();
                break;

            case R.id.login_btn:
                // Both fields must hold non-blank text before the connectivity check is even made.
                if (!isEmpty(username) && !isEmpty(password)) {
                    if (AppStatus.getInstance(context).isOnline()) {
                        // signUpType is reset to 0 so signIn() sends the typed credentials, even
                        // after an earlier social attempt set it to 1.
                        signUpType = 0;
                        signIn();
                    } else {
                        Dialogs.noInterntDialog(context);
                    }
                } else {
                    Dialogs.error(context, "Username or password can't be Empty");
                }
                break;

            case R.id.forget_password:
                forgetPassword();
                break;
            case R.id.backbutton:
                // Finishes the host activity before starting CompleteHome, and
                // overridePendingTransition(0, 0) turns off the switch animation.
                Intent intent=new Intent(getContext(), CompleteHome.class);
                getActivity().finish();
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
                break;
            default:
                break;

        }
    }

    /**
     * The regular typeface is reapplied in both branches because changing the input type can reset
     * the EditText's typeface.
     */
    private void showPass() {
        if (showPasswordField) {
            showPassword.setImageResource(R.drawable.ic_show_password);
            password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordField = false;
            Typeface regular = Typeface.createFromAsset(getActivity().getAssets(),  "Myriad_Pro_Regular.ttf");
            password.setTypeface(regular);
        } else {
            showPassword.setImageResource(R.drawable.ic_hide_password);
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordField = true;
            Typeface regular = Typeface.createFromAsset(getActivity().getAssets(),  "Myriad_Pro_Regular.ttf");
            password.setTypeface(regular);
        }
    }

    /**
     * Swaps the forgot-password fragment into R.id.container and adds the transaction to the back
     * stack, so back returns to this login screen.
     */
    private void forgetPassword() {

        Fragment fragment = new fragment_forgetpassword();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

    }

    /**
     * The login is started and then the callback is registered; the result reaches that callback
     * only once onActivityResult passes it to callbackManager.
     */
    private void onFacebookLogin () {
        loading.setTitleText("Logging with facebook");
        loading.show();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Right after login the Profile may not be loaded yet, so a tracker waits for it,
                // sets fbid and calls signIn() itself.
                if (Profile.getCurrentProfile() == null) {
                    profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            fbid = currentProfile.getId();
                            // Stops tracking at once so later profile changes do not start more
                            // logins.
                            profileTracker.stopTracking();
                            signIn();
                        }
                    };
                } else {
                    Profile currentProfile = Profile.getCurrentProfile();
                    fbid = currentProfile.getId();
                }
                // These run on the same pass as the tracker's creation, so they are already set
                // when the tracker's later signIn() reads them.
                gid = "1";
                signUpType = 1;
                try{
                    // Calls signIn() here only when the profile is already available; otherwise
                    // the tracker will call it.
                    if (Profile.getCurrentProfile() != null) {
                        signIn();
                    }
                }catch (Exception e){
                    // Any exception while starting the login closes the dialog so the screen does
                    // not stay blocked.
                    loading.dismiss();

                }
            }

            @Override
            public void onCancel() {
                loading.dismiss();
            }

            @Override
            public void onError(FacebookException error) {
                loading.dismiss();

            }
        });
    }

    /**
     * Requests email and profile scopes, then launches Google's sign-in activity with request code
     * RC_SIGN_IN, which onActivityResult matches.
     */
    private void signInWithGooglePlus() {
        loading.setTitleText("Logging with Google");
        loading.show();
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            // enableAutoManage ties the client to the activity's lifecycle and reports connection
            // failures to this fragment's onConnectionFailed.
            if (mGoogleApiClient == null) {
                mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            getActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is closed as soon as the sign-in UI is launched or fails to launch;
        // handleSignInResult shows it again when a result arrives.
        loading.dismiss();
    }

    /**
     * On success it takes the Google id, fills fbid with "1" and sets signUpType to 1 before
     * calling signIn(); on failure it only closes the dialog.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        loading.show();
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            try {
                gid = acct.getId();
                fbid = "1";
                signUpType = 1;
                // Dismissing before signIn() is harmless because signIn() sets a new title and
                // shows the dialog again.
                loading.dismiss();
                signIn();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            loading.dismiss();
        }
    }



    /**
     * Builds the request for the current signUpType, sends it asynchronously, and handles the
     * reply on the Retrofit callback.
     */
    public void signIn() {
        loading.setTitleText("We are Logging you");
        loading.show();
        Retrofit retrofit = Dialogs.retrofit();
        LoginInApi loginInApi = retrofit.create(LoginInApi.class);
        SignRequest signRequest = new SignRequest();
        if (signUpType == 0) {
            signRequest.setUsername(username.getText().toString().trim());
            signRequest.setPassword(password.getText().toString().trim());
        }
        if (signUpType == 1) {
            signRequest.setFbid(fbid);
            signRequest.setGid(gid);
        }
        // The stored FCM token goes into every request, whatever the login type.
        fcm= SharedPreferenceHandler.sharedPreferencesGet(context,"FCM");
        signRequest.setRegToken(fcm);



        Call<LoginResponse> loginResponseCall = loginInApi.signInStatus(signRequest);
        loginResponseCall.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                // A missing body, such as on a non-2xx reply, is routed to onFailure with an
                // HttpException, so the dialog is dismissed there and the return prevents a second
                // dismiss.
                if (loginResponse == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                String status = loginResponse.getStatus();
                String msg = loginResponse.getMsg();
                // Only the exact status "success" counts; any other status shows the server's
                // message as an error.
                if (status.equals("success")) {
                    String firstName = loginResponse.getData().getFirstName();
                    String lastName = loginResponse.getData().getSecondName();
                    String phone = loginResponse.getData().getPhone();
                    String dob = loginResponse.getData().getDob();
                    String id = loginResponse.getData().getId();
                    String grade = loginResponse.getData().getGrade();
                    String city = loginResponse.getData().getCity();
                    String school = loginResponse.getData().getSchool();
                    String after10 = loginResponse.getData().getAfter10();
                    String after12 = loginResponse.getData().getTarget();
                    String uniqueCode = loginResponse.getData().getUniqueCode();
                    String coins=loginResponse.getData().getCoins();
                    String token=loginResponse.getToken();


                    // Unboxed in the if below, so the response must carry a blocking status.
                    Boolean blocking = loginResponse.getData().getBlockingStatus();

                    // RUN_COUNT is reset to "0" on every successful login.
                    SharedPreferenceHandler.sharedPreferencesPut(context, "RUN_COUNT", "0");
                    String blockingS = "";
                    if (blocking) {
                        blockingS = "true";
                    } else {
                        blockingS = "false";
                    }

                    // The profile is saved before the blocking check, so both outcomes store
                    // LOGIN_STATUS "true" with BLOCKED as "true" or "false". pass is null, so
                    // PASSWORD is written as null.
                    saveAllInfo(firstName, lastName, phone, null, dob, "true", id, fcm, grade, city, school, after10, after12, fbid, gid, blockingS, uniqueCode , coins,token);
                    if (blocking) {
                        Dialogs.error(context, "Sorry you are blocked");
                    } else {
                        Intent next = new Intent(getContext().getApplicationContext(), HomeActivity.class);
                        getActivity().finishAffinity();
                        startActivity(next);
                        getActivity().overridePendingTransition(0, 0);
                    }
                } else {
                    Dialogs.error(context, msg);
                }
                // Reached after both the success and error branches, so the dialog always closes
                // once a body has arrived.
                loading.dismiss();
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network or HTTP failures only close the dialog and print the trace; no message
                // is shown.
                loading.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Logs the clock before sending the force-update request and again when the response arrives,
     * then toasts the returned status, or "Error" on failure.
     */
    public void checkForForceUpdate() {
        long localTime1 = Calendar.getInstance().getTimeInMillis();
        Log.i("chk: ", "" + localTime1);
        Retrofit retrofit = Dialogs.retrofit();
        ForceUpdateAPI forceUpdateAPI = retrofit.create(ForceUpdateAPI.class);
        Call<ForceUpdateResponse> loginResponseCall = forceUpdateAPI.forceUpdateResponse("hi");
        loginResponseCall.enqueue(new Callback<ForceUpdateResponse>() {
            @Override
            public void onResponse(Call<ForceUpdateResponse> call, Response<ForceUpdateResponse> response) {
                ForceUpdateResponse loginResponse = response.body();

                long localTime = Calendar.getInstance().getTimeInMillis();
                Log.i("chk: ", "" + localTime);
                Toast.makeText(getContext(), loginResponse.getStatus(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ForceUpdateResponse> call, Throwable t) {
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Google results are matched by RC_SIGN_IN (100); any other code is passed to the Facebook
     * CallbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logs the error message; the open login flow is not cancelled here.
        Log.i("onConnectionFailed: ", connectionResult.getErrorMessage());
    }

    /**
     * Writes each argument under its own preference key, so the caller's argument order decides
     * what ends up where; signIn() passes getTarget() as after12 and the unique code as
     * REFERRAL_CODE.
     */
    private void  saveAllInfo(String firstName, String lastName, String phone, String pass, String dob, String loginStatus, String id, String fcm, String grade, String city, String school, String after10, String after12, String fbid, String gid, String blocked, String uniqueCode , String coins, String token){
        SharedPreferenceHandler.sharedPreferencesPut(context, "FIRST_NAME", firstName);
        SharedPreferenceHandler.sharedPreferencesPut(context, "LAST_NAME", lastName);
        SharedPreferenceHandler.sharedPreferencesPut(context, "PHONE", phone);
        SharedPreferenceHandler.sharedPreferencesPut(context, "PASSWORD", pass);
        SharedPreferenceHandler.sharedPreferencesPut(context, "DOB", dob);
        SharedPreferenceHandler.sharedPreferencesPut(context, "LOGIN_STATUS", loginStatus);
        SharedPreferenceHandler.sharedPreferencesPut(context, "USER_ID", id);
        SharedPreferenceHandler.sharedPreferencesPut(context, "FCM", fcm);
        SharedPreferenceHandler.sharedPreferencesPut(context, "GRADE", grade);
        SharedPreferenceHandler.sharedPreferencesPut(context, "CITY", city);
        SharedPreferenceHandler.sharedPreferencesPut(context, "SCHOOL", school);
        SharedPreferenceHandler.sharedPreferencesPut(context, "AFTER_10", after10);
        SharedPreferenceHandler.sharedPreferencesPut(context, "AFTER_12", after12);
        SharedPreferenceHandler.sharedPreferencesPut(context, "FACEBOOK_ID", fbid);
        SharedPreferenceHandler.sharedPreferencesPut(context, "GOOGLE_ID", gid);
        SharedPreferenceHandler.sharedPreferencesPut(context, "BLOCKED", blocked);
        SharedPreferenceHandler.sharedPreferencesPut(context, "REFERRAL_CODE", uniqueCode);
        SharedPreferenceHandler.sharedPreferencesPut(context, "COINS", coins );
        SharedPreferenceHandler.sharedPreferencesPut(context, "TOKEN", token);
    }
}
