/*
 * Opens the Bluetooth scoreboard with two stored opponents and checks that each appears as a
 * formatted wins/losses row. It then updates one record while the screen is open, to check that
 * the list follows the table instead of showing a snapshot.
 */
package mivetec.zanimljivageografija.ui;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.repositories.score.ScoreRepository;
import mivetec.zanimljivageografija.room.scoretable.Score;
import mivetec.zanimljivageografija.ui.activities.BluetoothScoreboardActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScoreboardTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void scoreboardListsEachOpponentAndFollowsAFinishedGame() {
        ScoreRepository scores = new ScoreRepository(RuntimeEnvironment.getApplication());
        scores.insert(new Score(BluetoothPeer.ADDRESS, BluetoothPeer.NAME, 3, 1));
        scores.insert(new Score("66:77:88:99:AA:BB", "Jovana", 0, 2));
        BluetoothPeer.pairedPhone();
        BluetoothScoreboardActivity board = BluetoothPeer.tap(BluetoothPeer.openLobby(),
                R.id.scoreboardButton, BluetoothScoreboardActivity.class);
        ViewGroup list = board.findViewById(R.id.recyclerView);

        // Rows load asynchronously, so the list is polled until both appear.
        Waits.until(() -> BluetoothPeer.rows(list).size() == 2);
        // Compared as sets, so the row order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(row(board, "Marko", 3, 1), row(board, "Jovana", 0, 2))),
                new HashSet<>(BluetoothPeer.rows(list)));

        // A game against Marko ends in a win while the scoreboard is open.
        Score win = new Score(BluetoothPeer.ADDRESS);
        win.setWins(1);
        // Adds one win to the stored 3, giving 4 wins and 1 loss for that address.
        scores.incrementScore(win);
        Waits.until(() -> BluetoothPeer.rows(list).contains(row(board, "Marko", 4, 1)));
        // Still two rows: the update replaced the existing row instead of adding another.
        assertEquals(2, BluetoothPeer.rows(list).size());
    }

    private static String row(BluetoothScoreboardActivity board, String name, int wins, int losses) {
        // Formats the row exactly as the screen does, from the same string resource.
        return board.getString(R.string.me_vs_opponent_score, name, wins, losses);
    }
}
