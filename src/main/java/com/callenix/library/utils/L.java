/*
 * Wraps Android logging so that each message goes out under a tag taken from the calling source
 * file, with the caller's thread, class, method and line appended. Most output appears only when
 * the debug flag is set; e(Throwable) logs regardless. The short level methods feed one shared
 * printer that finds the caller at a fixed stack depth. log and json write long payloads in
 * numbered chunks, and e(Throwable) and debugStackTrace print whole stack traces.
 */
package com.callenix.library.utils;

import android.util.Log;

import com.callenix.library.DFProxyApplication;

/**
 * Log管理
 */
public class L {
    /**
     * Level codes chosen by the public methods and mapped to Android log calls in _print.
     */
    private static final int VERBOSE = 1;
    private static final int DEBUG = 2;
    private static final int INFO = 3;
    private static final int WARN = 4;
    private static final int ERROR = 5;
    private static final String SEPARATOR = ", ";
    /**
     * Read once when the class loads, so a later change to the application's debug setting is not
     * seen.
     */
    private static final boolean isDebug = DFProxyApplication.getInstance().isDebug();
    public static final String LOG_AVTIVITY = "df_log_activity";
    public static final String LOG_FRAGMENT = "df_log_fragment";
    public static final String LOG_IMAGE = "df_log_image";
    public static final String LOG_HTTP = "df_log_http";
    public static final String LOG_DATA = "df_log_data";

    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    private static void _print(int type, String tag, String msg) {
        if (isDebug) {
            StackTraceElement[] sts = Thread.currentThread().getStackTrace();
            // The frame at index 4 is whoever called the public level method; above it sit the
            // stack-capture frames, _print itself and the level method. Calling _print from any
            // other depth would credit the log to the wrong frame.
            StackTraceElement targetElement = sts[4];
            // A null tag falls back to the caller's file name.
            if (tag == null) {
                tag = getDefaultTag(targetElement);
            }
            String msgWithLineInfo = msg;
            // Only the exact tag LOG_HTTP skips the location suffix. Every other tag gets it.
            if (!LOG_HTTP.equals(tag)) {//http日志不需要行信息
                msgWithLineInfo = getLogInfo(targetElement, msg);
            }
            // A type outside the five codes prints nothing.
            switch (type) {
                case VERBOSE:
                    Log.v(tag, msgWithLineInfo);
                    break;
                case DEBUG:
                    Log.d(tag, msgWithLineInfo);
                    break;
                case INFO:
                    Log.i(tag, msgWithLineInfo);
                    break;
                case WARN:
                    Log.w(tag, msgWithLineInfo);
                    break;
                case ERROR:
                    Log.e(tag, msgWithLineInfo);
                    break;
            }
        }

    }

    public static void v(String msg) {
        _print(VERBOSE, null, msg);
    }

    public static void v(String tag, String msg) {
        _print(VERBOSE, tag, msg);
    }

    public static void d(String msg) {
        _print(DEBUG, null, msg);
    }

    public static void d(String tag, String msg) {
        _print(DEBUG, tag, msg);
    }

    public static void i(String msg) {
        _print(INFO, null, msg);
    }

    public static void i(String tag, String msg) {
        _print(INFO, tag, msg);
    }

    public static void w(String msg) {
        _print(WARN, null, msg);
    }

    public static void w(String tag, String msg) {
        _print(WARN, tag, msg);
    }

    public static void e(String msg) {
        _print(ERROR, null, msg);
    }

    public static void e(String tag, String msg) {
        _print(ERROR, tag, msg);
    }

    public static void e(Throwable e) {
        // Unlike the other methods this ignores the debug flag; the tag and location come from the
        // throw site, the exception's top frame.
        if (e == null) return;
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        String tag = getDefaultTag(stackTraceElements[0]);
        String errorMsg = getLogInfo(stackTraceElements[0], e.toString());
        String stackInfo = getStackInfo(errorMsg, stackTraceElements, 0);
        Log.e(tag, stackInfo);
    }

    /**
     * Messages under 4096 characters go out whole under the HTTP tag. Longer ones are split at
     * every closing brace, keeping empty trailing pieces, and regrouped into chunks kept under
     * 3072 characters, each piece getting its brace back. Chunks are tagged with a running number
     * starting at 1.
     */
    public static void log(String msg) {
        if (!isDebug || msg == null) {//不是debug模式或者没有信息，不打印
            return;
        }
        //如果过长，则分块打印
        if (msg.length() < 4096) {
            Log.e("df_log_http", msg);
        } else {
            int count = 1;//块数
            String[] msgs = msg.split("\\}", -1);
            StringBuffer sb = new StringBuffer();
            for (String m : msgs) {
                if ((sb.length() + m.length()) < 3072) {
                    sb.append(m + "}");
                } else {
                    Log.e("df_log_http--- " + count, sb.toString());
                    count++;
                    sb = new StringBuffer();
                    sb.append(m + "}");
                }
            }
            // Every piece had a brace re-added, including the last, which had none after it in the
            // input, so the final character is dropped. For "a}b" the pieces a and b rebuild to
            // "a}b}" and print as "a}b".
            Log.e("df_log_http--- " + count, sb.deleteCharAt(sb.length() - 1).toString());
        }
    }

    /**
     * Uses the same chunking as log, but under the data tag.
     */
    public static void json(String msg) {
        if (!isDebug || msg == null) {//不是debug模式或者没有信息，不打印
            return;
        }
        //如果过长，则分块打印
        if (msg.length() < 4096) {
            Log.e("df_log_data", msg);
        } else {
            int count = 1;//块数
            String[] msgs = msg.split("\\}", -1);
            StringBuffer sb = new StringBuffer();
            for (String m : msgs) {
                if ((sb.length() + m.length()) < 3072) {
                    sb.append(m + "}");
                } else {
                    Log.e("df_log_data--- " + count, sb.toString());
                    count++;
                    sb = new StringBuffer();
                    sb.append(m + "}");
                }
            }
            Log.e("df_log_data--- " + count, sb.deleteCharAt(sb.length() - 1).toString());
        }
    }

    /**
     * Put this method to android lifecycle method such as onResume() etc.
     * to check stack infomation.
     */
    public static void debugStackTrace() {
        if (isDebug) {
            StackTraceElement[] stes = Thread.currentThread().getStackTrace();
            String tag = getDefaultTag(stes[3]); // 3 is caller of method()
            String stackInfo = getStackInfo(null, stes, 3);
            Log.d(tag, stackInfo);
        }
    }

    /**
     * Lists the frames from index from onward, numbered from 1, under the prefix or a default
     * heading. Levels 10 and above get one space fewer so the names stay aligned: "9" plus three
     * spaces and "10" plus two both take four columns.
     */
    private static String getStackInfo(String prefix, StackTraceElement[] stes, int from) {
        StringBuilder sb = new StringBuilder();
        int length = stes.length;
        sb.append(prefix == null ? "当前栈信息如下：" : prefix).append("\n");

        for (int i = from, indexLevel = 1; i < length; i++, indexLevel++) {
            StackTraceElement ste = stes[i];
            String space = "   ";
            if (indexLevel >= 10) space = "  ";
            sb.append("                                                    ").append(indexLevel).append(space).
                    append(ste.getClassName()).append("(").
                    append(ste.getMethodName()).append(":").
                    append(ste.getLineNumber()).append(")\n");
        }
        return sb.toString();
    }

    /**
     * Produces "msg --- at [t=thread, c=class, m=method, l=line]". The method is synchronized and
     * sleeps 10 ms before returning, so concurrent callers pass through one at a time, each
     * holding the lock for at least that long.
     */
    private static synchronized String getLogInfo(StackTraceElement element, String exMsg) {
        StringBuilder logInfoStringBuilder = new StringBuilder();

        String threadName = Thread.currentThread().getName();
        String className = element.getClassName();
        String methodName = element.getMethodName();
        int lineNumber = element.getLineNumber();
        logInfoStringBuilder.append(exMsg);
        logInfoStringBuilder.append(" --- at ");
        logInfoStringBuilder.append("[");
        logInfoStringBuilder.append("t=" + threadName).append(SEPARATOR);
        logInfoStringBuilder.append("c=" + className).append(SEPARATOR);
        logInfoStringBuilder.append("m=" + methodName).append(SEPARATOR);
        logInfoStringBuilder.append("l=" + lineNumber);
        logInfoStringBuilder.append("]");
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return logInfoStringBuilder.toString();
    }

    /**
     * 获取默认的TAG
     * 默认截取类名，有利于点击跳到具体代码行数
     */
    private static String getDefaultTag(StackTraceElement targetElement) {
        // Keeps the text before the first dot, so "MainActivity.java" becomes "MainActivity"; with
        // no file name the tag is "LOG".
        String fileName = targetElement.getFileName();
        String[] fileNameSplit = fileName == null ? null : fileName.split("\\.");
        if (fileNameSplit != null && fileNameSplit.length > 0) {
            fileName = fileNameSplit[0];
        } else {
            fileName = "LOG";
        }
        return fileName;
    }

}
