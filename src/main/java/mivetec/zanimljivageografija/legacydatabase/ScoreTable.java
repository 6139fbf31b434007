/*
 * Names the legacy score table and its columns, which DatabaseHelper reads during an upgrade
 * before dropping the table.
 */
package mivetec.zanimljivageografija.legacydatabase;

class ScoreTable {
    static final String TABLE_NAME = "Score";
    static final String COLUMN_OPPONENT_ADDRESS = "opponent_address";
    static final String COLUMN_OPPONENT_NAME = "opponent_name";
    static final String COLUMN_WINS = "wins";
    static final String COLUMN_LOSSES = "losses";
}
