/*
 * Lists Bluetooth devices, runs device discovery and opens a client connection to the device the
 * user taps, using the shared BluetoothHelper instance. Both buttons share one animation, so a
 * click only sets a trigger flag and the matching action runs in onAnimationEnd. Paired devices
 * are listed at start, and discovery results replace them through the broadcast receiver and
 * bluetoothDiscoveryCallback. Two parallel lists hold the entries: display strings for the adapter
 * and device objects for connecting. When a client connection succeeds, the remote device is saved
 * as a Score row and LocalMultiPlayerActivity starts. The shouldPauseMusic flag keeps the music
 * playing on moves inside the app.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Set;

import mivetec.zanimljivageografija.CustomArrayAdapter;
import mivetec.zanimljivageografija.CustomItemClickListener;
import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.PermissionHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothConnectionListener;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothDisabledListener;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothDiscoveryListener;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothHelper;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothPermissionRequestedListener;
import mivetec.zanimljivageografija.repositories.score.ScoreRepository;
import mivetec.zanimljivageografija.room.scoretable.Score;

/**
 * Bluetooth Search Activity
 */
public class BluetoothSearchActivity extends AppCompatActivity implements Animation.AnimationListener, CustomItemClickListener,
        BluetoothDiscoveryListener, BluetoothConnectionListener, BluetoothDisabledListener,
        BluetoothPermissionRequestedListener {

    /**
     * Request code passed to turnOnBluetooth whenever Bluetooth is found off, from a list tap or
     * from the helper's disabled notice.
     */
    public static final int REQUEST_ENABLE_BT = 3;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult to
     * restart discovery once it is granted.
     */
    public static final int REQUEST_ACCESS_LOCATION = 4;

    private MyApplication mApplication;
    private View mBaseView;
    private Button mSearchButton;
    private Button mBackButton;
    private Animation mButtonAnimation;
    private RecyclerView mBluetoothListView;
    private CustomArrayAdapter mCustomArrayAdapter;
    private ProgressDialog mProgressDialog;

    private BluetoothHelper mBluetoothHelper;

    /**
     * Set by the click handler and consumed in onAnimationEnd, because both buttons run the same
     * Animation and its listener cannot tell which view started it.
     */
    private boolean mSearchTrigger = false;
    private boolean mBackTrigger = false;

    /**
     * Display strings shown by the adapter, each in the form name, newline, address.
     */
    private ArrayList<String> mBluetoothDeviceNameArray = new ArrayList<>();
    /**
     * Kept in step with mBluetoothDeviceNameArray, added to and cleared together, so the adapter
     * position of a row is the index of its device here.
     */
    private ArrayList<BluetoothDevice> mBluetoothDeviceArray = new ArrayList<>();

    /**
     * True while an enable-Bluetooth request is pending, so repeated disabled notices do not stack
     * more requests; cleared when the request or a permission prompt returns.
     */
    private boolean mBluetoothEnableDialogOpen = false;

    /**
     * Reset to true in onResume; set to false just before leaving for another screen of the app,
     * so onPause does not stop the music during in-app navigation.
     */
    private boolean shouldPauseMusic = true;

    // Set once the discovery receiver is registered, so it is only unregistered then
    private boolean mReceiverRegistered = false;

    /**
     * Receives ACTION_FOUND and ACTION_DISCOVERY_FINISHED; only ACTION_FOUND adds a row, and both
     * close the progress dialog.
     */
    private final BroadcastReceiver mBluetoothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Without Bluetooth permission the device fields cannot be read, so the activity shows
            // a message and closes instead.
            if (!mBluetoothHelper.checkBluetoothPermission(BluetoothSearchActivity.this)) {
                onBluetoothPermissionRequested();
                return;
            }

            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                mBluetoothDeviceNameArray.add(device.getName() + "\n" + device.getAddress());
                mBluetoothDeviceArray.add(device);
                mCustomArrayAdapter.notifyDataSetChanged();
            }

            // Any broadcast reaching this point hides the progress dialog, so it closes as soon as
            // the first device is found, or when discovery finishes with none.
            mProgressDialog.dismiss();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_search);

        mApplication = (MyApplication) getApplication();

        mBaseView = findViewById(R.id.rootLayout);

        mBluetoothListView = findViewById(R.id.bluetoothList);
        mBluetoothListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mCustomArrayAdapter = new CustomArrayAdapter(this, mBluetoothDeviceNameArray, this);
        mBluetoothListView.setAdapter(mCustomArrayAdapter);

        mButtonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        mButtonAnimation.setAnimationListener(this);

        mSearchButton = findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(v -> {
            mSearchTrigger = true;
            v.startAnimation(mButtonAnimation);
        });
        mSearchButton.setTypeface(mApplication.typeface);

        mBackButton = findViewById(R.id.backButton);
        mBackButton.setOnClickListener(v -> {
            mBackTrigger = true;
            v.startAnimation(mButtonAnimation);
        });
        mBackButton.setTypeface(mApplication.typeface);

        mBluetoothHelper = BluetoothHelper.getInstance();
        // Drops any socket left from an earlier connection before a new device is chosen.
        mBluetoothHelper.closeBluetoothSocket();

        Set<BluetoothDevice> pairedDevices = mBluetoothHelper.getBondedDevices(this);

        // An early return here skips creating mProgressDialog and registering the receiver, so
        // onDestroy checks both before releasing them.
        if (!mBluetoothHelper.checkBluetoothPermission(this)) {
            onBluetoothPermissionRequested();
            return;
        }

        // A null or empty set simply leaves the list empty until the user searches.
        if (pairedDevices != null) {
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device: pairedDevices) {
                    mBluetoothDeviceNameArray.add(device.getName() + "\n" + device.getAddress());
                    mBluetoothDeviceArray.add(device);
                    mCustomArrayAdapter.notifyDataSetChanged();
                }
            }
        }

        // The discovery listener is not added here; it is added only when the search button's
        // animation ends.
        mBluetoothHelper.addBluetoothConnectionListener(this);
        mBluetoothHelper.addBluetoothDisabledListener(this);
        mBluetoothHelper.addBluetoothPermissionRequestedListener(this);

        resizeUI();

        // Created before the receiver is registered, because the receiver dismisses it on each
        // broadcast.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.looking_for_devices));

        IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mBluetoothBroadcastReceiver, discoveryFilter);
        mReceiverRegistered = true;

        // Loads the banner on the game
        RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
        AdMobUtils.loadBannerAd(this, bannerLayout);

        // If user subscribed for no ads, banner layout will be hidden
        if (GoogleBilling.INSTANCE.isNoAdsSubscribed()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Plays the music on resume
        if(mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()){
            mApplication.resumePlayingMusic();
        }
        // The disabled listener and the helper's state-change receiver are added here and removed
        // in onPause, so this activity reacts to Bluetooth turning off only while it is in the
        // foreground.
        mBluetoothHelper.addBluetoothDisabledListener(this);
        registerReceiver(mBluetoothHelper.getBluetoothActionStateChangedReceiver(),
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        shouldPauseMusic = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the music on pause
        if(mApplication.gameMusic != null && mApplication.gameMusic.isPlaying() && shouldPauseMusic){
            mApplication.pausedPlayingMusic();
        }
        mBluetoothHelper.removeBluetoothDisabledListener(this);
        unregisterReceiver(mBluetoothHelper.getBluetoothActionStateChangedReceiver());
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();

        // Sets flag to false so the music will not be paused when going back
        shouldPauseMusic = false;

        // Stops any pending outgoing connection so it cannot call back into an activity that is
        // closing.
        mBluetoothHelper.stopClientConnectThread();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Listeners are removed so the singleton helper does not keep calling a destroyed
        // activity.
        if(mBluetoothHelper != null){
            mBluetoothHelper.removeBluetoothDiscoveryListener(this);
            mBluetoothHelper.removeBluetoothConnectionListener(this);
            mBluetoothHelper.removeBluetoothPermissionRequestedListener(this);
        }
        if (mReceiverRegistered) {
            unregisterReceiver(mBluetoothBroadcastReceiver);
            mReceiverRegistered = false;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Releases the drawables of the layout
        BitmapHelper.unbindDrawables(mBaseView);
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The enable request is answered here, whether the user accepted or declined it.
        mBluetoothEnableDialogOpen = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Discovery is restarted only when the location request was granted; a denial just clears
        // the pending-dialog flag.
        if (requestCode == REQUEST_ACCESS_LOCATION && grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED) {
            if (mBluetoothHelper != null)
                mBluetoothHelper.startDiscovery(this);
        }
        mBluetoothEnableDialogOpen = false;
    }

    @Override
    public void onAnimationStart(Animation animation) {

        // Disabling both buttons while the animation runs prevents a second click from setting
        // another trigger before the first action is handled.
        mSearchButton.setEnabled(false);
        mBackButton.setEnabled(false);
        mApplication.playClickSound(this, false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        mSearchButton.setEnabled(true);
        mBackButton.setEnabled(true);

        if (mSearchTrigger) {
            mSearchTrigger = false;
            // The listener is registered before discovery starts so that
            // bluetoothDiscoveryCallback can reach this activity to clear the list and show the
            // progress dialog.
            mBluetoothHelper.addBluetoothDiscoveryListener(this);
            mBluetoothHelper.startDiscovery(this);
        }

        if (mBackTrigger) {
            mBackTrigger = false;
            mBluetoothHelper.stopClientConnectThread();
            shouldPauseMusic = false;
            finish();
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onItemClick(View view, int position) {

        mApplication.playClickSound(this, false);
        // When the adapter is missing or off, only the enable request is made; the user must tap
        // the device again after turning Bluetooth on.
        if (mBluetoothHelper.getBluetoothAdapter() == null || !mBluetoothHelper.getBluetoothAdapter().isEnabled()) {
            mBluetoothHelper.turnOnBluetooth(this, REQUEST_ENABLE_BT);
            mBluetoothEnableDialogOpen = true;
            return;
        }

        // The adapter position indexes mBluetoothDeviceArray directly, which relies on the two
        // lists staying in the same order.
        mBluetoothHelper.startClientConnectThread(this, mBluetoothDeviceArray.get(position));
    }

    @Override
    public void bluetoothDiscoveryCallback() {

        // Ignores discovery started while the activity is closing, when the dialog could no longer
        // be shown.
        if (isFinishing())
            return;

        // Both lists are cleared together so that paired entries are replaced by fresh discovery
        // results without the indexes drifting apart.
        mBluetoothDeviceNameArray.clear();
        mBluetoothDeviceArray.clear();
        mCustomArrayAdapter.notifyDataSetChanged();

        mProgressDialog.show();
    }

    @Override
    public void onConnectionCallback(BluetoothSocket socket, boolean isServer) {

        // Only the client side records the opponent and opens the multiplayer screen; on the
        // server side the activity just closes.
        if (!isServer) {
            BluetoothDevice bluetoothDevice = socket.getRemoteDevice();
            ScoreRepository score = new ScoreRepository(getApplication());
            if (!mBluetoothHelper.checkBluetoothPermission(this)) {
                onBluetoothPermissionRequested();
                return;
            }
            // The remote device's address and name become a new Score row before the game screen
            // opens.
            score.insert(new Score(bluetoothDevice.getAddress(), bluetoothDevice.getName()));
            shouldPauseMusic = false;
            startActivity(new Intent(getBaseContext(), LocalMultiPlayerActivity.class));
        }

        finish();

    }

    @Override
    public void onConnectionFailedCallback() {

        Toast.makeText(getApplicationContext(), R.string.bluethoot_connection_failed_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void bluetoothDisabledCallback() {

        // Any outgoing connection is stopped because it cannot continue with Bluetooth off; the
        // flag allows only one enable request at a time.
        if (!mBluetoothEnableDialogOpen) {
            mBluetoothHelper.stopClientConnectThread();
            mBluetoothHelper.turnOnBluetooth(this, REQUEST_ENABLE_BT);
            mBluetoothEnableDialogOpen = true;
        }

    }

    @Override
    public void onBluetoothPermissionRequested() {
        Toast.makeText(getApplicationContext(), R.string.no_bluetooth_permission, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onLocationPermissionRequested() {
        String[] permissions;
        // For example, on Android 10 both fine and coarse location are requested, while on Android
        // 9 only coarse location is requested.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) { // Fine location is requested too above Android 9
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
        }
        // The answer returns through onRequestPermissionsResult under REQUEST_ACCESS_LOCATION.
        PermissionHelper.requestBluetoothPermission(
                this, permissions,
                REQUEST_ACCESS_LOCATION, getString(R.string.location_permission),
                getString(R.string.request_location_permission));
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    // Internal methods

    private void resizeUI() {
        // Scales the list and both buttons to the current screen.
        ResizeHelper.resizeView(getApplication(), mBluetoothListView);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSearchButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mBackButton);
    }
}
