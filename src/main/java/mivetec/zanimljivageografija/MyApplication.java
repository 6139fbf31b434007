/*
 * Holds app-wide game state for the whole process. onCreate loads the timer, sound, points,
 * category selection, lock and hint settings from the default SharedPreferences into fields. It
 * also sets up the looping background music and shared typeface, opens the legacy database and
 * starts the ad and billing helpers. Other code reaches this state by casting the application
 * context and calling the getters. Every setter writes its preference through the shared editor
 * and also updates the matching field, so the two stay in step while all writes go through these
 * setters.
 */
package mivetec.zanimljivageografija;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.ads.UnityAdsUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.legacydatabase.DatabaseHelper;

public class MyApplication extends MultiDexApplication {

    private static final String TAG = "MyApplication";

    /**
     * Fallback timer duration used when no time option has been saved.
     */
    private static final int DEFAULT_TIME = 180000;

    /**
     * These strings are the stored preference keys, so renaming one makes existing installs lose
     * the saved value and fall back to the default.
     */
    private static final String TIME_OPTION_KEY = "izborVremena";
    private static final String MUSIC_OPTION_KEY = "Muzika";
    private static final String SOUND_OPTION_KEY = "Zvuk";
    private static final String POINTS_KEY = "Poeni";

    private static final String SHOW_MULTI_ANSWERS_HINT_KEY = "SHOW_MULTI_ANSWERS_HINT";
    private static final String SHOW_MULTIPLAYER_POINTS_HINT_KEY = "SHOW_MULTIPLAYER_POINTS_HINT";

    /**
     * Each category key is also the preference key that records whether that category is selected.
     */
    private static final String COUNTRIES_CATEGORY_KEY = "Dr\u017eave";
    private static final String CITIES_CATEGORY_KEY = "Gradovi";
    private static final String RIVERS_CATEGORY_KEY = "Reke";
    private static final String LAKES_CATEGORY_KEY = "Jezera";
    private static final String SEA_CATEGORY_KEY = "Mora";
    private static final String MOUNTAINS_CATEGORY_KEY = "Planine";
    private static final String PLANTS_CATEGORY_KEY = "Biljke";
    private static final String ANIMALS_CATEGORY_KEY = "\u017divotinje";
    private static final String SERBIAN_NAMES_CATEGORY_KEY = "Srpska imena";
    private static final String SPORTS_CATEGORY_KEY = "Sportovi";
    private static final String FOOTBALL_CLUBS_CATEGORY_KEY = "Fudbalski klubovi";
    private static final String BRANDS_CATEGORY_KEY = "Brendovi";
    private static final String MOVIES_CATEGORY_KEY = "Doma\u0107i filmovi";
    private static final String SERIES_CATEGORY_KEY = "Doma\u0107e serije";

    /**
     * Lock keys exist for six categories only; the other eight categories have no lock flag and
     * are always available.
     */
    private static final String SERBIAN_NAMES_LOCKED_KEY = "Srpska imena zakljucani";
    private static final String SPORTS_LOCKED_KEY = "Sportovi zakljucani";
    private static final String FOOTBALL_CLUBS_LOCKED_KEY = "Fudbalski klubovi zakljucani";
    private static final String BRANDS_LOCKED_KEY = "Brendovi zakljucani";
    private static final String MOVIES_LOCKED_KEY = "Doma\u0107i filmovi zakljucani";
    private static final String SERIES_LOCKED_KEY = "Doma\u0107e serije zakljucani";

    private static final String TYPEFACE_PATH = "fonts/Typeface.ttf";

    /**
     * In-memory copies of the selection flags, read once in onCreate and kept in step by the
     * matching setters.
     */
    private boolean mCountriesSelected;
    private boolean mCitiesSelected;
    private boolean mRiversSelected;
    private boolean mLakesSelected;
    private boolean mSeaSelected;
    private boolean mMountainsSelected;
    private boolean mPlantsSelected;
    private boolean mAnimalsSelected;
    private boolean mSerbianNamesSelected;
    private boolean mSportsSelected;
    private boolean mFootballClubsSelected;
    private boolean mBrandsSelected;
    private boolean mMoviesSelected;
    private boolean mSeriesSelected;

    /**
     * Lock flags default to true, so on a fresh install these six categories start locked until a
     * setter stores false.
     */
    private boolean mSerbianNamesLocked;
    private boolean mSportsLocked;
    private boolean mFootballClubsLocked;
    private boolean mBrandsLocked;
    private boolean mMoviesLocked;
    private boolean mSeriesLocked;

    /**
     * Loaded once from assets in onCreate and applied to text by other classes, such as
     * CustomArrayAdapter.
     */
    public Typeface typeface;

    public MediaPlayer gameMusic;

    /**
     * mMusicEnabled only records the setting; playback itself is driven by resumePlayingMusic and
     * pausedPlayingMusic.
     */
    private boolean mMusicEnabled, mSoundOn;
    public int mPoints;

    /**
     * Public and never assigned in this class, so other code must fill these before reading them.
     */
    public float mWidth, mHeight;

    public long mTimerDuration;
    public boolean mShowMultiAnswerHint;
    public boolean mShowMultiplayerPointsHint;

    /**
     * Playback position saved on pause and restored on resume, so music continues where it stopped
     * instead of restarting.
     */
    public int mSongPosition = 0;
    /**
     * Holds the latest short sound effect, which each play method stops and releases before making
     * a new one.
     */
    public MediaPlayer mGameSound;

    /**
     * One editor is shared by every setter, and pending changes from different setters are written
     * together on the next commit or apply.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();

        // Forces the light theme for the whole app whatever the system night mode is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // The preferences and editor must exist before any getter or setter runs, since every
        // setter writes through editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        // Each read supplies a default for keys never written: DEFAULT_TIME for the timer, music
        // and sound on, and points 0 below.
        mTimerDuration = prefs.getLong(TIME_OPTION_KEY, DEFAULT_TIME);
        mMusicEnabled = prefs.getBoolean(MUSIC_OPTION_KEY, true);
        mSoundOn = prefs.getBoolean(SOUND_OPTION_KEY, true);

        typeface = Typeface.createFromAsset(getAssets(), TYPEFACE_PATH);

        // MediaPlayer.create returns a prepared player, and looping repeats the track until it is
        // paused. Reading the position straight after creation gives the start, so the first
        // resume plays from the beginning.
        gameMusic = MediaPlayer.create(MyApplication.this, R.raw.lifeofriley);
        gameMusic.setLooping(true);
        mSongPosition = gameMusic.getCurrentPosition();

        mPoints = prefs.getInt(POINTS_KEY, 0);

        // On first launch countries, cities, rivers, sea, mountains, plants and animals are
        // selected, while lakes and the six lockable categories are not.
        mCountriesSelected = prefs.getBoolean(COUNTRIES_CATEGORY_KEY, true);
        mCitiesSelected = prefs.getBoolean(CITIES_CATEGORY_KEY, true);
        mRiversSelected = prefs.getBoolean(RIVERS_CATEGORY_KEY, true);
        mLakesSelected = prefs.getBoolean(LAKES_CATEGORY_KEY, false);
        mSeaSelected = prefs.getBoolean(SEA_CATEGORY_KEY, true);
        mMountainsSelected = prefs.getBoolean(MOUNTAINS_CATEGORY_KEY, true);
        mPlantsSelected = prefs.getBoolean(PLANTS_CATEGORY_KEY, true);
        mAnimalsSelected = prefs.getBoolean(ANIMALS_CATEGORY_KEY, true);
        mSerbianNamesSelected = prefs.getBoolean(SERBIAN_NAMES_CATEGORY_KEY, false);
        mSportsSelected = prefs.getBoolean(SPORTS_CATEGORY_KEY, false);
        mFootballClubsSelected = prefs.getBoolean(FOOTBALL_CLUBS_CATEGORY_KEY, false);
        mBrandsSelected = prefs.getBoolean(BRANDS_CATEGORY_KEY, false);
        mMoviesSelected = prefs.getBoolean(MOVIES_CATEGORY_KEY, false);
        mSeriesSelected = prefs.getBoolean(SERIES_CATEGORY_KEY, false);

        mSerbianNamesLocked = prefs.getBoolean(SERBIAN_NAMES_LOCKED_KEY, true);
        mSportsLocked = prefs.getBoolean(SPORTS_LOCKED_KEY, true);
        mFootballClubsLocked = prefs.getBoolean(FOOTBALL_CLUBS_LOCKED_KEY, true);
        mBrandsLocked = prefs.getBoolean(BRANDS_LOCKED_KEY, true);
        mMoviesLocked = prefs.getBoolean(MOVIES_LOCKED_KEY, true);
        mSeriesLocked = prefs.getBoolean(SERIES_LOCKED_KEY, true);

        // Both hints show until the matching setter stores false.
        mShowMultiAnswerHint = prefs.getBoolean(SHOW_MULTI_ANSWERS_HINT_KEY, true);
        mShowMultiplayerPointsHint = prefs.getBoolean(SHOW_MULTIPLAYER_POINTS_HINT_KEY, true);

        // Old database
        DatabaseHelper.getInstance(this).getWritableDatabase();

        // The helpers get the application context, which lasts as long as the process rather than
        // a single activity.
        AdMobUtils.initialize(getApplicationContext());
        UnityAdsUtils.initialize(getApplicationContext(), null);

        GoogleBilling.initialize(getApplicationContext());
    }

    public long getTimerDuration() {
        return mTimerDuration;
    }

    /**
     * Uses commit, which writes to disk before returning, then updates the cached value that
     * getTimerDuration returns.
     */
    public void setTimeOption(long time) {
        editor.putLong(TIME_OPTION_KEY, time);
        editor.commit();
        mTimerDuration = time;
    }

    public boolean isMusicEnabled() {
        return mMusicEnabled;
    }

    /**
     * Only stores and records the flag; it does not start or stop gameMusic, so callers must also
     * call resumePlayingMusic or pausedPlayingMusic.
     */
    public void setMusicEnabled(boolean enableMusic) {
        editor.putBoolean(MUSIC_OPTION_KEY, enableMusic);
        editor.commit();
        mMusicEnabled = enableMusic;
    }

    /**
     * Reports the player's actual state, which can differ from isMusicEnabled.
     */
    public boolean isMusicPlaying() {
        return gameMusic.isPlaying();
    }

    public boolean isSoundOn() {
        return mSoundOn;
    }

    public void setSoundOn(boolean soundOn) {
        editor.putBoolean(SOUND_OPTION_KEY, soundOn);
        editor.commit();
        mSoundOn = soundOn;
    }

    /**
     * Seeks to the position saved by pausedPlayingMusic before starting; with no earlier pause
     * this is the position read in onCreate.
     */
    public void resumePlayingMusic() {
        gameMusic.seekTo(mSongPosition);
        gameMusic.start();
    }

    public void pausedPlayingMusic() {
        gameMusic.pause();
        // The position is read after pausing so the saved value matches where playback stopped.
        mSongPosition = gameMusic.getCurrentPosition();
    }

    /**
     * ignoreSoundOn lets a caller play the click even when sound is switched off.
     */
    public void playClickSound(Context context, boolean ignoreSoundOn) {

        if(mSoundOn || ignoreSoundOn) {

            // The previous effect is stopped and released before a new player is made, so only one
            // effect player is held; it is null before the first play.
            if (mGameSound != null) {
                mGameSound.stop();
                mGameSound.release();
            }

            mGameSound = MediaPlayer.create(context, R.raw.clickon);
            // Plays at half volume on both channels.
            mGameSound.setVolume(0.5f, 0.5f);
            mGameSound.start();
        }
    }

    /**
     * Unlike playClickSound there is no override, so this plays only when sound is on. Because
     * both methods share mGameSound, it cuts off a click that is still playing.
     */
    public void playUnlockSound(Context context) {

        if(mSoundOn) {

            if (mGameSound != null) {
                mGameSound.stop();
                mGameSound.release();
            }

            mGameSound = MediaPlayer.create(context, R.raw.tillwithbell);
            mGameSound.setVolume(0.5f, 0.5f);
            mGameSound.start();
        }
    }

    public boolean isCountriesSelected() { return mCountriesSelected; }

    /**
     * Category setters use apply, which updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    public void setCountriesSelected(boolean selected) {
        editor.putBoolean(COUNTRIES_CATEGORY_KEY, selected);
        editor.apply();
        mCountriesSelected = selected;
    }

    public boolean isCitiesSelected() { return mCitiesSelected; }

    public void setCitiesSelected(boolean selected) {
        editor.putBoolean(CITIES_CATEGORY_KEY, selected);
        editor.apply();
        mCitiesSelected = selected;
    }

    public boolean isRiversSelected() { return mRiversSelected; }

    public void setRiversSelected(boolean selected) {
        editor.putBoolean(RIVERS_CATEGORY_KEY, selected);
        editor.apply();
        mRiversSelected = selected;
    }

    public boolean isLakesSelected() { return mLakesSelected; }

    public void setLakesSelected(boolean selected) {
        editor.putBoolean(LAKES_CATEGORY_KEY, selected);
        editor.apply();
        mLakesSelected = selected;
    }

    public boolean isSeaSelected() { return mSeaSelected; }

    public void setSeaSelected(boolean selected) {
        editor.putBoolean(SEA_CATEGORY_KEY, selected);
        editor.apply();
        mSeaSelected = selected;
    }

    public boolean isMountainsSelected() { return mMountainsSelected; }

    public void setMountainsSelected(boolean selected) {
        editor.putBoolean(MOUNTAINS_CATEGORY_KEY, selected);
        editor.apply();
        mMountainsSelected = selected;
    }

    public boolean isPlantsSelected() { return mPlantsSelected; }

    public void setPlantsSelected(boolean selected) {
        editor.putBoolean(PLANTS_CATEGORY_KEY, selected);
        editor.apply();
        mPlantsSelected = selected;
    }

    public boolean isAnimalsSelected() { return mAnimalsSelected; }

    public void setAnimalsSelected(boolean selected) {
        editor.putBoolean(ANIMALS_CATEGORY_KEY, selected);
        editor.apply();
        mAnimalsSelected = selected;
    }

    public boolean isSerbianNamesSelected() { return mSerbianNamesSelected; }

    public void setSerbianNamesSelected(boolean selected) {
        editor.putBoolean(SERBIAN_NAMES_CATEGORY_KEY, selected);
        editor.apply();
        mSerbianNamesSelected = selected;
    }

    public boolean isSportsSelected() { return mSportsSelected; }

    public void setSportsSelected(boolean selected) {
        editor.putBoolean(SPORTS_CATEGORY_KEY, selected);
        editor.apply();
        mSportsSelected = selected;
    }

    public boolean isFootballClubsSelected() { return mFootballClubsSelected; }

    public void setFootballClubsSelected(boolean selected) {
        editor.putBoolean(FOOTBALL_CLUBS_CATEGORY_KEY, selected);
        editor.apply();
        mFootballClubsSelected = selected;
    }

    public boolean isBrandsSelected() { return mBrandsSelected; }

    public void setBrandsSelected(boolean selected) {
        editor.putBoolean(BRANDS_CATEGORY_KEY, selected);
        editor.apply();
        mBrandsSelected = selected;
    }

    public boolean isMoviesSelected() { return mMoviesSelected; }

    public void setMoviesSelected(boolean selected) {
        editor.putBoolean(MOVIES_CATEGORY_KEY, selected);
        editor.apply();
        mMoviesSelected = selected;
    }

    public boolean isSeriesSelected() { return mSeriesSelected; }

    public void setSeriesSelected(boolean selected) {
        editor.putBoolean(SERIES_CATEGORY_KEY, selected);
        editor.apply();
        mSeriesSelected = selected;
    }

    public boolean isSerbianNamesLocked() { return mSerbianNamesLocked; }

    /**
     * Storing false unlocks the category. Because lock flags default to true, a cleared key would
     * lock it again on the next launch.
     */
    public void setSerbianNamesLocked(boolean locked) {
        editor.putBoolean(SERBIAN_NAMES_LOCKED_KEY, locked);
        editor.apply();
        mSerbianNamesLocked = locked;
    }

    public boolean isSportsLocked() { return mSportsLocked; }

    public void setSportsLocked(boolean locked) {
        editor.putBoolean(SPORTS_LOCKED_KEY, locked);
        editor.apply();
        mSportsLocked = locked;
    }

    public boolean isFootballClubsLocked() { return mFootballClubsLocked; }

    public void setFootballClubsLocked(boolean locked) {
        editor.putBoolean(FOOTBALL_CLUBS_LOCKED_KEY, locked);
        editor.apply();
        mFootballClubsLocked = locked;
    }

    public boolean isBrandsLocked() { return mBrandsLocked; }

    public void setBrandsLocked(boolean locked) {
        editor.putBoolean(BRANDS_LOCKED_KEY, locked);
        editor.apply();
        mBrandsLocked = locked;
    }

    public boolean isMoviesLocked() { return mMoviesLocked; }

    public void setMoviesLocked(boolean locked) {
        editor.putBoolean(MOVIES_LOCKED_KEY, locked);
        editor.apply();
        mMoviesLocked = locked;
    }

    public boolean isSeriesLocked() { return mSeriesLocked; }

    public void setSeriesLocked(boolean locked) {
        editor.putBoolean(SERIES_LOCKED_KEY, locked);
        editor.apply();
        mSeriesLocked = locked;
    }

    public int getPoints() {
        return mPoints;
    }

    /**
     * Stores the total exactly as given, with no lower bound applied, so a large decrease can
     * store a negative value.
     */
    public void setPoints(int points) {
        editor.putInt(POINTS_KEY, points);
        editor.apply();
        mPoints = points;
    }

    /**
     * The compound assignment updates mPoints first and passes the new total, e.g. 40 points plus
     * 15 stores 55; setPoints then assigns that same value again.
     */
    public void increasePoints(int number) { setPoints(mPoints += number); }

    /**
     * Same pattern with subtraction, e.g. 55 points minus 20 stores 35.
     */
    public void decreasePoints(int number) { setPoints(mPoints -= number); }

    public boolean getShowMultiAnswerHint() { return mShowMultiAnswerHint; }

    /**
     * Here the field is updated before the write, the reverse of most setters, but the end state
     * is the same.
     */
    public void setShowMultiAnswerHint(boolean showHint) {
        mShowMultiAnswerHint = showHint;
        editor.putBoolean(SHOW_MULTI_ANSWERS_HINT_KEY, mShowMultiAnswerHint);
        editor.apply();
    }

    public boolean getShowMultiplayerPointsHint() { return mShowMultiplayerPointsHint; }

    /**
     * Once false is stored the hint stays hidden on later launches, because onCreate reads the
     * flag back.
     */
    public void setShowMultiplayerPointsHint(boolean showHint) {
        mShowMultiplayerPointsHint = showHint;
        editor.putBoolean(SHOW_MULTIPLAYER_POINTS_HINT_KEY, mShowMultiplayerPointsHint);
        editor.apply();
    }
}
