package shivam.cvm.pinglearn;

import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.pinglearn.R;

public class RippleClass {

    public static void ripple(View activity)
    {
        MaterialRippleLayout.on(activity)
                .rippleColor(R.color.colorPrimaryDark)
                .rippleDelayClick(true)
                .rippleDuration(200)
                .rippleAlpha(0.1f)
                .create();
    }
}
