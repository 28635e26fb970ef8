/*
 * An OnFailureListener that logs a warning with the given tag and message, plus the exception, so
 * a Task's failure can be logged without writing a custom listener.
 */
package af.hamzayusuf.app.firebase_auth.ui;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs a failed task with a fixed message.
 */
public class TaskFailureLogger implements OnFailureListener {

    private final String tag;
    private final String message;

    public TaskFailureLogger(@NonNull String tag, @NonNull String message) {
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        Log.w(tag, message, e);
    }
}
