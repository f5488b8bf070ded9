// Stand-in for Google Analytics' com.google.android.gms.analytics.ExceptionParser
// (play-services-analytics-impl, which no registry serves here).
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
