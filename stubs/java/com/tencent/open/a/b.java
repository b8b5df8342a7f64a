// Stand-in for internals of the Tencent QQ open SDK (not served): where and how the log file is written.
package com.tencent.open.a;

import java.io.File;

public class b {
    final File dir;
    final int maxFileSize;
    final int maxFiles;
    final int bufferSize;
    final String threadName;
    final long flushInterval;
    final int threadPriority;
    final String suffix;
    final long keepPeriod;

    public b(File dir, int maxFileSize, int maxFiles, int bufferSize, String threadName, long flushInterval,
             int threadPriority, String suffix, long keepPeriod) {
        this.dir = dir;
        this.maxFileSize = maxFileSize;
        this.maxFiles = maxFiles;
        this.bufferSize = bufferSize;
        this.threadName = threadName;
        this.flushInterval = flushInterval;
        this.threadPriority = threadPriority;
        this.suffix = suffix;
        this.keepPeriod = keepPeriod;
    }
}
