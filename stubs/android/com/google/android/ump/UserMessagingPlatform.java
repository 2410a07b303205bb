// Stand-in for the User Messaging Platform SDK (consent for ads), plain: no consent form is
// required here, so an update succeeds at once, is kept in the app's preferences (consent from an
// earlier session lets ads start) and the form is dismissed without being shown.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class UserMessagingPlatform {
    private static final String PREFS = "consent";
    private static final String CAN_REQUEST_ADS = "canRequestAds";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new ConsentInformation() {
            @Override
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                    OnConsentInfoUpdateSuccessListener onSuccess,
                    OnConsentInfoUpdateFailureListener onFailure) {
                // Unlike the SDK, which asks its server and may call the failure listener, this
                // ignores the parameters, never fails and always marks ads allowed.
                prefs.edit().putBoolean(CAN_REQUEST_ADS, true).apply();
                onSuccess.onConsentInfoUpdateSuccess();
            }

            @Override
            public boolean canRequestAds() {
                return prefs.getBoolean(CAN_REQUEST_ADS, false);
            }
        };
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
