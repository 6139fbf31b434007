/*
 * Callback carrying the boolean outcome of an attempt to enable Bluetooth.
 */
package mivetec.zanimljivageografija.helpers.bluetoothhelper;

public interface BluetoothEnableListener {
    void bluetoothEnableCallback(boolean result);
}
