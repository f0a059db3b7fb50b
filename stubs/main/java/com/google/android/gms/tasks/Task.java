/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task (not served on Maven
 * Central), as far as the ML Kit language-identification stand-in needs it: a task that is complete
 * when it is handed out and calls each listener at once.
 */
package com.google.android.gms.tasks;

/**
 * The result, or the failure, of a finished piece of work.
 */
public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            listener.onSuccess(getResult());
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(getException());
        }
        return this;
    }
}
