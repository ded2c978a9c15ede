package com.rensarex;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

/**
 * Passes null so saved instance state is never restored when the activity is recreated.
 */
public class MainActivity extends ReactActivity {

   protected void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(null);
   }

   /**
    * Returns the name of the main component registered from JavaScript.
    * This is used to schedule rendering of the component.
    */
   @Override
   protected String getMainComponentName() {
      return "RENSAREX";
   }
}
