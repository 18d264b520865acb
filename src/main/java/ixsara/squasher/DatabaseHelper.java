/*
 * Stores places, players and matches in a SQLite database named Student.db, together with a
 * student table whose column names come from the COL constants. Each insert method fills
 * ContentValues keyed by column name and turns the row id from insert into a boolean. The query
 * methods return raw Cursors that the caller must iterate and close. onUpgrade drops all four
 * tables and rebuilds them through onCreate, so any upgrade, and any direct call to it, discards
 * every stored row. getCurrentStats and DeleteMatches select matches by exact equality on the DATA
 * text, so callers must pass the same date string that InsertMatch stored.
 */
package ixsara.squasher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * These names are used by UpdateData; onCreate spells the same columns in lowercase, which
     * SQLite accepts because identifiers are case-insensitive.
     */
    public static final String DATABASE_NAME = "Student.db";
    public static final String TABLE_NAME = "Student_table";
    public static final String COL_1 = "ID";
    public static final String COL_2 = "NAME";
    public static final String COL_3 = "SURNAME";
    public static final String COL_4 = "MARKS";

    public DatabaseHelper(Context context) {
        // Schema version 1: SQLiteOpenHelper calls onUpgrade only when this number is higher than
        // the version recorded in the database file, and a null factory gives default cursors.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first opened and has no tables; editing these
        // statements has no effect on an existing file until onUpgrade recreates the tables.
        db.execSQL("create table " + TABLE_NAME +" (ID integer primary key autoincrement, name text, surname text, marks integer)");
        db.execSQL("create table MIEJSCA (ID integer primary key autoincrement, NAZWA text, IMAGE text)");
        db.execSQL("create table GRACZE (ID integer primary key autoincrement, NAZWA text, IMAGE text)");
        // DATA holds the match date as text and CZAS an integer that InsertMatch fills from a
        // Long.
        db.execSQL("create table MECZE (ID integer primary key autoincrement, IDWINNER integer, IDLOOSER integer, " +
                "SCOREWINNER integer,SCORELOOSER integer, IDMIEJSCE integer, DATA text, CZAS integer)");
     }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets this run on a database missing any of the tables, and the mixed-case
        // names still match the uppercase tables because SQLite table names are case-insensitive.
        db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL(" DROP TABLE IF EXISTS Miejsca");
        db.execSQL(" DROP TABLE IF EXISTS Gracze");
        db.execSQL(" DROP TABLE IF EXISTS Mecze");
        onCreate(db);
    }

    public boolean InsertPlace( String name , String image)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAZWA",name);
        contentValues.put("IMAGE",image);
         // insert reports failure by returning -1 instead of throwing, and the method turns that
         // into false.
         long result = db.insert("MIEJSCA",null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }
    public boolean InsertPlayer( String name , String image)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAZWA",name);
        contentValues.put("IMAGE",image);
        long result = db.insert("GRACZE",null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Each argument goes into the column of the same meaning, so callers must pass the winner
     * first and the loser second.
     */
    public boolean InsertMatch(Integer idwinner , Integer idlooser , Integer scorew , Integer scorel, Integer idmiejsce, String data, Long czas )
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("IDWINNER",idwinner);
        contentValues.put("IDLOOSER",idlooser);
        contentValues.put("SCOREWINNER",scorew);
        contentValues.put("SCORELOOSER",scorel);
        contentValues.put("IDMIEJSCE",idmiejsce);
        contentValues.put("DATA",data);
        contentValues.put("CZAS",czas);

        long result = db.insert("MECZE",null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    public Cursor getAllData() {
        // getWritableDatabase opens the file, creating it through onCreate on first use, even
        // though this method only reads.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from " + TABLE_NAME,null);
    }

    public Cursor getCurrentStats(String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        // select * over three joined tables returns the MECZE columns followed by two copies of
        // the GRACZE columns, so ID, NAZWA and IMAGE appear more than once and callers must read
        // them by index. The left outer joins keep a match whose winner or loser id has no GRACZE
        // row, filling those columns with NULL. For example, a match with IDWINNER 3 and IDLOOSER
        // 7 gives one row holding player 3's NAZWA and IMAGE, then player 7's.
        return db.rawQuery("select * from MECZE m " +
                "left outer join GRACZE g on m.IDWINNER = g.ID "+
                " left outer join GRACZE h on m.IDLOOSER = h.ID "+
                " where DATA = ?",new String[] {data});
    }

    public Cursor GetPlayers() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from GRACZE",null);
    }

    public Cursor GetPlaces() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from MIEJSCA",null);
    }

    public boolean UpdateData(String id,String name,String surname,String marks) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_1,id);
        contentValues.put(COL_2,name);
        contentValues.put(COL_3,surname);
        contentValues.put(COL_4,marks);
        // The result of update is not checked, so the method returns true whether or not a row
        // with this id existed; ID is also written, with the same value it is matched on.
        db.update(TABLE_NAME, contentValues, "id = ?",new String[] { id });
        return true;
    }

    public Integer DeleteData(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // delete returns the number of rows removed, 0 when no row has that id.
        return db.delete(TABLE_NAME,"id = ?",new String[] {id});
    }
    public Integer DeleteMatches(String data) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every match whose DATA equals the given text exactly.
        return db.delete("MECZE","DATA = ?",new String[] {data});
    }
}
