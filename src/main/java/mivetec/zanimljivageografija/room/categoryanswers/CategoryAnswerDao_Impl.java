/*
 * Runs the two answer lookups of CategoryAnswerDao against category_answers_table. getAnswers
 * builds its SQL on every call, because the IN list needs one placeholder per given answer, while
 * hasAnswers uses fixed SQL. Both bind their arguments and query on the calling thread. Each
 * copies the single answer column into a list, then closes the cursor and releases the statement
 * in finally, even when the query throws.
 */
package mivetec.zanimljivageografija.room.categoryanswers;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the CategoryAnswerDao queries. Every value is bound as a parameter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryAnswerDao_Impl implements CategoryAnswerDao {
  // The database every lookup queries; the class keeps no other state.
  private final RoomDatabase __db;

  public CategoryAnswerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<String> getAnswers(final int category, final String[] answers, final String letter) {
    // One placeholder per answer: category is parameter 1, the answers follow, letter is last.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT answer FROM category_answers_table WHERE category = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND answer IN (");
    final int _inputSize = answers.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND letter = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Example: three answers give "... IN (?,?,?) AND letter = ?", which has five arguments:
    // category at 1, the answers at 2 to 4 and the letter at 5.
    final int _argCount = 2 + _inputSize;
    // The statement comes from a pool and goes back to it through release in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, category);
    _argIndex = 2;
    for (String _item : answers) {
      if (_item == null) {
        // A null answer is bound as NULL, which never compares equal inside IN, so it matches no
        // row.
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Points at the last slot, right after the answers, whatever the loop left in _argIndex.
    _argIndex = 2 + _inputSize;
    if (letter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, letter);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The cursor's row count sizes the list, so it never grows while rows are copied.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getString(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> hasAnswers(final int category, final String letter) {
    // LIMIT 1 gives at most one row, so a caller only needs to check whether the list is empty.
    final String _sql = "SELECT answer FROM category_answers_table WHERE category = ? AND letter = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, category);
    _argIndex = 2;
    if (letter == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, letter);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converters, because category arrives here as a plain int.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
