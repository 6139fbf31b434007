/*
 * Scales pixel sizes laid out for a 320 by 508 reference screen to the screen size held in
 * MyApplication's mWidth and mHeight, scaling widths by the horizontal ratio and heights by the
 * vertical one. The view methods rewrite layout params, margins and padding in place, and the text
 * methods convert a TextView's pixel text size to dp before scaling. Each call scales from the
 * view's current values, so calling one twice on the same view scales it twice.
 */
package mivetec.zanimljivageografija.helpers;

import android.app.Application;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mivetec.zanimljivageografija.MyApplication;

public class ResizeHelper {

    private final static int defaultWith = 320;
    private final static int defaultHeight = 508;
    
    /**
     * Multiplies by mWidth over 320 and truncates toward zero: with mWidth 640, 100 becomes 200,
     * and with mWidth 480, 15 becomes 22.
     */
    public static int resizeWidth(Application application, int width) {
        MyApplication myApplication = (MyApplication) application;
        // A null application casts to null, and the size is then returned unscaled.
        if (myApplication == null) {
            return width;
        }

        return (int) (width * myApplication.mWidth / (float) defaultWith);
    }

    public static int resizeHeight(Application application, int height) {
        MyApplication myApplication = (MyApplication) application;
        if (myApplication == null) {
            return height;
        }

        return (int) (height * myApplication.mHeight / (float) defaultHeight);
    }

    public static void resizeView(Application application, View view) {
        MyApplication myApplication = (MyApplication) application;
        if (myApplication == null) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        // MATCH_PARENT and WRAP_CONTENT are negative markers, not sizes, and are kept as they are.
        params.width = params.width < 0 ? params.width : resizeWidth(myApplication, params.width);
        params.height = params.height < 0 ? params.height : resizeHeight(myApplication, params.height);
        params.setMargins(resizeWidth(myApplication, params.leftMargin), resizeHeight(myApplication, params.topMargin), resizeWidth(myApplication, params.rightMargin), resizeHeight(myApplication, params.bottomMargin));

        view.setLayoutParams(params);
        // Start and end padding scale with the width ratio, and top and bottom padding with the
        // height ratio.
        view.setPadding(resizeWidth(myApplication, view.getPaddingStart()), resizeHeight(myApplication, view.getPaddingTop()), resizeWidth(myApplication, view.getPaddingEnd()), resizeHeight(myApplication, view.getPaddingBottom()));
    }

    public static void resizeViewByWidth(Application application, View view) {
        MyApplication myApplication = (MyApplication) application;
        if (myApplication == null) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int imageOriginWidth = params.width;

        params.width = imageOriginWidth < 0 ? imageOriginWidth : resizeWidth(myApplication, params.width);
        // Keep the aspect ratio of the original size
        params.height = params.height < 0 ? params.height : params.height * params.width / imageOriginWidth;
        params.setMargins(resizeWidth(myApplication, params.leftMargin), resizeHeight(myApplication, params.topMargin), resizeWidth(myApplication, params.rightMargin), resizeHeight(myApplication, params.bottomMargin));

        view.setLayoutParams(params);
        view.setPadding(resizeWidth(myApplication, view.getPaddingStart()), resizeHeight(myApplication, view.getPaddingTop()), resizeWidth(myApplication, view.getPaddingEnd()), resizeHeight(myApplication, view.getPaddingBottom()));
    }

    public static void resizeTextViewByWidth(Application application, View view) {
        resizeViewByWidth(application, view);
        TextView textView = (TextView)view;
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resizeTextByWidth(application, textView.getTextSize()));
        }
    }

    public static void resizeTextViewByHeight(Application application, View view) {
        resizeView(application, view);
        TextView textView = (TextView)view;
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resizeTextByHeight(application, textView.getTextSize()));
        }
    }


    public static float resizeTextByWidth(Application application, float textSize) {
        MyApplication myApplication = (MyApplication) application;
        if (myApplication == null) {
            return textSize;
        }

        // getTextSize is in pixels; dividing by density gives dp, truncated to an int, which is
        // then scaled and set back as dp. For example, 32 px at density 2 is 16 dp, which becomes
        // 32 dp when mWidth is 640.
        return ResizeHelper.resizeWidth(application, (int)((textSize / myApplication.getResources().getDisplayMetrics().density)));
    }

    public static float resizeTextByHeight(Application application, float textSize) {
        MyApplication myApplication = (MyApplication) application;
        if (myApplication == null) {
            return textSize;
        }

        return ResizeHelper.resizeHeight(application, (int)(textSize / myApplication.getResources().getDisplayMetrics().density));
    }
}
