/*
 * Drives one payment transaction from start to finish. executeTransaction fills a missing invoice
 * and loads the terminal's merchant configuration, which is fetched from the service only when it
 * wasn't checked today. It stops when the pending-reverse check fails. On a sale it opens the
 * first USB device, sends TRN1 to read the card, calls the payment service, and sends TRN2 with
 * the outcome before closing the device. The repositories and service helper are shared singletons
 * that the constructor sets up, and openPinPad must fill the connection and endpoint fields before
 * exchange uses them.
 */
package csp.baccredomatic.com.middleware.middleware;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import csp.baccredomatic.com.middleware.enums.LogType;
import csp.baccredomatic.com.middleware.enums.TransactionType;
import csp.baccredomatic.com.middleware.enums.TrxError;
import csp.baccredomatic.com.middleware.helper.TRNHelper;
import csp.baccredomatic.com.middleware.models.EMVStreamRequest;
import csp.baccredomatic.com.middleware.models.EMVStreamResponse;
import csp.baccredomatic.com.middleware.models.LogAcople;
import csp.baccredomatic.com.middleware.models.PinPadTrnRx;
import csp.baccredomatic.com.middleware.models.Response;
import csp.baccredomatic.com.middleware.models.Reverse;
import csp.baccredomatic.com.middleware.models.Terminal;
import csp.baccredomatic.com.middleware.models.TransactionRequest;
import csp.baccredomatic.com.middleware.repositories.LogRepository;
import csp.baccredomatic.com.middleware.repositories.ReverseRepository;
import csp.baccredomatic.com.middleware.repositories.TerminalRepository;
import csp.baccredomatic.com.middleware.services.ServiceConnectorHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Runs one transaction: the terminal's merchant configuration, the pending reverses, on a sale the
 * pin pad (TRN1 for the card, TRN2 for the outcome), and the payment service, each step logged.
 */
public class Middleware {
    /**
     * Timeout in milliseconds for each bulk transfer. The write and every read may each wait up to
     * 60 seconds, so one exchange that takes several reads can last longer.
     */
    private static final int PIN_PAD_TIMEOUT = 60000;
    private final Context context;
    /**
     * These are singletons: every Middleware shares them, and each constructor call runs init on
     * them again with its own context and URLs.
     */
    private final LogRepository logRepository = LogRepository.getInstance();
    private final ReverseRepository reverseRepository = ReverseRepository.getInstance();
    private final TerminalRepository terminalRepository = TerminalRepository.getInstance();
    private final ServiceConnectorHelper serviceConnectorHelper = ServiceConnectorHelper.getInstance();
    /**
     * Opened by openPinPad for one sale and closed after TRN2 or after a failed card read;
     * exchange uses it together with the two endpoints.
     */
    private UsbDeviceConnection connection;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;

    /**
     * Must run before executeTransaction, because it gives the shared repositories their context
     * and the service helper its two URLs.
     */
    public Middleware(Context context, String merchantConfigurationUrl, String transactionUrl, boolean writeLogs) {
        this.context = context;
        logRepository.init(context, writeLogs);
        reverseRepository.init(context);
        terminalRepository.init(context);
        serviceConnectorHelper.init(merchantConfigurationUrl, transactionUrl);
    }

    public Response executeTransaction(EMVStreamRequest emvStreamRequest) {
        TransactionRequest request = emvStreamRequest.getRequest();
        // A null or empty invoice is replaced by 13 digits of month, day, hour, minute, second and
        // millisecond, so every log line and any saved reverse carries an invoice.
        if (request.getInvoice() == null || request.getInvoice().isEmpty()) {
            request.setInvoice(new SimpleDateFormat("MMddHHmmssSSS", Locale.US).format(new Date()));
        }
        // The identification must reach the repositories before getConfiguration and checkReverses
        // use them.
        reverseRepository.setIdentification(emvStreamRequest.getIdentification());
        terminalRepository.setIdentification(emvStreamRequest.getIdentification());
        // For a sale of 10.50 this logs "SALE 10.5".
        log(request, LogType.INFORMATION, request.getType() + " " + request.getTotalAmount());

        JsonObject configuration;
        try {
            // I/O failures from the service and runtime errors such as configuration text that
            // isn't a JSON object both end the transaction before any reverse check or pin-pad
            // use.
            configuration = getConfiguration(emvStreamRequest);
        } catch (IOException | RuntimeException ex) {
            return fail(request, "Configuracion del comercio no disponible: " + ex.getMessage());
        }

        // Pending reverses are handled before the new transaction. Any message is logged, and an
        // unsuccessful check is returned as it is, so no card is read and nothing is sent to the
        // service.
        Response reverses = reverseRepository.checkReverses();
        if (reverses.getMessage() != null) {
            log(request, reverses.getWasSuccess() ? LogType.INFORMATION : LogType.ERROR, reverses.getMessage());
        }
        if (!reverses.getWasSuccess()) {
            return reverses;
        }

        // Only sales use the pin pad; void, batch settlement and reverse go straight to the
        // service.
        boolean sale = request.getType() == TransactionType.SALE;
        TRNHelper trnHelper = null;
        PinPadTrnRx card = null;
        if (sale) {
            // Without a USB device the sale fails before anything is sent to the service.
            if (!openPinPad()) {
                return fail(request, "No se encontro dispositivo USB.");
            }
            trnHelper = configuredTRNHelper(configuration);
            // The pin pad shows the amount with the configured symbol and two decimals in US
            // format: symbol "$" and 10.5 give "$ 10.50". An empty answer from exchange parses to
            // a record with no tags, whose input type is 0.
            card = PinPadTrnRx.read(exchange(trnHelper.execTRN1("VENTA",
                    configuration.get("currency_symbol").getAsString() + String.format(Locale.US, " %.2f", request.getTotalAmount()),
                    request.getTotalAmount(), 0, 0)));
            String entryMode = trnHelper.getEntryMode(card);
            // An empty entry mode is taken to mean that no card was read, so the device is closed
            // and nothing reaches the service.
            if (entryMode.isEmpty()) {
                connection.close();
                return fail(request, "No se leyo la tarjeta.");
            }
            // Entry mode and card data travel on the request object, which emvStreamRequest still
            // holds for the service call.
            request.setEntryMode(entryMode);
            request.setCardData(card.getrCardData());
            log(request, LogType.INFORMATION, "Tarjeta " + card.getrMaskedCard() + " leida: " + entryMode);
        }

        // wasSuccess says only that the service answered; the response code inside is passed on,
        // not judged here.
        Response response = serviceConnectorHelper.executeTransaction(emvStreamRequest);
        log(request, response.getWasSuccess() ? LogType.INFORMATION : LogType.ERROR, response.getMessage());
        if (sale) {
            // A sale that got no answer is stored through the reverse repository under its invoice
            // and terminal, the pair that the Reverse table holds.
            if (!response.getWasSuccess()) {
                Reverse reverse = new Reverse();
                reverse.setTerminal(request.getTerminalId());
                reverse.setInvoice(request.getInvoice());
                reverseRepository.add(reverse);
                log(request, LogType.WARNING, "Venta sin respuesta guardada para reversar.");
            }
            // On failure every field of a new EMVStreamResponse is null, so orEmpty turns the
            // response code, authorization number and host tags into empty strings for TRN2.
            EMVStreamResponse answer = response.getWasSuccess() ? response.getEmvStreamResponse() : new EMVStreamResponse();
            // TRN2 is sent whether or not the service answered, with COMMUNICATION_ERROR when it
            // didn't. Its answer is only logged, never parsed.
            String trn2Answer = exchange(trnHelper.execTRN2(
                    response.getWasSuccess() ? TrxError.NO_ERROR : TrxError.COMMUNICATION_ERROR,
                    orEmpty(answer.getResponseCode()), orEmpty(answer.getAuthorizationNumber()), Calendar.getInstance(),
                    card.getrCardHolderName(), orEmpty(answer.getIccHostTags())));
            // The device is closed here after every sale that got past the card read.
            connection.close();
            log(request, LogType.INFORMATION, "TRN2 " + (trn2Answer.isEmpty() ? "sin respuesta" : "respondido"));
        }
        return response;
    }

    /**
     * Fetched from the service when the terminal isn't stored or wasn't checked today, else the
     * stored one.
     */
    private JsonObject getConfiguration(EMVStreamRequest emvStreamRequest) throws IOException {
        String terminalId = emvStreamRequest.getRequest().getTerminalId();
        // LastCheck is stored in this yyyy-MM-dd form, so plain string equality tells whether the
        // terminal was already checked today; a null LastCheck also triggers a fetch.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The code relies on get returning a Terminal even when none is stored; a null terminal id
        // then marks it as new.
        Terminal terminal = terminalRepository.get(terminalId);
        if (!today.equals(terminal.getLastCheck())) {
            terminal.setConfigJson(serviceConnectorHelper.getMerchantConfiguration(emvStreamRequest));
            terminal.setLastCheck(today);
            // A new terminal is added with today as its creation date, and a known one only has
            // its configuration and check date updated.
            if (terminal.getTerminalId() == null) {
                terminal.setTerminalId(terminalId);
                terminal.setCreateDate(today);
                terminalRepository.add(terminal);
            } else {
                terminalRepository.updateConfig(terminal);
            }
        }
        // The stored text is parsed on every call. Text that isn't a JSON object throws, and
        // executeTransaction reports that as an unavailable merchant configuration.
        return JsonParser.parseString(terminal.getConfigJson()).getAsJsonObject();
    }

    private static TRNHelper configuredTRNHelper(JsonObject c) {
        TRNHelper trnHelper = new TRNHelper();
        // The configuration must hold every key read here, each with a value of the type it is
        // read as.
        trnHelper.setTRN1Configuration(c.get("msr_reader").getAsBoolean(), c.get("chip_reader").getAsBoolean(),
                c.get("keyboard").getAsBoolean(), c.get("mifare").getAsBoolean(), c.get("service_code").getAsBoolean(),
                c.get("cvv").getAsBoolean(), c.get("last_4_digits").getAsBoolean(),
                c.get("default_contactless").getAsBoolean(), c.get("country_code").getAsInt(),
                c.get("currency_code").getAsInt(), c.get("currency_symbol").getAsString(),
                c.get("enable_lcd").getAsBoolean(), c.get("get_account_type").getAsBoolean());
        trnHelper.setTRN1Keys(c.get("get_pin_block").getAsBoolean(), c.get("pin_key_index").getAsInt(),
                c.get("pin_block_key").getAsString(), c.get("cipher_key_index").getAsInt(),
                c.get("cipher_block_key").getAsString());
        trnHelper.setTRN1EMVTags(c.get("emv_comm_tags").getAsString(), c.get("emv_print_tags").getAsString());
        trnHelper.setEMVValidationAmounts(c.get("emv_floor_limit").getAsDouble(),
                c.get("pay_pass_limit_amount").getAsDouble(), c.get("pay_pass_cvm_limit_amount").getAsDouble(),
                c.get("pay_pass_floor_limit_amount").getAsDouble(), c.get("pay_wave_limit_amount").getAsDouble(),
                c.get("pay_wave_cvm_limit_amount").getAsDouble(), c.get("pay_wave_floor_limit_amount").getAsDouble(),
                c.get("quick_payment_pin").getAsDouble());
        return trnHelper;
    }

    /**
     * The first attached USB device, as PinpadActivity picks it, and the bulk endpoints of its
     * first interface.
     */
    private boolean openPinPad() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // With several devices attached, the choice follows the iteration order of the manager's
        // device map.
        Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
        if (!devices.hasNext()) {
            return false;
        }
        UsbDevice device = devices.next();
        // openDevice gives null when the device can't be opened.
        connection = usbManager.openDevice(device);
        if (connection == null) {
            return false;
        }
        UsbInterface usbInterface = device.getInterface(0);
        // Passing true lets the claim succeed even when a kernel driver holds the interface.
        connection.claimInterface(usbInterface, true);
        // Only bulk endpoints are kept, sorted by direction: IN reads from the device and OUT
        // writes to it. Endpoints of other types are ignored.
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    endpointIn = endpoint;
                } else {
                    endpointOut = endpoint;
                }
            }
        }
        return true;
    }

    /**
     * Sends a frame and reads the pin pad's answer, a frame of the same form: command, direction,
     * two-byte length, data and LRC. "" when no whole answer came.
     */
    private String exchange(String frame) {
        byte[] out = new byte[frame.length()];
        for (int i = 0; i < out.length; i++) {
            // Each char from 0 to 255 becomes one byte, since the cast keeps its low eight bits.
            out[i] = (byte) frame.charAt(i);
        }
        connection.bulkTransfer(endpointOut, out, out.length, PIN_PAD_TIMEOUT);
        StringBuilder answer = new StringBuilder();
        byte[] buffer = new byte[endpointIn.getMaxPacketSize()];
        // A whole answer is 8 header bytes, with the data length at indexes 6 and 7, followed by
        // the data and one LRC byte. With a length of 0x0012 (18) the loop reads until 27 bytes
        // have arrived, and while fewer than 8 bytes are in, the length isn't known yet.
        while (answer.length() < 8 || answer.length() < 9 + (answer.charAt(6) << 8 | answer.charAt(7))) {
            int read = connection.bulkTransfer(endpointIn, buffer, buffer.length, PIN_PAD_TIMEOUT);
            // A failed or empty read, such as a timeout, abandons the whole answer.
            if (read <= 0) {
                return "";
            }
            for (int i = 0; i < read; i++) {
                // Masking undoes Java's signed bytes: 0xFB, read as -5, becomes char 251.
                answer.append((char) (buffer[i] & 0xFF));
            }
        }
        return answer.toString();
    }

    private Response fail(TransactionRequest request, String message) {
        // wasSuccess stays false by default, so callers see a failure carrying this message.
        Response response = new Response();
        response.setMessage(new LogAcople(LogType.ERROR, message));
        log(request, LogType.ERROR, message);
        return response;
    }

    private void log(TransactionRequest request, LogType type, String message) {
        // Every entry carries the request's invoice and terminal; executeTransaction fills the
        // invoice before its first log, so no entry lacks one.
        LogAcople log = new LogAcople(type, message);
        log.setInvoice(request.getInvoice());
        log.setTerminal(request.getTerminalId());
        logRepository.add(log);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
