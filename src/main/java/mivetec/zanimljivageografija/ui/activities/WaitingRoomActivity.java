/*
 * Shows an online lobby whose seats fill as players join, then hands off to the online game
 * screen. onCreate reads the opponent count from the intent and hides unused seats. It then
 * registers as a GameRoomListener and asks the repository for a room sized for the opponents plus
 * the local player. Repository callbacks refresh the seats or react to status changes. The Start
 * and Leave buttons act only after their shared click animation ends, using trigger flags to tell
 * which one was pressed. startGame is guarded, so the room-status callback and the Start button
 * together open the game screen at most once.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.ads.AdMobUtils;
import mivetec.zanimljivageografija.billing.GoogleBilling;
import mivetec.zanimljivageografija.di.AppModule;
import mivetec.zanimljivageografija.helpers.BitmapHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.OnlineMultiPlayerRepository;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameConfiguration;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameRoomListener;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameStatus;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Player;

public class WaitingRoomActivity extends Activity implements Animation.AnimationListener,
        GameRoomListener {

    /**
     * Intent extra key for how many opponents to wait for. A missing bundle or missing key falls
     * back to 1.
     */
    public static final String OPPONENT_NUMBER = "OPPONENT_NUMBER";

    private MyApplication mApplication;

    private View mBaseView;

    private Button mStartButton;
    private Button mLeaveButton;
    private Animation mButtonAnimation;

    /**
     * Sets the minimum opponent count that enables Start, which seat rows get hidden, and the room
     * size requested (this value plus one).
     */
    private int mOpponentNumber;

    private TextView mTitle;

    private ImageView mPlayer1Avatar;
    private TextView mPlayer1Name;
    private ImageView mPlayer2Avatar;
    private TextView mPlayer2Name;
    private ImageView mPlayer3Avatar;
    private TextView mPlayer3Name;
    private ImageView mPlayer4Avatar;
    private TextView mPlayer4Name;

    private final OnlineMultiPlayerRepository onlineMultiPlayer = AppModule.provideOnlineMultiPlayerRepository();

    /**
     * Both buttons share one animation and listener, so a click only sets its trigger and
     * onAnimationEnd consumes it.
     */
    private boolean mStartTrigger = false;
    private boolean mLeaveTrigger = false;
    /**
     * Cleared whenever the screen is left through back, leave or game start, so onPause keeps
     * music playing into the next screen. onResume sets it again.
     */
    private boolean shouldPauseMusic = true;
    /**
     * Guards startGame, which can be reached from both the Start button and a GAME_IN_PROGRESS
     * status.
     */
    private boolean gameStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_room);

        mApplication = ((MyApplication) getApplication());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mOpponentNumber = extras.getInt(OPPONENT_NUMBER, 1);
        } else {
            mOpponentNumber = 1;
        }

        mBaseView = findViewById(R.id.rootLayout);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setTypeface(mApplication.typeface);

        mPlayer1Avatar = (ImageView) findViewById(R.id.player1Avatar);

        mPlayer1Name = (TextView) findViewById(R.id.player1Name);
        mPlayer1Name.setTypeface(mApplication.typeface);

        mPlayer2Avatar = (ImageView) findViewById(R.id.player2Avatar);

        mPlayer2Name = (TextView) findViewById(R.id.player2Name);
        mPlayer2Name.setTypeface(mApplication.typeface);

        mPlayer3Avatar = (ImageView) findViewById(R.id.player3Avatar);

        mPlayer3Name = (TextView) findViewById(R.id.player3Name);
        mPlayer3Name.setTypeface(mApplication.typeface);

        mPlayer4Avatar = (ImageView) findViewById(R.id.player4Avatar);

        mPlayer4Name = (TextView) findViewById(R.id.player4Name);
        mPlayer4Name.setTypeface(mApplication.typeface);

        mButtonAnimation = AnimationUtils.loadAnimation(this,
                R.anim.button_animation);
        mButtonAnimation.setAnimationListener(this);

        mStartButton = (Button) findViewById(R.id.startButton);
        mStartButton.setOnClickListener(view -> {
            mStartTrigger = true;
            view.startAnimation(mButtonAnimation);
        });
        mStartButton.setTypeface(mApplication.typeface);
        // Start stays dimmed and disabled until updateRoom counts enough opponents.
        mStartButton.setAlpha(0.5f);
        mStartButton.setEnabled(false);

        mLeaveButton = (Button) findViewById(R.id.leaveButton);
        mLeaveButton.setOnClickListener(view -> {
            mLeaveTrigger = true;
            view.startAnimation(mButtonAnimation);
        });
        mLeaveButton.setTypeface(mApplication.typeface);

        LinearLayout player3Layout = (LinearLayout) findViewById(R.id.player3Layout);
        LinearLayout player4Layout = (LinearLayout) findViewById(R.id.player4Layout);
        // Rows past the opponent count are hidden. With 1 opponent, rows 3 and 4 are hidden, and
        // with 2, row 4 is hidden. Any other value leaves all rows shown, and row 1 is never
        // hidden.
        switch (mOpponentNumber) {
            case 2:
                player4Layout.setVisibility(View.GONE);
                break;
            case 1:
                player3Layout.setVisibility(View.GONE);
                player4Layout.setVisibility(View.GONE);
                break;
        }

        // Runs before the room search, so the seats first reflect whatever opponents the
        // repository already reports.
        updateRoom();

        resizeUI();

        // Add activity as a listener of room status changes
        onlineMultiPlayer.addGameRoomLister(this);
        // Find suitable game room
        onlineMultiPlayer.findGameRoom(mOpponentNumber + 1);

        // The banner is loaded either way and only its visibility depends on the no-ads
        // subscription.
        RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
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
        // Music restarts only when it is enabled and not already playing, such as after a pause
        // triggered by this screen.
        if (mApplication.isMusicEnabled() && !mApplication.isMusicPlaying()) {
            mApplication.resumePlayingMusic();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        shouldPauseMusic = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music is paused only if shouldPauseMusic is still set, so leaving through the lobby's
        // own exits keeps music running.
        if (mApplication.gameMusic != null
                && mApplication.gameMusic.isPlaying() && shouldPauseMusic)
            mApplication.pausedPlayingMusic();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity, but onPause runs only after this method returns, so
        // clearing shouldPauseMusic afterwards still takes effect.
        super.onBackPressed();
        onlineMultiPlayer.leaveRoom();
        shouldPauseMusic = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Remove activity as a listener of room status changes
        onlineMultiPlayer.removeGameRoomLister(this);
        // Clean up UI resources
        BitmapHelper.unbindDrawables(mBaseView);
        System.gc();
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Disabling both buttons while the animation runs stops a second tap from restarting it or
        // setting the other trigger.
        mStartButton.setEnabled(false);
        mLeaveButton.setEnabled(false);
        mApplication.playClickSound(this, false);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mStartButton.setEnabled(true);
        mLeaveButton.setEnabled(true);

        // Because the buttons are disabled during the animation, normally only one trigger is set
        // at a time.
        if (mStartTrigger) {
            mStartTrigger = false;
            startGame();
        }
        if (mLeaveTrigger) {
            mLeaveTrigger = false;
            onlineMultiPlayer.leaveRoom();
            shouldPauseMusic = false;
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void resizeUI() {
        ResizeHelper.resizeTextViewByWidth(getApplication(), mTitle);

        ResizeHelper.resizeView(getApplication(), mPlayer1Avatar);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mPlayer1Name);

        ResizeHelper.resizeView(getApplication(), mPlayer2Avatar);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mPlayer2Name);

        ResizeHelper.resizeView(getApplication(), mPlayer3Avatar);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mPlayer3Name);

        ResizeHelper.resizeView(getApplication(), mPlayer4Avatar);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mPlayer4Name);

        ResizeHelper.resizeTextViewByWidth(getApplication(), mStartButton);
        ResizeHelper.resizeTextViewByWidth(getApplication(), mLeaveButton);
    }

    /**
     * Resets seats 2 to 4 to the empty-seat text, then puts each opponent in the first seat still
     * showing that text. For example, opponents A and B go to seats 2 and 3, and seat 4 stays
     * empty. Any opponent beyond the third finds no empty seat and is not shown.
     */
    private void updateRoom() {
        // Refresh the grid with latest set of players
        mPlayer2Name.setText(getString(R.string.empty_seat));
        mPlayer2Avatar.setBackgroundResource(R.drawable.empty_seat);
        mPlayer3Name.setText(getString(R.string.empty_seat));
        mPlayer3Avatar.setBackgroundResource(R.drawable.empty_seat);
        mPlayer4Name.setText(getString(R.string.empty_seat));
        mPlayer4Avatar.setBackgroundResource(R.drawable.empty_seat);

        // The size check below enables Start once enough opponents are present. With 2 needed, one
        // opponent keeps Start dimmed at 0.5 alpha, while two or more make it fully opaque and
        // enabled.
        List<Player> opponents = onlineMultiPlayer.getOpponents();

        for (Player player : opponents) {
            if (mPlayer2Name.getText().equals(getString(R.string.empty_seat))) {
                mPlayer2Name.setText(player.getName());
                mPlayer2Avatar.setBackgroundResource(R.drawable.player_avatar);
            } else if (mPlayer3Name.getText()
                    .equals(getString(R.string.empty_seat))) {
                mPlayer3Name.setText(player.getName());
                mPlayer3Avatar.setBackgroundResource(R.drawable.player_avatar);
            } else if (mPlayer4Name.getText()
                    .equals(getString(R.string.empty_seat))) {
                mPlayer4Name.setText(player.getName());
                mPlayer4Avatar.setBackgroundResource(R.drawable.player_avatar);
            }
        }

        // Enable "Start" button if correct number of players available
        if (opponents.size() >= mOpponentNumber) {
            mStartButton.setAlpha(1f);
            mStartButton.setEnabled(true);
        } else {
            mStartButton.setAlpha(0.5f);
            mStartButton.setEnabled(false);
        }
    }

    /**
     * The game-phase callbacks below have no effect in the lobby.
     */
    @Override
    public void onInitialGameSetup(GameConfiguration gameConfiguration) {
    }

    @Override
    public void onFirstConfirmed(Player player) {
    }

    @Override
    public void onRoomStatusChanged(GameStatus status) {
        // GAME_IN_PROGRESS opens the game screen even if this player never pressed Start.
        // FAIL_TO_FIND_ROOM shows a toast and closes the lobby, and all other statuses are
        // ignored.
        switch (status) {
            case GAME_IN_PROGRESS:
                shouldPauseMusic = false;
                startGame();
                break;
            case FAIL_TO_FIND_ROOM:
                Toast.makeText(getApplicationContext(), R.string.game_room_close_message, Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAllAnswersSubmitted(Map<String, ? extends List<String>> answers) {
    }

    @Override
    public void onPlayerEnteredRoom(Player player) {
        // Joins and leaves both rebuild every seat from the repository's current opponent list
        // rather than editing a single seat.
        updateRoom();
    }

    @Override
    public void onPlayerLeftRoom(Player player) {
        updateRoom();
    }

    @Override
    public void onRoomClose() {
        // Closing the lobby here skips leaveRoom and leaves shouldPauseMusic set, so onPause may
        // pause the music.
        finish();
    }

    /**
     * The first call launches OnlineMultiPlayerActivity and finishes the lobby, and later calls
     * return immediately. Clearing shouldPauseMusic first keeps music playing across the hand-off.
     */
    private void startGame() {
        if (gameStarted) return;
        gameStarted = true;
        shouldPauseMusic = false;

        Intent playerIntent = new Intent(this, OnlineMultiPlayerActivity.class);
        startActivity(playerIntent);

        finish();
    }

}
