// Working replacement for Play Core's Task (Play Core is not served here): a result or an error
// that arrives once and reaches the listeners added before or after it.
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> completeListeners = new ArrayList<>();
    private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
    private boolean complete = false;
    private T result;
    private RuntimeExecutionException exception;

    /**
     * Before completion this returns null, whereas Play Core's getResult throws an
     * IllegalStateException.
     */
    public T getResult() {
        if (exception != null) {
            throw exception;
        }
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        completeListeners.add(listener);
        // Listeners run synchronously on the caller's thread here; Play Core delivers them on the
        // main thread.
        if (complete) {
            listener.onComplete(this);
        }
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        successListeners.add(listener);
        if (complete && exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public void setResult(T result) {
        this.result = result;
        complete();
    }

    public void setException(RuntimeExecutionException exception) {
        this.exception = exception;
        complete();
    }

    private void complete() {
        complete = true;
        for (OnCompleteListener<T> listener : completeListeners) {
            listener.onComplete(this);
        }
        if (exception == null) {
            for (OnSuccessListener<T> listener : successListeners) {
                listener.onSuccess(result);
            }
        }
    }
}
