/*
 * Fixes the creation order for its subclasses. The parent's onCreate runs first, then setLayout,
 * then initViews, so view lookups in initViews find the content that setLayout put in place. The
 * two refresh hooks do nothing unless a subclass overrides them.
 */
package com.q4u.autodelete.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;

/**
 * Base of the auto-delete screens: onCreate sets the layout, then looks up the views. The banner,
 * hideKeyBoard and the rest come from the app's BaseActivity.
 */
public abstract class BaseActivity extends com.app.autocallrecorder.activities.BaseActivity {

    public abstract void setLayout();

    public abstract void initViews();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        initViews();
    }

    /** Called when the screen's content changed; the screens here need nothing more. */
    public void refreshView() {
    }

    /** Called when another page is selected; the screens here need nothing more. */
    public void refreshPage() {
    }

    public void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is a toggle, so a second call while the keyboard is up hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
