/*
 * Creates the middleware's SQLite file with three tables the first time it is opened. With a
 * single version, onCreate runs once while the file exists, and schema changes never reach an
 * existing file.
 */
package csp.baccredomatic.com.middleware.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The middleware's database: logs, pending reverses and terminal configurations.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "middleware.db";
    private static final int DATABASE_VERSION = 1;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TIMESTAMP defaults to local time, so an insert that leaves it out still records when the
        // row was written.
        db.execSQL("CREATE TABLE LOGS (ID INTEGER PRIMARY KEY AUTOINCREMENT, MESSAGETYPE TEXT, MESSAGE TEXT, "
                + "INVOICE TEXT, TERMINAL TEXT, TIMESTAMP TEXT DEFAULT (datetime('now', 'localtime')))");
        // A pending reverse is kept only as its invoice and terminal pair.
        db.execSQL("CREATE TABLE Reverse (ID INTEGER PRIMARY KEY AUTOINCREMENT, INVOICE TEXT, TERMINAL TEXT)");
        // LastCheck holds the yyyy-MM-dd text that Middleware compares with today's date.
        db.execSQL("CREATE TABLE Terminal (ID INTEGER PRIMARY KEY AUTOINCREMENT, CreateDate TEXT, TerminalId TEXT, "
                + "ConfigJson TEXT, LastCheck TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one: there is nothing to upgrade from.
    }
}
