/*
 * Creates the ViewWithHiddenOverflow view from the app's packages, as React Native would. It puts
 * the view in a parent that does not clip its children, then checks that one measure and layout
 * pass turns the parent's clipping back on.
 */
package com.prilenix;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSoLoader.class, ShadowArguments.class})
public class HiddenOverflowViewTest {

    @Test
    public void laidOutViewMakesItsParentClipChildren() throws Exception {
        JsSide js = new JsSide();
        // The view manager builds its view from a themed context made on the module's React
        // context.
        ThemedReactContext themed = new ThemedReactContext(js.context, RuntimeEnvironment.getApplication());
        View view = js.viewManager("ViewWithHiddenOverflow").createView(themed, null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A ViewGroup clips its children by default, so clipping is turned off first; otherwise
        // the final assertion would pass without the view doing anything.
        parent.setClipChildren(false);
        parent.addView(view);

        // An exact 100 by 100 measure followed by layout gives the view its layout pass, after
        // which the parent must clip again.
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 100, 100);

        assertTrue(parent.getClipChildren());
    }
}
