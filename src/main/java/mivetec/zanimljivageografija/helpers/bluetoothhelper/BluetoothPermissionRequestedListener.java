/*
 * Callbacks telling the UI that Bluetooth or location permission is needed.
 */
package mivetec.zanimljivageografija.helpers.bluetoothhelper;

public interface BluetoothPermissionRequestedListener {
    void onBluetoothPermissionRequested();
    void onLocationPermissionRequested();
}
