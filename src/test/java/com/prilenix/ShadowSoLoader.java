package com.prilenix;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * React Native's native loader finds no native libraries under Robolectric; loading becomes a
 * no-op, so the app starts up to the missing JS engine.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * Does nothing, so no native library is searched for.
     */
    @Implementation
    public static void init(Context context, boolean nativeExopackage) {
    }

    /**
     * Each load returns at once without loading anything.
     */
    @Implementation
    public static void loadLibrary(String shortName) {
    }
}
