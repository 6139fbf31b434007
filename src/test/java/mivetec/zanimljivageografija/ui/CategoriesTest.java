/*
 * Exercises the categories screen reached from the main menu. It covers saving a changed selection
 * that the next single-player game uses, the limit of seven selected, the refusal to save six,
 * back discarding changes, and unlocking a locked category with points earned through the
 * rewarded-video dialogs. Each test builds a fresh menu in setUp and opens screens by tapping a
 * menu button and building the intent it started. Selection is read from each tile's background
 * drawable, and points are read from both the on-screen label and the stored preference.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.ui.activities.CategoriesActivity;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;
import mivetec.zanimljivageografija.ui.activities.SinglePlayerActivity;

/**
 * The categories screen. A fresh install has countries, cities, rivers, sea, mountains,
 * plants and animals selected (seven), lakes free and unselected, the last six categories locked.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private MainScreenActivity mMenu;
    private MyApplication mApp;

    @Before
    public void setUp() {
        mMenu = Robolectric.buildActivity(MainScreenActivity.class).setup().windowFocusChanged(true).get();
        // The application object holds the saved selection, the lock states and the points that
        // the assertions read.
        mApp = (MyApplication) mMenu.getApplication();
    }

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void savedSelectionIsUsedByTheNextGame() {
        CategoriesActivity categories = openCategories().get();
        // Swaps plants out for lakes, keeping seven selected, so save is accepted and the screen
        // closes.
        tap(categories, R.id.plants);
        tap(categories, R.id.lakes);
        tap(categories, R.id.saveButton);
        assertTrue(categories.isFinishing());

        // The new game's seven category labels come from the saved selection.
        Activity game = open(R.id.singlePlayerButton, SinglePlayerActivity.class).get();
        List<String> labels = new ArrayList<>();
        for (int id : new int[]{R.id.category1Label, R.id.category2Label, R.id.category3Label,
                R.id.category4Label, R.id.category5Label, R.id.category6Label, R.id.category7Label}) {
            labels.add(((TextView) game.findViewById(id)).getText().toString());
        }
        assertTrue(labels.contains(mApp.getString(R.string.lake)));
        assertFalse(labels.contains(mApp.getString(R.string.plant)));
    }

    @Test
    public void selectionLimitsAndBackDiscards() {
        CategoriesActivity categories = openCategories().get();

        // An eighth category is refused; the count stays at seven, so save still works later.
        tap(categories, R.id.lakes);
        assertEquals(mApp.getString(R.string.categories_limit), ShadowToast.getTextOfLatestToast());
        assertFalse(isSelected(categories, R.id.lakes));

        // Six are refused on save.
        tap(categories, R.id.plants);
        tap(categories, R.id.saveButton);
        assertEquals(mApp.getString(R.string.categories_min_number), ShadowToast.getTextOfLatestToast());
        assertFalse(categories.isFinishing());

        // There is now room for lakes, making seven again; back then discards the unsaved plants
        // and lakes changes.
        tap(categories, R.id.lakes);
        categories.onBackPressed();
        assertTrue(categories.isFinishing());
        assertTrue(mApp.isPlantsSelected());
        assertFalse(mApp.isLakesSelected());
    }

    @Test
    public void lockedCategoryNeedsPointsFromTheRewardedVideo() {
        mApp.increasePoints(500);
        CategoriesActivity categories = openCategories().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);

        // 500 points: the tap opens the unlock-failed dialog, which leads to the video.
        tap(categories, R.id.serbianNames);
        Dialog unlockFailed = ShadowDialog.getLatestDialog();
        assertTrue(unlockFailed.isShowing());
        assertTrue(mApp.isSerbianNamesLocked());
        tap(unlockFailed.findViewById(R.id.winPointsButton));
        Dialog rewardedVideo = ShadowDialog.getLatestDialog();
        assertFalse(unlockFailed.isShowing());
        assertTrue(rewardedVideo.isShowing());
        tap(rewardedVideo.findViewById(R.id.okButton));

        // Finds the last ProgressDialog among the shown dialogs, which must have closed once the
        // reward arrived.
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = (ProgressDialog) dialog;
        }
        assertNotNull(progress);
        assertFalse(progress.isShowing());
        assertEquals(mApp.getString(R.string.points_rewarded), ShadowToast.getTextOfLatestToast());
        // 500 plus the 1000 reward gives 1500.
        assertPoints(categories, prefs, 1500);

        // 1500 points: the tap unlocks (and only unlocks), with the unlock sound.
        tap(categories, R.id.serbianNames);
        // The unlock costs 1000: 1500 becomes 500.
        assertPoints(categories, prefs, 500);
        // The stored lock flag is now false; the default of true makes a missing key fail the
        // check.
        assertFalse(prefs.getBoolean("Srpska imena zakljucani", true));
        // The game's sound player was last pointed at the unlock sound resource.
        assertEquals(DataSource.toDataSource("android.resource://" + mApp.getPackageName() + "/"
                + R.raw.tillwithbell), shadowOf(mApp.mGameSound).getDataSource());
        assertFalse(isSelected(categories, R.id.serbianNames));

        // Unlocked, it is selected like any other category once there is room.
        tap(categories, R.id.plants);
        tap(categories, R.id.serbianNames);
        assertTrue(isSelected(categories, R.id.serbianNames));

        // Back discards the new selection, but the unlock stays because it was stored when it
        // happened.
        categories.onBackPressed();
        assertFalse(mApp.isSerbianNamesSelected());
        assertTrue(mApp.isPlantsSelected());
        assertFalse(mApp.isSerbianNamesLocked());
    }

    private ActivityController<CategoriesActivity> openCategories() {
        return open(R.id.categoriesButton, CategoriesActivity.class);
    }

    /**
     * Taps a menu button, checks that the started intent targets the expected screen and builds
     * that screen from it, returning the controller for further lifecycle steps.
     */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
        tap(mMenu, button);
        Intent intent = shadowOf(mMenu).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * A tile counts as selected when its background shares the pressed drawable's constant state,
     * that is, it was set from that resource.
     */
    private static boolean isSelected(Activity activity, int id) {
        return activity.findViewById(id).getBackground().getConstantState()
                == activity.getDrawable(R.drawable.category_item_pressed).getConstantState();
    }

    /**
     * Checks both the label's formatted points and the stored value; a default of -1 makes an
     * absent key fail.
     */
    private void assertPoints(Activity categories, SharedPreferences prefs, int points) {
        assertEquals(mApp.getString(R.string.points, points),
                ((TextView) categories.findViewById(R.id.pointsText)).getText().toString());
        assertEquals(points, prefs.getInt("Poeni", -1));
    }
}
