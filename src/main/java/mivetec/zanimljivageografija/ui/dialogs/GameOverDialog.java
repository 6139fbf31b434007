/*
 * Builds a themed end-of-game dialog from a layout, applies the app typeface and screen-based
 * scaling, and on each show picks the title and subtitle by comparing the given Score's wins and
 * losses. Tapping OK plays a press animation and a click sound. The button stays disabled while
 * the animation runs, and the dialog is dismissed only when the animation ends. show also writes
 * back into the passed Score, setting wins, losses or both to 1 depending on which branch ran.
 */
package mivetec.zanimljivageografija.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.room.scoretable.Score;

public class GameOverDialog {

    /**
     * Kept so show can resolve string resources after construction.
     */
    private Activity mActivity;

    private Dialog mGameOverDialog;
    private RelativeLayout mGameOverDialogLayout;
    private TextView mGameOverDialogTitle;
    private TextView mGameOverDialogSubtitle;
    private Button mOkButton;

    public GameOverDialog(final Activity activity) {

        mActivity = activity;

        // The content view must be set before the findViewById lookups below, or they find
        // nothing.
        mGameOverDialog = new Dialog(activity, R.style.DialogCustomTheme);
        mGameOverDialog.setContentView(R.layout.dialog_game_over);

        MyApplication app = (MyApplication) activity.getApplication();

        mGameOverDialogLayout = mGameOverDialog.findViewById(R.id.rootLayout);
        mGameOverDialogTitle = mGameOverDialog.findViewById(R.id.dialogTitle);
        mGameOverDialogTitle.setTypeface(app.typeface);
        final Animation okButtonAnimation = AnimationUtils.loadAnimation(activity, R.anim.button_animation);
        // The listener refers to mOkButton, which is assigned further down; this works because the
        // callbacks only run after a click, by which time construction has finished.
        okButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling during the animation stops repeated taps from restarting it.
                mOkButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOkButton.setEnabled(true);
                // Dismissing at animation end lets the press effect finish on screen before the
                // dialog closes.
                mGameOverDialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mGameOverDialogSubtitle = mGameOverDialog.findViewById(R.id.subtitle);
        mGameOverDialogSubtitle.setTypeface(app.typeface);
        mOkButton = mGameOverDialog.findViewById(R.id.okButton);
        mOkButton.setOnClickListener(view -> {
            view.startAnimation(okButtonAnimation);
            // The sound starts together with the animation, not after it.
            app.playClickSound(activity, false);
        });
        mOkButton.setTypeface(app.typeface);

        // Runs last because it needs every view field already looked up.
        resizeUI(activity);
    }

    /**
     * Function which show dialog
     */
    public void show(Score score) {
        // Example: wins 3 and losses 1 take the won branch and set wins to 1; wins 2 and losses 2
        // fall to the draw branch, hide the subtitle and set both counters to 1.
        if(score.getWins() > score.getLosses()){
            mGameOverDialogTitle.setText(mActivity.getString(R.string.you_won));
            mGameOverDialogSubtitle.setText(mActivity.getString(R.string.you_won_subtitle));
            mGameOverDialogSubtitle.setVisibility(View.VISIBLE);
            score.setWins(1);
        }else if(score.getWins() < score.getLosses()){
            mGameOverDialogTitle.setText(mActivity.getString(R.string.you_lost));
            mGameOverDialogSubtitle.setText(mActivity.getString(R.string.you_lost_subtitle));
            mGameOverDialogSubtitle.setVisibility(View.VISIBLE);
            score.setLosses(1);
        }else{
            mGameOverDialogTitle.setText(mActivity.getString(R.string.draw));
            mGameOverDialogSubtitle.setVisibility(View.GONE);
            score.setWins(1);
            score.setLosses(1);
        }

        // Show dialog
        mGameOverDialog.show();
    }

    /**
     * Resize UI elements
     */
    private void resizeUI(Activity activity) {

        // The root layout and each text view are scaled against the width via ResizeHelper.
        MyApplication app = (MyApplication) activity.getApplication();

        ResizeHelper.resizeViewByWidth(app, mGameOverDialogLayout);
        ResizeHelper.resizeTextViewByWidth(app, mGameOverDialogTitle);
        ResizeHelper.resizeTextViewByWidth(app, mGameOverDialogSubtitle);
        ResizeHelper.resizeTextViewByWidth(app, mOkButton);
    }
}
