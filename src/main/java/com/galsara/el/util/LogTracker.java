/*
 * Debug-only logging that prefixes each message with the calling class, method, line and file,
 * then sends it at error, info or debug level under one tag. Nothing is logged when
 * AppConst.isDebugMode is false.
 */
package com.galsara.el.util;

import android.util.Log;

import com.galsara.el.AppConst;

/**
 * 日志记录工具类
 */
public final class LogTracker {
    private static String TAG = "日志：";
    private static final String CLASS_METHOD_LINE_FORMAT = "%s.%s()  \n Line:%d  (%s)";
    private static boolean mIsDebugMode = true;

    private LogTracker() {
    }

    public static void traceE(String message) {
        if (AppConst.isDebugMode) {
            // On Android, frame 3 is the code that called traceE, after the runtime's own
            // stack-trace frames and this method. A helper that wraps traceE would be reported
            // instead of that helper's caller.
            StackTraceElement stackTraceElement = Thread.currentThread()
                    .getStackTrace()[3];
            String logText = String.format(CLASS_METHOD_LINE_FORMAT,
                    stackTraceElement.getClassName(),
                    stackTraceElement.getMethodName(),
                    stackTraceElement.getLineNumber(),
                    stackTraceElement.getFileName());
            logText += "-->" + message;

            Log.e(TAG, logText);
        }
    }

    public static void traceI(String message) {
        if (AppConst.isDebugMode) {
            StackTraceElement stackTraceElement = Thread.currentThread()
                    .getStackTrace()[3];
            String logText = String.format(CLASS_METHOD_LINE_FORMAT,
                    stackTraceElement.getClassName(),
                    stackTraceElement.getMethodName(),
                    stackTraceElement.getLineNumber(),
                    stackTraceElement.getFileName());
            logText += "-->" + message;

            Log.i(TAG, logText);
        }
    }

    public static void traceD(String message) {
        if (AppConst.isDebugMode) {
            StackTraceElement stackTraceElement = Thread.currentThread()
                    .getStackTrace()[3];
            String logText = String.format(CLASS_METHOD_LINE_FORMAT,
                    stackTraceElement.getClassName(),
                    stackTraceElement.getMethodName(),
                    stackTraceElement.getLineNumber(),
                    stackTraceElement.getFileName());
            logText += "-->" + message;

            Log.d(TAG, logText);
        }
    }

}
