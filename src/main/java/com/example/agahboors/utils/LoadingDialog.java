/*
 * Shows a non-cancelable modal dialog built from the waiting layout and closes it later.
 * showLoadingDialog must run before dismissDialog, because the dialog reference is only assigned
 * there.
 */
package com.example.agahboors.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.example.agahboors.R;

public class LoadingDialog {
    private final Activity context;
    private AlertDialog loadingDialog;

    public LoadingDialog(Activity context) {
        this.context = context;
    }

    public void showLoadingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_waiting, null);
        builder.setView(view);
        // Back presses and outside taps cannot close it, so only dismissDialog ends it.
        builder.setCancelable(false);

        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public void dismissDialog() {
        loadingDialog.dismiss();

    }
}
