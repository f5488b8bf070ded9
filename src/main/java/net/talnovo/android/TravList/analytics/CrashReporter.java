/*
 * Installs a Google Analytics ExceptionReporter as the default uncaught-exception handler,
 * chaining to whichever handler was set before.
 */
package net.talnovo.android.TravList.analytics;

import android.content.Context;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReporter {
	public static void install(final Context context, Tracker tracker) {
		// The previous default handler is read before being replaced below, so the reporter can
		// pass crashes on to it.
		ExceptionReporter exceptionHandler = new ExceptionReporter(tracker,
				Thread.getDefaultUncaughtExceptionHandler(), context);

		exceptionHandler.setExceptionParser(new ExceptionParser() {

			@Override
			public String getDescription(String threadName, Throwable t) {

				StringWriter sw = new StringWriter();
				t.printStackTrace(new PrintWriter(sw));
				String stackTrace = sw.toString();

				// The report reads "Message: " plus the message, or "no message" when it is null,
				// followed by the full printed stack trace.
				String message = "Message: " + (t.getMessage()==null ? "no message": t.getMessage());
				message += ", Stacktrace: "+stackTrace;
				return message;
			}
		});
		
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

	}

}
