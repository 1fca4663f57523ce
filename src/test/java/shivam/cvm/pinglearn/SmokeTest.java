package shivam.cvm.pinglearn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.pinglearn.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        assertEquals("PingLearn", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        Activity a = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
        new SweetAlertDialog(a, SweetAlertDialog.ERROR_TYPE).show();
    }
}
