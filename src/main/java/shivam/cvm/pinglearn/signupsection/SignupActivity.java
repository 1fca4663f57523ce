/*
 * Runs the sign-up screen. The user fills a details form, or has it prefilled from a Facebook or
 * Google login, and signUpValidation copies the checked inputs into the *Value fields. sendOTP
 * then texts a code to the phone and swaps to the OTP panel, and verifyOTP checks the code before
 * signUp posts everything to the server. On success, saveAllInfo stores the returned session in
 * shared preferences and General_info opens. The *Value fields, signUpBy and the single loading
 * dialog are shared across these steps, so the steps must run in that order: each one reads what
 * the previous step stored.
 */
package shivam.cvm.pinglearn.signupsection;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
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
import com.google.android.gms.plus.Plus;
import com.pinglearn.R;
import com.vistrav.ask.Ask;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.CompleteHome;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.IncomingSms;
import shivam.cvm.pinglearn.RippleClass;
import shivam.cvm.pinglearn.SendOTPApi.SendOTPApi;
import shivam.cvm.pinglearn.SendOTPApi.SendOTPRequest;
import shivam.cvm.pinglearn.SendOTPApi.SendOTPResponse;
import shivam.cvm.pinglearn.SharedPreferenceHandler;
import shivam.cvm.pinglearn.SignUpRetroFitApiThings.SignUpApi;
import shivam.cvm.pinglearn.SignUpRetroFitApiThings.SignUpRequest;
import shivam.cvm.pinglearn.SignUpRetroFitApiThings.SignUpResponse;
import shivam.cvm.pinglearn.SmsListener;
import shivam.cvm.pinglearn.urls;
import shivam.cvm.pinglearn.verifyOTPApi.VerifyOTPApi;
import shivam.cvm.pinglearn.verifyOTPApi.VerifyOTPRequest;
import shivam.cvm.pinglearn.verifyOTPApi.VerifyOTPResponse;

/**
 * A single onClick handles every button and panel by switching on the view id. The class also
 * registers itself as the Google client's connection-failure listener through enableAutoManage.
 */
public class SignupActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "MainActivity";
    private Context context;

    private GoogleSignInOptions gso;
    private Button resendOTP, havePromo, signup, submitOTP;
    private ImageView backButton;
    private TextView toolbarTitle, isdCodeSelection;
    private LinearLayout signupBackground, signpWithFacebook, signpWithGoogle;
    private Spinner ISDCode;
    private EditText otpfield, otpText, mobileCode;
    private String status;

    private EditText firstName, lastName, password, referCode, email, dob;
    private String firstNameValue, lastNameValue, passwordValue, emailIdValue, referCodeValue, mobileValue, dateOfBirthValue;
    /**
     * "1" marks "no social ID". When both IDs still hold "1", signUp treats the sign-up as a plain
     * email-and-password one.
     */
    private String fbIdValue = "1", gIdValue = "1";
    private SweetAlertDialog loading;
    private SweetAlertDialog error;

    private CallbackManager callbackManager;
    private GoogleApiClient mGoogleApiClient;
    private ProfileTracker profileTracker;

    /**
     * The request code for the Google sign-in intent. onActivityResult uses it to tell Google
     * results apart from Facebook ones.
     */
    private int RC_SIGN_IN = 100;
    /**
     * Sign-up mode: 0 for the form, 1 once the Facebook graph callback finishes, 2 after a
     * successful Google sign-in. It starts at the int default of 0.
     */
    private int signUpBy;
    private CardView refercard;
    private String ISDSelectedCode;
    private String selectedIsdCode;
    private String[] countryList;
    private String[] ISD;

    private CardView passwordCard;


    /**
     * Must run after loading is constructed. The dialog cannot be cancelled by the user, so every
     * path that shows it has to dismiss it.
     */
    private void initLoading() {
        loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loading.setTitleText("Please wait");
        loading.setCancelable(false);
    }

    /**
     * Seed date for the picker, 1 January 2002 (Java months are 0-based). mDateSetListener
     * overwrites it, so the picker reopens on the last picked date.
     */
    private int mYear = 2002, mMonth = 0, mDay = 1;
    /**
     * Country names (CL) and dial codes (CC) are parallel lists. Entry i of one belongs to entry i
     * of the other, and the spinner position indexes both.
     */
    private ArrayList<String> CL = new ArrayList<>();
    private ArrayList<String> CC = new ArrayList<>();

    /**
     * Binds views, fonts and the country spinner. onCreate calls it before attaching any listener,
     * because the listeners use these fields.
     */
    private void init() {
        context = this;
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        initLoading();

        otpText = (EditText) findViewById(R.id.otptext);
        // The screen opens on the details panel with the OTP panel hidden. sendOTP and
        // onBackPressed switch between the two.
        findViewById(R.id.complete_screen_signup).setVisibility(View.VISIBLE);
        findViewById(R.id.OTPPannel).setVisibility(View.GONE);

        dob = (EditText) findViewById(R.id.date_of_birth);

        resendOTP = (Button) findViewById(R.id.resendotpsignup);
        refercard = (CardView) findViewById(R.id.refercard);
        signupBackground = (LinearLayout) findViewById(R.id.linear_Signup);
        signpWithFacebook = (LinearLayout) findViewById(R.id.sign_up_with_facebook);
        signpWithGoogle = (LinearLayout) findViewById(R.id.sign_up_with_google);

        firstName = (EditText) findViewById(R.id.first_name);
        lastName = (EditText) findViewById(R.id.last_name);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password_signup);
        referCode = (EditText) findViewById(R.id.refercode);

        havePromo = (Button) findViewById(R.id.promo_button);
        signup = (Button) findViewById(R.id.sign_up);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        backButton = (ImageView) findViewById(R.id.backbutton);

        submitOTP = (Button) findViewById(R.id.submitOTP);

        passwordCard = (CardView) findViewById(R.id.password_card);
        mobileCode = (EditText) findViewById(R.id.mobileNo);
        isdCodeSelection = (TextView) findViewById(R.id.selectedISDCode);
        ISDCode = (Spinner) findViewById(R.id.isdList);

        Typeface bold = Typeface.createFromAsset(getAssets(), "Myriad_Pro_Bold.ttf");
        Typeface regular = Typeface.createFromAsset(getAssets(), "Myriad_Pro_Regular.ttf");

        dob.setTypeface(regular);
        havePromo.setTypeface(regular);
        firstName.setTypeface(regular);
        lastName.setTypeface(regular);
        email.setTypeface(regular);
        password.setTypeface(regular);
        referCode.setTypeface(regular);
        isdCodeSelection.setTypeface(regular);
        mobileCode.setTypeface(regular);

        // This bold typeface replaces the regular one set on havePromo a few lines above.
        havePromo.setTypeface(bold);
        toolbarTitle.setTypeface(bold);
        // Removing the key listener stops keyboard input. The date can only arrive through the
        // picker or setValues.
        dob.setKeyListener(null);
        refercard.setVisibility(View.GONE);

        // If the asset cannot be read this is null. The catch below then leaves the lists empty.
        // If parsing fails partway, the entries read before the failure stay in both lists.
        String list = loadJSONFromAsset();

        try {
            JSONArray jArray = new JSONArray(list);
            CL.clear();
            CC.clear();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                CL.add(json_data.getString("name"));
                CC.add(json_data.getString("code"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter shows only the names in CL. The matching code is looked up in CC when an
        // item is selected.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, CL);
        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        ISDCode.setAdapter(dataAdapter);
        rippleAll();
    }

    private void rippleAll() {
        RippleClass.ripple(resendOTP);
        RippleClass.ripple(havePromo);
        RippleClass.ripple(submitOTP);
        RippleClass.ripple(signup);
        RippleClass.ripple(signpWithFacebook);
        RippleClass.ripple(signpWithGoogle);
    }

    /**
     * Whitespace-only text counts as empty because the text is trimmed before its length is
     * checked.
     */
    private boolean isEmpty(EditText myeditText) {
        return myeditText.getText().toString().trim().length() < 1;
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Builds a sign-in config requesting email and profile, and a client auto-managed by this
     * activity. It runs on each Google button press. Any exception is printed and the previous gso
     * and client are left in place.
     */
    private void initGoogle() {
        try {
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addApi(Plus.API)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the fields in order: first name, email present, email format, password, date of
     * birth, referral code, then mobile. The first failure shows its message and returns false.
     * The core *Value fields are filled only when every check passes. referCodeValue and
     * lastNameValue are set before the mobile check, so they can change even when false is
     * returned.
     */
    private boolean signUpValidation() {
        boolean status = false;
        if (isEmpty(firstName)) {
            Dialogs.error(context, getResources().getString(R.string.firstNameErrorMessage));
        } else if (isEmpty(email)) {
            Dialogs.error(context, getResources().getString(R.string.EmailErrorMessage));
        } else if (!isValidEmailAddress(email.getText().toString().trim())) {
            Dialogs.error(context, getResources().getString(R.string.EmailNotCorrectErrorMessage));
        } else if (isEmpty(password)) {
            Dialogs.error(context, getResources().getString(R.string.passwordErrorMessage));
        } else if (isEmpty(dob) && dob.getText().toString().length() < 2) {
            Dialogs.error(context, getResources().getString(R.string.dateOfBirthErrorMessage));
        } else {
            if (!isEmpty(referCode)) {
                referCodeValue = referCode.getText().toString().trim();
                // A referral code is optional, but when given it must have at least six characters
                // after trimming. A shorter code stops validation at once.
                if (referCodeValue.length() < 6) {
                    Dialogs.error(context, getResources().getString(R.string.referCodeInvalidErrorMessage));
                    return status;
                }
            } else {
                referCodeValue = "";
            }

            if (isEmpty(lastName)) {
                lastNameValue = "";
            } else {
                lastNameValue = lastName.getText().toString().trim();
            }


            //mobileCode

            if (isEmpty(mobileCode)) {
                Dialogs.error(context, getResources().getString(R.string.mobileNoInvalidErrorMessage));
            } else if (mobileCode.getText().toString().length() < 9 || mobileCode.getText().toString().length() > 13) {
                Dialogs.error(context, getResources().getString(R.string.mobileNoShortErrorMessage));
            } else {
                firstNameValue = firstName.getText().toString().trim();
                emailIdValue = email.getText().toString().trim();
                passwordValue = password.getText().toString().trim();
                dateOfBirthValue = dob.getText().toString().trim();
                mobileValue = mobileCode.getText().toString().trim();
                // The ISD code is read from the label that the spinner listener fills, not from
                // the spinner itself.
                ISDSelectedCode = isdCodeSelection.getText().toString();
                status = true;
            }

        }
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        init();

        try {

            // Every non-digit is stripped from the incoming SMS, and then a submit click is
            // simulated, which runs verifyOTP. "Your OTP is 4821" becomes 4821, but "OTP 4821
            // valid 10 min" becomes 482110, because all digits are kept.
            IncomingSms.bindListener(new SmsListener() {
                @Override
                public void messageReceived(String messageText) {
                    String numberOnly = messageText.replaceAll("[^0-9]", "");
                    otpText.setText(numberOnly);
                    submitOTP.performClick();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each of these clicks is routed to this activity's onClick, which dispatches on the view
        // id.
        submitOTP.setOnClickListener(this);
        toolbarTitle.setText("SIGN UP");
        signpWithFacebook.setOnClickListener(this);
        signpWithGoogle.setOnClickListener(this);
        signup.setOnClickListener(this);
        backButton.setOnClickListener(this);
        signupBackground.setOnClickListener(this);
        resendOTP.setOnClickListener(this);
        havePromo.setOnClickListener(this);
        // The picker opens on ACTION_DOWN, seeded with the last picked date. Returning false lets
        // the touch continue to the view's own handling.
        dob.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog datePickerDialog = new DatePickerDialog(SignupActivity.this, new mDateSetListener(), mYear, mMonth, mDay);
                    datePickerDialog.show();
                }
                return false;
            }

        });

        // Copies the dial code at the selected index into the label that signUpValidation later
        // reads as ISDSelectedCode.
        ISDCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                isdCodeSelection.setText(CC.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Stores the picked date for the next time the picker opens, then reformats it in two steps.
     * It builds "d/M/yyyy" with the month shifted from 0-based, parses that with dd/MM/yyyy, and
     * prints it as "dd MMM, yyyy". For example, 1999, month 2, day 5 becomes "5/3/1999", which
     * prints as "05 Mar, 1999" in an English default locale.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat output = new SimpleDateFormat("dd MMM, yyyy");
            Date data = null;
            try {
                data = sdf.parse(mDay + "/" + (mMonth + 1) + "/" + mYear);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String formattedTime = output.format(data);
            dob.setText(formattedTime);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reached only from verifyOTP's success path, while the loading dialog is still showing, so
     * this only retitles it. It sends the values stored by validation or by a social login. The
     * server reply decides between an error dialog and the move to General_info.
     */
    private void signUp() {
        try {
            loading.setTitleText("Please wait we are signing you.");
            loading.show();
            Retrofit retrofit = Dialogs.retrofit();
            SignUpApi signUpApi = retrofit.create(SignUpApi.class);
            SignUpRequest signUpRequest = new SignUpRequest();
            //add value
            signUpRequest.setFirstName(firstNameValue);
            signUpRequest.setSecondName(lastNameValue);

            //Check for Facebook and Google Login
            if ("1".equals(fbIdValue) && ("1".equals(gIdValue))) {
                signUpBy = 0;
            }

            // Mode 0 sends the password and resets both IDs to "1". Mode 1 (Facebook) resets the
            // Google ID and mode 2 (Google) resets the Facebook ID, so at most one real social ID
            // is sent. In the social modes no password is set, so the "OtherOption" placeholder
            // from setValues never reaches the request.
            if (signUpBy == 0) {
                signUpRequest.setPassword(passwordValue);
                fbIdValue = "1";
                gIdValue = "1";
            }
            if (signUpBy == 1) {
                gIdValue = "1";
            }
            if (signUpBy == 2) {
                fbIdValue = "1";
            }
            signUpRequest.setDob(dateOfBirthValue);
            signUpRequest.setEmail(emailIdValue);
            signUpRequest.setFbId(fbIdValue);
            signUpRequest.setgId(gIdValue);
            // The referral code is sent upper-cased, and only when it is longer than one
            // character. Validation has already made it either "" or at least six characters long.
            if (referCodeValue.trim().length() > 1) {
                referCodeValue = referCodeValue.toUpperCase();
                signUpRequest.setReferralCode(referCodeValue);
            }

            signUpRequest.setPhone(mobileValue);
            // The push registration token is read from shared preferences under "FCM" and sent
            // along with the request.
            String fcm = SharedPreferenceHandler.sharedPreferencesGet(context, "FCM");

            signUpRequest.setRegToken(fcm);
            signUpRequest.setcCode(ISDSelectedCode);

            Call<SignUpResponse> signUpResponseCall = signUpApi.getSignUpStatus(signUpRequest);
            signUpResponseCall.enqueue(new Callback<SignUpResponse>() {
                @Override
                public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {

                    SignUpResponse signUpResponse = response.body();
                    // Retrofit gives a null body for non-2xx replies. Sending that case through
                    // onFailure makes it dismiss the dialog and show the generic failure message.
                    if (signUpResponse == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    loading.dismiss();
                    //Getting all resposes
                    Log.i("onResponse: ", "" + signUpResponse);
                    String status = signUpResponse.getStatus();
                    String msg = signUpResponse.getMsg();
                    Log.i("onResponse: ", "" + status);
                    // A status other than "error" or "success" only dismisses the dialog and shows
                    // nothing.
                    if (status.equals("error")) {
                        Dialogs.error(context, msg);
                    }
                    //If Success
                    if (status.equals("success")) {
                        String user_id = signUpResponse.getData().getId();
                        String uniqueCode = signUpResponse.getData().getUniqueCode();
                        String token = signUpResponse.getToken();
                        String coins = signUpResponse.getData().getCoins();

                        //save all the ifno in the sharedPreference with login Status True
                        saveAllInfo(user_id, firstNameValue, lastNameValue, dateOfBirthValue, uniqueCode, token, coins);
                        //Open General_Info activity
                        Intent gradePage = new Intent(context, General_info.class);
                        // Finishing first removes this screen from the back stack. With the
                        // transition disabled, General_info appears without animation.
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(gradePage);
                    }

                }

                @Override
                public void onFailure(Call<SignUpResponse> call, Throwable t) {
                    loading.dismiss();
                    Dialogs.onFailure(context);
                }
            });
        } catch (Exception e) {
            loading.dismiss();
            Dialogs.onException(context);
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the values passed in are what get
     * stored.
     */
    private void saveAllInfo(String user_id, String firstNameValue, String lastNameValue, String dateOfBirthValue,
                             String uniqueCode, String token, String coins) {

        SharedPreferenceHandler.sharedPreferencesPut(context, "FIRST_NAME", firstNameValue);
        SharedPreferenceHandler.sharedPreferencesPut(context, "LAST_NAME", lastNameValue);
        SharedPreferenceHandler.sharedPreferencesPut(context, "DOB", dateOfBirthValue);
        SharedPreferenceHandler.sharedPreferencesPut(context, "LOGIN_STATUS", "true");
        SharedPreferenceHandler.sharedPreferencesPut(context, "USER_ID", user_id);
        SharedPreferenceHandler.sharedPreferencesPut(context, "REFERRAL_CODE", uniqueCode);
        SharedPreferenceHandler.sharedPreferencesPut(context, "TOKEN", token);
        SharedPreferenceHandler.sharedPreferencesPut(context, "COINS", coins);
        Log.i(TAG, "saveAllInfo: SINGUP FILLED");
    }

    /**
     * The Google request code is handled here. Any other code goes to the Facebook callback
     * manager, which is created in onFacebookLogin.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the background hides the referral card and brings back the promo button,
            // but only when no code has been typed.
            case R.id.linear_Signup:
                if (referCode.getText().length() < 1) {
                    refercard.setVisibility(View.GONE);
                    havePromo.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.sign_up_with_facebook:
                if (AppStatus.getInstance(context).isOnline()) {
                    onFacebookLogin();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;
            case R.id.sign_up_with_google:
                /*** CHECK INTERNET HERE*/
                if (AppStatus.getInstance(context).isOnline()) {
                    signInWithGooglePlus();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;
            case R.id.promo_button:
                refercard.setVisibility(View.VISIBLE);
                havePromo.setVisibility(View.GONE);
                break;

            // The permission request on Android M and later does not block. sendOTP runs right
            // after it, without waiting for the user's answer.
            case R.id.sign_up:
                //1. validate the fields from user
                if (signUpValidation()) {
                    //2. Sending Otp to the mobile
                    //2 no. case for marshmallow needed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Ask.on(this)
                                .forPermissions("android.permission.RECEIVE_SMS", "android.permission.READ_SMS")
                                .withRationales("We need this permission to auto read OTP.").go();
                    }
                    if (AppStatus.getInstance(context).isOnline()) {
                        sendOTP();
                    } else {
                        Dialogs.noInterntDialog(context);
                    }

                }
                break;

            case R.id.resendotpsignup:
                /* new we are calling resendOtp */
                if (AppStatus.getInstance(context).isOnline()) {
                    resendOTP();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;
            case R.id.submitOTP:
                /* new we are calling verify Otp */
                if (AppStatus.getInstance(context).isOnline()) {
                    verifyOTP();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;

            case R.id.backbutton:
                /* Back on submit OTP page */
                onBackButtonPressed();
                break;

            default:
                break;
        }
    }

    /**
     * Calls sendOTP again with the values from the last successful validation. The online check
     * repeats the one already done in onClick.
     */
    private void resendOTP() {
        if (AppStatus.getInstance(context).isOnline()) {
            sendOTP();
        } else {
            Dialogs.noInterntDialog(context);
        }
    }

    /**
     * Initializes the SDK, creates a new callback manager and registers a callback on each press,
     * then starts a login that asks for email, profile and birthday. The result reaches the
     * callback through onActivityResult.
     */
    private void onFacebookLogin() {

        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        loading.setTitleText("Fetching your data from facebook");
                        loading.show();

                        // Right after login the profile may not be loaded yet. A tracker then
                        // waits for the first profile change before calling getInfo.
                        if (Profile.getCurrentProfile() == null) {
                            profileTracker = new ProfileTracker() {
                                @Override
                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                    getInfo(currentProfile, loginResult);
                                    // Tracking stops after the first change, so getInfo runs only
                                    // once for this login.
                                    profileTracker.stopTracking();
                                }
                            };
                        } else {
                            Profile profile = Profile.getCurrentProfile();
                            getInfo(profile, loginResult);
                        }
                        // The dialog is dismissed here, before getInfo's graph request finishes,
                        // so the form fills in later without a spinner showing.
                        loading.dismiss();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        exception.printStackTrace();
                    }

                });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_birthday"));
    }

    /**
     * Takes the name and ID from the profile, then asks the Graph API for email and birthday. Each
     * field that is missing or unparsable becomes "". The finally block sets mode 1 and prefills
     * the form whatever happened.
     */
    private void getInfo(Profile profile, LoginResult loginResult) {


        // A middle name, when present, is appended to the first name after a space.
        firstNameValue = profile.getFirstName() + (profile.getMiddleName() == null ? "" : " " + profile.getMiddleName());
        lastNameValue = profile.getLastName();
        fbIdValue = profile.getId();
        Log.i(TAG, "getInfo: " + fbIdValue);
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.v("LoginActivity", response.toString());
                try {
                    emailIdValue = object.getString("email");
                } catch (Exception e) {
                    emailIdValue = "";
                }
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("d/M/yyyy");
                    SimpleDateFormat output = new SimpleDateFormat("dd MMM, yyyy");
                    String dobFB = object.getString("birthday");
                    // Reads the birthday as MM/DD/YYYY by fixed positions. "07/14/1995" gives m=7,
                    // day=14 and year=1995, which becomes "14/7/1995" and prints as "14 Jul,
                    // 1995". A shorter or missing value throws and leaves the date empty.
                    int m = Integer.parseInt(dobFB.substring(0, 2));
                    int day = Integer.parseInt(dobFB.substring(3, 5));
                    int year = Integer.parseInt(dobFB.substring(6, 10));
                    String newDate = day + "/" + m + "/" + year;
                    Date data = sdf.parse(newDate);
                    dateOfBirthValue = output.format(data);
                } catch (Exception e) {
                    dateOfBirthValue = "";
                } finally {
                    signUpBy = 1;
                    setValues(firstNameValue, lastNameValue, emailIdValue, dateOfBirthValue);
                }

            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Shows the dialog and rebuilds the client, then launches the Google account picker. The
     * result returns through onActivityResult with RC_SIGN_IN and ends in handleSignInResult,
     * which dismisses the dialog.
     */
    private void signInWithGooglePlus() {
        loading.setTitleText("Fetching data from Google");
        loading.show();
        initGoogle();
        signOutWithGooglePlus();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void signOutWithGooglePlus() {
        // Signs out only if the client is already connected; otherwise nothing happens.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
    }

    /**
     * On success, copies the account's email, ID and names, then prefills the form and sets mode
     * 2. The date of birth is cleared, so the user must pick one before validation passes. On
     * failure, a toast is shown and the dialog closes.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            emailIdValue = acct.getEmail();
            gIdValue = acct.getId();
            firstNameValue = acct.getGivenName();
            lastNameValue = acct.getFamilyName();
            dateOfBirthValue = "";
            setValues(firstNameValue, lastNameValue, emailIdValue, dateOfBirthValue);
            signUpBy = 2;
            loading.dismiss();
            Log.i(TAG, "handleSignInResult: " + acct.getId());
        } else {
            Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
            loading.dismissWithAnimation();
        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A Google connection failure is only logged; the user is not told.
        Log.i("onConnectionFailed: ", connectionResult.getErrorMessage());
    }

    /**
     * Prefills the form from a social login. Writing "OtherOption" into the hidden password field
     * lets the password check in signUpValidation pass. The mobile number and date of birth still
     * come from the user.
     */
    private void setValues(String fname, String lname, String emailID, String dateOfBirth) {
        firstName.setText(fname);
        lastName.setText(lname);
        email.setText(emailID);
        dob.setText(dateOfBirth);
        password.setText("OtherOption");
        passwordCard.setVisibility(View.GONE);
    }


    /**
     * Builds its own Retrofit from urls.baseUrl with a Gson converter instead of using
     * Dialogs.retrofit(). It sends the ISD code, phone and email stored by validation. On
     * "success" it swaps to the OTP panel; otherwise it shows the server's message.
     */
    private void sendOTP() {
        try {
            loading.setTitleText("We are sending OTP");
            loading.show();


            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(urls.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            SendOTPApi sendOTPAPI = retrofit.create(SendOTPApi.class);

            SendOTPRequest SendotpRequest = new SendOTPRequest();

            SendotpRequest.setcCode(ISDSelectedCode);
            SendotpRequest.setPhone(mobileValue);
            SendotpRequest.setEmail(emailIdValue);
            Call<SendOTPResponse> sendOTPResponse = sendOTPAPI.sendOTPStatus(SendotpRequest);
            sendOTPResponse.enqueue(new Callback<SendOTPResponse>() {
                @Override
                public void onResponse(Call<SendOTPResponse> call, Response<SendOTPResponse> response) {
                    SendOTPResponse otpResponse = response.body();
                    if (otpResponse == null) {
                        // A null body, as with a non-2xx reply, goes through onFailure, which
                        // dismisses the dialog and shows the generic failure message.
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    String status = otpResponse.getStatus();
                    String msg = otpResponse.getMsg();
                    loading.dismiss();
                    if (status.equals("success")) {
                        //opens the confiramtion page
                        findViewById(R.id.complete_screen_signup).setVisibility(View.GONE);
                        findViewById(R.id.OTPPannel).setVisibility(View.VISIBLE);
                        toolbarTitle.setText("VERIFY OTP");
                    } else {
                        //Otp sending Failed
                        Dialogs.error(context, msg);
                    }

                }

                @Override
                public void onFailure(Call<SendOTPResponse> call, Throwable t) {
                    loading.dismiss();
                    Dialogs.onFailure(context);
                }
            });
        } catch (Exception e) {
            loading.dismiss();
            Dialogs.onException(context);
        }
    }

    /**
     * Checks the stored mobile number and the typed code, then posts them for verification. Only a
     * "success" reply continues to signUp, which keeps the dialog open.
     */
    private void verifyOTP() {
        try {
            /** Firing OTP match API */
            loading.setTitleText("Verifying One Time Password");
            loading.show();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(urls.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            VerifyOTPApi verifyOTPApi = retrofit.create(VerifyOTPApi.class);

            VerifyOTPRequest verifyOtpRequest = new VerifyOTPRequest();
            // The number comes from the last successful validation, not from the field on screen.
            // A value shorter than two characters stops here with a toast.
            if (mobileValue.length() < 2) {
                loading.dismiss();
                Toast.makeText(context, "Error with mobile no.", Toast.LENGTH_SHORT).show();
            } else if (otpText.getText().toString().trim().length() < 3) {
                loading.dismiss();
                Dialogs.error(context, "OTP should be of 4 digits");
            } else {
                try {
                    // Text that is not a number throws here. The inner catch then dismisses the
                    // dialog and shows the exception dialog.
                    int otp = Integer.parseInt(otpText.getText().toString().trim());
                    verifyOtpRequest.setPhone(mobileValue);
                    verifyOtpRequest.setOtp(otp);

                    Call<VerifyOTPResponse> verifyOtpResonse = verifyOTPApi.verifyOTPResponse(verifyOtpRequest);
                    verifyOtpResonse.enqueue(new Callback<VerifyOTPResponse>() {
                        @Override
                        public void onResponse(Call<VerifyOTPResponse> call, Response<VerifyOTPResponse> response) {
                            VerifyOTPResponse otpResponse = response.body();
                            if (otpResponse == null) {
                                onFailure(call, new HttpException(response));
                                return;
                            }
                            // This assigns the activity-level status field, unlike signUp, which
                            // reads its status into a local variable.
                            status = otpResponse.getStatus();
                            String msg = otpResponse.getMsg();

                            if (status.equals("success")) {
                                signUp();
                            } else {
                                //Otp verification failed
                                loading.dismiss();
                                Dialogs.error(context, msg);
                            }
                        }

                        // A failed or empty verification reply only dismisses the dialog and shows
                        // no message.
                        @Override
                        public void onFailure(Call<VerifyOTPResponse> call, Throwable t) {
                            loading.dismiss();
                        }
                    });

                } catch (Exception e) {
                    loading.dismiss();
                    Dialogs.onException(context);
                }
            }
        } catch (Exception e) {
            Dialogs.onException(context);
        }
    }


    /**
     * From the OTP panel, back returns to the details panel and keeps what was typed. From the
     * details panel, it closes this screen and opens CompleteHome without animation.
     */
    @Override
    public void onBackPressed() {
        LinearLayout cs = (LinearLayout) findViewById(R.id.complete_screen_signup);
        LinearLayout op = (LinearLayout) findViewById(R.id.OTPPannel);

        if (op.getVisibility() == View.VISIBLE) {
            toolbarTitle.setText("SIGN UP");
            cs.setVisibility(View.VISIBLE);
            op.setVisibility(View.GONE);
        } else {
            //shall go to main Sign up Home Screen
            Intent intent = new Intent(context, CompleteHome.class);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    private void onBackButtonPressed() {
        onBackPressed();
    }

    /**
     * Reads the whole country.json asset as UTF-8 text and returns null on an I/O error. The
     * buffer is sized from available() and filled by a single read. init expects an array of
     * objects, each with a "name" and a "code" field.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = getAssets().open("country.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }
}
