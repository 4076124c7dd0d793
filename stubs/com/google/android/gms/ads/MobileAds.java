// Stand-in for Google Mobile Ads, an ad service not available here: only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Initialization completes at once.
 */
public class MobileAds {
    public static RequestConfiguration requestConfiguration = new RequestConfiguration(0);

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The listener runs synchronously inside initialize, not later as in the real SDK.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
