/*
 * Builds the main menu as a set-up, focused activity and checks three things in order: the app's
 * music is playing, the credits button shows a dialog, and that dialog's OK button hides it again.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void menuPlaysMusicAndOpensAndClosesCredits() {
        // windowFocusChanged(true) after setup() gives the menu window focus, as a screen shown on
        // a device would have.
        MainScreenActivity menu = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        MyApplication app = (MyApplication) menu.getApplication();
        assertTrue(app.isMusicPlaying());

        tap(menu, R.id.creditsButton);
        // getLatestDialog returns the most recently shown dialog, which is the one the credits tap
        // opened. The same object is checked again after OK.
        Dialog credits = ShadowDialog.getLatestDialog();
        assertTrue(credits.isShowing());

        tap(credits.findViewById(R.id.okButton));
        assertFalse(credits.isShowing());
    }
}
