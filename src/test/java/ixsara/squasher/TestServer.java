/*
 * JUnit rule shared by the match and stats tests. before gives each test a fresh temporary folder
 * and makes AsyncTask background work run synchronously. after stops the server that start made
 * last, if any, and removes the folder. start can be called again after stop, and host ties the
 * server's port and the tests' URLs to the app's string resource.
 */
package ixsara.squasher;

import android.app.Dialog;
import android.net.Uri;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.ClubServer;

import static org.junit.Assert.assertTrue;

/**
 * Starts the club server stand-in from stubs/ on the port of the app's host string, with its data
 * in a temporary folder, and stops it after the test. AsyncTasks' background parts run at once;
 * their results wait for the main looper.
 */
final class TestServer extends ExternalResource {

    final TemporaryFolder folder = new TemporaryFolder();
    private ClubServer server;

    @Override
    protected void before() throws IOException {
        folder.create();
        // Runnable::run makes each background task run on the calling thread as soon as it is
        // executed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        if (server != null) server.stop();
        folder.delete();
    }

    ClubServer start(String... dataLines) throws IOException {
        // Each start rewrites club.txt, so the server sees only the lines of this call; with none,
        // both lists are empty.
        File data = new File(folder.getRoot(), "club.txt");
        Files.write(data.toPath(), Arrays.asList(dataLines), StandardCharsets.UTF_8);
        server = new ClubServer(Uri.parse(host()).getPort(), data);
        return server;
    }

    /**
     * Holds back the downloads that {@code load} starts, rotates the screen while they run and
     * returns the progress dialog that showed.
     */
    static Dialog rotateWhileLoading(ActivityController<?> controller, Runnable load) {
        // This executor drops each task, so the background work never runs and the dialog stays
        // open; the override holds until the next before.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        load.run();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // recreate destroys the activity while its dialog is still showing; callers then check
        // whether the returned dialog is still shown.
        controller.recreate();
        return loading;
    }

    static String host() {
        return RuntimeEnvironment.getApplication().getString(R.string.host);
    }
}
