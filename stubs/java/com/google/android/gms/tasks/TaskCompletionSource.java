/* Stand-in for Google Play services Tasks (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Producer side of a Task: completes it once with a result or an exception.
 */
public class TaskCompletionSource<TResult> {

    private final Task<TResult> task = new Task<>();

    @NonNull
    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(@NonNull Exception e) {
        task.complete(null, e);
    }
}
