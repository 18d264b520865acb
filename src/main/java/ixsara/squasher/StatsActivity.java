/*
 * Downloads match results for a date range from the server, folds them into the shared ranking of
 * Zawodnik objects and then shows the pager. onResume fetches today's matches when the ranking is
 * empty, and menu items fetch today, the last 7 days, a month or a year. GetData reads the
 * response on a background thread, and onPostExecute turns it into a cursor through strToMC. It
 * then walks the rows, adding per-player totals and head-to-head records, calls adjustScore at
 * each date change and at the end, sorts the list and attaches the adapter. The ranking list comes
 * from Globals and is rebuilt in place.
 */
package ixsara.squasher;

import android.app.ProgressDialog;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsActivity extends AppCompatActivity {

    /**
     * getURI appends "getmatches.php" directly to this value, so any path separator must already
     * be part of it.
     */
    private String serverURL;

    public SectionsPagerAdapter mSectionsPagerAdapter;
    public ViewPager mViewPager;
    /**
     * Taken from Globals in onCreate; each successful GetData result clears and refills this same
     * list object.
     */
    List<Zawodnik> ranking;
    /** The dialogs of this screen's downloads, closed with the screen so that none outlives it. */
    private final List<ProgressDialog> dialogs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        serverURL = getResources().getString(R.string.host);
        Globals g = (Globals) getApplication();
        ranking = g.getRanking();
        // Emptying it on every creation makes onResume's isEmpty check pass, so the first resume
        // loads today's matches.
        ranking.clear();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // The adapter is attached to the ViewPager once data has been loaded.
        mViewPager = (ViewPager) findViewById(R.id.container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume after a loaded result keeps the range already shown instead of resetting it to
        // today.
        if(ranking.isEmpty()) {
            Calendar cal = Calendar.getInstance();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Both bounds are today's yyyy-MM-dd string, so the request covers a single day.
            String data = dateFormat.format(cal.getTime());
            new GetData().execute(getURI(data, data));
        }
    }

    @Override
    protected void onDestroy() {
        for (ProgressDialog dialog : dialogs)
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateEnd = dateFormat.format(cal.getTime());
        String dateBeg;
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.stats_settings) {
            // Consumed without any action.
            return true;
        }
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        if (id == R.id.dzisiaj) {
            // Each selection starts a new task; several can run at once, and the last one to
            // finish decides the ranking shown.
            new GetData().execute(getURI(dateEnd, dateEnd));
            return true;
        }
        if(id == R.id.tydzien) {
            // Calendar rolls across month and year boundaries, so 7 days back from the 3rd lands
            // in the previous month.
            cal.add(Calendar.DAY_OF_YEAR, -7);
            dateBeg = dateFormat.format(cal.getTime());
            new GetData().execute(getURI(dateBeg, dateEnd));
            return true;
        }
        if(id == R.id.miesiac) {
            // Calendar.add clamps the day, so a month back from the 31st of March gives the last
            // day of February.
            cal.add(Calendar.MONTH, -1);
            dateBeg = dateFormat.format(cal.getTime());
            new GetData().execute(getURI(dateBeg, dateEnd));
            return true;
        }
        if(id == R.id.rok) {
            // A year back from February 29 gives February 28.
            cal.add(Calendar.YEAR, -1);
            dateBeg = dateFormat.format(cal.getTime());
            new GetData().execute(getURI(dateBeg, dateEnd));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class GetData extends AsyncTask<String, Void, String> {
        /**
         * One dialog per task; onPreExecute adds it to dialogs so that onDestroy can close it.
         */
        private ProgressDialog dialog = new ProgressDialog(StatsActivity.this);

        protected void onPreExecute() {
            dialogs.add(dialog);
            dialog.setMessage("Proszę czekać...");
            dialog.show();
        }

        protected String doInBackground(String... urls) {
            try {
                // Only the first argument is used.
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line gets "\n" back; JSON parsing
                        // is unaffected by it.
                        sb.append(line + "\n");
                    }
                    return sb.toString();
                }
            } catch (Exception e) {
                // Any failure, whether a malformed URL, a connection error or a read error, is
                // logged and becomes a null result, which onPostExecute reports as a server
                // connection error.
                Log.d(StatsActivity.class.getSimpleName(), e.toString());
            }
            return null;
        }

        protected void onPostExecute(String result) {
            if (result == null) {
                Toast.makeText(StatsActivity.this, "Błąd połączenia z serwerem!", Toast.LENGTH_LONG).show();
            } else {
                // strToMC returns null when the response fails to parse as JSON or lacks the
                // matches array.
                MatrixCursor res = strToMC(result, "mecze");
                // An empty array gives an empty cursor rather than null, so that case goes to the
                // else branch, leaves the ranking empty and removes the adapter.
                if (res == null)
                    Toast.makeText(StatsActivity.this, "Brak meczów w dniu dzisiejszym!", Toast.LENGTH_LONG).show();
                else {
                    // Cleared so that a newly selected range replaces the previous totals instead
                    // of adding to them.
                    ranking.clear();
                    String datepop=null;
                    while (res.moveToNext()) {
                        // Indexes follow strToMC's column order: 0 WinID, 2 WinSCR, 3 LosID, 5
                        // LosSCR, 7 CZAS, 8 DATA; the stored strings are read as numbers.
                        int WinSCR = res.getInt(2);
                        int LosSCR = res.getInt(5);
                        int idWinner = res.getInt(0);
                        int idLooser = res.getInt(3);
                        long czas = res.getLong(7);
                        String date = res.getString(8);
                        // Rows are grouped by DATA. When a row's date differs from the previous
                        // one, every player's pending currWins/currLooses become match points
                        // before the new date is counted. A date that appears in two separate runs
                        // of rows is therefore scored as two groups.
                        if(datepop==null) datepop = date;
                        if (!date.equals(datepop)) {
                            datepop = date;
                            for (Zawodnik player : ranking)
                                player.adjustScore();
                        }
                            // i == 0: winner columns, i == 3: loser columns
                            for (int i = 0; i < 4; i += 3) {
                                // On a player's first appearance, the name comes from column 1 or
                                // 4 and the image cache lives under the app's files directory.
                                Zawodnik zawodnik = getPlayerById(res.getInt(i));
                                if (zawodnik == null) {
                                    zawodnik = new Zawodnik(res.getInt(i), res.getString(i + 1), getFilesDir().getAbsolutePath());
                                    ranking.add(zawodnik);
                                }
                                // Each row counts as one set played for both sides and adds its
                                // CZAS to both.
                                zawodnik.Czas += czas;
                                zawodnik.setsCount++;
                                if (i == 0) {
                                    // Example: winner 7 scoring 11 against loser 9 scoring 8 gives
                                    // player 7 score +11, sets +1 and Mecz(9).wins +1, and gives
                                    // player 9 score +8 and Mecz(7).looses +1.
                                    zawodnik.score += WinSCR;
                                    zawodnik.sets++;
                                    //przypisanie meczu do rywala zawodnika
                                    Zawodnik.Mecz mecz = zawodnik.getMatchById(idLooser);
                                    mecz.wins++;
                                    mecz.currWins++;
                                } else {
                                    zawodnik.score += LosSCR;
                                    Zawodnik.Mecz mecz = zawodnik.getMatchById(idWinner);
                                    mecz.looses++;
                                    mecz.currLooses++;
                                }
                            }
                    }
                    // The loop closes a date only when the next one begins, so the last group is
                    // scored here, and then compareTo orders the list by points, sets and score,
                    // highest first.
                    if (!ranking.isEmpty()) {
                        for (Zawodnik player : ranking)
                            player.adjustScore();
                        Collections.sort(ranking);
                    }
                    //ustawiamy adaptor dla rankingu i meczów
                    if (ranking.isEmpty())
                        mViewPager.setAdapter(null);
                    else
                        mViewPager.setAdapter(mSectionsPagerAdapter);
                }

            }
            // Runs on every path, including the error toasts.
            dialog.dismiss();
        }
    }

    /**
     * Builds a cursor with nine string columns from the "mecze" array. Missing keys become empty
     * strings through optString. Returns null on JSONException, which a missing array throws too.
     */
    private MatrixCursor strToMC(String Content, String table_name){
        JSONObject jsonResponse;

        MatrixCursor cursor = null;
        try {
            jsonResponse = new JSONObject(Content);
            JSONArray jsonArray = jsonResponse.getJSONArray(table_name);
            // GetData reads these columns by position, so their order must not change.
            String [] columns = new String[] {"WinID", "WinNAME", "WinSCR", "LosID", "LosNAME", "LosSCR", "PlcID", "CZAS", "DATA"};
            cursor = new MatrixCursor(columns);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                // Each element wraps its fields in a nested "mecz" object; if one element lacks
                // it, the JSONException discards the whole response, not just that row.
                jo = jo.getJSONObject("mecz");
                String winid = jo.optString("WINID");
                String winname = jo.optString("WINNAME");
                String winscr = jo.optString("WINSCR");
                String losid = jo.optString("LOSID");
                String losname = jo.optString("LOSNAME");
                String losscr = jo.optString("LOSSCR");
                String plcid = jo.optString("IDMIEJSCE");
                String czas = jo.optString("CZAS");
                String data = jo.optString("DATA");
                cursor.addRow(new Object[]{winid, winname, winscr, losid, losname, losscr, plcid, czas, data });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return cursor;
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment placeholderFragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            // Positions start at 0 and section numbers at 1, so position 0 gets section 1.
            args.putInt("ARG_SECTION_NUMBER", position + 1);
            placeholderFragment.setArguments(args);
            return placeholderFragment;
        }

        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }

    private Zawodnik getPlayerById(Integer id)
    {
        int i;
        // equals compares the boxed ids by value; the loop stops at the first match or at the end
        // of the list.
        for(i=0;i<ranking.size() && !ranking.get(i).id.equals(id);i++);
        // Null tells the caller to create and append the player.
        return i<ranking.size()?ranking.get(i):null;
    }

    private String getURI(String databeg, String dataend) {
        // appendQueryParameter encodes both dates, giving host +
        // "getmatches.php?databeg=<begin>&dataend=<end>".
        return Uri.parse(serverURL+"getmatches.php")
                        .buildUpon()
                        .appendQueryParameter("databeg", databeg)
                        .appendQueryParameter("dataend", dataend)
                        .build()
                        .toString();
    }
}
