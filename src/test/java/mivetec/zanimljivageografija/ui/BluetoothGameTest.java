/*
 * Plays two Bluetooth games end to end, with the test acting as the other phone through
 * BluetoothPeer: it writes serialized BluetoothGameMessage objects into the socket's input and
 * reads what the game wrote to its output. The first test connects from the search screen, so the
 * peer leads and supplies the letters and categories. The second connects to the lobby's listener,
 * so the app sends the setup itself. Each send returns only after the game has handled the
 * message, and each receive blocks until the app has written one, so the assertions after them see
 * settled state. Both games end by checking the opponent's stored wins/losses row.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothGameMessage.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothGameMessage;
import mivetec.zanimljivageografija.ui.activities.BluetoothOptionsActivity;
import mivetec.zanimljivageografija.ui.activities.BluetoothSearchActivity;
import mivetec.zanimljivageografija.ui.activities.LocalMultiPlayerActivity;

/**
 * The test is the other phone: it sends and reads the game's messages over the socket.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void roundOnThePeersSettingsThenThePeerEndsTheGameAsALoss() throws Exception {
        BluetoothDevice phone = BluetoothPeer.pairedPhone();
        BluetoothSearchActivity search =
                BluetoothPeer.tap(BluetoothPeer.openLobby(), R.id.searchButton, BluetoothSearchActivity.class);
        // Prepared before the row tap, so the connect started by the tap finds a socket tied to
        // the paired phone.
        BluetoothSocket socket = BluetoothPeer.socketTo(phone);
        // Row 0 is the paired phone, the only bonded device; tapping it starts the connection from
        // this side.
        BluetoothPeer.tapRow(search.findViewById(R.id.bluetoothList), 0);
        // The connect runs on another thread, so the game screen is opened only once its intent
        // has been recorded.
        BluetoothPeer.awaitStarted(search);
        LocalMultiPlayerActivity game = BluetoothPeer.open(search, LocalMultiPlayerActivity.class);

        // The other phone accepted, so it leads: the game plays on its letters and categories.
        BluetoothPeer.send(socket, new BluetoothGameMessage(INITIAL_GAME_SETUP_MESSAGE, 181000,
                new String[]{"S", "B"}, new int[]{0, 1, 2, 4, 5, 6, 7}));
        // The app answers the setup with a confirmation; receive blocks until that reply has been
        // written.
        assertEquals(INITIAL_GAME_SETUP_MESSAGE_CONFIRMATION,
                BluetoothPeer.receive(socket).getMessageType());
        // The first of the peer's letters is shown, and the peer's category list decides the first
        // label.
        assertEquals("S", text(game, R.id.letter));
        assertEquals(game.getString(R.string.country), text(game, R.id.category1Label));
        EditText country = game.findViewById(R.id.category1EditText);
        // Input is enabled after the setup is handled, so typing waits for it.
        Waits.until(country::isEnabled);
        country.setText("Srbija");

        // The peer confirms first: a toast, and ten seconds are left.
        BluetoothPeer.send(socket,
                new BluetoothGameMessage(CONFIRM_MESSAGE, new int[]{0, 20, 0, 0, 0, 0, 0}));
        Waits.until(() -> game.getString(R.string.anonymous_opponent_has_cofirmed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("00:10", text(game, R.id.timer));

        tap(game, R.id.confirmButton);
        // Own points go out on confirm: the answer in the first category earns 10 in slot 0, and
        // every other slot is 0.
        assertArrayEquals(new int[]{10, 0, 0, 0, 0, 0, 0},
                BluetoothPeer.receive(socket).getPointsByCategory());
        // A category only one player scored in counts double: 20 for Srbija, 40 for the peer.
        Waits.until(() -> game.findViewById(R.id.myPointsNumber).getVisibility() == View.VISIBLE);
        // Trace: own 10 is in slot 0 and the peer's 20 is in slot 1; no slot is shared, so 10
        // doubles to 20 and 20 doubles to 40.
        assertEquals("20", text(game, R.id.myPointsNumber));
        assertEquals("40", text(game, R.id.opponentPointsNumber));

        // Asking for a new round sends NEW_ROUND_MESSAGE but keeps the old letter until the peer
        // asks too.
        tap(game, R.id.yesButton);
        assertEquals(NEW_ROUND_MESSAGE, BluetoothPeer.receive(socket).getMessageType());
        assertEquals("S", text(game, R.id.letter));
        BluetoothPeer.send(socket, new BluetoothGameMessage(NEW_ROUND_MESSAGE));
        // Both sides have asked, so the round starts on the second letter and the previous round's
        // points are hidden.
        Waits.until(() -> "B".equals(text(game, R.id.letter)));
        assertEquals(View.GONE, game.findViewById(R.id.myPointsNumber).getVisibility());

        // The peer ends the game; the app echoes GAME_OVER and, behind 20 to 40, shows the loss
        // dialog.
        BluetoothPeer.send(socket, new BluetoothGameMessage(GAME_OVER_MESSAGE));
        assertEquals(GAME_OVER_MESSAGE, BluetoothPeer.receive(socket).getMessageType());
        assertEquals(game.getString(R.string.you_lost), text(ShadowDialog.getLatestDialog(), R.id.dialogTitle));
        // The loss is stored against the paired address: no wins, one loss.
        Waits.until(() -> (BluetoothPeer.NAME + " 0/1").equals(BluetoothPeer.scoreOf(BluetoothPeer.ADDRESS)));
    }

    @Test
    public void leadingSideWaitsForTheReplyAndADrawEndedByBackCountsBoth() throws Exception {
        BluetoothDevice phone = BluetoothPeer.pairedPhone();
        BluetoothOptionsActivity lobby = BluetoothPeer.openLobby();
        BluetoothSocket socket = BluetoothPeer.connectToLobby(phone);
        BluetoothPeer.awaitStarted(lobby);
        LocalMultiPlayerActivity game = BluetoothPeer.open(lobby, LocalMultiPlayerActivity.class);

        // Here the app leads, so its first message is the setup, and it carries the letters the
        // rounds will use.
        String[] letters = BluetoothPeer.receive(socket).getLetters();
        // No letter is shown until the peer confirms the setup.
        assertEquals("", text(game, R.id.letter));
        BluetoothPeer.send(socket, new BluetoothGameMessage(INITIAL_GAME_SETUP_MESSAGE_CONFIRMATION));
        Waits.until(() -> letters[0].equals(text(game, R.id.letter)));

        // Nothing typed: own points first, then the peer's end the round at 0 : 0.
        tap(game, R.id.confirmButton);
        // Nothing was typed, so all seven slots are 0.
        assertArrayEquals(new int[7], BluetoothPeer.receive(socket).getPointsByCategory());
        BluetoothPeer.send(socket, new BluetoothGameMessage(CONFIRM_MESSAGE, new int[7]));
        // The round ends only when both point arrays are in; the peer's reply makes the results
        // visible.
        Waits.until(() -> game.findViewById(R.id.opponentPointsNumber).getVisibility() == View.VISIBLE);
        assertEquals("0", text(game, R.id.myPointsNumber));
        assertEquals("0", text(game, R.id.opponentPointsNumber));

        // The peer asked for the next round first, so yes starts it at once.
        BluetoothPeer.send(socket, new BluetoothGameMessage(NEW_ROUND_MESSAGE));
        tap(game, R.id.yesButton);
        // The reply goes out and the second letter is shown without waiting for another message.
        assertEquals(NEW_ROUND_MESSAGE, BluetoothPeer.receive(socket).getMessageType());
        assertEquals(letters[1], text(game, R.id.letter));

        // Leaving mid-round ends the game: GAME_OVER is sent, and at 0 : 0 the result is a draw.
        game.onBackPressed();
        assertEquals(GAME_OVER_MESSAGE, BluetoothPeer.receive(socket).getMessageType());
        assertEquals(game.getString(R.string.draw), text(ShadowDialog.getLatestDialog(), R.id.dialogTitle));
        // A draw adds one win and one loss to the fresh record, giving 1/1.
        Waits.until(() -> (BluetoothPeer.NAME + " 1/1").equals(BluetoothPeer.scoreOf(BluetoothPeer.ADDRESS)));
    }

    /**
     * Reads a view's text by id; the cast fails the test if the view is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The same read for views inside a dialog, such as the result dialog's title.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
