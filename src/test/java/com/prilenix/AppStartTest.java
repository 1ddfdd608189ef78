/*
 * Starts MainActivity under Robolectric and checks what the user first sees. The window title is
 * RehearScore, and a splash dialog is showing whose launch screen starts with a text of the same
 * title. Behind it, the content view's first child is a ReactRootView started for the JS component
 * PrileNix.
 */
package com.prilenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSoLoader.class, ShadowArguments.class})
public class AppStartTest {

    @Test
    public void startsWithSplashTitleAndReactRoot() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("RehearScore", activity.getTitle().toString());

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        // The launch screen is the first child of the dialog's content frame. Its first child must
        // be a TextView, or the cast fails.
        ViewGroup launchScreen = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("RehearScore", ((TextView) launchScreen.getChildAt(0)).getText().toString());

        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // getJSModuleName is not public, so reflection reads the component name that the root view
        // was started with.
        Method moduleName = ReactRootView.class.getDeclaredMethod("getJSModuleName");
        moduleName.setAccessible(true);
        assertEquals("PrileNix", moduleName.invoke(root));
    }
}
