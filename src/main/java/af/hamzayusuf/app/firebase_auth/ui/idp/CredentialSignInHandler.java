/*
 * Completes the app-side part of a Firebase sign-in once the credential task ends. On success it
 * saves the Firebase uid, then reads the user's Firestore document. An existing document supplies
 * the stored registration date; a missing one is created with the display name and the current
 * time. Only after that read or write succeeds does onRegDate store the date and pass RESULT_OK to
 * the activity. Every path, successful or failing, dismisses the activity's loading dialog.
 */
package af.hamzayusuf.app.firebase_auth.ui.idp;

import af.hamzayusuf.app.firebase_auth.IdpResponse;
import af.hamzayusuf.app.firebase_auth.ui.AppCompatBase;
import af.hamzayusuf.app.firebase_auth.util.Constants;
import af.hamzayusuf.app.firebase_auth.util.Preconditions;
import af.hamzayusuf.app.utils.SessionManager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Ends a Firebase sign-in: stores the user id and the registration date (kept in the user's
 * Firestore document, written at the first sign-in) in SessionManager, closes the loading dialog
 * and delivers a RESULT_OK for requestCode to the activity. A failure only closes the dialog.
 */
public class CredentialSignInHandler implements OnCompleteListener<AuthResult> {

    private static final String TAG = "CredentialSignInHandler";

    private final AppCompatBase activity;
    private final int requestCode;
    private final IdpResponse response;
    private final SessionManager sessionManager;

    /**
     * The SessionManager is fetched once here and shared by every later step.
     */
    public CredentialSignInHandler(AppCompatBase activity, int requestCode, IdpResponse response) {
        this.activity = Preconditions.checkNotNull(activity, "activity cannot be null");
        this.requestCode = requestCode;
        this.response = Preconditions.checkNotNull(response, "response cannot be null");
        sessionManager = SessionManager.getInstance(activity);
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (!task.isSuccessful()) {
            // The failure itself is logged by the caller's TaskFailureLogger
            activity.getDialogHolder().dismissDialog();
            return;
        }

        FirebaseUser user = task.getResult().getUser();
        Log.d(TAG, "Signed in with " + response.getProviderType() + " as " + user.getUid());
        // Stored before the Firestore read, so the uid stays saved even if that read fails.
        sessionManager.setUserId(user.getUid());

        // Captured for the first-sign-in write. It may be null, and is then written as null.
        final String fullName = user.getDisplayName();
        final DocumentReference userDocument = FirebaseFirestore.getInstance()
                .collection(Constants.COLLECTION_USERS.COLLECTION_NAME)
                .document(user.getUid());

        userDocument.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> getTask) {
                if (!getTask.isSuccessful()) {
                    // The failed task's exception is passed on to be logged.
                    onFailure(getTask.getException());
                    return;
                }

                DocumentSnapshot snapshot = getTask.getResult();
                if (snapshot.exists()) {
                    // A later sign-in keeps the first registration date
                    onRegDate(snapshot.getLong(Constants.COLLECTION_USERS.FIELD_REG_DATE));
                    return;
                }

                // First sign-in
                final long now = System.currentTimeMillis();
                Map<String, Object> fields = new HashMap<>();
                fields.put(Constants.COLLECTION_USERS.FIELD_FULL_NAME, fullName);
                fields.put(Constants.COLLECTION_USERS.FIELD_REG_DATE, now);

                // set writes the whole document and runs only when none exists. For example, a
                // first sign-in at time t stores the full name and t.
                userDocument.set(fields).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> setTask) {
                        if (setTask.isSuccessful()) {
                            // Uses the same now that was written, so the session and the document
                            // hold the same date.
                            onRegDate(now);
                        } else {
                            onFailure(setTask.getException());
                        }
                    }
                });
            }
        });
    }

    /**
     * The date is saved before the result is delivered, so it is already in SessionManager when
     * the activity gets RESULT_OK.
     */
    private void onRegDate(long regDate) {
        sessionManager.setRegDate(regDate);
        activity.getDialogHolder().dismissDialog();
        // Calls the activity's method directly with a null Intent, using the requestCode given to
        // the constructor.
        activity.onActivityResult(requestCode, Activity.RESULT_OK, null);
    }

    private void onFailure(Exception e) {
        Log.w(TAG, "Reading or writing the user's document failed", e);
        // Unlike onRegDate, nothing is delivered to the activity.
        activity.getDialogHolder().dismissDialog();
    }
}
