/*
 * Installs itself as the default uncaught-exception handler and, on a crash, writes the stack
 * trace to disk and then kills the process. The write runs on a pool thread. It creates a
 * per-crash file named by timestamp under the error-file directory. It also overwrites a fixed
 * temp_errorlog.txt with a header of date, app version, device model, Android version and
 * exception message, followed by the trace. The crashing thread sleeps three seconds and then
 * kills the process without waiting for the task, so anything not written by then is lost.
 */
package com.telvano.contactcard.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.SystemClock;

import com.telvano.contactcard.global.DirectoryContances;
import com.telvano.contactcard.manager.ThreadManager;
import com.telvano.contactcard.ui.main.MApplication;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private static MyCrashHandler crashHandler;
	private FileOutputStream fileOutputStream;
	private PrintStream printStream;
	private static Gson gson;

	private MyCrashHandler() {
	}

	/**
	 * Creates the instance on the first call and reuses it afterwards.
	 */
	public static MyCrashHandler getInstance() {
		gson = new Gson();
		if (crashHandler == null) {
			crashHandler = new MyCrashHandler();
		}
		return crashHandler;
	}

	/**
	 * 初始化
	 */
	public void init() {
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void uncaughtException(Thread thread, final Throwable ex) {
		// 先在后台线程保存错误日志
		ThreadManager.getInstance().createShortPool().execute(new Runnable() {
			@Override
			public void run() {
				PrintWriter pw = null;
				FileWriter fw = null;
				try {
					// 为每个错误创建一个文件记录错误信息
					Date date = new Date(System.currentTimeMillis());
					// The quoted err is literal and the rest is the time to the second, so two
					// crashes in the same second share one file name and the later one overwrites
					// it.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"'err'_yyyy_MM_dd_HH_mm_ss");
					File sdpath = new File(
							DirectoryContances.SD_CARD_ERR_FILE_PATH);
					if (!sdpath.exists()) {
						sdpath.mkdirs();
					}
					File errfile = new File(sdpath,
							simpleDateFormat.format(date) + ".txt");
					errfile.createNewFile();
					fileOutputStream = new FileOutputStream(errfile, false);
					printStream = new PrintStream(fileOutputStream);
					ex.printStackTrace(printStream);
					printStream.flush();

					// 展示出异常的关键信息
					String exName = ex.getMessage();
					SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date2 = simpleDateFormat1.format(date);
					File errorLogFileDir = new File(
							DirectoryContances.SD_CARD_ERR_LOG_PATH);
					LogUtil.i("@@@创建errorLogFileDir");
					if (!errorLogFileDir.exists()) {
						errorLogFileDir.mkdirs();
					}
					File errorLogFile = new File(errorLogFileDir,
							"temp_errorlog.txt");
					LogUtil.i("@@@创建errorLogFile");
					errorLogFile.createNewFile();
					StringBuffer sb = new StringBuffer();
					sb.append("Date:" + date2 + "\r\n");
					sb.append("App version:"
							+ CommonUtil.getVerSionName(MApplication.mContext)
							+ "\r\n");
					sb.append("Model:" + Build.MODEL + "\r\n");
					sb.append("Android version:" + Build.VERSION.RELEASE
							+ "\r\n");
					sb.append("Exception name:" + exName + "\r\n");
					sb.append("Exception reason:" + "\r\n");

					// FileWriter without append truncates, so this file holds only the most recent
					// crash.
					fw = new FileWriter(errorLogFile);
					fw.write(sb.toString());
					fw.flush();
					// Wraps the same writer so the stack trace follows straight after the
					// Exception reason line.
					pw = new PrintWriter(fw, true);
					ex.printStackTrace(pw);
					pw.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (printStream != null)
						printStream.close();
					if (fileOutputStream != null)
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (pw != null)
						pw.close();
					if (fw != null)
						try {
							fw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		});
		//延迟3s杀死进程
		SystemClock.sleep(3000);

		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
