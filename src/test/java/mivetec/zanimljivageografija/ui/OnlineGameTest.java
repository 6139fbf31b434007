/*
 * Plays online multiplayer end to end with two players on the same in-memory Firestore. This
 * phone's activities act for Ana, while Bob is a separate OnlineMultiPlayerRepositoryImpl called
 * directly. The helpers build the shared path, menu then waiting room then game screen. They
 * switch the signed-in user to Bob only while his repository finds a room, so every later activity
 * call runs as Ana. The tests then check the seats, the started round, scoring, dropping a silent
 * opponent, and the room documents left in the games collection.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.OnlineMultiPlayerRepositoryImpl;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Game;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameConfiguration;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Player;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;
import mivetec.zanimljivageografija.ui.activities.OnlineMultiPlayerActivity;
import mivetec.zanimljivageografija.ui.activities.WaitingRoomActivity;

/**
 * Ana (this phone) and Bob (the other phone, driven through his own repository on the same
 * in-memory Firestore) meet in a waiting room and play until Ana says "no".
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {

    /**
     * Kept in a field so bobFindsRoom can switch the user that openWaitingRoom signed in, and
     * switch back.
     */
    private FirebaseAuth mAuth;
    /**
     * Set only by startedGameWithoutMusic, so a test can take the game screen through its
     * lifecycle after setup.
     */
    private ActivityController<OnlineMultiPlayerActivity> mGame;

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void twoPlayersMeetPlayTwoRoundsAndLeave() {
        // Ana makes a room and waits in the first seat
        WaitingRoomActivity room = openWaitingRoom();
        MyApplication app = (MyApplication) room.getApplication();
        // Read before the game so the final check can require exactly the points won in between.
        int pointsBefore = app.getPoints();
        assertEquals(room.getString(R.string.me), text(room, R.id.player1Name));
        assertEquals(room.getString(R.string.empty_seat), text(room, R.id.player2Name));
        assertFalse(room.findViewById(R.id.startButton).isEnabled());

        // Bob joins the same room, which fills her second seat and enables start
        OnlineMultiPlayerRepositoryImpl bob = bobFindsRoom();
        // Still one room: Bob joined Ana's room rather than creating a second one.
        assertEquals(1, rooms().size());
        assertEquals("Bob", text(room, R.id.player2Name));
        assertTrue(room.findViewById(R.id.startButton).isEnabled());

        // Both start; Bob's configuration reaches the room first and Ana's game plays the room's
        tap(room.findViewById(R.id.startButton));
        // Because Bob's configuration reaches the room first, Ana's screen follows it. The
        // category order 0, 7, ... puts categories[7] in the second label. The duration of 121000
        // ms is 2 min 1 s, so the timer first reads 02:..
        bob.startGame(new GameConfiguration(Arrays.asList(room.getResources().getStringArray(R.array.abeceda)),
                Arrays.asList(0, 7, 1, 2, 3, 4, 5), 121000));
        OnlineMultiPlayerActivity game = openGame(room);
        Waits.until(() -> "A".equals(text(game, R.id.letter)));
        assertEquals(game.getResources().getStringArray(R.array.categories)[7], text(game, R.id.category2Label));
        assertTrue(text(game, R.id.timer).startsWith("02:"));

        // Round 1: Bob answers first, so Ana is told and has 10 s left; she answers a country
        bob.sendAnswers(Arrays.asList("brazil", "", "", "", "", "", ""));
        Waits.until(() -> game.getString(R.string.opponent_has_cofirmed, "Bob").equals(ShadowToast.getTextOfLatestToast()));
        // Read right after the opponent's toast, when Ana's remaining time has just been cut to
        // ten seconds.
        assertEquals("00:10", text(game, R.id.timer));
        ((EditText) game.findViewById(R.id.category1EditText)).setText("austrija");
        tap(game.findViewById(R.id.confirmButton));
        // The round is scored once the latest dialog is the one containing firstPlaceText.
        Waits.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.firstPlaceText) != null);

        // The scoreboard: Ana's 10 points are doubled, as Bob has none in that category
        Dialog scoreboard = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.first_place_text, game.getString(R.string.me)),
                text(scoreboard, R.id.firstPlaceText));
        assertEquals("20", text(scoreboard, R.id.firstPlacePoints));
        assertEquals(game.getString(R.string.second_place_text, "Bob"), text(scoreboard, R.id.secondPlaceText));
        assertEquals("0", text(scoreboard, R.id.seconedPlacePoints));
        tap(scoreboard.findViewById(R.id.okButton));
        // getLatestDialog is read again because the scoreboard's OK brought up the answers dialog
        // as the newest one.
        Dialog answers = ShadowDialog.getLatestDialog();
        assertEquals("Bob", text(answers, R.id.opponentName));
        assertEquals("brazil", text(answers, R.id.category1Answer));
        tap(answers.findViewById(R.id.okButton));

        // Both confirm: round 2 starts with the room's next letter
        tap(game.findViewById(R.id.yesButton));
        bob.confirmNewRound();
        Waits.until(() -> "B".equals(text(game, R.id.letter)));

        // Round 2 ends with no answers; Ana closes the dialogs and says "no"
        tap(game.findViewById(R.id.confirmButton));
        bob.sendAnswers(Collections.nCopies(7, ""));
        // The no button becomes visible when round 2 has ended. The two OK taps then close the
        // scoreboard, which opens the answers dialog, and then the answers dialog itself.
        Waits.until(() -> game.findViewById(R.id.noButton).getVisibility() == View.VISIBLE);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
        tap(game.findViewById(R.id.noButton));

        // Game over: she won, her points are saved, she left the room, which goes once Bob leaves too
        assertEquals(game.getString(R.string.you_won), text(ShadowDialog.getLatestDialog(), R.id.dialogTitle));
        // Round 2 scored nothing, so the saved total rises by exactly round 1's 20.
        assertEquals(pointsBefore + 20, app.getPoints());
        // Ana has left, yet her entry stays in the player list, flagged false, after Bob's flagged
        // true. The room document itself remains until bob.leaveRoom() runs.
        assertEquals(Arrays.asList(new Player("b", "Bob", true), new Player("a", "Ana", false)),
                rooms().get(0).toObject(Game.class).getPlayers());
        bob.leaveRoom();
        assertTrue(rooms().isEmpty());
    }

    /** Leaving the waiting room frees the seat: Bob is alone in the room again. */
    @Test
    public void leavingTheWaitingRoomFreesTheSeat() {
        WaitingRoomActivity room = openWaitingRoom();
        OnlineMultiPlayerRepositoryImpl bob = bobFindsRoom();
        tap(room.findViewById(R.id.leaveButton));
        assertTrue(room.isFinishing());
        // Bob's repository sees Ana gone, while the room stays as one document with Bob in it.
        Waits.until(() -> bob.getOpponents().isEmpty());
        assertEquals(1, rooms().size());
    }

    /** An opponent who sends no answers is dropped 10 + 4 s after Ana's; with one player left the game ends. */
    @Test
    public void silentOpponentIsDroppedAndTheGameEnds() {
        WaitingRoomActivity room = openWaitingRoom();
        bobFindsRoom();
        tap(room.findViewById(R.id.startButton));
        OnlineMultiPlayerActivity game = openGame(room);
        Waits.until(() -> game.findViewById(R.id.confirmButton).getVisibility() == View.VISIBLE);
        tap(game.findViewById(R.id.confirmButton));
        // Answers on the room document show Ana's confirmation reached Firestore before the clock
        // is run forward.
        Waits.until(() -> rooms().get(0).toObject(Game.class).getAnswers() != null);

        // 15 s covers the 10 + 4 s after Ana's answers, with a second to spare; idleFor runs every
        // main-looper task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(game.getString(R.string.opponent_has_left_the_game, "Bob"), ShadowToast.getTextOfLatestToast());
        assertEquals(game.getString(R.string.draw), text(ShadowDialog.getLatestDialog(), R.id.dialogTitle));
        // The game's end also removed the room document.
        assertTrue(rooms().isEmpty());
    }

    /** Ana confirms with 5 s left and the round timer runs on: when it ends, the silent Bob is still dropped. */
    @Test
    public void confirmingInTheLastTenSecondsStillDropsTheSilentOpponent() {
        OnlineMultiPlayerActivity game = startedGameWithoutMusic();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Of the default 180 s round, 176 s are idled away here, after which the display reads
        // 00:05.
        looper.idleFor(Duration.ofSeconds(176));
        assertEquals("00:05", text(game, R.id.timer));
        tap(game.findViewById(R.id.confirmButton));

        // As on a phone, the timer's last tick comes a little late, with under a second left
        ShadowSystemClock.advanceBy(Duration.ofMillis(3500));
        looper.idleFor(Duration.ofSeconds(6));
        assertEquals(game.getString(R.string.opponent_has_left_the_game, "Bob"), ShadowToast.getTextOfLatestToast());
        assertEquals(game.getString(R.string.draw), text(ShadowDialog.getLatestDialog(), R.id.dialogTitle));
    }

    /** The system destroys Ana's game screen in a round: she leaves the room and her timers send nothing. */
    @Test
    public void gameScreenDestroyedInARoundLeavesTheRoom() {
        startedGameWithoutMusic();
        // The controller kept in mGame takes the screen through pause, stop and destroy in the
        // middle of the round.
        mGame.pause().stop().destroy();
        // Four minutes outlast the 3-minute round plus the 10 + 4 s drop delay, so any timer still
        // running would have fired by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        Game game = rooms().get(0).toObject(Game.class);
        assertEquals(Arrays.asList(new Player("b", "Bob", true), new Player("a", "Ana", false)), game.getPlayers());
        // No answers in the room show that nothing was sent after the screen was destroyed.
        assertEquals(null, game.getAnswers());
    }

    /**
     * Ana and Bob in a started round of Ana's default 3 minutes. The music is off: Robolectric's
     * looping player slows down minutes of idling.
     */
    private OnlineMultiPlayerActivity startedGameWithoutMusic() {
        ((MyApplication) RuntimeEnvironment.getApplication()).setMusicEnabled(false);
        WaitingRoomActivity room = openWaitingRoom();
        bobFindsRoom();
        tap(room.findViewById(R.id.startButton));
        // Built through a controller kept in mGame, unlike openGame, so a test can drive this
        // screen's lifecycle later.
        mGame = Robolectric.buildActivity(OnlineMultiPlayerActivity.class, shadowOf(room).getNextStartedActivity()).setup();
        OnlineMultiPlayerActivity game = mGame.get();
        // Returns only once the confirm button is visible, meaning the round has started.
        Waits.until(() -> game.findViewById(R.id.confirmButton).getVisibility() == View.VISIBLE);
        return game;
    }

    /** The menu measures the screen; Ana, signed in, opens the waiting room as the internet screen does for one opponent. */
    private WaitingRoomActivity openWaitingRoom() {
        // The menu is built and focused first, and its context is used for the intent that opens
        // the waiting room.
        MainScreenActivity menu = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        mAuth = FirebaseAuth.getInstance();
        // Ana is signed in before the waiting room is built, so the room it makes shows her in the
        // first seat.
        mAuth.signInStandInUser("a", "Ana");
        WaitingRoomActivity room = Robolectric.buildActivity(WaitingRoomActivity.class,
                new Intent(menu, WaitingRoomActivity.class).putExtra(WaitingRoomActivity.OPPONENT_NUMBER, 1))
                .setup().get();
        // Returns only once the games collection holds exactly one room.
        Waits.until(() -> rooms().size() == 1);
        return room;
    }

    /** The other phone: Bob finds a room through his own repository; then this phone is Ana's again. */
    private OnlineMultiPlayerRepositoryImpl bobFindsRoom() {
        // Made here, outside any activity, so it acts as the second phone on the same Firestore.
        OnlineMultiPlayerRepositoryImpl bob = new OnlineMultiPlayerRepositoryImpl();
        // Bob is signed in only around findGameRoom, so his repository joins under his id and
        // name. Signing Ana back in afterwards keeps this phone's activities acting as her.
        mAuth.signInStandInUser("b", "Bob");
        bob.findGameRoom(2);
        Waits.until(() -> !bob.getOpponents().isEmpty());
        mAuth.signInStandInUser("a", "Ana");
        return bob;
    }

    private static OnlineMultiPlayerActivity openGame(WaitingRoomActivity room) {
        Intent intent = shadowOf(room).getNextStartedActivity();
        // Besides checking the intent's target, this requires that the waiting room finished when
        // it launched the game.
        assertEquals(OnlineMultiPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(room.isFinishing());
        return Robolectric.buildActivity(OnlineMultiPlayerActivity.class, intent).setup().get();
    }

    private static List<DocumentSnapshot> rooms() {
        // Each call reads the games collection afresh, so callers see the rooms as they are at
        // that moment.
        return FirebaseFirestore.getInstance().collection("games").get().getResult().getDocuments();
    }

    /**
     * Two overloads because Activity and Dialog share no findViewById supertype. Both cast to
     * TextView, so the id must name a TextView or one of its subclasses.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
