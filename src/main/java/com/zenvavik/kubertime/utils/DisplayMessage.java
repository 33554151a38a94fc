/*
 * Shows a message for the long duration, either as a Snackbar anchored to the given view or as a
 * Toast in the given context.
 */
package com.zenvavik.kubertime.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public class DisplayMessage {


    // snack bar
    public void displaySnackBarLong(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    // display toast message
    public void displayToastLong(Context context, String message) {
        Toast.makeText(context,message, Toast.LENGTH_LONG).show();
    }
}
