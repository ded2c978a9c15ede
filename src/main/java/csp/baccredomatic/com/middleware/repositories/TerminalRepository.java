/*
 * Stores per-terminal records (creation date, id, configuration JSON and last-check time) in a
 * local SQLite Terminal table through one shared instance. init must run before the data methods,
 * because it creates the SQLiteHelper each of them opens a database from; each call closes its
 * database in a finally block. add inserts a row, update and updateConfig rewrite columns of rows
 * matching the terminal id, and get reads one back. Errors are printed and turned into a false
 * result or an empty Terminal rather than thrown.
 */
package csp.baccredomatic.com.middleware.repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import csp.baccredomatic.com.middleware.helper.SQLiteHelper;
import csp.baccredomatic.com.middleware.interfaces.ITerminalRespository;
import csp.baccredomatic.com.middleware.models.Identification;
import csp.baccredomatic.com.middleware.models.Terminal;
import csp.baccredomatic.com.middleware.services.ServiceConnectorHelper;

public class TerminalRepository implements ITerminalRespository {

    private static final TerminalRepository _instance = new TerminalRepository();
    private SQLiteHelper sqLiteHelper;
    private ServiceConnectorHelper _serviceConnectorHelper;
    private Identification identification;

    private TerminalRepository() {
    }

    public void init(Context context) {
        sqLiteHelper = new SQLiteHelper(context);
        _serviceConnectorHelper = ServiceConnectorHelper.getInstance();
    }

    public static TerminalRepository getInstance() {

        return _instance;
    }

    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    @Override
    public boolean add(Terminal terminal) {
        boolean res = false;
        SQLiteDatabase database = null;

        try {
            database = sqLiteHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Nothing here checks for an existing row with this TerminalId. Refreshing a known
            // terminal goes through update or updateConfig instead.
            values.put("CreateDate", terminal.getCreateDate());
            values.put("TerminalId", terminal.getTerminalId());
            values.put("ConfigJson", terminal.getConfigJson());
            values.put("LastCheck", terminal.getLastCheck());

            long l = database.insert("Terminal", null, values);

            // insert yields -1 on failure, so only a positive row id reports success.
            if (l > 0) {
                res = true;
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

    @Override
    public boolean update(Terminal terminal) {
        boolean res = false;
        SQLiteDatabase database = null;

        try {

            database = sqLiteHelper.getWritableDatabase();

            ContentValues values = new ContentValues();

            // Only LastCheck is written and the stored ConfigJson is kept, unlike updateConfig,
            // which replaces both.
            values.put("LastCheck", terminal.getLastCheck());

            long l = database.update("Terminal", values, "TerminalId=?", new String[]{terminal.getTerminalId()});

            // update returns how many rows matched TerminalId. Zero means no stored terminal has
            // that id and is reported as false.
            if (l > 0) {
                res = true;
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

    @Override
    public boolean updateConfig(Terminal terminal) {
        boolean res = false;
        SQLiteDatabase database = null;

        try {

            database = sqLiteHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ConfigJson", terminal.getConfigJson());
            values.put("LastCheck", terminal.getLastCheck());

            long l = database.update("Terminal", values, "TerminalId=?", new String[]{terminal.getTerminalId()});

            if (l > 0) {
                res = true;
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

    @Override
    public Terminal get(String terminalId) {

        Terminal terminal = new Terminal();
        SQLiteDatabase database = null;

        try {
            database = sqLiteHelper.getWritableDatabase();

            // SQLite column names are case-insensitive, so terminalId here matches the TerminalId
            // column. String.valueOf turns a null id into the text "null".
            String sql = "SELECT * FROM Terminal WHERE terminalId = ?";

            Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(terminalId)});

            // Every matching row is copied into the same Terminal, so with several rows the last
            // one returned wins. With none, the caller gets a Terminal whose fields were never
            // set, never null.
            if (cursor.moveToFirst()) {
                do {
                    terminal.setCreateDate(cursor.getString(cursor.getColumnIndex("CreateDate")));
                    terminal.setTerminalId(cursor.getString(cursor.getColumnIndex("TerminalId")));
                    terminal.setConfigJson(cursor.getString(cursor.getColumnIndex("ConfigJson")));
                    terminal.setLastCheck(cursor.getString(cursor.getColumnIndex("LastCheck")));
                }
                while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return terminal;
    }

}
