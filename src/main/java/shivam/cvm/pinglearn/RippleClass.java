/*
 * Wraps a view in a material ripple using the dark primary colour at 10% alpha for 200 ms,
 * delaying the click until the ripple ends.
 */
package shivam.cvm.pinglearn;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.pinglearn.R;

public class RippleClass {

    public static void ripple(View activity)
    {
        MaterialRippleLayout.on(activity)
                .rippleColor(ContextCompat.getColor(activity.getContext(), R.color.colorPrimaryDark))
                .rippleDelayClick(true)
                .rippleDuration(200)
                .rippleAlpha(0.1f)
                .create();
    }
}
