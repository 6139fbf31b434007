/*
 * Exposes every stored Room score to the UI as LiveData. The scores are fetched once through
 * ScoreRepository when the view model is created, and that one stream is then returned to each
 * caller, including after configuration changes.
 */
package mivetec.zanimljivageografija.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

import mivetec.zanimljivageografija.repositories.score.ScoreRepository;
import mivetec.zanimljivageografija.room.scoretable.Score;

public class ScoreViewModel extends AndroidViewModel {
    private LiveData<List<Score>> mAllScores;

    public ScoreViewModel(Application application) {
        super(application);

        mAllScores = new ScoreRepository(application).getAllScores();
    }

    public LiveData<List<Score>> getAllScores() {
        return mAllScores;
    }
}
