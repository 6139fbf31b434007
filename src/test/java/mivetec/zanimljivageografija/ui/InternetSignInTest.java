/*
 * Tests the internet options screen for a signed-out user on Wi-Fi, reached from the main menu as
 * a user would reach it. Opening the screen starts sign-in at once. The test keeps that request in
 * mSignInRequest and answers it either by running StandInSignInActivity and returning its result
 * code, or by returning RESULT_CANCELED directly. After sign-in, finding one opponent opens the
 * waiting room with that count; signed out or offline, the buttons show a message or do nothing.
 * mConnectivity lets a test drop the network after the screen has opened.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.firebase.ui.auth.StandInSignInActivity;

import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.ui.activities.InternetOptionsActivity;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;
import mivetec.zanimljivageografija.ui.activities.MultiPlayerOptionsActivity;
import mivetec.zanimljivageografija.ui.activities.WaitingRoomActivity;

/** Internet sign-in, sign-out and finding an opponent. */
@RunWith(RobolectricTestRunner.class)
public class InternetSignInTest {

    private ConnectivityManager mConnectivity;
    /**
     * Set by openInternetOptions; results are delivered against this intent so the screen can
     * match them to its sign-in request.
     */
    private Intent mSignInRequest;

    @After
    public void tearDown() {
        TestState.reset();
    }

    /** Sign-in opens at once; its OK makes the button "sign out"; one opponent opens the waiting room; sign out. */
    @Test
    public void signInFindOneOpponentAndSignOut() {
        InternetOptionsActivity internet = openInternetOptions();
        StandInSignInActivity signIn = Robolectric.buildActivity(StandInSignInActivity.class, mSignInRequest)
                .setup().get();
        // The stand-in screen: a message, then its OK button
        ViewGroup signInLayout = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        signInLayout.getChildAt(1).performClick();
        // Passes the sign-in activity's own result code back to the screen, as if it had returned.
        shadowOf(internet).receiveResult(mSignInRequest, shadowOf(signIn).getResultCode(), null);
        assertEquals(internet.getString(R.string.sign_out), text(internet, R.id.signInButton));

        tap(internet.findViewById(R.id.findOpponentButton));
        Dialog opponents = ShadowDialog.getLatestDialog();
        assertTrue(opponents.isShowing());
        // Choosing one opponent closes the dialog and starts the waiting room.
        tap(opponents.findViewById(R.id.oneButton));
        assertFalse(opponents.isShowing());
        Intent room = shadowOf(internet).getNextStartedActivity();
        assertEquals(WaitingRoomActivity.class.getName(), room.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check.
        assertEquals(1, room.getIntExtra(WaitingRoomActivity.OPPONENT_NUMBER, 0));

        // Once signed in, the same button signs out.
        tap(internet.findViewById(R.id.signInButton));
        assertEquals(internet.getString(R.string.sign_in), text(internet, R.id.signInButton));
    }

    /** A cancelled sign-in says it failed; signed out, find opponent asks to sign in; offline, neither button acts. */
    @Test
    public void cancelledSignInSignedOutAndOffline() {
        InternetOptionsActivity internet = openInternetOptions();
        // A cancelled sign-in result opens a dialog whose message says sign-in failed.
        shadowOf(internet).receiveResult(mSignInRequest, Activity.RESULT_CANCELED, null);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(internet.getString(R.string.sign_in_failed),
                ((TextView) failed.findViewById(android.R.id.message)).getText().toString());

        tap(internet.findViewById(R.id.findOpponentButton));
        // While signed out, finding an opponent shows a toast instead of the opponents dialog.
        assertEquals(internet.getString(R.string.not_sign_in_message), ShadowToast.getTextOfLatestToast());

        // With no active network, the screen treats the device as offline.
        shadowOf(mConnectivity).setActiveNetworkInfo(null);
        tap(internet.findViewById(R.id.signInButton));
        // Offline, the sign-in button starts nothing.
        assertNull(shadowOf(internet).getNextStartedActivity());
        tap(internet.findViewById(R.id.findOpponentButton));
        // Still one toast and the same latest dialog: the find button did nothing while offline.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(failed, ShadowDialog.getLatestDialog());
    }

    /** Main menu, multiplayer, internet (on Wi-Fi), as a user gets there; not signed in, sign-in opens at once. */
    private InternetOptionsActivity openInternetOptions() {
        MainScreenActivity menu = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        mConnectivity = menu.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi network, set before the screens are built so the internet screen sees
        // it when it is created.
        shadowOf(mConnectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tap(menu.findViewById(R.id.multiPlayerButton));
        MultiPlayerOptionsActivity options = Robolectric.buildActivity(MultiPlayerOptionsActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        tap(options.findViewById(R.id.internetButton));
        InternetOptionsActivity internet = Robolectric.buildActivity(InternetOptionsActivity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        // Not signed in, the screen starts sign-in during setup; that intent is kept for
        // delivering results.
        mSignInRequest = shadowOf(internet).getNextStartedActivity();
        assertEquals(StandInSignInActivity.class.getName(), mSignInRequest.getComponent().getClassName());
        return internet;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
