/*
 * Shows a completion screen for a played recording. It reads a string list saved in Prefrences
 * under "KEY", fills the subheading and date line from it, adds a secondary ad view and shows a
 * full-screen ad. Replay hands RESULT_OK back to the caller and closes the screen, while the
 * prompt button opens a PromptHander prompt.
 */
package com.app.dashboardnew.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.dashboardnew.Utils.Prefrences;

import engine.app.adshandler.AHandler;
import engine.app.adshandler.PromptHander;
import engine.app.analytics.AppAnalyticsKt;

import java.util.ArrayList;

public class CallPlayerCompleteNew extends BaseActivity {

    private ArrayList<String> recordData;
    private Prefrences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.V);
        prefs = new Prefrences(this);
        // The list must hold at least four entries, or the get calls below throw. Entry 0 is the
        // subheading, and entries 1, 2 and 3 are joined as "a,b c": for ["n","d","t","z"] the date
        // line reads "d,t z".
        recordData = prefs.getStringList("KEY");
        Log.d("TAG", "recordData: "+recordData.get(0)+","+recordData.get(1)+","+recordData.get(2));
        LinearLayout adLay = findViewById(R.id.D);
        TextView heading = findViewById(R.id.S2);
        TextView subHeading = findViewById(R.id.T2);
        TextView date = findViewById(R.id.A0);
        TextView prompt = findViewById(R.id.D4);
        TextView replay = findViewById(R.id.E4);

        adLay.addView(getSecondaryAdView());

        subHeading.setText(recordData.get(0));
        date.setText(recordData.get(1)+","+recordData.get(2)+" "+recordData.get(3));

        replay.setOnClickListener(this::onReplayClicked);
        prompt.setOnClickListener(this::onPromptClicked);

        AHandler.getInstance().showFullAds(this,true);
    }

    private void onReplayClicked(View v) {
        // The result is set before finish so the starting activity receives RESULT_OK along with
        // this screen closing.
        setResult(RESULT_OK);
        AppAnalyticsKt.logEvent(this,"Recording_Fragments","Call_Player_Complete_Replay");
        finish();
    }

    private void onPromptClicked(View v) {
        PromptHander hander = new PromptHander();
        hander.showPrompt(true,this);
    }
}
