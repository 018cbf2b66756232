/*
 * Builds a non-cancelable dialog around a LoadingOverlay that spins until the caller reports
 * success or failure, then shows the matching message and icon and closes itself. The constructor
 * creates the dialog at once, so showDialog works straight after construction. Each dismissWith
 * call hands the overlay a runnable; once the overlay's delay has passed, that runnable closes the
 * dialog and then runs the caller's callback.
 */
package com.priralia.blast.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.priralia.blast.R;

public class LoadingAlert extends AlertDialog.Builder {

    private AlertDialog dialog;
    private LoadingOverlay loadingOverlay;

    private Runnable runOnSuccess;
    private Runnable runOnError;

    public LoadingAlert(Context context, String dialogSuccessMessage, String dialogErrorMessage, Runnable doOnSuccess, Runnable doOnError) {
        super(context);

        View dialogView = View.inflate(context, R.layout.alert_loading, null);

        setView(dialogView);

        // Back presses and taps outside cannot close it; only the dismissWith methods do.
        setCancelable(false);

        loadingOverlay = dialogView.findViewById(R.id.alertLoading_loadingOverlay);
        loadingOverlay.setSuccessMessage(dialogSuccessMessage);
        loadingOverlay.setErrorMessage(dialogErrorMessage);

        runOnSuccess = new Runnable() {
            @Override
            public void run() {
                // dismiss is wrapped so that a failure to close still lets the success callback
                // run.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (doOnSuccess != null) {
                    doOnSuccess.run();
                }
            }
        };

        runOnError = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();

                if (doOnError != null) {
                    doOnError.run();
                }
            }
        };

        // Created here rather than on demand so showDialog works without an explicit create call.
        dialog = super.create();

        onDialogCreate();
    }

    /**
     * Returns the dialog made in the constructor, so repeated calls never build a second one.
     */
    @Override
    public AlertDialog create() {
        if (dialog == null) {
            dialog = super.create();
            onDialogCreate();
        }

        return dialog;
    }

    private void onDialogCreate() {
        // A transparent window background lets only the overlay's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The overlay hides itself after completing, so each show makes it visible again; a reused
        // dialog therefore starts from the spinner.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                loadingOverlay.setVisibility(View.VISIBLE);
            }
        });
    }

    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismissWithSuccess() {
        loadingOverlay.completeWithSuccess(runOnSuccess);
    }

    /**
     * delay is in milliseconds; the no-argument form uses the overlay's 2000 ms default.
     */
    public void dismissWithSuccess(int delay) {
        loadingOverlay.completeWithSuccess(delay, runOnSuccess);
    }

    public void dismissWithError() {
        loadingOverlay.completeWithError(runOnError);
    }

    public void dismissWithError(int delay) {
        loadingOverlay.completeWithError(delay, runOnError);
    }

}
