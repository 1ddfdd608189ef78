package com.prilenix;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Must come before super.onCreate so the splash appears before React content is set up.
    SplashScreen.show(this);
    super.onCreate(savedInstanceState);
    this.setTitle("RehearScore");
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   * This is used to schedule rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Has to match the name the JavaScript entry point registers, or no component is mounted.
    return "PrileNix";
  }
}
