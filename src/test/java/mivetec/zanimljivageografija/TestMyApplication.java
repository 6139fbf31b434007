/*
 * Before the normal application start runs, registers a two-second duration for each of the app's
 * three raw sounds, so the media players MyApplication creates are not null.
 */
package mivetec.zanimljivageografija;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part, not the app's: Robolectric uses "Test" + the manifest's application class when
 * such a class exists. Its MediaPlayer plays nothing, and MediaPlayer.create(context, resId)
 * returns null unless media info is known for "android.resource://<package>/<resId>", so it is
 * registered for each raw sound before MyApplication.onCreate creates the players.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        // A sound that MyApplication creates a player for but that is missing from this list would
        // make MediaPlayer.create return null in tests.
        for (int sound : new int[]{R.raw.lifeofriley, R.raw.clickon, R.raw.tillwithbell}) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://" + getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // Called last, because the media info must already be registered when onCreate creates the
        // players.
        super.onCreate();
    }
}
