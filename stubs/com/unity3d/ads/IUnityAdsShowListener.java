package com.unity3d.ads;

/**
 * Stand-in for Unity Ads' IUnityAdsShowListener (Unity Ads is not served here); the stand-in's ads
 * always start and complete.
 */
public interface IUnityAdsShowListener {

    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);

    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);
}
