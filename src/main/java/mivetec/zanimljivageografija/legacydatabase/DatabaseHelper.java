/*
 * Moves opponent scores from the older SQLite database into the Room score store when that
 * database is upgraded, then discards the old table. getInstance hands out one shared helper, and
 * its constructor also opens a ScoreRepository. onUpgrade reads every legacy row through a cursor,
 * queues each row as a Room insert and finally drops the legacy table.
 */
package mivetec.zanimljivageografija.legacydatabase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mivetec.zanimljivageografija.repositories.score.ScoreRepository;
import mivetec.zanimljivageografija.room.scoretable.Score;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "zgdatabase.db";
    public static final int DATABASE_VERSION = 2;

    private static DatabaseHelper sDbInstance;
    private ScoreRepository mScoreRepository;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mScoreRepository = new ScoreRepository(context);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (sDbInstance == null) {
            sDbInstance = new DatabaseHelper(context);
        }
        return sDbInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Runs when the stored version is below DATABASE_VERSION, for example from 1 to 2. All rows
     * are read before the drop. The inserts run on background tasks, so they can finish after this
     * method returns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Cursor cursor = db.query(ScoreTable.TABLE_NAME, null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Score score = new Score(cursor.getString(cursor.getColumnIndex(ScoreTable.COLUMN_OPPONENT_ADDRESS))
                    , cursor.getString(cursor.getColumnIndex(ScoreTable.COLUMN_OPPONENT_NAME))
                    , cursor.getInt(cursor.getColumnIndex(ScoreTable.COLUMN_WINS))
                    , cursor.getInt(cursor.getColumnIndex(ScoreTable.COLUMN_LOSSES)));
            mScoreRepository.insert(score);
            cursor.moveToNext();
        }
        cursor.close();
        db.execSQL("drop table if exists " + ScoreTable.TABLE_NAME);
    }
}
