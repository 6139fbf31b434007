/*
 * Room row of the accepted-answers table, built once with its three values and read only through
 * getters. Its Category is stored through Converter, named in @TypeConverters.
 */
package mivetec.zanimljivageografija.room.categoryanswers;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import mivetec.zanimljivageografija.room.Converter;

/**
 * One accepted answer. The key is (category, answer), so an answer is stored once per category;
 * letter is the round letter it counts for.
 */
@Entity(tableName = "category_answers_table", primaryKeys = {"category", "answer"})
@TypeConverters(Converter.class)
public class CategoryAnswer {
    @NonNull
    private Category category;

    @NonNull
    private String answer;

    // Compared with the letter argument of the CategoryAnswerDao lookups.
    @NonNull
    private String letter;

    // All three values must be non-null, and none can change later because the class has no
    // setters.
    public CategoryAnswer(@NonNull Category category, @NonNull String answer, @NonNull String letter) {
        this.category = category;
        this.answer = answer;
        this.letter = letter;
    }

    @NonNull
    public Category getCategory() {
        return category;
    }

    @NonNull
    public String getAnswer() {
        return answer;
    }

    @NonNull
    public String getLetter() {
        return letter;
    }
}
