/*
 * Exposes two promise-based methods to JavaScript through the React Native bridge; each one starts
 * PinpadActivity for result with the same request code and stores its promise in a single field.
 * The activity event listener registered in the constructor resolves that stored promise with the
 * activity's result Bundle, converted to a map, and then clears it. Only one call can be
 * outstanding: a second call made before the first returns overwrites the stored promise, and the
 * next result goes to the newer one.
 */
package com.TalsaTec.pinposbac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

public class PinpadModule extends ReactContextBaseJavaModule {

    /**
     * Holds the promise of the pending call, or null when none is pending; both React methods
     * write it and the listener clears it.
     */
    private Promise transactionPromise;
    /**
     * Shared by both methods, so the listener cannot tell a permission-only run from a
     * transaction.
     */
    private static final int TRANSACTION_REQUEST_CODE = 12345; // Unique request code

    public PinpadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Removed again in onCatalystInstanceDestroy.
        reactContext.addActivityEventListener(activityEventListener);
    }

    @Override
    public String getName() {
        return "PinpadModule";
    }



    @ReactMethod
    public void PerformTransaction(ReadableMap transactionData, Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            // These are the only rejections; every outcome of PinpadActivity, errors included,
            // resolves the promise.
            promise.reject("NO_ACTIVITY", "Current activity is null");
            return;
        }

        this.transactionPromise = promise;

        Intent intent = new Intent(currentActivity, PinpadActivity.class);

        // Prepare the Bundle from ReadableMap
        Bundle transactionBundle = new Bundle();

        // Only keys present in the JavaScript map are copied, so a missing key stays absent from
        // the Bundle.
        if (transactionData.hasKey("TerminalID")) {
            transactionBundle.putString("TerminalID", transactionData.getString("TerminalID"));
        }
        if (transactionData.hasKey("salesAmount")) {
            transactionBundle.putDouble("salesAmount", transactionData.getDouble("salesAmount"));
        }
        if (transactionData.hasKey("tip")) {
            transactionBundle.putDouble("tip", transactionData.getDouble("tip"));
        }else {
            // tip is the one field given an explicit default, so createTransactionRequest always
            // has a tip value.
            transactionBundle.putDouble("tip", 0.0);
        }
        if (transactionData.hasKey("paymentPlanTerm")) {
            transactionBundle.putString("paymentPlanTerm", transactionData.getString("paymentPlanTerm"));
        }
        if (transactionData.hasKey("transactionType")) {
            transactionBundle.putString("transactionType", transactionData.getString("transactionType"));
        }
        if (transactionData.hasKey("referenceNumber")) {
            transactionBundle.putString("referenceNumber", transactionData.getString("referenceNumber"));
        }
        if (transactionData.hasKey("authorizationNumber")) {
            transactionBundle.putString("authorizationNumber", transactionData.getString("authorizationNumber"));
        }
        if (transactionData.hasKey("systemTraceNumber")) {
            transactionBundle.putString("systemTraceNumber", transactionData.getString("systemTraceNumber"));
        }

        // Add the Bundle to the Intent

        intent.putExtra(PinpadActivity.EXTRA_TRANSACTION_DATA, transactionBundle);

        // The result comes back through activityEventListener.
        currentActivity.startActivityForResult(intent, TRANSACTION_REQUEST_CODE);
    }

    @ReactMethod
    public void RequestUsbPermission(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject("NO_ACTIVITY", "Current activity is null");
            return;
        }

        Log.d("PinpadModule", "Starting PinpadActivity to request USB permission");
        Intent intent = new Intent(currentActivity, PinpadActivity.class);
        intent.putExtra(PinpadActivity.EXTRA_REQUEST_PERMISSION, true);
        currentActivity.startActivityForResult(intent, TRANSACTION_REQUEST_CODE);
        // No EXTRA_TRANSACTION_DATA is added: PinpadActivity only asks for the permission, and this
        // promise resolves with code 0 once it is held or granted, code 1 otherwise.
        this.transactionPromise = promise;
    }

    private final ActivityEventListener activityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            Log.d("mylistener",Integer.toString(resultCode));
            // Results carrying other request codes are ignored.
            if (requestCode == TRANSACTION_REQUEST_CODE) {
                // Transaction completed, handle result
                if (transactionPromise != null) {
                    // The activity may finish without setting a result
                    Bundle resultBundle = data != null ? data.getBundleExtra(PinpadActivity.EXTRA_RESULT_DATA) : null;
                    // Null when the activity finished without a result, for example when it was
                    // launched with neither transaction data nor the permission flag.
                    WritableMap resultMap = resultBundle != null ? Arguments.fromBundle(resultBundle) : null;

                    // Always resolves, never rejects; the JavaScript side checks the code field (0
                    // success, 1 error, 2 exception) or a null value.
                    transactionPromise.resolve(resultMap);
                    // Cleared so that a later result with this request code does not settle the
                    // same promise again.
                    transactionPromise = null;
                }
            }
        }
    };

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Unregister the activity event listener
        getReactApplicationContext().removeActivityEventListener(activityEventListener);
    }
}
