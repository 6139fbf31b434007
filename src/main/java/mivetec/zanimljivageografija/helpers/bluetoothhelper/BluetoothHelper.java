/*
 * Singleton that drives the Bluetooth side of a two-device game: it gets the adapter, checks
 * runtime permissions, asks the system to turn on Bluetooth or make the device discoverable,
 * starts discovery, and then either listens for an RFCOMM connection (server thread) or opens one
 * (client thread) on a shared service UUID. Whichever connect thread succeeds stores the socket in
 * mSocket, records the side, and notifies connection listeners. The caller then starts the game
 * thread, which turns incoming bytes into messages and posts them to game listeners, while
 * sendMessage writes serialized messages. turnOnBluetooth is the only method that sets
 * mBluetoothAdapter, so the start methods do nothing until it has run. Outcomes reach callers
 * through the listener lists rather than return values.
 */
package mivetec.zanimljivageografija.helpers.bluetoothhelper;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BluetoothHelper {

    /**
     * Service UUID used by both the listening and the connecting side, so a client can only find a
     * server that uses the same value.
     */
    private static final String APPS_UUID = "ad8c6a2e-6caf-43d5-975f-9c690c47d874";
    /**
     * Name of the service record the server socket registers while listening.
     */
    private static final String SERVICE_NAME = "Zanimljiva Geografija";

    /**
     * Single shared instance, created on the first getInstance call, so the adapter, socket and
     * listener lists are the same for every caller.
     */
    private static BluetoothHelper instance;

    /**
     * Request code sent with the discoverable request; it is public so the activity result of that
     * request can be matched by this code.
     */
    public static final int REQUEST_ENABLE_BT_DISCOVERABLE = 112;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothServerConnectThread mServerConnectThread;
    private BluetoothClientConnectThread mClientConnectThread;
    /**
     * Connected socket, set by whichever connect thread succeeds; the game thread,
     * getRemoteDeviceAddress and closeBluetoothSocket all use it.
     */
    private BluetoothSocket mSocket;
    private BluetoothGameThread mBluetoothGameThread;

    private final List<BluetoothEnableListener> mBluetoothEnableListeners = new ArrayList<>();
    private final List<BluetoothDisabledListener> mBluetoothDisabledListeners = new ArrayList<>();
    private final List<BluetoothPermissionRequestedListener> mBluetoothPermissionRequestedListeners =
            new ArrayList<>();
    private final List<BluetoothDiscoveryListener> mBluetoothDiscoveryListeners = new ArrayList<>();
    private final List<BluetoothConnectionListener> mBluetoothConnectionListeners = new ArrayList<>();
    private final List<BluetoothGameListener> mBluetoothGameListeners = new ArrayList<>();

    /**
     * True after accepting as server, false after connecting as client; it is only meaningful once
     * a connection exists.
     */
    private boolean mBluetoothServerSide;
    /**
     * Stored for callers only; the helper itself never reads it.
     */
    private int mGameStatus;

    /**
     * Guards that allow one server and one client thread at a time; each is set before its thread
     * starts and cleared when that thread's run ends.
     */
    private boolean mServerThreadRunning = false;
    private boolean mClientThreadRunning = false;

    public static BluetoothHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothHelper();
        }

        return instance;
    }

    /**
     * Refreshes the adapter, then reports in one of three ways: no adapter sends false to enable
     * listeners, Bluetooth off opens the system enable dialog (its result comes back to the
     * activity with requestCode, not to listeners), and Bluetooth on sends true.
     */
    public void turnOnBluetooth(Activity context, int requestCode) {
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }

        // The permission check comes after the adapter lookup, so the adapter is stored even when
        // the permission is still missing.
        if (!checkBluetoothPermission(context)) {
            notifyBluetoothPermissionRequestedListeners();
            return;
        }

        if (mBluetoothAdapter == null) {
            notifyBluetoothEnableListeners(false);
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(enableBtIntent, requestCode);
        } else {
            // BT is enabled
            notifyBluetoothEnableListeners(true);
        }
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public boolean checkBluetoothPermission(Context context) {
        // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S); on older versions
        // the check always passes.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
                        == PackageManager.PERMISSION_GRANTED;
    }

    public void enableBluetoothDiscoverable(Activity context) {
        if (!checkBluetoothPermission(context)) {
            notifyBluetoothPermissionRequestedListeners();
            return;
        }

        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Requests 300 seconds of discoverability.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        context.startActivityForResult(discoverableIntent, REQUEST_ENABLE_BT_DISCOVERABLE);
    }

    /**
     * Returns an empty set when permission is missing but null when there is no adapter, so
     * callers must handle both.
     */
    public Set<BluetoothDevice> getBondedDevices(Context context) {
        if (!checkBluetoothPermission(context)) {
            notifyBluetoothPermissionRequestedListeners();
            return new HashSet<>();
        }

        return mBluetoothAdapter == null ? null : mBluetoothAdapter.getBondedDevices();
    }

    public void closeBluetoothSocket() {
        if (mSocket == null) {
            return;
        }

        // The reference is kept after closing, so getRemoteDeviceAddress still reads the closed
        // socket's device.
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void startDiscovery(Activity context) {
        if (!checkBluetoothPermission(context)) {
            notifyBluetoothPermissionRequestedListeners();
            return;
        }

        // A scan already running is cancelled so the call below starts a new one.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }

        // From Android 6 (M) discovery needs location permission; above Android 9 (P) both coarse
        // and fine location are required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean coarseLocationPermitted = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // For example, on API 29 with coarse granted but fine denied this is false, and
            // location permission listeners are notified instead of scanning.
            boolean locationPermitted = Build.VERSION.SDK_INT > Build.VERSION_CODES.P ?
                    coarseLocationPermitted && ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED :
                    coarseLocationPermitted;

            if (!locationPermitted) {
                notifyLocationPermissionRequestedListeners();
                return;
            }
        }

        // Handler() binds to the calling thread's Looper, so the scan starts later on that thread;
        // permission is checked again because it can change before the post runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (!checkBluetoothPermission(context)) {
                    notifyBluetoothPermissionRequestedListeners();
                    return;
                }

                // Discovery listeners hear nothing when startDiscovery returns false.
                if (mBluetoothAdapter.startDiscovery()) {
                    notifyBluetoothDiscoveryListeners();
                }
            }
        });
    }

    /**
     * Ignored when there is no adapter or a server thread is already listening; the flag is set
     * before start so a second call during listening is ignored.
     */
    public void startServerThread(Context context) {
        if (mBluetoothAdapter != null && !mServerThreadRunning) {
            mServerThreadRunning = true;
            mServerConnectThread = new BluetoothServerConnectThread(context);
            mServerConnectThread.start();
        }
    }

    /**
     * Closing the server socket makes the blocked accept throw, so run ends and clears the running
     * flag.
     */
    public void stopServerThread() {
        if (mServerConnectThread != null) {
            mServerConnectThread.cancel();
        }
    }

    /**
     * Same rules as the server: no adapter or a running client thread means the call is ignored.
     */
    public void startClientConnectThread(Context context, BluetoothDevice device) {
        if (mBluetoothAdapter != null && !mClientThreadRunning) {
            mClientThreadRunning = true;
            mClientConnectThread = new BluetoothClientConnectThread(context, device);
            mClientConnectThread.start();
        }
    }

    public void stopClientConnectThread() {
        if (mClientConnectThread != null) {
            mClientConnectThread.cancel();
        }
    }

    /** Starts the thread that sends and receives game messages over the connected socket */
    public boolean startBluetoothGameThread() {
        // Needs a socket from a completed connect thread; before any connection it returns false
        // and starts nothing.
        if (mSocket == null) {
            return false;
        }

        // Start the thread to send/receive data
        mBluetoothGameThread = new BluetoothGameThread(mSocket, new Handler());
        mBluetoothGameThread.start();
        return true;
    }

    public void stopBluetoothGameThread() {
        if (mBluetoothGameThread != null) {
            mBluetoothGameThread.cancel();
        }
    }

    public void addBluetoothEnableListener(BluetoothEnableListener bluetoothEnableListener) {
        // Only enable listeners are deduplicated; in the other lists the same listener added twice
        // is notified twice, and one remove drops only its first occurrence.
        if (!mBluetoothEnableListeners.contains(bluetoothEnableListener)) {
            mBluetoothEnableListeners.add(bluetoothEnableListener);
        }
    }

    public void removeBluetoothEnableListener(BluetoothEnableListener bluetoothEnableListener) {
        if (mBluetoothEnableListeners.contains(bluetoothEnableListener)) {
            mBluetoothEnableListeners.remove(bluetoothEnableListener);
        }
    }

    public void addBluetoothDisabledListener(BluetoothDisabledListener bluetoothDisabledListener) {
        mBluetoothDisabledListeners.add(bluetoothDisabledListener);
    }

    public void removeBluetoothDisabledListener(BluetoothDisabledListener bluetoothDisabledListener) {
        if (mBluetoothDisabledListeners.contains(bluetoothDisabledListener)) {
            mBluetoothDisabledListeners.remove(bluetoothDisabledListener);
        }
    }

    public void addBluetoothPermissionRequestedListener(
            BluetoothPermissionRequestedListener bluetoothPermissionRequestedListener) {
        mBluetoothPermissionRequestedListeners.add(bluetoothPermissionRequestedListener);
    }

    public void removeBluetoothPermissionRequestedListener(
            BluetoothPermissionRequestedListener bluetoothPermissionRequestedListener) {
        if (mBluetoothPermissionRequestedListeners.contains(bluetoothPermissionRequestedListener)) {
            mBluetoothPermissionRequestedListeners.remove(bluetoothPermissionRequestedListener);
        }
    }

    public void addBluetoothDiscoveryListener(
            BluetoothDiscoveryListener bluetoothDiscoveryListener) {
        mBluetoothDiscoveryListeners.add(bluetoothDiscoveryListener);
    }

    public void removeBluetoothDiscoveryListener(BluetoothDiscoveryListener bluetoothDiscoveryListener) {
        if (mBluetoothDiscoveryListeners.contains(bluetoothDiscoveryListener)) {
            mBluetoothDiscoveryListeners.remove(bluetoothDiscoveryListener);
        }
    }

    public void addBluetoothConnectionListener(BluetoothConnectionListener bluetoothConnectionListener) {
        mBluetoothConnectionListeners.add(bluetoothConnectionListener);
    }

    public void removeBluetoothConnectionListener(BluetoothConnectionListener bluetoothConnectionListener) {
        if (mBluetoothConnectionListeners.contains(bluetoothConnectionListener)) {
            mBluetoothConnectionListeners.remove(bluetoothConnectionListener);
        }
    }

    public void addBluetoothGameListener(BluetoothGameListener bluetoothGameListener) {
        mBluetoothGameListeners.add(bluetoothGameListener);
    }

    public void removeBluetoothGameListener(BluetoothGameListener bluetoothGameListener) {
        if (mBluetoothGameListeners.contains(bluetoothGameListener)) {
            mBluetoothGameListeners.remove(bluetoothGameListener);
        }
    }

    public boolean isBluetoothServerSide() {
        return mBluetoothServerSide;
    }

    public int getGameStatus() {
        return mGameStatus;
    }

    public void setGameStatus(int gameStatus) {
        mGameStatus = gameStatus;
    }

    /** Send the message to the device via RFCOMM */
    public void sendMessage(BluetoothGameMessage bluetoothGameMessage) {
        // Requires startBluetoothGameThread to have run. The write happens on the caller's thread,
        // and write errors are printed, not rethrown.
        mBluetoothGameThread.send(bluetoothGameMessage.serialize());
    }

    public String getRemoteDeviceAddress() {
        // Empty string when no connection has been made.
        return mSocket != null ? mSocket.getRemoteDevice().getAddress() : "";
    }

    /**
     * The helper never registers this receiver itself; the caller must register it for
     * ACTION_STATE_CHANGED for disabled listeners to be called.
     */
    public BroadcastReceiver getBluetoothActionStateChangedReceiver() {
        return mBluetoothActionStateChangedReceiver;
    }

    /**
     * Each notify loop iterates the live list, so a listener must not add or remove listeners of
     * the same kind from inside its callback.
     */
    private void notifyBluetoothEnableListeners(boolean enabled) {
        for (BluetoothEnableListener bluetoothEnableListener : mBluetoothEnableListeners) {
            bluetoothEnableListener.bluetoothEnableCallback(enabled);
        }
    }

    private void notifyBluetoothDisabledListeners() {
        for (BluetoothDisabledListener bluetoothDisabledListener : mBluetoothDisabledListeners) {
            bluetoothDisabledListener.bluetoothDisabledCallback();
        }
    }

    private void notifyBluetoothPermissionRequestedListeners() {
        for (BluetoothPermissionRequestedListener bluetoothPermissionRequestedListener :
                mBluetoothPermissionRequestedListeners) {
            bluetoothPermissionRequestedListener.onBluetoothPermissionRequested();
        }
    }

    /**
     * Location requests go to the same listener list as Bluetooth permission requests, through a
     * separate callback.
     */
    private void notifyLocationPermissionRequestedListeners() {
        for (BluetoothPermissionRequestedListener bluetoothPermissionRequestedListener :
                mBluetoothPermissionRequestedListeners) {
            bluetoothPermissionRequestedListener.onLocationPermissionRequested();
        }
    }

    private void notifyBluetoothDiscoveryListeners() {
        for (BluetoothDiscoveryListener bluetoothDiscoveryListener :
                mBluetoothDiscoveryListeners) {
            bluetoothDiscoveryListener.bluetoothDiscoveryCallback();
        }
    }

    private void notifyBluetoothConnectionListeners(BluetoothSocket socket, boolean isServerSide) {
        for (BluetoothConnectionListener bluetoothConnectionListener : mBluetoothConnectionListeners) {
            bluetoothConnectionListener.onConnectionCallback(socket, isServerSide);
        }
    }

    private void notifyBluetoothConnectionFailedListeners() {
        for (BluetoothConnectionListener bluetoothConnectionListener : mBluetoothConnectionListeners) {
            bluetoothConnectionListener.onConnectionFailedCallback();
        }
    }

    private void notifyBluetoothGameListeners(BluetoothGameMessage bluetoothGameMessage) {
        for (BluetoothGameListener bluetoothGameListener : mBluetoothGameListeners) {
            bluetoothGameListener.messageReceived(bluetoothGameMessage);
        }
    }

    private final BroadcastReceiver mBluetoothActionStateChangedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are ignored until turnOnBluetooth has set the adapter.
            if (mBluetoothAdapter == null) {
                return;
            }

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Reads the adapter's current state instead of the intent extra; only turning off
                // is reported, and turning on is ignored.
                if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                    notifyBluetoothDisabledListeners();
                }
            }
        }
    };

    /**
     * The constructor opens the listening socket and run blocks in accept; the first accepted
     * socket becomes the helper's connection.
     */
    private class BluetoothServerConnectThread extends Thread {
        private BluetoothServerSocket mServerSocket;
        private boolean mRunThread;

        public BluetoothServerConnectThread(Context context) {
            // Without permission mServerSocket stays null and mRunThread stays false, so run skips
            // the loop and only clears the running flag.
            if (!checkBluetoothPermission(context)) {
                notifyBluetoothPermissionRequestedListeners();
                return;
            }
            BluetoothServerSocket tmpServerSocket = null;
            try {
                // APPS_UUID is also used by the client code.
                tmpServerSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(
                        SERVICE_NAME, UUID.fromString(APPS_UUID));
            } catch (IOException e) {
                Log.e(TAG, "Socket's listen() method failed", e);
            }
            // If listen failed, mServerSocket is null: run() leaves through the
            // NullPointerException catch and cancel() has no socket to close.
            mServerSocket = tmpServerSocket;
            mRunThread = true;
        }

        public void run() {
            while (mRunThread) {
                BluetoothSocket socket;
                // This will block while listening until a BluetoothSocket is returned
                // or an exception occurs.
                try {
                    // Blocks until a client connects; cancel from another thread closes the
                    // socket, which makes this throw and ends the loop.
                    socket = mServerSocket.accept();
                } catch (IOException e) {
                    Log.e(TAG, "Socket's accept() method failed", e);
                    break;
                } catch (NullPointerException e) {
                    Log.e(TAG, "BluetoothServerSocket is null", e);
                    break;
                }

                // A null result just loops back to accept again.
                if (socket != null) {
                    // A connection was accepted.
                    mSocket = socket;
                    // Socket and side are stored before listeners run so they can read them.
                    // Listeners are called directly on this background thread, not through a
                    // Handler.
                    mBluetoothServerSide = true;

                    // Stop listening.
                    cancel();

                    notifyBluetoothConnectionListeners(socket, true);

                    break;
                }
            }

            // Reached on every exit path, so startServerThread can launch a new listener
            // afterwards.
            mServerThreadRunning = false;
        }

        // Closes the connect socket and causes the thread to finish.
        void cancel() {
            mRunThread = false;
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not close the connect socket", e);
            }
        }
    }

    /**
     * Opens an outgoing RFCOMM socket to one device; on success the socket becomes the helper's
     * connection.
     */
    private class BluetoothClientConnectThread extends Thread {
        private BluetoothSocket mClientSocket = null;
        private Handler mHandler;

        private Context context;

        BluetoothClientConnectThread(Context context, BluetoothDevice device) {
            this.context = context;
            // Without permission the socket stays null, and run just clears the running flag.
            if (!checkBluetoothPermission(context)) {
                notifyBluetoothPermissionRequestedListeners();
                return;
            }
            BluetoothSocket clientSocket = null;
            try {
                // APPS_UUID is also used by the server code.
                clientSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(APPS_UUID));
            } catch (IOException e) {
                Log.e(TAG, "Socket's create() method failed", e);
                // This failure is reported on the thread that built the thread object; run then
                // sees a null socket and exits.
                notifyBluetoothConnectionFailedListeners();
            }
            mClientSocket = clientSocket;
            // Built in the constructor so the later failure callback is posted back to the
            // creating thread's Looper.
            mHandler = new Handler();
        }

        public void run() {
            // The socket is null when permission was missing or socket creation failed. The
            // constructor has told the listeners; the thread clears its running flag and ends.
            if (mClientSocket == null) {
                mClientThreadRunning = false;
                return;
            }

            // Permission is checked again at run time because it may have changed since
            // construction.
            if (!checkBluetoothPermission(context)) {
                mClientThreadRunning = false;
                notifyBluetoothPermissionRequestedListeners();
                return;
            }

            // Discovery is cancelled before connecting because an active scan slows the
            // connection.
            mBluetoothAdapter.cancelDiscovery();

            try {
                // Connect to the remote device through the socket. This call blocks
                // until it succeeds or throws an exception.
                mClientSocket.connect();
            } catch (IOException connectException) {
                // Unable to connect; close the socket and return.
                cancel();
                mClientThreadRunning = false;
                Log.e(TAG, connectException.getMessage());
                // Failure is posted to the creating thread, but success below is reported directly
                // on this worker thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyBluetoothConnectionFailedListeners();
                    }
                });
                return;
            }

            // The connection attempt succeeded.
            mSocket = mClientSocket;
            mBluetoothServerSide = false;
            notifyBluetoothConnectionListeners(mSocket, false);
            // Cleared only after listeners return, so a new client start from inside the callback
            // is still ignored.
            mClientThreadRunning = false;
        }

        // Closes this thread's socket, which is the connected socket once connect() succeeded.
        void cancel() {
            try {
                if (mClientSocket != null) {
                    mClientSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not close the client socket", e);
            }
        }
    }

    /**
     * Reads incoming bytes in a loop and posts each read to game listeners through the Handler;
     * send writes on the caller's thread.
     */
    private class BluetoothGameThread extends Thread {
        private final InputStream mInStream;
        private final OutputStream mOutStream;
        private final BluetoothSocket mSocket;
        private boolean mRunThread;
        private Handler mHandler;

        public BluetoothGameThread(BluetoothSocket socket, Handler handler) {
            mSocket = socket;
            mHandler = handler;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams, using temp objects because
            // member streams are final
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }

            mInStream = tmpIn;
            mOutStream = tmpOut;
            mRunThread = true;
        }

        public void run() {
            // Keep listening to the InputStream until an exception occurs
            while (mRunThread) {
                try {
                    // Read from the InputStream
                    byte[] buffer = new byte[mInStream.available()];  // buffer store for the stream
                    if (mInStream.read(buffer) > 0) {
                        // Deserializing happens inside the posted runnable, on the Handler's
                        // thread rather than this reader.
                        mHandler.post(() -> notifyBluetoothGameListeners(BluetoothGameMessage.deserialize(buffer)));
                    }
                } catch (IOException e) {
                    // An IOException, for example from the socket being closed by cancel, ends the
                    // reader.
                    break;
                }
            }
        }

        /* Sends data to the remote device */
        public void send(byte[] bytes) {
            try {
                mOutStream.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /* Shuts down the connection */
        public void cancel() {
            // The flag only stops the loop at its next check; closing the socket is what breaks a
            // blocked read.
            mRunThread = false;
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
