/*
 * Main menu screen: onCreate opens the DatabaseHelper, looks up seven buttons in activity_main and
 * then calls one method per button to attach its click listener. The buttons start MatchActivity,
 * StatsActivity (reached from two buttons) and SettingsActivity, or finish this activity. Two
 * buttons change stored data: one empties every table by rebuilding the schema, the other deletes
 * the matches recorded under today's date. The button fields must be assigned before the listener
 * methods run, since each method dereferences its field.
 */
package ixsara.squasher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared by the two listeners that change stored data.
     */
    DatabaseHelper myDb;
    Button btnSwipeStats;
    Button btnPlay;
    Button btnStats;
    Button btnExit;
    Button btnDelMatch;
    Button btnDeleteDB;
    Button btnSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myDb = new DatabaseHelper(this);
        // The field btnSwipeStats is bound to the view id button_delete.
        btnSwipeStats = (Button) findViewById(R.id.button_delete);
        btnPlay       = (Button) findViewById(R.id.bt_Play);
        btnExit       = (Button) findViewById(R.id.bt_Exit);
        btnStats      = (Button) findViewById(R.id.bt_Stats);
        btnDelMatch   = (Button) findViewById(R.id.bt_Del_match);
        btnDeleteDB   = (Button) findViewById(R.id.button_deleteDataBase);
        btnSettings   = (Button) findViewById(R.id.bt_settings);

        // Gives the play button initial focus, which matters for keyboard or directional-pad
        // navigation.
        btnPlay.requestFocus();
        // Order among these calls does not matter; each only sets a listener on its own button.
        SwipeStats_Click();
        PlayMatch_Click();
        ShowStats_Click();
        Settings_Click();
        Exit();
        DeleteDatabase();
        DeleteMatch_Click();

    }

    public void DeleteDatabase() {
        btnDeleteDB.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calling onUpgrade directly reuses its drop-and-recreate steps, so
                        // players, places, matches and the student table are all emptied;
                        // onUpgrade ignores the two version numbers. getWritableDatabase is passed
                        // in because onUpgrade needs an open database.
                        myDb.onUpgrade(myDb.getWritableDatabase(), 1, 1);
                        Toast.makeText(MainActivity.this,"Baza danych usunięta!", Toast.LENGTH_LONG).show();
                    }
                }
        );
    }
    public void PlayMatch_Click() {
        btnPlay.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getApplicationContext is used only to build the explicit intent;
                        // startActivity is still called on this activity.
                        Intent PlayIntent = new Intent(getApplicationContext(), MatchActivity.class);
                        startActivity(PlayIntent);
                      }
                }
        );
    }
    public void ShowStats_Click() {
        btnStats.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent StatIntent = new Intent(getApplicationContext(), StatsActivity.class);
                        startActivity(StatIntent);
                     }
                }
        );
    }


    public void Exit() {
        btnExit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish closes only this activity; other activities in the task and the
                        // process are left running.
                        finish();
                     }
                }
        );
    }

    public void Settings_Click() {
        btnSettings.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       Intent SetIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                        startActivity(SetIntent);
                    }
                }
        );
    }
    /**
     * This button opens StatsActivity, the same screen as the stats button.
     */
    public void SwipeStats_Click() {
        btnSwipeStats.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent SwipeStatsIntent = new Intent(getApplicationContext(), StatsActivity.class);
                        startActivity(SwipeStatsIntent);
                    }
                }
        );
    }

    public void DeleteMatch_Click() {
        btnDelMatch.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calendar.getInstance uses the device's default time zone and locale, so
                        // "today" is the local calendar day.
                        Calendar cal = Calendar.getInstance();
                        // The pattern yields zero-padded year, month and day joined by slashes;
                        // DeleteMatches compares DATA with this text exactly, so matches stored in
                        // any other format are not removed.
                        DateFormat format = new SimpleDateFormat("yyyy/MM/dd");
                        String data = format.format(cal.getTime());
                        Integer deletedRows = myDb.DeleteMatches(data);
                        // The count returned by delete chooses the message: any positive number
                        // means at least one of today's matches was removed.
                        if(deletedRows>0)
                            Toast.makeText(MainActivity.this,"Dzisiejsze mecze usunięte!",Toast.LENGTH_LONG).show();
                        else
                            Toast.makeText(MainActivity.this,"No rows affected!",Toast.LENGTH_LONG).show();
                     }
                }
        );
    }
}
