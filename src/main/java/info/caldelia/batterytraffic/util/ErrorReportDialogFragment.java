package info.caldelia.batterytraffic.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import info.caldelia.batterytraffic.R;

/**
 * Asks whether to send the log file, and on Send opens a chooser for an e-mail that carries it.
 * Cancel only closes the dialog.
 */
public class ErrorReportDialogFragment extends DialogFragment {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.error_report_confirmation)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendLogFile();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void sendLogFile() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL,
                new String[]{activity.getString(R.string.error_report_email_address)});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.error_report_subject));
        // Null when there is no log or it is empty; the e-mail then goes without an attachment.
        Uri logFileUri = Logger.getLogFileUri(activity);
        if (logFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, logFileUri);
        }
        activity.startActivity(Intent.createChooser(intent,
                activity.getString(R.string.error_report_chooser_title)));
    }
}
