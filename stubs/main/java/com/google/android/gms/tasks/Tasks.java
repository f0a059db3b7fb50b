/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Tasks (not served on Maven
 * Central): finished tasks.
 */
package com.google.android.gms.tasks;

/**
 * Makes finished tasks.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return done(result, null);
    }

    /**
     * A null exception makes a successful task here; Play services rejects null.
     */
    public static <TResult> Task<TResult> forException(Exception exception) {
        return done(null, exception);
    }

    private static <TResult> Task<TResult> done(TResult result, Exception exception) {
        return new Task<TResult>() {
            @Override
            public boolean isSuccessful() {
                return exception == null;
            }

            @Override
            public TResult getResult() {
                return result;
            }

            @Override
            public Exception getException() {
                return exception;
            }
        };
    }
}
