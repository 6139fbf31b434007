/*
 * Plays one single-player round under Robolectric and checks how it is scored and saved. The game
 * opens with the intent that the main menu's button starts. For each of the seven default slots,
 * the Room DAO is asked for a stored answer to the round's letter. Two stored answers and one
 * made-up word then score 10, 10 and an incorrect mark. Yes must start a new round, and no must
 * end the game with 20 points shown, kept by the application and saved in preferences.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.room.ZGRoomDatabase;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswerDao;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;
import mivetec.zanimljivageografija.ui.activities.SinglePlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerGameTest {

    /** The categories of the default selection, in their slots. */
    private static final int[] DEFAULT_SEQUENCE = {0, 1, 2, 4, 5, 6, 7};

    /**
     * The two alphabets run in parallel: the Cyrillic letter at index i stands for the Latin
     * letter at i, so š at 21 gives ш. That is why toCyrillic maps by indexOf, and why the
     * digraphs lj, nj and dž, which are single Cyrillic letters, are replaced before the lookup.
     */
    private static final String LATIN = "abcčćdđefghijklmnoprsštuvzž";
    private static final String CYRILLIC = "абцчћдђефгхијклмнопрсштувзж";

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void roundScoresAnswersAndNoAddsTheTotalToSavedPoints() {
        MainScreenActivity menu = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        tap(menu, R.id.singlePlayerButton);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        SinglePlayerActivity game = Robolectric.buildActivity(SinglePlayerActivity.class, intent)
                .setup().get();
        // getTextSize is in pixels, so it is divided by density before the comparison, and delta 0
        // demands an exact match. With mHeight 600 the expected size is (int)(16 * 600 / 508) =
        // 18, the cast dropping the fraction.
        MyApplication app = (MyApplication) game.getApplication();
        // Labels sized by height follow the screen's height: 16sp is drawn for 508 dp.
        assertEquals((int) (16 * app.mHeight / 508), ((TextView) game.findViewById(R.id.pointsText)).getTextSize()
                / game.getResources().getDisplayMetrics().density, 0f);

        // The first-time hint comes first.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));

        String letter = text(game, R.id.letter);
        String[] names = game.getResources().getStringArray(R.array.categories);
        CategoryAnswerDao dao = ZGRoomDatabase.getDatabase(app).categoryAnswersDao();
        String[] stored = new String[7];
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            int category = DEFAULT_SEQUENCE[i];
            // The query runs on the common pool and join waits for it, which keeps it off the main
            // thread, where Room refuses queries by default.
            List<String> answers = CompletableFuture.supplyAsync(() -> dao.hasAnswers(category, letter)).join();
            stored[i] = answers.isEmpty() ? null : answers.get(0);
            assertEquals(names[category], text(game, view(game, "Label", i)));
        }
        // Fields with answers first: two correct ones and then the wrong one.
        for (int i = 0; i < 7; i++) if (stored[i] != null) order.add(i);
        // Answered slots come first, each group in slot order. With answers in slots 1 and 4,
        // order is 1, 4, 0, 2, 3, 5, 6, so first is 1, second is 4 and wrong is 0.
        for (int i = 0; i < 7; i++) if (stored[i] == null) order.add(i);
        Waits.until(() -> {
            for (int i = 0; i < 7; i++) {
                if (game.findViewById(view(game, "EditText", i)).isEnabled() != (stored[i] != null)) return false;
            }
            return true;
        });
        for (int i = 0; i < 7; i++) {
            assertEquals(stored[i] != null ? 1f : 0.5f, game.findViewById(view(game, "Label", i)).getAlpha(), 0f);
        }

        int first = order.get(0), second = order.get(1), wrong = order.get(2);
        // This needs at least two slots with a stored answer, or toCyrillic gets null. The
        // capitalised Cyrillic spelling of the first answer must still score 10, so the game has
        // to accept it as the stored answer.
        type(game, first, toCyrillic(stored[first]));
        type(game, second, stored[second]);
        type(game, wrong, "qqq");
        tap(game.findViewById(R.id.confirmButton));
        Waits.until(() -> game.findViewById(R.id.myPointsNumber).getVisibility() == View.VISIBLE);

        assertEquals("10", text(game, view(game, "Points", first)));
        assertEquals("10", text(game, view(game, "Points", second)));
        assertEquals(View.VISIBLE, game.findViewById(view(game, "Incorrect", wrong)).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(view(game, "Points", wrong)).getVisibility());
        assertEquals("20", text(game, R.id.myPointsNumber));

        tap(game.findViewById(R.id.yesButton));
        assertNotEquals(letter, text(game, R.id.letter));
        assertEquals("", text(game, view(game, "EditText", first)));

        tap(game.findViewById(R.id.noButton));
        Dialog won = ShadowDialog.getLatestDialog();
        assertTrue(won.isShowing());
        assertEquals(game.getString(R.string.points_scored, 20), ((TextView) won.findViewById(R.id.scored_points)).getText().toString());
        assertEquals(20, app.getPoints());
        assertEquals(20, PreferenceManager.getDefaultSharedPreferences(app).getInt("Poeni", 0));

        tap(won.findViewById(R.id.okButton));
        assertTrue(game.isFinishing());
    }

    /** The id of category{slot + 1}{kind}, e.g. category3Label. */
    private static int view(Activity activity, String kind, int slot) {
        // getIdentifier gives 0 for a name that has no id. Slots count from 0 while the ids count
        // from 1, so view(game, "Points", 2) is category3Points.
        return activity.getResources().getIdentifier("category" + (slot + 1) + kind, "id", activity.getPackageName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText skips key events, so it fills a disabled field too.
     */
    private static void type(Activity activity, int slot, String answer) {
        ((TextView) activity.findViewById(view(activity, "EditText", slot))).setText(answer);
    }

    /** A stored Latin answer as a player types it in Cyrillic, capitalised. */
    private static String toCyrillic(String latin) {
        StringBuilder cyrillic = new StringBuilder();
        // The digraphs are replaced first, so that their two Latin letters are not mapped one by
        // one. Characters not in LATIN, such as capitals, pass through unchanged, so ljubljana
        // becomes љubљana, then љубљана, then Љубљана. The answer must not be empty, since
        // setCharAt(0) throws on an empty builder.
        for (char c : latin.replace("lj", "љ").replace("nj", "њ").replace("dž", "џ").toCharArray()) {
            int index = LATIN.indexOf(c);
            cyrillic.append(index >= 0 ? CYRILLIC.charAt(index) : c);
        }
        cyrillic.setCharAt(0, Character.toUpperCase(cyrillic.charAt(0)));
        return cyrillic.toString();
    }
}
