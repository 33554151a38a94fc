package com.zenvavik.kubertime.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Builds the "Please wait..." dialog every screen shows while a request runs. It can't be cancelled
 * by the user; the screen dismisses it when the answer arrives.
 */
public class CustomProgressDialog {

    /**
     * Returns a new dialog that is not yet shown; the caller shows and dismisses it.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Back and outside taps can't close it, so every reply, errors included, must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
