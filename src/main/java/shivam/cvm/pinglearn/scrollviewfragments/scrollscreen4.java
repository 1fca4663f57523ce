package shivam.cvm.pinglearn.scrollviewfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pinglearn.R;

/**
 * Intro page 4 of the CompleteHome pager.
 */
public class scrollscreen4 extends Fragment {

    /** The pager passes a title and page label; the page shows its own layout and reads neither. */
    public static scrollscreen4 newInstance(String param1, String param2) {
        return new scrollscreen4();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scrollscreen4, container, false);
    }
}
