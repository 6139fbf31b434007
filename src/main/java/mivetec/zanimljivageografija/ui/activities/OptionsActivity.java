/*
 * Edits the game settings held by MyApplication. onCreate copies the stored round time, music flag
 * and sound flag into fields and shows them. The arrows and check boxes change only those fields,
 * and a save tap starts an animation whose end callback writes them back, makes the music follow
 * the new flag and closes the screen. shouldPauseMusic, cleared before each intended exit, lets
 * onPause tell a return to the menu from any other pause.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;

/**
 * Settings: round time, music and sound. The arrows and check boxes only change what is shown;
 * nothing is stored until save, whose action runs when its click animation ends. Leaving any
 * other way keeps the old settings.
 */
public class OptionsActivity extends AppCompatActivity implements Animation.AnimationListener {

    /**
     * The game timer shows a single minute digit ("0M:SS"), so minutes stay within 0..9. One tap
     * on a seconds arrow moves by 10 seconds.
     */
    private static final int MINUTES_RANGE = 10;
    private static final int SECONDS_STEP = 10;

    private TextView mTitle;
    private Button mArrowUp1;
    private Button mArrowDown1;
    private TextView mMinutes;
    private TextView mTwoDots;
    private Button mArrowUp2;
    private Button mArrowDown2;
    private TextView mSeconds;
    private TextView mMusicOption;
    private ImageView mMusicCheckBox;
    private TextView mSoundOption;
    private ImageView mSoundCheckBox;
    private Button mSaveButton;

    /**
     * Root of the layout, handed to unbindDrawables in onDestroy.
     */
    private View mBaseView;

    /**
     * Holds the stored settings, the shared typeface and the music player; every setting is read
     * from it and written back to it.
     */
    private MyApplication mApplication;

    /**
     * The shown, not yet saved, settings.
     */
    private int mMinutesValue;
    /**
     * Kept as a multiple of the seconds step while arrows are used, starting from the stored
     * value.
     */
    private int mSecondsValue;
    private boolean mMusicChecked;
    private boolean mSoundChecked;

    /**
     * Set by the save tap and cleared in onAnimationEnd, so the end callback saves once, and only
     * after a save tap.
     */
    private boolean mSaveTrigger = false;

    /**
     * Cleared when going back to the menu, so onPause keeps the music playing. Reset in onResume.
     */
    private boolean shouldPauseMusic = true;

    //***********************************************
    // LIFE CYCLE METHODS
    //***********************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_options);

        mApplication = (MyApplication) getApplication();

        mBaseView = findViewById(R.id.rootLayout);

        mTitle = findViewById(R.id.title);
        // Every text on this screen uses the typeface shared through MyApplication.
        mTitle.setTypeface(mApplication.typeface);

        // The stored round time in ms, e.g. 180000 is shown as 3:00.
        long timerDuration = mApplication.getTimerDuration();
        mMinutesValue = (int) TimeUnit.MILLISECONDS.toMinutes(timerDuration);
        // toSeconds counts the whole duration, so % 60 keeps what is left after the minutes:
        // 185000 ms is 185 s, giving 3 above and 5 here.
        mSecondsValue = (int) (TimeUnit.MILLISECONDS.toSeconds(timerDuration) % 60);

        mMinutes = findViewById(R.id.minutes);
        mMinutes.setTypeface(mApplication.typeface);
        mTwoDots = findViewById(R.id.two_dots);
        mTwoDots.setTypeface(mApplication.typeface);
        mSeconds = findViewById(R.id.seconds);
        mSeconds.setTypeface(mApplication.typeface);
        // Runs only after both values are read and both text views are found, since it writes one
        // into the other.
        showTime();

        mArrowUp1 = findViewById(R.id.arrowUp1);
        // Each arrow changes one field; changeTime applies the wrap-around and refuses 0:00.
        mArrowUp1.setOnClickListener(view -> changeTime(1, 0));
        mArrowDown1 = findViewById(R.id.arrowDown1);
        mArrowDown1.setOnClickListener(view -> changeTime(-1, 0));
        mArrowUp2 = findViewById(R.id.arrowUp2);
        mArrowUp2.setOnClickListener(view -> changeTime(0, SECONDS_STEP));
        mArrowDown2 = findViewById(R.id.arrowDown2);
        mArrowDown2.setOnClickListener(view -> changeTime(0, -SECONDS_STEP));

        mMusicOption = findViewById(R.id.musicOption);
        mMusicOption.setTypeface(mApplication.typeface);
        mMusicChecked = mApplication.isMusicEnabled();
        mMusicCheckBox = findViewById(R.id.musicCheckBox);
        showCheckBox(mMusicCheckBox, mMusicChecked);
        // A tap flips only the field and its image; the music keeps playing or stays paused until
        // save.
        mMusicCheckBox.setOnClickListener(view -> {
            mMusicChecked = !mMusicChecked;
            showCheckBox(mMusicCheckBox, mMusicChecked);
            mApplication.playClickSound(this, false);
        });

        mSoundOption = findViewById(R.id.soundOption);
        mSoundOption.setTypeface(mApplication.typeface);
        mSoundChecked = mApplication.isSoundOn();
        mSoundCheckBox = findViewById(R.id.soundCheckBox);
        showCheckBox(mSoundCheckBox, mSoundChecked);
        mSoundCheckBox.setOnClickListener(view -> {
            mSoundChecked = !mSoundChecked;
            showCheckBox(mSoundCheckBox, mSoundChecked);
            mApplication.playClickSound(this, false);
        });

        // Save runs in onAnimationEnd, so the animation finishes before the screen closes.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        // The activity itself listens, so onAnimationStart and onAnimationEnd below receive this
        // animation's events.
        animation.setAnimationListener(this);

        mSaveButton = findViewById(R.id.saveButton);
        mSaveButton.setOnClickListener(view -> {
            // Set before the animation starts, so the end callback knows this run is a save.
            mSaveTrigger = true;
            view.startAnimation(animation);
        });
        mSaveButton.setTypeface(mApplication.typeface);

        // Called last, once every view it sizes has been found.
        resizeUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resume playing music if music enabled and paused
        if (mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()) {
            mApplication.resumePlayingMusic();
        }

        // Arms the flag again after any visit to another screen, so the next ordinary pause stops
        // the music.
        shouldPauseMusic = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause music if playing, unless leaving this screen was marked to keep it playing
        if (mApplication.gameMusic != null && mApplication.gameMusic.isPlaying() && shouldPauseMusic) {
            // The null check covers the case where no music player has been created yet.
            mApplication.pausedPlayingMusic();
        }
    }

    @Override
    public void onBackPressed() {
        // Back without save: the shown changes are dropped
        super.onBackPressed();
        // Set after super, which is fine: onPause only runs once the activity actually leaves.
        shouldPauseMusic = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the drawable callbacks and empties the layout, so the views hold no links back to
        // this activity.
        BitmapHelper.unbindDrawables(mBaseView);
        System.gc();
    }

    //***********************************************
    // ANIMATION LISTENER
    //***********************************************

    /**
     * Every control is disabled while the animation runs, so the shown settings cannot change
     * between the tap and the save.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        setControlsEnabled(false);

        // The save button's click sound plays here, as the animation begins.
        mApplication.playClickSound(this, false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Controls are enabled again whether or not this run saves.
        setControlsEnabled(true);

        if (mSaveTrigger) {
            // Cleared first, so a later end callback cannot save a second time.
            mSaveTrigger = false;

            // Example: 3 minutes and 5 seconds store 180000 + 5000 = 185000 ms.
            mApplication.setTimeOption(TimeUnit.MINUTES.toMillis(mMinutesValue) + TimeUnit.SECONDS.toMillis(mSecondsValue));

            // The music follows the new setting at once
            mApplication.setMusicEnabled(mMusicChecked);
            if (mMusicChecked) {
                if (!mApplication.isMusicPlaying()) {
                    mApplication.resumePlayingMusic();
                }
            } else if (mApplication.isMusicPlaying()) {
                mApplication.pausedPlayingMusic();
            }

            mApplication.setSoundOn(mSoundChecked);

            // Leaving after a save keeps the music as just set instead of letting onPause stop it.
            shouldPauseMusic = false;
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    //***********************************************
    // PRIVATE METHODS
    //***********************************************

    /**
     * Both values wrap around: minutes within 0..9, seconds within 0..50 in steps of 10. A step
     * that would give 0:00 is skipped, since such a round would end as soon as it starts.
     */
    private void changeTime(int minutesChange, int secondsChange) {
        mApplication.playClickSound(this, false);

        // Adding MINUTES_RANGE keeps the sum positive before the modulo: 0 down gives (0 - 1 + 10)
        // % 10 = 9, and 9 up gives 0.
        int minutes = (mMinutesValue + minutesChange + MINUTES_RANGE) % MINUTES_RANGE;
        // The same wrap for seconds, with no carry into the minutes: 50 up gives (50 + 10 + 60) %
        // 60 = 0, and 0 down gives 50.
        int seconds = (mSecondsValue + secondsChange + 60) % 60;
        // Example: at 1:00 the minutes down arrow would give 0:00, so the tap does nothing and
        // 1:00 stays shown.
        if (minutes == 0 && seconds == 0) {
            return;
        }

        mMinutesValue = minutes;
        mSecondsValue = seconds;
        showTime();
    }

    /**
     * Minutes as one digit, seconds always as two, e.g. "3" and "05".
     */
    private void showTime() {
        mMinutes.setText(String.valueOf(mMinutesValue));
        // Pads one-digit seconds with a zero, so 5 shows as "05" and 50 as "50".
        mSeconds.setText(mSecondsValue >= 10 ? String.valueOf(mSecondsValue) : "0" + mSecondsValue);
    }

    private void showCheckBox(ImageView checkBox, boolean checked) {
        // checkbox_2 is the image for checked and checkbox_1 the one for unchecked.
        checkBox.setBackgroundResource(checked ? R.drawable.checkbox_2 : R.drawable.checkbox_1);
    }

    private void setControlsEnabled(boolean enabled) {
        // The save button is included, so a second tap during the animation cannot start it again.
        mArrowUp1.setEnabled(enabled);
        mArrowDown1.setEnabled(enabled);
        mArrowUp2.setEnabled(enabled);
        mArrowDown2.setEnabled(enabled);
        mMusicCheckBox.setEnabled(enabled);
        mSoundCheckBox.setEnabled(enabled);
        mSaveButton.setEnabled(enabled);
    }

    private void resizeUI() {
        // Resize UI elements
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTitle);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mArrowUp1);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mArrowDown1);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mMinutes);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTwoDots);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mArrowUp2);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mArrowDown2);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSeconds);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mMusicOption);
        ResizeHelper.resizeViewByWidth(getApplication(), mMusicCheckBox);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSoundOption);
        ResizeHelper.resizeViewByWidth(getApplication(), mSoundCheckBox);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSaveButton);
    }
}
