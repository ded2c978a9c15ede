/*
 * Stand-in for React Native, which is not served in a form that runs on the JVM: only what this
 * project calls, doing what the host does for it.
 */
package com.facebook.react.bridge;

/**
 * What a JavaScript call awaits: settled once, by resolve or reject.
 */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
