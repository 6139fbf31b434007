package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (no ad network here).
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
