/*
 * Declares the app's Room database over the score and category answer tables and hands out one
 * shared instance. getDatabase uses double-checked locking on a volatile field, so only the first
 * caller builds it.
 */
package mivetec.zanimljivageografija.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswer;
import mivetec.zanimljivageografija.room.categoryanswers.CategoryAnswerDao;
import mivetec.zanimljivageografija.room.scoretable.Score;
import mivetec.zanimljivageografija.room.scoretable.ScoreDao;

@Database(entities = {Score.class, CategoryAnswer.class}, version = 4, exportSchema = false, autoMigrations = {})
public abstract class ZGRoomDatabase extends RoomDatabase {
    public abstract ScoreDao scoreDao();
    public abstract CategoryAnswerDao categoryAnswersDao();

    private static volatile ZGRoomDatabase INSTANCE;

    public static ZGRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (ZGRoomDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the instance holds no Activity. On first
                    // creation the file is copied from the bundled asset. A version change with no
                    // migration drops and recreates the tables instead of failing.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            ZGRoomDatabase.class, "zg_database")
                            .createFromAsset("database/zg_database.db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
