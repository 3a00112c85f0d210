/*
 * Static logging helpers that gate Android log output behind flags. Error and warning calls and
 * the file log run only when isTestMode is set, while info calls follow their own flags. The
 * byte-buffer variant renders bytes as hex. The file log opens a timestamped text file on external
 * storage on first use, then reuses one shared writer and date format for every later entry.
 * exception turns a throwable's stack trace into a string.
 */
package com.ixdarel.android.esd.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * @Description: Log封装类
 */
public class LogUtils {
	
	private static Boolean mLogInfoFlag = true;
	private static Boolean mBufLogFlag = true;
	private static SimpleDateFormat mLogDF;
	private static PrintWriter mLogWriter = null;
	public static boolean isTestMode = false;

	public static void e(String tagStr, String logStr) {
		if (isTestMode) {
			Log.e(tagStr, logStr);
		}
	}

	public static void w(String tagStr, String logStr) {
		if (isTestMode) {
			Log.w(tagStr, logStr);
		}
	}

	public static void i(String tagStr, String logStr) {
		if (mLogInfoFlag) {
			Log.i(tagStr, logStr);
		}
	}

	/**
	 * Appends the first len bytes as two-digit lowercase hex, each followed by a space. A len of 0
	 * or one past the buffer end means the whole buffer, so bytes 0x0A and 0xFF with len 0 give
	 * "msg:0x0a ff ".
	 */
	public static void i(String tagStr, String logStr, byte[] buf, int len) {
		if (mBufLogFlag) {
			StringBuilder sb = new StringBuilder(logStr);
			if (buf == null || buf.length == 0) {
				sb.append("null");
			} else {
				if (len == 0 || len > buf.length) {
					len = buf.length;
				}
				sb.append(":0x");
				for (int i = 0; i < len; i++) {
					String s = Integer.toHexString(buf[i] & 0xff);
					if (s.length() == 1) {
						sb.append("0" + s + " ");
					} else {
						sb.append(s + " ");
					}
				}
			}
			Log.i(tagStr, sb.toString());
		}
	}


	/**
	 * 辅助打Log日志文件
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean iniLogFile() {
		// Opens the file only once; later calls return true without touching storage.
		if (mLogWriter == null) {
			String status = Environment.getExternalStorageState();
			if (!status.equals(Environment.MEDIA_MOUNTED)) {
				return false;
			}

			try {
				// This pattern only names the file; it is replaced by a [HH:mm:ss] entry prefix
				// once the writer is open.
				mLogDF = new SimpleDateFormat("MMdd_HHmmss");
				String s = Environment.getExternalStorageDirectory().toString()
						+ "/csw/crash/";
				File f = new File(s);
				if (f.exists() == false) {
					f.mkdirs();
				}

				s += "log(en)";
				s += mLogDF.format(new Date());
				s += ".txt";

				f = new File(s);
				if (f.exists() == false) {
					f.createNewFile();
				}

				FileWriter fw = new FileWriter(s);
				// The second argument turns on auto-flush; logfile also flushes after every entry.
				mLogWriter = new PrintWriter(fw, true);
				mLogDF = new SimpleDateFormat("[HH:mm:ss]");
			} catch (IOException ioe) {
				// The writer stays null on failure, so the next logfile call tries to open the
				// file again.
				mLogDF = null;
				return false;
			}
		}

		return true;
	}

	/**
	 * logfile函数
	 * 
	 * @param tagStr
	 * @param logStr
	 */
	public static void logfile(String tagStr, String logStr) {
		if (isTestMode) {
			// 辅助打Log日志文件
			if (mLogWriter == null && (iniLogFile() == false)) {
				return;
			}

			// Each entry is one line made of the time prefix, the tag, a bar, then the message.
			mLogWriter.write(mLogDF.format(new Date()));
			mLogWriter.write(tagStr);
			mLogWriter.write("|");
			mLogWriter.write(logStr);
			mLogWriter.write("\n");
			mLogWriter.flush();
		}
	}

	/**
	 * 返回异常的堆栈信息
	 * 
	 * @param e
	 *            异常
	 * @return 返回Exception堆栈信息
	 */
	public static String exception(Throwable e) {
		// A null throwable gives null rather than an empty string.
		if (e == null) {
			return null;
		}

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		PrintStream w = new PrintStream(b);
		try {
			e.printStackTrace(w);
		} finally {
			try {
				b.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// Converts the captured stack trace with the platform default charset.
		return b.toString();
	}
}
