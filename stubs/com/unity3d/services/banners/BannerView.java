package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity Ads' BannerView (Unity Ads is not served here): an empty view; loading shows
 * nothing.
 */
public class BannerView extends FrameLayout {

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void load() {
    }
}
