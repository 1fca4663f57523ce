package shivam.cvm.pinglearn.MainContent;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pinglearn.R;

/**
 * Home: the chat page (SubjectSelectionForChat) and the profile page (ProfileFragment). Text or
 * an image shared from another app is kept in intentText / intentUri for the chat page.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The page built last: SubjectSelectionForChat writes 0, ProfileFragment 1.
     */
    public static int currentPage = 0;
    /**
     * Text shared to the app, "" while nothing is shared.
     */
    public static String intentText = "";
    public static Uri intentUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Intent intent = getIntent();
        intentText = "";
        intentUri = null;
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
            if (intent.getType().startsWith("text/") && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                intentText = intent.getStringExtra(Intent.EXTRA_TEXT);
            } else if (intent.getType().startsWith("image/")) {
                intentUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
        }
        findViewById(R.id.home_chat).setOnClickListener(this);
        findViewById(R.id.home_profile).setOnClickListener(this);
        showPage("settings".equals(intent.getStringExtra("from")) ? 1 : 0);
    }

    private void showPage(int page) {
        Fragment fragment = page == 1 ? ProfileFragment.newInstance("", "") : SubjectSelectionForChat.newInstance("", "");
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        showPage(v.getId() == R.id.home_profile ? 1 : 0);
    }

    @Override
    public void onBackPressed() {
        if (currentPage == 1) {
            showPage(0);
        } else {
            super.onBackPressed();
        }
    }
}
