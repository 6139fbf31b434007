/*
 * Single no-argument callback for reporting that Bluetooth is disabled.
 */
package mivetec.zanimljivageografija.helpers.bluetoothhelper;

public interface BluetoothDisabledListener {
    void bluetoothDisabledCallback();
}
