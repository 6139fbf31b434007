package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Unity Ads' UnityAds (Unity Ads is not served here): initialization completes, any
 * requested ad loads, and a shown ad plays to completion at once, with nothing on screen. Every
 * listener (each may be null) is called on the main thread.
 */
public class UnityAds {

    /** None is ever reported by the stand-in. */
    public enum UnityAdsInitializationError { }

    /** None is ever reported by the stand-in. */
    public enum UnityAdsLoadError { }

    /** None is ever reported by the stand-in. */
    public enum UnityAdsShowError { }

    public enum UnityAdsShowCompletionState {
        COMPLETED
    }

    private static volatile boolean sInitialized = false;

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId, boolean testMode,
                                  IUnityAdsInitializationListener listener) {
        post(() -> {
            sInitialized = true;
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (listener != null) {
            post(() -> listener.onUnityAdsAdLoaded(placementId));
        }
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions showOptions,
                            IUnityAdsShowListener listener) {
        if (listener != null) {
            // Start and completion come even when initialize or load was never called, whereas
            // Unity Ads reports a show failure for an ad that is not ready.
            post(() -> {
                listener.onUnityAdsShowStart(placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
