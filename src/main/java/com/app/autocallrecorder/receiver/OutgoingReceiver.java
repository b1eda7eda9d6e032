package com.app.autocallrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The phone-state receiver that receivers/PhoneCallReceiver extends. The recording it starts and
 * stops on calls is added by the recording work.
 */
public class OutgoingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
