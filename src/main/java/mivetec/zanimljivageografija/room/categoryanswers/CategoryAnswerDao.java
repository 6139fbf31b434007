package mivetec.zanimljivageografija.room.categoryanswers;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

/**
 * Lookups block, so they must run off the main thread. category is the Category value.
 */
@Dao
public interface CategoryAnswerDao {
    /**
     * Returns the given answers that are stored for the category and letter. The key makes each
     * match a different row, so the size is the number of distinct correct answers.
     */
    @Query("SELECT answer FROM category_answers_table WHERE category = :category AND answer IN (:answers) AND letter = :letter")
    List<String> getAnswers(int category, String[] answers, String letter);

    /**
     * Returns one stored answer for the category and letter, or none.
     */
    @Query("SELECT answer FROM category_answers_table WHERE category = :category AND letter = :letter LIMIT 1")
    List<String> hasAnswers(int category, String letter);
}
