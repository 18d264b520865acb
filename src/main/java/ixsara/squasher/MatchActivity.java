/*
 * Runs one squash match screen: it loads players and places from the server, lets the user pick
 * two players and a place from a shared grid, times the match with a start/stop chronometer, takes
 * scores up to 11 on two pickers and sends the result. GetData fetches one JSON document and
 * strToMC turns its two arrays into cursors. The resulting Zawodnik and Miejsce lists feed
 * ImageAdapter, while image paths not cached on disk collect in urls and go to downloadImages,
 * which stores the files and reloads the bitmaps. The mode field (0 before play, 2 running, 1
 * paused) gates selection, the play button and the save button, and AddData resets the screen
 * after a successful save.
 */
package ixsara.squasher;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchActivity extends AppCompatActivity {

    GridView gridView;
    /**
     * imageButton is the button whose grid pick is pending, one of ibtPlace, ibtPlayer1 or
     * ibtPlayer2; GridView_Click compares it by identity to decide which selection to fill.
     */
    ImageButton  ibtPlace, ibtPlayer1, ibtPlayer2, ibtSave, imageButton;
    /**
     * textView is the label paired with imageButton, and it receives the picked name.
     */
    TextView textPlayer1, textPlayer2, textPl, textView;
    ImageAdapter plaImageAdapter, plcImageAdapter;
    Chronometer stoper;
    NumberPicker countPl1, countPl2;
    Button btnPlay;
    /**
     * Relative paths of images not yet on disk, e.g. Places/7.png; the same string names both the
     * remote file under serverURL and the local file under the app files directory.
     */
    List<String> urls = new ArrayList<String>();
    private String serverURL;

    /**
     * All players from the last successful fetch; while this list is empty, onResume fetches
     * again.
     */
    List<Zawodnik> Zawodnicy = new ArrayList<Zawodnik>();
    List<Miejsce> Miejsca = new ArrayList<Miejsce>();
    /**
     * Players offered in the grid, rebuilt by setAvailablePlayersList whenever a player adapter is
     * made; grid positions index this list, not Zawodnicy.
     */
    List<Zawodnik> CurrZawodnicy = new ArrayList<Zawodnik>();
    Zawodnik Player1, Player2;
    Miejsce Place;
    /**
     * Set to 2 by a start and to 1 by each stop, and returned to 0 only by a successful save.
     */
    Integer mode = 0;  // 0-poczatek , 1-pauza , 2-gramy
    /**
     * Chronometer offset in milliseconds, zero or negative: minus the play time accumulated so
     * far, e.g. -90000 after 90 s of play.
     */
    long czas = 0;
    /** The dialogs of this screen's tasks, closed with the screen so that none outlives it. */
    private final List<ProgressDialog> dialogs = new ArrayList<ProgressDialog>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match);

        // Base address to which script names and image paths are appended with no separator added.
        serverURL=getResources().getString(R.string.host);

        gridView =(GridView)findViewById(R.id.gridview);
        ibtPlace=(ImageButton) findViewById(R.id.ibPlace);
        ibtPlayer1=(ImageButton) findViewById(R.id.ibPlayer1);
        ibtPlayer2=(ImageButton) findViewById(R.id.ibPlayer2);
        ibtSave=(ImageButton)findViewById(R.id.ibSave);
        textPlayer1=(TextView) findViewById(R.id.tvPlayer1);
        textPlayer2=(TextView)findViewById(R.id.tvPlayer2);
        textPl=(TextView)findViewById(R.id.tvPlace);
        stoper=(Chronometer)findViewById(R.id.chronometer);
        countPl1=(NumberPicker)findViewById(R.id.numPick_Player1);
        countPl2=(NumberPicker)findViewById(R.id.numPick_Player2);
        btnPlay=(Button)findViewById(R.id.bt_play);

        // Scores run from 0 to 11; the score listeners lower the other picker's top to 10 once one
        // side reaches 11.
        btnPlay.setFocusable(true);
        countPl1.setMinValue(0);
        countPl1.setMaxValue(11);
        countPl2.setMinValue(0);
        countPl2.setMaxValue(11);

        // These calls only attach listeners; nothing runs until the user acts, and the lists stay
        // empty until GetData delivers data.
        Player1_Click();
        Player2_Click();
        Play_Click();
        GridView_Click();
        Place_Click();
        Save_Click();

        changeScorePl1();
        changeScorePl2();

        //aktywacja stnadardowego paska narzedzi
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Returns to the parent screen declared for this activity; every item is reported as
            // handled.
            NavUtils.navigateUpFromSameTask(this);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches only while no players are loaded, so returning to the screen reuses the lists,
        // while a failed or empty fetch is retried on the next resume.
        if (Zawodnicy.isEmpty()) {
            GetData data = new GetData();
            data.execute(serverURL + "getplayersplaces.php");
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses every dialog any task has shown, so none stays attached to the destroyed
        // window.
        for (ProgressDialog dialog : dialogs)
            dialog.dismiss();
        super.onDestroy();
    }

    public void changeScorePl1() {
        countPl1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The pickers are shown only once both players and a place are picked, so Player1
                // refers to a chosen player here.
                Player1.score=newVal;

                // Cap the other side at 10 once this side reaches 11, so both cannot hold 11; e.g.
                // 11 here limits player 2 to 0..10, and moving back to 10 restores 11.
                if (newVal<11) countPl2.setMaxValue(11);
                else countPl2.setMaxValue(10);

                // Rechecks whether the save button should show after the score change.
                Check_save();
            }
        });
    }

    public void changeScorePl2() {
        countPl2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Player2.score=newVal;

                // Mirror of the rule in changeScorePl1, with the roles of the two pickers swapped.
                if (newVal<11) countPl1.setMaxValue(11);
                else countPl1.setMaxValue(10);

                Check_save();
            }
        });
    }

    public void Player1_Click() {
        ibtPlayer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is locked once the match has started or been paused; only mode 0 opens
                // the grid.
                if (mode != 0)
                    Toast.makeText(MatchActivity.this, "Mecz w toku!", Toast.LENGTH_LONG).show();
                else if (Zawodnicy.size()==0)
                    Toast.makeText(MatchActivity.this, "Brak graczy!", Toast.LENGTH_LONG).show();
                else {
                    // Remember which button and label the next grid tap fills.
                    imageButton = ibtPlayer1;
                    textView=textPlayer1;
                    // A new adapter in player mode rebuilds CurrZawodnicy, leaving out both
                    // currently chosen players.
                    plaImageAdapter = new ImageAdapter(MatchActivity.this, 1);
                    gridView.setAdapter(plaImageAdapter);
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void Player2_Click() {
        ibtPlayer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode != 0)
                    Toast.makeText(MatchActivity.this, "Mecz w toku!", Toast.LENGTH_LONG).show();
                else if (Zawodnicy.size()==0)
                    Toast.makeText(MatchActivity.this, "Brak graczy!", Toast.LENGTH_LONG).show();
                else {
                    // Same flow as Player1_Click, aimed at the second player's button and label.
                    imageButton = ibtPlayer2;
                    textView=textPlayer2;
                    plaImageAdapter = new ImageAdapter(MatchActivity.this, 1);
                    gridView.setAdapter(plaImageAdapter);
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void Place_Click() {
        ibtPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mode != 0)
                    Toast.makeText(MatchActivity.this, "Mecz w toku!", Toast.LENGTH_LONG).show();
                else if (Miejsca.size()==0)
                    Toast.makeText(MatchActivity.this, "Brak miejsc!", Toast.LENGTH_LONG).show();
                else {
                    imageButton = ibtPlace;
                    textView=textPl;
                    // Place mode lists every entry of Miejsca, with no exclusion.
                    plcImageAdapter = new ImageAdapter(MatchActivity.this, 0);
                    gridView.setAdapter(plcImageAdapter);
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void GridView_Click() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bitmap image;
                String name;

                // The target set by the last opened grid decides which list the position indexes:
                // CurrZawodnicy for players, Miejsca for the place.
                if (imageButton == ibtPlayer1) {
                    Player1 = CurrZawodnicy.get(position);
                    image = Player1.image;
                    name = Player1.nazwa;
                }
                else if (imageButton == ibtPlayer2) {
                    Player2 = CurrZawodnicy.get(position);
                    image = Player2.image;
                    name = Player2.nazwa;
                }
                else {
                    Place = Miejsca.get(position);
                    image = Place.Image;
                    name = Place.Nazwa;
                }

                // Fall back to the default drawable when the item's bitmap is not loaded yet, e.g.
                // while its download is pending.
                if (image!=null)
                    imageButton.setImageBitmap(image);
                else
                    if (imageButton == ibtPlace)
                        imageButton.setImageResource(R.drawable.place);
                    else
                        imageButton.setImageResource(R.drawable.player);

                textView.setText(name);
                gridView.setVisibility(View.INVISIBLE);

                // Match controls appear only when all three picks exist, and they stay visible if
                // a pick is changed later.
                if ((Player1!=null)&&(Player2!=null)&&(Place!=null)) {
                    btnPlay.setVisibility(View.VISIBLE);
                    stoper.setVisibility(View.VISIBLE);
                    countPl2.setVisibility(View.VISIBLE);
                    countPl1.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Keeps Zawodnicy order and drops the objects currently held as Player1 and Player2, compared
     * by identity; e.g. with players A, B, C and A as Player1, the grid shows B and C, even when
     * re-picking for player 1.
     */
    private void setAvailablePlayersList(){
        CurrZawodnicy.clear();

        for (int i = 0; i < Zawodnicy.size(); i++){
            Zawodnik zawodnik=Zawodnicy.get(i);

            if ((Player1!=zawodnik) && (Player2!=zawodnik)) {
                CurrZawodnicy.add(zawodnik);
            }
        }
    }
    private void Play_Click() {
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Modes 0 and 1 start or resume the clock, mode 2 pauses it.
                if ((mode==1) || (mode==0)){
                    // Moving the base back by the stored offset makes the display continue from
                    // the accumulated time: after a pause at 90 s, czas is -90000 and the base
                    // becomes now minus 90 s.
                    stoper.setBase(SystemClock.elapsedRealtime() + czas); //odliczanie od przesuniecia czasu
                    stoper.start();
                    btnPlay.setText("STOP");
                    btnPlay.setBackgroundColor(Color.rgb(224, 35, 51));
                    btnPlay.setTextColor(Color.rgb(125, 8, 22));
                    mode=2;
                }else {
                    // Store base minus now, the negative elapsed play time, so that a later start
                    // resumes from it.
                    czas = stoper.getBase() - SystemClock.elapsedRealtime(); // przesuniecie aktualnego czasu
                    stoper.stop();
                    btnPlay.setText("START");
                    btnPlay.setBackgroundColor(Color.rgb(41, 224, 35));
                    btnPlay.setTextColor(Color.rgb(1, 92, 6));
                    mode=1;
                }

                // Pausing is what can reveal the save button, and starting hides it again.
                Check_save();
            }
        });
    }

    /**
     * Save appears only while paused with one side at 11; the pickers' cap keeps the other side at
     * 10 or less at that point.
     */
    private void Check_save(){
        if (((Player1.score == 11) || (Player2.score == 11)) && (mode == 1))
            ibtSave.setVisibility(View.VISIBLE);
        else
            ibtSave.setVisibility(View.INVISIBLE);
    }

    public void Save_Click() {
        ibtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The match date is the device's current day in yyyy-MM-dd form.
                Calendar cal = Calendar.getInstance();
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String data=dateFormat.format(cal.getTime());

                Zawodnik winner, looser;

                // Higher score wins; an equal score would fall to the else branch with Player2 as
                // winner, though save is shown only when one side holds 11 and the other is capped
                // below it.
                if (Player1.score>Player2.score) {
                    winner = Player1;
                    looser = Player2;
                }else {
                    winner = Player2;
                    looser = Player1;
                }

                // Values travel in the query string of a request built by Uri, which encodes each
                // one; czas is negated to send the positive play time in milliseconds, e.g. 90000
                // for 90 s.
                String myUrl = Uri.parse(serverURL+"insmatch.php").buildUpon()
                        .appendQueryParameter("idwinner", String.valueOf(winner.id))
                        .appendQueryParameter("idlooser",String.valueOf(looser.id))
                        .appendQueryParameter("scorewinner",String.valueOf(winner.score))
                        .appendQueryParameter("scorelooser", String.valueOf(looser.score))
                        .appendQueryParameter("idmiejsce",String.valueOf(Place.Id))
                        .appendQueryParameter("data", data)
                        .appendQueryParameter("czas", String.valueOf(czas * -1))
                        .build().toString();

                // The screen is reset only after AddData gets a 200 reply.
                new AddData().execute(myUrl);
            }
        });
    }

    /**
     * Backs the shared grid in one of two modes fixed at construction; its mode field shadows the
     * activity's match mode.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context ctx;
        private int mode;
        private LayoutInflater layoutInflater;

        public ImageAdapter(Context context, int i) {
            ctx = context;
            mode=i; // 0=miejsca , 1=zawodnicy

            layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Building a player adapter refreshes the exclusion list before the grid asks for
            // counts and rows.
            if (mode==1)
                setAvailablePlayersList();
        }

        public int getCount() {
            if (mode==1)
                return CurrZawodnicy.size();
            else
                return Miejsca.size();
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and fills it from the list chosen by mode; items
            // without a bitmap keep the layout's default image.
            ViewGroup oneRow = (ViewGroup) layoutInflater.inflate(R.layout.grid_layout, null);
            ImageView img =(ImageView) oneRow.findViewById(R.id.imageView_grid);
            TextView txt = (TextView)  oneRow.findViewById(R.id.textView_name);

            if (mode==1) {
                Zawodnik zawodnik = CurrZawodnicy.get(position);
                if (zawodnik.image != null)
                    img.setImageBitmap(zawodnik.image);
                txt.setText(zawodnik.nazwa);
            } else {
                Miejsce miejsce = Miejsca.get(position);
                if (miejsce.Image != null)
                    img.setImageBitmap(miejsce.Image);
                txt.setText(miejsce.Nazwa);
            }

            return oneRow;
        }
    }

    /**
     * A place from the server: numeric id, display name and a bitmap filled from the local cache.
     */
    private class Miejsce {
        Integer Id;
        Bitmap Image;
        String Nazwa;

        public Miejsce(Integer id, String nazwa) {
            this.Image=null;
            this.Nazwa=nazwa;
            this.Id=id;
        }

        public void loadImage() {

            // Only unloaded places are checked, so the reload after downloads touches just those
            // still missing.
            if (this.Image==null) {
                String path = getFilesDir().getAbsolutePath() + File.separator + "Places";
                File Dir = new File(path);

                // The directory must exist before downloadImages writes Places/<id>.png into it.
                if (!Dir.exists())
                    Dir.mkdirs();

                String fileName = String.valueOf(Id) + ".png";
                File f = new File(Dir, fileName);

                // A cached file is decoded now; otherwise its relative path is queued in urls for
                // download, e.g. id 7 queues Places/7.png.
                if (f.exists())
                        this.Image = BitmapFactory.decodeFile(f.getAbsolutePath());
                else
                        urls.add("Places/"+String.valueOf(Id)+".png");
            }
        }
    }

    /**
     * Loads players and places in one request behind a waiting dialog, then fills both lists and
     * starts image downloads.
     */
    private class GetData extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(MatchActivity.this);

        @Override
        protected void onPreExecute() {
            dialogs.add(this.dialog);
            this.dialog.setMessage("Proszę czekać...");
            this.dialog.show();
        }

        /**
         * Reads the whole response as text line by line, each line ending in a newline; any
         * failure is logged and yields null.
         */
        protected String doInBackground(String... urls) {
            String result = null;

            try {
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                InputStream inputStream = conn.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                try (BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;

                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    result = stringBuilder.toString();
                }
            } catch (Exception e) {
                Log.d(MatchActivity.class.getSimpleName(), e.toString());
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // A null result means the request or read failed; the lists keep their previous
            // contents.
            if (result == null) {
                this.dialog.dismiss();
                Toast.makeText(MatchActivity.this, "Błąd połączenia z serwerem!", Toast.LENGTH_LONG).show();
            } else {
                // Both arrays are read from the same JSON text; a missing array gives a null
                // cursor and leaves that list empty.
                MatrixCursor dataGracze = strToMC(result, "gracze");
                MatrixCursor dataMiejsca = strToMC(result, "miejsca");

                // Lists are cleared only after a successful read, so a refetch replaces entries
                // instead of adding duplicates.
                Zawodnicy.clear();
                Miejsca.clear();

                Zawodnik zawodnik;
                Miejsce miejsce;

                if (dataGracze!=null) {
                    while (dataGracze.moveToNext()) {
                        // Column 0 is the id and column 1 the name, in the order strToMC adds
                        // them.
                        zawodnik = new Zawodnik(dataGracze.getInt(0), dataGracze.getString(1), getFilesDir().getAbsolutePath());

                        // A non-null return is queued as a path to download, like the places'
                        // paths.
                        String path=zawodnik.loadImage();

                        if (path!=null)
                            urls.add(path);

                        Zawodnicy.add(zawodnik);
                    }
                }

                if (dataMiejsca!=null) {
                    while (dataMiejsca.moveToNext()) {
                        miejsce = new Miejsce(dataMiejsca.getInt(0), dataMiejsca.getString(1));
                        miejsce.loadImage();
                        Miejsca.add(miejsce);
                    }
                }

                // All missing images go to a single download task.
                if(urls.size()>0){
                    String[] strings=new String[urls.size()];
                    strings=urls.toArray(strings);

                    new downloadImages().execute(strings);
                }

                this.dialog.dismiss();
            }
        }
    }

    /**
     * Each element of the objName array wraps its fields in a "record" object. Only ID and NAZWA
     * are copied, as strings, into the id and name columns. Any JSONException, a missing array's
     * too, returns null.
     */
    public MatrixCursor strToMC(String data, String objName) {
        MatrixCursor MC;

        try {
            JSONObject jsonResponse = new JSONObject(data);
            JSONArray jsonMainNode = jsonResponse.getJSONArray(objName);
            String[] columns = new String[]{"id", "name"};

            MC = new MatrixCursor(columns);

            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONObject jo = jsonMainNode.getJSONObject(i);
                jo = jo.getJSONObject("record");

                // optString does not throw on a missing key, so such a record still adds a row
                // rather than failing the parse.
                String id = jo.optString("ID");
                String name = jo.optString("NAZWA");
                Object[] row = new Object[]{id, name};

                MC.addRow(row);
            }
        } catch (JSONException e) { MC = null; e.printStackTrace(); }

        return MC;
    }

    /**
     * Sends the finished match to the server; success means an HTTP 200 reply.
     */
    private class AddData extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog dialog = new ProgressDialog(MatchActivity.this);

        @Override
        protected void onPreExecute()
        {
            dialogs.add(this.dialog);
            this.dialog.setMessage("Proszę czekać...");
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            Boolean result = true;

            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // getResponseCode performs the request; any code other than 200, or an exception,
                // counts as failure.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    result = false;

                connection.disconnect();
            } catch (Exception e) {
                Log.d(MatchActivity.class.getSimpleName(), e.toString());
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            this.dialog.dismiss();

            // zerujemy na pałę!!
            if (result) {
                Toast.makeText(MatchActivity.this, "Dodano wynik meczu.", Toast.LENGTH_LONG).show();

                // Returns the screen to mode 0 for a new match while keeping the chosen place.
                czas=0;

                mode=0;

                // Scores are zeroed before the references are cleared because the same objects
                // stay in Zawodnicy and would carry the old score into a later match.
                Player1.score=0;
                Player2.score=0;
                Player1=null;
                Player2=null;

                ibtPlayer1.setImageResource(R.drawable.player);
                ibtPlayer2.setImageResource(R.drawable.player);
                textPlayer1.setText("");
                textPlayer2.setText("");

                btnPlay.setText("ZAGRAJ MECZ!");
                btnPlay.setBackgroundColor(Color.rgb(41, 224, 35));
                btnPlay.setTextColor(Color.rgb(1, 92, 6));

                btnPlay.setVisibility(View.INVISIBLE);
                stoper.setVisibility(View.INVISIBLE);
                countPl1.setVisibility(View.INVISIBLE);
                countPl2.setVisibility(View.INVISIBLE);

                countPl1.setValue(0);
                countPl2.setValue(0);

                // Restores the top value of 11 that the score listeners may have lowered to 10.
                countPl1.setMaxValue(11);
                countPl2.setMaxValue(11);

                ibtSave.setVisibility(View.INVISIBLE);
            }
            else
                Toast.makeText(MatchActivity.this, "Błąd operacji!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Downloads each queued relative path from serverURL into the same path under the files
     * directory, then reloads bitmaps.
     */
    private class downloadImages extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog = new ProgressDialog(MatchActivity.this);

        @Override
        protected void onPreExecute() {
            dialogs.add(this.dialog);
            this.dialog.setMessage("Ładowanie awatarów - proszę czekać... ");
            this.dialog.show();
        }

        protected Void doInBackground(String... strings) {
            for (String url : strings) {
                try {
                    // The relative path is used twice: first for the local file, then joined to
                    // serverURL for the request, e.g. Places/7.png.
                    String path = getFilesDir().getAbsolutePath() + File.separator + url;
                    File f=new File(path);

                    url=serverURL+url;
                    URL imageUrl = new URL(url);

                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();

                    // Each connection waits at most 30 s to connect and 30 s for each read.
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setInstanceFollowRedirects(true);

                    // Both streams close before the connection is disconnected; an error on one
                    // image is caught so the loop moves on to the next.
                    try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
                        CopyStream(is, os);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs after every path has been tried, reloading players first and then places; a place
         * whose file now exists decodes it, and grid rows built afterwards show it.
         */
        @Override
        protected void onPostExecute(Void v){
            //odswiezenie awatarow

            for(Zawodnik zawodnik : Zawodnicy)
                zawodnik.loadImage();

            for(Miejsce miejsce : Miejsca)
                miejsce.loadImage();

            this.dialog.dismiss();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing exactly the count read, since a
     * read may fill only part of the buffer; it closes neither stream.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size=1024;

        try {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch(Exception ex){}
    }
}
