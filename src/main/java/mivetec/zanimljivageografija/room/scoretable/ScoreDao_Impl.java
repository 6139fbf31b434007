/*
 * Implements ScoreDao on a RoomDatabase. The constructor prepares one insertion adapter and two
 * reusable update statements. Each write binds its arguments, runs inside a transaction on the
 * calling thread and hands its statement back. getAllScores returns LiveData that reruns its
 * SELECT whenever score_table is invalidated. Every method first asserts that it is not inside a
 * suspending transaction.
 */
package mivetec.zanimljivageografija.room.scoretable;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs the ScoreDao statements. Every value is bound as a parameter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ScoreDao_Impl implements ScoreDao {
  // Supplies the transactions, the queries and the invalidation tracker behind getAllScores.
  private final RoomDatabase __db;

  // Binds a Score's four fields into the INSERT, in the column order it lists.
  private final EntityInsertionAdapter<Score> __insertionAdapterOfScore;

  // Compiled once and handed out by acquire; each use must end with release so later calls can
  // reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateOpponentName;

  private final SharedSQLiteStatement __preparedStmtOfIncrementScore;

  public ScoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT: inserting an address that is already stored fails with a constraint error.
    this.__insertionAdapterOfScore = new EntityInsertionAdapter<Score>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `score_table` (`opponentAddress`,`opponentName`,`wins`,`losses`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Score value) {
        if (value.getOpponentAddress() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOpponentAddress());
        }
        // A null name, as in a Score made from an address alone, is written as NULL.
        if (value.getOpponentName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOpponentName());
        }
        // The counts are bound as longs; they come back through getInt when read.
        stmt.bindLong(3, value.getWins());
        stmt.bindLong(4, value.getLosses());
      }
    };
    this.__preparedStmtOfUpdateOpponentName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE score_table SET opponentName = ? WHERE opponentAddress = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementScore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE score_table SET wins = wins + ?, losses = losses + ? WHERE opponentAddress = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final Score score) {
    __db.assertNotSuspendingTransaction();
    // The insert commits only when setTransactionSuccessful runs. A failure such as a duplicate
    // address skips that call, so endTransaction rolls back and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfScore.insert(score);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateOpponentName(final String address, final String name) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in finally, so it goes back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOpponentName.acquire();
    // Parameters follow their order in the SQL: name first, then address.
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (address == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, address);
    }
    __db.beginTransaction();
    try {
      // An unknown address changes zero rows and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOpponentName.release(_stmt);
    }
  }

  @Override
  public void incrementScore(final String address, final int wins, final int losses) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementScore.acquire();
    // Parameters follow their order in the SQL: wins, losses, then address.
    int _argIndex = 1;
    // Example: incrementScore(address, 1, 0) records one win, so stored wins of 3 become 4 and
    // losses stay as they are.
    _stmt.bindLong(_argIndex, wins);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, losses);
    _argIndex = 3;
    if (address == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, address);
    }
    __db.beginTransaction();
    try {
      // The update runs in a transaction so that it commits as one step and Room can mark
      // score_table as changed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfIncrementScore.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Score>> getAllScores() {
    final String _sql = "SELECT * FROM score_table";
    // Holds no arguments and is reused by every refresh of the LiveData below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query reruns whenever score_table changes while the LiveData is observed. The
    // statement is reused by every run, so it is released only when the LiveData is collected.
    return __db.getInvalidationTracker().createLiveData(new String[]{"score_table"}, false, new Callable<List<Score>>() {
      @Override
      public List<Score> call() throws Exception {
        // Called on each refresh of the LiveData. The cursor is closed after every run, while the
        // statement is kept for the next one.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the order of the SELECT * columns does not matter.
          final int _cursorIndexOfOpponentAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "opponentAddress");
          final int _cursorIndexOfOpponentName = CursorUtil.getColumnIndexOrThrow(_cursor, "opponentName");
          final int _cursorIndexOfWins = CursorUtil.getColumnIndexOrThrow(_cursor, "wins");
          final int _cursorIndexOfLosses = CursorUtil.getColumnIndexOrThrow(_cursor, "losses");
          // Sized from the row count, so an empty table gives an empty list, not null.
          final List<Score> _result = new ArrayList<Score>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Score _item;
            final String _tmpOpponentAddress;
            if (_cursor.isNull(_cursorIndexOfOpponentAddress)) {
              _tmpOpponentAddress = null;
            } else {
              _tmpOpponentAddress = _cursor.getString(_cursorIndexOfOpponentAddress);
            }
            final String _tmpOpponentName;
            if (_cursor.isNull(_cursorIndexOfOpponentName)) {
              _tmpOpponentName = null;
            } else {
              _tmpOpponentName = _cursor.getString(_cursorIndexOfOpponentName);
            }
            final int _tmpWins;
            _tmpWins = _cursor.getInt(_cursorIndexOfWins);
            final int _tmpLosses;
            _tmpLosses = _cursor.getInt(_cursorIndexOfLosses);
            // Uses the four-argument constructor, the only one Room is not told to ignore.
            _item = new Score(_tmpOpponentAddress,_tmpOpponentName,_tmpWins,_tmpLosses);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled statement only when the Callable itself is collected.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
