/*
 * Builds a themed Dialog once, in the constructor, from the Builder's texts, colour, session,
 * threshold and listener, and wires every button. One layout holds two panels, the stars with
 * their buttons and the feedback form; openForm switches between them by visibility. show() counts
 * calls in SharedPreferences and shows the dialog only when the count reaches the session, then
 * resets the count. Build once with build(), then call show() wherever a rating prompt may be due.
 */
package mivetec.zanimljivageografija.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;

/**
 * Asks for a star rating, but only on every session-th call of show(). A rating at or above the
 * threshold opens the app's store page. A lower rating turns the dialog into a feedback form whose
 * text goes to the form listener.
 */
public class RatingDialog {

    /**
     * Receives the trimmed, non-empty feedback and the star rating picked before the form opened.
     */
    public interface RatingBarFormSubmitListener {

        void onFormSubmitted(String feedback, float rating);
    }

    /**
     * The number of show() calls since the dialog was last shown, kept in a preferences file of
     * its own.
     */
    private static final String PREFS_NAME = "RatingDialog";
    private static final String SESSION_COUNT_KEY = "session_count";

    /**
     * Used for the preferences, the store Intent, the colour lookup and the animations.
     */
    private final Context mContext;
    private final int mSession;

    private Dialog mDialog;
    private TextView mTitle;
    private RatingBar mRatingBar;
    private LinearLayout mButtons;
    private TextView mFeedbackTitle;
    private EditText mFeedback;
    private LinearLayout mFeedbackButtons;

    /**
     * Texts, colour and session are copied here, while the threshold and the form listener are
     * read from the builder at the moment of each click.
     */
    private RatingDialog(Builder builder) {
        mContext = builder.mContext;
        mSession = builder.mSession;

        // Only needed for the shared typeface.
        MyApplication application = (MyApplication) mContext.getApplicationContext();

        mDialog = new Dialog(mContext, R.style.DialogCustomTheme);
        mDialog.setContentView(R.layout.dialog_rating);

        mTitle = mDialog.findViewById(R.id.dialog_rating_title);
        mRatingBar = mDialog.findViewById(R.id.dialog_rating_rating_bar);
        mButtons = mDialog.findViewById(R.id.dialog_rating_buttons);
        Button negativeButton = mDialog.findViewById(R.id.dialog_rating_button_negative);
        Button positiveButton = mDialog.findViewById(R.id.dialog_rating_button_positive);
        mFeedbackTitle = mDialog.findViewById(R.id.dialog_rating_feedback_title);
        mFeedback = mDialog.findViewById(R.id.dialog_rating_feedback);
        mFeedbackButtons = mDialog.findViewById(R.id.dialog_rating_feedback_buttons);
        Button cancelButton = mDialog.findViewById(R.id.dialog_rating_button_feedback_cancel);
        Button submitButton = mDialog.findViewById(R.id.dialog_rating_button_feedback_submit);

        mTitle.setText(builder.mTitle);
        positiveButton.setText(builder.mPositiveButtonText);
        negativeButton.setText(builder.mNegativeButtonText);
        mFeedbackTitle.setText(builder.mFormTitle);
        mFeedback.setHint(builder.mFormHint);
        submitButton.setText(builder.mFormSubmitText);
        cancelButton.setText(builder.mFormCancelText);

        mTitle.setTypeface(application.typeface);
        mFeedbackTitle.setTypeface(application.typeface);
        negativeButton.setTypeface(application.typeface);
        positiveButton.setTypeface(application.typeface);
        cancelButton.setTypeface(application.typeface);
        submitButton.setTypeface(application.typeface);

        // getColor turns the resource id into a colour value for the filled stars.
        mRatingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, builder.mRatingBarColor)));

        // The positive button starts disabled in the layout and is enabled by the first star.
        mRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> positiveButton.setEnabled(rating > 0));

        positiveButton.setOnClickListener(view -> {
            // Example: with threshold 4, ratings of 4 or 5 open the store and 3 opens the form; a
            // half-star rating compares the same way.
            if (mRatingBar.getRating() >= builder.mThreshold) {
                // A market: URI with this app's package name asks the store app to show this app's
                // page.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                mDialog.dismiss();
            } else {
                // The dialog stays open, now showing the feedback form instead of the stars.
                openForm();
            }
        });
        // Closes without a rating and without feedback.
        negativeButton.setOnClickListener(view -> mDialog.dismiss());

        // Empty feedback is not sent: the field shakes and the form stays open.
        submitButton.setOnClickListener(view -> {
            // Trimmed, so text of spaces only also counts as empty.
            String feedback = mFeedback.getText().toString().trim();
            if (feedback.isEmpty()) {
                mFeedback.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
                return;
            }
            // The rating bar is only hidden, so getRating still returns the stars picked before
            // the form opened.
            builder.mFormListener.onFormSubmitted(feedback, mRatingBar.getRating());
            mDialog.dismiss();
        });
        // Closes the form without calling the listener.
        cancelButton.setOnClickListener(view -> mDialog.dismiss());
    }

    /**
     * Counts the call and shows the dialog on every session-th one. For example, with session 3
     * the dialog shows on the 3rd, 6th, 9th... call.
     */
    public void show() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Example with session 3: stored 0 saves 1, stored 1 saves 2, and stored 2 reaches 3,
        // shows the dialog and saves 0.
        int count = prefs.getInt(SESSION_COUNT_KEY, 0) + 1;
        // Because of >=, a session of 0 or 1 shows the dialog on every call, and so does a stored
        // count that a larger session left behind.
        if (count >= mSession) {
            count = 0;
            mDialog.show();
        }
        // apply updates the in-memory value at once and writes the file in the background, so the
        // next call already sees the new count.
        prefs.edit().putInt(SESSION_COUNT_KEY, count).apply();
    }

    /**
     * Replaces the stars and their buttons with the feedback form.
     */
    private void openForm() {
        mTitle.setVisibility(View.GONE);
        mRatingBar.setVisibility(View.GONE);
        mButtons.setVisibility(View.GONE);

        mFeedbackTitle.setVisibility(View.VISIBLE);
        mFeedback.setVisibility(View.VISIBLE);
        mFeedbackButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the dialog's options. Unset ones keep Java defaults, e.g. session 0, which shows on
     * every call, and threshold 0, which sends every rating to the store.
     */
    public static class Builder {

        private final Context mContext;
        private int mSession;
        private float mThreshold;
        private String mTitle;
        private String mPositiveButtonText;
        private String mNegativeButtonText;
        private String mFormTitle;
        private String mFormHint;
        private String mFormSubmitText;
        private String mFormCancelText;
        private int mRatingBarColor;
        private RatingBarFormSubmitListener mFormListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Shows the dialog on every session-th call of show().
         */
        public Builder session(int session) {
            // A value of 0 or 1 shows the dialog on every call.
            mSession = session;
            return this;
        }

        /**
         * The lowest rating that leads to the store page rather than the feedback form.
         */
        public Builder threshold(float threshold) {
            // Compared with >=, so a rating equal to the threshold counts as high.
            mThreshold = threshold;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            mPositiveButtonText = positiveButtonText;
            return this;
        }

        public Builder negativeButtonText(String negativeButtonText) {
            mNegativeButtonText = negativeButtonText;
            return this;
        }

        public Builder formTitle(String formTitle) {
            mFormTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            mFormHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            mFormSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            mFormCancelText = formCancelText;
            return this;
        }

        /**
         * A colour resource id, e.g. R.color.yellow_color, for the picked stars.
         */
        public Builder ratingBarColor(int ratingBarColor) {
            mRatingBarColor = ratingBarColor;
            return this;
        }

        /**
         * The listener runs only from the form's submit button, after the empty-text check.
         */
        public Builder onRatingBarFormSumbit(RatingBarFormSubmitListener formListener) {
            mFormListener = formListener;
            return this;
        }

        /**
         * Builds the dialog and its views now; nothing is shown until show() is called.
         */
        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
