/*
 * Implements ZGRoomDatabase for Room: it creates, drops and validates the two tables, tracks
 * changes to them, clears them and builds the DAO objects. createOpenHelper plugs a RoomOpenHelper
 * delegate into the platform open helper. As a result, table creation, callbacks, schema checks
 * and change tracking all happen while the database opens. The DAO getters share this instance,
 * and observed queries refresh through the invalidation tracker that onOpen starts.
 */
package mivetec.zanimljivageografija.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswerDao;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswerDao_Impl;
import mivetec.zanimljivageografija.room.scoretable.ScoreDao;
import mivetec.zanimljivageografija.room.scoretable.ScoreDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ZGRoomDatabase_Impl extends ZGRoomDatabase {
  private volatile ScoreDao _scoreDao;

  private volatile CategoryAnswerDao _categoryAnswerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 4 must equal the version in the @Database annotation. RoomOpenHelper
    // compares it with the stored version to choose between create, migrate and open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // opponentAddress is the primary key, so a second insert for the same address fails.
        // ScoreRepository relies on that failure to switch to a name update.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `score_table` (`opponentAddress` TEXT NOT NULL, `opponentName` TEXT, `wins` INTEGER NOT NULL, `losses` INTEGER NOT NULL, PRIMARY KEY(`opponentAddress`))");
        // The key is the pair (category, answer), so each answer text can appear once per
        // category; letter is not part of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_answers_table` (`category` INTEGER NOT NULL, `answer` TEXT NOT NULL, `letter` TEXT NOT NULL, PRIMARY KEY(`category`, `answer`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in row 42, so later opens can check whether the file
        // matches this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ba62852f37ffb52562bec57b4be66ca0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `score_table`");
        _db.execSQL("DROP TABLE IF EXISTS `category_answers_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database and starts the invalidation tracker before any user callback
        // runs. Observed queries, such as the score LiveData, are then notified of later table
        // changes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsScoreTable = new HashMap<String, TableInfo.Column>(4);
        _columnsScoreTable.put("opponentAddress", new TableInfo.Column("opponentAddress", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("opponentName", new TableInfo.Column("opponentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("wins", new TableInfo.Column("wins", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreTable.put("losses", new TableInfo.Column("losses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScoreTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScoreTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScoreTable = new TableInfo("score_table", _columnsScoreTable, _foreignKeysScoreTable, _indicesScoreTable);
        final TableInfo _existingScoreTable = TableInfo.read(_db, "score_table");
        if (! _infoScoreTable.equals(_existingScoreTable)) {
          return new RoomOpenHelper.ValidationResult(false, "score_table(mivetec.zanimljivageografija.room.scoretable.Score).\n"
                  + " Expected:\n" + _infoScoreTable + "\n"
                  + " Found:\n" + _existingScoreTable);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryAnswersTable = new HashMap<String, TableInfo.Column>(3);
        _columnsCategoryAnswersTable.put("category", new TableInfo.Column("category", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryAnswersTable.put("answer", new TableInfo.Column("answer", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategoryAnswersTable.put("letter", new TableInfo.Column("letter", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryAnswersTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryAnswersTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryAnswersTable = new TableInfo("category_answers_table", _columnsCategoryAnswersTable, _foreignKeysCategoryAnswersTable, _indicesCategoryAnswersTable);
        final TableInfo _existingCategoryAnswersTable = TableInfo.read(_db, "category_answers_table");
        if (! _infoCategoryAnswersTable.equals(_existingCategoryAnswersTable)) {
          return new RoomOpenHelper.ValidationResult(false, "category_answers_table(mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswer).\n"
                  + " Expected:\n" + _infoCategoryAnswersTable + "\n"
                  + " Found:\n" + _existingCategoryAnswersTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ba62852f37ffb52562bec57b4be66ca0", "2e4bcb421eeabb2c0361aa71af9caa4e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configuration's factory builds the actual SQLite helper, named after the database file,
    // with the Room callback above attached.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these two tables are watched; writes to them mark observers stale and trigger a new
    // query.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "score_table","category_answers_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `score_table`");
      _db.execSQL("DELETE FROM `category_answers_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL checkpoint writes the deletions into the main file and
      // VACUUM shrinks it. VACUUM is skipped while an outer transaction is still open, because
      // SQLite refuses to run it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO to the converter classes its implementation declares. Room checks this map
    // against the converters supplied when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ScoreDao.class, ScoreDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CategoryAnswerDao.class, CategoryAnswerDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty, matching autoMigrations = {} on ZGRoomDatabase. There are no automatic migrations, so
    // version changes go to the destructive fallback.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public ScoreDao scoreDao() {
    // Builds at most one ScoreDao per database, using double-checked locking. The volatile field
    // lets the fast path skip the lock once the DAO is set.
    if (_scoreDao != null) {
      return _scoreDao;
    } else {
      synchronized(this) {
        if(_scoreDao == null) {
          _scoreDao = new ScoreDao_Impl(this);
        }
        return _scoreDao;
      }
    }
  }

  @Override
  public CategoryAnswerDao categoryAnswersDao() {
    // Uses the same lazy single-instance pattern for the category answers DAO.
    if (_categoryAnswerDao != null) {
      return _categoryAnswerDao;
    } else {
      synchronized(this) {
        if(_categoryAnswerDao == null) {
          _categoryAnswerDao = new CategoryAnswerDao_Impl(this);
        }
        return _categoryAnswerDao;
      }
    }
  }
}
