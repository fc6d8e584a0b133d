package com.belmevex.workhour.activities.bloodpressure;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belmevex.workhour.R;

/**
 * Measurement page fragment. Its view is set up by the host activity.
 */
public class CheckFragment extends Fragment {
    private BloodPressureActivity activity;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_blood_check,null);
        // This relies on activity having been set in onAttach, which runs first. It is set only
        // when the host is a BloodPressureActivity.
        activity.initCheckUI(fragmentView);
        return fragmentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if(context instanceof BloodPressureActivity){
            this.activity = (BloodPressureActivity) context;
        }
    }
}
