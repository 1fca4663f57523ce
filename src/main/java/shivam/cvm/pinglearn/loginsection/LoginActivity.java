package shivam.cvm.pinglearn.loginsection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.pinglearn.R;

import shivam.cvm.pinglearn.CompleteHome;

/**
 * Holds the login and forgot-password fragments in R.id.container, starting with fragment_login.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Set by the fragments: 0 while login shows, 1 while forgot password shows.
     */
    public static int LoginPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new fragment_login())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (LoginPosition == 1) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new fragment_login())
                    .commit();
        } else {
            Intent intent = new Intent(getApplicationContext(), CompleteHome.class);
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google sign-in is started from this activity, not from the fragment, so its result
        // is handed on here; results of the fragments' own requests carry an index and arrive
        // through super.
        if ((requestCode >> 16) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
