/*
 * Single no-argument callback for reporting a Bluetooth discovery event.
 */
package mivetec.zanimljivageografija.helpers.bluetoothhelper;

public interface BluetoothDiscoveryListener {
    void bluetoothDiscoveryCallback();
}
