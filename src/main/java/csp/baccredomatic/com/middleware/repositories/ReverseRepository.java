/*
 * Keeps a local SQLite queue of pending reversals, each an invoice and terminal pair, and replays
 * it against the remote service through ServiceConnectorHelper. init must run first to create the
 * database helper, fetch the connector and start an empty executed list. setIdentification must
 * supply the identification copied into every outgoing request. checkReverses reads the queue and
 * sends each row as a REVERSE transaction; each row answered with code "00" is deleted and
 * recorded in reversesExecutedList, which getReversesExecutedList hands out and empties. Rows are
 * removed one at a time as they succeed, so a run that stops early leaves only the unprocessed
 * ones queued.
 */
package csp.baccredomatic.com.middleware.repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import csp.baccredomatic.com.middleware.enums.LogType;
import csp.baccredomatic.com.middleware.enums.TransactionType;
import csp.baccredomatic.com.middleware.helper.SQLiteHelper;
import csp.baccredomatic.com.middleware.interfaces.IReverseRepository;
import csp.baccredomatic.com.middleware.models.EMVStreamRequest;
import csp.baccredomatic.com.middleware.models.Identification;
import csp.baccredomatic.com.middleware.models.LogAcople;
import csp.baccredomatic.com.middleware.models.Response;
import csp.baccredomatic.com.middleware.models.Reverse;
import csp.baccredomatic.com.middleware.models.TransactionRequest;
import csp.baccredomatic.com.middleware.services.ServiceConnectorHelper;

import java.util.ArrayList;
import java.util.List;

public class ReverseRepository implements IReverseRepository {

    private static final ReverseRepository _instance = new ReverseRepository();
    private SQLiteHelper sqLiteHelper;
    private ServiceConnectorHelper _serviceConnectorHelper;
    private Identification identification;
    /**
     * Grows across checkReverses runs until getReversesExecutedList drains it; only init replaces
     * it.
     */
    private List<Reverse> reversesExecutedList;

    private ReverseRepository() {
    }

    public void init(Context context) {

        sqLiteHelper = new SQLiteHelper(context);
        _serviceConnectorHelper = ServiceConnectorHelper.getInstance();
        reversesExecutedList = new ArrayList<>();
    }

    public static ReverseRepository getInstance() {

        return _instance;
    }


    public void setIdentification(Identification identification) {
        this.identification = identification;
    }



    @Override
    public boolean add(Reverse reverse) {
        boolean res = false;
        SQLiteDatabase database = null;

        try {
            database = sqLiteHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("INVOICE", reverse.getInvoice());
            values.put("TERMINAL", reverse.getTerminal());

            // insert returns -1 when the row is rejected, which leaves res false; a positive row
            // id means the reversal is queued.
            long l = database.insert("Reverse", null, values);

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
    public List<Reverse> read() {

        // Any failure while reading is swallowed, so the caller gets the rows read so far,
        // possibly none. checkReverses treats an empty list as an empty queue.
        List<Reverse> list = new ArrayList<>();
        SQLiteDatabase database = null;

        try {
            database = sqLiteHelper.getWritableDatabase();

            // There is no ORDER BY, so reversals are replayed in whatever order SQLite returns the
            // rows.
            String sql = "SELECT * FROM Reverse";

            Cursor cursor = database.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {
                    Reverse reverse = new Reverse();
                    reverse.setInvoice(cursor.getString(cursor.getColumnIndex("INVOICE")));
                    reverse.setTerminal(cursor.getString(cursor.getColumnIndex("TERMINAL")));

                    list.add(reverse);

                } while (cursor.moveToNext());

            }
            cursor.close();
        } catch (Exception ex) {

        } finally {
            if (database != null) {
                database.close();
            }
        }

        return list;
    }

    @Override
    public boolean delete(Reverse reverse) {
        boolean result = false;
        SQLiteDatabase database = null;
        try {
            database = sqLiteHelper.getWritableDatabase();

            // Matches on INVOICE and TERMINAL, so another terminal's row with the same invoice stays.
            int deletedRows = database.delete("Reverse", "INVOICE = ? AND TERMINAL = ?",
                    new String[]{String.valueOf(reverse.getInvoice()), String.valueOf(reverse.getTerminal())});

            // False when nothing matched. A null field is compared as the text "null" because of
            // String.valueOf.
            if (deletedRows > 0) {
                result = true;
            }
        } catch (Exception ex) {

        } finally {
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    @Override
    public boolean deleteAll() {
        boolean result;
        SQLiteDatabase database = null;

        try {

            database = sqLiteHelper.getWritableDatabase();
            // execSQL reports no row count, so true here only means the statement ran, even on an
            // empty table.
            database.execSQL("DELETE FROM Reverse");
            result = true;

        } catch (Exception ex) {

            result = false;

        } finally {
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    @Override
    public Response checkReverses() {
        Response response = new Response();

        try {
            List<Reverse> reversesList = this.read();

            // An empty queue, including one caused by a failed read, skips the loop and returns a
            // fresh Response marked successful.
            if (reversesList.size() > 0) {

                // One request and one transaction object are reused for every reversal. Each
                // iteration overwrites type, terminal and invoice before sending.
                EMVStreamRequest emvStreamRequest = new EMVStreamRequest();

                emvStreamRequest.setIdentification(this.identification);

                TransactionRequest transactionRequest = new TransactionRequest();

                boolean successfulReverseExecution = false;

                for (Reverse reverse : reversesList){ //Recorrer lista y ejecutar reversa por uno

                    transactionRequest.setType(TransactionType.REVERSE);
                    transactionRequest.setTerminalId(reverse.getTerminal());
                    transactionRequest.setInvoice(reverse.getInvoice());

                    emvStreamRequest.setRequest(transactionRequest);

                    //Executing Current Reverse
                    response = this._serviceConnectorHelper.executeTransaction(emvStreamRequest);

                    // The loop stops at the first reversal that fails, and later rows stay queued
                    // for the next run. Example: rows A, B and C; A returns "00" and is deleted, B
                    // gets no answer, so the result is B's failed response with no stream data and
                    // C is never sent.
                    if(!response.getWasSuccess()){ //Si la ejecucion no fue exitosa,
                        response.setEmvStreamResponse(null);

                        response.setMessage(new LogAcople(LogType.ERROR,
                                "Error trying to execute reverse, possible connection error with BAC Credomtic server."));
                        successfulReverseExecution = false;
                        break; //SALIR DEL CICLO Y TERMINAR EL LOOP de reversas

                    }else{ //Consulta servidor correctamente
                        // Only code "00" counts as executed. A null code throws and ends in the
                        // CRITICAL branch below.
                        if(response.getEmvStreamResponse().getResponseCode().equals("00")) { //Reversa ejecutada con exito

                            this.delete(reverse);
                            reversesExecutedList.add(reverse);
                            response.setMessage(new LogAcople(LogType.INFORMATION,
                                    "Reversa ejecutada con exito." + response.getEmvStreamResponse().getResponseCodeDescription()));

                            successfulReverseExecution = true;


                        }else{ //No se ejecuto la reversa con exito.
                            // The transport worked, so wasSuccess stays true while the warning
                            // message explains the rejection. This reversal and all after it stay
                            // queued.
                            response.setMessage(new LogAcople(LogType.WARNING, "Invalid response from CSP: " + response.getEmvStreamResponse().getResponseCodeDescription()));
                            break;
                        }
                    }
                }

                // The flag is cleared again when a later reverse gets no answer, so a transport
                // failure is never reported as success.
                if(successfulReverseExecution){
                    response.setWasSuccess(true);
                }



            } else {
                response.setWasSuccess(true);
            }

        } catch (Exception ex) {

            // The response last assigned is returned, now forced to failure. Reversals deleted
            // before the exception stay deleted.
            response.setWasSuccess(false);
            response.setMessage(new LogAcople(LogType.CRITICAL, "Error executing reverse(s):"));
        }


        return response;
    }

    public List<Reverse> getReversesExecutedList(){
        // Copy then clear, so each executed reversal is handed out once and the next call starts
        // from an empty list.
        List<Reverse> copyList = new ArrayList<>(this.reversesExecutedList);
        this.reversesExecutedList.clear();
        return copyList;
    }
}
