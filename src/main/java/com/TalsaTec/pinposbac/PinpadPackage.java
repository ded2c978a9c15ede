/*
 * Exposes the pin-pad module to React Native: the host calls createNativeModules with its context,
 * and the single PinpadModule built from that context is the only native module this package
 * offers.
 */
package com.TalsaTec.pinposbac;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers PinpadModule with the React Native host.
 */
public class PinpadPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList(new PinpadModule(reactContext));
    }
}
