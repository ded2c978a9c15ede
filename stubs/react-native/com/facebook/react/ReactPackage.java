/*
 * Stand-in for React Native, which is not served in a form that runs on the JVM: only what this
 * project calls, doing what the host does for it.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
