package com.zenvinex.gestures.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user. Instances keep the application context, so they may outlive the
 * activity or service that made them.
 */
public class ToastHelper {
    private final Context context;

    public ToastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showMessage(int resId) {
        showToast(context, resId);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showInfo(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
