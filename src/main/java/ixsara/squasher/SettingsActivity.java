/*
 * Builds its whole screen from one TextView that shows the host string resource, with no layout
 * file, and turns on the action bar's Up arrow.
 */
package ixsara.squasher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the server address the app uses. Up returns to the parent named in the manifest.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textHost = new TextView(this);
        textHost.setText(R.string.host);
        setContentView(textHost);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
