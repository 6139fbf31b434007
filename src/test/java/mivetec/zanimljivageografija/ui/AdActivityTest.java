/*
 * One test walks through the ad screen. The main screen starts the music, and the AdActivity it
 * launches pauses it. The video is the raw ad and restarts when it ends. The "yes" link opens the
 * store over https while only a browser can handle it, and opens the market: link once a store app
 * can. The exit button finishes the screen. resolvable makes a scheme's links resolve by
 * registering a made-up activity with a VIEW filter in the shadow package manager.
 */
package mivetec.zanimljivageografija.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVideoView;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.ui.activities.AdActivity;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void adPausesMusicLoopsVideoOpensStoreLinkAndExits() {
        // setup plus window focus is how the app launches, and that is when the music starts.
        MainScreenActivity menu = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        MyApplication app = (MyApplication) menu.getApplication();
        assertTrue(app.isMusicPlaying());

        // Only activities the manifest registers can be started.
        shadowOf(app).checkActivities(true);
        // startActivity only records the intent; the test then builds AdActivity from that
        // recorded intent.
        menu.startActivity(new Intent(menu, AdActivity.class));
        AdActivity ad = Robolectric.buildActivity(AdActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertFalse(app.isMusicPlaying());

        VideoView video = ad.findViewById(R.id.videoAd);
        ShadowVideoView shadowVideo = shadowOf(video);
        assertEquals("android.resource://" + ad.getPackageName() + "/" + R.raw.tessellate_ad,
                shadowVideo.getVideoURIString());
        assertTrue(video.isPlaying());
        // Playback is stopped and completion fired by hand; if the video is playing again
        // afterwards, the completion listener restarted it.
        video.stopPlayback();
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertTrue(video.isPlaying());

        // No store app: the page opens over https; with one: the market: link itself.
        ArrayList<View> links = new ArrayList<>();
        // The link is found by its visible text, and the first view that matches is used.
        ad.getWindow().getDecorView().findViewsWithText(links, ad.getString(R.string.yes),
                View.FIND_VIEWS_WITH_TEXT);
        View link = links.get(0);
        // Only https links can resolve here, so the click falls back to the store's web page.
        resolvable(ad, "https");
        link.performClick();
        Uri web = shadowOf(ad).getNextStartedActivity().getData();
        assertEquals("https://play.google.com", web.getScheme() + "://" + web.getHost());
        // The https handler stays registered; once market links also resolve, the market link is
        // chosen first.
        resolvable(ad, "market");
        link.performClick();
        Uri market = shadowOf(ad).getNextStartedActivity().getData();
        assertEquals("market", market.getScheme());
        // Both links carry the same id query parameter, so both point at the same store entry.
        assertEquals(market.getQueryParameter("id"), web.getQueryParameter("id"));

        ad.findViewById(R.id.exitButton).performClick();
        assertTrue(ad.isFinishing());
    }

    /**
     * Makes every VIEW link of the scheme resolve, as an installed app would.
     */
    private static void resolvable(Context context, String scheme) {
        // There is one made-up handler per scheme, and addActivityIfNotPresent makes registering
        // the same scheme twice harmless.
        ComponentName handler = new ComponentName(scheme + ".handler", "Handler");
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent with startActivity resolve only to filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packageManager.addIntentFilterForActivity(handler, filter);
    }
}
