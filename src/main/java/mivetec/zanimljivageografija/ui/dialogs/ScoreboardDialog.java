/*
 * Shows a modal scoreboard of up to four players ranked by points, and reports when it closes. The
 * constructor inflates the layout, applies the application typeface, wires the OK button animation
 * and scales every view once. After that, show can be called again with fresh scores; each call
 * sorts them, fills rows in rank order and reveals the third and fourth rows only when those
 * places exist. Closing by the OK button or by cancelling both end in OnCloseListener.onClose,
 * while dismiss closes without notifying it.
 */
package mivetec.zanimljivageografija.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.ResizeHelper;

public class ScoreboardDialog {
    private final Dialog mDialog;
    private final RelativeLayout mLayout;
    private final TextView mScoreboardDialogTitle;

    private final TextView mFirstPlaceText;
    private final TextView mFirstPlacePoints;
    private final TextView mSecondPlaceText;
    private final TextView mSecondPlacePoints;
    private final TextView mThirdPlaceText;
    private final TextView mThirdPlacePoints;
    private final TextView mFourthPlaceText;
    private final TextView mFourthPlacePoints;

    private final Button mScoreboardDialogOkButton;

    /**
     * The activity's Application must be a MyApplication, since its typeface is read through a
     * cast that fails otherwise.
     */
    public ScoreboardDialog(Activity activity, OnCloseListener listener) {
        mDialog = new Dialog(activity, R.style.DialogCustomTheme);
        mDialog.setContentView(R.layout.dialog_scoreboard);

        MyApplication application = (MyApplication) activity.getApplication();

        mLayout = mDialog.findViewById(R.id.rootLayout);

        mScoreboardDialogTitle = mDialog.findViewById(R.id.dialogTitle);
        mScoreboardDialogTitle.setTypeface(application.typeface);

        mFirstPlaceText = mDialog.findViewById(R.id.firstPlaceText);
        mFirstPlaceText.setTypeface(application.typeface);

        mFirstPlacePoints = mDialog.findViewById(R.id.firstPlacePoints);
        mFirstPlacePoints.setTypeface(application.typeface);

        mSecondPlaceText = mDialog.findViewById(R.id.secondPlaceText);
        mSecondPlaceText.setTypeface(application.typeface);

        mSecondPlacePoints = mDialog.findViewById(R.id.seconedPlacePoints);
        mSecondPlacePoints.setTypeface(application.typeface);

        mThirdPlaceText = mDialog.findViewById(R.id.thirdPlaceText);
        mThirdPlaceText.setTypeface(application.typeface);

        mThirdPlacePoints = mDialog.findViewById(R.id.thirdPlacePoints);
        mThirdPlacePoints.setTypeface(application.typeface);

        mFourthPlaceText = mDialog.findViewById(R.id.fourthPlaceText);
        mFourthPlaceText.setTypeface(application.typeface);

        mFourthPlacePoints = mDialog.findViewById(R.id.fourthPlacePoints);
        mFourthPlacePoints.setTypeface(application.typeface);

        // One animation instance serves every OK tap, and the dialog closes only when it finishes,
        // so the tap feedback plays before the dialog goes away.
        Animation animation = AnimationUtils.loadAnimation(
                activity, R.anim.button_animation
        );

        // The anonymous listener reads mScoreboardDialogOkButton only inside callbacks, which run
        // after a tap, by which time the field has been assigned below.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling the button while the animation runs keeps further taps from starting
                // it again.
                mScoreboardDialogOkButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The button is re-enabled here and again in show, so a reopened dialog accepts a
                // tap.
                mScoreboardDialogOkButton.setEnabled(true);
                mDialog.dismiss();

                listener.onClose();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mScoreboardDialogOkButton = mDialog.findViewById(R.id.okButton);
        mScoreboardDialogOkButton.setOnClickListener(view -> view.startAnimation(animation));
        mScoreboardDialogOkButton.setTypeface(application.typeface);

        // Cancelling the dialog, for example by back press, skips the animation but still notifies
        // the listener, so callers get a close signal either way.
        mDialog.setOnCancelListener(dialogInterface -> listener.onClose());

        // Sizing runs last because resizeUI touches every view field, and all of them must already
        // be assigned.
        resizeUI(activity);
    }

    /**
     * Rows one and two are always shown. Rows three and four are hidden first and shown again only
     * for indices 2 and 3, so a reused dialog drops stale lower places. For example, with three
     * scores the fourth row stays hidden.
     */
    public void show(Context context, List<Score> scores) {
        mThirdPlaceText.setVisibility(View.GONE);
        mThirdPlacePoints.setVisibility(View.GONE);
        mFourthPlaceText.setVisibility(View.GONE);
        mFourthPlacePoints.setVisibility(View.GONE);

        // Sorts the caller's list in place, highest points first. For example, points 12, 30, 7
        // become 30, 12, 7, and ties keep their input order because Collections.sort is stable.
        Collections.sort(scores, (score1, score2) -> score2.points - score1.points);

        // Only indices 0 to 3 match a case, so any score beyond the fourth is ignored.
        for(int index = 0; index < scores.size(); index++) {
            Score score = scores.get(index);

            switch(index) {
                case 0:
                    mFirstPlaceText.setText(context.getString(R.string.first_place_text, score.name));
                    mFirstPlacePoints.setText(score.points + "");
                    break;

                case 1:
                    mSecondPlaceText.setText(context.getString(R.string.second_place_text, score.name));
                    mSecondPlacePoints.setText(score.points + "");
                    break;

                case 2:
                    mThirdPlaceText.setText(context.getString(R.string.third_place_text, score.name));
                    mThirdPlacePoints.setText(score.points + "");

                    mThirdPlaceText.setVisibility(View.VISIBLE);
                    mThirdPlacePoints.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    mFourthPlaceText.setText(context.getString(R.string.fourth_place_text, score.name));
                    mFourthPlacePoints.setText(score.points + "");

                    mFourthPlaceText.setVisibility(View.VISIBLE);
                    mFourthPlacePoints.setVisibility(View.VISIBLE);

                    break;
            }
        }


        mScoreboardDialogOkButton.setEnabled(true);
        mDialog.show();
    }

    /**
     * Closes without calling the close listener, because only cancellation and the OK animation
     * end do that.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Scales the root layout by screen width, then each text view and the OK button, which
     * ResizeHelper accepts as a TextView because Button extends it.
     */
    private void resizeUI(Activity activity) {
        MyApplication application = ((MyApplication) activity.getApplication());

        ResizeHelper.resizeViewByWidth(application, mLayout);
        ResizeHelper.resizeTextViewByWidth(application, mScoreboardDialogTitle);
        ResizeHelper.resizeTextViewByWidth(application, mFirstPlaceText);
        ResizeHelper.resizeTextViewByWidth(application, mFirstPlacePoints);
        ResizeHelper.resizeTextViewByWidth(application, mSecondPlaceText);
        ResizeHelper.resizeTextViewByWidth(application, mSecondPlacePoints);
        ResizeHelper.resizeTextViewByWidth(application, mThirdPlaceText);
        ResizeHelper.resizeTextViewByWidth(application, mThirdPlacePoints);
        ResizeHelper.resizeTextViewByWidth(application, mFourthPlaceText);
        ResizeHelper.resizeTextViewByWidth(application, mFourthPlacePoints);

        ResizeHelper.resizeTextViewByWidth(application, mScoreboardDialogOkButton);
    }

    /**
     * Immutable name and point pair read by show, which uses the private fields directly because
     * the outer class can see a nested class's private members.
     */
    public static class Score {
        private final String name;
        private final int points;

        public Score(String name, int points) {
            this.name = name;
            this.points = points;
        }

        public String getName() {
            return name;
        }

        public int getPoints() {
            return points;
        }
    }

    /**
     * Called after the OK animation finishes or when the dialog is cancelled.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
