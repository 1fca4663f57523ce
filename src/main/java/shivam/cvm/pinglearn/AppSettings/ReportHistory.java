/*
 * Shows the details of one report or feedback entry, filled entirely from the Intent extras that
 * RecycleAdapterReport sends. onCreate runs init first because init finds the TextViews the extras
 * are written into. A cameFrom of 0 shows the rm row and a REPORT title; any other value hides
 * that row and shows FEEDBACK.
 */
package shivam.cvm.pinglearn.AppSettings;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pinglearn.R;

public class ReportHistory extends AppCompatActivity {
    private ImageView backBtn;

    private TextView idfor, ids, message, messagerm, response, toolbarTitle;

    void init() {
        idfor = (TextView) findViewById(R.id.idfor);
        ids = (TextView) findViewById(R.id.idrh);
        message = (TextView) findViewById(R.id.messagerh);
        messagerm = (TextView) findViewById(R.id.messagerm);
        response = (TextView) findViewById(R.id.responserh);
        backBtn = (ImageView) findViewById(R.id.backbutton);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        // The font is loaded from the assets folder under this exact file name each time the
        // screen is created.
        Typeface bold = Typeface.createFromAsset(getAssets(), "Myriad_Pro_Bold.ttf");
        toolbarTitle.setTypeface(bold);

    }

    @Override
    public void onBackPressed() {

        // Called before finish so the closing screen leaves without an exit animation.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_history);

        init();

        Bundle data = getIntent().getExtras();

        // Bundle.getInt returns 0 when the key is absent, so an Intent without cameFrom is shown
        // as a report.
        if (data.getInt("cameFrom") == 0) {
            findViewById(R.id.rm).setVisibility(View.VISIBLE);

            messagerm.setText(data.getString("rm"));
            toolbarTitle.setText("REPORT");
        } else {
            findViewById(R.id.rm).setVisibility(View.GONE);
            toolbarTitle.setText("FEEDBACK");
        }
        idfor.setText(data.getString("idfor"));
        ids.setText(data.getString("ids"));
        message.setText(data.getString("message"));
        String res;
        // An empty response means no reply yet and is shown as Pending; a missing key gives null,
        // which fails the equals check and is passed to setText as is.
        if ("".equals(data.getString("response"))) {
            res = "Pending";

        } else {
            res = data.getString("response");
        }

        response.setText(res);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon follows the same path as the system back key.
                onBackPressed();
            }
        });


    }
}
