// Stand-in for the Google Mobile Ads SDK's MobileAds (Play services, not served): initialising
// needs nothing for the plain banners of AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Only logs; no SDK initialisation happens.
        Log.d("MobileAds", "initialized for " + context.getPackageName());
    }
}
