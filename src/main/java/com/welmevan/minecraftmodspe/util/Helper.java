/*
 * Keeps one download progress dialog in a static field: initProgressDialog must run before
 * setProgress, which has no null check, while dismissProgressDialog also copes with a dialog that
 * was never built or isn't showing.
 */
package com.welmevan.minecraftmodspe.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.welmevan.minecraftmodspe.R;

/**
 * Holds the progress dialog of the running download.
 */
public class Helper {
    public static ProgressDialog mProgressDialog;

    public static void initProgressDialog(Activity activity) {
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(activity.getString(R.string.downloading));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setMax(100);
        // The back button can't close it, so only dismissProgressDialog does.
        mProgressDialog.setCancelable(false);
    }

    public static void setProgress(int progress) {
        mProgressDialog.setProgress(progress);
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
