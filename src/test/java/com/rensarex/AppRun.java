package com.rensarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.TalsaTec.pinposbac.PinpadActivity;
import com.TalsaTec.pinposbac.PinpadModule;
import com.facebook.react.bridge.Promise;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays Android's part in a run: it launches the app from the manifest, answers PinpadActivity's
 * USB permission request as the user would, and hands its result back to MainActivity.
 */
public class AppRun {
    public final MainActivity mainActivity;

    public AppRun() {
        Context application = RuntimeEnvironment.getApplication();
        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        mainActivity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * The module that JavaScript reaches as NativeModules.PinpadModule.
     */
    public PinpadModule pinpadModule() {
        return (PinpadModule) ((MainApplication) mainActivity.getApplication()).getReactNativeHost()
                .getReactApplicationContext().getNativeModule("PinpadModule");
    }

    /**
     * Runs the PinpadActivity that MainActivity started until it finishes; when it asks for USB
     * permission for device, the user grants it or not.
     */
    public void runPinpadActivity(UsbDevice device, boolean userGrants) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(mainActivity).getNextStartedActivityForResult();
        ActivityController<PinpadActivity> controller = Robolectric.buildActivity(PinpadActivity.class, started.intent).setup();
        PinpadActivity pinpadActivity = controller.get();
        UsbManager usbManager = (UsbManager) pinpadActivity.getSystemService(Context.USB_SERVICE);
        if (device != null && !usbManager.hasPermission(device)) {
            if (userGrants) {
                usbManager.grantPermission(device);
            }
            PendingIntent.getBroadcast(pinpadActivity, 0, new Intent("com.TalsaTec.pinposbac.USB_PERMISSION"),
                    PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_NO_CREATE).send(pinpadActivity, 0, new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, userGrants));
        }
        long deadline = System.currentTimeMillis() + 60000;
        while (!pinpadActivity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(mainActivity).receiveResult(started.intent, shadowOf(pinpadActivity).getResultCode(),
                shadowOf(pinpadActivity).getResultIntent());
        controller.pause().stop().destroy();
    }

    /**
     * A promise as JavaScript awaits it.
     */
    public static class Result implements Promise {
        public Object value;
        public String rejection;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejection = code + ": " + message;
        }
    }
}
