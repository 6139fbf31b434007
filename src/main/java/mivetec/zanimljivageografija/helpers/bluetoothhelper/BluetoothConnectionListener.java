/*
 * Reports an opened Bluetooth socket and which side served, or a failed connection.
 */
package mivetec.zanimljivageografija.helpers.bluetoothhelper;

import android.bluetooth.BluetoothSocket;

public interface BluetoothConnectionListener {
    void onConnectionCallback(BluetoothSocket bluetoothSocket, boolean isServer);
    void onConnectionFailedCallback();
}
