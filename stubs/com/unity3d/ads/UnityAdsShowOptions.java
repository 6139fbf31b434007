package com.unity3d.ads;

/**
 * Stand-in for Unity Ads' UnityAdsShowOptions (Unity Ads is not served here): no options.
 */
public class UnityAdsShowOptions {
}
