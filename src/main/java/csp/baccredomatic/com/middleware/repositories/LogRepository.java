/*
 * Writes log entries as rows of a local SQLite LOGS table through one shared instance, reads them
 * back filtered by invoice, terminal and day, and can clear the table. init must run before any
 * other call, because it sets the write switch and creates the SQLiteHelper that every method
 * opens a database from. Each call opens its own database and closes it in a finally block, so no
 * connection is held between calls.
 */
package csp.baccredomatic.com.middleware.repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import csp.baccredomatic.com.middleware.helper.SQLiteHelper;
import csp.baccredomatic.com.middleware.interfaces.ILogRepository;
import csp.baccredomatic.com.middleware.models.LogAcople;

import java.util.ArrayList;
import java.util.List;

public class LogRepository implements ILogRepository {
    private static final LogRepository _instance = new LogRepository();
    private SQLiteHelper sqLiteHelper;
    /**
     * When false, add skips both the debug log and the insert and returns false.
     */
    private boolean _writeLogs;

    private LogRepository() {
    }

    public void init(Context context, boolean writeLogs){
        _writeLogs = writeLogs;
        sqLiteHelper = new SQLiteHelper(context);
    }

    public static LogRepository getInstance() {
        return _instance;
    }

    @Override
    public boolean add(LogAcople log) {
        boolean res = false;
        SQLiteDatabase database = null;

        try {
            if (_writeLogs) {
                database = sqLiteHelper.getWritableDatabase();
                Log.d("EMVMiddleWare", log.getMessageType() + " | " + log.getMessage());

                ContentValues values = new ContentValues();
                values.put("MESSAGETYPE", log.getMessageType().toString());
                values.put("MESSAGE", log.getMessage());
                // A null invoice or terminal is left out of the insert. Such rows can never match
                // get_logs, because TRIM(NULL) = ? is never true.
                if (log.getInvoice() != null) {
                    values.put("INVOICE", log.getInvoice());
                }
                if (log.getTerminal() != null) {
                    values.put("TERMINAL", log.getTerminal());
                }
                long l = database.insert("LOGS", null, values);

                if (l > 0) {
                    res = true;
                }
            }
        } catch (Exception ex) {

            System.out.print(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return res;
    }

    public List<LogAcople> get_logs(String date, String invoice, String terminal) {
        SQLiteDatabase database = null;
        List<LogAcople> logs;
        try
        {
            database = sqLiteHelper.getReadableDatabase();

            logs = new ArrayList<>();

            LogAcople itemdata;

            // String.valueOf turns a null argument into the text "null". Stored values are trimmed
            // but the arguments are not, so pass them without padding. The date must be in
            // SQLite's YYYY-MM-DD form to equal date(TIMESTAMP).
            Cursor cur = database.rawQuery("SELECT * FROM LOGS WHERE TRIM(INVOICE) = ? AND TRIM(TERMINAL) = ? AND date(TIMESTAMP) = ? ",
                    new String[]{String.valueOf(invoice), String.valueOf(terminal), String.valueOf(date)});

            cur.moveToFirst();

            while(!cur.isAfterLast()) {
                // MESSAGETYPE is not read back, so returned entries carry no message type.
                itemdata = new LogAcople();

                itemdata.setInvoice(cur.getString(cur.getColumnIndex("INVOICE")));
                itemdata.setTerminal(cur.getString(cur.getColumnIndex("TERMINAL")));
                itemdata.setMessage(cur.getString(cur.getColumnIndex("MESSAGE")));
                itemdata.setDateTime(cur.getString(cur.getColumnIndex("TIMESTAMP")));

                logs.add(itemdata);
                cur.moveToNext();
            }
            cur.close();
        }
        finally {
            if(database != null){
                database.close();
            }
        }
        return logs;
    }

    public boolean delete_Logs(){
        boolean res=false;
        SQLiteDatabase database = null;

        try
        {
            database = sqLiteHelper.getReadableDatabase();
            // A where clause of "1" still deletes every row but makes SQLite report the count, so
            // false means the table was already empty.
            int l = database.delete("LOGS","1",null);
            if(l>0) {
                res = true;
            }
        }
        finally {
            if(database != null){
                database.close();
            }
        }
        return res;
    }


}
