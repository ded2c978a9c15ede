/*
 * Drives PinpadModule as the JavaScript side would, through AppRun: each test starts the payment
 * service, calls a module method with a promise, lets AppRun run the PinpadActivity that call
 * started, then reads what the promise resolved with. The pin pad, installed through the
 * Connection shadow, presents the same card in every test; only the USB device handed over and the
 * user's answer change.
 */
package com.TalsaTec.pinposbac;

import static org.junit.Assert.assertEquals;

import android.hardware.usb.UsbDevice;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.rensarex.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import paymentservice.PaymentServiceStandIn;
import pinpad.PinPadStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PinPadStandIn.Connection.class)
public class PinpadModuleTest {
    private final PaymentServiceStandIn paymentService = new PaymentServiceStandIn();
    /**
     * Input type 3 is the one TRNHelperTest maps to entry mode CHP; the card number's last four
     * digits show in the masked card.
     */
    private final PinPadStandIn pinPad = new PinPadStandIn(3, "201", "ANA MORA", "4111111111111111");
    private AppRun run;

    public PinpadModuleTest() throws Exception {
    }

    @Before
    public void start() throws Exception {
        // Started before each test and stopped after it, so each test gets its own running
        // service.
        paymentService.start();
        run = new AppRun();
    }

    @After
    public void stop() {
        paymentService.stop();
    }

    private ReadableMap performSale(UsbDevice device, boolean userGrants) throws Exception {
        WritableMap transaction = Arguments.createMap();
        transaction.putString("TerminalID", "T0000001");
        transaction.putDouble("salesAmount", 1500.50);
        transaction.putString("transactionType", "Tarjeta");
        transaction.putString("authorizationNumber", "");
        AppRun.Result result = new AppRun.Result();
        // This call must come first: runPinpadActivity takes the next activity MainActivity
        // started for a result, which is the PinpadActivity this call launches.
        run.pinpadModule().PerformTransaction(transaction, result);
        run.runPinpadActivity(device, userGrants);
        // The cast presumes the promise resolved; a rejection leaves value null.
        return (ReadableMap) result.value;
    }

    @Test
    public void cardSaleResolvesWithTheServiceAnswer() throws Exception {
        UsbDevice device = pinPad.attach(run.mainActivity, true);

        ReadableMap result = performSale(device, true);

        assertEquals(0, result.getInt("code"));
        assertEquals("success", result.getString("status"));
        assertEquals("00", result.getMap("data").getString("responseCode"));
        assertEquals("CHP", result.getMap("data").getString("entryMode"));
        assertEquals("************1111", result.getMap("data").getString("maskedCard"));
        // The amount comes back as text with two decimals, not as the double that was sent.
        assertEquals("1500.50", result.getMap("data").getString("totalAmount"));
    }

    @Test
    public void saleWithoutUsbDeviceResolvesCodeOne() throws Exception {
        // With a null device runPinpadActivity skips the permission step and only waits for the
        // activity to finish.
        ReadableMap result = performSale(null, true);

        assertEquals(1, result.getInt("code"));
        assertEquals("No se encontro dispositivo USB.", result.getString("message"));
    }

    @Test
    public void saleWithPermissionDeniedResolvesCodeOne() throws Exception {
        UsbDevice device = pinPad.attach(run.mainActivity, false);

        // AppRun answers only when the manager holds no permission for the device, so here the
        // broadcast it sends carries a refusal.
        ReadableMap result = performSale(device, false);

        assertEquals(1, result.getInt("code"));
        assertEquals("USB permiso denegado.", result.getString("message"));
    }

    @Test
    public void requestUsbPermissionResolvesOnceGranted() throws Exception {
        UsbDevice device = pinPad.attach(run.mainActivity, false);
        AppRun.Result result = new AppRun.Result();

        run.pinpadModule().RequestUsbPermission(result);
        run.runPinpadActivity(device, true);

        assertEquals(0, ((ReadableMap) result.value).getInt("code"));
        assertEquals("success", ((ReadableMap) result.value).getString("status"));
    }
}
