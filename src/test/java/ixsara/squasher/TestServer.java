package ixsara.squasher;

import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import stubs.ClubServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Starts the club server stand-in from stubs/ on the port of the app's host string. */
final class TestServer {

    static ClubServer start(File dir, String... dataLines) throws IOException {
        File data = new File(dir, "club.txt");
        Files.write(data.toPath(), Arrays.asList(dataLines), StandardCharsets.UTF_8);
        return new ClubServer(Uri.parse(host()).getPort(), data);
    }

    static String host() {
        return RuntimeEnvironment.getApplication().getString(R.string.host);
    }
}
