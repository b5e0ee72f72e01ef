/*
 * Debug logger for the serial port code that tags each message with the calling file, method and
 * line, sends it to logcat and appends it to a timestamped file under a serialLog directory in
 * external storage. Every public logging method returns at once unless debuggable is set, and each
 * check while it is off deletes that directory. All file writes go through save under the class
 * lock. The first save prunes old files and fixes the file name for the rest of the process, and
 * each later save deletes the file once it passes 50 MiB.
 */
package com.synero.serialport.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SerialDebugLog {
    final static String TAG = "serial_port";

    private SerialDebugLog() {
    }

    private static boolean debuggable;

    public static boolean isDebuggable() {
        // While debugging is off, every check removes the whole log directory, so files from an
        // earlier debug session do not remain.
        if (!debuggable) {
            FileUtils.deleteDir(DEBUG_DIR);
        }
        return debuggable;
    }


    public static void setDebuggable(boolean debuggable) {
        SerialDebugLog.debuggable = debuggable;
    }

    /**
     * Caller location for the current log call; each logging method overwrites these just before
     * formatting. All threads share them, so the logging methods hold the class lock.
     */
    static String className;  //获取类名
    static String methodName;  //获取方法名
    static int lineNumber;  //获取行数

    private static String createLog(String log) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[" + className);
        buffer.append(methodName);
        buffer.append(":");
        buffer.append(lineNumber);
        buffer.append("]");
        buffer.append(log);
        return buffer.toString();
    }

    private static void getMethodNames(StackTraceElement[] sElements) {
        // Index 0 is the logging method that created the Throwable, so index 1 is its caller;
        // removing "java" turns "Port.java" into "Port.", giving a prefix such as
        // "[Port.open:42]".
        className = sElements[1].getFileName().replace("java", "");
        methodName = sElements[1].getMethodName();
        lineNumber = sElements[1].getLineNumber();
    }

    // Errors are only written to the log file, not to logcat
    public static synchronized void e(String log) {
        if (!isDebuggable()) return;
        getMethodNames(new Throwable().getStackTrace());
        if (SAVE_DEBUG) {
            save("Log.e : " + createLog(log));
        }
    }

    public static synchronized void i(String log) {
        if (!isDebuggable()) return;
        getMethodNames(new Throwable().getStackTrace());
        // createLog is called again for the file copy; the caller fields cannot change in between
        // because the class lock is held.
        Log.i(TAG, createLog(log));
        if (SAVE_DEBUG) {
            save("Log.i : " + createLog(log));
        }
    }

    public static synchronized void d(String log) {
        if (!isDebuggable()) return;
        getMethodNames(new Throwable().getStackTrace());
        Log.d(TAG, createLog(log));
        if (SAVE_DEBUG) {
            save("Log.d : " + createLog(log));
        }
    }

    public static synchronized void v(String log) {
        if (!isDebuggable()) return;
        getMethodNames(new Throwable().getStackTrace());
        Log.v(TAG, createLog(log));
        if (SAVE_DEBUG) {
            save("Log.v : " + createLog(log));
        }
    }

    public static synchronized void w(String log) {
        if (!isDebuggable()) return;
        getMethodNames(new Throwable().getStackTrace());
        Log.w(TAG, createLog(log));
        if (SAVE_DEBUG) {
            save("Log.w : " + createLog(log));
        }
    }

    public static synchronized void wtf(String log) {
        if (!isDebuggable()) return;
        getMethodNames(new Throwable().getStackTrace());
        Log.wtf(TAG, createLog(log));
        if (SAVE_DEBUG) {
            save("Log.wtf : " + createLog(log));
        }
    }


    private static final boolean SAVE_DEBUG = true;
    private final static String DEBUG_DIR = Environment.getExternalStorageDirectory().toString() + File.separator + "serialLog";
    /**
     * 52,428,800 bytes; a file longer than this is deleted before the next write, and the append
     * then recreates it.
     */
    private static final long MAX_FILE_LENGTH = 50 * 1024 * 1024L;
    /**
     * Chosen on the first save and kept for the life of the process, so one run writes a single
     * file named with the yyyy-MM-dd_HH-mm-ss.SSS time of that first save.
     */
    private static String sFileName = null;

    public static String getDebugDir() {
        File dir = new File(DEBUG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static String getFileName() {
        return getDebugDir() + File.separator + now2String() + ".log";
    }

    private static void save(String msg) {

        if (sFileName == null) {
            // Pruning happens only here, once per process, before the first file name is picked.
            checkAndDeleteFiles();
            sFileName = getFileName();
        }

        // Checked on every save, so an oversized file is removed and writeAppendFile starts a
        // fresh one under the same name.
        checkFileLengthAndDeleteFile(new File(sFileName));

        String data = now2String() + " : " + msg + "\n";

        UsefulUtil.writeAppendFile(sFileName, data);
    }

    private static void checkFileLengthAndDeleteFile(File file) {
        try {
            long length = 0;
            if (file.exists() && file.isFile()) {
                length = file.length();
            }

            if (length > MAX_FILE_LENGTH) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }

    // Keeps only log files from today and yesterday
    private static void checkAndDeleteFiles() {
        try {
            File dir = new File(getDebugDir());
            if (!dir.exists()) return;
            // Names are matched by substring, which works because names made by getFileName begin
            // with their yyyy-MM-dd date.
            final SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            final String curDate = simpleDate.format(new Date());
            // Going back 24 hours in milliseconds from now gives yesterday's date string.
            final String yesterdayDate = simpleDate.format(new Date(System.currentTimeMillis() - 1 * 60 * 60 * 24 * 1000));
            for (File file : dir.listFiles()) {
                String name = file.getName();
                if (!name.contains(curDate) && !name.contains(yesterdayDate)) {
                    file.delete();
                } else {
                    // Files kept by date are still deleted if they are over the size limit.
                    checkFileLengthAndDeleteFile(file);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance, created on first
     * use.
     */
    private static final ThreadLocal<SimpleDateFormat> SDF_THREAD_LOCAL = new ThreadLocal<>();


    private static SimpleDateFormat getDefaultFormat() {
        SimpleDateFormat simpleDateFormat = SDF_THREAD_LOCAL.get();
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.getDefault());
            SDF_THREAD_LOCAL.set(simpleDateFormat);
        }
        return simpleDateFormat;
    }

    private static String now2String() {
        return getDefaultFormat().format(new Date());
    }
}
