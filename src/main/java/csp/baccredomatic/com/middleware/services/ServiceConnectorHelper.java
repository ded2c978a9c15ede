/*
 * Sends requests to the payment service over HTTP. One shared instance keeps the two URLs that
 * init stores, and both public calls go through post, which writes the request as UTF-8 JSON and
 * returns the answer body. executeTransaction parses that body into an EMVStreamResponse and turns
 * any failure into a Response instead of throwing, while getMerchantConfiguration returns the raw
 * JSON and lets the IOException through. init has to run before either call, because both URLs
 * start null.
 */
package csp.baccredomatic.com.middleware.services;

import com.google.gson.Gson;

import csp.baccredomatic.com.middleware.enums.LogType;
import csp.baccredomatic.com.middleware.models.EMVStreamRequest;
import csp.baccredomatic.com.middleware.models.EMVStreamResponse;
import csp.baccredomatic.com.middleware.models.LogAcople;
import csp.baccredomatic.com.middleware.models.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Singleton client of the payment service: posts each request as JSON to the URLs given by init.
 */
public class ServiceConnectorHelper {
    private static final ServiceConnectorHelper _instance = new ServiceConnectorHelper();
    /**
     * One instance serves every call, both to write requests and to read answers.
     */
    private final Gson gson = new Gson();
    private String merchantConfigurationUrl;
    private String transactionUrl;

    private ServiceConnectorHelper() {
    }

    public static ServiceConnectorHelper getInstance() {
        return _instance;
    }

    public void init(String merchantConfigurationUrl, String transactionUrl) {
        this.merchantConfigurationUrl = merchantConfigurationUrl;
        this.transactionUrl = transactionUrl;
    }

    /**
     * wasSuccess is true when the service answered, whatever its response code; when no answer
     * came, the message says why.
     */
    public Response executeTransaction(EMVStreamRequest request) {
        Response response = new Response();
        try {
            // A failure while posting or parsing lands in the catch below, so callers get a
            // Response rather than an Exception.
            EMVStreamResponse emvStreamResponse = gson.fromJson(post(transactionUrl, request), EMVStreamResponse.class);
            response.setEmvStreamResponse(emvStreamResponse);
            response.setWasSuccess(true);
            response.setMessage(new LogAcople(LogType.INFORMATION, "CSP: " + emvStreamResponse.getResponseCode()
                    + " " + emvStreamResponse.getResponseCodeDescription()));
        } catch (Exception ex) {
            // When the service refused, post made the exception message the service's own
            // description, so that text follows the prefix.
            response.setMessage(new LogAcople(LogType.ERROR, "Sin respuesta de CSP: " + ex.getMessage()));
        }
        return response;
    }

    /**
     * The terminal's merchant configuration, as the JSON text that the service answers.
     */
    public String getMerchantConfiguration(EMVStreamRequest request) throws IOException {
        return post(merchantConfigurationUrl, request);
    }

    /**
     * The body of the service's answer; when it refuses, an IOException with its description.
     */
    private String post(String url, EMVStreamRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream body = connection.getOutputStream()) {
                body.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above count as a refusal, and their body has to come from the error
            // stream, because getInputStream throws for them.
            boolean answered = connection.getResponseCode() < 400;
            StringBuilder answer = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    answered ? connection.getInputStream() : connection.getErrorStream(), StandardCharsets.UTF_8))) {
                // Lines are joined with no separator; a JSON body parses the same without its line
                // breaks.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    answer.append(line);
                }
            }
            if (!answered) {
                // The refusal body is read as an EMVStreamResponse so that only its description
                // becomes the exception message.
                throw new IOException(gson.fromJson(answer.toString(), EMVStreamResponse.class).getResponseCodeDescription());
            }
            return answer.toString();
        } finally {
            // Runs whether post returns or throws, so each call releases its connection.
            connection.disconnect();
        }
    }
}
