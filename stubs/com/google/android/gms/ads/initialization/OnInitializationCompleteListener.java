package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's OnInitializationCompleteListener (no ad network here).
 */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
