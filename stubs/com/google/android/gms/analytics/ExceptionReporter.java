// Stand-in for Google Analytics' com.google.android.gms.analytics.ExceptionReporter
// (play-services-analytics-impl, which no registry serves here): on an uncaught exception it sends a
// fatal exception hit to the tracker, then hands the exception on to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler originalHandler;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler originalHandler, Context context) {
        this.tracker = tracker;
        this.originalHandler = originalHandler;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // With no parser, this stub sends String.valueOf(throwable); Google Analytics defaults to
        // StandardExceptionParser.
        String description = exceptionParser != null
                ? exceptionParser.getDescription(thread != null ? thread.getName() : null, throwable)
                : String.valueOf(throwable);
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        hit.put("&exd", description);
        hit.put("&exf", "1");
        tracker.send(hit);
        if (originalHandler != null) {
            originalHandler.uncaughtException(thread, throwable);
        }
    }
}
