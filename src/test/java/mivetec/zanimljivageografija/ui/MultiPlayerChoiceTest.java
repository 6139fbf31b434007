/*
 * Drives the main menu into the multiplayer options screen and checks its internet button against
 * the connectivity state. With no active network the screen shows the no-connection toast and
 * starts nothing. With a connected Wi-Fi network it starts the internet options screen, and the
 * back button finishes it. The connectivity shadow is changed between taps on the same options
 * activity, so the order of steps matters.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.ui.activities.InternetOptionsActivity;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;
import mivetec.zanimljivageografija.ui.activities.MultiPlayerOptionsActivity;

/** The multiplayer choice, internet branch. */
@RunWith(RobolectricTestRunner.class)
public class MultiPlayerChoiceTest {

    /**
     * JUnit calls this after each test, whether it passed or failed.
     */
    @After
    public void tearDown() {
        TestState.reset();
    }

    /** Internet opens the online screen only with a network; without one a toast says so. Back closes. */
    @Test
    public void internetNeedsNetworkAndBackCloses() {
        MainScreenActivity menu = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        tap(menu, R.id.multiPlayerButton);
        // getNextStartedActivity hands over the intent the menu asked to start. Robolectric does
        // not launch it, so the test builds the options activity from that intent itself.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MultiPlayerOptionsActivity.class.getName(), intent.getComponent().getClassName());
        MultiPlayerOptionsActivity options = Robolectric.buildActivity(MultiPlayerOptionsActivity.class, intent)
                .setup().get();
        ConnectivityManager connectivity = options.getSystemService(ConnectivityManager.class);

        // A null active network makes the next tap take the no-connection branch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(options, R.id.internetButton);
        assertEquals(options.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        // Null here means the tap without a network queued no new screen.
        assertNull(shadowOf(options).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(options, R.id.internetButton);
        assertEquals(InternetOptionsActivity.class.getName(),
                shadowOf(options).getNextStartedActivity().getComponent().getClassName());

        tap(options, R.id.backButton);
        assertTrue(options.isFinishing());
    }
}
