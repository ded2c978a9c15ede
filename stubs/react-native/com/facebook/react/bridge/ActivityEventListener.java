/*
 * Stand-in for React Native, which is not served in a form that runs on the JVM: only what this
 * project calls, doing what the host does for it.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
