/*
 * Drives the app's launch through Robolectric's activity lifecycle, then measures and lays out the
 * decor view again at its own size, prints it as an indented view tree and draws it into a PNG
 * file. NATIVE graphics mode makes draw produce real pixels. The qualifiers fix a 360x640dp screen
 * at xhdpi (2x), that is 720x1280 pixels.
 */
package mivetec.zanimljivageografija;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mivetec.zanimljivageografija.ui.activities.MainScreenActivity;

/**
 * The start, not a test (the normal test run leaves it out): starts the app in Robolectric as
 * Android does - MyApplication, then the launcher MainScreenActivity, which measures the screen
 * when its window gets focus - prints the screen's view tree and writes
 * target/screenshots/main_screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Focus is given after setup, because the main screen measures itself only when its window
        // gains focus.
        MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class)
                .setup().windowFocusChanged(true).get();
        View root = activity.getWindow().getDecorView();
        // Re-measuring with EXACTLY at the current size and laying out again makes the dump and
        // the picture reflect the views after the focus-time changes.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());

        StringBuilder tree = new StringBuilder();
        dump(root, "", tree);
        System.out.println(tree);

        // createBitmap throws if the root has zero width or height, for example if the window was
        // never laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/main_screen.png");
        // mkdirs creates target/screenshots relative to the working directory; it does nothing if
        // the folder already exists.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static void dump(View v, String indent, StringBuilder out) {
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids that have no resource entry, such as generated ones, make
                // getResourceEntryName throw, so the raw id is printed in hex instead.
                out.append(" @").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        out.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Only non-visible views get a marker, and GONE is told apart from INVISIBLE.
        if (v.getVisibility() != View.VISIBLE) out.append(v.getVisibility() == View.GONE ? " gone" : " invisible");
        if (v instanceof TextView) out.append(" \"").append(((TextView) v).getText()).append('"');
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }
}
