/*
 * Hosts the not-finished orders page: it inflates its layout and hands the view to the hosting
 * DispathActivity, which sets up the page's widgets.
 */
package com.belmevex.workhour.activities.dispath.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.dispath.DispathActivity;

public class DispathOneFragment extends Fragment {

    /**
     * Set in onAttach only when the host is a DispathActivity. onCreateView uses it with no null
     * check, so this fragment must be attached to that activity.
     */
    private DispathActivity dispathActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.dispath_fragment_one, null);
        // The fragment lifecycle runs onAttach before onCreateView, so the activity reference is
        // already set here.
        dispathActivity.initNotFinishUI(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof DispathActivity) {
            this.dispathActivity = (DispathActivity)context;
        }
    }
}
