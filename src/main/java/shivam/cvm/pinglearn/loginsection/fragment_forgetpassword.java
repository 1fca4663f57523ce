/*
 * Runs a three-step password reset screen: the user picks a country and enters a phone number to
 * request a one-time password, confirms that code, then types a new password twice. onCreateView
 * binds the views through init, fills a country spinner from an asset file and registers an SMS
 * listener that can fill in the code and press verify by itself. onClick sends each button to a
 * method that shows the shared loading dialog and calls a Retrofit endpoint. On a success status,
 * the response changes which of three layouts is visible. phoneNumber is set when a code is sent
 * and reused by the verify and change-password requests, so sending has to come first.
 */
package shivam.cvm.pinglearn.loginsection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pinglearn.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.IncomingSms;
import shivam.cvm.pinglearn.RippleClass;
import shivam.cvm.pinglearn.SendOTPApi.SendOTPApiForget;
import shivam.cvm.pinglearn.SendOTPApi.SendOTPRequest;
import shivam.cvm.pinglearn.SendOTPApi.SendOTPResponse;
import shivam.cvm.pinglearn.SmsListener;
import shivam.cvm.pinglearn.forgetPasswordChangeApiThings.ForgetChangePasswordApi;
import shivam.cvm.pinglearn.forgetPasswordChangeApiThings.ForgetChangePasswordRequest;
import shivam.cvm.pinglearn.forgetPasswordChangeApiThings.ForgetChangePasswordResponse;
import shivam.cvm.pinglearn.verifyOTPApi.VerifyOTPApiForget;
import shivam.cvm.pinglearn.verifyOTPApi.VerifyOTPRequest;
import shivam.cvm.pinglearn.verifyOTPApi.VerifyOTPResponse;

/**
 * Acts as its own click listener, so one onClick switch keyed by view id handles the five views
 * registered in onCreateView.
 */
public class fragment_forgetpassword extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Read on every countdown tick: when true, the tick re-enables the resend button early; when
     * false, the button stays disabled and shows the seconds left.
     */
    boolean stopTimer = false;
    //Reterofit loading
    private SweetAlertDialog loading;
    /**
     * Trimmed number captured by sendOtpButton. verifyOTP and changeMyPassword send this copy, not
     * the live field, so editing the field after a code is sent changes nothing until the next
     * send.
     */
    private String phoneNumber = "";
    private Context context;
    private String mParam1;
    private String mParam2;
    //Button Declaration
    private TextView toolbarTitle;
    private EditText number;
    private EditText otp1;
    private EditText password;
    private EditText confirmPassword;
    private Button sendOtp;
    private Button verifyOtp;
    private Button resendOtp;
    /**
     * Country names for the spinner and their codes, added from the same JSON entry so that
     * spinner position i matches CC.get(i).
     */
    private ArrayList<String> CL = new ArrayList<>();
    private ArrayList<String> CC = new ArrayList<>();
    private Spinner ISDCode;
    private TextView selectedCountry;
    private ImageView backButton;
    private LinearLayout sendotplayout;
    private LinearLayout verifyotplayout;
    private View view;
    private Button changePassword;
    private LinearLayout changePasswordLayout;
    /**
     * Kept as a field so its confirm listener can dismiss this same dialog instance.
     */
    private SweetAlertDialog success;
    /**
     * Holds at most one countdown: sendOTP cancels the old one before starting a new one, and
     * onDestroyView cancels it so its ticks stop writing to a discarded button.
     */
    private CountDownTimer resendTimer;

    /**
     * The framework recreates fragments through this empty public constructor, so data has to go
     * through newInstance and the arguments Bundle.
     */
    public fragment_forgetpassword() {
    }

    public static fragment_forgetpassword newInstance(String param1, String param2) {
        fragment_forgetpassword fragment = new fragment_forgetpassword();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after init creates the dialog. Because it is not cancelable, the dialog closes only
     * through the dismiss calls in each request's response, failure or exception path.
     */
    private void initLoading() {
        loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loading.setTitleText("Please wait");
        loading.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    private void rippleAll() {

        RippleClass.ripple(sendOtp);
        RippleClass.ripple(verifyOtp);
        RippleClass.ripple(resendOtp);
        RippleClass.ripple(changePassword);
    }

    /**
     * Depends on view being inflated already, since every lookup goes through it; onCreateView
     * calls it straight after inflation.
     */
    private void init() {

        // The context is captured once here and used later by the dialogs, the adapter and the
        // asset loader.
        context = getContext();
        loading = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        initLoading();

        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);

        number = (EditText) view.findViewById(R.id.mobileNumbers);
        sendOtp = (Button) view.findViewById(R.id.send_otp);
        verifyOtp = (Button) view.findViewById(R.id.verify_otp);
        resendOtp = (Button) view.findViewById(R.id.resend_code);

        otp1 = (EditText) view.findViewById(R.id.otp1digit);

        sendotplayout = (LinearLayout) view.findViewById(R.id.send_otp_layout);
        verifyotplayout = (LinearLayout) view.findViewById(R.id.send_otp_received_layout);


        selectedCountry = (TextView) view.findViewById(R.id.selectedISDCode);

        ISDCode = (Spinner) view.findViewById(R.id.countryListSpinner);

        password = (EditText) view.findViewById(R.id.new_password);
        confirmPassword = (EditText) view.findViewById(R.id.confirm_password);

        changePassword = (Button) view.findViewById(R.id.changePassword);
        changePasswordLayout = (LinearLayout) view.findViewById(R.id.changePasswordLayout);

        backButton = (ImageView) view.findViewById(R.id.backbutton);


        Typeface bold = Typeface.createFromAsset(getActivity().getAssets(), "Myriad_Pro_Bold.ttf");
        Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), "Myriad_Pro_Regular.ttf");

        toolbarTitle.setTypeface(bold);
        resendOtp.setTypeface(bold);
        number.setTypeface(regular);
        otp1.setTypeface(regular);
        selectedCountry.setTypeface(regular);
        password.setTypeface(regular);
        confirmPassword.setTypeface(regular);


        // loadJSONFromAsset returns null if the asset can't be read; parsing then fails inside
        // this try, and the catch only logs it.
        String list = loadJSONFromAsset();
        try {

            JSONArray jArray = new JSONArray(list);
            // Cleared first because onCreateView can run again on the same instance, for example
            // on return from the back stack, and the lists would otherwise collect duplicates.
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

        // The adapter shows only names; the matching code is copied into selectedCountry by the
        // selection listener set in onCreateView.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, CL);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ISDCode.setAdapter(dataAdapter);

        rippleAll();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_fragment_forgetpassword, container, false);

        // Has to run before the listeners below are attached, because they use the views that init
        // looks up.
        init();

        ///START AUTO OTP DETECT
        try {
            // If binding to IncomingSms throws, the exception is only logged and the user can
            // still type the code by hand.
            IncomingSms.bindListener(new SmsListener() {
                @Override
                public void messageReceived(String messageText) {
                    Log.d("Text", messageText);

                    // Digits from anywhere in the message are joined in order, e.g. "OTP: 4821"
                    // gives "4821".
                    String numberOnly = messageText.replaceAll("[^0-9]", "");

                    Log.d("Text", numberOnly);

                    otp1.setText(numberOnly);

                    // Simulates a tap, so the usual onClick path runs, including the online check
                    // and verifyOTP with the stored phoneNumber.
                    verifyOtp.performClick();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        ///END AUTO OTP DETECT

        LoginActivity.LoginPosition = 1;
        toolbarTitle.setText("RESET PASSWORD");

        //LISTENER FOR CLICKING
        backButton.setOnClickListener(this);
        sendOtp.setOnClickListener(this);
        verifyOtp.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        resendOtp.setOnClickListener(this);

        ISDCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes both lists, so the shown code belongs to the chosen name;
                // sendOTP later reads this label as the country code.
                selectedCountry.setText(CC.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelled before the view goes away, because the timer callbacks write to resendOtp.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        // Every action except back first checks connectivity through AppStatus and shows the
        // no-internet dialog instead of calling the server.
        switch (view.getId()) {

            case R.id.send_otp:
                if (AppStatus.getInstance(context).isOnline()) {
                    sendOtpButton();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;

            case R.id.verify_otp:
                if (AppStatus.getInstance(context).isOnline()) {
                    verifyOTP();
                } else {
                    Dialogs.noInterntDialog(context);
                }


                break;


            // Resend goes through the same path as send and reads the number field again, so a
            // changed number receives a new code and becomes the one later verified.
            case R.id.resend_code:
                if (AppStatus.getInstance(context).isOnline()) {
                    Toast.makeText(getContext(), "Resending OTP", Toast.LENGTH_SHORT).show();

                    sendOtpButton();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;

            case R.id.changePassword:
                if (AppStatus.getInstance(context).isOnline()) {
                    // verifyPassword checks connectivity again before it calls changeMyPassword.
                    verifyPassword();
                } else {
                    Dialogs.noInterntDialog(context);
                }
                break;

            // Swaps the login fragment into the container; addToBackStack keeps this screen so the
            // system back key can return to it.
            case R.id.backbutton:

                Fragment fragment = new fragment_login();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                break;



            default:
                break;
        }
    }


    /**
     * Captures the number before the request, so the later steps use the number that was sent the
     * code.
     */
    private void sendOtpButton(){

        phoneNumber = number.getText().toString().trim();
        sendOTP();
    }

    private void sendOTP() {

        try {
            loading.setTitleText("Sending One Time Password");
            loading.show();

            Retrofit retrofit = Dialogs.retrofit();

            SendOTPApiForget sendOTPAPIForget = retrofit.create(SendOTPApiForget.class);
            final SendOTPRequest SendotpRequest = new SendOTPRequest();
            SendotpRequest.setPhone(phoneNumber);
            // The country code comes from the label set by the spinner listener, not from the
            // spinner itself.
            SendotpRequest.setcCode(selectedCountry.getText().toString());


            Call<SendOTPResponse> sendOTPResponse = sendOTPAPIForget.sendOTPStatus(SendotpRequest);

            sendOTPResponse.enqueue(new Callback<SendOTPResponse>() {
                @Override
                public void onResponse(Call<SendOTPResponse> call, Response<SendOTPResponse> response) {

                    // Retrofit gives a null body for a non-2xx status. That case is routed to
                    // onFailure with an HttpException, so dismissing and error display happen in
                    // one place.
                    SendOTPResponse otpResponse = response.body();
                    if (otpResponse == null) {
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    loading.dismiss();
                    String status = otpResponse.getStatus();
                    String msg = otpResponse.getMsg();

                    // On success the screen moves to the verify step: the send layout is hidden
                    // and the OTP layout is shown.
                    if (status.equals("success")) {
                        sendotplayout.setVisibility(View.GONE);
                        verifyotplayout.setVisibility(View.VISIBLE);
                        changePasswordLayout.setVisibility(View.GONE);
                        toolbarTitle.setText("OTP VERIFICATION");


                        // Cancelling the old timer stops two countdowns from writing to the resend
                        // button at the same time.
                        if (resendTimer != null) {
                            resendTimer.cancel();
                        }
                        // Counts down 60 seconds in 1-second ticks; onFinish re-enables the resend
                        // button.
                        resendTimer = new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {

                                if (stopTimer) {


                                    resendOtp.setText("Resend Code");

                                    resendOtp.setEnabled(true);

                                    resendOtp.setAlpha(1);

                                } else {

                                    resendOtp.setAlpha(0.5f);

                                    resendOtp.setEnabled(false);

                                    // Integer division drops the fraction, so 45300 ms left shows
                                    // as "45 Sec.".
                                    String resetTime = "Resend Code after: " + millisUntilFinished / 1000 + " Sec.";
                                    resendOtp.setText(resetTime);

                                }
                            }

                            public void onFinish() {


                                resendOtp.setText("Resend Code");

                                resendOtp.setEnabled(true);

                                resendOtp.setAlpha(1);

                            }
                        }.start();

                    } else {

                        // The server's message explains why the code wasn't sent; the layouts stay
                        // on the send step.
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
            // This catch covers only building and queuing the call; exceptions thrown later inside
            // the asynchronous callbacks don't reach it.
            loading.dismiss();
            Dialogs.onException(context);
        }
    }

    private void verifyOTP() {

        try {
            loading.setTitleText("Verifying One Time Password");
            loading.show();

            Retrofit retrofit = Dialogs.retrofit();

            VerifyOTPApiForget verifyOTPApiForget = retrofit.create(VerifyOTPApiForget.class);
            final VerifyOTPRequest verifyOtpRequest = new VerifyOTPRequest();

            verifyOtpRequest.setPhone(phoneNumber);
            String otp1Value = otp1.getText().toString().trim();
            // Empty or non-numeric input throws NumberFormatException, which the catch below
            // handles. Leading zeros are lost, so "0421" is sent as 421.
            int otpvalue = Integer.parseInt(otp1Value);
            verifyOtpRequest.setPhone(phoneNumber);
            verifyOtpRequest.setOtp(otpvalue);

            Call<VerifyOTPResponse> verifyOtpResonse = verifyOTPApiForget.verifyOTPResponse(verifyOtpRequest);


            verifyOtpResonse.enqueue(new Callback<VerifyOTPResponse>() {
                @Override
                public void onResponse(Call<VerifyOTPResponse> call, Response<VerifyOTPResponse> response) {
                    VerifyOTPResponse otpResponse = response.body();
                    if (otpResponse == null) {
                        // Same null-body routing as in sendOTP, so onFailure dismisses the loading
                        // dialog.
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    loading.dismiss();
                    String status = otpResponse.getStatus();
                    String msg = otpResponse.getMsg();

                    // Success hides both earlier layouts and reveals the new-password form.
                    if (status.equals("success")) {

                        //Forget New Password Page
                        toolbarTitle.setText("CHANGE PASSWORD");

                        sendotplayout.setVisibility(View.GONE);
                        verifyotplayout.setVisibility(View.GONE);

                        changePasswordLayout.setVisibility(View.VISIBLE);


                    }else{
                        Dialogs.error(context,msg);
                    }
                }

                @Override
                public void onFailure(Call<VerifyOTPResponse> call, Throwable t) {
                    loading.dismiss();
                    // Unlike the other two requests, a failure here shows a fixed error text
                    // instead of calling Dialogs.onFailure.
                    Dialogs.error(context,"Something went wrong");


                }
            });
        }catch (Exception e){
            loading.dismiss();
            Dialogs.onException(context);
        }

    }

    /**
     * Compares the two fields exactly, without trimming, so "abc" and "abc " don't match. On a
     * mismatch both fields are cleared so the user retypes them.
     */
    private void verifyPassword(){

        String confirmPasswordField = confirmPassword.getText().toString();

        String passwordField = password.getText().toString();

        if (confirmPasswordField.equals(passwordField)) {

            if (AppStatus.getInstance(context).isOnline()) {
                changeMyPassword(passwordField);
            } else {
                Dialogs.noInterntDialog(context);
            }

        } else {

            Dialogs.error(context,"Password Doesn't Match");

            confirmPassword.setText("");
            password.setText("");

        }

    }

    /**
     * Sends phoneNumber as the username, so it relies on sendOTP having run in this fragment;
     * before that, phoneNumber is an empty string.
     */
    private void changeMyPassword(String newPassword){

        try {
            loading.setTitleText("Changing your password");
            loading.show();

            Retrofit retrofit = Dialogs.retrofit();

            ForgetChangePasswordApi changePasswordApi = retrofit.create(ForgetChangePasswordApi.class);
            final ForgetChangePasswordRequest changePasswordRequest = new ForgetChangePasswordRequest();

            changePasswordRequest.setUsername(phoneNumber);
            changePasswordRequest.setPassword(newPassword);

            Call<ForgetChangePasswordResponse> changePasswordResponseCall = changePasswordApi.changePasswordResponse(changePasswordRequest);



            changePasswordResponseCall.enqueue(new Callback<ForgetChangePasswordResponse>() {
                @Override
                public void onResponse(Call<ForgetChangePasswordResponse> call, Response<ForgetChangePasswordResponse> response) {

                    ForgetChangePasswordResponse changePasswordResponse = response.body();
                    if (changePasswordResponse == null) {
                        // A null body goes to onFailure, which dismisses the loading dialog and
                        // reports the failure.
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    loading.dismiss();

                    String status = changePasswordResponse.getStatus();
                    // Logs the raw status before it is compared with "success".
                    Log.i("onResponse: ", status);
                    String msg = changePasswordResponse.getMsg();

                    if (status.equals("success")){


                        // The success dialog shows the server's message and, when confirmed, leads
                        // back to login.
                        success("Good job!", msg);



                    }else{
                        Dialogs.error(context,msg);
                    }
                }

                @Override
                public void onFailure(Call<ForgetChangePasswordResponse> call, Throwable t) {
                    loading.dismiss();
                    Dialogs.onFailure(context);
                }
            });
        }catch (Exception e) {
            loading.dismiss();
            Dialogs.onException(context);
        }
    }

    /**
     * Builds a new dialog on each call and replaces the field. Confirming dismisses it and swaps
     * the login fragment into the container, keeping this screen on the back stack.
     */
    public void success(String title, String content) {
        success = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE);

        success.setTitleText(title);
        success.setContentText(content);

        success.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                success.dismiss();
                Fragment fragment = new fragment_login();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });
        success.show();

    }

    /**
     * Reads country.json fully into memory and decodes it as UTF-8; returns null on any
     * IOException after logging it.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = context.getAssets().open("country.json");
            // available() is taken as the whole file size, and a single read is used to fill the
            // buffer.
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
