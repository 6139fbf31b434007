/*
 * Starts the main menu repeatedly, each time as a new app start, and checks the rating dialog that
 * appears on the third start. A low rating with text stores one feedback document in Firestore. A
 * rating of four starts a view intent for the store page. Blank feedback is neither sent nor does
 * it close the dialog. startMenu rebuilds the menu each time and returns the newest dialog, and
 * the feedback collection is read back once its query completes.
 */
package mivetec.zanimljivageografija.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {

    /**
     * The fields of a stored feedback document.
     */
    static class Feedback {
        /**
         * The field names match the stored document's keys, so toObject can fill them.
         */
        String feedback;
        double rating;
        Timestamp timestamp;
    }

    /**
     * The menu from the latest startMenu call; checks on started activities use this one.
     */
    private MainScreenActivity mMenu;

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void thirdStartAsksForRatingAndLowRatingSendsFeedback() {
        startMenu();
        startMenu();
        // No dialog has been shown after two starts: the prompt waits for the third.
        assertNull(ShadowDialog.getLatestDialog());
        Dialog dialog = startMenu();
        assertTrue(dialog.isShowing());

        // Two stars lead to the written-feedback step rather than the store page.
        rate(dialog, 2);
        ((EditText) dialog.findViewById(R.id.dialog_rating_feedback)).setText("Više kategorija");
        dialog.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();

        assertFalse(dialog.isShowing());
        // The low rating starts no activity, unlike the four-star case.
        assertNull(shadowOf(mMenu).getNextStartedActivity());
        List<DocumentSnapshot> documents = feedbackDocuments();
        assertEquals(1, documents.size());
        Feedback stored = documents.get(0).toObject(Feedback.class);
        assertEquals("Više kategorija", stored.feedback);
        // The rating is stored as a number and compared with 2.0 at zero tolerance.
        assertEquals(2.0, stored.rating, 0);
        // Only presence is checked, since the stored time varies from run to run.
        assertNotNull(stored.timestamp);
    }

    @Test
    public void ratingOfFourOpensStorePage() {
        startMenu();
        startMenu();
        Dialog dialog = startMenu();

        rate(dialog, 4);

        assertFalse(dialog.isShowing());
        Intent store = shadowOf(mMenu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mivetec.zanimljivageografija", store.getDataString());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        startMenu();
        startMenu();
        Dialog dialog = startMenu();

        rate(dialog, 3);
        ((EditText) dialog.findViewById(R.id.dialog_rating_feedback)).setText("  ");
        dialog.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();

        // Text of spaces only counts as empty: the dialog stays open and nothing reaches
        // Firestore.
        assertTrue(dialog.isShowing());
        assertTrue(feedbackDocuments().isEmpty());
    }

    /**
     * A new start of the app's menu, as a new process would make (the session count is in the
     * preferences); returns the latest shown dialog.
     */
    private Dialog startMenu() {
        mMenu = Robolectric.buildActivity(MainScreenActivity.class).setup().windowFocusChanged(true).get();
        // The first two starts return null only because no dialog has been shown yet. Otherwise
        // this returns whichever dialog was shown last, even one from an earlier start.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Picks the stars and confirms them.
     */
    private static void rate(Dialog dialog, int stars) {
        ((RatingBar) dialog.findViewById(R.id.dialog_rating_rating_bar)).setRating(stars);
        // setRating only moves the stars; the positive button applies the rating.
        dialog.findViewById(R.id.dialog_rating_button_positive).performClick();
    }

    private static List<DocumentSnapshot> feedbackDocuments() {
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("feedback").get();
        // The task is awaited first because getResult needs a completed task.
        Waits.until(task::isComplete);
        return task.getResult().getDocuments();
    }
}
