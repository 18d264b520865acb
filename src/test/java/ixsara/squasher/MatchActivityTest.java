/*
 * Robolectric tests for the match screen against the ClubServer that TestServer starts.
 * playsAndSavesMatch writes a 7×7 avatar for player 1 and lets the activity download the lists and
 * images. It then picks two players and a place through the shared grid, runs the timer in two
 * stretches of simulated time and enters a score. It saves twice, first with the server stopped
 * and then with it restarted, and reads the stored query back from the server. The other test
 * covers an unreachable server, empty lists, incomplete JSON and a rotation during loading; each
 * idle lets posted AsyncTask results reach the screen.
 */
package ixsara.squasher;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import stubs.ClubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    /**
     * Data lines in ClubServer's format: three players and two places.
     */
    private static final String[] CLUB = {"player 1 Adam", "player 2 Bartek", "player 3 Celina",
            "place 1 Kort", "place 2 Hala"};

    @Rule
    public TestServer club = new TestServer();
    private MatchActivity activity;

    @Test
    public void playsAndSavesMatch() throws Exception {
        // Players/1.png beside the data file is the avatar served for player id 1; the width of 7
        // checked later shows that this image is the one displayed.
        File avatars = club.folder.newFolder("Players");
        try (FileOutputStream out = new FileOutputStream(new File(avatars, "1.png"))) {
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ClubServer server = club.start(CLUB);
        activity = Robolectric.buildActivity(MatchActivity.class).setup().get();
        idle();
        // The activity keeps downloaded avatars under its own files directory.
        assertTrue(new File(activity.getFilesDir(), "Players/1.png").exists());

        pick(R.id.ibPlayer1, 0);
        assertEquals(7, ((BitmapDrawable) ((ImageButton) view(R.id.ibPlayer1)).getDrawable()).getBitmap().getWidth());
        // The grid for the second slot lists 2 players, not 3, because the one picked for slot 1
        // is left out; position 0 is then Bartek.
        click(R.id.ibPlayer2);
        GridView grid = (GridView) view(R.id.gridview);
        assertEquals(2, grid.getCount());
        pick(R.id.ibPlayer2, 0);
        assertEquals("Bartek", text(R.id.tvPlayer2));
        assertEquals(View.INVISIBLE, view(R.id.bt_play).getVisibility());
        // The play button appears only after both players and a place are chosen; position 1 is
        // Hala, sent later as idmiejsce 2.
        pick(R.id.ibPlace, 1);
        assertEquals(View.VISIBLE, view(R.id.bt_play).getVisibility());

        click(R.id.bt_play);
        // While a match is running, tapping a player slot only shows the in-progress toast.
        click(R.id.ibPlayer1);
        assertEquals("Mecz w toku!", ShadowToast.getTextOfLatestToast());
        // The clock runs 60 s, the two clicks stop and restart it with no time between, and after
        // 30 s more the last click stops it: 60 + 30 s gives the 90000 ms sent later as czas.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(R.id.bt_play);
        click(R.id.bt_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        click(R.id.bt_play);

        // Player 2 at 7 alone leaves Save hidden; once player 1 has 11, player 2's picker tops out
        // at 10 and Save shows.
        score(R.id.numPick_Player2, 7);
        assertEquals(View.INVISIBLE, view(R.id.ibSave).getVisibility());
        score(R.id.numPick_Player1, 11);
        assertEquals(10, ((NumberPicker) view(R.id.numPick_Player2)).getMaxValue());
        assertEquals(View.VISIBLE, view(R.id.ibSave).getVisibility());
        // Another press of play hides Save and the next brings it back; no time passes in between,
        // so czas stays 90000.
        click(R.id.bt_play);
        assertEquals(View.INVISIBLE, view(R.id.ibSave).getVisibility());
        click(R.id.bt_play);
        assertEquals(View.VISIBLE, view(R.id.ibSave).getVisibility());

        // With the server stopped the save fails, but the chosen players are kept (Player1 is
        // still set), so the same match can be sent again.
        server.stop();
        click(R.id.ibSave);
        idle();
        assertEquals("Błąd operacji!", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.Player1);

        // A new server starts with an empty matches list, so exactly one stored match shows the
        // retry went through.
        server = club.start(CLUB);
        click(R.id.ibSave);
        idle();
        assertEquals("Dodano wynik meczu.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.matches.size());
        Map<String, String> saved = server.matches.get(0);
        assertEquals("1", saved.get("idwinner"));
        assertEquals("2", saved.get("idlooser"));
        assertEquals("11", saved.get("scorewinner"));
        assertEquals("7", saved.get("scorelooser"));
        assertEquals("2", saved.get("idmiejsce"));
        // The server gets the date as yyyy-MM-dd, unlike the yyyy/MM/dd the local database uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), saved.get("data"));
        assertEquals("90000", saved.get("czas"));

        // After a successful save the players are cleared but the place stays chosen, and both
        // buttons hide until players are picked again.
        assertEquals("", text(R.id.tvPlayer1));
        assertEquals("Hala", text(R.id.tvPlace));
        assertEquals(View.INVISIBLE, view(R.id.bt_play).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ibSave).getVisibility());
    }

    @Test
    public void reportsServerDownAndEmptyLists() throws Exception {
        // No server is running yet, so the first load fails with the connection toast.
        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class).setup();
        activity = controller.get();
        idle();
        assertEquals("Błąd połączenia z serwerem!", ShadowToast.getTextOfLatestToast());

        // With no data lines the server answers with empty player and place arrays, which pausing
        // and resuming loads.
        club.start();
        controller.pause().resume();
        idle();
        click(R.id.ibPlayer1);
        assertEquals("Brak graczy!", ShadowToast.getTextOfLatestToast());
        click(R.id.ibPlace);
        assertEquals("Brak miejsc!", ShadowToast.getTextOfLatestToast());
        // An answer without one of the arrays leaves that list empty.
        assertNull(activity.strToMC("{\"gracze\":[]}", "miejsca"));

        // The lists are still empty, so they load again; the screen is rotated meanwhile.
        assertFalse(TestServer.rotateWhileLoading(controller, () -> controller.pause().resume()).isShowing());
    }

    /**
     * Opens the shared grid for a slot, checks that it shows, and clicks the item at the given
     * position.
     */
    private void pick(int slot, int position) {
        click(slot);
        GridView grid = (GridView) view(R.id.gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        grid.performItemClick(null, position, 0);
    }

    /** Sets a score picker as a user does, which also calls its value-change listener. */
    private void score(int pickerId, int value) {
        NumberPicker picker = (NumberPicker) view(pickerId);
        int old = picker.getValue();
        // setValue alone does not notify the listener, so the listener is called by hand with the
        // old and new values.
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Runs what is already posted to the main looper, such as AsyncTask results, without moving
     * the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
