package com.unity3d.ads;

/**
 * Stand-in for Unity Ads' IUnityAdsInitializationListener (Unity Ads is not served here); the
 * stand-in never fails.
 */
public interface IUnityAdsInitializationListener {

    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
