/*
 * Writes lines to the Android log under one configurable tag and drops those below a configurable
 * minimum level. Every public method goes through log. log prefixes the message with the class,
 * method and line of the first stack frame outside Logger, joins the arguments with spaces,
 * expands arrays element by element, and prints the stack of any Throwable among them. Level and
 * tag are static fields shared by all callers, so setLogLevel and setTag affect the whole process.
 */
package com.by.loan.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;

/**
 * <h1>控制台日志输出</h1>
 * 
 */
public final class Logger {
    /**
     * Priority constant for the println method; use Log.v.
     */
    static public final int VERBOSE = 2;

    /**
     * Priority constant for the println method; use Log.d.
     */
    static public final int DEBUG = 3;

    /**
     * Priority constant for the println method; use Log.i.
     */
    static public final int INFO = 4;

    /**
     * Priority constant for the println method; use Log.w.
     */
    static public final int WARN = 5;

    /**
     * Priority constant for the println method; use Log.e.
     */
    static public final int ERROR = 6;

    /**
     * Priority constant for the println method; use Log.wtf.
     */
    static public final int ASSERT = 7;

    /**
     * 此类的名称，用于调用堆栈确定
     */
    private static final String CLASS_NAME = Logger.class.getName();

    /**
     * 最小可输出的日志级别，范围为{@link Log#VERBOSE} ~ {@link Log#ASSERT}
     */
    private static int minLevel = VERBOSE;

    /**
     * 日志Tag
     */
    private static String tag = "Logger";

    /**
     * 设置日志输出的最小级别
     * 
     * @param level 日志级别
     * @see #VERBOSE
     * @see #DEBUG
     * @see #INFO
     * @see #WARN
     * @see #ERROR
     * @see #ASSERT
     */
    public static void setLogLevel(int level) {
        // The level is not range-checked: a value above 7 silences every call, and one at 2 or
        // below lets everything through.
        minLevel = level;
    }

    /**
     * 设置日志tag
     * 
     * @param tag 日志tag
     */
    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    /**
     * 输出日志，级别为{@link Log#VERBOSE}
     */
    public static <T> void verbose(T message) {
        // T is not an array type at this call, so the message always reaches log wrapped in a
        // one-element array; an Object[] passed here prints as one bracketed list, and a null
        // message prints nothing but the caller location.
        log(VERBOSE, message);
    }

    /**
     * 输出日志，级别为{@link Log#DEBUG}
     */
    public static <T> void debug(T message) {
        log(DEBUG, message);
    }

    /**
     * 输出日志，级别为{@link Log#INFO}
     */
    public static <T> void info(T message) {
        log(INFO, message);
    }

    /**
     * 输出日志，级别为{@link Log#WARN}
     */
    public static <T> void warn(T message) {
        log(WARN, message);
    }

    /**
     * 输出日志，级别为{@link Log#ERROR}
     */
    public static <T> void error(T message) {
        log(ERROR, message);
    }

    /**
     * 输出日志，级别为{@link Log#VERBOSE}
     */
    public static void verbose(Object... objects) {
        // Chosen only for zero or several arguments, because a single argument matches the generic
        // overload first; with no arguments only the caller location is logged.
        log(VERBOSE, objects);
    }

    /**
     * 输出日志，级别为{@link Log#DEBUG}
     */
    public static void debug(Object... objects) {
        log(DEBUG, objects);
    }

    /**
     * 输出日志，级别为{@link Log#INFO}
     */
    public static void info(Object... objects) {
        log(INFO, objects);
    }

    /**
     * 输出日志，级别为{@link Log#WARN}
     */
    public static void warn(Object... objects) {
        log(WARN, objects);
    }

    /**
     * 输出日志，级别为{@link Log#ERROR}
     */
    public static void error(Object... objects) {
        log(ERROR, objects);
    }

    /**
     * 输出日志
     * 
     * @param level 输出日志的级别
     * @param objects 对象
     */
    private static void log(int level, Object... objects) {
        // The level check comes first, so a filtered call skips the stack walk.
        if (!isLoggable(level) || objects == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        // The trace begins with frames for getStackTrace and Logger's own methods. Skipping until
        // the first non-Logger frame after a Logger frame lands on the caller, printed as
        // [Class::method(line)].
        StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
        if (stackTraces != null) {
            boolean found = false;
            for (StackTraceElement stackTrace : stackTraces) {
                if (CLASS_NAME.equals(stackTrace.getClassName())) {
                    found = true;
                    continue;
                }
                if (found) {
                    builder.append('[');
                    builder.append(stackTrace.getClassName());
                    builder.append(':');
                    builder.append(':');
                    builder.append(stackTrace.getMethodName());
                    builder.append('(');
                    builder.append(stackTrace.getLineNumber());
                    builder.append(')');
                    builder.append(']');
                    break;
                }
            }
        }
        Throwable throwable = null;
        for (Object object : objects) {
            if (object == null) {
                continue;
            }
            builder.append(" ");
            // Only the last Throwable is kept, and it is printed after the message through
            // printStackTrace rather than through Log with the tag.
            if (object instanceof Throwable) {
                throwable = (Throwable) object;
            } else if (object.getClass().isArray()) {
                // Array.get boxes primitive elements, so int[]{1,2} prints [1,2]; the trailing
                // comma is removed unless the array is empty, which prints [].
                int length = Array.getLength(object);
                builder.append('[');
                for (int index = 0; index < length; index++) {
                    builder.append(Array.get(object, index));
                    builder.append(',');
                }
                if (length > 0) builder.deleteCharAt(builder.length() - 1);
                builder.append(']');
            } else {
                builder.append(object);
            }
        }
        Log.println(level, tag, builder.toString());
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }

    /**
     * 判断指定日志级别是否可输出
     */
    private static boolean isLoggable(int level) {
        // ASSERT at 7 is the highest level, so setLogLevel(ASSERT) keeps only ASSERT lines.
        return level >= minLevel;
    }

    /**
     * Handy function to get a loggable stack trace from a Throwable
     * 
     * @param throwable An exception to log
     */
    public static String getStackTraceString(Throwable throwable) {
        // A null throwable gives an empty string instead of throwing.
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }
}
