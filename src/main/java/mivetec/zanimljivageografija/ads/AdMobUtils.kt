/*
 * Starts the Mobile Ads SDK and places banner ads into layouts supplied by callers. initialize
 * should run first so that its teen content-rating cap, set through the global request
 * configuration, applies to every later banner request; each loadBannerAd call then creates its
 * own AdView.
 */
package mivetec.zanimljivageografija.ads

import android.content.Context
import android.util.Log
import android.widget.RelativeLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

import kotlin.jvm.JvmStatic

object AdMobUtils {
    private const val TAG = "AdMobUtils"

    private const val BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    private const val BANNER_TEST_UNIT_ID = "ca-app-pub-3940256099942544/6300978111"

    @JvmStatic
    fun initialize(context: Context) {
        // The builder starts from the current configuration, so other settings are kept and only
        // the maximum content rating changes.
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration().toBuilder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T)
                .build()
        )
        MobileAds.initialize(context) { Log.i(TAG, "AdMob ads are successfully initialized") }
    }

    @JvmStatic
    fun loadBannerAd(context: Context, bannerLayout: RelativeLayout) {
        AdView(context).apply {
            adSize = AdSize.BANNER
            adUnitId = BANNER_UNIT_ID
            loadAd(AdRequest.Builder().build())

            // The view is added while its request is still loading, and each call adds another
            // AdView to the same layout.
            bannerLayout.addView(this)
        }
    }
}
