/*
 * Runs the main menu. Every button plays one shared click animation and sets its own trigger flag.
 * onAnimationStart disables all buttons and plays a click sound, and onAnimationEnd re-enables
 * them and acts on the flag that is set. On first window focus the screen size is stored in dp,
 * then the views are resized and the rating dialog is offered. Music pauses with the activity
 * unless a menu choice cleared shouldPauseMusic, and a billing listener shows or hides the banner
 * and the no-ads button.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.ui.dialogs.RatingDialog;

public class MainScreenActivity extends AppCompatActivity implements Animation.AnimationListener
{

    private static final String TAG = MainScreenActivity.class.getSimpleName();

    private Button  mSinglePlayerButton,
                    mMultiPlayerButton,
            mCategoriesButton,
            mOptionButton,
            mExitButton,
    mNoAdsButton,
            mCreditsButton;

    private View             mBaseView;
    private RelativeLayout   mBannerLayout;
    /**
     * Each trigger records which button started the shared animation. uiResized makes the size
     * measurement run once. shouldPauseMusic is cleared when the menu opens another screen so the
     * music keeps playing across it.
     */
    private boolean          mSinglePlayerTrigger   = false,
                             mMultiPlayerTrigger    = false,
                             mCategoriesTrigger     = false,
                             mOptionTrigger         = false,
                             mExitTrigger           = false,
                             mNoAdsTrigger          = false,
                             mCreditsTrigger        = false,
                             uiResized              = false,
                             shouldPauseMusic       = true;
    private RelativeLayout   mCreditsDialogLayout;
    private MyApplication    mApplication;
    private Button           mOkButton;
    private Dialog           mCreditsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainscreen);

        mApplication = (MyApplication)this.getApplication();

        // Resumes the application-wide music when it is enabled in settings.
        if (mApplication.isMusicEnabled() ){
            mApplication.resumePlayingMusic();
        }

        // Get view needed for BitmapHelper.unbindDrawables
        // (which is called in onDestroy method).
        mBaseView = findViewById(R.id.rootLayout);

        // One animation instance serves all seven buttons with this activity as its listener, so
        // the trigger flags are the only record of which button was tapped.
        final Animation a = AnimationUtils.loadAnimation(MainScreenActivity.this, R.anim.button_animation);
        a.setAnimationListener(MainScreenActivity.this);

        // SinglePlayerButton
        mSinglePlayerButton = findViewById(R.id.singlePlayerButton);
        // Set font for the button
        mSinglePlayerButton.setTypeface(mApplication.typeface);
        // Set click listener for the button
        mSinglePlayerButton.setOnClickListener(view -> {
            view.startAnimation(a);
            mSinglePlayerTrigger = true;
        });

        // MultiPlayerButton
        mMultiPlayerButton = findViewById(R.id.multiPlayerButton);
        // Set font for the button
        mMultiPlayerButton.setTypeface(mApplication.typeface);
        // Set click listener for the button
        mMultiPlayerButton.setOnClickListener(view -> {
            view.startAnimation(a);
            mMultiPlayerTrigger = true;
        });

        // CategoriesButton
        mCategoriesButton = findViewById(R.id.categoriesButton);
        // Set font for the button
        mCategoriesButton.setTypeface(mApplication.typeface);
        // Set click listener for the button
        mCategoriesButton.setOnClickListener(view -> {
            view.startAnimation(a);
            mCategoriesTrigger = true;
        });

        // OptionButton
        mOptionButton = findViewById(R.id.optionButton);
        // Set font for the button
        mOptionButton.setTypeface(mApplication.typeface);
        // Set click listener for the button
        mOptionButton.setOnClickListener(view -> {
            view.startAnimation(a);
            mOptionTrigger = true;
        });

        // ExitButton
        mExitButton = findViewById(R.id.exitButton);
        // Set font for the button
        mExitButton.setTypeface(mApplication.typeface);
        // Set click listener for the button
        mExitButton.setOnClickListener(view -> {
            view.startAnimation(a);
            mExitTrigger = true;
        });

        // NoAdsButton
        mNoAdsButton = findViewById(R.id.noAdsButton);
        // Set click listener for the button
        mNoAdsButton.setOnClickListener(view -> {
            view.startAnimation(a);
            mNoAdsTrigger = true;
        });

        // CreditsButton
        mCreditsButton = findViewById(R.id.creditsButton);
        // Set click listener for the button
        mCreditsButton.setOnClickListener(view -> {
            view.startAnimation(a);
            mCreditsTrigger = true;
        });

        // The credits dialog is built here so its views already exist when resizeUI runs on first
        // focus.
        createCreditsDialog();

        mBannerLayout = findViewById(R.id.bannerLayout);
        // The banner is loaded every time; the purchase listener below hides it and the no-ads
        // button while a subscription is active and shows both otherwise.
        AdMobUtils.loadBannerAd(this, mBannerLayout);

        GoogleBilling.setPurchaseListener(() -> {
            if (GoogleBilling.INSTANCE.isNoAdsSubscribed()) {
                mNoAdsButton.setVisibility(View.GONE);
                mBannerLayout.setVisibility(View.GONE);
            } else {
                mNoAdsButton.setVisibility(View.VISIBLE);
                mBannerLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // View sizes are not known until layout, so they are read at the first window focus;
        // uiResized keeps later focus changes from repeating this.
        if (hasFocus && !uiResized) {
            uiResized = true;

            ConstraintLayout rootLayout = findViewById(R.id.rootLayout);
            float density = getResources().getDisplayMetrics().density;
            // Pixels are divided by density to get dp; e.g. a root 1080 px wide at density 3.0
            // stores 360.
            mApplication.mWidth = rootLayout.getWidth() / density;
            mApplication.mHeight = rootLayout.getHeight() / density;

            resizeUI();

            showRatingDialog();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // shouldPauseMusic is reset on return, so a later pause that leaves the app pauses the
        // music again.
        if (mApplication.isMusicEnabled() && ! mApplication.isMusicPlaying() ){
            mApplication.resumePlayingMusic();
        }

        shouldPauseMusic = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Pauses only when music is actually playing and this pause is not a move to another
        // screen opened from the menu.
        if (mApplication.gameMusic != null && mApplication.gameMusic.isPlaying() && shouldPauseMusic ){
            mApplication.pausedPlayingMusic();
        }

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        shouldPauseMusic = true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pauses the music, releases drawables of the menu and credits layouts, and then
        // System.exit(0) ends the whole process.
        mApplication.gameMusic.pause();
        BitmapHelper.unbindDrawables(mBaseView);
        BitmapHelper.unbindDrawables(mCreditsDialogLayout);
        System.gc();

        System.exit(0);
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Disabling every button during the animation keeps a second tap from setting another
        // trigger before the first one is handled.
        mSinglePlayerButton.setEnabled(false);
        mMultiPlayerButton.setEnabled(false);
        mCategoriesButton.setEnabled(false);
        mOptionButton.setEnabled(false);
        mExitButton.setEnabled(false);
        mNoAdsButton.setEnabled(false);
        mCreditsButton.setEnabled(false);

        mApplication.playClickSound(MainScreenActivity.this, false);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        mSinglePlayerButton.setEnabled(true);
        mMultiPlayerButton.setEnabled(true);
        mCategoriesButton.setEnabled(true);
        mOptionButton.setEnabled(true);
        mExitButton.setEnabled(true);
        mNoAdsButton.setEnabled(true);
        mCreditsButton.setEnabled(true);

        // Each flag is cleared before its action so a tap acts once. The screen-opening branches
        // also clear shouldPauseMusic so onPause leaves the music running.
        if (mSinglePlayerTrigger) {
            mSinglePlayerTrigger = false;
            shouldPauseMusic = false;
            startActivity(new Intent(getApplicationContext(),
                    SinglePlayerActivity.class));
        }

        if (mMultiPlayerTrigger) {
            mMultiPlayerTrigger = false;
            shouldPauseMusic = false;
            startActivity(new Intent(getApplicationContext(),
                    MultiPlayerOptionsActivity.class));
        }
        
        if (mCategoriesTrigger) {
            mCategoriesTrigger = false;
            shouldPauseMusic = false;
            startActivity(new Intent(getApplicationContext(),
                    CategoriesActivity.class));
        }

        if (mOptionTrigger) {
            mOptionTrigger = false;
            shouldPauseMusic = false;
            startActivity(new Intent(getApplicationContext(), OptionsActivity.class));
        }

        // finish leads to onDestroy, which pauses the music and exits the process.
        if (mExitTrigger) {
            mExitTrigger = false;
            shouldPauseMusic = false;
            finish();
        }

        if (mNoAdsTrigger) {
            mNoAdsTrigger = false;
            // The callback hides the banner and button only if the subscription is now active;
            // otherwise both stay as they were.
            GoogleBilling.purchaseNoAdsSubscription(this, () -> {
                if (GoogleBilling.INSTANCE.isNoAdsSubscribed()) {
                    mNoAdsButton.setVisibility(View.GONE);
                    mBannerLayout.setVisibility(View.GONE);
                }
            });
        }

        if (mCreditsTrigger) {
            mCreditsTrigger = false;
            openCreditsDialog();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Uses the sizes stored in onWindowFocusChanged; the credits dialog's views are resized here
     * as well, even while the dialog is hidden.
     */
    private void resizeUI()
    {
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSinglePlayerButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mMultiPlayerButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mCategoriesButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mOptionButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mExitButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mNoAdsButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mCreditsButton);

        //Credits Dialog
        ResizeHelper.resizeView(getApplication(), mCreditsDialogLayout);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mOkButton);
    }
    
    private void createCreditsDialog()
    {
        mCreditsDialog = new Dialog(this, R.style.DialogCustomTheme);

        mCreditsDialog.setContentView(R.layout.dialog_credits);

        // Get dialog view used to free the resources
        mCreditsDialogLayout = mCreditsDialog.findViewById(R.id.rootLayout);

        // The OK button has its own animation. The dialog closes only when that animation ends,
        // and the button is disabled meanwhile so repeat taps are ignored.
        final Animation animation = AnimationUtils.loadAnimation(MainScreenActivity.this, R.anim.button_animation);

        animation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation)
            {
                mOkButton.setEnabled(false);

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                mOkButton.setEnabled(true);

                mCreditsDialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }});

        // OK button
        mOkButton = mCreditsDialog.findViewById(R.id.okButton);
        mOkButton.setOnClickListener(view -> view.startAnimation(animation));
        mOkButton.setTypeface(mApplication.typeface);
    }

    private void openCreditsDialog()
    {
        // OK is enabled before showing; it is disabled only while its own animation plays.
        mOkButton.setEnabled(true);
        mCreditsDialog.show();
    }

    private void showRatingDialog() {
        // Configures the rating prompt; submitting its feedback form passes the text and star
        // rating to sendFeedback.
        new RatingDialog.Builder(this)
                .session(3)
                .threshold(4)
                .title("Nadam se da ti se svidela igrica")
                .positiveButtonText("Oceni")
                .negativeButtonText("Kasnije")
                .formTitle("Šta ne valja?")
                .formHint("Napiši šta bi želeo da poboljšam u igrici")
                .formSubmitText("Pošalji")
                .formCancelText("Zatvori")
                .ratingBarColor(R.color.yellow_color)
                .onRatingBarFormSumbit(this::sendFeedback)
                .build()
                .show();
    }

    /**
     * Adds the feedback asynchronously to the Firestore collection "feedback" under a generated
     * document id, with a server-set timestamp. The outcome is only logged: the new id on success,
     * the exception on failure.
     */
    private void sendFeedback(String feedback, float rating) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        Map<String, Object> user = new HashMap<>();
        user.put("feedback", feedback);
        user.put("rating", rating);
        user.put("timestamp", FieldValue.serverTimestamp());

        // Add a new document with a generated ID
        db.collection("feedback")
                .add(user)
                .addOnSuccessListener(documentReference -> Log.i(TAG, "DocumentSnapshot added with ID: " + documentReference.getId()))
                .addOnFailureListener(e -> Log.e(TAG, "Error adding document", e));

    }


}
