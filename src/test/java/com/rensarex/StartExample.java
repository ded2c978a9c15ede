package com.rensarex;

import android.hardware.usb.UsbDevice;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import paymentservice.PaymentServiceStandIn;
import pinpad.PinPadStandIn;

/**
 * The app's start. Android launches MainActivity from the manifest, and this example does the part
 * of the JavaScript bundle: it calls PinpadModule.PerformTransaction with each transaction of
 * -Dtransaction (a JSON object as JavaScript passes it, or an array of them, run in order; the
 * string "RequestUsbPermission" calls PinpadModule.RequestUsbPermission instead), with
 * the pin pad stand-in presenting the card of -Dcard (inputType, serviceCode, cardHolderName,
 * cardNumber), grants the USB permission when it is asked for, and prints what each promise
 * resolves with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PinPadStandIn.Connection.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        JsonElement transactions = JsonParser.parseString(System.getProperty("transaction",
                "{\"TerminalID\": \"T0000001\", \"salesAmount\": 1500.50, \"transactionType\": \"Tarjeta\", \"authorizationNumber\": \"\"}"));
        JsonObject card = JsonParser.parseString(System.getProperty("card",
                "{\"inputType\": 3, \"serviceCode\": \"201\", \"cardHolderName\": \"ANA MORA\", \"cardNumber\": \"4111111111111111\"}"))
                .getAsJsonObject();
        PaymentServiceStandIn paymentService = new PaymentServiceStandIn();
        paymentService.start();
        try {
            AppRun run = new AppRun();
            UsbDevice device = new PinPadStandIn(card.get("inputType").getAsInt(), card.get("serviceCode").getAsString(),
                    card.get("cardHolderName").getAsString(), card.get("cardNumber").getAsString()).attach(run.mainActivity, false);
            for (JsonElement transaction : transactions.isJsonArray() ? transactions.getAsJsonArray() : List.of(transactions)) {
                AppRun.Result result = new AppRun.Result();
                if (transaction.isJsonPrimitive() && transaction.getAsString().equals("RequestUsbPermission")) {
                    run.pinpadModule().RequestUsbPermission(result);
                } else {
                    WritableMap transactionData = Arguments.createMap();
                    for (Map.Entry<String, JsonElement> field : transaction.getAsJsonObject().entrySet()) {
                        if (field.getValue().getAsJsonPrimitive().isNumber()) {
                            transactionData.putDouble(field.getKey(), field.getValue().getAsDouble());
                        } else {
                            transactionData.putString(field.getKey(), field.getValue().getAsString());
                        }
                    }
                    run.pinpadModule().PerformTransaction(transactionData, result);
                }
                run.runPinpadActivity(device, true);
                System.out.println(new GsonBuilder().setPrettyPrinting().create()
                        .toJson(result.value == null ? result.rejection : ((ReadableMap) result.value).toHashMap()));
            }
        } finally {
            paymentService.stop();
        }
    }
}
