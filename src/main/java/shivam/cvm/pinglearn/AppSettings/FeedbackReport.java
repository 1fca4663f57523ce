/*
 * Lists the user's past reports or feedback in a RecyclerView, chosen by the integer extra
 * "cameFrom". A value of 0 fetches reports and hides the feedback button. Any other value fetches
 * feedback and shows a button that opens the feedback form. The five parallel lists are handed to
 * the adapter, and each fetch appends one entry per item to every list, so index i across all five
 * describes one row. Retrofit delivers the callbacks on the main thread after onCreate has
 * finished, so the adapter created at the end of onCreate exists when they run.
 */
package shivam.cvm.pinglearn.AppSettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.pinglearn.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

import shivam.cvm.pinglearn.AppStatus;
import shivam.cvm.pinglearn.Dialogs;
import shivam.cvm.pinglearn.FeedbackGetAPI.DataFeedback;
import shivam.cvm.pinglearn.FeedbackGetAPI.FeebackGetResponse;
import shivam.cvm.pinglearn.FeedbackGetAPI.FeedbackGetApi;
import shivam.cvm.pinglearn.ReportGetAPI.ReportDataGetApi;
import shivam.cvm.pinglearn.ReportGetAPI.ReportGetAPI;
import shivam.cvm.pinglearn.ReportGetAPI.ReportGetResponse;
import shivam.cvm.pinglearn.SharedPreferenceHandler;

public class FeedbackReport extends AppCompatActivity {
    private TextView toolbarTitle;
    private ImageView backButton;


    private Context context;
    /**
     * 0 selects report mode; getInt also yields 0 when the key is absent.
     */
    private int cameFrom;
    private SweetAlertDialog loading;
    private void initLoading(){
        loading.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        loading.setTitleText("Please wait");
        loading.setCancelable(false);
    }
    /**
     * The "SETTINGS" title set here is always overwritten in onCreate by the mode-specific title.
     */
    void init(){
        context=this;
        loading=new SweetAlertDialog(context,SweetAlertDialog.PROGRESS_TYPE);
        initLoading();
        toolbarTitle=(TextView)findViewById(R.id.toolbar_title);
        recyclerView=(RecyclerView)findViewById(R.id.recyclereport);
        feedbackBtn=(Button)findViewById(R.id.giveFeedback);
        toolbarTitle.setText("SETTINGS");
        Typeface tf=Typeface.createFromAsset(getAssets(),"Myriad_Pro_Bold.ttf");
        toolbarTitle.setTypeface(tf);
        backButton=(ImageView)findViewById(R.id.backbutton);
    }

    /**
     * Parallel row lists: every fetch adds to all five together so their sizes stay equal.
     */
    private ArrayList<String>id = new ArrayList<>();
    private ArrayList<String>message = new ArrayList<>();
    /**
     * rm holds the reported message in report mode and "" in feedback mode; version holds "" in
     * report mode.
     */
    private ArrayList<String>rm = new ArrayList<>();
    private ArrayList<String>version = new ArrayList<>();
    private ArrayList<String> responsee=new ArrayList<>();
    private RecycleAdapterReport adapter;
    private RecyclerView recyclerView;
    private Button feedbackBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are required; a missing bundle makes the getInt call below fail.
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_feedback_report);
        cameFrom = extras.getInt("cameFrom");
        // init needs the layout inflated above, because it looks up views by id.
        init();
        String userID=SharedPreferenceHandler.sharedPreferencesGet(context,"USER_ID");
        if(cameFrom==0){
            toolbarTitle.setText("REPORT HISTORY");
            feedbackBtn.setVisibility(View.GONE);
            //data to recyclerview
            if(AppStatus.getInstance(context).isOnline()){
                report(userID);
            }else{
                Dialogs.noInterntDialog(context);
            }
        }else{
            toolbarTitle.setText("FEEDBACK");
            feedbackBtn.setVisibility(View.VISIBLE);
            //data to recyclerview
            if(AppStatus.getInstance(context).isOnline()){
                feedback(userID);
            }else{
                Dialogs.noInterntDialog(context);
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes from=1 so the opened activity shows its feedback card;
                // overridePendingTransition(0,0) switches off the transition animation.
                Intent intent = new Intent(getApplicationContext(),ChangePasswordAndFeedback.class);
                intent.putExtra("from",1);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        // The adapter receives the same list objects that the fetch callbacks append to.
        adapter = new RecycleAdapterReport(this, id, message,version,responsee,rm,cameFrom);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Each returned item appends its id, message, reported message and response, plus an empty
     * version string, keeping the five lists aligned.
     */
    private void report(String user_id){
        Log.i("report: ",user_id);
        try {
            loading.setTitleText("Please wait");
            loading.show();
            Retrofit retrofit = Dialogs.retrofit();
            ReportGetAPI reportGetAPI = retrofit.create(ReportGetAPI.class);
            Call<ReportGetResponse> reportResponseCall = reportGetAPI.reportResponse(user_id);
            reportResponseCall.enqueue(new Callback<ReportGetResponse>() {
                @Override
                public void onResponse(Call<ReportGetResponse> call, Response<ReportGetResponse> response) {
                    ReportGetResponse reportResponse = response.body();
                    if(reportResponse==null){
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    // Any status other than "success" shows a toast, and no rows are added.
                    if(reportResponse.getStatus().equals("success")){
                        List<ReportDataGetApi> d = reportResponse.getData();
                        for(int i=0;i<d.size();i++){
                            id.add(d.get(i).getId());
                            message.add(d.get(i).getMsg());
                            rm.add(d.get(i).getReportedMsg());
                            responsee.add(d.get(i).getResponse());
                            version.add("");
                        }
                        adapter.notifyDataSetChanged();
                        // After notifying the old adapter, a new one is built over the same lists
                        // and set on the RecyclerView.
                        adapter=new RecycleAdapterReport(FeedbackReport.this,id,message,version,responsee,rm,cameFrom);
                        adapter.notifyItemChanged(id.size());
                        recyclerView.setAdapter(adapter);
                    }else{
                        Toast.makeText(getApplicationContext(),"No Reports found",Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<ReportGetResponse> call, Throwable t) {
                    Dialogs.onFailure(context);
                }
            });
        }catch (Exception e){
            Dialogs.onException(context);
        }
        loading.dismiss();
    }
    /**
     * Each item adds its feedback text, its response and an empty rm entry. The version shown is
     * built from the app version, e.g. appversion "3" gives "Version 3" and "Learnapp" on two
     * lines.
     */
    private void feedback(String user_id){
        Log.i("report: ",user_id);
        try{
            loading.setTitleText("Please wait");
            loading.show();
            Retrofit retrofit = Dialogs.retrofit();
            FeedbackGetApi feedbackGetApi = retrofit.create(FeedbackGetApi.class);
            Call<FeebackGetResponse> feedbackResponseCall = feedbackGetApi.feedbackGetResponse(user_id);
            feedbackResponseCall.enqueue(new Callback<FeebackGetResponse>() {
                @Override
                public void onResponse(Call<FeebackGetResponse> call, Response<FeebackGetResponse> response) {
                    FeebackGetResponse feedbackResponse = response.body();
                    if(feedbackResponse==null){
                        onFailure(call, new HttpException(response));
                        return;
                    }
                    if(feedbackResponse.getStatus().equals("success")){
                        List<DataFeedback> d = feedbackResponse.getData();
                        for(int i=0;i<d.size();i++){
                            id.add(d.get(i).getId());
                            message.add(d.get(i).getFeedback());
                            String versionf="Version "+d.get(i).getAppversion()+"\nLearnapp";
                            version.add(versionf);
                            responsee.add(d.get(i).getResponse());
                            rm.add("");
                        }
                        // Only notification is needed here, as the adapter already holds these
                        // lists.
                        adapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(getApplicationContext(),"No feedback found",Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onFailure(Call<FeebackGetResponse> call, Throwable t) {
                    Dialogs.onFailure(context);
                }
            });
        }catch (Exception e){
            Dialogs.onException(context);
            e.printStackTrace();
        }
        loading.dismiss();
    }
}
