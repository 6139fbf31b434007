/*
 * Shows the game's category list as toggle buttons, lets the player pick exactly
 * MAX_NUMBER_OF_CATEGORIES of them, and writes the picks back to the application object once the
 * save button's animation ends. Each category has an AtomicBoolean that mirrors its pressed state.
 * The click listener for that button flips the flag and adjusts one shared selection counter,
 * which is capped at the maximum. Six categories can start locked; they are unlocked by spending
 * CATEGORIES_UNLOCK_POINTS, and without enough points a chain of dialogs leads to a rewarded video
 * that adds points. The dialogs are built once in onCreate and dismissed in onDestroy.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.ads.UnityAdsUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;

/**
 * Implements the animation callbacks only for the save button's click animation; the dialog
 * buttons register their own anonymous listeners.
 */
public class CategoriesActivity extends Activity implements Animation.AnimationListener {

	private MyApplication mApplication;

	private View mBaseView;
	private ScrollView mCategoriesList;

	private Button mCountries;
	private Button mCities;
	private Button mRivers;
	private Button mLakes;
	private Button mSea;
	private Button mMountains;
	private Button mPlants;
	private Button mAnimals;
    private Button mSerbianNames;
    private Button mSports;
    private Button mFootballClubs;
	private Button mBrands;
	private Button mMovies;
	private Button mSeries;
	private Button mSaveButton;
    private TextView mTitle;
	private TextView mPoints;

    /**
     * Unlock-failed dialog, shown when a locked category is tapped without enough points; its two
     * buttons lead either to the rewarded video offer or back to the list.
     */
    private Dialog mUnlockFiledDialog;
	private RelativeLayout mUnlockFiledDialogLayout;
    private TextView mUnlockFiledDialogTitle;
    private Button mWinPointsButton;
    private Button mBackButton;

    /**
     * Offer dialog whose OK button starts loading the rewarded video.
     */
    private Dialog mRewardedVideoDialog;
    private RelativeLayout mRewardedVideoDialogLayout;
    private TextView mRewardedVideoDialogTitle;
    private Button mOkButton;

    /**
     * Shown when the rewarded video fails to load; its OK button only closes it.
     */
    private Dialog mRewardedVideoFailedDialog;
    private RelativeLayout mRewardedVideoFailedDialogLayout;
    private TextView mRewardedVideoFailedDialogTitle;
    private Button mOkButton1;

    /**
     * Blocks the screen while the rewarded video loads; the load callbacks in
     * createAndLoadRewardedAd dismiss it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * One flag per category, true while that category is selected on this screen. Each flag is
     * captured by the listener of its button, and the flags reach the application only when the
     * save animation ends, so leaving by back keeps the stored selection.
     */
    private AtomicBoolean mCountriesTrigger = new AtomicBoolean(false);
    private AtomicBoolean mCitiesTrigger = new AtomicBoolean(false);
    private AtomicBoolean mRiversTrigger = new AtomicBoolean(false);
    private AtomicBoolean mLakesTrigger = new AtomicBoolean(false);
    private AtomicBoolean mSeaTrigger = new AtomicBoolean(false);
    private AtomicBoolean mMountainsTrigger = new AtomicBoolean(false);
    private AtomicBoolean mPlantsTrigger = new AtomicBoolean(false);
    private AtomicBoolean mAnimalsTrigger = new AtomicBoolean(false);
    private AtomicBoolean mSerbianNamesTrigger = new AtomicBoolean(false);
    private AtomicBoolean mSportsTrigger = new AtomicBoolean(false);
    private AtomicBoolean mFootballClubsTrigger = new AtomicBoolean(false);
	private AtomicBoolean mBrandsTrigger = new AtomicBoolean(false);
	private AtomicBoolean mMoviesTrigger = new AtomicBoolean(false);
	private AtomicBoolean mSeriesTrigger = new AtomicBoolean(false);
	/**
	 * These flags are set by a click just before its animation starts and are read and cleared
	 * when the animation ends, so the end callback knows which button started it; the win-points
	 * and back buttons share one animation and rely on this to tell themselves apart.
	 */
	private boolean mSaveTrigger = false;
	private boolean mWinPointsTrigger = false;
	private boolean mBackTrigger = false;

	/**
	 * Starts at MAX_NUMBER_OF_CATEGORIES rather than counting the buttons marked selected below,
	 * so the save check and the selection cap both treat the loaded selection as full. Deselecting
	 * one category gives 6, and selecting another brings it back to 7.
	 */
	private int mSelectedCategoriesCounter = MAX_NUMBER_OF_CATEGORIES;

	/**
	 * Price of one unlock. For example, 2500 points allow two unlocks, leaving 500.
	 */
	private static final int CATEGORIES_UNLOCK_POINTS = 1000;

    private static final String REWARD_VIDEO_AD_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String REWARD_VIDEO_TEST_AD_ID = "ca-app-pub-3940256099942544/5224354917";
    private static final int MAX_NUMBER_OF_CATEGORIES = 7;

    /**
     * Cleared when leaving through back or save so onPause leaves the music playing into the next
     * screen; onResume sets it again.
     */
    private boolean shouldPauseMusic = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categories);

		mApplication = (MyApplication) getApplication();

		mBaseView = findViewById(R.id.rootLayout);

		mCategoriesList = (ScrollView)findViewById(R.id.categoriesList);

		// For each category that is always available, the background and the trigger both follow
		// the stored selected flag, and the listener gets that same trigger so the button state
		// and the flag stay in step.
		mCountries = (Button) findViewById(R.id.countries);
        mCountries.setTypeface(mApplication.typeface);
		if (mApplication.isCountriesSelected()) {
			mCountries.setBackgroundResource(R.drawable.category_item_pressed);
			mCountriesTrigger.set(true);
		} else {
			mCountries.setBackgroundResource(R.drawable.category_item);
			mCountriesTrigger.set(false);
        }
		mCountries.setOnClickListener(getCategoriesSelectListener(mCountries, mCountriesTrigger));

		mCities = (Button) findViewById(R.id.cities);
        mCities.setTypeface(mApplication.typeface);
		if (mApplication.isCitiesSelected()) {
			mCities.setBackgroundResource(R.drawable.category_item_pressed);
			mCitiesTrigger.set(true);
		} else {
			mCities.setBackgroundResource(R.drawable.category_item);
			mCitiesTrigger.set(false);
        }
        mCities.setOnClickListener(getCategoriesSelectListener(mCities, mCitiesTrigger));

		mRivers = (Button) findViewById(R.id.rivers);
        mRivers.setTypeface(mApplication.typeface);
		if (mApplication.isRiversSelected()) {
			mRivers.setBackgroundResource(R.drawable.category_item_pressed);
			mRiversTrigger.set(true);
		} else {
			mRivers.setBackgroundResource(R.drawable.category_item);
			mRiversTrigger.set(false);
        }
        mRivers.setOnClickListener(getCategoriesSelectListener(mRivers, mRiversTrigger));

		mLakes = (Button) findViewById(R.id.lakes);
        mLakes.setTypeface(mApplication.typeface);
		if (mApplication.isLakesSelected()) {
			mLakes.setBackgroundResource(R.drawable.category_item_pressed);
			mLakesTrigger.set(true);
		} else {
			mLakes.setBackgroundResource(R.drawable.category_item);
			mLakesTrigger.set(false);
        }
        mLakes.setOnClickListener(getCategoriesSelectListener(mLakes, mLakesTrigger));

		mSea = (Button) findViewById(R.id.sea);
        mSea.setTypeface(mApplication.typeface);
		if (mApplication.isSeaSelected()) {
			mSea.setBackgroundResource(R.drawable.category_item_pressed);
			mSeaTrigger.set(true);
        } else {
			mSea.setBackgroundResource(R.drawable.category_item);
			mSeaTrigger.set(false);
        }
        mSea.setOnClickListener(getCategoriesSelectListener(mSea, mSeaTrigger));

		mMountains = (Button) findViewById(R.id.mountains);
        mMountains.setTypeface(mApplication.typeface);
		if (mApplication.isMountainsSelected()) {
			mMountains.setBackgroundResource(R.drawable.category_item_pressed);
			mMountainsTrigger.set(true);
        } else {
			mMountains.setBackgroundResource(R.drawable.category_item);
			mMountainsTrigger.set(false);
        }
        mMountains.setOnClickListener(getCategoriesSelectListener(mMountains, mMountainsTrigger));

		mPlants = (Button) findViewById(R.id.plants);
        mPlants.setTypeface(mApplication.typeface);
		if (mApplication.isPlantsSelected()) {
			mPlants.setBackgroundResource(R.drawable.category_item_pressed);
			mPlantsTrigger.set(true);
        } else {
			mPlants.setBackgroundResource(R.drawable.category_item);
			mPlantsTrigger.set(false);
        }
        mPlants.setOnClickListener(getCategoriesSelectListener(mPlants, mPlantsTrigger));

		mAnimals = (Button) findViewById(R.id.animals);
        mAnimals.setTypeface(mApplication.typeface);
		if (mApplication.isAnimalsSelected()) {
			mAnimals.setBackgroundResource(R.drawable.category_item_pressed);
			mAnimalsTrigger.set(true);
		} else {
            mAnimals.setBackgroundResource(R.drawable.category_item);
			mAnimalsTrigger.set(false);
        }
        mAnimals.setOnClickListener(getCategoriesSelectListener(mAnimals, mAnimalsTrigger));

        // Locked categories get the locked background and keep their trigger false, so the first
        // tap on them goes to the unlock path of getLockedCategoriesSelectListener instead of
        // selecting.
        mSerbianNames = (Button) findViewById(R.id.serbianNames);
        mSerbianNames.setTypeface(mApplication.typeface);
        if (mApplication.isSerbianNamesLocked()) {
            mSerbianNames.setBackgroundResource(R.drawable.category_item_locked);
		} else if (mApplication.isSerbianNamesSelected()) {
			mSerbianNames.setBackgroundResource(R.drawable.category_item_pressed);
            mSerbianNamesTrigger.set(true);
		} else {
            mSerbianNames.setBackgroundResource(R.drawable.category_item);
			mSerbianNamesTrigger.set(false);
		}
        mSerbianNames.setOnClickListener(getLockedCategoriesSelectListener(mSerbianNames, mSerbianNamesTrigger));

        mSports = (Button) findViewById(R.id.sports);
        mSports.setTypeface(mApplication.typeface);
        if (mApplication.isSportsLocked()) {
            mSports.setBackgroundResource(R.drawable.category_item_locked);
		} else if (mApplication.isSportsSelected()) {
			mSports.setBackgroundResource(R.drawable.category_item_pressed);
            mSportsTrigger.set(true);
		} else {
            mSports.setBackgroundResource(R.drawable.category_item);
			mSportsTrigger.set(false);
		}
        mSports.setOnClickListener(getLockedCategoriesSelectListener(mSports, mSportsTrigger));

        mFootballClubs = (Button) findViewById(R.id.footballClubs);
        mFootballClubs.setTypeface(mApplication.typeface);
        if (mApplication.isFootballClubsLocked()) {
            mFootballClubs.setBackgroundResource(R.drawable.category_item_locked);
		} else if (mApplication.isFootballClubsSelected()) {
			mFootballClubs.setBackgroundResource(R.drawable.category_item_pressed);
            mFootballClubsTrigger.set(true);
		} else {
            mFootballClubs.setBackgroundResource(R.drawable.category_item);
			mFootballClubsTrigger.set(false);
		}
        mFootballClubs.setOnClickListener(getLockedCategoriesSelectListener(mFootballClubs, mFootballClubsTrigger));

		mBrands = (Button) findViewById(R.id.brands);
        mBrands.setTypeface(mApplication.typeface);
		if (mApplication.isBrandsLocked()) {
            mBrands.setBackgroundResource(R.drawable.category_item_locked);
		} else if (mApplication.isBrandsSelected()) {
			mBrands.setBackgroundResource(R.drawable.category_item_pressed);
            mBrandsTrigger.set(true);
		} else {
            mBrands.setBackgroundResource(R.drawable.category_item);
			mBrandsTrigger.set(false);
		}
        mBrands.setOnClickListener(getLockedCategoriesSelectListener(mBrands, mBrandsTrigger));

		mMovies = (Button) findViewById(R.id.movies);
        mMovies.setTypeface(mApplication.typeface);
		if (mApplication.isMoviesLocked()) {
            mMovies.setBackgroundResource(R.drawable.category_item_locked);
		} else if (mApplication.isMoviesSelected()) {
			mMovies.setBackgroundResource(R.drawable.category_item_pressed);
            mMoviesTrigger.set(true);
		} else {
            mMovies.setBackgroundResource(R.drawable.category_item);
			mMoviesTrigger.set(false);
		}
        mMovies.setOnClickListener(getLockedCategoriesSelectListener(mMovies, mMoviesTrigger));

		mSeries = (Button) findViewById(R.id.series);
        mSeries.setTypeface(mApplication.typeface);
		if (mApplication.isSeriesLocked()) {
            mSeries.setBackgroundResource(R.drawable.category_item_locked);
		} else if (mApplication.isSeriesSelected()) {
			mSeries.setBackgroundResource(R.drawable.category_item_pressed);
            mSeriesTrigger.set(true);
		} else {
            mSeries.setBackgroundResource(R.drawable.category_item);
			mSeriesTrigger.set(false);
		}
        mSeries.setOnClickListener(getLockedCategoriesSelectListener(mSeries, mSeriesTrigger));

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTypeface(mApplication.typeface);

		mPoints = (TextView) findViewById(R.id.pointsText);
        mPoints.setTypeface(mApplication.typeface);
		mPoints.setText(getResources().getString(R.string.points, mApplication.getPoints()));

		// The save click only starts the animation; the selection is written out in
		// onAnimationEnd, after the animation has played.
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
		animation.setAnimationListener(this);
		mSaveButton = (Button) findViewById(R.id.saveButton);
        mSaveButton.setTypeface(mApplication.typeface);
        mSaveButton.setOnClickListener(view -> {
            // Saving needs the counter to be at the cap exactly; with fewer picks a toast reports
            // the minimum instead.
            if (mSelectedCategoriesCounter == MAX_NUMBER_OF_CATEGORIES) {
                mSaveTrigger = true;
                view.startAnimation(animation);
            } else {
                Toast.makeText(getApplicationContext(), R.string.categories_min_number, Toast.LENGTH_LONG).show();
            }
        });

        // resizeUI resizes views that these calls assign, so the dialogs must be created first.
        createUnlockFailedDialog();
        createRewardedVideoDialog();
        createRewardedVideoFailedDialog();
        // Not cancellable by back or by an outside touch, so the player waits until the ad load
        // reports success or failure.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.waiting_for_video));

		resizeUI();

		final RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
		// The banner is always requested; the subscription check below only decides whether its
		// layout is visible.
		AdMobUtils.loadBannerAd(this, bannerLayout);

		if (GoogleBilling.INSTANCE.isNoAdsSubscribed()) {
			bannerLayout.setVisibility(View.GONE);
		} else {
			bannerLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Restarts the music on return only when music is enabled and not already playing, then
        // re-arms pausing for the next onPause.
        if (mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()) {
            mApplication.resumePlayingMusic();
        }
        shouldPauseMusic = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // gameMusic is checked for null before use, and the music is paused only when it is
        // playing and the exit did not clear shouldPauseMusic.
        if (mApplication.gameMusic != null) {
            if (mApplication.gameMusic.isPlaying() && shouldPauseMusic) {
                mApplication.pausedPlayingMusic();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The flag is set after super.onBackPressed, which still works because onPause runs later
        // in the lifecycle and sees the cleared flag, so the music keeps playing into the previous
        // screen.
        super.onBackPressed();
        shouldPauseMusic = false;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Releases drawables from the activity root and from each dialog root, then requests a
        // garbage collection.
        BitmapHelper.unbindDrawables(mBaseView);
		BitmapHelper.unbindDrawables(mUnlockFiledDialogLayout);
        BitmapHelper.unbindDrawables(mRewardedVideoDialogLayout);
        BitmapHelper.unbindDrawables(mRewardedVideoFailedDialogLayout);
        System.gc();
        // A dialog left showing would leak its window.
        mUnlockFiledDialog.dismiss();
        mRewardedVideoDialog.dismiss();
        mRewardedVideoFailedDialog.dismiss();
        mProgressDialog.dismiss();
	}

    @Override
    public void onAnimationStart(Animation animation) {
        // Disabled for the length of the animation so repeated taps cannot restart it;
        // onAnimationEnd enables it again.
        mSaveButton.setEnabled(false);
        mApplication.playClickSound(this, false);
    }

	@Override
	public void onAnimationEnd(Animation animation) {
        mSaveButton.setEnabled(true);
		// Only the save click sets mSaveTrigger, so any other end of this animation does nothing.
		// All fourteen triggers are written, and locked categories still have false triggers, so
		// they are stored as not selected. Music is left playing and the activity finishes.
		if (mSaveTrigger) {
			mSaveTrigger = false;
			mApplication.setCountriesSelected(mCountriesTrigger.get());
			mApplication.setCitiesSelected(mCitiesTrigger.get());
			mApplication.setRiversSelected(mRiversTrigger.get());
			mApplication.setLakesSelected(mLakesTrigger.get());
			mApplication.setSeaSelected(mSeaTrigger.get());
			mApplication.setMountainsSelected(mMountainsTrigger.get());
			mApplication.setPlantsSelected(mPlantsTrigger.get());
			mApplication.setAnimalsSelected(mAnimalsTrigger.get());
            mApplication.setSerbianNamesSelected(mSerbianNamesTrigger.get());
            mApplication.setSportsSelected(mSportsTrigger.get());
            mApplication.setFootballClubsSelected(mFootballClubsTrigger.get());
			mApplication.setBrandsSelected(mBrandsTrigger.get());
			mApplication.setMoviesSelected(mMoviesTrigger.get());
			mApplication.setSeriesSelected(mSeriesTrigger.get());
            shouldPauseMusic = false;
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

    /**
     * Registers the ad callbacks and then shows the progress dialog. A successful load or a failed
     * one dismisses the progress dialog, and a failure also opens the failure dialog. A completed
     * video adds 1000 points and refreshes the label; for example 400 points become 1400, which
     * then covers one unlock.
     */
    public void createAndLoadRewardedAd(final Activity activity) {
        UnityAdsUtils.loadRewardedAd(activity, new UnityAdsUtils.RewardedAdListener() {
            @Override
            public void onAdLoaded() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onAdFailedToLoad() {
                mProgressDialog.dismiss();
                openRewardedVideoFailedDialog();
            }

            @Override
            public void onAdShowCompleted() {
                mApplication.increasePoints(1000);
                mPoints.setText(getResources().getString(R.string.points, mApplication.getPoints()));
                Toast.makeText(getApplicationContext(), R.string.points_rewarded, Toast.LENGTH_SHORT).show();
            }
        });

        mProgressDialog.show();
    }

    /**
     * Builds the unlock-failed dialog once. Both of its buttons start the same animation object,
     * and the win-points and back flags record which button was pressed.
     */
    private void createUnlockFailedDialog() {
		mUnlockFiledDialog = new Dialog(this, R.style.DialogCustomTheme);
		mUnlockFiledDialog.setContentView(R.layout.dialog_unlock_failed);
		mUnlockFiledDialogLayout = (RelativeLayout) mUnlockFiledDialog.findViewById(R.id.rootLayout);
        mUnlockFiledDialogTitle = (TextView) mUnlockFiledDialog.findViewById(R.id.dialogTitle);
        mUnlockFiledDialogTitle.setTypeface(mApplication.typeface);
		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mWinPointsButton.setEnabled(false);
                mBackButton.setEnabled(false);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mWinPointsButton.setEnabled(true);
                mBackButton.setEnabled(true);
				// Win-points closes this dialog and moves on to the rewarded video offer; back
				// only closes it and returns to the list.
				if (mWinPointsTrigger) {
					mWinPointsTrigger = false;
					mUnlockFiledDialog.dismiss();
                    openRewardedVideoDialog();
				}
				if (mBackTrigger) {
					mBackTrigger = false;
					mUnlockFiledDialog.dismiss();
				}
			}
		});
		mWinPointsButton = (Button) mUnlockFiledDialog.findViewById(R.id.winPointsButton);
        mWinPointsButton.setOnClickListener(view -> {
            mWinPointsTrigger = true;
            view.startAnimation(animation);
        });
        mWinPointsButton.setTypeface(mApplication.typeface);
        mBackButton = (Button) mUnlockFiledDialog.findViewById(R.id.backButton);
        mBackButton.setOnClickListener(view -> {
            mBackTrigger = true;
            view.startAnimation(animation);
        });
        mBackButton.setTypeface(mApplication.typeface);
    }

	/**
	 * Clears both pending flags and enables both buttons before showing, so each opening starts
	 * with no pending action and with clickable buttons.
	 */
	private void openUnlockFiledDialog() {
		mWinPointsTrigger = false;
        mBackTrigger = false;
		mWinPointsButton.setEnabled(true);
        mBackButton.setEnabled(true);
		mUnlockFiledDialog.show();
	}

	/**
	 * Builds the rewarded video offer dialog. When the OK animation ends, the dialog closes and
	 * the ad load starts with this activity as host.
	 */
	private void createRewardedVideoDialog() {
        mRewardedVideoDialog = new Dialog(this, R.style.DialogCustomTheme);
        mRewardedVideoDialog.setContentView(R.layout.dialog_rewarded_video);
        mRewardedVideoDialogLayout = (RelativeLayout) mRewardedVideoDialog.findViewById(R.id.rootLayout);
        mRewardedVideoDialogTitle = (TextView) mRewardedVideoDialogLayout.findViewById(R.id.dialogTitle);
        mRewardedVideoDialogTitle.setTypeface(mApplication.typeface);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mOkButton.setEnabled(false);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty implementation
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mOkButton.setEnabled(true);
                mRewardedVideoDialog.dismiss();
                createAndLoadRewardedAd(CategoriesActivity.this);
            }
        });
        mOkButton = (Button) mRewardedVideoDialog.findViewById(R.id.okButton);
        mOkButton.setOnClickListener(view -> view.startAnimation(animation));
        mOkButton.setTypeface(mApplication.typeface);
    }

    /**
     * Enables OK again before showing, in case it was left disabled by an earlier animation.
     */
    private void openRewardedVideoDialog() {
        mOkButton.setEnabled(true);
        mRewardedVideoDialog.show();
    }

    /**
     * Builds the failure dialog, whose OK animation only closes it.
     */
    private void createRewardedVideoFailedDialog() {
        mRewardedVideoFailedDialog = new Dialog(this, R.style.DialogCustomTheme);
        mRewardedVideoFailedDialog.setContentView(R.layout.dialog_rewarded_video_failed);
        mRewardedVideoFailedDialogLayout = (RelativeLayout) mRewardedVideoFailedDialog.findViewById(R.id.rootLayout);
        mRewardedVideoFailedDialogTitle = (TextView) mRewardedVideoFailedDialog.findViewById(R.id.dialogTitle);
        mRewardedVideoFailedDialogTitle.setTypeface(mApplication.typeface);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mOkButton1.setEnabled(false);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // Empty implementation
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mOkButton1.setEnabled(true);
                mRewardedVideoFailedDialog.dismiss();
            }
        });
        mOkButton1 = (Button) mRewardedVideoFailedDialog.findViewById(R.id.okButton);
        mOkButton1.setOnClickListener(view -> view.startAnimation(animation));
        mOkButton1.setTypeface(mApplication.typeface);
    }

    /**
     * Enables OK again before showing, the same way as for the offer dialog.
     */
    private void openRewardedVideoFailedDialog() {
        mOkButton1.setEnabled(true);
        mRewardedVideoFailedDialog.show();
    }

	/**
	 * Scales the category list and each dialog layout as views, and the buttons and titles by
	 * width, through ResizeHelper; the dialog views must already exist here.
	 */
	private void resizeUI() {
		ResizeHelper.resizeView(getApplication(), mCategoriesList);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mCountries);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mCities);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mRivers);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mLakes);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mSea);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mMountains);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mPlants);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mAnimals);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSerbianNames);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mSports);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mFootballClubs);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mBrands);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mMovies);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mSeries);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mSaveButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTitle);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mPoints);
		ResizeHelper.resizeView(getApplication(), mUnlockFiledDialogLayout);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mUnlockFiledDialogTitle);
		ResizeHelper.resizeTextViewByWidth(getApplication(), mWinPointsButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mBackButton);
        ResizeHelper.resizeView(getApplication(), mRewardedVideoDialogLayout);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mRewardedVideoDialogTitle);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mOkButton);
        ResizeHelper.resizeView(getApplication(), mRewardedVideoFailedDialogLayout);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mRewardedVideoFailedDialogTitle);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mOkButton1);
	}

	/**
	 * Returns the toggle listener for categories that cannot be locked. Deselecting is always
	 * allowed and lowers the counter. Selecting is allowed only below the cap, otherwise a limit
	 * toast is shown. Example: at 7, tapping a selected category gives 6, tapping an unselected
	 * one gives 7, and tapping a third shows the toast.
	 */
	private View.OnClickListener getCategoriesSelectListener(final Button button, final AtomicBoolean trigger) {
        return view -> {
            if (trigger.get()) {
                trigger.set(false);
                button.setBackgroundResource(R.drawable.category_item);
                mSelectedCategoriesCounter -= 1;
                mApplication.playClickSound(view.getContext(), false);
            } else {
                if (mSelectedCategoriesCounter < MAX_NUMBER_OF_CATEGORIES) {
                    trigger.set(true);
                    button.setBackgroundResource(R.drawable.category_item_pressed);
                    mSelectedCategoriesCounter += 1;
                    mApplication.playClickSound(view.getContext(), false);
                } else {
					Toast.makeText(getApplicationContext(), R.string.categories_limit, Toast.LENGTH_LONG).show();
				}
			}
		};
	}

    /**
     * Returns the listener for categories that can be locked. Deselecting works the same way as in
     * getCategoriesSelectListener. Otherwise the button id selects the matching locked flag from
     * the application, and the tap either attempts an unlock or selects the category under the
     * same cap.
     */
    private View.OnClickListener getLockedCategoriesSelectListener(final Button button, final AtomicBoolean trigger) {
        return view -> {
            if (trigger.get()) {
                trigger.set(false);
                button.setBackgroundResource(R.drawable.category_item);
                mSelectedCategoriesCounter -= 1;
                mApplication.playClickSound(view.getContext(), false);
            } else {
                // Starts as locked, so an id missing from the chain below takes the locked path.
                boolean isCategoryLocked = true;
                final int id = button.getId();
                if (id == R.id.serbianNames) {
                    isCategoryLocked = mApplication.isSerbianNamesLocked();
                } else if (id == R.id.sports) {
                    isCategoryLocked = mApplication.isSportsLocked();
                } else if (id == R.id.footballClubs) {
                    isCategoryLocked = mApplication.isFootballClubsLocked();
                } else if (id == R.id.brands) {
                    isCategoryLocked = mApplication.isBrandsLocked();
                } else if (id == R.id.movies) {
                    isCategoryLocked = mApplication.isMoviesLocked();
                } else if (id == R.id.series) {
                    isCategoryLocked = mApplication.isSeriesLocked();
                }
                // Unlocking with enough points sets the category's locked flag to false, deducts
                // the price, refreshes the label and shows the plain background, but leaves the
                // trigger false; a second tap selects it. Example: with 1200 points an unlock
                // leaves 200. Below 1000 points the unlock-failed dialog opens instead.
                if (isCategoryLocked) {
                    if (mApplication.getPoints() >= CATEGORIES_UNLOCK_POINTS) {
                        if (id == R.id.serbianNames) {
                            mApplication.setSerbianNamesLocked(false);
                        } else if (id == R.id.sports) {
                            mApplication.setSportsLocked(false);
                        } else if (id == R.id.footballClubs) {
                            mApplication.setFootballClubsLocked(false);
                        } else if (id == R.id.brands) {
                            mApplication.setBrandsLocked(false);
                        } else if (id == R.id.movies) {
                            mApplication.setMoviesLocked(false);
                        } else if (id == R.id.series) {
                            mApplication.setSeriesLocked(false);
                        }
                        mApplication.decreasePoints(CATEGORIES_UNLOCK_POINTS);
                        mPoints.setText(getString(R.string.points, mApplication.mPoints));
                        button.setBackgroundResource(R.drawable.category_item);
                        mApplication.playUnlockSound(view.getContext());
                    } else {
                        openUnlockFiledDialog();
                    }
                } else {
                    // An unlocked category is selected under the same cap as the other categories,
                    // with the same limit toast when the cap is reached.
                    if (mSelectedCategoriesCounter < MAX_NUMBER_OF_CATEGORIES) {
                        trigger.set(true);
                        button.setBackgroundResource(R.drawable.category_item_pressed);
                        mSelectedCategoriesCounter += 1;
                        mApplication.playClickSound(view.getContext(), false);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.categories_limit, Toast.LENGTH_LONG).show();
                    }
				}
			}
		};
	}
}
