/*
 * Online multiplayer menu: it signs the player in or out and, once signed in, lets them pick one
 * to three opponents before opening WaitingRoomActivity. Sign-in goes through a FirebaseUI
 * activity-result launcher, using the intent supplied by OnlineMultiPlayerRepository, and the
 * result updates the sign-in button. If no user is signed in when the screen opens, sign-in is
 * launched right away. The three main buttons share one animation and the opponent dialog's
 * buttons share another; each click sets a trigger flag and the action runs when that animation
 * ends. The sign-in state comes from the repository at creation and from FirebaseAuth when a
 * button action runs.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.firebase.auth.FirebaseAuth;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.di.AppModule;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.NetworkHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.OnlineMultiPlayerRepository;

/**
 * Internet Option Activity
 */
public class InternetOptionsActivity extends AppCompatActivity implements Animation.AnimationListener{

    /**
     * Supplies the sign-in state, the sign-in intent and the sign-out call used below.
     */
    private final OnlineMultiPlayerRepository onlineMultiPlayer = AppModule.provideOnlineMultiPlayerRepository();
    private MyApplication mApplication;
    private View mBaseView;
    private TextView mTitle;
    private Button mFineOpponentsButton;
    private Button mSignInButton;
    private Button mBackButton;

    private Dialog mNumberOfOpponentsDialog;
    private TextView mNumberOfOpponentsTitle;
    private RelativeLayout mNumberOfOpponentsLayout;
    private Button mOneButton;
    private Button mTwoButton;
    private Button mThreeButton;

    /**
     * Trigger flags set by click handlers and read and cleared in the animation listeners, since
     * one Animation object serves several buttons.
     */
    private boolean mFineOpponentsTrigger = false;
    private boolean mSignInTrigger = false;
    private boolean mBackTrigger = false;
    private boolean mOneTrigger = false;
    private boolean mTwoTrigger = false;
    private boolean mThreeTrigger = false;

    /**
     * Reset in onResume and set false before any in-app navigation, so onPause leaves the music
     * running in that case.
     */
    private boolean shouldPauseMusic = true;

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * AndroidX requires; each result is handled by onSignInResult.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new FirebaseAuthUIActivityResultContract(), this::onSignInResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_options);

        mApplication = (MyApplication) getApplication();

        mBaseView = findViewById(R.id.rootLayout);

        mTitle = findViewById(R.id.title);
        mTitle.setTypeface(mApplication.typeface);

        final Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        buttonAnimation.setAnimationListener(this);

        mFineOpponentsButton = findViewById(R.id.findOpponentButton);
        // The animation always plays, but the trigger is set only with a network connection, so
        // without one the click does nothing after the animation.
        mFineOpponentsButton.setOnClickListener(v -> {
            v.startAnimation(buttonAnimation);
            if (NetworkHelper.isInternetEnabled(InternetOptionsActivity.this)) {
                mFineOpponentsTrigger = true;
            }
        });
        mFineOpponentsButton.setTypeface(mApplication.typeface);

        mSignInButton = findViewById(R.id.signInButton);
        mSignInButton.setOnClickListener(v -> {
            mSignInTrigger = true;
            v.startAnimation(buttonAnimation);
        });
        mSignInButton.setTypeface(mApplication.typeface);

        mBackButton = findViewById(R.id.backButton);
        mBackButton.setOnClickListener(v -> {
            mBackTrigger = true;
            v.startAnimation(buttonAnimation);
        });
        mBackButton.setTypeface(mApplication.typeface);

        // Must run before resizeUI, which resizes views that belong to this dialog.
        createChooseNumberOfOpponentsDialog();

        resizeUI();

        // A signed-in user sees the button as sign out; otherwise the sign-in flow opens
        // immediately.
        if(onlineMultiPlayer.isSignedIn()) {
            mSignInButton.setBackgroundResource(R.drawable.sign_out_button);
            mSignInButton.setText(R.string.sign_out);
        } else {
            signIn();
        }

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
    protected void onResume(){

        super.onResume();
        if(mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()){
            mApplication.resumePlayingMusic();
        }
        shouldPauseMusic = true;
    }

    @Override
    protected void onPause(){

        super.onPause();

        if(mApplication.gameMusic != null && mApplication.gameMusic.isPlaying() && shouldPauseMusic){
            mApplication.pausedPlayingMusic();
        }
    }

    @Override
    public void onBackPressed(){

        super.onBackPressed();
        shouldPauseMusic = false;
    }

    @Override
    public void onDestroy(){

        super.onDestroy();
        // Releases the drawables of the layouts
        BitmapHelper.unbindDrawables(mBaseView);
        // The dialog's layout is released as well as the activity's.
        BitmapHelper.unbindDrawables(mNumberOfOpponentsLayout);
        System.gc();
    }

    @Override
    public void onAnimationStart(Animation animation) {

        mFineOpponentsButton.setEnabled(false);
        mSignInButton.setEnabled(false);
        mBackButton.setEnabled(false);
        mApplication.playClickSound(this, false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        mFineOpponentsButton.setEnabled(true);
        mSignInButton.setEnabled(true);
        mBackButton.setEnabled(true);

        // Read once here so every trigger below sees the same sign-in state.
        boolean isUserSignIn = FirebaseAuth.getInstance().getCurrentUser() != null;

        if (mFineOpponentsTrigger) {

            mFineOpponentsTrigger = false;

            // Choosing opponents requires a signed-in user; otherwise only a message is shown.
            if (isUserSignIn){

                openChooseNumberOfOpponentsDialog();

            }
            else {
                Toast.makeText(getApplicationContext(), R.string.not_sign_in_message, Toast.LENGTH_LONG).show();
            }

        }

        if (mSignInTrigger) {

            mSignInTrigger = false;
            // The same button toggles: a signed-in user is signed out, and a signed-out user is
            // sent to sign-in only when a network connection exists.
            if(isUserSignIn) {

                signOut();

            } else {
                if (NetworkHelper.isInternetEnabled(InternetOptionsActivity.this)) {
                    signIn();
                }
            }

        }

        if (mBackTrigger) {

            mBackTrigger = false;
            // Music is left playing because the user returns to another screen of the app.
            shouldPauseMusic = false;
            finish();
        }

    }

    // Internal methods

    /**
     * Resizes the UI for current device
     */
    private void resizeUI(){
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTitle);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mFineOpponentsButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSignInButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mBackButton);
        ResizeHelper.resizeView(getApplication(), mNumberOfOpponentsLayout);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mNumberOfOpponentsTitle);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mOneButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTwoButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mThreeButton);
    }

    /**
     * Creates the dialog for choosing before game with number of opponents
     */
    private void createChooseNumberOfOpponentsDialog(){

        mNumberOfOpponentsDialog = new Dialog(this, R.style.DialogCustomTheme);
        mNumberOfOpponentsDialog.setContentView(R.layout.dialog_choose_number_of_opponents);
        mNumberOfOpponentsLayout = mNumberOfOpponentsDialog.findViewById(R.id.rootLayout);
        mNumberOfOpponentsTitle = mNumberOfOpponentsLayout.findViewById(R.id.title);
        mNumberOfOpponentsTitle.setTypeface(mApplication.typeface);

        final Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        // Has its own listener so that choices in the dialog do not touch the main buttons'
        // triggers.
        buttonAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

                // Disabling the three choices during the animation keeps a second tap from setting
                // another trigger before the first is read.
                mOneButton.setEnabled(false);
                mTwoButton.setEnabled(false);
                mThreeButton.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mOneButton.setEnabled(true);
                mTwoButton.setEnabled(true);
                mThreeButton.setEnabled(true);

                // Remains 0 if no trigger is set; for example, a tap on the second button sets
                // mTwoTrigger, so this becomes 2 and is passed as OPPONENT_NUMBER.
                int opponentNumber = 0;

                if (mOneTrigger) {

                    mOneTrigger = false;
                    opponentNumber = 1;
                }

                if (mTwoTrigger) {

                    mTwoTrigger = false;
                    opponentNumber = 2;
                }

                if (mThreeTrigger) {

                    mThreeTrigger = false;
                    opponentNumber = 3;
                }

                // The dialog is closed before the waiting room opens, so returning to this screen
                // shows the menu rather than the dialog.
                mNumberOfOpponentsDialog.dismiss();

                Intent intent = new Intent(InternetOptionsActivity.this, WaitingRoomActivity.class);
                intent.putExtra(WaitingRoomActivity.OPPONENT_NUMBER, opponentNumber);
                shouldPauseMusic = false;
                startActivity(intent);
            }
        });

        mOneButton = mNumberOfOpponentsLayout.findViewById(R.id.oneButton);
        mOneButton.setOnClickListener(v -> {
            mOneTrigger = true;
            v.startAnimation(buttonAnimation);
        });

        mTwoButton = mNumberOfOpponentsLayout.findViewById(R.id.twoButton);
        mTwoButton.setOnClickListener(v -> {
            mTwoTrigger = true;
            v.startAnimation(buttonAnimation);
        });

        mThreeButton = mNumberOfOpponentsLayout.findViewById(R.id.threeButton);
        mThreeButton.setOnClickListener(v -> {
            mThreeTrigger = true;
            v.startAnimation(buttonAnimation);
        });
    }

    /**
     * Opens the dialog for choosing before game with number of opponents
     */
    private void openChooseNumberOfOpponentsDialog() {

        // Clears triggers and re-enables the buttons on each opening, so nothing from the previous
        // use of the dialog affects the next one.
        mOneTrigger = false;
        mTwoTrigger = false;
        mThreeTrigger = false;
        mOneButton.setEnabled(true);
        mTwoButton.setEnabled(true);
        mThreeButton.setEnabled(true);
        mNumberOfOpponentsDialog.show();
    }

    // Authentication

    private void signIn() {
        // The result is delivered to onSignInResult through the launcher registered above.
        signInLauncher.launch(onlineMultiPlayer.getSignInIntent());
    }

    private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {
        // Only RESULT_OK switches the button to sign out; any other result code is treated as a
        // failed or cancelled sign-in.
        if (result.getResultCode() == RESULT_OK) {
            mSignInButton.setBackgroundResource(R.drawable.sign_out_button);
            mSignInButton.setText(R.string.sign_out);
        } else {
            // Sign in failed or was canceled
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sign_in_failed))
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        }
    }

    private void signOut() {
        // The callback receives whether sign-out succeeded; only on success does the button go
        // back to sign in, otherwise an alert is shown.
        onlineMultiPlayer.signOut(
                this,
                success -> {
                    if (success) {
                        mSignInButton.setBackgroundResource(R.drawable.sign_in_button);
                        mSignInButton.setText(R.string.sign_in);
                    } else {
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.sign_out_failed))
                                .setNeutralButton(android.R.string.ok, null)
                                .show();
                    }
                    return null;
                });

    }
}
