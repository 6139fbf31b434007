/*
 * Shows this device's Bluetooth match record against each stored opponent. The record comes from
 * the Score list observed through ScoreViewModel; each Score is formatted into a string in
 * mScoreList, which CustomArrayAdapter displays in the RecyclerView. The back button plays a click
 * animation, and the activity finishes only when that animation ends. Music is resumed in onResume
 * and paused in onPause, except when the user leaves by going back; shouldPauseMusic carries that
 * choice between the two callbacks.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import mivetec.zanimljivageografija.CustomArrayAdapter;
import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.room.scoretable.Score;
import mivetec.zanimljivageografija.viewmodels.ScoreViewModel;

public class BluetoothScoreboardActivity extends AppCompatActivity implements Animation.AnimationListener {
    private MyApplication mApplication;
    private TextView mTitle;
    private Button mBackButton;
    private RecyclerView mScoreListView;
    private boolean mBackTrigger = false;
    private Animation mButtonAnimation;
    /**
     * This is the same list instance passed to the adapter, so the observer must change it in
     * place and then notify the adapter; assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<String> mScoreList = new ArrayList<>();
    private CustomArrayAdapter mCustomArrayAdapter;
    private View mBaseView;
    /**
     * Set back to true on every onResume and cleared only on a back exit, so pressing Home still
     * pauses the music but returning to the previous screen does not.
     */
    private boolean shouldPauseMusic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scoreboard);

        //pronalazak objekta aplikacije
        mApplication = (MyApplication) getApplication();

        //postavljanje osnovnog objekta View-a
        mBaseView = findViewById(R.id.rootLayout);

        mTitle = findViewById(R.id.title);
        mTitle.setTypeface(mApplication.typeface);

        //animacija dugmeta
        mButtonAnimation = AnimationUtils.loadAnimation(BluetoothScoreboardActivity.this, R.anim.button_animation);
        mButtonAnimation.setAnimationListener(BluetoothScoreboardActivity.this);

        //postavljanje liste rezultata
        mScoreListView = findViewById(R.id.recyclerView);

        //postavljanje dugmeta za ekran sa bluetooth postavkama kao i osluskivaca klika nad istim
        mBackButton = findViewById(R.id.backButton);
        // Only the flag is set here; the actual finish waits for onAnimationEnd, so the press
        // animation always plays in full. The click sound is played here because onAnimationStart
        // only disables the button.
        mBackButton.setOnClickListener(view -> {
            view.startAnimation(mButtonAnimation);
            mBackTrigger = true;
            mApplication.playClickSound(view.getContext(), false);
        });
        mBackButton.setTypeface(mApplication.typeface);

        mScoreListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mCustomArrayAdapter = new CustomArrayAdapter(this, mScoreList);
        mScoreListView.setAdapter(mCustomArrayAdapter);

        ScoreViewModel mScoreViewModel = ViewModelProviders.of(this).get(ScoreViewModel.class);
        // The observer is tied to this activity's lifecycle and rebuilds every row on each
        // emission. For example, two Score rows give two strings of the form name, wins, losses. A
        // null emission leaves the current rows as they are.
        mScoreViewModel.getAllScores().observe(this, scores -> {
            if (scores == null) return;

            mScoreList.clear();

            for (Score score : scores) {
                mScoreList.add(getResources().getString(R.string.me_vs_opponent_score, score.getOpponentName(), score.getWins(), score.getLosses()));
            }

            mCustomArrayAdapter.notifyDataSetChanged();
        });

        //promena velicine UI elemenata
        resizeUI();

        RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
        AdMobUtils.loadBannerAd(this, bannerLayout);
        // The banner is loaded either way; the no-ads subscription only decides whether it is
        // visible.
        if (GoogleBilling.INSTANCE.isNoAdsSubscribed()) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            bannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The isMusicPlaying check avoids restarting music that is already running when coming
        // back from another screen.
        if (mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()) {
            mApplication.resumePlayingMusic();
        }

        shouldPauseMusic = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        //zaustavljanje zvuka
        if (mApplication.gameMusic != null && mApplication.gameMusic.isPlaying() && shouldPauseMusic) {
            mApplication.pausedPlayingMusic();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity, but onPause runs later, so this flag is
        // already cleared when onPause reads it.
        shouldPauseMusic = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the view tree's children once the activity is gone, so the views can be
        // released.
        BitmapHelper.unbindDrawables(mBaseView);
        System.gc();
    }

    /**
     * Metod koji se poziva pri pocetku pritiska na neko
     * od dugmica, odnosno pri pocetku animacije
     *
     * @param animation - animation
     */
    @Override
    public void onAnimationStart(Animation animation) { mBackButton.setEnabled(false); }

    /**
     * Metod koji se poziva prilikom zavrsetka na neko
     * od dugmica odnosno pri zavrsetku animacije
     *
     * @param animation - animation
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // The button is re-enabled after every animation end; mBackTrigger tells a real back press
        // apart from any other end of this shared animation.
        mBackButton.setEnabled(true);

        if (mBackTrigger) {
            mBackTrigger = false;
            // Cleared before finish so the onPause that follows leaves the music playing for the
            // previous screen.
            shouldPauseMusic = false;
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    /**
     * Metoda koja vrsi promenu velicine UI elemenata u zavisnosti od
     * rezolucije uredjaja
     */
    private void resizeUI() {
        //promena velicine UI elemenata
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTitle);
        ResizeHelper.resizeView(getApplication(), mScoreListView);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mBackButton);
    }
}
