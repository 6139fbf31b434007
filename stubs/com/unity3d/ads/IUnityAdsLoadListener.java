package com.unity3d.ads;

/**
 * Stand-in for Unity Ads' IUnityAdsLoadListener (Unity Ads is not served here); the stand-in
 * never fails.
 */
public interface IUnityAdsLoadListener {

    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
