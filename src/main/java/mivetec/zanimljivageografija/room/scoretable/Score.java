/*
 * Room row holding one opponent's win and loss counts. Room builds rows through the four-argument
 * constructor, because the other two are marked @Ignore. The two shorter constructors start a new
 * opponent with zero counts. The counts have setters but the address and name do not, so a stored
 * name is changed with ScoreDao.updateOpponentName.
 */
package mivetec.zanimljivageografija.room.scoretable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Wins and losses against one Bluetooth opponent, keyed by the opponent's device address.
 */
@Entity(tableName = "score_table")
public class Score {
    @PrimaryKey
    @NonNull
    private String opponentAddress;

    /**
     * May be null, as the one-argument constructor leaves it; it is then stored as NULL.
     */
    private String opponentName;

    private int wins;

    private int losses;

    /**
     * The constructor Room calls when it reads a row back.
     */
    public Score(@NonNull String opponentAddress, String opponentName, int wins, int losses) {
        this.opponentAddress = opponentAddress;
        this.opponentName = opponentName;
        this.wins = wins;
        this.losses = losses;
    }

    /**
     * A new opponent: no name, no wins and no losses.
     */
    @Ignore
    public Score(@NonNull String opponentAddress) {
        this(opponentAddress, null, 0, 0);
    }

    /**
     * A new opponent with no wins and no losses.
     */
    @Ignore
    public Score(@NonNull String opponentAddress, String opponentName) {
        this(opponentAddress, opponentName, 0, 0);
    }

    @NonNull
    public String getOpponentAddress() {
        return opponentAddress;
    }

    public String getOpponentName() {
        return opponentName;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }
}
