/*
 * Application object that keeps one ranking list shared by screens; setRanking replaces the
 * reference, not the contents.
 */
package ixsara.squasher;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class Globals extends Application {

    private List<Zawodnik> ranking = new ArrayList<>();

    public List<Zawodnik> getRanking() {
        return ranking;
    }

    public void setRanking(List<Zawodnik> sharedRanking) {
        ranking = sharedRanking;
    }

}
