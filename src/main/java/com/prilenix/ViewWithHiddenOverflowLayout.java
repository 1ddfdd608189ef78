/*
 * Lets a React view hide content that overflows its bounds: on each layout pass it switches on
 * child clipping in its parent view group.
 */
package com.prilenix;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.react.views.view.ReactViewGroup;

public class ViewWithHiddenOverflowLayout extends ReactViewGroup {
    public ViewWithHiddenOverflowLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            // Make the parent clip its children so this view's overflow stays hidden
            ((ViewGroup) this.getParent()).setClipChildren(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
