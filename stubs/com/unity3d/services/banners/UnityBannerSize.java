package com.unity3d.services.banners;

/**
 * Stand-in for Unity Ads' UnityBannerSize (Unity Ads is not served here): the size is not used,
 * since the stand-in's banner shows nothing.
 */
public class UnityBannerSize {

    public UnityBannerSize(int width, int height) {
    }
}
