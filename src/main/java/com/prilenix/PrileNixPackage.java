package com.prilenix;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * The app's native side as React Native sees it: the MIDI player module and the
 * hidden-overflow view.
 */
public class PrileNixPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // JS, and JsSide, reach this module by the name its getName() returns; each call builds a new
    // instance.
    return Collections.<NativeModule>singletonList(new AndroidMidiPlayerModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The tests ask for this manager by the name "ViewWithHiddenOverflow".
    return Collections.<ViewManager>singletonList(new ViewWithHiddenOverflowManager());
  }
}
