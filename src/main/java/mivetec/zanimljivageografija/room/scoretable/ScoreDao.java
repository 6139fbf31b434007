/*
 * Reads and writes score_table by opponent address. getAllScores exposes every row as LiveData.
 * Insert a row for a new opponent first, because both updates only change a row that already
 * exists.
 */
package mivetec.zanimljivageografija.room.scoretable;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Writes block, so they must run off the main thread. getAllScores is refreshed after every
 * write to score_table.
 */
@Dao
public interface ScoreDao {
    /**
     * Emits every row in no set order, because the query has no ORDER BY.
     */
    @Query("SELECT * FROM score_table")
    LiveData<List<Score>> getAllScores();

    /**
     * Throws SQLiteConstraintException when a row for the opponent's address already exists.
     */
    @Insert
    void insert(Score score);

    @Query("UPDATE score_table SET opponentName = :name WHERE opponentAddress = :address")
    void updateOpponentName(String address, String name);

    /**
     * Adds the given wins and losses to the stored ones. Nothing changes when the opponent has
     * no row.
     */
    @Query("UPDATE score_table SET wins = wins + :wins, losses = losses + :losses WHERE opponentAddress = :address")
    void incrementScore(String address, int wins, int losses);
}
