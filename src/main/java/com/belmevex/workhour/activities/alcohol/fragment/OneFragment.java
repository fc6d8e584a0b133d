/*
 * Inflates fragment_one and passes the view to the hosting AlcoholActivity's UI manager, which
 * sets up the main screen on it. onAttach runs before onCreateView and stores the host only when
 * it is an AlcoholActivity. onCreateView then uses that stored activity without checking it.
 */
package com.belmevex.workhour.activities.alcohol.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.alcohol.AlcoholActivity;

public class OneFragment extends Fragment {
    private AlcoholActivity activity;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        View fragmentView = inflater.inflate(R.layout.fragment_one,null);
        activity.getUiManager().initMainUI(fragmentView);
        return fragmentView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Under any other host the field stays null, and onCreateView dereferences it.
        if(context instanceof AlcoholActivity){
            this.activity = (AlcoholActivity) context;
        }
    }
}
