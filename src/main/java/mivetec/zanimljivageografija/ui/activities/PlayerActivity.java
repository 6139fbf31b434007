/*
 * Base screen for a timed, round-based word game with seven category rows; subclasses call
 * initialise, then gameSetup, then newRound for each round. Each round shows the next letter of a
 * shuffled alphabet resource. It enables only the categories that have answers for that letter and
 * starts a countdown. When the countdown ends, confirm collects normalised answers and hands them
 * to CategoryHelper, whose result comes back through onPointsCalculated. Button taps only set a
 * trigger flag and start a shared animation, and the action runs in onAnimationEnd. endRound then
 * offers yes/no, or after round 30 the back button, and gameOver credits the total points and
 * shows the won-points dialog.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.UnityAdsUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.CategoryHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.helpers.UtilityMethods;
import mivetec.zanimljivageografija.room.categoryanswers.Category;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswer;
import mivetec.zanimljivageografija.ui.dialogs.MessageDialog;
import mivetec.zanimljivageografija.ui.dialogs.WonPointsDialog;

/**
 * Subclasses must implement the yes, no and back actions and the handling of calculated points.
 * They must also call initialise before gameSetup, newRound or resizeUI, since those methods use
 * the views and values bound there.
 */
public abstract class PlayerActivity extends Activity implements Animation.AnimationListener {

    /**
     * Assigned in initialise; onResume and onPause dereference it, so a subclass must call
     * initialise from onCreate, before the activity resumes.
     */
    protected MyApplication mApplication;

    // UI components
    private View mBaseView;

    protected TextView mLetterTextView;
    protected TextView mTimerTextView;

    private ImageView mCategoryLinesImageView;
    private LinearLayout mCategoryLabelsLinearLayout;
    private LinearLayout mCategoryAnswersLinearLayout;
    private LinearLayout mCategoryPointsLinearLayout;
    private LinearLayout mCategoryIncorrectLinearLayout;

    private TextView mCategory1Label;
    private TextView mCategory2Label;
    private TextView mCategory3Label;
    private TextView mCategory4Label;
    private TextView mCategory5Label;
    private TextView mCategory6Label;
    private TextView mCategory7Label;
    /**
     * Index i of each of the four row arrays is the row for position i of mCategorySequence, so
     * all of them must stay in the same order.
     */
    private TextView[] mCategoryLabels;

    private EditText mCategory1EditText;
    private EditText mCategory2EditText;
    private EditText mCategory3EditText;
    private EditText mCategory4EditText;
    private EditText mCategory5EditText;
    private EditText mCategory6EditText;
    private EditText mCategory7EditText;
    private EditText[] mCategoryEditTexts;

    private TextView mCategory1PointsTextView;
    private TextView mCategory2PointsTextView;
    private TextView mCategory3PointsTextView;
    private TextView mCategory4PointsTextView;
    private TextView mCategory5PointsTextView;
    private TextView mCategory6PointsTextView;
    private TextView mCategory7PointsTextView;
    private TextView[] mCategoryPointsTextViews;

    private ImageView mCategory1IncorrectImageView;
    private ImageView mCategory2IncorrectImageView;
    private ImageView mCategory3IncorrectImageView;
    private ImageView mCategory4IncorrectImageView;
    private ImageView mCategory5IncorrectImageView;
    private ImageView mCategory6IncorrectImageView;
    private ImageView mCategory7IncorrectImageView;
    /**
     * showWonPoints and newRound walk the points and incorrect arrays in step, so each row shows
     * either its points or its incorrect marker.
     */
    private ImageView[] mCategoryIncorrectImageViews;

    private TextView mEndRoundMessageTextView;
    private TextView mGameOverMessageTextView;

    private Button mConfirmButton;
    private Button mYesButton;
    private Button mNoButton;
    private Button mBackButton;

    // Dialogs
    private WonPointsDialog mWonPointsDialog;
    private MessageDialog mMessageDialog;

    // Variables
    protected String mCurrentLetter;
    /**
     * Category ids in display order; each id is used as an index into the categories string-array
     * resource in setCategories.
     */
    protected int[] mCategorySequence;
    /**
     * newRound reads mLetters[mRoundNumber] before incrementing, so rounds 1 to 30 read indexes 0
     * to 29 and the array needs at least 30 entries.
     */
    protected String[] mLetters;

    protected CountDownTimer mRoundTimer;
    /**
     * Incremented in newRound after the letter is read, so during the n-th round it holds n;
     * endRound compares it with 30.
     */
    protected int mRoundNumber;
    protected int mTotalPointsScored;
    /**
     * Countdown length in milliseconds, one second longer than the application setting.
     */
    protected int mTimerDuration;
    /**
     * Latest remaining time reported by onTick; it is left at its last tick value when the timer
     * is cancelled.
     */
    protected long mLeftTime;
    /**
     * These four flags record which button was tapped. The tap's action is deferred until its
     * animation ends, where onAnimationEnd clears the flag before running the action.
     */
    private boolean mConfirmTrigger;
    private boolean mYesTrigger;
    private boolean mNoTrigger;
    private boolean mBackTrigger;

    /**
     * Cleared only when the won-points dialog finishes the activity, so onPause then leaves the
     * music playing. onResume sets it back to true.
     */
    private boolean shouldPauseMusic = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only delegates; subclasses are expected to set their layout and call initialise
        // themselves.
        super.onCreate(savedInstanceState);
    }

    protected void initialise() {
        // Must come first, because initialiseUiComponents reads mApplication.typeface and the
        // dialogs and timer setup also rely on it.
        mApplication = (MyApplication) getApplication();

        initialiseUiComponents();
        initialiseDialogs();

        // Loaded here and shown in onDestroy, unless there is a no-ads subscription.
        UnityAdsUtils.loadInterstitialAd(getApplicationContext());

        mCategorySequence = CategoryHelper.getCategorySequence(mApplication);
        // Example: a 60000 ms setting gives 61000 ms. The long value is cast to int, which assumes
        // the setting fits in an int.
        mTimerDuration = (int) mApplication.getTimerDuration() + 1000;
    }

    protected void initialiseUiComponents() {
        // Root view kept so onDestroy can unbind its drawables.
        mBaseView = findViewById(R.id.rootLayout);

        // Randomly shuffle the contents of letter array
        mLetters = getResources().getStringArray(R.array.abeceda);
        // Shuffled once per activity, so the letter order is fixed for the whole game and letters
        // do not repeat unless the resource repeats them.
        UtilityMethods.shuffleArray(mLetters);

        // Letter TextView
        mLetterTextView = findViewById(R.id.letter);
        mLetterTextView.setTypeface(mApplication.typeface);

        // Timer TextView
        mTimerTextView = findViewById(R.id.timer);
        mTimerTextView.setTypeface(mApplication.typeface);

        // Category Linear Layouts
        mCategoryLinesImageView = (ImageView) findViewById(R.id.categoryLines);
        mCategoryLabelsLinearLayout = (LinearLayout) findViewById(R.id.categoryLabelsLinearLayout);
        mCategoryAnswersLinearLayout = (LinearLayout) findViewById(R.id.categoryLinearLayout);
        mCategoryPointsLinearLayout = (LinearLayout) findViewById(R.id.pointsLinearLayout);
        mCategoryIncorrectLinearLayout = (LinearLayout) findViewById(R.id.categoryIncorrectLinearLayout);


        // Category label TextView in one array
        mCategory1Label = (TextView) findViewById(R.id.category1Label);
        mCategory2Label = (TextView) findViewById(R.id.category2Label);
        mCategory3Label = (TextView) findViewById(R.id.category3Label);
        mCategory4Label = (TextView) findViewById(R.id.category4Label);
        mCategory5Label = (TextView) findViewById(R.id.category5Label);
        mCategory6Label = (TextView) findViewById(R.id.category6Label);
        mCategory7Label = (TextView) findViewById(R.id.category7Label);
        // The array order defines which row belongs to which position of mCategorySequence.
        mCategoryLabels = new TextView[]{mCategory1Label, mCategory2Label, mCategory3Label, mCategory4Label,
                mCategory5Label, mCategory6Label, mCategory7Label};
        // Set font family for all category labels
        for (TextView categoryLabel : mCategoryLabels) {
            categoryLabel.setTypeface(mApplication.typeface);
        }

        // Category EditText in one array
        mCategory1EditText = (EditText) findViewById(R.id.category1EditText);
        mCategory2EditText = (EditText) findViewById(R.id.category2EditText);
        mCategory3EditText = (EditText) findViewById(R.id.category3EditText);
        mCategory4EditText = (EditText) findViewById(R.id.category4EditText);
        mCategory5EditText = (EditText) findViewById(R.id.category5EditText);
        mCategory6EditText = (EditText) findViewById(R.id.category6EditText);
        mCategory7EditText = (EditText) findViewById(R.id.category7EditText);
        mCategoryEditTexts = new EditText[]{mCategory1EditText, mCategory2EditText, mCategory3EditText, mCategory4EditText,
                mCategory5EditText, mCategory6EditText, mCategory7EditText};
        // Set font family for all category answer fields
        for (EditText categoryEditText : mCategoryEditTexts) {
            categoryEditText.setTypeface(mApplication.typeface);
        }

        // Points TextView in one array
        mCategory1PointsTextView = (TextView) findViewById(R.id.category1Points);
        mCategory2PointsTextView = (TextView) findViewById(R.id.category2Points);
        mCategory3PointsTextView = (TextView) findViewById(R.id.category3Points);
        mCategory4PointsTextView = (TextView) findViewById(R.id.category4Points);
        mCategory5PointsTextView = (TextView) findViewById(R.id.category5Points);
        mCategory6PointsTextView = (TextView) findViewById(R.id.category6Points);
        mCategory7PointsTextView = (TextView) findViewById(R.id.category7Points);
        mCategoryPointsTextViews = new TextView[]{mCategory1PointsTextView, mCategory2PointsTextView,
                mCategory3PointsTextView, mCategory4PointsTextView, mCategory5PointsTextView,
                mCategory6PointsTextView, mCategory7PointsTextView};
        // Set font family for TextViews with earned points
        for (TextView pointsTextView : mCategoryPointsTextViews) {
            pointsTextView.setTypeface(mApplication.typeface);
        }

        // ImageView for incorrect answers in one array
        mCategory1IncorrectImageView = (ImageView) findViewById(R.id.category1Incorrect);
        mCategory2IncorrectImageView = (ImageView) findViewById(R.id.category2Incorrect);
        mCategory3IncorrectImageView = (ImageView) findViewById(R.id.category3Incorrect);
        mCategory4IncorrectImageView = (ImageView) findViewById(R.id.category4Incorrect);
        mCategory5IncorrectImageView = (ImageView) findViewById(R.id.category5Incorrect);
        mCategory6IncorrectImageView = (ImageView) findViewById(R.id.category6Incorrect);
        mCategory7IncorrectImageView = (ImageView) findViewById(R.id.category7Incorrect);
        mCategoryIncorrectImageViews = new ImageView[]{mCategory1IncorrectImageView, mCategory2IncorrectImageView,
                mCategory3IncorrectImageView, mCategory4IncorrectImageView, mCategory5IncorrectImageView,
                mCategory6IncorrectImageView, mCategory7IncorrectImageView};

        // Initially, TextViews for points and ImageViews for incorrect answers are hidden
        for (TextView pointsTextView : mCategoryPointsTextViews) {
            pointsTextView.setVisibility(View.GONE);
        }
        for (ImageView imageViewForIncorrectAnswer : mCategoryIncorrectImageViews) {
            imageViewForIncorrectAnswer.setVisibility(View.GONE);
        }

        // Message TextView
        mEndRoundMessageTextView = (TextView) findViewById(R.id.message);
        mEndRoundMessageTextView.setTypeface(mApplication.typeface);
        mEndRoundMessageTextView.setVisibility(View.GONE);
        mGameOverMessageTextView = (TextView) findViewById(R.id.game_over_message);
        mGameOverMessageTextView.setTypeface(mApplication.typeface);
        mGameOverMessageTextView.setVisibility(View.GONE);

        // Animation used when user click on any button
        final Animation buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        buttonAnimation.setAnimationListener(this);

        // Confirm Button
        mConfirmButton = (Button) findViewById(R.id.confirmButton);
        // The tap sets the trigger and starts the animation, and onConfirmButton runs only when
        // onAnimationEnd sees the flag.
        mConfirmButton.setOnClickListener(v -> {
            mConfirmTrigger = true;
            v.startAnimation(buttonAnimation);
            mApplication.playClickSound(v.getContext(), false);
        });
        mConfirmButton.setTypeface(mApplication.typeface);
        // Hidden until newRound shows it for the round.
        mConfirmButton.setVisibility(View.GONE);

        // Yes Button
        mYesButton = (Button) findViewById(R.id.yesButton);
        mYesButton.setOnClickListener(v -> {
            v.startAnimation(buttonAnimation);
            mYesTrigger = true;
            mApplication.playClickSound(v.getContext(), false);
        });
        mYesButton.setTypeface(mApplication.typeface);
        mYesButton.setVisibility(View.GONE);

        // No Button
        mNoButton = (Button) findViewById(R.id.noButton);
        mNoButton.setOnClickListener(v -> {
            v.startAnimation(buttonAnimation);
            mNoTrigger = true;
            mApplication.playClickSound(v.getContext(), false);
        });
        mNoButton.setTypeface(mApplication.typeface);
        mNoButton.setVisibility(View.GONE);

        // Back Button
        mBackButton = (Button) findViewById(R.id.backButton);
        mBackButton.setOnClickListener(v -> {
            mBackTrigger = true;
            v.startAnimation(buttonAnimation);
            mApplication.playClickSound(v.getContext(), false);
        });
        mBackButton.setTypeface(mApplication.typeface);
        mBackButton.setVisibility(View.GONE);

    }

    protected void initialiseDialogs() {
        // Won Dialog
        mWonPointsDialog = new WonPointsDialog(this, () -> {
            shouldPauseMusic = false;
            finish();
        });

        // Information Dialog
        mMessageDialog = new MessageDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restarts the music only if the user enabled it and it is not already playing, so
        // resuming never starts a second playback.
        if (mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()) {
            mApplication.resumePlayingMusic();
        }

        // Re-armed so that leaving the app normally pauses the music again.
        shouldPauseMusic = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // gameMusic may be null when no music was started; shouldPauseMusic is false only on the
        // dialog-driven exit.
        if (mApplication.gameMusic != null && mApplication.gameMusic.isPlaying() && shouldPauseMusic) {
            mApplication.pausedPlayingMusic();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly; it ends the game, credits the points so far and
        // shows the won-points dialog, whose close finishes the activity.
        gameOver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches drawables from the whole view tree and then requests a garbage collection;
        // System.gc is only a hint to the runtime.
        BitmapHelper.unbindDrawables(mBaseView);
        System.gc();

        // The interstitial loaded in initialise is shown as the activity goes away, but only for
        // users without the no-ads subscription.
        if (!GoogleBilling.INSTANCE.isNoAdsSubscribed()) {
            UnityAdsUtils.showInterstitialAd(this);
        }
    }

    // Disable all buttons while the animation is executed
    @Override
    public void onAnimationStart(Animation animation) {
        // Blocks further taps on any button while an animation runs, so a second trigger cannot be
        // set mid-animation.
        mConfirmButton.setEnabled(false);
        mYesButton.setEnabled(false);
        mNoButton.setEnabled(false);
        mBackButton.setEnabled(false);
    }

    // Enable all buttons after the animation has ended
    @Override
    public void onAnimationEnd(Animation animation) {
        mConfirmButton.setEnabled(true);
        mYesButton.setEnabled(true);
        mNoButton.setEnabled(true);
        mBackButton.setEnabled(true);

        // Flags are checked in a fixed order. Because buttons are disabled during the animation,
        // normally only one is set, and each is cleared before its handler so a handler that
        // starts another animation does not re-run it.
        if (mConfirmTrigger) {
            mConfirmTrigger = false;
            onConfirmButton();
        }

        if (mYesTrigger) {
            mYesTrigger = false;
            onYesButton();
        }

        if (mNoTrigger) {
            mNoTrigger = false;
            onNoButton();
        }

        if (mBackTrigger) {
            mBackTrigger = false;
            onBackButton();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * No-op by default; only subclasses that use the confirm button override it.
     */
    protected void onConfirmButton() {
    }

    protected abstract void onYesButton();

    protected abstract void onNoButton();

    protected abstract void onBackButton();

    /**
     * Requires initialise first, because it reads mCategorySequence, the label views and
     * mTimerDuration. The timer is created here but not started; newRound starts it each round.
     */
    protected void gameSetup() {
        // Initialise each category TextView with its corresponding name
        setCategories(mCategorySequence);

        // Change the size of the category labels field
        resizeCategoryLabels();

        // Timer used for each round
        mRoundTimer = new CountDownTimer(mTimerDuration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and leftover seconds. Example: 75000 ms
                // gives min 1 and sec 75 − 60 = 15, shown as "01:15"; 9000 ms gives "00:09".
                long min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(min);

                mTimerTextView.setText(new StringBuilder("0").append(min).append(":")
                        .append(sec >= 10 ? sec : "0" + sec).toString());

                // Stored on every tick; it is not reset when the timer finishes.
                mLeftTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // Shows zero explicitly, because the last onTick may have shown a nonzero value.
                mTimerTextView.setText(R.string.zero_time);

                // Confirm the answers
                confirm();

            }
        };
    }

    /**
     * Scales the fixed widgets; the category labels are scaled separately by resizeCategoryLabels,
     * which gameSetup calls after the label texts are set.
     */
    protected void resizeUI() {
        // Letter TextView
        ResizeHelper.resizeTextViewByWidth(getApplication(), mLetterTextView);

        // Timer TextView
        ResizeHelper.resizeTextViewByHeight(getApplication(), mTimerTextView);

        // Category Linear Layouts
        ResizeHelper.resizeView(getApplication(), mCategoryLinesImageView);
        ResizeHelper.resizeView(getApplication(), mCategoryLabelsLinearLayout);
        ResizeHelper.resizeView(getApplication(), mCategoryAnswersLinearLayout);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory1EditText);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory2EditText);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory3EditText);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory4EditText);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory5EditText);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory6EditText);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory7EditText);
        ResizeHelper.resizeView(getApplication(), mCategoryPointsLinearLayout);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory1PointsTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory2PointsTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory3PointsTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory4PointsTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory5PointsTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory6PointsTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory7PointsTextView);
        ResizeHelper.resizeView(getApplication(), mCategoryIncorrectLinearLayout);
        ResizeHelper.resizeView(getApplication(), mCategory1IncorrectImageView);
        ResizeHelper.resizeView(getApplication(), mCategory2IncorrectImageView);
        ResizeHelper.resizeView(getApplication(), mCategory3IncorrectImageView);
        ResizeHelper.resizeView(getApplication(), mCategory4IncorrectImageView);
        ResizeHelper.resizeView(getApplication(), mCategory5IncorrectImageView);
        ResizeHelper.resizeView(getApplication(), mCategory6IncorrectImageView);
        ResizeHelper.resizeView(getApplication(), mCategory7IncorrectImageView);

        // Message TextView
        ResizeHelper.resizeTextViewByWidth(getApplication(), mEndRoundMessageTextView);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mGameOverMessageTextView);

        // Buttons
        ResizeHelper.resizeTextViewByWidth(getApplication(), mConfirmButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mYesButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mNoButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mBackButton);
    }

    protected void resizeCategoryLabels() {
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory1Label);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory2Label);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory3Label);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory4Label);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory5Label);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory6Label);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mCategory7Label);
    }

    /**
     * Row i gets the name found at index mCategorySequence[i] of the categories resource. An id
     * outside that array's range would throw.
     */
    protected void setCategories(int[] categorySequence) {
        String[] categories = getResources().getStringArray(R.array.categories);
        for (int i = 0; i < categorySequence.length; i++) {
            int category = mCategorySequence[i];
            String categoryName = categories[category];
            TextView categoryTextView = mCategoryLabels[i];
            categoryTextView.setText(categoryName);

            // Some category names need a custom text size
            switch (category) {
                case CategoryHelper.SERBIAN_NAME:
                case CategoryHelper.MOVIE:
                    categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
                    break;
                case CategoryHelper.FOOTBALL_CLUB:
                case CategoryHelper.SERIES:
                    categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Freezes input and the yes/no buttons before checking; endRound re-enables yes/no and
     * newRound re-enables the fields.
     */
    protected void confirm() {
        // Disable all EditText fields to prevent user to enter new word
        for (EditText editText : mCategoryEditTexts) {
            editText.setEnabled(false);
        }
        mYesButton.setEnabled(false);
        mNoButton.setEnabled(false);

        List<CategoryAnswer> answers = getCategoriesAnswers(mCategorySequence, mCurrentLetter);

        // CategoryHelper gets this activity and the answers, and reports per-category points to
        // the subclass through onPointsCalculated.
        CategoryHelper.checkCategoriesAnswers(this, answers, this::onPointsCalculated);
    }

    /**
     * Builds one CategoryAnswer per row, including disabled or empty rows, in the same order as
     * categorySequence.
     */
    protected List<CategoryAnswer> getCategoriesAnswers(int[] categorySequence, String currentLetter) {
        List<CategoryAnswer> answers = new ArrayList<>();

        for (int i = 0; i < categorySequence.length; i++) {
            // After lowercasing, trimming and transliteration, every space is removed. Example: "
            // Novi Sad" becomes "novisad".
            String answer = getAnswerFromEditText(mCategoryEditTexts[i]).replace(" ", "");

            Category category = Category.getCategoryFromValue(categorySequence[i]);
            CategoryAnswer answerForCategory = new CategoryAnswer(category, answer, currentLetter);
            answers.add(answerForCategory);
        }

        return answers;
    }

    protected abstract void onPointsCalculated(int[] wonPoints);

    /**
     * Unlike getCategoriesAnswers, this keeps inner spaces and returns plain strings for all seven
     * fields.
     */
    protected List<String> getAnswers() {
        List<String> answers = new ArrayList<>();

        for (EditText editText : mCategoryEditTexts) {
            answers.add(getAnswerFromEditText(editText));
        }

        return answers;
    }

    /**
     * Lowercases and trims before transliterating, so Cyrillic and Latin input compare in the same
     * Latin form.
     */
    protected String getAnswerFromEditText(EditText editText) {
        String answer = editText.getText().toString().toLowerCase().trim();
        return UtilityMethods.translateFromCyrillicToSerbianLatin(answer);
    }

    /**
     * Plain sum of the per-category points; for {10, 5, 0} it returns 15, and an empty array gives
     * 0.
     */
    protected int calculateAllPoints(int[] answers) {
        int roundPoints = 0;

        for (int answer : answers) {
            roundPoints += answer;
        }

        return roundPoints;
    }

    protected void showWonPoints(int[] wonPoints) {
        // A null result is treated as all zeros, so every row shows the incorrect marker.
        if (wonPoints == null) {
            wonPoints = new int[mCategoryPointsTextViews.length];
        }

        // Loops over wonPoints, so its length must not exceed the seven rows.
        for (int i = 0; i < wonPoints.length; i++) {
            TextView textViewForPoint = mCategoryPointsTextViews[i];
            ImageView imageViewForIncorrectAnswer = mCategoryIncorrectImageViews[i];

            // Any value of zero or less counts as incorrect.
            if (wonPoints[i] > 0) {
                textViewForPoint.setText("" + wonPoints[i]);
                textViewForPoint.setVisibility(View.VISIBLE);
                imageViewForIncorrectAnswer.setVisibility(View.INVISIBLE);
            } else {
                textViewForPoint.setVisibility(View.INVISIBLE);
                imageViewForIncorrectAnswer.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void endRound() {
        // Cancelling stops onFinish from calling confirm a second time after the round has already
        // been confirmed.
        mRoundTimer.cancel();

        mConfirmButton.setVisibility(View.INVISIBLE);

        // Round 30 is the last round, so back replaces the yes/no choice.
        if (mRoundNumber == 30) {
            mGameOverMessageTextView.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mEndRoundMessageTextView.setVisibility(View.VISIBLE);
            mYesButton.setVisibility(View.VISIBLE);
            // confirm disabled these buttons, so they must be re-enabled or they would appear but
            // not respond.
            mYesButton.setEnabled(true);
            mNoButton.setVisibility(View.VISIBLE);
            mNoButton.setEnabled(true);
        }
    }

    /**
     * Resets the board, advances to the next letter, re-evaluates which categories are playable
     * and restarts the countdown.
     */
    protected void newRound() {
        // Clear all answers
        for (EditText editText : mCategoryEditTexts) {
            editText.setText("");
        }

        // Hide Points and Incorrect answers
        for (TextView pointsTextView : mCategoryPointsTextViews) {
            pointsTextView.setVisibility(View.GONE);
        }
        for (ImageView imageViewForIncorrectAnswer : mCategoryIncorrectImageViews) {
            imageViewForIncorrectAnswer.setVisibility(View.GONE);
        }

        // Hide message if it has been displayed
        mEndRoundMessageTextView.setVisibility(View.GONE);
        mYesButton.setVisibility(View.GONE);
        mNoButton.setVisibility(View.GONE);

        // Show confirm button
        mConfirmButton.setVisibility(View.VISIBLE);

        // Display current letter for this round
        mCurrentLetter = mLetters[mRoundNumber];
        mLetterTextView.setText(mCurrentLetter);

        // Increment round number
        mRoundNumber++;

        List<Category> categories = CategoryHelper.getCategoryList(mCategorySequence);

        // Rows with no known answer for the letter are dimmed to half alpha and locked, and others
        // are restored. This also re-enables fields that confirm disabled.
        CategoryHelper.getCategoriesWithAnswers(this, categories, mCurrentLetter, categoriesWithAnswers -> {
            for (int i = 0; i < categoriesWithAnswers.length; i++) {
                if (categoriesWithAnswers[i]) {
                    mCategoryLabels[i].setAlpha(1);
                    mCategoryEditTexts[i].setEnabled(true);
                } else {
                    mCategoryLabels[i].setAlpha(0.5f);
                    mCategoryEditTexts[i].setEnabled(false);
                }
            }
        });

        // Start round timer
        mRoundTimer.start();
    }

    protected void gameOver() {
        // The timer is null if the back key is pressed before gameSetup has run.
        if (mRoundTimer != null) {
            mRoundTimer.cancel();
        }

        // Add all scored points to total points
        mApplication.increasePoints(mTotalPointsScored);

        // Show dialog with all won points
        mWonPointsDialog.show(mTotalPointsScored);
    }

    /**
     * Thin wrapper so subclasses can show a message through the shared dialog with their own OK
     * action.
     */
    protected void showMessage(String message, MessageDialog.OkClickListener okClickListener) {
        mMessageDialog.show(message, okClickListener);
    }
}
