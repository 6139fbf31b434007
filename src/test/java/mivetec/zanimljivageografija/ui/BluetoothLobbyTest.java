/*
 * Covers the Bluetooth lobby in two cases. An opponent already in the score table who connects
 * under a new name keeps its wins and losses. When Bluetooth is switched off while the lobby is
 * open, the user is asked to turn it on only once, even though the state change is broadcast
 * twice.
 */
package mivetec.zanimljivageografija.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothHelper;
import mivetec.zanimljivageografija.repositories.score.ScoreRepository;
import mivetec.zanimljivageografija.room.scoretable.Score;
import mivetec.zanimljivageografija.ui.activities.BluetoothOptionsActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLobbyTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void knownOpponentKeepsItsRecordUnderItsNewName() {
        BluetoothDevice phone = BluetoothPeer.pairedPhone();
        new ScoreRepository(RuntimeEnvironment.getApplication())
                .insert(new Score(BluetoothPeer.ADDRESS, "Marko (old phone)", 3, 1));
        // The insert completes off the calling thread, so the row is awaited before the lobby
        // opens and the connection looks it up.
        Waits.until(() -> BluetoothPeer.scoreOf(BluetoothPeer.ADDRESS) != null);
        BluetoothPeer.openLobby();

        BluetoothPeer.connectToLobby(phone);
        // The address is the same, so the row is updated in place: the name becomes the device's
        // current one, and the 3 wins and 1 loss stay.
        Waits.until(() -> (BluetoothPeer.NAME + " 3/1").equals(BluetoothPeer.scoreOf(BluetoothPeer.ADDRESS)));
    }

    @Test
    public void bluetoothTurnedOffInTheLobbyAsksOnceToTurnItOn() {
        BluetoothPeer.pairedPhone();
        BluetoothOptionsActivity lobby = BluetoothPeer.openLobby();

        BluetoothAdapter adapter = BluetoothHelper.getInstance().getBluetoothAdapter();
        // The adapter is switched off and the change is announced twice, as repeated state
        // broadcasts would be.
        shadowOf(adapter).setEnabled(false);
        lobby.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        lobby.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Delivers the queued broadcasts to the lobby's receiver.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> started = new ArrayList<>();
        // Drains every activity started for a result, so a second enable request would be counted
        // too.
        for (IntentForResult next; (next = shadowOf(lobby).getNextStartedActivityForResult()) != null; ) {
            started.add(next.intent.getAction());
        }
        assertEquals(1, Collections.frequency(started, BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }
}
