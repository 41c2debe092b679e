// Stand-in for Google Analytics' ExceptionReporter (the analytics service can't be had): reports
// an uncaught exception as a fatal exception hit, then hands it to the handler it wraps.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler wrapped;

	public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler wrapped, Context context) {
		this.tracker = tracker;
		this.wrapped = wrapped;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(throwable.getClass().getSimpleName() + " (@" + thread.getName() + ")")
				.setFatal(true).build());
		if (wrapped != null) wrapped.uncaughtException(thread, throwable);
	}
}
