/*
 * Runs Middleware end to end against the payment service and the pin pad from
 * PaymentServiceStandIn and PinPadStandIn. Each test sends EMVStreamRequests through
 * executeTransaction, then checks the answer, the frames the pin pad received by command and tag,
 * and what the terminal and reverse repositories hold afterwards. The service is started and the
 * pin pad attached before Middleware is built, and the service is stopped after every test.
 */
package csp.baccredomatic.com.middleware.middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import csp.baccredomatic.com.middleware.enums.TransactionType;
import csp.baccredomatic.com.middleware.models.EMVStreamRequest;
import csp.baccredomatic.com.middleware.models.EMVStreamResponse;
import csp.baccredomatic.com.middleware.models.Identification;
import csp.baccredomatic.com.middleware.models.Response;
import csp.baccredomatic.com.middleware.models.TransactionRequest;
import csp.baccredomatic.com.middleware.repositories.ReverseRepository;
import csp.baccredomatic.com.middleware.repositories.TerminalRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import paymentservice.PaymentServiceStandIn;
import pinpad.PinPadStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PinPadStandIn.Connection.class)
public class MiddlewareTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PaymentServiceStandIn paymentService = new PaymentServiceStandIn();
    private final PinPadStandIn pinPad = new PinPadStandIn(3, "201", "ANA MORA", "4111111111111111");
    private Middleware middleware;

    public MiddlewareTest() throws Exception {
    }

    @Before
    public void setUp() throws Exception {
        paymentService.start();
        pinPad.attach(context, true);
        middleware = new Middleware(context, PaymentServiceStandIn.CONFIGURATION_URL, PaymentServiceStandIn.TRANSACTION_URL, true);
    }

    @After
    public void tearDown() {
        paymentService.stop();
    }

    /**
     * A sale of 1500.50 with an empty invoice and a blank Identification, wrapped as the service
     * request.
     */
    private static EMVStreamRequest request(TransactionType type, String terminalId, String authorizationNumber) {
        TransactionRequest request = new TransactionRequest();
        request.setType(type);
        request.setTerminalId(terminalId);
        request.setTotalAmount(1500.50);
        request.setInvoice("");
        request.setAuthorizationNumber(authorizationNumber);
        EMVStreamRequest emvStreamRequest = new EMVStreamRequest();
        emvStreamRequest.setIdentification(new Identification());
        emvStreamRequest.setRequest(request);
        return emvStreamRequest;
    }

    @Test
    public void chipSaleIsApprovedEndToEnd() {
        Response response = middleware.executeTransaction(request(TransactionType.SALE, "T0000001", ""));

        assertTrue(response.getWasSuccess());
        EMVStreamResponse answer = response.getEmvStreamResponse();
        assertEquals("00", answer.getResponseCode());
        assertEquals("CHP", answer.getEntryMode());
        assertEquals("************1111", answer.getMaskedCard());
        // The request's invoice was empty, so a non-empty one was filled in on the way.
        assertFalse(answer.getInvoice().isEmpty());
        // TRN1 tag 6 holds 1500.50 as the digits 150050, two per byte, right-aligned in six bytes.
        assertEquals("" + (char) 0 + (char) 0 + (char) 0 + (char) 0x15 + (char) 0x00 + (char) 0x50,
                pinPad.received().get("TRN1").get(6));
        assertEquals("00", pinPad.received().get("TRN2").get(2));
        // TRN2 hands the pin pad the service's response code in tag 2 and its authorization in tag
        // 3.
        assertEquals(answer.getAuthorizationNumber(), pinPad.received().get("TRN2").get(3));
        // LastCheck equals today, the day the terminal's configuration was last fetched.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                TerminalRepository.getInstance().get("T0000001").getLastCheck());
    }

    @Test
    public void voidAndSettlementNeedNoPinPad() {
        String authorization = middleware.executeTransaction(request(TransactionType.SALE, "T0000001", ""))
                .getEmvStreamResponse().getAuthorizationNumber();
        // Clearing it makes the final isEmpty speak only for the void and the settlement.
        pinPad.received().clear();

        EMVStreamResponse voided = middleware.executeTransaction(request(TransactionType.VOID, "T0000001", authorization))
                .getEmvStreamResponse();
        EMVStreamResponse settlement = middleware.executeTransaction(request(TransactionType.BATCH_SETTLEMENT, "T0000001", ""))
                .getEmvStreamResponse();

        assertEquals("00", voided.getResponseCode());
        assertEquals(authorization, voided.getAuthorizationNumber());
        assertEquals("00", settlement.getResponseCode());
        // After one sale and its void, the settlement counts no sales and one refund of 1500.50.
        assertEquals("0", settlement.getSalesTransactions());
        assertEquals("1", settlement.getRefundsTransactions());
        assertEquals("1500.50", settlement.getRefundsAmount());
        assertTrue(pinPad.received().isEmpty());
    }

    @Test
    public void saleWithoutAnswerIsReversedBeforeTheNextCall() throws Exception {
        // Stops the service once the card is read, so the sale reaches the pin pad but its post
        // gets no answer.
        pinPad.afterCardRead = paymentService::stop;

        Response response = middleware.executeTransaction(request(TransactionType.SALE, "T0000001", ""));

        assertFalse(response.getWasSuccess());
        // The byte 1 in TRN2 tag 1, as TRNHelperTest expects for a communication error.
        assertEquals(String.valueOf((char) 1), pinPad.received().get("TRN2").get(1));
        assertEquals(1, ReverseRepository.getInstance().read().size());

        paymentService.start();
        // With the service back, this settlement also clears the pending reverse, which moves from
        // read to the executed list.
        response = middleware.executeTransaction(request(TransactionType.BATCH_SETTLEMENT, "T0000001", ""));

        assertEquals("00", response.getEmvStreamResponse().getResponseCode());
        assertEquals(0, ReverseRepository.getInstance().read().size());
        assertEquals(1, ReverseRepository.getInstance().getReversesExecutedList().size());
    }

    @Test
    public void unknownTerminalFailsWithTheServiceMessage() {
        Response response = middleware.executeTransaction(request(TransactionType.SALE, "T9999999", ""));

        assertFalse(response.getWasSuccess());
        // The service's refusal text ends the message, after whatever prefix stands before it.
        assertTrue(response.getMessage().endsWith("Terminal no registrada: T9999999"));
        // The unknown terminal fails before anything reaches the pin pad.
        assertTrue(pinPad.received().isEmpty());
    }
}
