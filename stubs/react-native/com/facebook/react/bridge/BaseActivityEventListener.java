/*
 * Stand-in for React Native, which is not served in a form that runs on the JVM: only what this
 * project calls, doing what the host does for it.
 */
package com.facebook.react.bridge;

/**
 * An ActivityEventListener to extend with only the callbacks a module needs.
 */
public abstract class BaseActivityEventListener implements ActivityEventListener {
}
