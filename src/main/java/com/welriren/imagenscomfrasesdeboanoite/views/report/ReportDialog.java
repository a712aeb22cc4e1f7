/*
 * Builds and shows a dialog with a text field for writing a report. The Send button passes the
 * typed text to the listener only when it is not blank. The listener is read when Send is clicked,
 * not when the dialog is shown, so it may be set after `show()`.
 */
package com.welriren.imagenscomfrasesdeboanoite.views.report;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welriren.imagenscomfrasesdeboanoite.R;
import com.welriren.imagenscomfrasesdeboanoite.base.BaseActivity;

public class ReportDialog {

    private ReportSubmitListener listener;
    private BaseActivity activity;

    public ReportDialog (BaseActivity activity) {
        this.activity = activity;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater li = activity.getLayoutInflater();
        // Inflated with no parent because the dialog supplies the container through `setView`.
        View root = li.inflate(R.layout.dialog_report, null);
        builder.setView(root);

        final EditText bodyEditText = (EditText) root.findViewById(R.id.dialog_report_body_edit_text);

        builder.setTitle(activity.getString(R.string.report_title));
        builder.setMessage(activity.getString(R.string.report_subtitle));
        builder.setPositiveButton(activity.getString(R.string.report_send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The blank check trims the text but the untrimmed text is passed on, so "  spam "
                // is sent as is while "   " sends nothing; in both cases the button closes the
                // dialog.
                if (bodyEditText.getText().toString().trim().length() > 0 && listener != null) {
                    listener.onReportSubmitted(bodyEditText.getText().toString());
                }
            }
        });

        // Cancel does nothing beyond the dialog's default dismissal on a button press.
        builder.setNegativeButton(activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void setListener(ReportSubmitListener listener) {
        this.listener = listener;
    }

    public interface ReportSubmitListener {
        void onReportSubmitted (String body);
    }
}
