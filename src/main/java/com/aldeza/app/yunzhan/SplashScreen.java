/*
 * Shows a full-screen, non-cancelable dialog with the splash layout over an activity, kept in one
 * static field so that a later hide call can dismiss it.
 */
package com.aldeza.app.yunzhan;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(Activity activity) {
        mSplashDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        mSplashDialog.setContentView(R.layout.activity_splash);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }

    public static void hide(Activity activity) {
        if (mSplashDialog != null) {
            mSplashDialog.dismiss();
            // Clearing the field makes a repeated hide call do nothing.
            mSplashDialog = null;
        }
    }
}
