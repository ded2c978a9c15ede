package com.TalsaTec.pinposbac;

import android.os.AsyncTask;

import csp.baccredomatic.com.middleware.middleware.Middleware;
import csp.baccredomatic.com.middleware.models.EMVStreamRequest;
import csp.baccredomatic.com.middleware.models.Response;

/**
 * Runs one middleware transaction off the main thread and then makes exactly one listener callback
 * on the main thread.
 */
public class ServiceAccessTask extends AsyncTask<EMVStreamRequest, Void, Response> {

    // Interface to handle transaction responses
    public interface TransactionListener {
        void onTransactionSuccess(Response response);
        void onTransactionFailure(String errorMessage);
        void onTransactionError(Exception e);
    }

    private Middleware _middleware;
    private TransactionListener listener;
    private Exception taskException;  // To store exception in case of failure

    // Constructor to pass the Middleware instance and listener
    public ServiceAccessTask(Middleware middleware, TransactionListener listener) {
        this._middleware = middleware;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Optional: You can show a progress dialog here
    }

    @Override
    protected Response doInBackground(EMVStreamRequest... requests) {
        try {
            // Execute transaction
            return _middleware.executeTransaction(requests[0]);
        } catch (Exception e) {
            // Kept in a field because doInBackground cannot call the listener. It is checked first
            // in onPostExecute, so an exception takes precedence over any result.
            taskException = e;  // Store exception to be handled in onPostExecute
            return null;
        }
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);

        // Handle any exceptions that occurred during transaction execution
        if (taskException != null) {
            listener.onTransactionError(taskException);
        } else if (result != null && result.getWasSuccess()) {
            // Successful transaction
            listener.onTransactionSuccess(result);
        } else if (result != null && !result.getWasSuccess()) {
            // Transaction failed with a known message
            listener.onTransactionFailure(result.getMessage());
        } else {
            // Unknown failure case
            listener.onTransactionFailure("Unknown error occurred.");
        }
    }
}
