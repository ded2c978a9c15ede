/*
 * Stand-in for the payment service, which can't be had here: an HTTPS server on 127.0.0.1:50581
 * that answers getMerchantConfiguration from terminals.json beside this file, and
 * executeTransaction from a ledger of approved sales that it keeps in memory; it refuses terminals
 * not in terminals.json. It serves the certificate in javax.net.ssl.keyStore; user names and
 * passwords are not checked.
 */
package paymentservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;

public class PaymentServiceStandIn {
    /**
     * The URLs that PinpadActivity hands the middleware.
     */
    public static final String CONFIGURATION_URL = "https://csp.credomatic.com:50581/Services/CSP/ClientInteropService.svc/rest/getMerchantConfiguration";
    public static final String TRANSACTION_URL = "https://csp.credomatic.com:50581/Services/CSP/AuthorizationService.svc/rest/executeTransaction";
    private final JsonObject terminals;
    private final List<JsonObject> ledger = new ArrayList<>();
    private int lastNumber;
    private HttpsServer server;

    public PaymentServiceStandIn() throws IOException {
        terminals = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/payment-service/terminals.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public void start() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), new URL(TRANSACTION_URL).getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext(new URL(CONFIGURATION_URL).getPath(), exchange -> handle(exchange, this::configuration));
        server.createContext(new URL(TRANSACTION_URL).getPath(), exchange -> handle(exchange, this::transaction));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Service {
        JsonObject answer(JsonObject request) throws Refused;
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status, String description) {
            super(description);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange, Service service) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (!request.has("identification")) {
                throw new Refused(401, "Solicitud sin identificacion.");
            }
            answer = service.answer(request.getAsJsonObject("request"));
        } catch (Refused refused) {
            status = refused.status;
            answer = new JsonObject();
            answer.addProperty("responseCode", "99");
            answer.addProperty("responseCodeDescription", refused.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject configuration(JsonObject request) throws Refused {
        JsonElement configuration = terminals.get(text(request, "terminalId"));
        if (configuration == null) {
            throw new Refused(404, "Terminal no registrada: " + text(request, "terminalId"));
        }
        return configuration.getAsJsonObject();
    }

    private JsonObject transaction(JsonObject request) throws Refused {
        String terminal = text(request, "terminalId");
        String invoice = text(request, "invoice");
        configuration(request); // refuses a terminal that is not in terminals.json
        Date now = new Date();
        JsonObject answer = new JsonObject();
        answer.addProperty("transactionType", text(request, "type"));
        answer.addProperty("invoice", invoice);
        answer.addProperty("systemTraceNumber", text(request, "systemTraceNumber"));
        answer.addProperty("hostDate", new SimpleDateFormat("yyyyMMdd", Locale.US).format(now));
        answer.addProperty("hostTime", new SimpleDateFormat("HHmmss", Locale.US).format(now));
        switch (text(request, "type")) {
            case "SALE":
                double amount = request.get("totalAmount").getAsDouble() + request.get("tipAmount").getAsDouble();
                if (request.get("totalAmount").getAsDouble() <= 0) {
                    return answered(answer, "05", "DECLINADA: monto invalido.");
                }
                JsonObject sale = new JsonObject();
                sale.addProperty("terminal", terminal);
                sale.addProperty("invoice", invoice);
                sale.addProperty("authorizationNumber", String.format(Locale.US, "%06d", ++lastNumber));
                sale.addProperty("referenceNumber", String.format(Locale.US, "%012d", lastNumber));
                sale.addProperty("amount", amount);
                sale.addProperty("voided", false);
                ledger.add(sale);
                String card = text(request, "cardData");
                answer.addProperty("maskedCard", "*".repeat(Math.max(0, card.length() - 4)) + card.substring(Math.max(0, card.length() - 4)));
                answer.addProperty("entryMode", text(request, "entryMode"));
                answer.addProperty("totalAmount", amount(amount));
                return approved(answer, sale, "APROBADA");
            case "VOID":
                for (JsonObject approved : ledger) {
                    if (approved.get("terminal").getAsString().equals(terminal) && !approved.get("voided").getAsBoolean()
                            && (approved.get("authorizationNumber").getAsString().equals(text(request, "authorizationNumber"))
                            || approved.get("referenceNumber").getAsString().equals(text(request, "referenceNumber")))) {
                        approved.addProperty("voided", true);
                        answer.addProperty("invoice", approved.get("invoice").getAsString());
                        answer.addProperty("totalAmount", amount(approved.get("amount").getAsDouble()));
                        return approved(answer, approved, "ANULADA");
                    }
                }
                return answered(answer, "25", "Transaccion no encontrada.");
            case "REVERSE":
                ledger.removeIf(approved -> approved.get("terminal").getAsString().equals(terminal)
                        && approved.get("invoice").getAsString().equals(invoice));
                return answered(answer, "00", "REVERSADA");
            case "BATCH_SETTLEMENT":
                int sales = 0, voids = 0;
                double salesAmount = 0, voidsAmount = 0;
                for (Iterator<JsonObject> entries = ledger.iterator(); entries.hasNext(); ) {
                    JsonObject approved = entries.next();
                    if (approved.get("terminal").getAsString().equals(terminal)) {
                        if (approved.get("voided").getAsBoolean()) {
                            voids++;
                            voidsAmount += approved.get("amount").getAsDouble();
                        } else {
                            sales++;
                            salesAmount += approved.get("amount").getAsDouble();
                        }
                        entries.remove();
                    }
                }
                answer.addProperty("salesTransactions", String.valueOf(sales));
                answer.addProperty("salesAmount", amount(salesAmount));
                answer.addProperty("refundsTransactions", String.valueOf(voids));
                answer.addProperty("refundsAmount", amount(voidsAmount));
                return answered(answer, "00", "CIERRE REALIZADO");
            default:
                throw new Refused(400, "Tipo de transaccion desconocido: " + text(request, "type"));
        }
    }

    private static JsonObject approved(JsonObject answer, JsonObject sale, String description) {
        answer.addProperty("authorizationNumber", sale.get("authorizationNumber").getAsString());
        answer.addProperty("referenceNumber", sale.get("referenceNumber").getAsString());
        return answered(answer, "00", description);
    }

    private static JsonObject answered(JsonObject answer, String responseCode, String description) {
        answer.addProperty("responseCode", responseCode);
        answer.addProperty("responseCodeDescription", description);
        return answer;
    }

    private static String text(JsonObject request, String name) {
        JsonElement value = request.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
