// Stand-in for the Ask permissions library (not served): asks the system for those of the permissions not yet granted,
// showing the rationales first where the system says they are due.
package com.vistrav.ask;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Ask {

    public static final int REQUEST_CODE = 0xA5C;

    private final Activity activity;
    private String[] permissions = new String[0];
    private String[] rationales = new String[0];

    private Ask(Activity activity) {
        this.activity = activity;
    }

    public static Ask on(Activity activity) {
        return new Ask(activity);
    }

    public Ask forPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Ask withRationales(String... rationales) {
        this.rationales = rationales;
        return this;
    }

    public void go() {
        List<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        if (explain && rationales.length > 0) {
            Toast.makeText(activity, TextUtils.join("\n", rationales), Toast.LENGTH_LONG).show();
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }
}
