// Working replacement for Play Core's OnSuccessListener (Play Core is not served here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
