/*
 * Shows a fixed explanation image and the app version. A Language extra chooses an English or Thai
 * image, falling back to the default. When the strPic extra is bloodpressure_img, a blood-pressure
 * image is shown instead and the version text is hidden.
 */
package com.belmevex.workhour.activities.alcohol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.base.BaseActivity;
import com.belmevex.workhour.activities.detail.IDetailPresenter;
import com.belmevex.workhour.activities.detail.IDetailView;

public class IntroductionActivity extends BaseActivity<IDetailPresenter> implements IDetailView {

    private ImageView image;
    private TextView version_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.introduction);

        image = findViewById(R.id.introduction_img);
        version_text = findViewById(R.id.version_text);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int versionCode = pInfo.versionCode;

            // The version is shown as V, then the version name, then the code in brackets; name
            // 1.2 with code 15 shows V1.2(15).
            version_text.setText("V" + version + "(" + versionCode + ")");
            version_text.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String language = getIntent().getStringExtra("Language");

        // Without a Language extra, the layout's own image stays and the version stays visible.
        if (language == null)
            return;

        String strPic = getIntent().getStringExtra("strPic");
        if (strPic != null && strPic.equals("bloodpressure_img")) {
            version_text.setVisibility(View.GONE);
            // The language is lowercased first, so EN and en both match.
            if ("en".equals(language.toLowerCase())) {
                image.setImageResource(R.drawable.bloodpressure_img_en);
            } else if ("th".equals(language.toLowerCase())) {
                image.setImageResource(R.drawable.bloodpressure_img_th);
            } else {
                image.setImageResource(R.drawable.bloodpressure_img);
            }

        } else {
            // A language other than en or th keeps the explanation image from the layout.
            if ("en".equals(language.toLowerCase())) {
                image.setImageResource(R.drawable.explanation_en);
            } else if ("th".equals(language.toLowerCase())) {
                image.setImageResource(R.drawable.explanation_th);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onBack(View v) {
        onBackPressed();
    }

    @Override
    protected IDetailPresenter getPresenterImpl() {
        // Returns null, so this screen supplies no presenter of its own.
        return null;
    }
}
