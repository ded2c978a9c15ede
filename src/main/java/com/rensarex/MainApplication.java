/*
 * Gives React Native its host. The host is built once with this application and lists
 * PinpadPackage as its only package, so PinpadModule is the one native module that JavaScript
 * reaches through it.
 */
package com.rensarex;

import android.app.Application;

import com.TalsaTec.pinposbac.PinpadPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

/**
 * Hands the React Native host the packages whose modules JavaScript calls.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is on only in debug builds.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.singletonList(new PinpadPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
