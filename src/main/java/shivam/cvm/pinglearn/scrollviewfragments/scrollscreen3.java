package shivam.cvm.pinglearn.scrollviewfragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pinglearn.R;

/**
 * Intro page 3 of the CompleteHome pager.
 */
public class scrollscreen3 extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static scrollscreen3 newInstance(String param1, String param2) {
        scrollscreen3 fragment = new scrollscreen3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scrollscreen3, container, false);
    }
}
