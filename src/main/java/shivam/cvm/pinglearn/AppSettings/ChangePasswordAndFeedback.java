/*
 * Shows one of two forms chosen by the integer extra "from": 0 shows the change-password card and
 * 1 shows the feedback card with a one-to-five rating. Any other value leaves both cards as the
 * layout defines them and attaches neither submit listener. onCreate calls init first to bind
 * views and build the shared progress dialog, then wires the listeners. A submit checks
 * connectivity, shows the loading dialog, and calls password() or feedback(). Each of those builds
 * a Retrofit request from the form fields and the stored USER_ID and enqueues it. The callbacks
 * dismiss the loading dialog, then show either a success dialog that closes the activity or an
 * error dialog carrying the server's message.
 */
package shivam.cvm.pinglearn.AppSettings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pinglearn.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.FeebackAPI.FeedbackAPI;
import shivam.cvm.pinglearn.FeebackAPI.FeedbackRequest;
import shivam.cvm.pinglearn.FeebackAPI.FeedbackResponse;
import shivam.cvm.pinglearn.PasswordChangeAPIThings.ChangePasswordApi;
import shivam.cvm.pinglearn.PasswordChangeAPIThings.ChangePasswordRequest;
import shivam.cvm.pinglearn.PasswordChangeAPIThings.ChangePasswordResponse;
import shivam.cvm.pinglearn.RippleClass;
import shivam.cvm.pinglearn.SharedPreferenceHandler;

public class ChangePasswordAndFeedback extends AppCompatActivity {
    //Toolbar
    private ImageView back;
    private TextView toolbarTitle;

    //change Password Section
    private CardView changePasswordLayout;
    /**
     * note is the feedback text field, although it is declared alongside the password fields.
     */
    private EditText oldPassword,newPassword,confirmNewPassword,note;
    private Button changePassword,sendFeedback;


    //Feedback Suggestions
    private CardView feedbackCard;
    /**
     * one to five are the tappable rating icons; selectedrating mirrors the last one tapped.
     */
    private ImageView one,two,three,four,five,selectedrating;
    /**
     * Rating as the string "1" to "5", sent unchanged in the feedback request; the default means a
     * submit with no tap sends "5".
     */
    private String rating="5";

    //context
    private Context context;

    //Dialogs
    private SweetAlertDialog loading,success;


    //dialog
    private void initLoading(){
        // Must run after loading is constructed in init; making it non-cancelable keeps the dialog
        // up until a callback or validation path dismisses it.
        loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loading.setTitleText("Please wait");
        loading.setCancelable(false);
    }
    /**
     * Relies on every view having been bound, which is why init calls it last.
     */
    private void rippleAll(){
        RippleClass.ripple(changePassword);
        RippleClass.ripple(sendFeedback);
        RippleClass.ripple(one);
        RippleClass.ripple(two);
        RippleClass.ripple(three);
        RippleClass.ripple(four);
        RippleClass.ripple(five);
    }
    /**
     * Must run after setContentView, because findViewById can only find views in the inflated
     * layout. context is set first because the dialogs are constructed with it.
     */
    private void init(){
        context=this;

        //dialogs
        loading=new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
        initLoading();

        //toolbar
        back=(ImageView)findViewById(R.id.backbutton);
        toolbarTitle=(TextView)findViewById(R.id.toolbar_title);

        Typeface tf=Typeface.createFromAsset(getAssets(),"Myriad_Pro_Bold.ttf");
        toolbarTitle.setTypeface(tf);

        //change password Section
        changePasswordLayout=(CardView)findViewById(R.id.changePasswordLayoutS);
        oldPassword=(EditText)findViewById(R.id.oldPassword);
        newPassword=(EditText)findViewById(R.id.newPassword);
        confirmNewPassword=(EditText)findViewById(R.id.confirmNewPassword);
        changePassword=(Button)findViewById(R.id.changePasswordS);

        //feedback Section
        feedbackCard=(CardView)findViewById(R.id.feebackCard);
        one=(ImageView)findViewById(R.id.one);
        two=(ImageView)findViewById(R.id.two);
        three=(ImageView)findViewById(R.id.three);
        four=(ImageView)findViewById(R.id.four);
        five=(ImageView)findViewById(R.id.five);
        selectedrating=(ImageView)findViewById(R.id.selectedrating);
        note=(EditText)findViewById(R.id.note);
        sendFeedback=(Button)findViewById(R.id.sendFeedback);

        //rippleAll
        rippleAll();
    }

    //success dialog
    public void success(String title,String content){
        // Confirming the dialog dismisses it and finishes the activity, so a successful change or
        // feedback returns to the previous screen.
        success=new SweetAlertDialog(context,SweetAlertDialog.SUCCESS_TYPE);
        success.setTitleText(title);
        success.setContentText(content);
        success.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                success.dismiss();
                finish();
            }
        });
        success.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_and_feedback);
        init();
        // getExtras() is null when the activity is started without extras, so callers must pass a
        // bundle. getInt defaults to 0 when the key is missing, which selects the password screen.
        int from=getIntent().getExtras().getInt("from");
        if(from==0){
            toolbarTitle.setText("CHANGE PASSWORD");
            changePasswordLayout.setVisibility(View.VISIBLE);
            feedbackCard.setVisibility(View.GONE);
            changePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Offline clicks show a dialog and send nothing; the loading dialog is only
                    // shown when a request will be attempted.
                    if(AppStatus.getInstance(getApplicationContext()).isOnline()){
                        loading.setTitleText("Please wait");
                        loading.show();
                        password();
                    }else{
                        Dialogs.noInterntDialog(context);
                    }
                }
            });
        }
        if(from==1){
            toolbarTitle.setText("FEEDBACK");
            changePasswordLayout.setVisibility(View.GONE);
            feedbackCard.setVisibility(View.VISIBLE);
            sendFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppStatus.getInstance(context).isOnline()){
                        loading.setTitleText("Please wait");
                        loading.show();
                        // USER_ID and the note are read at click time, so edits made just before
                        // tapping are included.
                        String userID= SharedPreferenceHandler.sharedPreferencesGet(context,"USER_ID");
                        // Sent as the app field of the request; it is a fixed literal, not read
                        // from the package.
                        String Version="2.3";
                        String OSVersion= Build.VERSION.RELEASE;
                        String feedback=note.getText().toString().trim();
                        String model=getDeviceName();
                        // rating here is the field as last set by the icon listeners, not a value
                        // read from the view.
                        feedback(userID,Version,rating,feedback,OSVersion,model);
                    }else{
                        Dialogs.noInterntDialog(context);
                    }

                }
            });
        }
        // The rating listeners are attached whatever "from" is; in password mode their card is
        // hidden, so they have no visible effect.
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating="1";
                selectedrating.setImageResource(R.drawable.ic_one);
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating="2";
                selectedrating.setImageResource(R.drawable.ic_two);
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating="3";
                selectedrating.setImageResource(R.drawable.ic_three);
            }
        });
        four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating="4";
                selectedrating.setImageResource(R.drawable.ic_four);
            }
        });
        five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rating="5";
                selectedrating.setImageResource(R.drawable.ic_five);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Validates that all three fields are non-empty and that the new and confirm values match.
     * Only then does it enqueue the request and return early, leaving the loading dialog for the
     * callbacks to dismiss. Every other path falls through to the final loading.dismiss(): a
     * validation error dialog or a caught exception.
     */
    private void password(){
        loading.setTitleText("Please wait");
        loading.show();
        try{
            // The stored USER_ID is sent as the request's username.
            String username= SharedPreferenceHandler.sharedPreferencesGet(context,"USER_ID");
            String oldPasswordTF=oldPassword.getText().toString().trim();
            String newPasswordTF=newPassword.getText().toString().trim();
            String confirmPasswordTF=confirmNewPassword.getText().toString().trim();

            // Lengths are checked after trim, so a field holding only spaces counts as empty; "
            // abc " is sent as "abc".
            if(newPasswordTF.length()>=1&&oldPasswordTF.length()>=1&&confirmPasswordTF.length()>=1){
                    // equals is exact and case-sensitive, so "Abc" and "abc" are rejected as a
                    // mismatch.
                    if(newPasswordTF.equals(confirmPasswordTF)){
                        Retrofit retrofit = Dialogs.retrofit();
                        ChangePasswordApi changePasswordApi = retrofit.create(ChangePasswordApi.class);

                        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
                        changePasswordRequest.setUsername(username);
                        // The old password goes in the password field and the new one in
                        // newpassword.
                        changePasswordRequest.setPassword(oldPasswordTF);
                        changePasswordRequest.setNewpassword(newPasswordTF);

                        Call<ChangePasswordResponse> changePasswordResponseCall = changePasswordApi.changePasswordResponse(changePasswordRequest);
                        changePasswordResponseCall.enqueue(new Callback<ChangePasswordResponse>() {
                            @Override
                            public void onResponse(Call<ChangePasswordResponse> call, Response<ChangePasswordResponse> response) {
                                // Retrofit gives a null body for non-2xx responses, so those are
                                // routed to onFailure. Null and network failures then share one
                                // dismiss-and-report path.
                                ChangePasswordResponse changePasswordResponse = response.body();
                                if(changePasswordResponse==null){
                                    onFailure(call, new HttpException(response));
                                    return;
                                }
                                loading.dismiss();
                                String status = changePasswordResponse.getStatus();
                                String msg = changePasswordResponse.getMsg();
                                // Only the exact status "success" counts; any other status shows
                                // the server's msg as an error and keeps the activity open.
                                if(status.equals("success")){
                                    success("Woo!",msg);
                                }else{
                                    Dialogs.error(context,msg);
                                }
                            }

                            @Override
                            public void onFailure(Call<ChangePasswordResponse> call, Throwable t) {
                                loading.dismiss();
                                Dialogs.onFailure(context);
                            }
                        });
                        // Skips the trailing dismiss so the dialog stays visible until a callback
                        // runs.
                        return;
                    }else{
                        // On mismatch all three fields are cleared, including the old password, so
                        // the user retypes everything.
                        Dialogs.error(context,"Passwords did'nt match");
                        newPassword.setText("");
                        oldPassword.setText("");
                        confirmNewPassword.setText("");
                    }

            }else{
                Dialogs.error(context,"Please fill the passwords");
            }
        }catch (Exception e){
            // Only catches exceptions thrown while reading fields or building and enqueuing the
            // call; exceptions inside the callbacks run later and are not caught here.
            Dialogs.onException(context);
            e.printStackTrace();
        }
        loading.dismiss();
    }
    /**
     * Performs no validation, so an empty note is sent as an empty feedback string. The caller has
     * already shown the loading dialog. As in password(), a successful enqueue returns early and
     * only the exception path reaches the final dismiss.
     */
    private void feedback(String userID,String version,String rating,String feedback,String OSVersion,String model){
        try{
            Retrofit retrofit = Dialogs.retrofit();
            FeedbackAPI feedbackAPI = retrofit.create(FeedbackAPI.class);
            FeedbackRequest feedbackRequest = new FeedbackRequest();
            feedbackRequest.setUserId(userID);
            feedbackRequest.setApp(version);
            feedbackRequest.setRating(rating);
            // The response field is always sent empty on submission.
            feedbackRequest.setResponse("");
            feedbackRequest.setFeedback(feedback);
            feedbackRequest.setAndroid(OSVersion);
            feedbackRequest.setModel(model);

            Call<FeedbackResponse> feedbackResponseCall = feedbackAPI.feedbackResponse(feedbackRequest);
            feedbackResponseCall.enqueue(new Callback<FeedbackResponse>() {
                @Override
                public void onResponse(Call<FeedbackResponse> call, Response<FeedbackResponse> response) {
                    FeedbackResponse feedbackResponse = response.body();
                    if(feedbackResponse==null){
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    loading.dismiss();
                    String status = feedbackResponse.getStatus();
                    String msg = feedbackResponse.getMsg();
                    if(status.equals("success")){
                        success("Thank You",msg);
                    }else{
                        Dialogs.error(context,msg);
                    }
                }

                @Override
                public void onFailure(Call<FeedbackResponse> call, Throwable t) {
                    loading.dismiss();
                    Dialogs.onFailure(context);
                }
            });
            return;
        }catch (Exception e){
            Dialogs.onException(context);
            e.printStackTrace();
        }
        loading.dismiss();
    }
    /**
     * Avoids repeating the maker when the model already starts with it, a case-sensitive check.
     * Example: manufacturer "maker" with model "Maker X1" fails startsWith and yields "Maker Maker
     * X1". Model "maker X1" instead yields "Maker X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Returns "" for null or empty input. Only the first character is upper-cased and the rest is
     * kept as is, so "x1 pro" becomes "X1 pro".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
