/*
 * Robolectric tests for the stats screen, fed through ClubServer. Matches are stored with play on
 * chosen days back, then ranges are picked from the menu. The tests check the ranking kept in
 * Globals and the tables on each ViewPager page: the ranking, set and point cross tables, and
 * player cards. Other tests cover an unreachable server, answers with no matches, Up navigation
 * and a rotation during loading.
 */
package ixsara.squasher;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    @Rule
    public TestServer club = new TestServer();
    private StatsActivity activity;

    @Test
    public void ranksPlayersOverEachRange() throws Exception {
        // Celina's id is 200, not 3, so ids do not follow list positions.
        club.start("player 1 Adam", "player 2 Bartek", "player 200 Celina");
        // Today Adam and Celina draw 1:1 in sets and Bartek beats Celina.
        play(1, 200, 11, 5, 0);
        play(200, 1, 11, 9, 0);
        play(2, 200, 11, 3, 0);
        // Three days ago Adam beats Bartek twice, twenty days ago Celina beats Bartek, and two
        // hundred days ago Celina beats Adam twice.
        play(1, 2, 11, 7, 3);
        play(1, 2, 11, 8, 3);
        play(200, 2, 11, 2, 20);
        play(200, 1, 11, 4, 200);
        play(200, 1, 11, 6, 200);

        activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        idle();
        // Adam and Celina tie on points and sets; Adam's 20 points of score beat Celina's 19.
        assertEquals("[Bartek 3, Adam 1, Celina 1]", ranking());
        assertEquals("[Bartek 3, Adam 1, Celina 1]", rankingFor(R.id.dzisiaj));
        // Points are earned per day and summed: the week adds Adam's 3 for his 2:0 day against
        // Bartek (1 + 3 = 4), and the month adds Celina's 3 for her day against Bartek (1 + 3 =
        // 4), while Bartek keeps 3.
        assertEquals("[Adam 4, Bartek 3, Celina 1]", rankingFor(R.id.tydzien));
        // Adam and Celina tie on points; Adam has won more sets.
        assertEquals("[Adam 4, Celina 4, Bartek 3]", rankingFor(R.id.miesiac));
        // The year adds Celina's 3 for her 2:0 day against Adam: 4 + 3 = 7.
        assertEquals("[Celina 7, Adam 4, Bartek 3]", rankingFor(R.id.rok));

        // The pages show the last chosen range, the year, so the order is Celina, Adam, Bartek.
        TableLayout rank = table(0, R.id.Table_Ranking);
        assertEquals(3, rank.getChildCount());
        // The ranking table has no header row: row 0 is first place with Celina's 7 points.
        assertEquals("1 (7 pkt.)", cell(rank, 0, 0));
        // Sets, then match points, against each rival; columns follow the ranking, Celina first.
        TableLayout sets = table(1, R.id.Table_Cross);
        assertEquals(4, sets.getChildCount());
        // Row 0 is a header and column 0 the row's own player, so row 1, column 2 is Celina
        // against Adam over the year: 1 + 2 sets won against Adam's 1.
        assertEquals("3 : 1", cell(sets, 1, 2));
        assertEquals("1 : 1", cell(sets, 1, 3));
        assertEquals("1 : 3", cell(sets, 2, 1));
        assertEquals(" X ", cell(sets, 2, 2));
        assertEquals("2 : 0", cell(sets, 2, 3));
        TableLayout points = table(2, R.id.Table_Cross);
        // Match points per day: Celina's 1 : 1 with Adam today plus 3 : 0 two hundred days ago
        // give 4 : 1.
        assertEquals("4 : 1", cell(points, 1, 2));
        assertEquals("1 : 4", cell(points, 2, 1));
        // Bartek and Celina each won one day against the other, 3 each.
        assertEquals("3 : 3", cell(points, 3, 1));
        TableLayout cards = table(3, R.id.Table_Cross);
        // One card per player, with no header, in ranking order.
        assertEquals(3, cards.getChildCount());
        assertEquals("Celina", ((TextView) cards.getChildAt(0).findViewById(R.id.tvPlName)).getText().toString());
    }

    @Test
    public void reportsServerDownAndNoMatches() throws Exception {
        // No server is started, so the load fails with the connection toast.
        activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        idle();
        assertEquals("Błąd połączenia z serwerem!", ShadowToast.getTextOfLatestToast());
        // JSON without the matches array counts as no matches.
        activity.new GetData().onPostExecute("{}");
        assertEquals("Brak meczów w dniu dzisiejszym!", ShadowToast.getTextOfLatestToast());
        // Cleared so that the next check sees only a toast shown after this point.
        ShadowToast.reset();

        club.start("player 1 Adam");
        // A player but no matches: the server sends an empty body, which gives the same toast as
        // the missing array.
        rankingFor(R.id.dzisiaj);
        assertEquals("Brak meczów w dniu dzisiejszym!", ShadowToast.getTextOfLatestToast());

        // Robolectric does not carry out navigateUpTo; Up reaches the parent that the manifest names.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(activity));
    }

    @Test
    public void closesProgressDialogWhenRotated() {
        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class);
        // setup starts the download, which stays held back, so the dialog is showing when the
        // activity is recreated and is expected to be closed after.
        assertFalse(TestServer.rotateWhileLoading(controller, controller::setup).isShowing());
    }

    /**
     * Stores one match row in the running server the way the app's save does, dated daysAgo days
     * back in yyyy-MM-dd form; opening the stream sends the GET, and the reply is not read.
     */
    private void play(int winner, int looser, int winnerScore, int looserScore, int daysAgo) throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -daysAgo);
        new URL(Uri.parse(TestServer.host() + "insmatch.php").buildUpon()
                .appendQueryParameter("idwinner", String.valueOf(winner))
                .appendQueryParameter("idlooser", String.valueOf(looser))
                .appendQueryParameter("scorewinner", String.valueOf(winnerScore))
                .appendQueryParameter("scorelooser", String.valueOf(looserScore))
                .appendQueryParameter("idmiejsce", "1")
                .appendQueryParameter("data", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()))
                .appendQueryParameter("czas", "60000")
                .build().toString()).openStream().close();
    }

    private String rankingFor(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        idle();
        return ranking();
    }

    private String ranking() {
        List<String> rows = new ArrayList<>();
        // The ranking the activity computed is read from the Globals application object.
        for (Zawodnik z : ((Globals) activity.getApplication()).getRanking())
            rows.add(z.nazwa + " " + z.points);
        return rows.toString();
    }

    /**
     * Switches pages without smooth scrolling and idles so the page's fragment is created, then
     * asks the adapter for that page's fragment to reach its table.
     */
    private TableLayout table(int page, int tableId) {
        ViewPager pager = activity.mViewPager;
        pager.setCurrentItem(page, false);
        idle();
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return fragment.getView().findViewById(tableId);
    }

    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
