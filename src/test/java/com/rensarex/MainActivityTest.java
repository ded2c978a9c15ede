/*
 * Checks that the launch AppRun performs leaves MainActivity naming the RENSAREX component, set as
 * the React context's current activity, and able to hand out PinpadModule.
 */
package com.rensarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void appStartsAndOffersPinpadModule() {
        AppRun run = new AppRun();

        assertEquals("RENSAREX", run.mainActivity.getMainComponentName());
        ReactApplicationContext context = ((MainApplication) run.mainActivity.getApplication()).getReactNativeHost()
                .getReactApplicationContext();
        // The very same object, so the React host is tied to the activity that was launched.
        assertSame(run.mainActivity, context.getCurrentActivity());
        assertNotNull(run.pinpadModule());
    }
}
