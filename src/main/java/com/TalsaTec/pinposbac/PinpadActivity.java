/*
 * Runs one card-reader request for the JavaScript side: onCreate registers the permission receiver
 * and checks the launch extras, requestUsbPermission takes the first attached USB device and
 * either proceeds at once or asks the system, and the receiver handles the system's answer.
 * proceedAfterPermission then opens the device and calls executeTransaction, or reports the
 * permission alone. executeTransaction builds the request with createTransactionRequest and hands
 * it to ServiceAccessTask, whose listener callbacks turn the outcome into a result Bundle through
 * responseToBundle and finish the activity. The receiver registration and the opened USB
 * connection are shared state released in onDestroy.
 */
package com.TalsaTec.pinposbac;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import csp.baccredomatic.com.middleware.enums.TransactionType;
import csp.baccredomatic.com.middleware.middleware.Middleware;
import csp.baccredomatic.com.middleware.models.EMVStreamRequest;
import csp.baccredomatic.com.middleware.models.EMVStreamResponse;
import csp.baccredomatic.com.middleware.models.Identification;
import csp.baccredomatic.com.middleware.models.Response;
import csp.baccredomatic.com.middleware.models.TransactionRequest;

import java.util.Iterator;

/**
 * Activity started for result by PinpadModule. It gets USB permission for one attached device,
 * then runs one middleware transaction, or with EXTRA_REQUEST_PERMISSION and no transaction data
 * only reports the permission, and puts a result Bundle under EXTRA_RESULT_DATA. The missing-data
 * check in onCreate is the one exit that sets no result.
 */
public class PinpadActivity extends AppCompatActivity {

    /**
     * Key for the Bundle of transaction fields that PinpadModule builds; it is read in onCreate
     * and again in proceedAfterPermission, because the broadcast path has no local copy.
     */
    public static final String EXTRA_TRANSACTION_DATA = "EXTRA_TRANSACTION_DATA";
    /**
     * Boolean launch flag; when it is true and no transaction Bundle is present, the activity
     * stops once permission is known and does not contact the middleware.
     */
    public static final String EXTRA_REQUEST_PERMISSION = "EXTRA_REQUEST_PERMISSION";
    /**
     * Every result Intent set here carries the Bundle from responseToBundle under this key, with
     * code 0 for success, 1 for errors and declined results, and 2 for an exception thrown by the
     * middleware.
     */
    public static final String EXTRA_RESULT_DATA = "EXTRA_RESULT_DATA";
    /**
     * Replaced by a new instance on each executeTransaction call and passed to ServiceAccessTask,
     * which uses it off the main thread.
     */
    private Middleware middleware;
    private UsbManager mUsbManager;
    /**
     * Set only on the transaction path; it stays null for permission-only runs and error exits,
     * which is why onDestroy checks it.
     */
    private UsbDeviceConnection mUsbConnection;

    /**
     * The same action string builds both the PendingIntent and the IntentFilter, so the receiver
     * only matches the broadcast answering this activity's own permission request.
     */
    private static final String ACTION_USB_PERMISSION = "com.TalsaTec.pinposbac.USB_PERMISSION";
    private PendingIntent mPermissionIntent;
    private boolean usbPermissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PinpadActivity1", "PinpadActivity started");
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // The system broadcasts its permission answer through this PendingIntent using
        // ACTION_USB_PERMISSION. It is mutable so that the system can add EXTRA_DEVICE and
        // EXTRA_PERMISSION_GRANTED to it.
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_MUTABLE);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Registered before the early finish below, so onDestroy's unregisterReceiver always has a
        // matching registration whichever exit path is taken.
        registerReceiver(mUsbPermissionActionReceiver, filter);

        Intent intent = getIntent();
        Bundle transactionData = intent.getBundleExtra(EXTRA_TRANSACTION_DATA);
        Log.d("pinpad/feature", "onCreate");
        // Check if transactionData is null
        if (transactionData == null && !intent.getBooleanExtra(EXTRA_REQUEST_PERMISSION, false)) {
            // Handle the case where transactionData is null (e.g., no transaction data provided)
            finish(); // Close the activity if no transaction data is available
            // Finishing without setResult gives the caller RESULT_CANCELED with a null data
            // Intent, which PinpadModule resolves as a null map.
            return;
        }

        // Both modes reach this point: a transaction Bundle is present, or only the permission
        // flag is set.
        requestUsbPermission();
    }

    private void requestUsbPermission() {
        // getDeviceList returns a map keyed by device name; an empty map means nothing is
        // attached, and the caller gets code 1 instead of a pending permission prompt.
        if (mUsbManager.getDeviceList().isEmpty()) {
            // No USB devices found
            Log.d("PinpadActivity1", "No USB devices found");
            Intent devices_null = new Intent();
            // Code 1 with a null response, so the nested data Bundle in the result is empty.
            devices_null.putExtra(EXTRA_RESULT_DATA, responseToBundle(1,"error", "No se encontro dispositivo USB.", null));
            setResult(RESULT_CANCELED, devices_null);
            finish();
            return;
        }

        // Only the first attached device is used
        Iterator<UsbDevice> deviceIterator = mUsbManager.getDeviceList().values().iterator();
        // Only one device is tried, taken from the map's iteration order; with several devices
        // attached the choice is not tied to which one is the reader.
        if (deviceIterator.hasNext()) {
            UsbDevice device = deviceIterator.next();
            if (mUsbManager.hasPermission(device)) {
                // Permission already granted, proceed with transaction
                usbPermissionGranted = true;
               Log.d("PinpadActivity1", "has permisson");
                // On this path proceedAfterPermission runs synchronously from onCreate, with no
                // broadcast involved.
                proceedAfterPermission(device);
            } else {
                // Request USB permission for this device
                Log.d("PinpadActivity1", "Requesting permission for USB device");
                // Asynchronous: the activity stays open with no result set until
                // mUsbPermissionActionReceiver gets the system's answer.
                mUsbManager.requestPermission(device, mPermissionIntent);
            }
        }
    }

    /**
     * Handles only the answer to the request made in requestUsbPermission; a grant with a device
     * continues into proceedAfterPermission, and every other outcome ends the activity with code
     * 1.
     */
    private final BroadcastReceiver mUsbPermissionActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("PinpadActivity1", "USB permission result received");

            // Filled only on the failure branches; the success path leaves the result to
            // proceedAfterPermission.
            Intent permission_result = new Intent();
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A missing EXTRA_PERMISSION_GRANTED reads as false, so it is treated as a denial.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // Permission granted
                    if (device != null) {
                        usbPermissionGranted = true;
                        Log.d("PinpadActivity1", "USB permission granted");
                        proceedAfterPermission(device);
                    }else{
                        // Permission granted but no device was delivered
                        Log.d("PinpadActivity1", "devices==null");
                        // Set the result to pass back to the calling activity
                        permission_result.putExtra(EXTRA_RESULT_DATA, responseToBundle(1,"error", "devices==null.", null));
                        // Qualified with PinpadActivity.this because the call sits inside the
                        // anonymous receiver.
                        PinpadActivity.this.setResult(RESULT_CANCELED, permission_result);
                        finish(); // Close the activity if no device is available
                    }
                } else {
                    // Permission denied
                    Log.d("PinpadActivity1", "USB permission denied");
                     // Code 1 with the denial message; the caller's promise still resolves rather
                     // than rejects.
                     permission_result.putExtra(EXTRA_RESULT_DATA, responseToBundle(1,"error", "USB permiso denegado.", null));
                     PinpadActivity.this.setResult(RESULT_CANCELED, permission_result);
                     finish(); // Close the activity if permission is denied
                }
            }
        }
    };

    /**
     * Re-reads the launch bundle; if it is missing, the activity ends with code 0 when only
     * permission was asked for, else with code 1.
     */
    private void proceedAfterPermission(UsbDevice device) {
        // Retrieve transaction data and execute transaction
        Intent intent = getIntent();
        // Re-read from the launch Intent because this method is also reached from the receiver,
        // which has no reference to the Bundle checked in onCreate.
        Bundle transactionData = intent.getBundleExtra(EXTRA_TRANSACTION_DATA);
        if (transactionData != null) {
            Log.d("PinpadActivity1", "proceedAfterPermission transactionData");
            // The connection is not passed to executeTransaction; it is kept so that it stays open
            // during the transaction and is closed in onDestroy.
            mUsbConnection = mUsbManager.openDevice(device);
            executeTransaction(transactionData);
        }else if (intent.getBooleanExtra(EXTRA_REQUEST_PERMISSION, false)) {
            Intent permission_granted = new Intent();
            permission_granted.putExtra(EXTRA_RESULT_DATA, responseToBundle(0, "success", "USB permiso concedido.", null));
            setResult(RESULT_OK, permission_granted);
            finish();
        }else{
            Log.d("PinpadActivity1", "transaction data null");
            Intent transaction_null = new Intent();
            transaction_null.putExtra(EXTRA_RESULT_DATA, responseToBundle(1,"error", "Falta data de transaccion", null));
            setResult(RESULT_CANCELED, transaction_null);
            finish();
        }
    }

    private void executeTransaction(Bundle transactionData) {
        Log.d("PinpadActivity1", "method executeTransaction");
       // A new Middleware is built on every call from the configuration endpoint, the
       // authorization endpoint and a flag; its use is entirely inside the library.
       this.middleware = new Middleware(this, "https://csp.credomatic.com:50581/Services/CSP/ClientInteropService.svc/rest/getMerchantConfiguration", "https://csp.credomatic.com:50581/Services/CSP/AuthorizationService.svc/rest/executeTransaction", true);
        EMVStreamRequest transaction = createTransactionRequest(transactionData);

        // AsyncTask delivers these callbacks on the main thread; each one sets a result and
        // finishes, so exactly one result is produced per transaction.
        ServiceAccessTask  serviceAccessTask = new ServiceAccessTask(middleware, new ServiceAccessTask.TransactionListener() {
            @Override
            public void onTransactionSuccess(Response response) {
                // Handle success case
                Intent success_execution = new Intent();
                // Success carries code 0 with an empty message, and every response field is copied
                // into the nested data Bundle.
                success_execution.putExtra(EXTRA_RESULT_DATA, responseToBundle(0,"success", "", response.getEmvStreamResponse()));
                setResult(RESULT_OK, success_execution);
                finish();
            }

            @Override
            public void onTransactionFailure(String errorMessage) {
                // Handle failure case
                Log.d("PinpadActivity1", "transaction fail " + errorMessage);
                Intent execution_fault = new Intent();
                // Code 1 covers both a Response whose getWasSuccess is false and a null Response,
                // for which ServiceAccessTask passes a fixed message.
                execution_fault.putExtra(EXTRA_RESULT_DATA, responseToBundle(1, "error", errorMessage, null));
                setResult(RESULT_CANCELED, execution_fault);
                finish();
            }

            @Override
            public void onTransactionError(Exception e) {
                // Handle exception case
                Intent execution_error = new Intent();
                // Code 2 marks an exception from the middleware; getMessage can be null, so the
                // message field may be null.
                execution_error.putExtra(EXTRA_RESULT_DATA, responseToBundle(2, "error", e.getMessage(), null));
                setResult(RESULT_CANCELED, execution_error);
                finish();
            }
        });
        Log.d("PinpadActivity1", "before execute");

        // doInBackground runs on a background thread; the activity stays open until one of the
        // listener callbacks finishes it.
        serviceAccessTask.execute(transaction);
    }

    /**
     * Reads the keys written by PinpadModule; a key PinpadModule did not copy reads as null for
     * strings and 0.0 for doubles.
     */
    private EMVStreamRequest createTransactionRequest(Bundle transactionData) {
        EMVStreamRequest emvRequest;
        // Transaction details
        String terminalID = transactionData.getString("TerminalID");
        double salesAmount = transactionData.getDouble("salesAmount");
        double tip = transactionData.getDouble("tip");
        String referenceNumber = transactionData.getString("referenceNumber");
        String paymentPlanTerm = transactionData.getString("paymentPlanTerm");
        // authorizationNumber must be present, because trim is called on it without a null check.
        String authorizationNumber = transactionData.getString("authorizationNumber").trim();
        String systemTraceNumber = transactionData.getString("systemTraceNumber");
        TransactionType type;
        // Create the request object
        emvRequest = new EMVStreamRequest();
        // The inner TransactionRequest must exist before the getRequest() calls that follow.
        emvRequest.setRequest(new TransactionRequest());

        // Case-sensitive mapping: "Tarjeta" gives SALE, "Cuotas" gives SALE plus a payment plan,
        // "Anulacion" gives VOID, and any other value, such as "tarjeta" in lower case, gives
        // BATCH_SETTLEMENT. transactionType must be present, since equals is called on it.
        if (transactionData.getString("transactionType").equals("Tarjeta"))
        {
            type = TransactionType.SALE;
        }else if(transactionData.getString("transactionType").equals("Cuotas"))
        {
            type = TransactionType.SALE;
            // The payment plan is set only for "Cuotas"; paymentPlanTerm, by contrast, is copied
            // for every type below.
            emvRequest.getRequest().setPaymentPlan("EX");
        }else if(transactionData.getString("transactionType").equals("Anulacion"))
        {
            type = TransactionType.VOID;
        }else
        {
            type = TransactionType.BATCH_SETTLEMENT;
        }

        // Populate the request with transaction details
        emvRequest.getRequest().setTerminalId(terminalID);
        // salesAmount is sent as the total and tip separately; for example salesAmount 100.0 with
        // no tip key sends total 100.0 and tip 0.0, because PinpadModule fills in 0.0.
        emvRequest.getRequest().setTotalAmount(salesAmount);
        emvRequest.getRequest().setTipAmount(tip);
        //Opciones de transaccion: SALE, BATCH_SETTLEMENT, VOID
        emvRequest.getRequest().setType(type);

        emvRequest.getRequest().setPaymentPlanTerm(paymentPlanTerm);
        // The invoice is always sent as an empty string, whatever the caller passed.
        emvRequest.getRequest().setInvoice("");

        emvRequest.getRequest().setSystemTraceNumber(systemTraceNumber);

        emvRequest.getRequest().setReferenceNumber(referenceNumber);
        emvRequest.getRequest().setAuthorizationNumber(authorizationNumber);

        // Add identification details (username and password)
        Identification identification = new Identification();
        identification.setUserName("YOUR_USERNAME");  // Replace with actual username
        identification.setPassword("YOUR_PASSWORD");  // Replace with actual password
        // Credentials go on the outer EMVStreamRequest, not on the inner TransactionRequest.
        emvRequest.setIdentification(identification);

        return emvRequest;
    }
    /**
     * The result always has code, status, message and data; data is an empty Bundle when
     * emvResponse is null, so the caller gets a data entry in every case.
     */
    public Bundle responseToBundle(int code, String status, String message, EMVStreamResponse emvResponse) {
        Bundle resultBundle = new Bundle();
        Bundle emvResponseBundle = new Bundle();
        if(emvResponse!=null) {
            // Each response field is copied as a string under a key matching its getter; a getter
            // that returns null leaves a null value under that key.
            emvResponseBundle.putString("application_label", emvResponse.getApplication_label());
            emvResponseBundle.putString("acqNumber", emvResponse.getAcqNumber());
            emvResponseBundle.putString("addressValidation", emvResponse.getAddressValidation());
            emvResponseBundle.putString("authorizationNumber", emvResponse.getAuthorizationNumber());
            emvResponseBundle.putString("avsValidation", emvResponse.getAvsValidation());
            emvResponseBundle.putString("balanceAmount", emvResponse.getBalanceAmount());
            emvResponseBundle.putString("cardBrand", emvResponse.getCardBrand());
            emvResponseBundle.putString("cardHolderName", emvResponse.getCardHolderName());
            emvResponseBundle.putString("cashier", emvResponse.getCashier());
            emvResponseBundle.putString("clientName", emvResponse.getClientName());
            emvResponseBundle.putString("cobrandingCode", emvResponse.getCobrandingCode());
            emvResponseBundle.putString("confirmNumber", emvResponse.getConfirmNumber());
            emvResponseBundle.putString("detResponseCode", emvResponse.getDetResponseCode());
            emvResponseBundle.putString("detResponseCodeDescription", emvResponse.getDetResponseCodeDescription());
            emvResponseBundle.putString("fraudScore", emvResponse.getFraudScore());
            emvResponseBundle.putString("giftMessage", emvResponse.getGiftMessage());
            emvResponseBundle.putString("hostDate", emvResponse.getHostDate());
            emvResponseBundle.putString("hostTime", emvResponse.getHostTime());
            emvResponseBundle.putString("iccHostTags", emvResponse.getIccHostTags());
            emvResponseBundle.putString("inquiryAmount1", emvResponse.getInquiryAmount1());
            emvResponseBundle.putString("inquiryAmount2", emvResponse.getInquiryAmount2());
            emvResponseBundle.putString("inquiryAmount3", emvResponse.getInquiryAmount3());
            emvResponseBundle.putString("inquiryAmount4", emvResponse.getInquiryAmount4());
            emvResponseBundle.putString("inquiryAmount5", emvResponse.getInquiryAmount5());
            emvResponseBundle.putString("inquiryAmount6", emvResponse.getInquiryAmount6());
            emvResponseBundle.putString("inquiryAmount7", emvResponse.getInquiryAmount7());
            emvResponseBundle.putString("inquiryAmount8", emvResponse.getInquiryAmount8());
            emvResponseBundle.putString("inquiryCashPayDate", emvResponse.getInquiryCashPayDate());
            emvResponseBundle.putString("inquiryCurrency1", emvResponse.getInquiryCurrency1());
            emvResponseBundle.putString("inquiryCurrency2", emvResponse.getInquiryCurrency2());
            emvResponseBundle.putString("inquiryMinPayDate", emvResponse.getInquiryMinPayDate());
            emvResponseBundle.putString("inquiryType", emvResponse.getInquiryType());
            emvResponseBundle.putString("invoice", emvResponse.getInvoice());
            emvResponseBundle.putString("maskedCard", emvResponse.getMaskedCard());
            emvResponseBundle.putString("maskedCardNumber", emvResponse.getMaskedCardNumber());
            emvResponseBundle.putString("orderId", emvResponse.getOrderId());
            emvResponseBundle.putString("orderNumber", emvResponse.getOrderNumber());
            emvResponseBundle.putString("referenceNumber", emvResponse.getReferenceNumber());
            emvResponseBundle.putString("refundsAmount", emvResponse.getRefundsAmount());
            emvResponseBundle.putString("refundsTransactions", emvResponse.getRefundsTransactions());
            emvResponseBundle.putString("responseCode", emvResponse.getResponseCode());
            emvResponseBundle.putString("responseCodeDescription", emvResponse.getResponseCodeDescription());
            emvResponseBundle.putString("salesAmount", emvResponse.getSalesAmount());
            emvResponseBundle.putString("salesTax", emvResponse.getSalesTax());
            emvResponseBundle.putString("salesTaxDiscount", emvResponse.getSalesTaxDiscount());
            emvResponseBundle.putString("salesTip", emvResponse.getSalesTip());
            emvResponseBundle.putString("salesTransactions", emvResponse.getSalesTransactions());
            emvResponseBundle.putString("securityCodeValidation", emvResponse.getSecurityCodeValidation());
            emvResponseBundle.putString("systemTraceNumber", emvResponse.getSystemTraceNumber());
            emvResponseBundle.putString("taxDiscount", emvResponse.getTaxDiscount());
            emvResponseBundle.putString("till", emvResponse.getTill());
            emvResponseBundle.putString("transactionId", emvResponse.getTransactionId());
            emvResponseBundle.putString("zipCodeValidation", emvResponse.getZipCodeValidation());
            emvResponseBundle.putString("entryMode", emvResponse.getEntryMode());
            emvResponseBundle.putString("signature", emvResponse.getSignature());
            emvResponseBundle.putString("voucher", emvResponse.getVoucher());
            emvResponseBundle.putString("errorDescription", emvResponse.getErrorDescription());
            emvResponseBundle.putString("signatureImage", emvResponse.getSignatureImage());
            emvResponseBundle.putString("accountNumber", emvResponse.getAccountNumber());
            emvResponseBundle.putString("expDate", emvResponse.getExpDate());
            emvResponseBundle.putString("discountAmount", emvResponse.getDiscountAmount());
            emvResponseBundle.putString("discountPercentage", emvResponse.getDiscountPercentage());
            emvResponseBundle.putString("transactionType", emvResponse.getTransactionType());
            emvResponseBundle.putString("adquirerNumber", emvResponse.getAdquirerNumber());
            emvResponseBundle.putString("totalAmount", emvResponse.getTotalAmount());
            emvResponseBundle.putString("tip", emvResponse.getTip());
            emvResponseBundle.putString("tax", emvResponse.getTax());
            emvResponseBundle.putString("cash", emvResponse.getCash());
            emvResponseBundle.putString("inputMode", emvResponse.getInputMode());
            emvResponseBundle.putString("annulled", emvResponse.getAnnulled());
            emvResponseBundle.putString("isInAISCampaign", emvResponse.getIsInAISCampaign());
            emvResponseBundle.putString("encryptedCard", emvResponse.getEncryptedCard());
        }

        // Add the basic fields to the result bundle
        resultBundle.putInt("code", code);
        resultBundle.putString("status", status);
        resultBundle.putString("message", message);
        // Stored as a nested Bundle, which Arguments.fromBundle in PinpadModule turns into a
        // nested map for the JavaScript side.
        resultBundle.putParcelable("data", emvResponseBundle);  // Add the EMVStreamResponse fields as a nested Bundle

        return resultBundle;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call at the start of onCreate.
        unregisterReceiver(mUsbPermissionActionReceiver);
        // Closed here only when the transaction path opened it.
        if (mUsbConnection != null) {
            mUsbConnection.close();
        }
    }
}
