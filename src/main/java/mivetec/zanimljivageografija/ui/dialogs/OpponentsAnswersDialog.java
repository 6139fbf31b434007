/*
 * Shows a paged dialog of opponents' answers and points across seven category rows, one opponent
 * per page. setCategories fills the row labels from a string array. show keeps only players that
 * have entries in both maps, stores the list and maps, resets to the first page, sets the arrow
 * states and fills the rows. The arrow handlers then move page through that stored state and
 * refill the rows for the new player. resizeUI runs from the constructor, while
 * resizeCategoryLabels and setCategories run only when a caller invokes them.
 */
package mivetec.zanimljivageografija.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mivetec.zanimljivageografija.MyApplication;
import mivetec.zanimljivageografija.R;
import mivetec.zanimljivageografija.helpers.CategoryHelper;
import mivetec.zanimljivageografija.helpers.ResizeHelper;
import mivetec.zanimljivageografija.repositories.onlinemultiplayer.model.Player;

public class OpponentsAnswersDialog {

    private Dialog mDialog;
    private RelativeLayout mLayout;
    private TextView mOpponentsAnswersDialogTitle;

    private LinearLayout mOpponentNameLayout;
    private TextView mOpponentName;
    private Button mLeftArrowButton;
    private Button mRightArrowButton;

    /**
     * Index into players of the opponent on screen; show resets it to 0 and the arrows keep it
     * within 0..players.size()-1.
     */
    private int page;
    /**
     * Filtered by show to players present in both answers and wonPoints.
     */
    private List<Player> players = new ArrayList<>();
    /**
     * Answers keyed by player id; each list is read at indices 0 to 6, one per row.
     */
    private Map<String, ? extends List<String>> answers = new HashMap<>();
    /**
     * Points keyed by player id, one int per row; the array length decides how many rows get
     * updated.
     */
    private Map<String, int[]> wonPoints = new HashMap<>();

    private ImageView mCategoryLines;

    private LinearLayout mCategoryLabelsLinearLayout;
    private LinearLayout mCategoryAnswersLinearLayout;
    private LinearLayout mCategoryPointsLinearLayout;
    private LinearLayout mCategoryIncorrectLinearLayout;

    private TextView mCategory1Label;
    private TextView mCategory2Label;
    private TextView mCategory3Label;
    private TextView mCategory4Label;
    private TextView mCategory5Label;
    private TextView mCategory6Label;
    private TextView mCategory7Label;

    /**
     * Row 1 to 7 order; lets setCategories address labels by index.
     */
    private TextView[] mCategoryLabels;

    private TextView mCategory1Answer;
    private TextView mCategory2Answer;
    private TextView mCategory3Answer;
    private TextView mCategory4Answer;
    private TextView mCategory5Answer;
    private TextView mCategory6Answer;
    private TextView mCategory7Answer;

    private TextView[] mCategoryAnswerTextViews;

    private TextView mCategory1PointsTextView;
    private TextView mCategory2PointsTextView;
    private TextView mCategory3PointsTextView;
    private TextView mCategory4PointsTextView;
    private TextView mCategory5PointsTextView;
    private TextView mCategory6PointsTextView;
    private TextView mCategory7PointsTextView;

    private TextView[] mCategoryPointsTextViews;

    private ImageView mCategory1IncorrectImageView;
    private ImageView mCategory2IncorrectImageView;
    private ImageView mCategory3IncorrectImageView;
    private ImageView mCategory4IncorrectImageView;
    private ImageView mCategory5IncorrectImageView;
    private ImageView mCategory6IncorrectImageView;
    private ImageView mCategory7IncorrectImageView;

    private ImageView[] mCategoryIncorrectImageViews;

    private Button mOkButton;

    public OpponentsAnswersDialog(final Activity activity) {

        mDialog = new Dialog(activity, R.style.DialogCustomTheme);
        mDialog.setContentView(R.layout.dialog_opponents_answers);

        MyApplication app = (MyApplication) activity.getApplication();

        mLayout = mDialog.findViewById(R.id.rootLayout);

        mOpponentsAnswersDialogTitle = mDialog.findViewById(R.id.dialogTitle);
        mOpponentsAnswersDialogTitle.setTypeface(app.typeface);

        mOpponentNameLayout = mDialog.findViewById(R.id.opponentNameLayout);
        mOpponentName = mDialog.findViewById(R.id.opponentName);
        mOpponentName.setTypeface(app.typeface);
        mLeftArrowButton = mDialog.findViewById(R.id.leftArrow);
        mRightArrowButton = mDialog.findViewById(R.id.rightArrow);
        // Pre-decrements page with no lower-bound check; it stays in range because the button is
        // disabled once page reaches 0. Example: 3 players on page 1 moves to page 0, disables
        // left and enables right.
        mLeftArrowButton.setOnClickListener(view -> {
            // A fresh animation with no listener, so the page changes at once instead of waiting
            // for the animation.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.button_animation);
            view.startAnimation(animation);

            mOpponentName.setText(players.get(--page).getName());
            if (page == 0) {
                mLeftArrowButton.setEnabled(false);
                mLeftArrowButton.setAlpha(0.5f);
            }
            mRightArrowButton.setEnabled(true);
            mRightArrowButton.setAlpha(1f);

            Player player = players.get(page);
            setOpponentsAnswersDialog(answers.get(player.getId()), wonPoints.get(player.getId()));
        });
        mRightArrowButton.setOnClickListener(view -> {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.button_animation);
            view.startAnimation(animation);

            // Bounds-checked: at the last page the increment is undone and nothing changes.
            // Example: 3 players on page 1 moves to 2, and since 2 + 1 >= 3 the right arrow is
            // disabled.
            if (++page >= players.size()) {
                page--;
                return;
            }

            mOpponentName.setText(players.get(page).getName());
            mLeftArrowButton.setEnabled(true);
            mLeftArrowButton.setAlpha(1f);
            if (page + 1 >= players.size()) {
                mRightArrowButton.setEnabled(false);
                mRightArrowButton.setAlpha(0.5f);
            }

            Player player = players.get(page);
            setOpponentsAnswersDialog(answers.get(player.getId()), wonPoints.get(player.getId()));
        });

        mCategoryLines = mDialog.findViewById(R.id.categoryLines);

        mCategoryLabelsLinearLayout = mDialog.findViewById(R.id.categoryLabelsLinearLayout);
        mCategoryAnswersLinearLayout = mDialog.findViewById(R.id.categoryAnswersLinearLayout);
        mCategoryPointsLinearLayout = mDialog.findViewById(R.id.pointsLinearLayout);
        mCategoryIncorrectLinearLayout = mDialog.findViewById(R.id.categoryIncorrectLinearLayout);

        mCategory1Label = mDialog.findViewById(R.id.category1Label);
        mCategory2Label = mDialog.findViewById(R.id.category2Label);
        mCategory3Label = mDialog.findViewById(R.id.category3Label);
        mCategory4Label = mDialog.findViewById(R.id.category4Label);
        mCategory5Label = mDialog.findViewById(R.id.category5Label);
        mCategory6Label = mDialog.findViewById(R.id.category6Label);
        mCategory7Label = mDialog.findViewById(R.id.category7Label);

        mCategoryLabels = new TextView[]{mCategory1Label, mCategory2Label, mCategory3Label, mCategory4Label, mCategory5Label, mCategory6Label, mCategory7Label};
        for (TextView categoryLabel : mCategoryLabels)
            categoryLabel.setTypeface(app.typeface);

        mCategory1Answer = mDialog.findViewById(R.id.category1Answer);
        mCategory2Answer = mDialog.findViewById(R.id.category2Answer);
        mCategory3Answer = mDialog.findViewById(R.id.category3Answer);
        mCategory4Answer = mDialog.findViewById(R.id.category4Answer);
        mCategory5Answer = mDialog.findViewById(R.id.category5Answer);
        mCategory6Answer = mDialog.findViewById(R.id.category6Answer);
        mCategory7Answer = mDialog.findViewById(R.id.category7Answer);
        mCategoryAnswerTextViews = new TextView[]{mCategory1Answer, mCategory2Answer, mCategory3Answer, mCategory4Answer, mCategory5Answer, mCategory6Answer, mCategory7Answer};
        for (TextView categoryAnswerTextView : mCategoryAnswerTextViews) {
            categoryAnswerTextView.setTypeface(app.typeface);
            // With horizontal scrolling the text does not wrap, so a long answer stays on one line
            // and can be scrolled sideways.
            categoryAnswerTextView.setMovementMethod(new ScrollingMovementMethod());
            categoryAnswerTextView.setHorizontallyScrolling(true);
        }

        mCategory1PointsTextView = mDialog.findViewById(R.id.category1Points);
        mCategory2PointsTextView = mDialog.findViewById(R.id.category2Points);
        mCategory3PointsTextView = mDialog.findViewById(R.id.category3Points);
        mCategory4PointsTextView = mDialog.findViewById(R.id.category4Points);
        mCategory5PointsTextView = mDialog.findViewById(R.id.category5Points);
        mCategory6PointsTextView = mDialog.findViewById(R.id.category6Points);
        mCategory7PointsTextView = mDialog.findViewById(R.id.category7Points);
        mCategoryPointsTextViews = new TextView[]{mCategory1PointsTextView, mCategory2PointsTextView, mCategory3PointsTextView, mCategory4PointsTextView, mCategory5PointsTextView, mCategory6PointsTextView, mCategory7PointsTextView};
        for (TextView categoryPointsTextView : mCategoryPointsTextViews)
            categoryPointsTextView.setTypeface(app.typeface);

        mCategory1IncorrectImageView = mDialog.findViewById(R.id.category1Incorrect);
        mCategory2IncorrectImageView = mDialog.findViewById(R.id.category2Incorrect);
        mCategory3IncorrectImageView = mDialog.findViewById(R.id.category3Incorrect);
        mCategory4IncorrectImageView = mDialog.findViewById(R.id.category4Incorrect);
        mCategory5IncorrectImageView = mDialog.findViewById(R.id.category5Incorrect);
        mCategory6IncorrectImageView = mDialog.findViewById(R.id.category6Incorrect);
        mCategory7IncorrectImageView = mDialog.findViewById(R.id.category7Incorrect);
        mCategoryIncorrectImageViews = new ImageView[]{mCategory1IncorrectImageView, mCategory2IncorrectImageView, mCategory3IncorrectImageView, mCategory4IncorrectImageView, mCategory5IncorrectImageView, mCategory6IncorrectImageView, mCategory7IncorrectImageView};

        // The OK button uses the same pattern as the other dialogs: it is disabled while the
        // animation plays and the dialog is dismissed when it ends.
        final Animation okButtonAnimation = AnimationUtils.loadAnimation(activity, R.anim.button_animation);
        okButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mOkButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mOkButton.setEnabled(true);
                mDialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mOkButton = mDialog.findViewById(R.id.okButton);
        mOkButton.setOnClickListener(view -> {
            view.startAnimation(okButtonAnimation);
        });
        mOkButton.setTypeface(app.typeface);

        resizeUI(activity);
    }

    /**
     * Each categories[i] is an index into R.array.categories and labels row i. More than 7 entries
     * overruns mCategoryLabels, while fewer leave the rest unchanged. Four category ids get a
     * fixed dip size of 32 or 26, and others keep their current size. Example: categories[0] = 2
     * sets the first label to the third string of the array.
     */
    public void setCategories(Context context, int[] categories) {
        String[] categoriesStringArray = context.getResources().getStringArray(R.array.categories);

        for (int i = 0; i < categories.length; i++) {
            int randomCategory = categories[i];
            mCategoryLabels[i].setText(categoriesStringArray[randomCategory]);

            if (randomCategory == CategoryHelper.SERBIAN_NAME
                    || randomCategory == CategoryHelper.MOVIE)
                mCategoryLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
            else if (randomCategory == CategoryHelper.FOOTBALL_CLUB
                    || randomCategory == CategoryHelper.SERIES)
                mCategoryLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
        }
    }

    /**
     * Function which show dialog
     */
    public void show(List<Player> opponent, Map<String, ? extends List<String>> answers, Map<String, int[]> wonPoints) {
        // Dropping players missing from either map keeps later answers.get and wonPoints.get
        // lookups, here and in the arrow handlers, from returning null.
        List<Player> players = new ArrayList<>();
        for (Player player : opponent) {
            if (answers.containsKey(player.getId()) && wonPoints.containsKey(player.getId()))
                players.add(player);
        }

        this.players = players;
        this.answers = answers;
        this.wonPoints = wonPoints;

        // With nothing to show it returns without opening the dialog, but the fields have already
        // been replaced.
        if (players.size() == 0 || this.answers.size() == 0 || this.wonPoints.size() == 0)
            return;

        page = 0;

        Player player = this.players.get(page);
        mOpponentName.setText(player.getName());
        // The first page has no previous page. The right arrow is enabled only when there is more
        // than one player; with 1 player both arrows are disabled.
        mLeftArrowButton.setEnabled(false);
        mLeftArrowButton.setAlpha(0.5f);
        if (this.players.size() == 1) {
            mRightArrowButton.setEnabled(false);
            mRightArrowButton.setAlpha(0.5f);
        } else {
            mRightArrowButton.setEnabled(true);
            mRightArrowButton.setAlpha(1f);
        }

        setOpponentsAnswersDialog(this.answers.get(player.getId()), this.wonPoints.get(player.getId()));

        // Makes OK clickable when the dialog opens.
        mOkButton.setEnabled(true);

        // Show dialog
        mDialog.show();
    }

    /**
     * Function which set other players answers
     */
    private void setOpponentsAnswersDialog(List<String> answers, int[] wonPoints) {
        // The list must hold at least 7 entries, or get throws IndexOutOfBoundsException.
        mCategory1Answer.setText(answers.get(0));
        mCategory2Answer.setText(answers.get(1));
        mCategory3Answer.setText(answers.get(2));
        mCategory4Answer.setText(answers.get(3));
        mCategory5Answer.setText(answers.get(4));
        mCategory6Answer.setText(answers.get(5));
        mCategory7Answer.setText(answers.get(6));

        // Only the first wonPoints.length rows are updated; later rows keep their earlier state,
        // and a length over 7 overruns the view arrays. Example: {10, 0, 5} shows "10" in row 1,
        // the incorrect image in row 2 and "5" in row 3.
        for (int i = 0; i < wonPoints.length; i++) {
            TextView categoryPointsTextView = mCategoryPointsTextViews[i];
            ImageView categoryIncorrectImageView = mCategoryIncorrectImageViews[i];
            if (wonPoints[i] > 0) {
                // Concatenating with "" passes text; setText with a bare int would be taken as a
                // resource id.
                categoryPointsTextView.setText("" + wonPoints[i]);
                categoryPointsTextView.setVisibility(View.VISIBLE);
                // INVISIBLE hides the view but keeps its space in the layout.
                categoryIncorrectImageView.setVisibility(View.INVISIBLE);
            } else {
                categoryPointsTextView.setVisibility(View.INVISIBLE);
                categoryIncorrectImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resize UI elements
     */
    public void resizeUI(Activity activity) {

        MyApplication app = (MyApplication) activity.getApplication();

        ResizeHelper.resizeView(app, mLayout);
        ResizeHelper.resizeTextViewByWidth(app, mOpponentsAnswersDialogTitle);

        ResizeHelper.resizeView(app, mOpponentNameLayout);
        ResizeHelper.resizeTextViewByWidth(app, mOpponentName);
        ResizeHelper.resizeTextViewByWidth(app, mLeftArrowButton);
        ResizeHelper.resizeTextViewByWidth(app, mRightArrowButton);

        ResizeHelper.resizeView(app, mCategoryLines);

        ResizeHelper.resizeView(app, mCategoryLabelsLinearLayout);
        ResizeHelper.resizeView(app, mCategoryAnswersLinearLayout);

        ResizeHelper.resizeTextViewByHeight(app, mCategory1Answer);
        ResizeHelper.resizeTextViewByHeight(app, mCategory2Answer);
        ResizeHelper.resizeTextViewByHeight(app, mCategory3Answer);
        ResizeHelper.resizeTextViewByHeight(app, mCategory4Answer);
        ResizeHelper.resizeTextViewByHeight(app, mCategory5Answer);
        ResizeHelper.resizeTextViewByHeight(app, mCategory6Answer);
        ResizeHelper.resizeTextViewByHeight(app, mCategory7Answer);

        ResizeHelper.resizeView(app, mCategoryPointsLinearLayout);

        ResizeHelper.resizeTextViewByHeight(app, mCategory1PointsTextView);
        ResizeHelper.resizeTextViewByHeight(app, mCategory2PointsTextView);
        ResizeHelper.resizeTextViewByHeight(app, mCategory3PointsTextView);
        ResizeHelper.resizeTextViewByHeight(app, mCategory4PointsTextView);
        ResizeHelper.resizeTextViewByHeight(app, mCategory5PointsTextView);
        ResizeHelper.resizeTextViewByHeight(app, mCategory6PointsTextView);
        ResizeHelper.resizeTextViewByHeight(app, mCategory7PointsTextView);

        ResizeHelper.resizeView(app, mCategoryIncorrectLinearLayout);
        ResizeHelper.resizeView(app, mCategory1IncorrectImageView);
        ResizeHelper.resizeView(app, mCategory2IncorrectImageView);
        ResizeHelper.resizeView(app, mCategory3IncorrectImageView);
        ResizeHelper.resizeView(app, mCategory4IncorrectImageView);
        ResizeHelper.resizeView(app, mCategory5IncorrectImageView);
        ResizeHelper.resizeView(app, mCategory6IncorrectImageView);
        ResizeHelper.resizeView(app, mCategory7IncorrectImageView);

        ResizeHelper.resizeTextViewByWidth(app, mOkButton);
    }

    /**
     * Resize just label UI elements
     */
    public void resizeCategoryLabels(Activity activity) {

        MyApplication app = (MyApplication) activity.getApplication();

        ResizeHelper.resizeTextViewByHeight(app, mCategory1Label);
        ResizeHelper.resizeTextViewByHeight(app, mCategory2Label);
        ResizeHelper.resizeTextViewByHeight(app, mCategory3Label);
        ResizeHelper.resizeTextViewByHeight(app, mCategory4Label);
        ResizeHelper.resizeTextViewByHeight(app, mCategory5Label);
        ResizeHelper.resizeTextViewByHeight(app, mCategory6Label);
        ResizeHelper.resizeTextViewByHeight(app, mCategory7Label);
    }

    /**
     * Closes the dialog directly, without the OK animation.
     */
    public void dismiss() {
        mDialog.dismiss();
    }
}
