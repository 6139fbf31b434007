/*
 * Wraps the score DAO for callers. It exposes a LiveData list of all scores, fetched once in the
 * constructor, and runs inserts and score increments on background AsyncTasks that report no
 * result. score_table is keyed on the opponent address, so an insert for a known opponent fails
 * with a constraint error and becomes a name update instead.
 */
package mivetec.zanimljivageografija.repositories.score;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import java.util.List;

import mivetec.zanimljivageografija.room.ZGRoomDatabase;
import mivetec.zanimljivageografija.room.scoretable.Score;
import mivetec.zanimljivageografija.room.scoretable.ScoreDao;

public class ScoreRepository {
    private ScoreDao mScoreDao;
    private LiveData<List<Score>> mAllScores;

    public ScoreRepository(Context application) {
        ZGRoomDatabase db = ZGRoomDatabase.getDatabase(application);
        mScoreDao = db.scoreDao();
        mAllScores = mScoreDao.getAllScores();
    }

    public LiveData<List<Score>> getAllScores() {
        return mAllScores;
    }

    public void insert(Score score) {
        new InsertAsyncTask(mScoreDao).execute(score);
    }

    public void incrementScore(Score score) {
        new IncrementAsyncTask(mScoreDao).execute(score);
    }

    private static class InsertAsyncTask extends AsyncTask<Score , Void , Void> {

        private ScoreDao mAsyncTaskDao;

        InsertAsyncTask(ScoreDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Score... params) {
            try {
                mAsyncTaskDao.insert(params[0]);
            } catch (SQLiteConstraintException e) { // opponent exists, update name
                // Only the name changes here. The stored wins and losses keep their values, and
                // those in the Score are ignored.
                mAsyncTaskDao.updateOpponentName(params[0].getOpponentAddress(), params[0].getOpponentName());
            }
            return null;
        }
    }

    private static class IncrementAsyncTask extends AsyncTask<Score , Void , Void> {

        private ScoreDao mAsyncTaskDao;

        IncrementAsyncTask(ScoreDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Score... params) {
            // Passes the Score's address, wins and losses; the DAO query decides how they combine
            // with the stored row.
            mAsyncTaskDao.incrementScore(params[0].getOpponentAddress(),
                    params[0].getWins(),
                    params[0].getLosses());
            return null;
        }
    }
}
