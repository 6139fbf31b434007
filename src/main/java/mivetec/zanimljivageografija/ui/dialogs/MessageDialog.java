/*
 * Shows a themed dialog holding one message and an OK button. show sets the text and stores a
 * callback. Tapping OK plays a press animation. When it ends, the button is re-enabled, the stored
 * callback runs if present, and the dialog is dismissed.
 */
package mivetec.zanimljivageografija.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.ResizeHelper;

public class MessageDialog {

    /**
     * Called after the OK animation ends, before the dialog is dismissed.
     */
    public interface OkClickListener {

        void onClick();
    }

    private Dialog mDialog;
    private RelativeLayout mLayout;
    private TextView mText;
    private TextView mButton;

    /**
     * May be null; each show call replaces it.
     */
    private OkClickListener listener;

    public MessageDialog(final Activity activity) {

        MyApplication app = (MyApplication) activity.getApplication();

        mDialog = new Dialog(activity, R.style.DialogCustomTheme);
        mDialog.setContentView(R.layout.dialog_message);

        mLayout = mDialog.findViewById(R.id.rootLayout);
        mText = mDialog.findViewById(R.id.dialogTitle);
        mText.setTypeface(app.typeface);
        final Animation okButtonAnimation = AnimationUtils.loadAnimation(activity, R.anim.button_animation);
        okButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mButton.setEnabled(true);
                // The callback runs before dismiss, so it sees the dialog still showing.
                if (listener != null) listener.onClick();
                mDialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mButton = mDialog.findViewById(R.id.okButton);
        mButton.setOnClickListener(view -> view.startAnimation(okButtonAnimation));
        mButton.setTypeface(app.typeface);

        resizeUI(activity);
    }

    /**
     * Text and listener are set before showing, so the first tap already uses the new listener.
     */
    public void show(String text, OkClickListener listener) {
        mText.setText(text);
        this.listener = listener;
        mDialog.show();
    }

    /**
     * Closes the dialog without invoking the listener.
     */
    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Resize UI elements
     */
    private void resizeUI(Activity activity) {

        MyApplication app = (MyApplication) activity.getApplication();

        ResizeHelper.resizeViewByWidth(app, mLayout);
        ResizeHelper.resizeTextViewByWidth(app, mText);
        ResizeHelper.resizeTextViewByWidth(app, mButton);
    }
}
