/*
 * Runs a two-device game over Bluetooth on top of PlayerActivity's round logic. Each side keeps a
 * game status in the shared BluetoothHelper that names the next message it expects, and
 * messageReceived ignores any other message. This turns setup, round confirmation and new-round
 * requests into handshakes, where the side that acts second starts the next step. The server sends
 * the timer, letters and category order, and the client adopts them. Once both point sets are
 * known, endRound doubles uncontested categories and shows totals. gameOver notifies the peer and
 * records the result against the opponent's device address.
 */
package mivetec.zanimljivageografija.ui.activities;

import static mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothGameMessage.*;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothGameListener;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothGameMessage;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothHelper;
import mivetec.zanimljivageografija.helpers.bluetoothhelper.BluetoothPermissionRequestedListener;
import mivetec.zanimljivageografija.repositories.score.ScoreRepository;
import mivetec.zanimljivageografija.room.scoretable.Score;
import mivetec.zanimljivageografija.ui.dialogs.GameOverDialog;
import mivetec.zanimljivageografija.ui.dialogs.WaitingDialog;

public class LocalMultiPlayerActivity extends PlayerActivity implements BluetoothGameListener, BluetoothPermissionRequestedListener
{

    /**
     * Once either side confirms and more than this many milliseconds remain, the round clock is
     * replaced by a 10-second countdown.
     */
    private static final long AFTER_CONFIRMED_TIME      = 10000L;
    /**
     * Opponent's running total, increased in calculateWonPoints and shown next to
     * mTotalPointsScored at each round end.
     */
    private              int  mOpponentTotalPointsScored;
    /**
     * Opponent's per-category points for the current round; each received CONFIRM_MESSAGE replaces
     * it, and it is indexed in step with mWonPoints.
     */
    private              int[]                 mOpponentWonPoints = new int[7];
    private              BluetoothHelper       mBluetoothHelper;
    /**
     * Created in gameSetup, so it is null until the setup handshake completes; gameOver checks for
     * that.
     */
    private              CountDownTimer        mRoundLeftoverTimer;
    /**
     * mConfirmed marks that this side has sent its points for the round, mGameOver lets gameOver
     * run once, and mNewRound marks that this side has already asked for the next round.
     */
    private              boolean               mConfirmed,
                                               mGameOver,
                                               mNewRound;
    private              WaitingDialog         mWaitingDialog;
    private              GameOverDialog        mGameOverDialog;
    private              TextView              mPointsTextView,
                                               mMyPointsNumberTextView,
                                               mOpponentPointsNumber;
    private              ImageView             mSparkleEffectImageView;
    /**
     * This side's per-category points for the round, set in onPointsCalculated and then doubled in
     * place by calculateWonPoints.
     */
    private              int[]                 mWonPoints = new int[7];

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_local_multi_player);

        initialise();

        resizeUI();

        // Each callback passed to showMessage clears its flag in the application, so once it has
        // run the hint is not shown again.
        if (mApplication.getShowMultiAnswerHint()) {
            showMessage(
                    getString(R.string.multiple_answers_by_category_hint),
                    () -> ((MyApplication) getApplication()).setShowMultiAnswerHint(false));
        }

        if (mApplication.getShowMultiplayerPointsHint()) {
            showMessage(
                    getString(R.string.multiplayer_points_hint),
                    () -> ((MyApplication) getApplication()).setShowMultiplayerPointsHint(false));
        }

        // Both listeners are registered before the game thread starts; if the thread cannot start,
        // the activity closes without sending or awaiting setup.
        mBluetoothHelper = BluetoothHelper.getInstance();
        mBluetoothHelper.addBluetoothGameListener(this);
        mBluetoothHelper.addBluetoothPermissionRequestedListener(this);
        if (!mBluetoothHelper.startBluetoothGameThread()) {
            finish();
            return;
        }

        // The server proposes the game settings and then waits for the client's confirmation,
        // while the client only waits for the proposal; both sides then move to CONFIRM_MESSAGE.
        if (mBluetoothHelper.isBluetoothServerSide()) {
            mBluetoothHelper.sendMessage(new BluetoothGameMessage(
                    INITIAL_GAME_SETUP_MESSAGE, mTimerDuration, mLetters, mCategorySequence));
            mBluetoothHelper.setGameStatus(INITIAL_GAME_SETUP_MESSAGE_CONFIRMATION);
        } else {
            mBluetoothHelper.setGameStatus(INITIAL_GAME_SETUP_MESSAGE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the game thread and unregisters both listeners so this destroyed activity gets no
        // further callbacks.
        if (mBluetoothHelper != null) {
            mBluetoothHelper.stopBluetoothGameThread();
            mBluetoothHelper.removeBluetoothGameListener(this);
            mBluetoothHelper.removeBluetoothPermissionRequestedListener(this);
        }
    }

    @Override
    protected void onConfirmButton()
    {
        // The waiting dialog stays up until newRound or endRound dismisses it.
        mWaitingDialog.show();
        // The first confirmation with more than 10 s left swaps the round timer for the leftover
        // timer. This matches what the opponent's side does when this side's CONFIRM_MESSAGE
        // arrives.
        if (!mConfirmed && (mLeftTime > AFTER_CONFIRMED_TIME)) {
            mRoundTimer.cancel();
            mRoundLeftoverTimer.start();
        }
        confirm();
    }

    @Override
    protected void onYesButton()
    {
        mWaitingDialog.show();

        // Repeated taps are ignored until endRound clears mNewRound.
        if (mNewRound) {
            return;
        }
        mNewRound = true;

        mBluetoothHelper.sendMessage(new BluetoothGameMessage(NEW_ROUND_MESSAGE));
        // If the opponent's NEW_ROUND_MESSAGE has already arrived, the status is
        // NEW_ROUND_MESSAGE_CONFIRMATION and this tap completes the handshake. Otherwise the round
        // starts when messageReceived gets the request.
        if (mBluetoothHelper.getGameStatus() == NEW_ROUND_MESSAGE_CONFIRMATION) {
            newRound();
            mBluetoothHelper.setGameStatus(CONFIRM_MESSAGE);
        }
    }

    @Override
    protected void onNoButton()
    {
        gameOver();
    }

    @Override
    protected void onBackButton()
    {
        gameOver();
    }

    @Override
    public void messageReceived(final BluetoothGameMessage message)
    {
        if (message == null) {
            return;
        }

        // GAME_OVER is handled before the status filter, so the peer can end the game from any
        // state.
        if (message.getMessageType() == GAME_OVER_MESSAGE) {
            gameOver();
        }

        // Any message other than the expected one is dropped, e.g. a CONFIRM_MESSAGE arriving
        // after the status has moved to NEW_ROUND_MESSAGE.
        if (mBluetoothHelper.getGameStatus() != message.getMessageType()) {
            return;
        }

        switch (message.getMessageType()) {
            // Client side: it acknowledges, adopts the server's timer, letters and category order,
            // and starts round one.
            case INITIAL_GAME_SETUP_MESSAGE: {
                mBluetoothHelper.sendMessage(
                        new BluetoothGameMessage(INITIAL_GAME_SETUP_MESSAGE_CONFIRMATION));
                mTimerDuration = message.getTime();
                mLetters = message.getLetters();
                mCategorySequence = message.getCategorySequence();
                gameSetup();
                newRound();
                mBluetoothHelper.setGameStatus(CONFIRM_MESSAGE);
                break;
            }
            // Server side: the client has adopted the settings sent from onCreate, so round one
            // starts here too.
            case INITIAL_GAME_SETUP_MESSAGE_CONFIRMATION: {
                gameSetup();
                newRound();
                mBluetoothHelper.setGameStatus(CONFIRM_MESSAGE);
                break;
            }
            // If this side has already confirmed, both point sets are now known and the round
            // ends. Otherwise the opponent was first, so this side's clock is shortened and the
            // round ends later in onPointsCalculated.
            case CONFIRM_MESSAGE: {
                mOpponentWonPoints = message.getPointsByCategory();
                if (mConfirmed) {
                    endRound();
                    mBluetoothHelper.setGameStatus(NEW_ROUND_MESSAGE);
                } else {
                    if (mLeftTime > AFTER_CONFIRMED_TIME) {
                        mRoundTimer.cancel();
                        mRoundLeftoverTimer.start();
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.anonymous_opponent_has_cofirmed),
                                Toast.LENGTH_LONG).show();
                    }
                    mBluetoothHelper.setGameStatus(CONFIRM_MESSAGE_CONFIRMATION);
                }
                break;
            }
            // Mirror of onYesButton: start the round if this side has also asked, otherwise record
            // that the opponent's request is waiting.
            case NEW_ROUND_MESSAGE: {
                if (mNewRound) {
                    newRound();
                    mBluetoothHelper.setGameStatus(CONFIRM_MESSAGE);
                } else {
                    mBluetoothHelper.setGameStatus(NEW_ROUND_MESSAGE_CONFIRMATION);
                }
                break;
            }
        }
    }

    @Override
    protected void initialiseUiComponents()
    {
        super.initialiseUiComponents();

        mPointsTextView = findViewById(R.id.pointsText);
        mPointsTextView.setTypeface(mApplication.typeface);
        mPointsTextView.setVisibility(View.GONE);

        mMyPointsNumberTextView = findViewById(R.id.myPointsNumber);
        mMyPointsNumberTextView.setTypeface(mApplication.typeface);
        mMyPointsNumberTextView.setVisibility(View.GONE);

        mOpponentPointsNumber = findViewById(R.id.opponentPointsNumber);
        mOpponentPointsNumber.setTypeface(mApplication.typeface);
        mOpponentPointsNumber.setVisibility(View.GONE);

        mSparkleEffectImageView = findViewById(R.id.sparkleEffect);
        mSparkleEffectImageView.setVisibility(View.GONE);
    }

    @Override
    protected void initialiseDialogs()
    {
        super.initialiseDialogs();

        mWaitingDialog = new WaitingDialog(this);
        mGameOverDialog = new GameOverDialog(this);
    }

    @Override
    protected void resizeUI()
    {
        super.resizeUI();

        ResizeHelper.resizeTextViewByHeight(getApplication(), mPointsTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mMyPointsNumberTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mOpponentPointsNumber);
        ResizeHelper.resizeView(getApplication(), mSparkleEffectImageView);
    }

    @Override
    protected void gameSetup()
    {
        super.gameSetup();

        // Ticks once a second over 10 s; e.g. 9500 ms left gives minutes 0 and seconds 9, which is
        // shown as "00:09".
        mRoundLeftoverTimer = new CountDownTimer(AFTER_CONFIRMED_TIME, 1000L) {
            @Override
            public void onTick(long millisUntilFinished)
            {
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(minutes);
                String text = "0" + minutes + ":" + ((seconds >= 10) ? seconds : "0" + seconds);
                mTimerTextView.setText(text);
            }

            @Override
            public void onFinish()
            {
                // Running out of time forces a confirmation with whatever answers have been
                // entered.
                mTimerTextView.setText(R.string.zero_time);
                confirm();
            }
        };
    }

    @Override
    protected void confirm()
    {
        // Once onPointsCalculated has set mConfirmed, a later tap or the leftover timer finishing
        // does not confirm again.
        if (mConfirmed) {
            return;
        }
        super.confirm();
    }

    @Override
    protected void onPointsCalculated(int[] wonPoints)
    {
        mWonPoints = wonPoints;

        // If the opponent's CONFIRM_MESSAGE arrived first, the status is already
        // CONFIRM_MESSAGE_CONFIRMATION and the round ends right here.
        mBluetoothHelper.sendMessage(new BluetoothGameMessage(CONFIRM_MESSAGE, mWonPoints));

        mConfirmed = true;
        if (mBluetoothHelper.getGameStatus() == CONFIRM_MESSAGE_CONFIRMATION) {
            endRound();
            mBluetoothHelper.setGameStatus(NEW_ROUND_MESSAGE);
        }
    }

    @Override
    protected void newRound()
    {
        super.newRound();

        // Clears the round's confirmation, hides the result views, and shows the letter and timer
        // again.
        mConfirmed = false;

        mPointsTextView.setVisibility(View.GONE);
        mMyPointsNumberTextView.setVisibility(View.GONE);
        mOpponentPointsNumber.setVisibility(View.GONE);
        mSparkleEffectImageView.setVisibility(View.GONE);

        mSparkleEffectImageView.setVisibility(View.GONE);

        mLetterTextView.setVisibility(View.VISIBLE);
        mTimerTextView.setVisibility(View.VISIBLE);

        mWaitingDialog.dismiss();
    }

    @Override
    protected void endRound()
    {
        // Stops the 10-second countdown so its onFinish cannot confirm after the round has ended.
        mRoundLeftoverTimer.cancel();

        // Doubling is applied before super.endRound, so showWonPoints receives the doubled
        // per-category values.
        calculateWonPoints();

        super.endRound();

        showWonPoints(mWonPoints);

        // After round 30 this side stops listening for game messages. Otherwise mNewRound is
        // cleared so the Yes button can request another round.
        if (mRoundNumber == 30) {
            mBluetoothHelper.removeBluetoothGameListener(this);
        } else {
            mNewRound = false;
        }

        mPointsTextView.setVisibility(View.VISIBLE);

        mMyPointsNumberTextView.setText(String.valueOf(mTotalPointsScored));
        mMyPointsNumberTextView.setVisibility(View.VISIBLE);

        mOpponentPointsNumber.setText(String.valueOf(mOpponentTotalPointsScored));
        mOpponentPointsNumber.setVisibility(View.VISIBLE);

        mSparkleEffectImageView.setVisibility(View.VISIBLE);

        mLetterTextView.setVisibility(View.GONE);
        mTimerTextView.setVisibility(View.GONE);

        mWaitingDialog.dismiss();
    }

    @Override
    protected void gameOver()
    {
        // Reached from the No and back buttons and from a received GAME_OVER_MESSAGE; the flag
        // makes the body run only once.
        if (mGameOver) {
            return;
        }
        mGameOver = true;

        if (mRoundLeftoverTimer != null) {
            mRoundLeftoverTimer.cancel();
        }

        super.gameOver();

        mBluetoothHelper.sendMessage(new BluetoothGameMessage(GAME_OVER_MESSAGE));
        mBluetoothHelper.stopBluetoothGameThread();

        mWaitingDialog.dismiss();
        // The result is stored through ScoreRepository.incrementScore, keyed by the opponent's
        // Bluetooth device address.
        Score score = getScore(
                mBluetoothHelper.getRemoteDeviceAddress(), mTotalPointsScored, mOpponentTotalPointsScored);
        saveScore(score);
        mGameOverDialog.show(score);
    }

    @Override
    public void onBluetoothPermissionRequested() {
        // Without Bluetooth permission the game thread cannot run, so the player is told and the
        // activity closes.
        Toast.makeText(getApplicationContext(), R.string.no_bluetooth_permission, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onLocationPermissionRequested() {

    }

    /**
     * Builds a one-game Score: a higher total counts a win, a lower one a loss, and a tie records
     * one win and one loss together.
     */
    private Score getScore(String opponentMacAddress, int myPoints, int oponentPoints)
    {
        Score score = new Score(opponentMacAddress);
        if (myPoints > oponentPoints) {
            score.setWins(1);
        } else if (myPoints < oponentPoints) {
            score.setLosses(1);
        } else {
            score.setWins(1);
            score.setLosses(1);
        }
        return score;
    }

    private void saveScore(Score score)
    {
        new ScoreRepository(getApplication()).incrementScore(score);
    }

    /**
     * Example: mine 10 and opponent 0 gives mine 20; mine 0 and opponent 5 gives opponent 10; both
     * 0 stay 0. The second check reads the already updated value of mine, so the opponent's points
     * double only when mine are still zero.
     */
    private void calculateWonPoints()
    {
        // Points in a category are doubled when the other player scored nothing there
        for (int i = 0; i < mWonPoints.length; i++) {
            int myPoints = mWonPoints[i];
            int opponentsPoints = mOpponentWonPoints[i];
            if (opponentsPoints == 0) {
                mWonPoints[i] = myPoints * 2;
            }
            if (mWonPoints[i] == 0) {
                mOpponentWonPoints[i] = opponentsPoints * 2;
            }

        }
        // This round's doubled points are added to both running totals.
        mTotalPointsScored += calculateAllPoints(mWonPoints);
        mOpponentTotalPointsScored += calculateAllPoints(mOpponentWonPoints);
    }

}
