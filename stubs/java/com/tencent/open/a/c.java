// Stand-in for internals of the Tencent QQ open SDK (not served): the settings of its log that f.java reads.
package com.tencent.open.a;

public class c {
    /** Levels written to the file: 2, 4, 8, 16 and 32. */
    public static final int b = 62;
    /** Name of the writer thread. */
    public static final String c = "OpenSDK.FileTracer";
    /** Log folder. */
    public static final String d = "tencent/opensdk/logs";
    /** Log file suffix. */
    public static final String e = ".log";
    /** Free bytes external storage must have to hold the log. */
    public static final long f = 8L * 1024 * 1024;
    /** Log files kept. */
    public static final int g = 10;
    /** Buffered characters that cause a write. */
    public static final int h = 8 * 1024;
    /** Milliseconds between writes. */
    public static final long i = 10 * 1000L;
    /** Largest log file in bytes. */
    public static final int m = 1024 * 1024;
    /** Milliseconds a log file is kept. */
    public static final long n = 7L * 24 * 60 * 60 * 1000;
}
