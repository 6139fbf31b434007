/*
 * Releases a view tree's drawables before its screen goes away, as OptionsActivity.onDestroy does
 * with its root layout. unbindDrawables recurses through every ViewGroup depth first.
 */
package mivetec.zanimljivageografija.helpers;

import android.view.View;
import android.view.ViewGroup;

public class BitmapHelper {
    /**
     * Releases the drawables of a view tree: each background drops its callback to the view, and
     * every ViewGroup is emptied after its children. Null is ignored.
     */
    public static void unbindDrawables(View view) {
        if (view == null) {
            return;
        }

        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            // Children are visited before removeAllViews, because the loop reaches them through
            // getChildAt.
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); ++index) {
                unbindDrawables(((ViewGroup) view).getChildAt(index));
            }

            ((ViewGroup) view).removeAllViews();
        }
    }
}
