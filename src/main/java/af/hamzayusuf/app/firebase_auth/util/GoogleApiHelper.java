/*
 * Base for helpers that call Play services through a GoogleApiClient. The constructor registers
 * this object for connection and failure callbacks, builds the client from the subclass's builder
 * and starts connecting at once. The outcome settles a Task that callers can chain on through
 * getConnectedApiTask. ExceptionForwarder and TaskResultCaptor connect Play services callbacks and
 * task results to a TaskCompletionSource.
 */
package af.hamzayusuf.app.firebase_auth.util;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Base of the Play services helpers: connects a GoogleApiClient and offers the connection as a
 * Task.
 */
public abstract class GoogleApiHelper
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built and already connecting when the constructor returns; subclasses use it for their API
     * calls.
     */
    protected GoogleApiClient mClient;

    /**
     * Settled with the hint from onConnected, or with an exception from onConnectionFailed.
     */
    private final TaskCompletionSource<Bundle> connectionTask = new TaskCompletionSource<>();

    protected GoogleApiHelper(FragmentActivity activity, GoogleApiClient.Builder builder) {
        Preconditions.checkNotNull(activity, "activity cannot be null");
        mClient = builder.addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // connect returns at once; its outcome arrives later in onConnected or onConnectionFailed.
        mClient.connect();
    }

    /**
     * Completes when the client is connected, or fails when it can't connect.
     */
    public Task<Bundle> getConnectedApiTask() {
        return connectionTask.getTask();
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // connectionHint may be null, so the task can succeed with a null Bundle.
        connectionTask.setResult(connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // The ConnectionResult's text, including its error code, goes into the exception message.
        connectionTask.setException(new Exception("Connection to Play services failed: " + result));
    }

    /**
     * Hands a task's result to a listener, or its exception to another task.
     */
    protected static final class ExceptionForwarder<TResult> implements OnCompleteListener<TResult> {

        private final TaskCompletionSource<?> source;
        private final OnSuccessListener<TResult> listener;

        public ExceptionForwarder(TaskCompletionSource<?> source, OnSuccessListener<TResult> listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public void onComplete(@NonNull Task<TResult> task) {
            // On success the source is left for the listener to complete; on failure the listener
            // is skipped.
            if (task.isSuccessful()) {
                listener.onSuccess(task.getResult());
            } else {
                source.setException(task.getException());
            }
        }
    }

    /**
     * Completes a task with an API call's result.
     */
    protected static final class TaskResultCaptor<R extends Result> implements ResultCallback<R> {

        private final TaskCompletionSource<R> source;

        public TaskResultCaptor(TaskCompletionSource<R> source) {
            this.source = source;
        }

        @Override
        public void onResult(@NonNull R result) {
            // Completes the task with the result whatever its status, so a failed status still
            // arrives as a successful task.
            source.setResult(result);
        }
    }
}
