/*
 * Exposes ViewWithHiddenOverflowLayout to JS as the native component ViewWithHiddenOverflow,
 * building a new layout for each component instance.
 */
package com.prilenix;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class ViewWithHiddenOverflowManager extends ViewGroupManager<ViewWithHiddenOverflowLayout> {
    public static final String REACT_CLASS = "ViewWithHiddenOverflow";

    @Override
    protected ViewWithHiddenOverflowLayout createViewInstance(ThemedReactContext reactContext) {
        return new ViewWithHiddenOverflowLayout(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
