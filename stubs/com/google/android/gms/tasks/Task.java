/* Stand-in for Play services' Task (the async answer of the Play in-app update library; Play services are the host, not rebuilt here): one small concrete task that completes once. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private static final String TAG = "PlayUpdateStub";

    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /** Throws IllegalStateException while not complete, or with the failure as cause when failed. */
    public T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new IllegalStateException("Task failed", exception);
        }
        return result;
    }

    /** A listener added after completion is still called, posted to the main looper. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** Completes the task with a result and calls the listeners (the caller is on the main looper). */
    public void setResult(T result) {
        Log.d(TAG, "Task succeeded: " + result);
        this.result = result;
        finish();
    }

    /** Fails the task and calls the listeners (the caller is on the main looper). */
    public void setException(Exception exception) {
        Log.d(TAG, "Task failed: " + exception);
        this.exception = exception;
        finish();
    }

    private void finish() {
        complete = true;
        for (OnCompleteListener<T> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
