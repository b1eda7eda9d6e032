// Stand-in for an ad SDK (Facebook Audience Network): nothing is loaded or shown.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
        Log.d("AudienceNetworkAds", "initialized");
    }
}
