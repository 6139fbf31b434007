/*
 * Menu screen that sends the player to internet play or Bluetooth play, or back to the previous
 * screen. Each button click only sets a trigger flag and plays one shared animation. When that
 * animation ends, the screen acts on the flag that was set. Choosing Bluetooth asks the shared
 * BluetoothHelper to turn Bluetooth on. The outcome arrives through onActivityResult or
 * bluetoothEnableCallback. It can also arrive as a permission request, which goes through
 * requestBluetoothPermission and onRequestPermissionsResult and then retries. The shouldPauseMusic
 * flag is set again in each onResume and cleared before any in-app navigation, so onPause pauses
 * the music only when the screen is left some other way.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.PermissionHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothEnableListener;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothHelper;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothPermissionRequestedListener;

public class MultiPlayerOptionsActivity extends AppCompatActivity implements Animation.AnimationListener, BluetoothEnableListener, BluetoothPermissionRequestedListener {

	/**
	 * Passed to turnOnBluetooth and matched in onActivityResult; the two codes must stay distinct.
	 */
	public static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Passed to PermissionHelper and matched in onRequestPermissionsResult.
	 */
	public static final int REQUEST_BT_PERMISSIONS = 2;

	/**
	 * Only onAnimationEnd reads these flags, since all three buttons share one animation and one
	 * listener; a flag is the only record of which button started it.
	 */
	private boolean mInternetTrigger = false;
	private boolean mBluetoothTrigger = false;
	private boolean mBackTrigger = false;

	private TextView mTitle;
	private Button mInternetButton;
	private Button mBluetoothButton;
	private Button mBackButton;

	private View mBaseView;

	private BluetoothHelper mBluetoothHelper;
	private MyApplication mApplication;

	/**
	 * True means onPause pauses the music; cleared just before starting another screen of this app
	 * or finishing, so the music carries over.
	 */
	private boolean shouldPauseMusic = true;

	//***********************************************
	// LIFE CYCLE METHODS
	//***********************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_multi_player_options);

		mApplication = (MyApplication) getApplication();

		mBaseView = findViewById(R.id.rootLayout);

		mTitle = findViewById(R.id.title);
		mTitle.setTypeface(mApplication.typeface);

		// A single Animation instance serves every button, so onAnimationStart and onAnimationEnd
		// run the same code no matter which button was tapped.
		final Animation animationButton = AnimationUtils.loadAnimation(this, R.anim.button_animation);
		animationButton.setAnimationListener(this);

		mInternetButton = findViewById(R.id.internetButton);
		mInternetButton.setOnClickListener(v -> {
			v.startAnimation(animationButton);
			// Connectivity is checked at click time; when offline the animation still plays but
			// the trigger stays false, so the animation's end only re-enables the buttons.
			if (isInternetEnabled()) {
				mInternetTrigger = true;
			} else {
				Toast.makeText(getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_LONG).show();
			}
		});
		mInternetButton.setTypeface(mApplication.typeface);

		mBluetoothButton = findViewById(R.id.bluetoothButton);
		mBluetoothButton.setOnClickListener(v -> {
			mBluetoothTrigger = true;
			v.startAnimation(animationButton);
		});
		mBluetoothButton.setTypeface(mApplication.typeface);

		mBackButton = findViewById(R.id.backButton);
		mBackButton.setOnClickListener(v -> {
			mBackTrigger = true;
			v.startAnimation(animationButton);
		});
		mBackButton.setTypeface(mApplication.typeface);

		resizeUI();

		mBluetoothHelper = BluetoothHelper.getInstance();
		// Only the permission listener is added here; the enable listener is added later, when the
		// Bluetooth choice finishes its animation.
		mBluetoothHelper.addBluetoothPermissionRequestedListener(this);

		RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
		// The banner is always loaded and then hidden when the no-ads subscription is active.
		AdMobUtils.loadBannerAd(this, bannerLayout);

		if (GoogleBilling.INSTANCE.isNoAdsSubscribed()) {
			bannerLayout.setVisibility(View.GONE);
		} else {
			bannerLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resume playing music if music enabled and paused
		if (mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()) {
			mApplication.resumePlayingMusic();
		}

		shouldPauseMusic = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pause music if playing, unless leaving this screen was marked to keep it playing (shouldPauseMusic)
		if (mApplication.gameMusic != null && mApplication.gameMusic.isPlaying() && shouldPauseMusic) {
			mApplication.pausedPlayingMusic();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Keep the music playing when going back
		shouldPauseMusic = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both listeners are removed so the shared helper stops calling back into a destroyed
		// screen.
		if (mBluetoothHelper != null) {
			mBluetoothHelper.removeBluetoothEnableListener(this);
			mBluetoothHelper.removeBluetoothPermissionRequestedListener(this);
		}

		// Releases drawables held under the root layout before the screen goes away.
		BitmapHelper.unbindDrawables(mBaseView);
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ENABLE_BT:
				// Only a successful enable opens the Bluetooth screen; a refusal leaves the player
				// on this menu with no message.
				if (resultCode == Activity.RESULT_OK) {
					shouldPauseMusic = false;
					startActivity(new Intent(getApplicationContext(), BluetoothOptionsActivity.class));
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
			case REQUEST_BT_PERMISSIONS:
				// Turn on bluetooth only if every requested permission was granted
				boolean permissionGranted = true;
				// A single non-granted entry fails the whole request; an empty grantResults array
				// leaves the flag true.
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						permissionGranted = false;
						break;
					}
				}

				if (permissionGranted) {
					// Retries enabling with the same request code, so the result comes back
					// through onActivityResult or bluetoothEnableCallback.
					mBluetoothHelper.turnOnBluetooth(this, REQUEST_ENABLE_BT);
				} else {
					Toast.makeText(getApplicationContext(), R.string.no_bluetooth_permission, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	//***********************************************
	// ANIMATION LISTENER
	//***********************************************

	@Override
	public void onAnimationStart(Animation animation) {
		// Disabling every button while the animation runs keeps a second tap from setting another
		// trigger before the first one is handled.
		mInternetButton.setEnabled(false);
		mBluetoothButton.setEnabled(false);
		mBackButton.setEnabled(false);

		mApplication.playClickSound(this, false);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mInternetButton.setEnabled(true);
		mBluetoothButton.setEnabled(true);
		mBackButton.setEnabled(true);

		// Each trigger is reset before it is acted on, so a later animation on the same screen
		// does not repeat the navigation.
		if (mInternetTrigger) {
			mInternetTrigger = false;
			shouldPauseMusic = false;
			startActivity(new Intent(getApplicationContext(), InternetOptionsActivity.class));
		}
		if (mBluetoothTrigger) {
			mBluetoothTrigger = false;
			// Registering here, rather than in onCreate, means enable callbacks reach this screen
			// only after the player chose Bluetooth.
			mBluetoothHelper.addBluetoothEnableListener(this);
			mBluetoothHelper.turnOnBluetooth(this, REQUEST_ENABLE_BT);
		}
		if (mBackTrigger) {
			mBackTrigger = false;
			shouldPauseMusic = false;
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	//***********************************************
	// BLUETOOTH LISTENERS
	//***********************************************

	@Override
	public void bluetoothEnableCallback(boolean success) {
		if (success) {
			shouldPauseMusic = false;
			startActivity(new Intent(getApplicationContext(), BluetoothOptionsActivity.class));
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.no_bluetooth), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBluetoothPermissionRequested() {
		// BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from Android 12 (API
		// 31); on older versions the request is ignored here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			requestBluetoothPermission();
		}
	}

	@Override
	public void onLocationPermissionRequested() {
	}


	//***********************************************
	// PRIVATE METHODS
	//***********************************************

	private void resizeUI() {
		// Resize UI elements
		ResizeHelper.resizeTextViewByWidth(getApplication(), mTitle);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mInternetButton);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mBluetoothButton);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mBackButton);
	}

	private boolean isInternetEnabled() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Only an active Wi-Fi or mobile network counts. No active network (null) or any other
		// network type returns false. For example, an Ethernet connection gives false.
		return networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
	}

	public void requestBluetoothPermission() {
		final String[] BT_PERMISSIONS_ANDROID_12 = {
				Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT,
		};

		// The two strings go to the permission helper together with the request code; the user's
		// answer returns through onRequestPermissionsResult.
		PermissionHelper.requestBluetoothPermission(this, BT_PERMISSIONS_ANDROID_12, REQUEST_BT_PERMISSIONS, getString(R.string.bluetooth_permission), getString(R.string.request_bluetooth_permission));
	}
}
