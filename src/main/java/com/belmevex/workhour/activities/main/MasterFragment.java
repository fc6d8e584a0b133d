/*
 * Side menu fragment. Its host activity must implement Callbacks, which onAttach enforces. Each
 * menu image reports a fixed position number through onMasterItemClicked. The arguments set by
 * newInstance decide three things when the view is built: which logo shows, which section is drawn
 * in red, and which entries the semicolon-separated right codes reveal. The callbacks reference is
 * held only between onAttach and onDetach.
 */
package com.belmevex.workhour.activities.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belmevex.workhour.R;

public class MasterFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. Click handlers therefore rely on the fragment still
     * being attached when a click arrives.
     */
    private Callbacks callbacks;
    /**
     * These three are copied from the arguments in onCreateView; they are not read anywhere else
     * in this class.
     */
    private String language;
    private String functionRight;
    private int type;
    /**
     * The values are kept in the fragment's arguments, which the system also restores when it
     * recreates the fragment without calling newInstance.
     */
    public static MasterFragment newInstance(String language, String functionRight, int type) {
        MasterFragment fragment = new MasterFragment();
        Bundle args = new Bundle();
        args.putString("language", language);
        args.putString("functionRight", functionRight);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here, at attach time, is what guarantees that every click listener below has a
        // host to call.
        if(context instanceof Callbacks) {
            callbacks = (Callbacks)context;

        }
        else
            throw new RuntimeException("Context must implement callbacks");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_master, container, false);
        // functionRight is split below without a null check, so callers of newInstance must pass a
        // non-null string.
        language = getArguments().getString("language");
        functionRight = getArguments().getString("functionRight");
        type = getArguments().getInt("type");
        ImageView img = (ImageView)v.findViewById(R.id.logo_header);

        // "en" and "th" show the same logo. Any other value, including null, keeps whatever image
        // the layout declares.
        if(!"".equals(language) && "en".equals(language)) {
            img.setImageResource(R.drawable.euplogo_enu);
        }else if(!"".equals(language) && "vi".equals(language)){
            img.setImageResource(R.drawable.logo_vn);
        }else if(!"".equals(language) && "th".equals(language)){
            img.setImageResource(R.drawable.euplogo_enu);
        }

        TextView txtPunchCard = (TextView)v.findViewById(R.id.punchCard);
        TextView txtWineTest = (TextView)v.findViewById(R.id.wineTest);
        TextView txtContact = (TextView)v.findViewById(R.id.contact);
        TextView txtMessages = (TextView)v.findViewById(R.id.messages);
        TextView txtDispatch = (TextView)v.findViewById(R.id.dispath);

        ImageView punchCard = (ImageView)v.findViewById(R.id.punchCard_image);
        // The click positions run 1 to 9 in the order these listeners are set. The host decides
        // what each number opens.
        punchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(1);
            }
        });

        ImageView wineTest = (ImageView)v.findViewById(R.id.wineTest_image);
        wineTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(2);
            }
        });

        ImageView contact = (ImageView)v.findViewById(R.id.contact_image);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(3);
            }
        });
        ImageView announcements = (ImageView)v.findViewById(R.id.announcements_image);
        announcements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(4);
            }
        });
        ImageView settings = (ImageView)v.findViewById(R.id.setting_image);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(5);
            }
        });
        ImageView register = (ImageView)v.findViewById(R.id.register_image);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(6);
            }
        });
        ImageView messages = (ImageView)v.findViewById(R.id.messages_image);
        messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(7);
            }
        });
        ImageView signout = (ImageView)v.findViewById(R.id.signout_image);
        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(8);
            }
        });
        ImageView dispath = (ImageView)v.findViewById(R.id.dispath_image);
        dispath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbacks.onMasterItemClicked(9);
            }
        });

        // highlight the current section
        if(type == 1) {
            wineTest.setImageResource(R.drawable.sidebar_winetest_red);

            txtWineTest.setTextColor(Color.RED);
        }else if(type == 6){ // dispatch
            txtDispatch.setTextColor(Color.RED);
            dispath.setImageResource(R.drawable.sidebar_delivery_red);

        }

        // show the entries granted by the function rights
        String[] rightCodes = functionRight.split("\\;", -1);
        for (int i = 0; i< rightCodes.length; i++) {
            if(!"".equals(rightCodes[i])) {
                // This code only ever makes entries visible, so their hidden starting state comes
                // from the layout. Codes other than 1, 8, 7 and 5 change nothing. Announcements,
                // settings, register, sign-out and dispatch are never affected by the rights.
                switch (rightCodes[i]) {
                    case "1":
                        punchCard.setVisibility(View.VISIBLE);
                        txtPunchCard.setVisibility(View.VISIBLE);
                        break;
                    case "8":
                        wineTest.setVisibility(View.VISIBLE);
                        txtWineTest.setVisibility(View.VISIBLE);
                        break;

                    case "7":
                        messages.setVisibility(View.VISIBLE);
                        txtMessages.setVisibility(View.VISIBLE);
                        break;

                    case "5":
                        contact.setVisibility(View.VISIBLE);
                        txtContact.setVisibility(View.VISIBLE);
                        break;

                }
            }
        }
        return v;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to the activity.
        callbacks = null;
    }
    public interface Callbacks {
        void onMasterItemClicked(int position);
    }
}
