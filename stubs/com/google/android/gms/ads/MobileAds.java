package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (no ad network here): initialization
 * completes at once, the listener being called on the main thread. No ad network is reached.
 */
public class MobileAds {

    private static RequestConfiguration sRequestConfiguration = new RequestConfiguration(null);

    private MobileAds() {
    }

    public static RequestConfiguration getRequestConfiguration() {
        return sRequestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        sRequestConfiguration = requestConfiguration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus() { }));
    }
}
