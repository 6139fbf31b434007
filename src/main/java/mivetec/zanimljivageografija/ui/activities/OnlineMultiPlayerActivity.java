package mivetec.zanimljivageografija.ui.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.di.AppModule;
import mivetec.zanimljivageografija.helpers.CategoryHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.OnlineMultiPlayerRepository;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameConfiguration;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameRoomListener;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.GameStatus;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Player;
import mivetec.zanimljivageografija.room.categoryanswers.Category;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswer;
import mivetec.zanimljivageografija.room.scoretable.Score;
import mivetec.zanimljivageografija.ui.dialogs.GameOverDialog;
import mivetec.zanimljivageografija.ui.dialogs.OpponentsAnswersDialog;
import mivetec.zanimljivageografija.ui.dialogs.ScoreboardDialog;
import mivetec.zanimljivageografija.ui.dialogs.WaitingDialog;

public class OnlineMultiPlayerActivity extends PlayerActivity implements GameRoomListener {
	/**
	 * Timings in milliseconds: 10 s left in a round once anyone confirms, 4 s grace for other
	 * answers before idle players are removed, and 15 s between rounds.
	 */
	private static final long AFTER_CONFIRMED_TIME = 10000;
	private static final long WAITING_ON_PLAYER_TIME = 4000;
	private static final long NEW_ROUND_TIME = 15000;

	private final OnlineMultiPlayerRepository onlineMultiPlayer = AppModule.provideOnlineMultiPlayerRepository();

	/**
	 * Running totals keyed by opponent id, summed over all rounds; entries are only ever added to.
	 */
	private final Map<String, Integer> mOpponentTotalPointsScored = new HashMap<>();

	private CountDownTimer mNewRoundCountDownTimer;
	private CountDownTimer mWaitingOnPlayerAnswersCountDownTimer;
	private CountDownTimer mRoundLeftoverTimer;

	private TextView mNewRoundText;
	private TextView mNewRoundTimer;

	private Map<String, ? extends List<String>> mOpponentAnswers = new HashMap<>();
	/**
	 * This player's points per category for the current round. The array is replaced by
	 * onPointsCalculated and then doubled in place by calculateFinalWonPoints.
	 */
	private int[] mWonPoints = new int[7];
	private Map<String, int[]> mOpponentWonPoints = new HashMap<>();

	private WaitingDialog mWaitingDialog;
	private OpponentsAnswersDialog mOpponentsAnswersDialog;
	private GameOverDialog mGameOverDialog;
	private ScoreboardDialog mScoreboardDialog;

	private boolean mConfirmed;
	private boolean mGameSetupInitialised;
	private boolean mGameOver;


	///////////////////////////////////////////////
	// LIFE CYCLE METHODS
	///////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_multi_player);

		initialise();

		// Resize UI elements
		resizeUI();

		if (mApplication.getShowMultiAnswerHint()) {
			showMessage(getString(R.string.multiple_answers_by_category_hint), () -> ((MyApplication) getApplication()).setShowMultiAnswerHint(false));
		}

		if (mApplication.getShowMultiplayerPointsHint()) {
			showMessage(getString(R.string.multiplayer_points_hint), () -> ((MyApplication) getApplication()).setShowMultiplayerPointsHint(false));
		}

		// Setup round leftover timer
		mRoundLeftoverTimer = new CountDownTimer(AFTER_CONFIRMED_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
				long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
				long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(minutes);

				mTimerTextView.setText("0" + minutes + ":" + (seconds >= 10 ? seconds : "0" + seconds));
			}

			public void onFinish() {
				mTimerTextView.setText(R.string.zero_time);
				confirm();

				// Give the other players extra time to send their answers before idle players are removed
				mWaitingOnPlayerAnswersCountDownTimer.start();
			}
		};

		// Setup new round timer
		mNewRoundCountDownTimer = new CountDownTimer(NEW_ROUND_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
				long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
				long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(minutes);

				mNewRoundTimer.setText("0" + minutes + ":" + (seconds >= 10 ? seconds : "0" + seconds));
			}

			public void onFinish() {
				mNewRoundTimer.setText(R.string.zero_time);
				onlineMultiPlayer.startNewRound();
			}
		};

		// Setup phase for after the player confirms the round ends but rest of the players need extra time
		mWaitingOnPlayerAnswersCountDownTimer = new CountDownTimer(WAITING_ON_PLAYER_TIME, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				onlineMultiPlayer.removeIdlePlayers(GameStatus.GAME_IN_PROGRESS);
			}
		};

		// Start game
		onlineMultiPlayer.addGameRoomLister(this);
		// The game starts with this device's letters, categories and time. onInitialGameSetup
		// later overwrites those fields from the room's configuration before gameSetup runs.
		List<Integer> categories = new ArrayList<>();
		for (int category : mCategorySequence) {
			categories.add(category);
		}

		onlineMultiPlayer.startGame(new GameConfiguration(
				Arrays.asList(mLetters),
				categories,
				mTimerDuration
		));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onlineMultiPlayer.removeGameRoomLister(this);

		// No timer may act for a destroyed screen; one destroyed before game over leaves the room
		if (mRoundTimer != null) {
			mRoundTimer.cancel();
		}
		mRoundLeftoverTimer.cancel();
		mWaitingOnPlayerAnswersCountDownTimer.cancel();
		mNewRoundCountDownTimer.cancel();
		if (!mGameOver) {
			onlineMultiPlayer.leaveRoom();
		}
	}


	///////////////////////////////////////////////
	// BUTTON LISTENERS
	///////////////////////////////////////////////

	@Override
	protected void onConfirmButton() {
		mWaitingDialog.show();

		// Start the round leftover timer
		if (mLeftTime > AFTER_CONFIRMED_TIME) {
			mRoundTimer.cancel();
			mRoundLeftoverTimer.start();
		}

		confirm();
	}

	/**
	 * Guarded so that onFinish() of mRoundTimer and mRoundLeftoverTimer can't confirm twice.
	 */
	@Override
	protected void confirm() {
		// If it's less than 1 second left it means that the mRoundTimer.onFinish()
		// was called. Therefore start the mWaitingOnPlayerAnswersCountDownTimer timer to allow
		// extra time for other players to send their answers, also when this player confirmed
		// earlier with ten seconds or less left and the round timer kept running.
		if (mLeftTime < 1000) {
			mWaitingOnPlayerAnswersCountDownTimer.start();
		}

		if (mConfirmed) {
			return;
		}
		mConfirmed = true;

		super.confirm();
	}

	@Override
	protected void onYesButton() {
		mWaitingDialog.show();
		onlineMultiPlayer.confirmNewRound();
	}

	@Override
	protected void onNoButton() {
		gameOver();
	}

	@Override
	protected void onBackButton() {
		gameOver();
	}


	///////////////////////////////////////////////
	// PRIVATE METHODS
	///////////////////////////////////////////////

	@Override
	protected void initialiseUiComponents() {
		super.initialiseUiComponents();

		mNewRoundText = findViewById(R.id.newRoundText);
		mNewRoundText.setTypeface(mApplication.typeface);
		mNewRoundText.setVisibility(View.GONE);

		mNewRoundTimer = findViewById(R.id.newRoundTimer);
		mNewRoundTimer.setTypeface(mApplication.typeface);
		mNewRoundTimer.setVisibility(View.GONE);
	}

	@Override
	protected void initialiseDialogs() {
		super.initialiseDialogs();

		mWaitingDialog = new WaitingDialog(this);

		mGameOverDialog = new GameOverDialog(this);

		mOpponentsAnswersDialog = new OpponentsAnswersDialog(this);

		mScoreboardDialog = new ScoreboardDialog(this, () -> {
			mOpponentsAnswersDialog.show(
				onlineMultiPlayer.getOpponents(),
				mOpponentAnswers,
				mOpponentWonPoints
			);
		});
	}

	@Override
	protected void resizeUI() {
		super.resizeUI();

		ResizeHelper.resizeTextViewByHeight(getApplication(), mNewRoundText);
		ResizeHelper.resizeTextViewByHeight(getApplication(), mNewRoundTimer);
	}

	@Override
	protected void gameSetup() {
		// Runs once; a repeated onInitialGameSetup does not rebuild the game.
		if (mGameSetupInitialised) {
			return;
		}
		mGameSetupInitialised = true;

		super.gameSetup();

		// Build categories dialog
		mOpponentsAnswersDialog.setCategories(this, mCategorySequence);

		mOpponentsAnswersDialog.resizeCategoryLabels(this);

		newRound();
	}

	@Override
	protected void onPointsCalculated(int[] wonPoints) {
		// These points do not yet have the double-points rule applied. They are stored here
		// because calculateFinalWonPoints needs them once the opponents' answers arrive.
		mWonPoints = wonPoints;
		onlineMultiPlayer.sendAnswers(getAnswers());
	}

	@Override
	protected void newRound() {
		// Room status may report a new round before the initial setup has arrived; such calls are
		// ignored until gameSetup has run.
		if (!mGameSetupInitialised) {
			return;
		}
		super.newRound();

		// Set visibilities
		mLetterTextView.setVisibility(View.VISIBLE);
		mTimerTextView.setVisibility(View.VISIBLE);
		mNewRoundText.setVisibility(View.GONE);
		mNewRoundTimer.setVisibility(View.GONE);

		// Close any possible open dialogs
		mWaitingDialog.dismiss();
		mScoreboardDialog.dismiss();
		mOpponentsAnswersDialog.dismiss();

		mNewRoundCountDownTimer.cancel();

		// Reopens confirm() for the new round.
		mConfirmed = false;
	}

	@Override
	protected void endRound() {
		// Cancel round leftover timer
		mRoundLeftoverTimer.cancel();

		// Cancel the timer used for waiting on other player answers, if there is a leftover timer present
		mWaitingOnPlayerAnswersCountDownTimer.cancel();

		super.endRound();

		showWonPoints(mWonPoints);

		// If it didn't reach final round start new round timer
		if (mRoundNumber < 30) {
			mNewRoundText.setVisibility(View.VISIBLE);
			mNewRoundTimer.setVisibility(View.VISIBLE);
			mLetterTextView.setVisibility(View.GONE);
			mTimerTextView.setVisibility(View.GONE);

			mNewRoundCountDownTimer.start();
		}

		mLetterTextView.setVisibility(View.GONE);
		mTimerTextView.setVisibility(View.GONE);

		// Close any possible open dialogs
		mWaitingDialog.dismiss();

		mScoreboardDialog.show(this, getScoreList());
	}

	@Override
	protected void gameOver() {
		// Several paths end the game (No, Back, room closed). The guard makes leaving the room and
		// showing the game over dialog happen once.
		if (mGameOver) {
			return;
		}
		mGameOver = true;

		super.gameOver();

		// Cancel round leftover timer if running already
		if (mRoundLeftoverTimer != null) {
			mRoundLeftoverTimer.cancel();
		}

		// Cancel new round timer if running already
		if (mNewRoundCountDownTimer != null) {
			mNewRoundCountDownTimer.cancel();
		}

		onlineMultiPlayer.leaveRoom();

		// Close any possible open dialogs
		mWaitingDialog.dismiss();

		// Show the game over dialog
		mGameOverDialog.show(getFinalScore());
	}


	///////////////////////////////////////////////
	// GameRoomListener METHODS
	///////////////////////////////////////////////

	@Override
	public void onPlayerEnteredRoom(Player player) {
		// Do nothing at the moment
	}

	@Override
	public void onPlayerLeftRoom(Player player) {
		Toast.makeText(getApplicationContext(), getString(R.string.opponent_has_left_the_game, player.getName()), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitialGameSetup(GameConfiguration gameConfiguration) {
		mLetters = gameConfiguration.getLetters().toArray(new String[0]);

		mCategorySequence = new int[gameConfiguration.getCategories().size()];
		for (int i = 0; i < mCategorySequence.length; i++) {
			mCategorySequence[i] = gameConfiguration.getCategories().get(i);
		}

		mTimerDuration = gameConfiguration.getTime();

		gameSetup();
	}

	@Override
	public void onRoomStatusChanged(GameStatus status) {
		switch (status) {
			case GAME_IN_PROGRESS:
				// Start new round
				newRound();
				break;
			default:
				break;
		}
	}

	@Override
	public void onRoomClose() {
		gameOver();
	}

	@Override
	public void onFirstConfirmed(Player player) {
		// Same 10 s rule as a local confirm: the round is shortened and the toast shown only if
		// more than 10 s remain.
		if (mLeftTime > AFTER_CONFIRMED_TIME) {
			mRoundTimer.cancel();
			mRoundLeftoverTimer.start();

			// Inform player that someone has confirmed
			Toast.makeText(getApplicationContext(), getString(R.string.opponent_has_cofirmed, player.getName()), Toast.LENGTH_LONG).show();
		}
	}

	// Checks the opponents' answers and ends the round once their points are known
	@Override
	public void onAllAnswersSubmitted(Map<String, ? extends List<String>> opponentAnswers) {
		mOpponentAnswers = opponentAnswers;
		// Answers are matched to categories by position: the a-th answer belongs to
		// mCategorySequence[a], so no opponent list may be longer than the category sequence. The
		// round ends only inside the asynchronous check callback.
		List<String> playerIds = new ArrayList<>(opponentAnswers.keySet());

		Map<String, List<CategoryAnswer>> playerCategoryAnswers = new HashMap<>();
		for (String playerId : playerIds) { // For each opponent create CategoryAnswer objects
			List<String> answers = opponentAnswers.get(playerId);
			List<CategoryAnswer> catAnsForOpponents = new ArrayList<>();

			for (int a = 0; a < answers.size(); a++) {
				Category category = Category.getCategoryFromValue(mCategorySequence[a]);
				// Spaces are removed before checking, e.g. "Novi Sad" is checked as "NoviSad".
				String answer = answers.get(a).replace(" ", "");
				catAnsForOpponents.add(new CategoryAnswer(category, answer, mCurrentLetter));
			}

			playerCategoryAnswers.put(playerId, catAnsForOpponents);
		}

		CategoryHelper.checkBatchCategoriesAnswers(this, playerCategoryAnswers, allOpponentsWonPoints -> {
			calculateFinalWonPoints(allOpponentsWonPoints);
			calculateTotalWonPoints();
			endRound();
		});
	}


	///////////////////////////////////////////
	// SCOREBOARD METHODS
	///////////////////////////////////////////

	/**
	 * Double Points Calculation
	 * <p>
	 * If player has points different than 0 and every opponent has 0 points in the category
	 * player gets double the points in that category
	 *
	 * @param opponentsWonPoints Opponents won points
	 */
	private void calculateFinalWonPoints(Map<String, int[]> opponentsWonPoints) {
		// Worked example for one category: player 5, opponents A 0 and B 0 gives the player 10.
		// Player 0, A 10, B 0 gives A 20. Player 0, A 10, B 10 doubles nobody. With no opponents
		// every non-zero category of the player doubles. Each opponent array needs at least as
		// many entries as mWonPoints.
		List<String> playerIds = new ArrayList<>(opponentsWonPoints.keySet());

		for (int i = 0; i < mWonPoints.length; i++) { // For each category
			boolean everyOpponentHasZeroPoints = true;
			for (String playerId : playerIds) { // For every opponent check the points in the category
				int[] opponentWonPoints = opponentsWonPoints.get(playerId);
				if (opponentWonPoints[i] > 0) {
					everyOpponentHasZeroPoints = false;
					break;
				}
			}
			if (everyOpponentHasZeroPoints) {
				mWonPoints[i] = mWonPoints[i] * 2;
			}
		}

		// Doubling leaves a zero at zero, so reading mWonPoints here after the first loop gives
		// the same result as before it. Opponent arrays are doubled in place, and the map passed
		// in becomes mOpponentWonPoints.
		for (String playerId : playerIds) {
			int[] opponentWonPointsCurrent = opponentsWonPoints.get(playerId);

			for (int i = 0; i < opponentWonPointsCurrent.length; i++) { // Check every category
				boolean everyOtherOpponentHasZeroPoints = true;

				// Check other opponents' points in this category
				for (String playerIdOther : playerIds) {
					if (!playerIdOther.equals(playerId)) {
						int[] opponentWonPointsOther = opponentsWonPoints.get(playerIdOther);
						if (opponentWonPointsOther[i] > 0) {
							everyOtherOpponentHasZeroPoints = false;
							break;
						}
					}
				}

				if (everyOtherOpponentHasZeroPoints && mWonPoints[i] == 0) {
					opponentWonPointsCurrent[i] = opponentWonPointsCurrent[i] * 2;
				}
			}

			opponentsWonPoints.put(playerId, opponentWonPointsCurrent);
		}

		mOpponentWonPoints = opponentsWonPoints;
	}

	/**
	 * Adds up the points for every player
	 */
	private void calculateTotalWonPoints() {
		mTotalPointsScored += sumArray(mWonPoints);

		List<String> playerIdsOpponents = new ArrayList<>(mOpponentWonPoints.keySet());

		for (String playerId : playerIdsOpponents) {
			// An opponent's first scored round starts their total at that round's sum.
			if (mOpponentTotalPointsScored.containsKey(playerId)) {
				int totalPoints = mOpponentTotalPointsScored.get(playerId);
				totalPoints += sumArray(mOpponentWonPoints.get(playerId));
				mOpponentTotalPointsScored.put(playerId, totalPoints);
			} else {
				mOpponentTotalPointsScored.put(playerId, sumArray(mOpponentWonPoints.get(playerId)));
			}
		}
	}

	/**
	 * Adds up every value in the array
	 *
	 * @param wonPoints won points
	 * @return Sum of all elements in the array
	 */
	private int sumArray(int[] wonPoints) {
		int sum = 0;
		for (int point : wonPoints) {
			sum += point;
		}
		return sum;
	}

	/**
	 * Gets a list of player scores to display on the scoreboard
	 *
	 * @return Scoreboard scores
	 */
	private List<ScoreboardDialog.Score> getScoreList() {
		List<ScoreboardDialog.Score> scoreboard = new ArrayList<>();

		scoreboard.add(new ScoreboardDialog.Score(getString(R.string.me), mTotalPointsScored));

		// Add each opponent score to the scoreboard
		for (String opponentId : mOpponentTotalPointsScored.keySet()) {
			// An opponent no longer returned by getOpponents() keeps a null name on the
			// scoreboard.
			String opponentName = null;
			for (Player player : onlineMultiPlayer.getOpponents()) {
				if (player.getId().equals(opponentId)) {
					opponentName = player.getName();
					break;
				}
			}
			scoreboard.add(new ScoreboardDialog.Score(opponentName, mOpponentTotalPointsScored.get(opponentId)));
		}

		return scoreboard;
	}

	private Score getFinalScore() {
		// Starting from 0 means that with no opponents any positive total is a win and 0 is a
		// draw. The last two Score arguments are 1, 0 for a win, 0, 1 for a loss and 0, 0 for a
		// draw.
		int highestOpponentTotalPoints = 0;
		for (int points : mOpponentTotalPointsScored.values()) {
			highestOpponentTotalPoints = Math.max(highestOpponentTotalPoints, points);
		}

		if (mTotalPointsScored > highestOpponentTotalPoints) {
			// Player has won
			return new Score("", "", 1, 0);
		} else if (mTotalPointsScored < highestOpponentTotalPoints) {
			// Opponent has won
			return new Score("", "", 0, 1);
		}
		// Draw
		return new Score("", "", 0, 0);
	}
}
