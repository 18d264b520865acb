/*
 * Robolectric tests that run DatabaseHelper against the test application's context. The first
 * inserts players, a place and two matches on different days, reads one day's stats with both
 * players' names joined in, and then deletes that day. The second puts a row straight into the
 * students table, then updates and deletes it through the helper. Row counts come from
 * MainActivityTest.count, which also closes each cursor.
 */
package ixsara.squasher;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static ixsara.squasher.MainActivityTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void matchesOfOneDayCarryBothPlayersNames() {
        assertTrue(db.InsertPlayer("Adam", "Players/1.png"));
        assertTrue(db.InsertPlayer("Bartek", "Players/2.png"));
        assertTrue(db.InsertPlace("Kort", "Places/1.png"));
        assertEquals(2, count(db.GetPlayers()));
        assertEquals(1, count(db.GetPlaces()));

        // The test relies on ids 1 and 2 following the insertion order, so Bartek (2) wins this
        // match over Adam (1).
        assertTrue(db.InsertMatch(2, 1, 11, 9, 1, "2026/12/15", 90000L));
        assertTrue(db.InsertMatch(1, 2, 11, 3, 1, "2026/12/14", 60000L));

        Cursor stats = db.getCurrentStats("2026/12/15");
        assertEquals(1, stats.getCount());
        stats.moveToFirst();
        // MECZE's eight columns, then the winner's and the loser's GRACZE columns.
        assertEquals("Bartek", stats.getString(9));
        assertEquals("Adam", stats.getString(12));
        stats.close();

        // Only the row dated 2026/12/15 goes; the 12/14 match stays, as the next line checks.
        assertEquals(1, (int) db.DeleteMatches("2026/12/15"));
        assertEquals(1, count(db.getCurrentStats("2026/12/14")));
    }

    @Test
    public void updatesAndDeletesStudents() {
        ContentValues student = new ContentValues();
        student.put(DatabaseHelper.COL_2, "Jan");
        // Inserted raw with only COL_2 set; the calls below rely on this first row getting id 1,
        // passed as a string.
        db.getWritableDatabase().insert(DatabaseHelper.TABLE_NAME, null, student);

        assertTrue(db.UpdateData("1", "Anna", "Nowak", "5"));
        Cursor all = db.getAllData();
        all.moveToFirst();
        assertEquals("Anna", all.getString(1));
        assertEquals("Nowak", all.getString(2));
        assertEquals(5, all.getInt(3));
        all.close();

        assertEquals(1, (int) db.DeleteData("1"));
        assertEquals(0, count(db.getAllData()));
        // A second delete of the same id matches nothing and returns 0 rather than failing.
        assertEquals(0, (int) db.DeleteData("1"));
    }
}
