/*
 * Builds and shows an AlertDialog at once with the platform's yes and no labels, routing the
 * positive button to onConfirm and the negative one to onCancel.
 */
package com.welriren.imagenscomfrasesdeboanoite.libs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A yes / no dialog that tells its callback which was chosen.
 */
public class DialogHelper {

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    public static void showConfirmDialog(Activity activity, String title, String message, final DialogCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button dismisses the dialog after its listener runs. Closing it
                        // with back or an outside tap calls neither method, since no cancel
                        // listener is set.
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
