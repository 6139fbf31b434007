package mivetec.zanimljivageografija.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothConnectionListener;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothDisabledListener;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothHelper;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothPermissionRequestedListener;
import mivetec.zanimljivageografija.repositories.score.ScoreRepository;
import mivetec.zanimljivageografija.room.scoretable.Score;

/**
 * Bluetooth lobby: runs a server thread while visible, records an accepted opponent and opens the
 * two-player game.
 */
public class BluetoothOptionsActivity extends AppCompatActivity implements Animation.AnimationListener,
        BluetoothConnectionListener, BluetoothDisabledListener, BluetoothPermissionRequestedListener {
    public static final int REQUEST_ENABLE_BT = 2;
    private Button mSearchButton, mEnableVisibilityButton, mInstructionsButton, mScoreboardButton, mBackButton, mOkButton;
    private RelativeLayout mInstructionsDialogLayout;
    private MyApplication mApplication;
    private BluetoothHelper mBluetoothHelper;
    /**
     * Each trigger is set on a click and read once in onAnimationEnd. shouldPauseMusic is cleared
     * before moving to another of the app's screens so onPause keeps the music playing. onResume
     * sets it back to true.
     */
    private boolean mSearchTrigger = false, mEnableVisibilityTrigger = false, mInstructionsTrigger = false, mScoreboardTrigger = false, mBackTrigger = false, mBluetoothEnableDialogOpen = false, shouldPauseMusic = true;
    //da li je prijemnik promene stanja bluetooth-a registrovan u onResume
    private boolean mReceiverRegistered = false;
    private Dialog mInstructionsDialog;
    private View mBaseView;

    /**
     * Metod koji se poziva pri otvaranju activitija sa
     * bluetooth postavkama
     *
     * @param savedInstanceState - savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_options);

        //pronalazak objekta aplikacije
        mApplication = (MyApplication) getApplication();

        //pronalazak osnovnog objekta View-a
        mBaseView = findViewById(R.id.rootLayout);

        //animacija dugmeta
        Animation mButtonAnimation = AnimationUtils.loadAnimation(BluetoothOptionsActivity.this, R.anim.button_animation);
        // One animation and listener are shared by all five buttons; the trigger flags decide
        // which action runs when it ends.
        mButtonAnimation.setAnimationListener(BluetoothOptionsActivity.this);

        //postavljanje dugmeta za pretragu kao i osluskivaca klika nad istim
        mSearchButton = findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(view -> {
            mSearchTrigger = true;
            view.startAnimation(mButtonAnimation);
        });
        mSearchButton.setTypeface(mApplication.typeface);

        //postavljanje dugmeta za omogucavanje vidljivosti kao i osluskivaca klika nad istim
        mEnableVisibilityButton = findViewById(R.id.enableVisibilityButton);
        mEnableVisibilityButton.setOnClickListener(view -> {
            mEnableVisibilityTrigger = true;
            view.startAnimation(mButtonAnimation);
        });
        mEnableVisibilityButton.setTypeface(mApplication.typeface);

        //postavljanje dugmeta za tabelu rezultata kao i osluskivaca klika nad istim
        mScoreboardButton = findViewById(R.id.scoreboardButton);
        mScoreboardButton.setOnClickListener(view -> {
            mScoreboardTrigger = true;
            view.startAnimation(mButtonAnimation);
        });
        mScoreboardButton.setTypeface(mApplication.typeface);

        //postavljanje dugmeta za uputstva kao i osluskivaca klika nad istim
        mInstructionsButton = findViewById(R.id.instructionsButton);
        mInstructionsButton.setOnClickListener(view -> {
            mInstructionsTrigger = true;
            view.startAnimation(mButtonAnimation);
        });
        mInstructionsButton.setTypeface(mApplication.typeface);

        //postavljanje dugmeta za povratak nazad kao i osluskivaca klika nad istim
        mBackButton = findViewById(R.id.backButton);
        mBackButton.setOnClickListener(view -> {
            mBackTrigger = true;
            view.startAnimation(mButtonAnimation);
        });
        mBackButton.setTypeface(mApplication.typeface);

        //postavljanje ekrana sa uputstima za zaprtje kao i osluskivaca na dugme za zatvaranje istog
        createInstructionsDialog();

        //promena velicine UI elemenata
        resizeUI();

        // The helper is a shared instance, so these listeners must be removed in onDestroy or it
        // keeps this activity reachable.
        mBluetoothHelper = BluetoothHelper.getInstance();
        mBluetoothHelper.addBluetoothConnectionListener(this);
        mBluetoothHelper.addBluetoothPermissionRequestedListener(this);

        RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
        AdMobUtils.loadBannerAd(this, bannerLayout);
        // The banner is loaded either way and only hidden for no-ads subscribers.
        if (GoogleBilling.INSTANCE.isNoAdsSubscribed()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Metod koji se poziva u slucaju da se vratimo
     * na ekran sa bluetooth postavkama, npr. nakon
     * pritiska na dugme za vracanje nazad
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()) {
            mApplication.resumePlayingMusic();
        }

        // The system enable dialog pauses this screen, and onResume runs again when it closes.
        // mBluetoothEnableDialogOpen makes that return reset the flag instead of asking again at
        // once. A later resume asks again.
        if (mBluetoothHelper.getBluetoothAdapter() == null || !mBluetoothHelper.getBluetoothAdapter().isEnabled()) {
            if (!mBluetoothEnableDialogOpen) {
                if (mBluetoothHelper.checkBluetoothPermission(this)) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    mBluetoothEnableDialogOpen = true;
                } else {
                    // Returning here skips registering the receiver; mReceiverRegistered stays
                    // false so onPause does not unregister it.
                    onBluetoothPermissionRequested();
                    return;
                }
            } else {
                mBluetoothEnableDialogOpen = false;
            }
        } else {
            // With Bluetooth on, the server thread waits for an incoming connection while this
            // screen is in the foreground.
            mBluetoothHelper.startServerThread(this);
            mBluetoothEnableDialogOpen = false;
        }

        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBluetoothHelper.addBluetoothDisabledListener(this);
        // Registered on every resume and paired with the unregister in onPause. unregisterReceiver
        // throws for a receiver that is not registered, hence the flag.
        registerReceiver(mBluetoothHelper.getBluetoothActionStateChangedReceiver(), filter);
        mReceiverRegistered = true;

        // Reset here so that a Home press, which clears nothing, pauses the music.
        shouldPauseMusic = true;
    }

    /**
     * Metod koji se poziva prilikom pritiska na taster Home sa ekrana
     * sa bluetooth postavkama
     */
    @Override
    protected void onPause() {
        super.onPause();

        //zaustavljanje zvuka
        if (mApplication.gameMusic != null && mApplication.gameMusic.isPlaying() && shouldPauseMusic) {
            mApplication.pausedPlayingMusic();
        }

        // The server thread only runs while the screen is visible; onResume or an enable result
        // starts it again.
        mBluetoothHelper.stopServerThread();
        mBluetoothHelper.removeBluetoothDisabledListener(this);
        if (mReceiverRegistered) {
            unregisterReceiver(mBluetoothHelper.getBluetoothActionStateChangedReceiver());
            mReceiverRegistered = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed only requests finishing; onPause runs afterwards and still sees the
        // cleared flag, so music goes on in the previous screen.
        shouldPauseMusic = false;
    }

    /**
     * Metod koji se poziva u slucaju da se unisti activity za
     * postavljanje bluetooth konekcije
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopped again here as well as in onPause.
        BluetoothHelper.getInstance().stopServerThread();

        BitmapHelper.unbindDrawables(mBaseView);
        // The dialog layout is unbound separately because it is not part of this activity's
        // content view.
        BitmapHelper.unbindDrawables(mInstructionsDialogLayout);
        System.gc();

        if (mBluetoothHelper != null) {
            mBluetoothHelper.removeBluetoothConnectionListener(this);
            mBluetoothHelper.removeBluetoothPermissionRequestedListener(this);
        }
    }

    /**
     * Metoda poziva se nakon ispunjenja request-a otvorenog pomocu
     * metode startActivityForResult()
     *
     * @param requestCode - inicirani request
     * @param resultCode  - rezultat request-a
     * @param data        - data intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a granted enable request starts the server. A refusal leaves none running until a
        // later resume succeeds.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                mBluetoothHelper.startServerThread(this);
            }
        }
    }

    /**
     * Metod koji se poziva pri pocetku pritiska na neko
     * od dugmica, odnosno pri pocetku animacije
     *
     * @param animation - animation
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // All buttons stay disabled for the animation, so a second tap cannot set another trigger
        // while one action is pending.
        mSearchButton.setEnabled(false);
        mEnableVisibilityButton.setEnabled(false);
        mInstructionsButton.setEnabled(false);
        mScoreboardButton.setEnabled(false);
        mBackButton.setEnabled(false);

        //pustanje zvuka klika
        mApplication.playClickSound(BluetoothOptionsActivity.this, false);
    }

    /**
     * Metod koji se poziva prilikom zavrsetka na neko
     * od dugmica odnosno pri zavrsetku animacije
     *
     * @param animation - animation
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        mSearchButton.setEnabled(true);
        mEnableVisibilityButton.setEnabled(true);
        mInstructionsButton.setEnabled(true);
        mScoreboardButton.setEnabled(true);
        mBackButton.setEnabled(true);

        if (mSearchTrigger) {
            mSearchTrigger = false;
            shouldPauseMusic = false;
            startActivity(new Intent(getApplicationContext(), BluetoothSearchActivity.class));
        }

        if (mEnableVisibilityTrigger) {
            mEnableVisibilityTrigger = false;
            // Changing visibility does not leave the screen, so shouldPauseMusic stays true.
            BluetoothHelper.getInstance().enableBluetoothDiscoverable(this);
        }

        if (mInstructionsTrigger) {
            mInstructionsTrigger = false;
            mInstructionsDialog.show();
        }

        if (mScoreboardTrigger) {
            mScoreboardTrigger = false;
            shouldPauseMusic = false;
            startActivity(new Intent(getApplicationContext(), BluetoothScoreboardActivity.class));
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

    /**
     * Metod koji se poziva kada je uspostavljena bluetooth
     * konekcija sa drugim uredjajem
     *
     * @param bluetoothSocket - bluetooth socket
     * @param isServer        - da li je konekcija uspostavljena sa serverske strane
     */
    @Override
    public void onConnectionCallback(BluetoothSocket bluetoothSocket, boolean isServer) {
        // Only the accepting (server) side records the opponent and opens the game; a client-side
        // callback does nothing here.
        if (isServer) {
            BluetoothDevice bluetoothDevice = bluetoothSocket.getRemoteDevice();
            ScoreRepository scoreRepository = new ScoreRepository(BluetoothOptionsActivity.this.getApplication());

            // Reading the remote device's name and address needs Bluetooth permission. Without it
            // the screen closes and no score row or game is created.
            if (mBluetoothHelper.checkBluetoothPermission(this)) {
                scoreRepository.insert(new Score(bluetoothDevice.getAddress(), bluetoothDevice.getName()));
            } else {
                onBluetoothPermissionRequested();
                return;
            }

            shouldPauseMusic = false;
            Intent intent = new Intent(getBaseContext(), LocalMultiPlayerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onConnectionFailedCallback() {}

    @Override
    public void bluetoothDisabledCallback() {
        // The server cannot accept while Bluetooth is off; the user is asked to turn it on at most
        // once until the flag is reset in onResume.
        mBluetoothHelper.stopServerThread();

        if (!mBluetoothEnableDialogOpen) {
            mBluetoothHelper.turnOnBluetooth(this, REQUEST_ENABLE_BT);
            mBluetoothEnableDialogOpen = true;
        }
    }

    @Override
    public void onLocationPermissionRequested() {

    }

    @Override
    public void onBluetoothPermissionRequested() {
        // The application context is used because the activity finishes right after showing the
        // toast.
        Toast.makeText(getApplicationContext(), R.string.no_bluetooth_permission, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Metoda koja vrsi promenu velicine UI elemenata u zavisnosti od
     * rezolucije uredjaja
     */
    private void resizeUI() {
        //promena velicine UI elemenata
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSearchButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mEnableVisibilityButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mInstructionsButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mScoreboardButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mBackButton);
        // mInstructionsDialogLayout and mOkButton are only set by createInstructionsDialog, which
        // must run before this method.
        ResizeHelper.resizeView(getApplication(), mInstructionsDialogLayout);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mOkButton);
    }

    /**
     * Kreiranje ekrana za prikaz uputstava, sa osluskivacem za pritisak
     * na dugme za zaprtavanje istog
     */
    private void createInstructionsDialog() {
        // Built once in onCreate and shown or dismissed on demand; it is not recreated per tap.
        mInstructionsDialog = new Dialog(this, R.style.DialogCustomTheme);
        mInstructionsDialog.setContentView(R.layout.dialog_bluetooth_instructions);

        //postavljanje osnovnog objekta View-a dijaloga
        mInstructionsDialogLayout = mInstructionsDialog.findViewById(R.id.rootLayout);

        //animacija dugmeta
        Animation mButtonAnimation = AnimationUtils.loadAnimation(BluetoothOptionsActivity.this, R.anim.button_animation);
        // The OK button gets its own animation and listener so its end does not run the activity's
        // trigger handling.
        mButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            /**
             * Metod koji se poziva pri pocetku pritiska na neko
             * od dugmica, odnosno pri pocetku animacije
             *
             * @param animation - animation
             */
            @Override
            public void onAnimationStart(Animation animation) {
                mOkButton.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            /**
             * Metod koji se poziva prilikom zavrsetka na neko
             * od dugmica odnosno pri zavrsetku animacije
             *
             * @param animation - animation
             */
            @Override
            public void onAnimationEnd(Animation animation) {
                mOkButton.setEnabled(true);
                // Dismissed only after the press animation ends, so the animation is visible
                // first.
                mInstructionsDialog.dismiss();
            }
        });

        //postavljanje dugmeta za izlazak kao i osluskivaca klika nad istim
        mOkButton = mInstructionsDialog.findViewById(R.id.okButton);
        mOkButton.setOnClickListener(view -> view.startAnimation(mButtonAnimation));
        mOkButton.setTypeface(mApplication.typeface);
    }
}
