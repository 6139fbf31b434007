/*
 * Runs queries on the category answer table off the main thread and reports each result through a
 * callback. Each public method builds a one-shot AsyncTask around the shared DAO. Its
 * doInBackground runs the query, and onPostExecute, which runs on the main thread, hands the
 * result to the caller's callback. One query counts how many of a player's answers the DAO finds
 * for a category and letter. The other reports whether any answers exist for a category and
 * letter.
 */
package mivetec.zanimljivageografija.repositories.category;

import android.content.Context;
import android.os.AsyncTask;

import mivetec.zanimljivageografija.repositories.category.model.CategoryMultipleAnswer;
import mivetec.zanimljivageografija.room.ZGRoomDatabase;
import mivetec.zanimljivageografija.room.categoryanswers.Category;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswer;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswerDao;

public class CategoryAnswersRepository {
    private CategoryAnswerDao mCategoryAnswersDao;

    public CategoryAnswersRepository(Context application) {
        ZGRoomDatabase db = ZGRoomDatabase.getDatabase(application);
        mCategoryAnswersDao = db.categoryAnswersDao();
    }

    public void getCorrectAnswerNum(CategoryMultipleAnswer answer, final CorrectAnswerCallback callback) {
        // A new task is created for every call because an AsyncTask instance can execute only
        // once.
        new GetCorrectAnswerNum(mCategoryAnswersDao, callback).execute(answer);
    }

    /**
     * The answer text is empty because the query reads only the category and letter of this
     * CategoryAnswer.
     */
    public void hasAnswers(Category category, String letter, HasAnswersCallback callback) {
        new HasAnswers(mCategoryAnswersDao, callback).execute(new CategoryAnswer(category, "", letter));
    }

    private static class GetCorrectAnswerNum extends AsyncTask<CategoryMultipleAnswer , Void , Integer> {

        private final CorrectAnswerCallback mCallback;
        private final CategoryAnswerDao mAsyncTaskDao;

        GetCorrectAnswerNum(CategoryAnswerDao dao, CorrectAnswerCallback callback) {
            mAsyncTaskDao = dao;
            this.mCallback = callback;
        }

        @Override
        protected Integer doInBackground(final CategoryMultipleAnswer... params) {
            // The category is passed as its int value, which is its stored form. The result is the
            // size of the returned list, so it is 0 when nothing matches.
            return mAsyncTaskDao.getAnswers(params[0].getCategory().getValue(),
                    params[0].getAnswers(),
                    params[0].getLetter()).size();
        }

        @Override
        protected void onPostExecute(Integer correctAnswerNum) {
            this.mCallback.isCorrect(correctAnswerNum);
        }
    }

    public interface CorrectAnswerCallback {
        void isCorrect(int correctAnswerNum);
    }

    private static class HasAnswers extends AsyncTask<CategoryAnswer , Void , Boolean> {

        private final HasAnswersCallback mCallback;
        private final CategoryAnswerDao mAsyncTaskDao;

        HasAnswers(CategoryAnswerDao dao, HasAnswersCallback callback) {
            mAsyncTaskDao = dao;
            this.mCallback = callback;
        }

        @Override
        protected Boolean doInBackground(final CategoryAnswer... params) {
            // True when the DAO returns at least one row.
            return mAsyncTaskDao.hasAnswers(params[0].getCategory().getValue(),
                    params[0].getLetter()).size() > 0;
        }

        @Override
        protected void onPostExecute(Boolean hasAnswers) {
            this.mCallback.hasAnswers(hasAnswers);
        }
    }

    public interface HasAnswersCallback {
        void hasAnswers(boolean hasAnswers);
    }
}
