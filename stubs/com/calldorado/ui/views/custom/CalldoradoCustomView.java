// Stand-in for the Calldorado caller-ID SDK's CalldoradoCustomView (SDK not served): the app's after-call view.
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calldorado.Calldorado;

/**
 * A view the app supplies for the after-call screen (see Calldorado.setCustomViewFactory). The
 * screen shows what getRootView returns; a subclass builds it inside getRelativeViewGroup.
 */
public class CalldoradoCustomView {
    public static final String TAG = "CalldoradoCustomView";

    private final Context context;
    private RelativeLayout relativeViewGroup;
    private String phoneNumber;

    public CalldoradoCustomView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The screen (activity) that shows this view. */
    public Context getCalldoradoContext() {
        return context;
    }

    public View getRootView() {
        return getRelativeViewGroup();
    }

    public ViewGroup getRelativeViewGroup() {
        if (relativeViewGroup == null) {
            relativeViewGroup = new RelativeLayout(context);
        }
        return relativeViewGroup;
    }

    /** The number of the call that has just ended. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The last call the SDK saw end. */
    public CallData getCallData(Context context) {
        return new CallData(Calldorado.getLastCallNumber(context));
    }

    public static class CallData {
        private final String phone;

        public CallData(String phone) {
            this.phone = phone;
        }

        public String getPhone() {
            return phone;
        }
    }
}
