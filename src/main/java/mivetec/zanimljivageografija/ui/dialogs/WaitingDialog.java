/*
 * Wraps a themed waiting dialog whose title uses the application typeface and whose layout is
 * scaled by screen width once, at construction. It has no buttons and no close callback, so
 * callers show and dismiss it directly.
 */
package mivetec.zanimljivageografija.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.ResizeHelper;

public class WaitingDialog {
    private Dialog mWaitingDialog;

    private RelativeLayout mWaitingDialogLayout;
    private TextView mWaitingDialogTitle;

    /**
     * The activity's Application must be a MyApplication for the typeface cast to succeed. The
     * title is assigned before resizeUI runs because resizeUI scales it.
     */
    public WaitingDialog(Activity activity) {
        mWaitingDialog = new Dialog(activity, R.style.DialogCustomTheme);
        mWaitingDialog.setContentView(R.layout.dialog_waiting);

        MyApplication application = (MyApplication) activity.getApplication();

        mWaitingDialogLayout = mWaitingDialog.findViewById(R.id.rootLayout);

        mWaitingDialogTitle = mWaitingDialog.findViewById(R.id.title);
        mWaitingDialogTitle.setTypeface(application.typeface);

        resizeUI(activity);
    }

    public void show() {
        mWaitingDialog.show();
    }

    public void dismiss() {
        mWaitingDialog.dismiss();
    }

    private void resizeUI(Activity activity) {
        MyApplication application = ((MyApplication) activity.getApplication());

        ResizeHelper.resizeViewByWidth(application, mWaitingDialogLayout);
        ResizeHelper.resizeTextViewByWidth(application, mWaitingDialogTitle);
    }
}
