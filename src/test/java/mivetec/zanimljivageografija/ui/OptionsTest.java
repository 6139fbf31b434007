/*
 * Opens the options screen from the main menu and checks the round-time arrows, the music and
 * sound checkboxes, and what saving or going back stores. The menu controller is kept in mMenu, so
 * the first test can resume the menu after saving and start a single-player round from it, showing
 * the saved 1:30 reaches that round's timer. Checkbox state is read from the drawable each view's
 * background was created from.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;
import mivetec.zanimljivageografija.ui.activities.OptionsActivity;
import mivetec.zanimljivageografija.ui.activities.SinglePlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * Set by openOptions; the first test resumes this menu after the options screen finishes.
     */
    private ActivityController<MainScreenActivity> mMenu;

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void savedOptionsSetRoundTimeSilenceClicksAndStopMusic() {
        OptionsActivity options = openOptions();
        MyApplication app = (MyApplication) options.getApplication();
        assertTime(options, "3", "00");
        assertChecked(options, R.id.musicCheckBox, true);
        assertChecked(options, R.id.soundCheckBox, true);

        // Two down taps take the minutes from 3 to 1. Three up taps on the seconds go 00, 10, 20,
        // 30, so the time becomes 1:30.
        tap(options, R.id.arrowDown1);
        tap(options, R.id.arrowDown1);
        for (int i = 0; i < 3; i++) tap(options, R.id.arrowUp2);
        tap(options, R.id.soundCheckBox);
        tap(options, R.id.musicCheckBox);
        assertTime(options, "1", "30");
        assertChecked(options, R.id.soundCheckBox, false);
        // Music is still playing here: unchecking the box alone does not stop it, saving does.
        assertTrue(app.isMusicPlaying());

        tap(options, R.id.saveButton);
        assertTrue(options.isFinishing());
        assertFalse(app.isMusicPlaying());

        // Back in the menu: music stays off, a click creates no sound player.
        mMenu.resume();
        assertFalse(app.isMusicPlaying());
        // Compared by identity: the same object after the click shows no new sound player was
        // made.
        MediaPlayer lastClick = app.mGameSound;
        tap(mMenu.get(), R.id.singlePlayerButton);
        assertSame(lastClick, app.mGameSound);

        ActivityController<SinglePlayerActivity> game = Robolectric.buildActivity(
                SinglePlayerActivity.class, shadowOf(mMenu.get()).getNextStartedActivity()).create();
        // As on a device, the first tick comes a few ms after the round starts.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        game.start().postCreate(null).resume().visible();
        TextView timer = game.get().findViewById(R.id.timer);
        // 01:30 is the saved duration. After one idled second the tick shows 01:29.
        assertEquals("01:30", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:29", timer.getText().toString());
    }

    @Test
    public void arrowsWrapSkipZeroTimeAndOnlySaveStores() {
        OptionsActivity options = openOptions();
        MyApplication app = (MyApplication) options.getApplication();

        // 3:00 -> 2:00 -> 1:00, then 0:00 is skipped; seconds wrap below 00 without a borrow.
        for (int i = 0; i < 3; i++) tap(options, R.id.arrowDown1);
        // The third down tap would reach 0:00, so the minutes stay at 1.
        assertTime(options, "1", "00");
        tap(options, R.id.arrowDown2);
        // One down tap on 00 gives 50 while the minutes stay at 1, so the time reads 1:50, not
        // 0:50.
        assertTime(options, "1", "50");
        tap(options, R.id.soundCheckBox);

        // Back instead of save keeps the stored values. 180000 ms is the untouched 3:00, and sound
        // stays on even though the box was unchecked.
        options.onBackPressed();
        assertTrue(options.isFinishing());
        assertEquals(180000, app.getTimerDuration());
        assertTrue(app.isSoundOn());
    }

    /**
     * Opens the options from the main menu, pausing the menu as the screen change does.
     */
    private OptionsActivity openOptions() {
        // Kept as a controller, not just an activity, so later steps can pause and resume the
        // menu.
        mMenu = Robolectric.buildActivity(MainScreenActivity.class).setup().windowFocusChanged(true);
        tap(mMenu.get(), R.id.optionButton);
        // Robolectric does not pause the menu when another activity is built, so it is paused here
        // by hand.
        mMenu.pause();
        return Robolectric.buildActivity(OptionsActivity.class,
                shadowOf(mMenu.get()).getNextStartedActivity()).setup().get();
    }

    private static void assertTime(Activity options, String minutes, String seconds) {
        assertEquals(minutes, ((TextView) options.findViewById(R.id.minutes)).getText().toString());
        assertEquals(seconds, ((TextView) options.findViewById(R.id.seconds)).getText().toString());
    }

    private static void assertChecked(Activity options, int id, boolean checked) {
        // getCreatedFromResId gives the drawable resource the background was made from: checkbox_2
        // when checked, checkbox_1 when not.
        assertEquals(checked ? R.drawable.checkbox_2 : R.drawable.checkbox_1,
                shadowOf(options.findViewById(id).getBackground()).getCreatedFromResId());
    }
}
