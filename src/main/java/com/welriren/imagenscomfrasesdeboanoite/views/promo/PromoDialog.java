/*
 * show() counts every call in the "promo" preferences before deciding, so the threshold is reached
 * by calls, not by dialogs. The dialog appears once the count reaches numberOfAccess, as long as
 * no earlier dialog was dismissed; its rate button opens this app's store page. The listener fires
 * only when a shown dialog is dismissed, so a caller waiting for it hears nothing from calls that
 * show no dialog.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.promo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

/**
 * Asks the user to rate the app once they have opened it the given number of times; after an
 * answer it is not asked again. Each show counts as an opening.
 */
public class PromoDialog {

    private final BaseActivity activity;
    private final int numberOfAccess;
    private PromoListener listener;

    public interface PromoListener {
        void onPromoClosed();
    }

    public PromoDialog(BaseActivity activity, int numberOfAccess) {
        this.activity = activity;
        this.numberOfAccess = numberOfAccess;
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public PromoDialog setListener(PromoListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final SharedPreferences preferences = activity.getSharedPreferences("promo", Context.MODE_PRIVATE);
        // The count is stored before the check: with numberOfAccess 3, the first two calls return
        // and the third shows the dialog. The count keeps growing after that, even once answered.
        int accesses = preferences.getInt("accesses", 0) + 1;
        preferences.edit().putInt("accesses", accesses).apply();
        // A numberOfAccess of 0 or 1 shows the dialog on the very first call.
        if (preferences.getBoolean("answered", false) || accesses < numberOfAccess)
            return;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.promo_rate_question)
                .setPositiveButton(R.string.promo_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.promo_later, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        preferences.edit().putBoolean("answered", true).apply();
                        if (listener != null)
                            listener.onPromoClosed();
                    }
                })
                .show();
    }
}
