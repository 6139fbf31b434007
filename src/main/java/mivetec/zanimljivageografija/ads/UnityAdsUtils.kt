/*
 * Wraps the Unity Ads SDK for banner, interstitial and rewarded placements, each identified by a
 * fixed placement id. Each load method first checks whether the SDK is initialized. If it is not,
 * the method calls initialize with a listener that repeats the load on success, so callers need
 * not initialize first. An interstitial has to be loaded before showInterstitialAd is called,
 * while the rewarded path loads and shows in one step and reports progress through
 * RewardedAdListener.
 */
package mivetec.zanimljivageografija.ads

import android.app.Activity
import android.content.Context
import android.widget.RelativeLayout

import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsShowOptions
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

import kotlin.jvm.JvmStatic

object UnityAdsUtils {
    private const val GAME_ID = "0000000"

    private const val BANNER_AD_ID = "Banner_Android"
    private const val INTERSTITIAL_AD_ID = "Interstitial_Android"
    private const val REWARDED_AD_ID = "Rewarded_Android"

    @JvmStatic
    fun initialize(context: Context, listener: IUnityAdsInitializationListener?) {
        // The third argument is the test-mode flag, so passing false requests live ads.
        UnityAds.initialize(context, GAME_ID, false, listener)
    }

    @JvmStatic
    fun loadBannerAd(activity: Activity, bannerLayout: RelativeLayout) {
        if (UnityAds.isInitialized()) {
            _loadBanner(activity, bannerLayout)
        } else {
            // Initialization uses the application context, while the activity is captured by the
            // listener and used for the banner once initialization completes. If initialization
            // fails, the empty callback leaves the layout unchanged.
            initialize(activity.applicationContext, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    _loadBanner(activity, bannerLayout)
                }

                override fun onInitializationFailed(
                    error: UnityAds.UnityAdsInitializationError?,
                    message: String?
                ) {
                }
            })
        }
    }

    /**
     * Creates a 320 by 50 banner for the banner placement, starts loading it and adds it to the
     * layout at once. Every call adds another BannerView to the layout.
     */
    private fun _loadBanner(activity: Activity, bannerLayout: RelativeLayout) {
        BannerView(
            activity,
            BANNER_AD_ID,
            UnityBannerSize(320, 50)
        ).apply {
            load()

            bannerLayout.addView(this)
        }
    }

    @JvmStatic
    fun loadInterstitialAd(context: Context) {
        if (UnityAds.isInitialized()) {
            // Passing null means no load callback is received. The interstitial is only available
            // to showInterstitialAd after loading finishes.
            UnityAds.load(INTERSTITIAL_AD_ID, null)
        } else {
            initialize(context, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    UnityAds.load(INTERSTITIAL_AD_ID, null)
                }

                override fun onInitializationFailed(
                    error: UnityAds.UnityAdsInitializationError?,
                    message: String?
                ) {
                }
            })
        }
    }

    @JvmStatic
    fun showInterstitialAd(activity: Activity) {
        // Shows the ad with default options and no show listener, so the caller gets no signal of
        // failure or completion. The placement must already have been loaded by
        // loadInterstitialAd.
        UnityAds.show(
            activity,
            INTERSTITIAL_AD_ID,
            UnityAdsShowOptions(),
            null
        )
    }

    @JvmStatic
    fun loadRewardedAd(activity: Activity, listener: RewardedAdListener) {
        if (UnityAds.isInitialized()) {
            _loadRewardedAd(activity, listener)
        } else {
            initialize(activity.applicationContext, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    _loadRewardedAd(activity, listener)
                }

                override fun onInitializationFailed(
                    error: UnityAds.UnityAdsInitializationError?,
                    message: String?
                ) {
                }
            })
        }
    }

    /**
     * Load and show are chained here: the rewarded ad is shown as soon as it finishes loading, so
     * callers never request the show themselves.
     */
    private fun _loadRewardedAd(activity: Activity, listener: RewardedAdListener) {
        UnityAds.load(REWARDED_AD_ID, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) {
                // onAdLoaded is delivered before show is requested, so it arrives ahead of any
                // reward callback.
                listener.onAdLoaded()
                UnityAds.show(
                    activity,
                    REWARDED_AD_ID,
                    UnityAdsShowOptions(),
                    object : IUnityAdsShowListener {
                        override fun onUnityAdsShowFailure(
                            placementId: String?,
                            error: UnityAds.UnityAdsShowError?,
                            message: String?
                        ) {
                        }

                        override fun onUnityAdsShowStart(placementId: String?) {
                        }

                        override fun onUnityAdsShowClick(placementId: String?) {
                        }

                        override fun onUnityAdsShowComplete(
                            placementId: String?,
                            state: UnityAds.UnityAdsShowCompletionState?
                        ) {
                            // Only a COMPLETED state grants the reward. Any other completion
                            // state, and any show failure, produce no callback to the listener.
                            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                                listener.onAdShowCompleted()
                            }
                        }
                    }
                )
            }

            override fun onUnityAdsFailedToLoad(
                placementId: String?,
                error: UnityAds.UnityAdsLoadError?,
                message: String?
            ) {
                // A load failure is the only failure passed to the listener. A failed
                // initialization reports nothing.
                listener.onAdFailedToLoad()
            }
        })
    }

    /**
     * For one rewarded request, the listener receives either onAdFailedToLoad alone, or onAdLoaded
     * followed by onAdShowCompleted if the ad was watched to completion.
     */
    interface RewardedAdListener {
        fun onAdLoaded()
        fun onAdFailedToLoad()
        fun onAdShowCompleted()
    }
}
