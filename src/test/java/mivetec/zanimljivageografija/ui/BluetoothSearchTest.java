/*
 * Drives the Bluetooth search screen through five cases. The paired phone is listed at start. A
 * search clears the list and shows progress until a discovered phone arrives by broadcast. Tapping
 * a phone connects and opens the game, a failed connect leaves the user on the list, and discovery
 * waits until location permission is granted. Each test reaches the screen from the main menu
 * through BluetoothPeer, after setting up its paired phone.
 */
package mivetec.zanimljivageografija.ui;

import static mivetec.zanimljivageografija.Waits.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.TestState;
import mivetec.zanimljivageografija.Waits;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothHelper;
import mivetec.zanimljivageografija.ui.activities.BluetoothSearchActivity;
import mivetec.zanimljivageografija.ui.activities.LocalMultiPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSearchTest {
    private static final String FOUND_ADDRESS = "66:77:88:99:AA:BB";

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void searchListsFoundPhoneAndTappingItConnectsAndOpensTheGame() throws Exception {
        BluetoothPeer.pairedPhone();
        BluetoothSearchActivity search = openSearch();
        ViewGroup list = search.findViewById(R.id.bluetoothList);
        // Each row shows the device name, a line break and the address.
        assertEquals(Collections.singletonList(BluetoothPeer.NAME + "\n" + BluetoothPeer.ADDRESS),
                BluetoothPeer.rows(list));

        tap(search, R.id.searchButton);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // Starting a search clears the paired phone from the list.
        assertEquals(Collections.emptyList(), BluetoothPeer.rows(list));

        BluetoothDevice found = BluetoothPeer.phone(FOUND_ADDRESS, "Jovana");
        search.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Delivers the broadcast; the first found phone closes the progress dialog and becomes the
        // only row.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals(Collections.singletonList("Jovana\n" + FOUND_ADDRESS), BluetoothPeer.rows(list));

        // Prepared before the tap, so the connect started by the tap has a socket tied to the
        // found phone.
        BluetoothPeer.socketTo(found);
        BluetoothPeer.tapRow(list, 0);
        BluetoothPeer.awaitStarted(search);
        BluetoothPeer.open(search, LocalMultiPlayerActivity.class);
        // A successful connect leaves the search screen: it finishes as the game opens.
        assertTrue(search.isFinishing());
        // A first game against a phone creates its row with no wins and no losses.
        Waits.until(() -> "Jovana 0/0".equals(BluetoothPeer.scoreOf(FOUND_ADDRESS)));
    }

    @Test
    public void failedConnectionShowsAMessageAndStaysOnTheList() throws Exception {
        BluetoothDevice paired = BluetoothPeer.pairedPhone();
        BluetoothSearchActivity search = openSearch();
        // Closing the prepared socket makes the connect started by the tap fail.
        BluetoothPeer.socketTo(paired).close();

        BluetoothPeer.tapRow(search.findViewById(R.id.bluetoothList), 0);
        Waits.until(() -> search.getString(R.string.bluethoot_connection_failed_message)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(search.isFinishing());
        // No game screen was started after the failure.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void searchWaitsForTheLocationPermission() {
        BluetoothPeer.pairedPhone();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothSearchActivity search = openSearch();
        // Without location permission, the search button asks for it instead of searching.
        tap(search, R.id.searchButton);

        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        assertEquals(BluetoothSearchActivity.REQUEST_ACCESS_LOCATION, request.requestCode);
        BluetoothAdapter adapter = BluetoothHelper.getInstance().getBluetoothAdapter();
        assertFalse(adapter.isDiscovering());

        // Also granted in the shadow, so any permission check after the callback sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Once permission is granted, discovery starts and its progress dialog shows.
        assertTrue(adapter.isDiscovering());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static BluetoothSearchActivity openSearch() {
        return BluetoothPeer.tap(BluetoothPeer.openLobby(), R.id.searchButton, BluetoothSearchActivity.class);
    }
}
