/*
 * Helpers the Bluetooth tests share to act as the second phone on Robolectric's Bluetooth shadows.
 * pairedPhone must run first: it enables the adapter, grants permissions and bonds the one device
 * whose ADDRESS the tests later look up in the score table. openLobby, tap and open walk the real
 * screens by taking each started intent and building the next activity from it. The socket helpers
 * either take the lobby's listening socket or prepare a client socket. send and receive then move
 * serialized BluetoothGameMessage bytes through the shadow's input feeder and output sink, while
 * scoreOf and rows read the score table and on-screen lists for assertions.
 */
package mivetec.zanimljivageografija.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothGameListener;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothGameMessage;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothHelper;
import mivetec.zanimljivageografija.room.ZGRoomDatabase;
import mivetec.zanimljivageografija.ui.activities.BluetoothOptionsActivity;
import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;
import mivetec.zanimljivageografija.ui.activities.MultiPlayerOptionsActivity;

/**
 * Shared by the Bluetooth tests: Robolectric's Bluetooth set up as a phone with one paired
 * phone, the way from the main menu to the lobby, and the other phone's side of a socket.
 */
final class BluetoothPeer {
    /**
     * Address of the paired phone; it is also the key of that phone's row in the score table.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String NAME = "Marko";

    private BluetoothPeer() {}

    /** Bluetooth on, the permissions the screens check, and one paired phone, which is returned. */
    static BluetoothDevice pairedPhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = phone(ADDRESS, NAME);
        // A single bonded device, so lists of paired phones have exactly one row, at index 0.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    /** Another phone in reach. */
    static BluetoothDevice phone(String address, String name) {
        // Any address works: the adapter returns a device for it, and the name is set on that
        // device's shadow.
        BluetoothDevice device = RuntimeEnvironment.getApplication()
                .getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Main menu, multiplayer, Bluetooth: the lobby, as a user opens it. */
    static BluetoothOptionsActivity openLobby() {
        // The menu is built through to resumed and given window focus, as it is when a user taps
        // it.
        MainScreenActivity menu = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        MultiPlayerOptionsActivity multiPlayer =
                tap(menu, R.id.multiPlayerButton, MultiPlayerOptionsActivity.class);
        return tap(multiPlayer, R.id.bluetoothButton, BluetoothOptionsActivity.class);
    }

    /** Taps a button, lets its animation end and opens the screen it started. */
    static <T extends Activity> T tap(Activity from, int button, Class<T> screen) {
        Waits.tap(from, button);
        return open(from, screen);
    }

    /** Opens the screen that the activity started, from its intent. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Consumes the next started intent and checks that it targets the expected screen, then
        // builds the screen with that intent so its extras reach the new activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until a connect thread has started a screen. */
    static void awaitStarted(Activity from) {
        // Peeks without consuming, so a later open still gets the intent.
        Waits.until(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    /** The other phone connects to the lobby's listener (its accept thread waits on this socket). */
    static BluetoothSocket connectToLobby(BluetoothDevice device) {
        // The listener exists only after the lobby's accept thread has created it, so the test
        // waits for it before connecting.
        Waits.until(() -> listener() != null);
        // Returns the socket the listener hands to the app, which the test then uses as the peer's
        // end.
        return shadowOf(listener()).deviceConnected(device);
    }

    /**
     * The socket a client connect to the phone gets. Robolectric hands every client the same
     * socket and leaves out the phone it leads to, which a real socket knows.
     */
    static BluetoothSocket socketTo(BluetoothDevice device) throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Stores the device on the socket through reflection, since the field is not public.
        ReflectionHelpers.setField(socket, "mDevice", device);
        return socket;
    }

    private static BluetoothServerSocket listener() {
        // Null until the helper has a server connect thread; the listening socket is then read
        // from that thread's field.
        Object thread = ReflectionHelpers.getField(BluetoothHelper.getInstance(), "mServerConnectThread");
        return thread == null ? null : ReflectionHelpers.getField(thread, "mServerSocket");
    }

    /** The other phone sends one message; this returns once the game has handled it. */
    static void send(BluetoothSocket socket, BluetoothGameMessage message) throws IOException {
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] handled = {false};
        BluetoothGameListener after = received -> handled[0] = true;
        // Registered before the bytes are written, so the message cannot be dispatched before this
        // flag's listener is in place.
        BluetoothHelper.getInstance().addBluetoothGameListener(after);
        shadowOf(socket).getInputStreamFeeder().write(message.serialize());
        Waits.until(() -> handled[0]);
        // Removed afterwards so listeners do not accumulate on the shared helper across sends.
        BluetoothHelper.getInstance().removeBluetoothGameListener(after);
    }

    /** The other phone reads the next message the app sent. */
    static BluetoothGameMessage receive(BluetoothSocket socket) throws IOException {
        // Everything the app writes to its socket arrives in this stream.
        InputStream in = shadowOf(socket).getOutputStreamSink();
        Waits.until(() -> {
            try {
                return in.available() > 0;
            } catch (IOException e) {
                // Rethrown unchecked so a broken stream fails the test inside the wait.
                throw new AssertionError(e);
            }
        });
        // Reads all available bytes as one message, so each call expects a single pending message.
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        return BluetoothGameMessage.deserialize(bytes);
    }

    /** The stored row of an opponent as "name wins/losses", or null. */
    static String scoreOf(String address) {
        // Queries the Room database directly; try-with-resources closes the cursor.
        try (Cursor c = ZGRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT opponentName, wins, losses FROM score_table"
                        + " WHERE opponentAddress = ?", new Object[]{address})) {
            // Only the first row counts; a row with wins 3 and losses 1 comes back as the name
            // followed by " 3/1".
            return c.moveToFirst() ? c.getString(0) + " " + c.getInt(1) + "/" + c.getInt(2) : null;
        }
    }

    /** The texts of a list's rows, as shown. */
    static List<String> rows(ViewGroup list) {
        // Measuring and laying out at 600 by 900 makes the list create its row views; rows outside
        // that height are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 900);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.itemText)).getText().toString());
        }
        return rows;
    }

    /**
     * Lays the list out first so the row's view exists before it is clicked.
     */
    static void tapRow(ViewGroup list, int row) {
        rows(list);
        list.getChildAt(row).performClick();
    }
}
