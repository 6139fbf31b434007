package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus (no ad network here): the
 * app only receives it, so it carries nothing.
 */
public interface InitializationStatus {
}
