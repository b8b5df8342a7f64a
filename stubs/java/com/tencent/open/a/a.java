// Stand-in for internals of the Tencent QQ open SDK (not served): writes log lines to files as b describes,
// buffered and flushed on a background thread; old files are removed.
package com.tencent.open.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class a implements Handler.Callback {
    private static final int FLUSH = 1;
    private final b config;
    private final HandlerThread thread;
    private final Handler handler;
    private final StringBuilder buffer = new StringBuilder();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public a(b config) {
        this.config = config;
        thread = new HandlerThread(config.threadName, config.threadPriority);
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        handler.sendEmptyMessageDelayed(FLUSH, config.flushInterval);
    }

    public void b(int level, Thread thread, long time, String tag, String message, Throwable tr) {
        String line = timeFormat.format(new Date(time)) + " " + level + " [" + thread.getName() + "] " + tag + ": "
                + message + (tr == null ? "" : "\n" + Log.getStackTraceString(tr)) + "\n";
        synchronized (buffer) {
            buffer.append(line);
            if (buffer.length() >= config.bufferSize) {
                handler.sendEmptyMessage(FLUSH);
            }
        }
    }

    /**
     * Writes what is buffered now.
     */
    public void a() {
        flush();
    }

    /**
     * Stops the writer thread.
     */
    public void b() {
        handler.removeMessages(FLUSH);
        thread.quit();
    }

    @Override
    public boolean handleMessage(Message msg) {
        flush();
        handler.removeMessages(FLUSH);
        handler.sendEmptyMessageDelayed(FLUSH, config.flushInterval);
        return true;
    }

    private synchronized void flush() {
        String text;
        synchronized (buffer) {
            text = buffer.toString();
            buffer.setLength(0);
        }
        if (text.isEmpty() || (!config.dir.isDirectory() && !config.dir.mkdirs())) {
            return;
        }
        String day = dayFormat.format(new Date());
        File file;
        int index = 0;
        do {
            file = new File(config.dir, day + "." + index++ + config.suffix);
        } while (file.length() >= config.maxFileSize);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException e) {
            return;
        }
        File[] files = config.dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                return Long.compare(y.lastModified(), x.lastModified());
            }
        });
        long oldest = System.currentTimeMillis() - config.keepPeriod;
        int kept = 0;
        for (File old : files) {
            if (old.getName().endsWith(config.suffix) && (++kept > config.maxFiles || old.lastModified() < oldest)) {
                old.delete();
            }
        }
    }
}
