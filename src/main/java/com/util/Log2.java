/*
 * Static logging: every message gets an HH:mm:ss time stamp and the caller's class name, then goes
 * to the installed LogSink or, when none is set, to System.out with stack traces via
 * printStackTrace. Errors are also passed to GraphicsEngine when an instance exists, and
 * installCrashHandler routes uncaught exceptions through the same output. Each class gets its
 * LogTag from newTag, which registers the class with ClassRegistry.
 */
package com.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.a.ui.engine.GraphicsEngine;

public class Log2 {

    private static LogSink sink;

    /**
     * One formatter and one Date are shared by every log call, and the Date is overwritten on each
     * output, one output at a time.
     */
    private final static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    private final static Date d = new Date();

    static final LogTag CRASH_TAG = newTag(Thread.UncaughtExceptionHandler.class, -1561799247);

    public static void setSink(final LogSink ls) {
        sink = ls;
    }

    /**
     * Synchronized because the shared Date and SimpleDateFormat are not safe for concurrent use.
     */
    private static synchronized void output(final String msg) {
        d.setTime(System.currentTimeMillis());
        final String logOut = sdf.format(d) + " " + msg;
        if (sink == null) {
            System.out.println(logOut);
        } else {
            sink.print(logOut);
        }
    }

    /**
     * Output reads as the time, the simple class name, a tab, then the message.
     */
    public static void log(final LogTag tag, final String msg) {
        output(describe(tag.tagClass) + " \t" + msg);
    }

    private static void logThrowable(final Throwable t) {
        if (sink == null) {
            t.printStackTrace();
        } else {
            sink.printError(t);
        }
    }

    public static void warn(final LogTag tag, final String msg) {
        log(tag, "! WARNING: " + msg);
    }

    public static void warn(final LogTag tag, final String msg, final Throwable t) {
        log(tag, "! WARNING: " + msg + " " + t);
        logThrowable(t);
    }

    /**
     * Unlike the warn overloads, both error overloads also report to GraphicsEngine.
     */
    public static void error(final LogTag tag, final String msg, final Throwable t) {
        log(tag, "*** ERROR: " + msg + " " + t);
        logThrowable(t);
        report(tag.tagClass, msg, t);
    }

    public static void error(final LogTag tag, final String msg) {
        log(tag, "*** ERROR: " + msg);
        report(tag.tagClass, msg, null);
    }

    private static void report(final Class origin, final String msg, final Throwable t) {
        if (GraphicsEngine.getInstance() != null) {
            GraphicsEngine.getInstance().logError(origin, msg, t);
        }
    }

    /**
     * Strings pass through unchanged, a Class gives its own name, and any other object gives its
     * class's name.
     */
    public static String describe(final Object o) {
        return o == null ? "null" :
                (o instanceof String) ? (String)o :
                        (o instanceof Class) ? simpleNameOf((Class)o) :
                                simpleNameOf(o.getClass());
    }

    /**
     * Anonymous classes have a blank simple name, so the binary name minus its package is used:
     * com.x.Foo$1 becomes Foo$1.
     */
    private static String simpleNameOf(final Class clazz) {
        final String simpleName = clazz.getSimpleName();
        if (StringUtil.isBlank(simpleName)) {
            return stripPackage(clazz.getName());
        }
        return simpleName;
    }

    private static String stripPackage(String pathWithPackage) {
        final int lastDot = pathWithPackage.lastIndexOf('.');
        if (lastDot >= 0) {
            pathWithPackage = pathWithPackage.substring(lastDot + 1);
        }
        return pathWithPackage;
    }

    /**
     * Replaces any earlier default handler. A crash is logged as a warning, then passed to
     * reportError with activityClass and extraKey.
     */
    public static void installCrashHandler(final Class activityClass, final String extraKey) {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(final Thread thread, final Throwable t) {
                warn(CRASH_TAG, "uncaughtException", t);
                GraphicsEngine.getInstance().reportError(t, activityClass, extraKey);
            }
        });
    }

    /**
     * Registers the class with the given number before returning the tag; the number is passed on
     * unchanged.
     */
    public static LogTag newTag(final Class clazz, final int hash) {
        hu.calneno.crashreport.ClassRegistry.register(clazz, hash);
        return new LogTag(clazz);
    }
}
