/*
 * Landing screen that reads the stored LOGIN_STATUS and, when it equals "true", clears the task
 * and opens HomeActivity. It also builds a four-page intro pager whose four dot views track the
 * selected page, and wires the login and signup buttons to their screens. On creation it
 * subscribes the device to the "Hi" messaging topic. Back opens a confirmation dialog instead of
 * leaving at once.
 */
package shivam.cvm.pinglearn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pinglearn.R;

import shivam.cvm.pinglearn.MainContent.HomeActivity;
import shivam.cvm.pinglearn.loginsection.LoginActivity;
import shivam.cvm.pinglearn.scrollviewfragments.scrollscreen1;
import shivam.cvm.pinglearn.scrollviewfragments.scrollscreen2;
import shivam.cvm.pinglearn.scrollviewfragments.scrollscreen3;
import shivam.cvm.pinglearn.scrollviewfragments.scrollscreen4;
import shivam.cvm.pinglearn.signupsection.SignupActivity;

public class CompleteHome extends AppCompatActivity{

    /**
     * Exit dialog, held in a field so that its button listeners can dismiss it.
     */
    SweetAlertDialog warning;

    /**
     * Applies RippleClass.ripple to the login and signup buttons.
     */
    private void rippleAll(){
        RippleClass.ripple(findViewById(R.id.login_button_complete_home));
        RippleClass.ripple(findViewById(R.id.signup_button_complete_home));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_home);

        rippleAll();

        // Defaults to "false", so a lookup that throws falls through to the intro pager; only the
        // exact string "true" counts as logged in.
        String isLogin="false";
        try {
            isLogin=SharedPreferenceHandler.sharedPreferencesGet(CompleteHome.this,"LOGIN_STATUS");
        }catch (Exception e){}

        if("true".equals(isLogin)){
            Intent homeActivity = new Intent(getApplicationContext(), HomeActivity.class);
            // finishAffinity closes this activity and those below it in the task, so back from
            // HomeActivity does not return here. There is no return after this block, so the setup
            // below still runs.
            finishAffinity();
            overridePendingTransition(0, 0);
            startActivity(homeActivity);
        }

        // First child of the content root, handed to the adapter's constructor.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        ViewPager viewPager = (ViewPager) findViewById(R.id.scroll_screen);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), getApplicationContext(), viewGroup));

        // Subscribes to the "Hi" topic and asks Firebase for the instance ID token; the returned
        // token is not stored here.
        FirebaseMessaging.getInstance().subscribeToTopic("Hi");
        FirebaseInstanceId.getInstance().getToken();

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each selection marks exactly one dot as selected and the other three as not
                // selected; e.g. position 2 highlights the third dot. Positions outside 0 to 3
                // change nothing, which matches the adapter's four pages.
                TextView dot1=(TextView)findViewById(R.id.fisrdot);
                TextView dot2=(TextView)findViewById(R.id.seconddot);
                TextView dot3=(TextView)findViewById(R.id.thirddot);
                TextView dot4=(TextView)findViewById(R.id.fourdot);
                if(position==0){
                    dot1.setBackgroundResource(R.drawable.rounded_textview_selected);
                    dot2.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot3.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot4.setBackgroundResource(R.drawable.rounded_textview_notselected);
                }
                if(position==1){
                    dot1.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot2.setBackgroundResource(R.drawable.rounded_textview_selected);
                    dot3.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot4.setBackgroundResource(R.drawable.rounded_textview_notselected);
                }
                if(position==2){
                    dot1.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot2.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot3.setBackgroundResource(R.drawable.rounded_textview_selected);
                    dot4.setBackgroundResource(R.drawable.rounded_textview_notselected);
                }
                if(position==3){
                    dot1.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot2.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot3.setBackgroundResource(R.drawable.rounded_textview_notselected);
                    dot4.setBackgroundResource(R.drawable.rounded_textview_selected);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Login and signup open on top of this screen without finishing it, so back from them
        // returns here.
        findViewById(R.id.login_button_complete_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginPage = new Intent(getApplicationContext(), LoginActivity.class);
                overridePendingTransition(0, 0);
                startActivity(loginPage);
            }
        });
        findViewById(R.id.signup_button_complete_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signup = new Intent(getApplicationContext(), SignupActivity.class);
                overridePendingTransition(0, 0);
                startActivity(signup);
            }
        });
    }

    @Override
    public void onBackPressed() {
            // A new dialog is built on each back press. The confirm button, labelled "No", only
            // dismisses the dialog, while the cancel button, labelled "Bye", dismisses it and ends
            // the task through finishAffinity. With setCancelable(true), back also closes the
            // dialog.
            warning = new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE);
            warning.setTitleText("Really Exit?");
            warning.setContentText("Are you sure want to exit?");
            warning.setCancelable(true);
            warning.setConfirmText("No");
            warning.showCancelButton(true);
            warning.setCancelText("Bye");
            warning.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    warning.dismiss();
                }
            });
            warning.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    warning.dismiss();
                    finishAffinity();
                }
            });
            warning.show();

    }

    /**
     * Serves the four intro fragments. FragmentPagerAdapter keeps created fragments in the manager
     * and calls getItem only for a position it has not built yet.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 4;
        private Context context;
        View view;

        public MyPagerAdapter(FragmentManager fragmentManager, Context con, ViewGroup v) {
            super(fragmentManager);
            context = con;
            view = v;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 to 3 are requested because getCount is 4; any other value would
            // return null. Each page gets an empty first argument and a one-based label, e.g.
            // position 0 gets "Page # 1".
            Fragment instanceOfFragment=null;
            switch (position) {
                case 0:
                    instanceOfFragment=scrollscreen1.newInstance("","Page # 1");
                    break;
                case 1:
                    instanceOfFragment=scrollscreen2.newInstance("","Page # 2");
                    break;
                case 2:
                    instanceOfFragment=scrollscreen3.newInstance("","Page # 3");
                    break;
                case 3:
                    instanceOfFragment=scrollscreen4.newInstance("","Page # 4");
                    break;
            }
            return instanceOfFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Zero-based, unlike the fragment labels: position 0 is titled "Page 0".
            return "Page " + position;
        }
    }
}
