/*
 * Builds one of four statistics pages from the ranking list held in Globals, chosen by the int
 * argument ARG_SECTION_NUMBER. Section 1 fills a seven-column table with one row per player;
 * sections 2 and 3 build a square cross table whose header row and first column show player images
 * and whose cells show each head-to-head result as sets or as points; section 4 adds one
 * ranking_layout card per player with text summaries. The list order is taken as the ranking, so
 * rank numbers are list positions starting at 1. getPlayerById turns an opponent id into its list
 * entry, whose index then gives the cross-table column. The fragment needs its arguments set and
 * an activity whose Application is Globals.
 */
package ixsara.squasher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class PlaceholderFragment extends Fragment {

    /**
     * Points at the list held by Globals, read again on every onCreateView, so a page built later
     * shows whatever list setRanking last stored.
     */
    List<Zawodnik> ranking;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

          // The cast throws ClassCastException unless the manifest declares Globals as the
          // application class.
          Globals g = (Globals) getActivity().getApplication();

          ranking = g.getRanking(); // wczytanie rankingu do zmiennej

            // Stays null for a section number outside 1 to 4, and onCreateView then returns null,
            // which Fragment treats as having no view.
            View rootView=null;
            Bundle ArgumentsBundle = getArguments();
            // These layout params are built once per call and shared by every row created below;
            // the margins set on TableRowParams are in pixels.
            TableLayout.LayoutParams TableRowParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            TableRowParams.setMargins(1, 2, 0, 2);
            TableRow.LayoutParams itemParams = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);


            // getArguments must not be null here, and getInt returns 0 for a missing key, which
            // matches no case.
            switch (ArgumentsBundle.getInt("ARG_SECTION_NUMBER")) {
                case 1: {
                    //RANKING
                    rootView = inflater.inflate(R.layout.fragment_rank, container, false);
                    TableLayout tRank = (TableLayout)rootView.findViewById(R.id.Table_Ranking);

                    // Columns 0 to 6 line up with the seven views each row adds below: rank,
                    // player, matches, sets, set wins, score and time.
                    tRank.setColumnStretchable(0, true);
                    tRank.setColumnStretchable(1, true);
                    tRank.setColumnStretchable(2, true);
                    tRank.setColumnStretchable(3, true);
                    tRank.setColumnStretchable(4, true);
                    tRank.setColumnStretchable(5, true);
                    tRank.setColumnStretchable(6, true);
                    int rankNo=1;
                    for (Zawodnik z : ranking) {
                        TableRow tr = new TableRow(getContext());
                        tr.setLayoutParams(TableRowParams);
                        tr.setGravity(Gravity.CENTER_VERTICAL);

                        TextView tvRank   = new TextView(getContext());
                        TextView tvScore  = new TextView(getContext());
                        TextView tvWins   = new TextView(getContext());
                        TextView tvMecze  = new TextView(getContext());
                        TextView tvSety   = new TextView(getContext());
                        TextView tvCzas   = new TextView(getContext());

                        // For example, the third player in the list with 12 points shows "3 (12
                        // pkt.)".
                        String Wiersz = String.valueOf(rankNo) + " (";
                        Wiersz +=String.valueOf(z.points)+" pkt.)";
                        tvRank.setText(Wiersz);
                        adjustView( tvRank);

                        tvMecze.setText(String.valueOf(z.matchesCount));
                        adjustView(tvMecze);

                        tvSety.setText(String.valueOf(z.setsCount));
                        adjustView(tvSety);

                        tvScore.setText(String.valueOf(z.score));
                        adjustView(tvScore);

                        Wiersz = String.valueOf(z.sets) + " (";
                        // Integer division truncates the percentage: 7 won sets out of 9 gives 700
                        // / 9 = 77, so the cell reads "7 (77%)".
                        Wiersz +=String.valueOf(100*z.sets/z.setsCount)+"%)";
                        tvWins.setText(Wiersz);
                        adjustView(tvWins);

                        // Czas is handled as a length of time in milliseconds, and formatting in
                        // GMT keeps the device's offset from being added; for example, 3,725,000
                        // ms shows as "1:02:05". Because H is an hour of the day, a total of 24
                        // hours or more wraps back to 0.
                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        cal.setTimeInMillis( z.Czas);
                        SimpleDateFormat Format = new SimpleDateFormat("H:mm:ss");
                        Format.setTimeZone(TimeZone.getTimeZone("GMT"));
                        tvCzas.setText( Format.format(cal.getTime()));
                        adjustView(tvCzas);

                        LayoutInflater  inflaterLayout = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                        // Inflating with a null parent drops the layout params of the XML root, so
                        // margins, background and padding are set by hand below.
                        ViewGroup myGroup = (ViewGroup)inflaterLayout.inflate(R.layout.grid_layout, null);

                        ImageView ivPlayer = (ImageView)myGroup.findViewById(R.id.imageView_grid);
                        TextView tvPlayer = (TextView)myGroup.findViewById(R.id.textView_name);

                        // Players without a stored bitmap get the default player drawable.
                        if(z.image!=null) ivPlayer.setImageBitmap(z.image);
                        else ivPlayer.setImageResource(R.drawable.player);

                        // Max height and width limit the image only because setAdjustViewBounds is
                        // true, which keeps the aspect ratio inside a 60-pixel box.
                        ivPlayer.setMaxHeight(60);
                        ivPlayer.setMaxWidth (60);
                        ivPlayer.setAdjustViewBounds(true);
                        tvPlayer.setText(z.nazwa);
                        tvPlayer.setTextSize(10);

                        TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                        mLayoutParams.setMargins(1, 1, 0, 1);
                        myGroup.setBackgroundResource(android.R.color.white);
                        myGroup.setLayoutParams(mLayoutParams);
                        myGroup.setPadding(0,1,0,1);

                        // The order of addView calls fixes each view's column index, matching the
                        // stretchable columns set above.
                        tr.addView(tvRank);
                        tr.addView(myGroup);
                        tr.addView(tvMecze);
                        tr.addView(tvSety);
                        tr.addView(tvWins);
                        tr.addView(tvScore);
                        tr.addView(tvCzas);

                        tr.setGravity(Gravity.CENTER_VERTICAL);
                        // The grey row background shows through the 1-pixel margins around each
                        // white cell and draws the grid lines.
                        tr.setBackgroundResource(R.color.colorSzary);

                        tRank.addView(tr);
                        rankNo++;
                    }
                    break;
                }
                 // Sections 2 and 3 share one layout and build the same grid; only the corner text
                 // and the cell content differ.
                 case 2 :
                case 3: {
                     //SETY / PUNKTY
                     rootView = inflater.inflate(R.layout.fragment_cross, container, false);
                     TableLayout tCross = (TableLayout)rootView.findViewById(R.id.Table_Cross);
                     TableRow tr = new TableRow(getContext());
                     // Starts at 1 because column 0 holds the corner cell and the row images.
                     int col=1;
                     tr.setPadding(0,0,1,0);
                     tr.setLayoutParams(TableRowParams);
                     tr.setGravity(Gravity.CENTER_VERTICAL);
                     tr.setBackgroundResource(R.color.colorSzary);

                     TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                     mLayoutParams.setMargins(1, 1, 0, 1);

                     TextView tvRank= new TextView(getContext());
                     String txt;
                     if(ArgumentsBundle.getInt("ARG_SECTION_NUMBER")==2 ) // if SETY in column [0,0]
                          txt ="SETY"; else txt ="PUNKTY";
                     tvRank.setText(txt);
                     tvRank.setTextSize(15);
                     tvRank.setLayoutParams(mLayoutParams);
                     tvRank.setBackgroundResource(android.R.color.white);
                     tvRank.setPadding(1,1,1,1);
                     tvRank.setGravity(Gravity.CENTER);
                     tr.addView(tvRank);
                     // With an empty ranking the header row is never added, so the table stays as
                     // inflated.
                     if(ranking.size()==0) break;

                     // The header row gets one image per player, in the same order as the data
                     // rows below, so column i shows the player at list index i - 1.
                     for (Zawodnik z : ranking)
                     {
                        ImageView ivPlayer = new ImageView(getContext());
                         if(z.image!=null) ivPlayer.setImageBitmap(z.image);
                         else ivPlayer.setImageResource(R.drawable.player);

                        ivPlayer.setMaxHeight (50);
                        ivPlayer.setMaxWidth (50);
                        ivPlayer.setAdjustViewBounds(true);
                        ivPlayer.setPadding(1,1,1,1);
                        ivPlayer.setLayoutParams(mLayoutParams);
                        ivPlayer.setBackgroundResource(android.R.color.white);

                        tr.addView(ivPlayer);
                        tCross.setColumnStretchable(col,true);
                        col++;
                     }
                     tCross.addView(tr);

                     for (Zawodnik z : ranking)
                     {  tr = new TableRow(getContext());
                         tr.setPadding(0,0,1,0);
                         tr.setLayoutParams(TableRowParams);
                         tr.setGravity(Gravity.CENTER_VERTICAL);
                         tr.setBackgroundResource(R.color.colorSzary);

                         ImageView ivPlayer = new ImageView(getContext());
                         if(z.image!=null) ivPlayer.setImageBitmap(z.image);
                         else ivPlayer.setImageResource(R.drawable.player);

                         ivPlayer.setMaxHeight (50);
                         ivPlayer.setMaxWidth (50);
                         ivPlayer.setAdjustViewBounds(true);
                         ivPlayer.setPadding(1,1,1,1);
                         ivPlayer.setLayoutParams(mLayoutParams);
                         ivPlayer.setBackgroundResource(android.R.color.white);
                         tr.addView(ivPlayer);

                         // Placeholder "X" cells fill children 1 to n, one per player, so that
                         // every match below can be written into its column with getChildAt; pairs
                         // that never played keep the grey "X".
                         for (int i =1; i<=ranking.size() ; i++)
                         {  tvRank= new TextView(getContext());
                             tvRank.setTextSize(15);
                             tvRank.setGravity(Gravity.CENTER);
                             tvRank.setBackgroundResource(R.color.colorJasnySzary);
                             tvRank.setPadding(1,1,1,1);
                             tvRank.setLayoutParams(mLayoutParams);

                             tvRank.setText(" X ");
                             tr.addView(tvRank);
                         }

                         for (Zawodnik.Mecz m : z.getMecze())
                         {   int kol = 1+ranking.indexOf(getPlayerById(m.idRywal));
                             tvRank= (TextView)tr.getChildAt(kol);
                             // Turning the cell white marks a pair that has played; when several
                             // matches share an opponent, the last one's text remains.
                             tvRank.setBackgroundResource(android.R.color.white);
                             if(ArgumentsBundle.getInt("ARG_SECTION_NUMBER")==2)
                                tvRank.setText(m.getSets());
                             else
                                tvRank.setText(m.getPoints());
                         }
                         tCross.addView(tr);
                     }
                    break;
                }
                    case 4: {
                        // Section 4 reuses the cross layout's table but stretches a single column,
                        // so each row holds one full-width card.
                        rootView = inflater.inflate(R.layout.fragment_cross, container, false);
                        TableLayout tRankNew = (TableLayout)rootView.findViewById(R.id.Table_Cross);
                        tRankNew.setColumnStretchable(0, true);
                        int rankno=1;
                        for (Zawodnik z : ranking) {
                            TableRow tr1 = new TableRow(getContext());
                            // A new LayoutParams object is made for every row, and tr1 gets it
                            // only after the card is filled.
                            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                                    TableLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0,2,0,2);
                            tr1.setPadding(0,0,0,2);

                            tr1.setBackgroundResource(R.color.colorSzary);

                             LayoutInflater  inflaterLayout = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
                            View  myItems = inflaterLayout.inflate(R.layout.ranking_layout, null);
                             // The shared itemParams apply MATCH_PARENT in both directions, since
                             // inflating with a null parent dropped the card's own XML params.
                             myItems.setLayoutParams(itemParams);

                            ImageView ivPlayer = (ImageView)myItems.findViewById(R.id.ivPlayer1);
                            TextView tvPlayer = (TextView)myItems.findViewById(R.id.tvPlName);
                            TextView tvRank = (TextView)myItems.findViewById(R.id.tv_rank);
                            TextView tvMecze1 = (TextView)myItems.findViewById(R.id.tvMecze1);
                            TextView tvMecze2 = (TextView)myItems.findViewById(R.id.tvMecze2);
                            TextView tvSety1 = (TextView)myItems.findViewById(R.id.tvSety1);
                            TextView tvSety2 = (TextView)myItems.findViewById(R.id.tvSety2);
                            TextView tvScore = (TextView)myItems.findViewById(R.id.tvPunkty1);
                            TextView tvCzas = (TextView)myItems.findViewById(R.id.tvCzas);

                            if(z.image!=null) ivPlayer.setImageBitmap(z.image);
                            else ivPlayer.setImageResource(R.drawable.player);
                            tvPlayer.setText(z.nazwa);

                            String wiersz = "RANKING: "+String.valueOf(rankno)+" (";
                            wiersz +=String.valueOf(z.points)+"pkt.)";
                            tvRank.setText(wiersz);

                            wiersz = "MECZE: ("+String.valueOf(z.matchesCount) + ")";
                            tvMecze1.setText(wiersz);

                            wiersz = "wygrane: "+String.valueOf(z.matchWins);
                            // Truncating percentage, then losses derived by subtraction: with 8
                            // matches, 5 wins and 1 draw the text is "wygrane: 5 (62%)  remisy: 1
                            // przegrane:2", since 500 / 8 = 62 and 8 - 1 - 5 = 2.
                            wiersz +=" ("+String.valueOf(100*z.matchWins/z.matchesCount)+"%)  ";
                            wiersz +="remisy: "+String.valueOf(z.matchDeuces)+"  ";
                            wiersz +="przegrane:"+String.valueOf(z.matchesCount-z.matchDeuces-z.matchWins);
                            tvMecze2.setText(wiersz);

                            wiersz = "SETY: ("+String.valueOf(z.setsCount) + ")";
                            tvSety1.setText(wiersz);

                            wiersz = "wygrane: "+String.valueOf(z.sets);
                            wiersz +=" ("+String.valueOf(100*z.sets/z.setsCount)+"%)  ";
                            // Lost sets are all played sets minus won sets; for example, 9 - 7 =
                            // 2.
                            wiersz +="  przegrane:"+String.valueOf(z.setsCount-z.sets);
                            tvSety2.setText(wiersz);

                            wiersz = "PUNKTY: "+String.valueOf(z.score);
                            tvScore.setText(wiersz);

                            // Same GMT duration formatting as in section 1, with a "CZAS: "
                            // prefix.
                            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                            cal.setTimeInMillis( z.Czas);
                            SimpleDateFormat Format = new SimpleDateFormat("H:mm:ss");
                            Format.setTimeZone(TimeZone.getTimeZone("GMT"));
                            wiersz = "CZAS: "+Format.format(cal.getTime());
                            tvCzas.setText(wiersz);
                            tr1.setLayoutParams(lp);
                            tr1.addView(myItems);
                            tRankNew.addView(tr1);

                             rankno++;
                        }
                        break;
                    }
             }
        return rootView;
    }

    /**
     * Linear search through the ranking for the first player whose id equals zawodnikId, or null
     * when none does. equals compares the boxed Integer ids by value, so ids above the
     * small-integer cache still match.
     */
    public Zawodnik getPlayerById(Integer zawodnikId) {
        int i=0;
        while(i<ranking.size()) {
            if ( ranking.get(i).id.equals(zawodnikId))
                 break;
            i++;
        }
        // When the loop runs to the end, i equals the list size and the method returns null
        // instead of reading past the list.
        return i<ranking.size() ? ranking.get(i) : null;
    }

    /**
     * Gives a section 1 text cell the same look as its image cell: white background, centered 15
     * sp text and 1-pixel margins on the left, top and bottom, so the grey row shows between
     * cells.
     */
    private void adjustView(TextView tv)
    {
        // A fresh LayoutParams object is made for each call, so no two views share one instance.
        TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        mLayoutParams.setMargins(1, 1, 0, 1);
        tv.setTextSize(15);
        tv.setLayoutParams(mLayoutParams);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(android.R.color.white);
    }
}
