/*
 * Installs itself as the process-wide default handler for uncaught exceptions and remembers the
 * handler it replaced. init must run first, since it sets the log folder and listener that
 * uncaughtException uses. On a crash the stack trace is written to a new log file, passed to the
 * listener as text, then handed to the earlier handler.
 */
package com.quarador.android.errorlog;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to a log file in the app's root folder, tells the listener,
 * then hands the exception on to the handler that was there before.
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {

    public interface OnExceptionEvent {
        void onExecption(String str);
    }

    private static UncaughtException instance;

    private Thread.UncaughtExceptionHandler defaultHandler;
    private File logDir;
    private OnExceptionEvent event;

    public static synchronized UncaughtException getInstance() {
        if (instance == null)
            instance = new UncaughtException();
        return instance;
    }

    /**
     * rootDir: an absolute folder, or one under the app's external (else internal) files folder.
     */
    public void init(Context context, String rootDir, OnExceptionEvent event) {
        File base = context.getExternalFilesDir(null);
        // A rootDir of "logs" lands in a logs folder under getExternalFilesDir(null), or under
        // getFilesDir() when that is null; a null rootDir uses the base folder itself.
        logDir = rootDir != null && new File(rootDir).isAbsolute() ? new File(rootDir)
                : new File(base != null ? base : context.getFilesDir(), rootDir == null ? "" : rootDir);
        this.event = event;
        // The check stops a second init from recording this handler as its own predecessor, which
        // would make uncaughtException call itself.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter text = new StringWriter();
        ex.printStackTrace(new PrintWriter(text));
        String str = text.toString();
        try {
            logDir.mkdirs();
            // The name carries the time to the second as fourteen digits, so crashes in different
            // seconds get separate files.
            String name = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".log";
            FileOutputStream out = new FileOutputStream(new File(logDir, name));
            out.write(str.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (event != null)
            event.onExecption(str);
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }
}
