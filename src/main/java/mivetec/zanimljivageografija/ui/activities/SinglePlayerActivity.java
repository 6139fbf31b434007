/*
 * Runs a single-player game on top of PlayerActivity. onCreate builds and sizes the UI, sets up
 * the game and opens the first round. The shared button hooks send confirm to scoring, yes to a
 * new round, and no or back to game over. When a round's points arrive, they are added to a
 * running total that endRound reveals along with the points label and sparkle image, and newRound
 * hides all three again.
 */
package mivetec.zanimljivageografija.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.ResizeHelper;

public class SinglePlayerActivity extends PlayerActivity {

    private TextView mPointsTextView;
    private TextView mMyPointsNumberTextView;

    private ImageView mSparkleEffectImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_player);

        // resizeUI and newRound both use the view fields assigned in initialiseUiComponents, so
        // those fields must be set before these calls.
        initialise();
        resizeUI();
        gameSetup();
        newRound();

        // The hint shows only while the application flag is set, and the callback passed to
        // showMessage clears that flag through the application object.
        if (mApplication.getShowMultiAnswerHint()) {
            showMessage(getString(R.string.multiple_answers_by_category_hint), () -> ((MyApplication) getApplication()).setShowMultiAnswerHint(false));
        }
    }

    @Override
    protected void onConfirmButton() {
        confirm();
    }

    @Override
    protected void onYesButton() {
        newRound();
    }

    @Override
    protected void onNoButton() {
        gameOver();
    }

    @Override
    protected void onBackButton() {
        gameOver();
    }

    @Override
    protected void initialiseUiComponents() {
        super.initialiseUiComponents();

        mPointsTextView = (TextView) findViewById(R.id.pointsText);
        mPointsTextView.setTypeface(mApplication.typeface);
        // These three views start hidden and appear only when endRound runs.
        mPointsTextView.setVisibility(View.GONE);

        mMyPointsNumberTextView = (TextView) findViewById(R.id.myPointsNumber);
        mMyPointsNumberTextView.setTypeface(mApplication.typeface);
        mMyPointsNumberTextView.setVisibility(View.GONE);

        mSparkleEffectImageView = (ImageView) findViewById(R.id.sparkleEffect);
        mSparkleEffectImageView.setVisibility(View.GONE);
    }

    @Override
    protected void resizeUI() {
        super.resizeUI();

        ResizeHelper.resizeTextViewByHeight(getApplication(), mPointsTextView);
        ResizeHelper.resizeTextViewByHeight(getApplication(), mMyPointsNumberTextView);

        ResizeHelper.resizeView(getApplication(), mSparkleEffectImageView);
    }

    @Override
    protected void onPointsCalculated(int[] wonPoints) {
        // The total grows across rounds and is updated before endRound displays it, so the shown
        // number includes this round. For example, 30 and then 20 displays 30 and then 50.
        mTotalPointsScored += calculateAllPoints(wonPoints);

        showWonPoints(wonPoints);
        endRound();
    }

    @Override
    protected void newRound() {
        super.newRound();

        mPointsTextView.setVisibility(View.GONE);

        mMyPointsNumberTextView.setVisibility(View.GONE);

        mSparkleEffectImageView.setVisibility(View.GONE);
    }

    @Override
    protected void endRound() {
        super.endRound();

        mPointsTextView.setVisibility(View.VISIBLE);

        // setText needs a CharSequence, and passing the int directly would be read as a string
        // resource id.
        mMyPointsNumberTextView.setText(String.valueOf(mTotalPointsScored));
        mMyPointsNumberTextView.setVisibility(View.VISIBLE);

        mSparkleEffectImageView.setVisibility(View.VISIBLE);
    }

}
