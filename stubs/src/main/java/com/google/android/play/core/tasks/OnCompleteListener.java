// Working replacement for Play Core's OnCompleteListener (Play Core is not served here).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
