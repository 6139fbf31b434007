/*
 * Each Client is one device with its own OnlineMultiPlayerRepositoryImpl; it records every
 * listener callback it receives. All clients share one FirebaseAuth and one in-memory Firestore,
 * so find signs in as its player just before searching. After each repository call the tests run
 * the main looper with idle(), so the writes and callbacks have happened before anything is
 * asserted. rooms() reads the whole "games" collection into a sorted set and compares it with
 * expected(), so document order never matters.
 */
package mivetec.zanimljivageografija.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.OnlineMultiPlayerRepositoryImpl;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Game;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameConfiguration;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameRoomListener;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameStatus;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Player;

/**
 * Rules of the online rooms, played by several clients (one repository each) on the in-memory
 * Firestore stand-in. A room is read back as "STATUS A B- C" (a trailing '-': inactive player).
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineMultiPlayerRepositoryTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void findGameRoomSkipsFullRoomsAndOtherSizesForTheNextRoomOrANewOne() {
        // A is alone in a new room for two.
        new Client("A").find(2);
        // D's room exists alongside A's, showing that a search for three players never joins a
        // room for two.
        new Client("D").find(3);                 // another size: a room of its own
        Client b = new Client("B");
        // Because A's room has the same size and a free seat, B takes that seat.
        b.find(2);                               // joins A's room, which is now full
        new Client("C").find(2);                 // A's room is full: a new room
        // Searches take the first room of the right size that still has a free seat, so E ends up
        // with C.
        new Client("E").find(2);                 // skips the full room for C's room

        assertEquals(expected("WAITING_FOR_PLAYERS_TO_JOIN A B", "WAITING_FOR_PLAYERS_TO_JOIN C E",
                "WAITING_FOR_PLAYERS_TO_JOIN D"), rooms());
        // A client's opponents are the other players in its room, never the client itself.
        assertEquals(Collections.singletonList("A"), b.opponents());
    }

    @Test
    public void leavingKeepsAnInactivePlayerInARunningGameAndDeletesTheRoomWhenNoneIsActive() {
        Client a = new Client("A");
        a.find(2);
        Client b = new Client("B");
        b.find(2);
        b.repo.leaveRoom();                      // still waiting for players: B is removed
        idle();
        assertEquals(GameStatus.GAME_OVER, b.status());
        // A's listener is told that B left.
        assertEquals(Collections.singletonList("B"), a.left);
        assertEquals(expected("WAITING_FOR_PLAYERS_TO_JOIN A"), rooms());

        Client c = new Client("C");
        c.find(2);                               // B's seat is free again
        // start asserts that A's repository reports GAME_IN_PROGRESS.
        start(a);
        c.repo.leaveRoom();
        idle();
        // Once the game has started, C stays in the room but is marked inactive.
        assertEquals(expected("GAME_IN_PROGRESS A C-"), rooms());
        // left keeps every departure in order, B first and C second.
        assertEquals(Arrays.asList("B", "C"), a.left);
        assertEquals(1, a.closed);               // fewer than two active players

        a.repo.leaveRoom();
        idle();
        // With A gone there is no active player left, so the room document is deleted.
        assertTrue(rooms().isEmpty());
    }

    @Test
    public void lastActiveAnswerEndsTheRoundAndRevealsOnlyTheOpponentsAnswers() {
        Client[] room = startedRoomOfThree();
        Client a = room[0], b = room[1], c = room[2];
        // C is marked inactive, so only A and B have to answer.
        c.repo.leaveRoom();                      // an inactive player is not waited for
        idle();

        a.repo.sendAnswers(Arrays.asList("Austria", "Athens"));
        idle();
        // With B still to answer, the round stays in progress and nothing is revealed.
        assertEquals(expected("GAME_IN_PROGRESS A B C-"), rooms());
        assertTrue(a.revealed.isEmpty() && b.revealed.isEmpty());

        b.repo.sendAnswers(Arrays.asList("Belgium", "Bern"));
        idle();
        // B's answer was the last one from an active player, so the room moves to the confirmation
        // phase.
        assertEquals(expected("WAITING_FOR_NEW_ROUND_CONFIRMATION A B C-"), rooms());
        // Each client receives only its opponents' answers; C sent none and is left out.
        assertEquals("[{B=[Belgium, Bern]}]", a.revealed.toString());
        assertEquals("[{A=[Austria, Athens]}]", b.revealed.toString());
    }

    @Test
    public void removeIdlePlayersMarksPlayersWithoutAnswersInactiveOnlyInTheMatchingPhase() {
        Client[] room = startedRoomOfThree();
        Client a = room[0], b = room[1];
        // C never answers.
        a.repo.sendAnswers(Arrays.asList("Austria"));
        b.repo.sendAnswers(Arrays.asList("Belgium"));
        idle();

        // A late call from the confirmation phase changes nothing in a running round.
        a.repo.removeIdlePlayers(GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION);
        idle();
        assertEquals(expected("GAME_IN_PROGRESS A B C"), rooms());

        // With the matching phase given, the players who have not answered (here C) are marked
        // inactive, and the round ends because every remaining active player has answered.
        a.repo.removeIdlePlayers(GameStatus.GAME_IN_PROGRESS);
        idle();
        assertEquals(expected("WAITING_FOR_NEW_ROUND_CONFIRMATION A B C-"), rooms());
        assertEquals(Collections.singletonList("C"), a.left);
        assertEquals("[{B=[Belgium]}]", a.revealed.toString());
        // B hears the status change too, not only A, whose repository made the call.
        assertEquals(GameStatus.WAITING_FOR_NEW_ROUND_CONFIRMATION, b.status());
    }

    /** Answers for a room that is gone, as another client's cleanup deletes old rooms, are tried a few times, not forever. */
    @Test
    public void answersForARoomThatIsGoneAreNotSentForever() {
        Client a = new Client("A");
        a.find(2);
        new Client("B").find(2);
        start(a);
        // The room is deleted straight from the store, as another client's cleanup would do it.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("games").get();
        Waits.until(task::isComplete);
        task.getResult().getDocuments().get(0).getReference().delete();
        idle();

        a.repo.sendAnswers(Arrays.asList("Austria"));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 20 main-looper tasks run one by one; idle() could spin forever if the send kept
        // posting retries.
        for (int i = 0; i < 20 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());
        // The failed sends do not bring the deleted room back.
        assertTrue(rooms().isEmpty());
    }

    /** A, B and C in one room of three, started by A. */
    private static Client[] startedRoomOfThree() {
        // A room for three fills only when C joins.
        Client[] room = {new Client("A"), new Client("B"), new Client("C")};
        for (Client client : room) {
            client.find(3);
        }
        start(room[0]);
        return room;
    }

    private static void start(Client client) {
        // Only the resulting status is checked, not the configuration values.
        client.repo.startGame(new GameConfiguration(Arrays.asList("A", "B"), Arrays.asList(1, 2), 60));
        idle();
        assertEquals(GameStatus.GAME_IN_PROGRESS, client.status());
    }

    private static void idle() {
        // Runs every main-looper task that is due, including tasks that those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TreeSet<String> expected(String... rooms) {
        return new TreeSet<>(Arrays.asList(rooms));
    }

    /** Every stored room as "STATUS A B-", read from the "games" collection. */
    private static TreeSet<String> rooms() {
        // get() completes later, so the test waits for it before reading the documents.
        Task<QuerySnapshot> task = FirebaseFirestore.getInstance().collection("games").get();
        Waits.until(task::isComplete);
        TreeSet<String> rooms = new TreeSet<>();
        for (DocumentSnapshot document : task.getResult().getDocuments()) {
            Game game = document.toObject(Game.class);
            StringBuilder room = new StringBuilder(game.getStatus());
            for (Player player : game.getPlayers()) {
                // A player who is not active gets a trailing '-', as in "GAME_IN_PROGRESS A C-".
                room.append(' ').append(player.getId()).append(player.getActive() ? "" : "-");
            }
            rooms.add(room.toString());
        }
        return rooms;
    }

    /** One player's device: its own repository, recording what its listener hears. */
    private static final class Client implements GameRoomListener {
        final String id;
        final OnlineMultiPlayerRepositoryImpl repo = new OnlineMultiPlayerRepositoryImpl();
        /**
         * Every status the listener has heard, oldest first.
         */
        final List<GameStatus> statuses = new ArrayList<>();
        final List<String> left = new ArrayList<>();
        final List<Map<String, ? extends List<String>>> revealed = new ArrayList<>();
        int closed;

        Client(String id) {
            this.id = id;
            // The client registers as its repository's listener before any search, so it hears
            // every status change.
            repo.addGameRoomLister(this);
        }

        /** Signed in as this player until it waits in a room. */
        void find(int maxPlayerNum) {
            // The shared auth holds one user, so each find signs in first; the next client's find
            // replaces that user.
            FirebaseAuth.getInstance().signInStandInUser(id, "Player " + id);
            repo.findGameRoom(maxPlayerNum);
            // find returns only when this client's latest status is the waiting state.
            Waits.until(() -> status() == GameStatus.WAITING_FOR_PLAYERS_TO_JOIN);
        }

        GameStatus status() {
            // The latest status heard; it throws if no status has arrived yet.
            return statuses.get(statuses.size() - 1);
        }

        List<String> opponents() {
            List<String> ids = new ArrayList<>();
            for (Player player : repo.getOpponents()) ids.add(player.getId());
            return ids;
        }

        @Override public void onPlayerEnteredRoom(Player player) {}
        @Override public void onPlayerLeftRoom(Player player) { left.add(player.getId()); }
        @Override public void onInitialGameSetup(GameConfiguration configuration) {}
        /**
         * One entry is recorded for each round that ends, holding the opponents' answers by player
         * id.
         */
        @Override public void onAllAnswersSubmitted(Map<String, ? extends List<String>> answers) {
            revealed.add(answers);
        }
        @Override public void onFirstConfirmed(Player player) {}
        @Override public void onRoomStatusChanged(GameStatus status) { statuses.add(status); }
        /**
         * Counts how many times the room told this client it closed.
         */
        @Override public void onRoomClose() { closed++; }
    }
}
