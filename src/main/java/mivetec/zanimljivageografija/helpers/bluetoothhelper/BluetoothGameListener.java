/*
 * Single callback taking one BluetoothGameMessage as it is received.
 */
package mivetec.zanimljivageografija.helpers.bluetoothhelper;

public interface BluetoothGameListener {
    void messageReceived(BluetoothGameMessage message);
}
