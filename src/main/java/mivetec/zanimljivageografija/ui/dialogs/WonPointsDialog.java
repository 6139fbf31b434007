/*
 * Shows how many points the player won and tells the caller when the dialog closes. Construction
 * builds the dialog once, with typeface, OK animation, click sound and sizing. Each show call
 * fills in the points and re-arms the OK button. The dialog closes either after the OK animation
 * ends or through cancellation, and both routes call OnCloseListener.onClose.
 */
package mivetec.zanimljivageografija.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.ResizeHelper;

public class WonPointsDialog {
    /**
     * The activity is kept so show can resolve the points string from its resources.
     */
    private Activity mActivity;
    private Dialog mWonPointsDialog;

    private RelativeLayout mWonPointsDialogLayout;
    private TextView mWonPointsDialogTitle;

    private TextView mScoredPoints;

    private Button mOkButton;

    public WonPointsDialog(Activity activity, OnCloseListener onCloseListener) {
        mActivity = activity;

        mWonPointsDialog = new Dialog(activity, R.style.DialogCustomTheme);
        mWonPointsDialog.setContentView(R.layout.dialog_won_points);

        mWonPointsDialogLayout = mWonPointsDialog.findViewById(R.id.rootLayout);

        MyApplication application = (MyApplication) activity.getApplication();

        mWonPointsDialogTitle = mWonPointsDialog.findViewById(R.id.dialogTitle);
        mWonPointsDialogTitle.setTypeface(application.typeface);

        mScoredPoints = mWonPointsDialog.findViewById(R.id.scored_points);
        mScoredPoints.setTypeface(application.typeface);

        Animation animation = AnimationUtils.loadAnimation(
                activity, R.anim.button_animation
        );

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The button stays disabled for the rest of this showing, because onAnimationEnd
                // does not re-enable it.
                mOkButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWonPointsDialog.dismiss();

                onCloseListener.onClose();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mOkButton = mWonPointsDialog.findViewById(R.id.okButton);
        // The click sound starts together with the animation rather than after it, so it plays
        // while the dialog is still visible.
        mOkButton.setOnClickListener(view -> {
            view.startAnimation(animation);

            application.playClickSound(activity, false);
        });
        mOkButton.setTypeface(application.typeface);

        // Cancelling skips the animation and the sound but still notifies the listener.
        mWonPointsDialog.setOnCancelListener(dialogInterface -> onCloseListener.onClose());

        resizeUI(activity);
    }

    public void show(int wonPoints) {
        // Formats wonPoints into R.string.points_scored, so a call with 15 puts 15 into that
        // string's placeholder.
        mScoredPoints.setText(mActivity.getResources().getString(R.string.points_scored, wonPoints));

        // The last OK tap left the button disabled.
        mOkButton.setEnabled(true);
        mWonPointsDialog.show();
    }

    private void resizeUI(Activity activity) {
        MyApplication application = ((MyApplication) activity.getApplication());

        ResizeHelper.resizeViewByWidth(application, mWonPointsDialogLayout);
        ResizeHelper.resizeTextViewByWidth(application, mWonPointsDialogTitle);

        ResizeHelper.resizeTextViewByWidth(application, mScoredPoints);
        ResizeHelper.resizeTextViewByWidth(application, mOkButton);
    }

    public interface OnCloseListener {
        void onClose();
    }
}
