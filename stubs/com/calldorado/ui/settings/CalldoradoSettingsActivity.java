// Stand-in for the Calldorado caller-ID SDK's settings screen (SDK not served): the after-call switch.
package com.calldorado.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import com.calldorado.Calldorado;
import com.zennolin.callhistory.R;

public class CalldoradoSettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cdo_settings_title);
        // This screen holds only the after-call switch, unlike the SDK's settings screen, which
        // has further options.
        CheckBox aftercall = new CheckBox(this);
        aftercall.setText(R.string.cdo_show_after_call);
        aftercall.setChecked(Calldorado.isAftercallEnabled(this));
        aftercall.setOnCheckedChangeListener((button, checked) -> Calldorado.setAftercallEnabled(this, checked));
        setContentView(aftercall);
    }
}
