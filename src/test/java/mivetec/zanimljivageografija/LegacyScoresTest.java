/*
 * Checks that opening the legacy DatabaseHelper on a version-1 file moves its Score rows into
 * Room's score_table and then drops the old table. The test writes that old file by hand, clears
 * the cached helper so that getInstance opens it, and polls Room until the rows appear, because
 * the move does not finish synchronously.
 */
package mivetec.zanimljivageografija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivetec.zanimljivageografija.legacydatabase.DatabaseHelper;
import mivetec.zanimljivageografija.room.ZGRoomDatabase;

@RunWith(RobolectricTestRunner.class)
public class LegacyScoresTest {

    @After
    public void tearDown() {
        TestState.reset();
    }

    @Test
    public void startMovesTheOldScoresIntoTheScoreTable() {
        Application app = RuntimeEnvironment.getApplication();
        // An older install left a version-1 file with its own Score table.
        DatabaseHelper.getInstance(app).close();
        app.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE Score (opponent_address TEXT PRIMARY KEY, opponent_name TEXT,"
                + " wins INTEGER, losses INTEGER)");
        old.execSQL("INSERT INTO Score VALUES (?, ?, ?, ?)", new Object[]{"00:11:22:33:44:55", "Marko", 3, 1});
        old.execSQL("INSERT INTO Score VALUES (?, ?, ?, ?)", new Object[]{"66:77:88:99:AA:BB", "Jovana", 0, 2});
        // Version 1 makes the helper see an older schema when it opens, which triggers the upgrade
        // that moves the scores.
        old.setVersion(1);
        old.close();
        // Without this reset, getInstance would return the helper closed above instead of one
        // opening the hand-built file.
        TestState.reset();

        // What the start does (MyApplication.onCreate).
        DatabaseHelper.getInstance(app).getWritableDatabase();

        // The test polls rather than asserting at once; the expected count is 2 because two rows
        // were inserted.
        Waits.until(() -> scores(app).size() == 2);
        assertEquals(List.of("00:11:22:33:44:55 Marko 3/1", "66:77:88:99:AA:BB Jovana 0/2"), scores(app));
        try (Cursor tables = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE name = ?", new String[]{"Score"})) {
            // moveToFirst is false when no table named Score is left in the legacy file.
            assertFalse(tables.moveToFirst());
        }
    }

    private static List<String> scores(Application app) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = ZGRoomDatabase.getDatabase(app).getOpenHelper().getReadableDatabase().query(
                "SELECT * FROM score_table ORDER BY opponentAddress")) {
            while (c.moveToNext()) {
                // Columns are read by position and joined as "address name wins/losses", which
                // relies on score_table's column order.
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + "/" + c.getInt(3));
            }
        }
        return rows;
    }
}
