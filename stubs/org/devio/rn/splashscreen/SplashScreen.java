// Replacement for react-native-splash-screen's SplashScreen, whose styles need appcompat.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

/**
 * Replacement for react-native-splash-screen's SplashScreen, whose styles derive from appcompat:
 * like the package, it shows the app's launch_screen layout in a full-screen dialog.
 */
public class SplashScreen {

    public static void show(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // The package keeps this dialog so hide() can dismiss it; here nothing keeps it.
                Dialog splashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
                splashDialog.setContentView(activity.getResources()
                        .getIdentifier("launch_screen", "layout", activity.getPackageName()));
                splashDialog.setCancelable(false);
                splashDialog.show();
            }
        });
    }
}
