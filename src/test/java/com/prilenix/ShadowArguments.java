package com.prilenix;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The bridge's native maps need React Native's native library; a Java-only map stands in.
 */
@Implements(Arguments.class)
public class ShadowArguments {

    @Implementation
    public static WritableMap createMap() {
        // A fresh map per call; JsSide reads emitted data back as ReadableMap.
        return new JavaOnlyMap();
    }
}
