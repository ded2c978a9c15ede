/*
 * Runs ServiceConnectorHelper and ReverseRepository against the local HTTPS server in
 * PaymentServiceStandIn, under Robolectric so that the repository gets an Android application.
 * setUp points the helper at the server's two URLs and prepares the repository before each test.
 * Each test starts the server, makes its calls and stops it, so any call made after stop finds no
 * server. sale() builds the requests and addReverse() stores pending reverses.
 */
package csp.baccredomatic.com.middleware.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import csp.baccredomatic.com.middleware.enums.TransactionType;
import csp.baccredomatic.com.middleware.models.EMVStreamRequest;
import csp.baccredomatic.com.middleware.models.EMVStreamResponse;
import csp.baccredomatic.com.middleware.models.Identification;
import csp.baccredomatic.com.middleware.models.Response;
import csp.baccredomatic.com.middleware.models.Reverse;
import csp.baccredomatic.com.middleware.models.TransactionRequest;
import csp.baccredomatic.com.middleware.repositories.ReverseRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paymentservice.PaymentServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {
    /**
     * JUnit makes a new test object for each test, so each test gets an empty ledger and a counter
     * that starts at zero. The constructor reads stubs/payment-service/terminals.json relative to
     * the working directory and can throw IOException, which is why the test constructor declares
     * throws Exception.
     */
    private final PaymentServiceStandIn paymentService = new PaymentServiceStandIn();
    private final ReverseRepository reverseRepository = ReverseRepository.getInstance();

    public PaymentServiceTest() throws Exception {
    }

    @Before
    public void setUp() {
        ServiceConnectorHelper.getInstance().init(PaymentServiceStandIn.CONFIGURATION_URL, PaymentServiceStandIn.TRANSACTION_URL);
        reverseRepository.init(RuntimeEnvironment.getApplication());
        reverseRepository.setIdentification(new Identification());
    }

    private static EMVStreamRequest sale(String invoice) {
        TransactionRequest request = new TransactionRequest();
        request.setType(TransactionType.SALE);
        request.setTerminalId("T0000001");
        // The server declines a sale whose totalAmount is 0 or less with code 05, so the amount
        // must be positive.
        request.setTotalAmount(25);
        request.setInvoice(invoice);
        request.setCardData("4111111111111111");
        EMVStreamRequest emvStreamRequest = new EMVStreamRequest();
        emvStreamRequest.setIdentification(new Identification());
        emvStreamRequest.setRequest(request);
        return emvStreamRequest;
    }

    @Test
    public void saleIsAnsweredOnlyWhileTheServiceRuns() throws Exception {
        paymentService.start();
        Response response = ServiceConnectorHelper.getInstance().executeTransaction(sale("000123"));
        paymentService.stop();

        assertTrue(response.getWasSuccess());
        EMVStreamResponse answer = response.getEmvStreamResponse();
        assertEquals("00", answer.getResponseCode());
        assertEquals("000123", answer.getInvoice());
        // The server formats its sale counter with %06d, so the first sale of a test gets 000001,
        // which is six characters.
        assertEquals(6, answer.getAuthorizationNumber().length());
        // The server keeps the last four characters and stars the rest, so 16 digits give 12 stars
        // followed by 1111.
        assertEquals("************1111", answer.getMaskedCard());

        // This call comes after stop, so no server answers and the helper is expected to fail with
        // its no-answer message.
        response = ServiceConnectorHelper.getInstance().executeTransaction(sale("000124"));
        assertFalse(response.getWasSuccess());
        assertTrue(response.getMessage().startsWith("Sin respuesta de CSP"));
    }

    @Test
    public void requestWithoutIdentificationIsRefused() throws Exception {
        EMVStreamRequest request = sale("000125");
        // The server checks only whether an identification key is present, so this test expects a
        // null identification to be left out of the JSON body.
        request.setIdentification(null);

        paymentService.start();
        Response response = ServiceConnectorHelper.getInstance().executeTransaction(request);
        paymentService.stop();

        assertFalse(response.getWasSuccess());
        assertTrue(response.getMessage().endsWith("Solicitud sin identificacion."));
    }

    private void addReverse(String invoice, String terminal) {
        Reverse reverse = new Reverse();
        reverse.setInvoice(invoice);
        reverse.setTerminal(terminal);
        reverseRepository.add(reverse);
    }

    @Test
    public void pendingReversesAreSentAndDeleted() throws Exception {
        // An empty store reports success even though no server is running.
        assertTrue(reverseRepository.checkReverses().getWasSuccess());

        addReverse("000201", "T0000001");
        addReverse("000202", "T0000001");
        // No server is running yet, so sending fails, both reverses stay stored and none is
        // counted as executed.
        Response unsent = reverseRepository.checkReverses();
        assertFalse(unsent.getWasSuccess());
        assertEquals(2, reverseRepository.read().size());
        assertEquals(0, reverseRepository.getReversesExecutedList().size());

        paymentService.start();
        Response sent = reverseRepository.checkReverses();
        paymentService.stop();

        assertTrue(sent.getWasSuccess());
        assertEquals(0, reverseRepository.read().size());
        assertEquals(2, reverseRepository.getReversesExecutedList().size());
        // A second read right after the first gives an empty list, so the test expects the
        // executed list to be handed out once and then cleared.
        assertEquals(0, reverseRepository.getReversesExecutedList().size());
    }

    @Test
    public void reverseRefusedAfterAnotherIsSentLeavesTheCallFailed() throws Exception {
        addReverse("000301", "T0000001");
        // T9999999 is expected to be missing from terminals.json, so the server answers 404 for
        // this reverse while the first one is accepted and deleted.
        addReverse("000302", "T9999999");

        paymentService.start();
        Response response = reverseRepository.checkReverses();
        paymentService.stop();

        assertFalse(response.getWasSuccess());
        assertEquals("000302", reverseRepository.read().get(0).getInvoice());
        assertEquals(1, reverseRepository.read().size());
    }
}
