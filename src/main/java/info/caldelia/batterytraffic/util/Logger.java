/*
 * Appends timestamped lines to one log file in the app's external files directory, through a
 * single shared instance created on first use. Every static entry point locks the class, so lines
 * from different threads never interleave. Each line is flushed at once. If the file cannot be
 * opened, the writer stays null and logging does nothing. close() drops the instance, so the next
 * call reopens the file in append mode.
 */
package info.caldelia.batterytraffic.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Logger {
    private static Logger instance = null;

    private DateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private File logFile;
    private PrintWriter writer;

    private Logger(Context context) {
        // Timestamps are in UTC whatever the device's time zone.
        dtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            logFile = new File(context.getExternalFilesDir(null), "btlog.txt");
            logFile.createNewFile();
            MediaScannerConnection.scanFile(context,
                    new String[]{logFile.getAbsolutePath()}, null, null);
            // Append mode keeps the lines written before a close() or restart.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile, true)));
        } catch (IOException ignored) {
            if(writer != null) {
                writer.close();
                writer = null;
            }
            // With logFile cleared, getLogFileUri returns null.
            logFile = null;
        }
    }

    private synchronized static Logger getInstance(Context context) {
        // The context is used only on the first call.
        if(instance == null) instance = new Logger(context);
        return instance;
    }

    public static synchronized void log(Context context, String message) {
        getInstance(context).logString(message);
    }

    private void logString(String message) {
        if(writer != null) {
            // Each line reads "[timestamp - thread name] message".
            writer.print('['); writer.print(dtFormat.format(new Date()));
            writer.print(" - "); writer.print(Thread.currentThread().getName());
            writer.print("] "); writer.println(message);
            writer.flush();
        }
    }

    public synchronized static void logException(Context context, Throwable ex) {
        // A null exception message is written as the text "null".
        getInstance(context).logString(ex.getMessage());
        getInstance(context).logStackTrace(ex);
    }

    private void logStackTrace(Throwable ex) {
        if(writer != null) {
            ex.printStackTrace(writer);
            // Flushed like every line, so the trace is in the file before a handler ends the app.
            writer.flush();
        }
    }

    synchronized static Uri getLogFileUri(Context context) {
        return getInstance(context).getLogFileUriP();
    }

    private Uri getLogFileUriP() {
        // Null also covers an existing but empty file, so callers get a URI only when there is
        // content.
        if(logFile == null || !logFile.isFile() || logFile.length() == 0) {
            return null;
        } else {
            return Uri.fromFile(logFile);
        }
    }

    public synchronized static void close() {
        if(instance != null) {
            instance.closeFile();
            instance = null;
        }
    }

    private void closeFile() {
        if(writer != null) writer.close();
    }
}
