/*
 * Drives the error-report dialog from end to end. A tap on the report area makes the dialog
 * appear, and the test answers it and then inspects the activity that the answer started. Cancel
 * must start nothing. Send must start a chooser wrapping an ACTION_SEND e-mail, and the e-mail
 * carries a log attachment only once Logger has written a line.
 */
package info.caldelia.batterytraffic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import info.caldelia.batterytraffic.util.Logger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class ErrorReportTest extends GameTestBase {
    /** Taps the report area, as the GL thread runs it, and answers the dialog. */
    private Intent report(int button) {
        tap(REPORT);
        // Runs the tasks queued on the main looper, such as showing the dialog, before the latest
        // dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Null when the button started no activity, which is what the Cancel case asserts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sendOffersAnEmailWithTheLogFileAndCancelDoesNothing() {
        launch();
        assertNull(report(DialogInterface.BUTTON_NEGATIVE));

        // Nothing is logged yet: the e-mail goes without an attachment.
        Intent chooser = report(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real e-mail intent in EXTRA_INTENT, so the checks that follow read
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{activity.getString(R.string.error_report_email_address)},
                send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.error_report_subject),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Writing a line creates btlog.txt in the external files dir, so the next Send attaches it
        // as a file URI.
        Logger.log(activity, "something went wrong");
        send = report(DialogInterface.BUTTON_POSITIVE).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(activity.getExternalFilesDir(null), "btlog.txt")),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
