package mivetec.zanimljivageografija.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.ResizeHelper;

/**
 * Full-screen ad with a looping video, an exit button and a store link. Music is paused while it
 * is shown and never resumed here.
 */
public class AdActivity extends Activity {
    private static final String TESSELLATE_URI = "market://details?id=com.FMgames.Tessellate";
    private static final String TESSELLATE_URI_LONG = "https://play.google.com/store/apps/details?id=com.FMgames.Tessellate";
    private static final String TESSELLATE_2_URI = "market://details?id=com.FMgames.Tessellate2";
    private static final String TESSELLATE_2_URI_LONG = "https://play.google.com/store/apps/details?id=com.FMgames.Tessellate2";
    public Button mExitButton;
    private TextView mTextView1, mTextView2, mTextView3;
    private VideoView mVideoAd;
    private MyApplication mApplication;

    /**
     * Metod koji se poziva pri otvaranju ekrana sa
     * reklamom
     *
     * @param savedInstanceState - savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ad);

        //pronalazak objekta aplikacije
        mApplication = (MyApplication) getApplication();

        //postavljanje tekst polja
        mTextView1 = findViewById(R.id.textView1);
        mTextView2 = findViewById(R.id.textView3);
        mTextView3 = findViewById(R.id.textView4);

        //postavljanje video reklame
        mVideoAd = findViewById(R.id.videoAd);
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tessellate_ad);
        mVideoAd.setVideoURI(video);
        // Restarting on completion makes the video loop until the screen is left.
        mVideoAd.setOnCompletionListener(mp -> mVideoAd.start());

        //postavljanje dugmeta kao i osluskivaca klika nad istim
        mExitButton = findViewById(R.id.exitButton);
        // The only exit besides the system back key; no animation or click sound, unlike the other
        // screens.
        mExitButton.setOnClickListener(view -> finish());

        //promena velicine UI elemenata
        resizeUI();
    }

    /**
     * Metod koji se poziva svaki put kada se otvori ekran
     * na kome se vidi reklama
     */
    @Override
    protected void onResume() {
        // Runs on every return to the screen, including after coming back from the store, so the
        // video starts again and the music is paused again.
        super.onResume();

        //zaustavljanje zvuka
        mApplication.pausedPlayingMusic();

        //pokretanje reklame
        mVideoAd.start();
    }

    /**
     * Dealociramo memoriju nakon {@link AdActivity#onDestroy()}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Strips every child view from the root once the activity is gone.
        unbindDrawables(findViewById(R.id.rootLayout));
        System.gc();
    }

    /**
     * Otvara Play Store na linku aplikacije Tessellate 2
     *
     * @param view - view
     */
    public void openAdLink(View view) {
        // The public (View) signature is the form a layout's android:onClick needs. The market:
        // scheme is tried first and needs a store app to handle it.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TESSELLATE_2_URI)));
        } catch (ActivityNotFoundException anfe) {
            // With no store app installed, the same page is opened over https instead, usually in
            // a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TESSELLATE_2_URI_LONG)));
        }
    }

    /**
     * Metoda koja vrsi promenu velicine UI elemenata u zavisnosti od
     * rezolucije uredjaja
     */
    private void resizeUI() {
        //promena velicine UI elemenata
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTextView1);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTextView2);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTextView3);
        ResizeHelper.resizeView(getApplication(), mVideoAd);
    }

    /**
     * This method recursively removes all child views of the given view group
     *
     * @param view - view
     */
    private void unbindDrawables(View view) {
        // Depth-first: children are emptied before their parent drops them. A plain View is left
        // as is; null is neither a group nor touched.
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); ++index) {
                unbindDrawables(((ViewGroup) view).getChildAt(index));
            }

            ((ViewGroup) view).removeAllViews();
        }
    }
}
