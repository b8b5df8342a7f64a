/*
 * A lazily created singleton that forwards each log call to e.a, and to its member b_3 when
 * d.a.a(c.b, priority) returns true. The static initializer builds the shared c_4 from constants
 * in c and a file chosen by c(). The static helpers map to priorities 1, 2, 4, 8 and 16. d_3 makes
 * the first write after an instance is created also emit a priority-32 line carrying the process
 * name. b() releases b_3 and drops the singleton.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 本类保存手Q SDK的日志
 */
public class f {
	/**
	 * 保存到文件的日志类
	 */
	protected a b_3;
	/**
	 * 日志文件
	 */
	protected static final b c_4;

	/**
	 * Set when an instance is created and cleared only after the header line is written. If the
	 * process name is empty, the header is retried on the next call.
	 */
	private static boolean d_3 = false;

	/**
	 * 本类的单例
	 */
	public static volatile f a_4 = null;

	/**
	 * 初始化本类需要的参数
	 */
	static {
		long expire = c.n;

		int maxFileSize = c.m;

		File file = c();

		c_4 = new b(file, maxFileSize, c.g, c.h, c.c,
				c.i, 10, c.e, expire);
	}

	/**
	 * 获取本类的实例
	 */
	public static f a() {
		// Double-checked locking on the volatile a_4, so concurrent first calls create a single
		// instance, and d_3 is set inside the lock.
		if (a_4 == null) {
			synchronized (f.class) {
				if (a_4 == null) {
					a_4 = new f();
					d_3 = true;
				}
			}
		}
		return a_4;
	}

	/**
	 * 构造函数
	 */
	private f() {
		b_3 = new a(c_4);
	}

	/**
	 * 写日志到文件
	 */
	protected void a(int priority, String tag, String message, Throwable tr) {

		if (d_3) {
			String processName = com.tencent.open.utils.d.b();
			if (!TextUtils.isEmpty(processName)) {
				String versionMessage = processName + " SDK_VERSION:3.2.1.lite";

				// Returning here also drops the current message, not only the header.
				if (b_3 == null) {
					return;
				}

				e.a.b(32, Thread.currentThread(), System.currentTimeMillis(),
						"openSDK_LOG", versionMessage, null);
				b_3.b(32, Thread.currentThread(), System.currentTimeMillis(),
						"openSDK_LOG", versionMessage, null);

				d_3 = false;
			}

		}

		e.a.b(priority, Thread.currentThread(), System.currentTimeMillis(), tag, message, tr);

		// e.a receives every message, but b_3 receives only those for which d.a.a(c.b, priority)
		// is true.
		if (d.a.a(c.b, priority) && (b_3 != null)) {
			b_3.b(priority, Thread.currentThread(), System.currentTimeMillis(), tag, message, tr);
		}

	}

	/**
	 * 以级别1记录日志
	 * 
	 * @param tag
	 *            日志的标签
	 * @param message
	 *            日志的内容
	 */
	public final static void a(String tag, String message) {
		f.a().a(1, tag, message, null);

	}

	/**
	 * 以级别2记录日志
	 * 
	 * @param tag
	 *            日志的标签
	 * @param message
	 *            日志的内容
	 */
	public final static void b(String tag, String message) {

		f.a().a(2, tag, message, null);
	}

	/**
	 * 以级别2记录日志及异常堆栈
	 * 
	 * @param tag
	 *            日志的标签
	 * @param message
	 *            日志的内容
	 * @param tr
	 *            异常的堆栈
	 */
	public final static void a(String tag, String message, Throwable tr) {
		f.a().a(2, tag, message, tr);
	}

	/**
	 * 以级别4记录日志
	 * 
	 * @param tag
	 *            日志的标签
	 * @param message
	 *            日志的内容
	 */
	public final static void c(String tag, String message) {
		f.a().a(4, tag, message, null);
	}

	/**
	 * 以级别8记录日志
	 * 
	 * @param tag
	 *            日志的标签
	 * @param message
	 *            日志的内容
	 */
	public final static void d(String tag, String message) {
		f.a().a(8, tag, message, null);
	}

	/**
	 * 以级别16记录日志
	 * 
	 * @param tag
	 *            日志的标签
	 * @param message
	 *            日志的内容
	 */
	public final static void e(String tag, String message) {
		f.a().a(16, tag, message, null);
	}

	/**
	 * 以级别16记录日志及异常堆栈
	 * 
	 * @param tag
	 *            日志的标签
	 * @param message
	 *            日志的内容
	 * @param tr
	 *            异常的堆栈
	 */
	public final static void b(String tag, String message, Throwable tr) {
		f.a().a(16, tag, message, tr);
	}

	/**
	 * 释放本类的资源
	 */
	public static void b() {
		// f.a() creates an instance if none exists, only to release it. The next a() call builds a
		// fresh b_3 from the same c_4 and sets d_3 again.
		synchronized (f.class) {
			f.a().d();

			if (a_4 != null) {
				a_4 = null;
			}
		}
	}

	protected static File c() {
		File file;
		String logFileName = c.d;
		d.c config = d.b.b();
		// If d.b.b() returns null, the file goes under com.tencent.open.utils.d.c() rather than
		// external storage.
		boolean exSD = config != null ? config.c() > c.f : false;

		if (exSD) {
			file = new File(Environment.getExternalStorageDirectory(), logFileName);
		} else {
			file = new File(com.tencent.open.utils.d.c(), logFileName);
		}
		return file;
	}

	/**
	 * After this, b_3 is null, so later writes on this instance reach only e.a.
	 */
	protected void d() {
		if (b_3 != null) {
			b_3.a();
			b_3.b();

			b_3 = null;
		}
	}
}
