/*
 * First-run screen where the learner picks the language to learn before going on. Tapping the
 * language row opens SettingFragment.chooseLanguageLearning, whose callback refreshes the label
 * from Util.getLanguageLearning. The start button sets the get-started flag, opens HomeActivity
 * and closes this screen.
 */
package com.jalnotia.arabicbeginner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.arabicbeginner.common.Util;
import com.jalnotia.arabicbeginner.controller.ReferenceControl;
import com.jalnotia.arabicbeginner.fragment.SettingFragment;

public class SelectLanguageLearningActivity extends Activity implements View.OnClickListener {
    TextView tvLanguageLearning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
        setContentView(R.layout.activity_select_language_learning);

        tvLanguageLearning = (TextView) findViewById(R.id.tv_language_learning);
        tvLanguageLearning.setText(Util.getLanguageLearning(this));

        findViewById(R.id.fr_select_language_learning).setOnClickListener(this);
        findViewById(R.id.btn_get_start).setOnClickListener(this);
    }


    private void startMainActivity() {
        // SplashActivity reads this flag through ReferenceControl.isGetStarted, so later launches
        // go straight to HomeActivity.
        ReferenceControl.setGetStarted(this, true);
        Intent intent = new Intent(SelectLanguageLearningActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.animator.zoom_enter, R.animator.zoom_exit);
        // Finishing removes this screen from the back stack, so Back from HomeActivity does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fr_select_language_learning:
                SettingFragment.chooseLanguageLearning(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvLanguageLearning.setText(Util.getLanguageLearning(SelectLanguageLearningActivity.this));
                    }
                }, true);
                break;
            case R.id.btn_get_start:
                startMainActivity();
                break;
        }
    }
}
