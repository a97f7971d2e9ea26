/*
 * Shows long-duration snackbars anchored to the given view, with text looked up from a string
 * resource ID. Success messages get an orange background and errors a red one, each built,
 * recolored and shown in a single call.
 */
package com.alvavik.espectaculospublicos.utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.alvavik.espectaculospublicos.R;

public class CustomSnackbar {

    public static void showSuccess(View v, Context ctx, int messageID) {
        Snackbar snackbar = Snackbar.make(v, ctx.getString(messageID), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ctx.getResources().getColor(R.color.orange));
        snackbar.show();
    }

    public static void showError(View v, Context ctx, int messageID) {
        Snackbar snackbar = Snackbar.make(v, ctx.getString(messageID), Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ctx.getResources().getColor(R.color.red));
        snackbar.show();
    }
}
