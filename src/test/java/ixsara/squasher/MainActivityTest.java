/*
 * Robolectric tests for the main menu. Each one clicks buttons on a fully set-up MainActivity and
 * checks which screen starts, that Exit finishes the activity, and that the two delete buttons
 * change the local database and report through a toast. A second DatabaseHelper on the activity's
 * context seeds and reads the data those buttons act on. count is also used by DatabaseHelperTest.
 */
package ixsara.squasher;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = new DatabaseHelper(activity);
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        assertOpens(R.id.bt_Play, MatchActivity.class);
        assertOpens(R.id.bt_Stats, StatsActivity.class);
        // button_delete also leads to the stats screen, not to a delete action.
        assertOpens(R.id.button_delete, StatsActivity.class);
        assertOpens(R.id.bt_settings, SettingsActivity.class);

        activity.findViewById(R.id.bt_Exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletesOnlyTodaysMatches() {
        // Today's date in the yyyy/MM/dd form the matches are stored in, so one row is today's and
        // the other is long past.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        db.InsertMatch(1, 2, 11, 7, 1, today, 90000L);
        db.InsertMatch(1, 2, 11, 5, 1, "2020/01/01", 60000L);

        activity.findViewById(R.id.bt_Del_match).performClick();
        assertEquals("Dzisiejsze mecze usunięte!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(db.getCurrentStats(today)));
        assertEquals(1, count(db.getCurrentStats("2020/01/01")));

        // Today's row is already gone, so a second click deletes nothing and shows the other
        // message.
        activity.findViewById(R.id.bt_Del_match).performClick();
        assertEquals("No rows affected!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesDatabase() {
        db.InsertPlayer("Adam", null);
        db.InsertPlace("Kort", null);
        db.InsertMatch(1, 1, 11, 7, 1, "2020/01/01", 60000L);

        activity.findViewById(R.id.button_deleteDataBase).performClick();
        assertEquals("Baza danych usunięta!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(db.GetPlayers()));
        assertEquals(0, count(db.GetPlaces()));
        assertEquals(0, count(db.getCurrentStats("2020/01/01")));

        // A fresh insert still succeeds, so the helper can write again after the database was
        // deleted.
        assertTrue(db.InsertPlayer("Bartek", null));
        assertEquals(1, count(db.GetPlayers()));
    }

    private void assertOpens(int buttonId, Class<? extends Activity> screen) {
        activity.findViewById(buttonId).performClick();
        // getNextStartedActivity takes the oldest intent not yet read, so each call checks the
        // screen that this click started, as long as every earlier click started exactly one.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * Reads the row count and then closes the cursor, so callers can pass a new query straight in.
     */
    static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
