/*
 * Holds one player's running totals plus a Mecz record for each opponent. The caller adds set
 * results through getMatchById's currWins/currLooses and calls adjustScore at the end of each
 * group, which turns those counts into match points (3 for a win, 1 each for a draw) and resets
 * them. compareTo sorts players by points, then sets, then score, highest first. The constructor
 * also tries to load a cached image from the given directory.
 */
package ixsara.squasher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Zawodnik implements Comparable<Zawodnik>
{
    String nazwa;
    Integer id;
    Bitmap image;
    /**
     * score is points scored in sets, sets is sets won, setsCount is sets played, and points and
     * matchesCount come from adjustScore.
     */
    Integer score;
    Integer sets;
    Integer points;
    Integer matchesCount;
    Integer setsCount;
    int matchWins;
    int matchDeuces;
    long Czas;
    /**
     * One Mecz per opponent id, created on demand by getMatchById.
     */
    List<Mecz> mecze;
    String path;

    public List<Mecz> getMecze(){return mecze;}

    public Zawodnik(Integer id, String nazwa, String path)
    {
        this.image=null;
        this.score = 0;
        this.sets=0;
        this.points=0;
        this.matchesCount=0;
        this.setsCount=0;
        this.matchWins=0;
        this.matchDeuces=0;
        this.Czas = 0;
        mecze = new ArrayList<Mecz>();
        this.nazwa = nazwa;
        this.id = id;
        this.path = path;
        // The returned relative path is not used here; only image is set, and only when the file
        // exists.
        loadImage();
    }

    /**
     * wins and looses accumulate over every set; currWins and currLooses count only the current
     * group until adjustScore resets them; ownPoints and oppPoints hold match points from this
     * pairing.
     */
    public class Mecz
    {
        public Integer wins;
        public Integer looses;
        public Integer currWins;
        public Integer currLooses;
        public Integer ownPoints;
        public Integer oppPoints;
        public Integer idRywal;
        public Mecz(Integer idRywal){
            this.wins=0;
            this.looses=0;
            this.currWins=0;
            this.currLooses=0;
            this.ownPoints = 0;
            this.oppPoints = 0;
            this.idRywal = idRywal;
        }
        public String getSets() {
            return String.valueOf(wins) + " : " + String.valueOf(looses);
        }
        public String getPoints(){
            return String.valueOf(ownPoints) + " : " + String.valueOf(oppPoints);
        }
    }

    public Mecz getMatchById(Integer idRywal) {
        int i;
        // Never returns null: when no record matches, a new zeroed Mecz is appended and returned.
        for(i=0; i<mecze.size() && !mecze.get(i).idRywal.equals(idRywal); i++);
        if(i<mecze.size()) return mecze.get(i);
        Mecz mecz = new Mecz(idRywal);
        mecze.add(mecz);
        return mecz;
    }

    public int compareTo(Zawodnik zawodnik)
    {
        // Example: A and B both have 6 points, A has 4 sets and B has 5, so B sorts before A;
        // returns 0 only when all three values are equal.
        return this.points>zawodnik.points?-1:this.points<zawodnik.points?1 :
                this.sets>zawodnik.sets?-1:this.sets<zawodnik.sets?1 :
                        this.score>zawodnik.score?-1:this.score<zawodnik.score?1:0;
    }

    public
    String loadImage()
    {
        // Stays null when the cached file exists and is decoded; otherwise it is the relative path
        // "Players/<id>.png".
        String url=null;

        // Create a File instance to manage cache files
        String imgname = String.valueOf(this.id) + ".png";
        String dirpath = path + File.separator + "Players";
        File Dir = new File(dirpath);

        if (!Dir.exists()) {
            // The Players folder under path is created on first use.
            Dir.mkdirs();
        }
            File image = new File(Dir, imgname);
            // If the image is cached, decode it; otherwise return its relative
            // path so the real file can be downloaded
            if (image.exists()) {
                this.image = BitmapFactory.decodeFile(image.getAbsolutePath());
            } else {
                url = "Players/"+String.valueOf(this.id) + ".png";
            }

        return url;
    }

    public void adjustScore(){
        for(Mecz mecz:mecze) {
            // Opponents not met in this group are skipped and add nothing to matchesCount.
            if(mecz.currWins==0 && mecz.currLooses==0) continue;
            matchesCount++;
            // Example: 2:1 in sets is a win (ownPoints +3, points +3, matchWins +1), 1:1 is a draw
            // (one point to each side and to points), and 1:2 adds only oppPoints +3.
            if(mecz.currWins < mecz.currLooses) {
                mecz.oppPoints+=3;
            }
            else if(mecz.currWins > mecz.currLooses){
                mecz.ownPoints+=3;
                points+=3;
                matchWins++;
            }
            else if(mecz.currWins == mecz.currLooses){
                mecz.ownPoints++;
                mecz.oppPoints++;
                points++;
                matchDeuces++;
            }
            // The reset makes a second call with no new sets add nothing.
            mecz.currWins=0;
            mecz.currLooses=0;
        }
    }
}
