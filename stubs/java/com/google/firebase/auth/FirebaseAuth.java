/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Firebase sign-in. The signed-in user is kept in memory for the process, until signOut.
 */
public class FirebaseAuth {

    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    @NonNull
    public static synchronized FirebaseAuth getInstance(@NonNull FirebaseApp app) {
        FirebaseAuth auth = INSTANCES.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth();
            INSTANCES.put(app.getName(), auth);
        }
        return auth;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Checks the credential's token with its provider and signs in the provider's account. The
     * uid depends only on the provider and the account id, so the same account gets the same uid.
     */
    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        ProviderUserInfo account = credential.checkWithProvider();
        if (account == null) {
            source.setException(new IllegalArgumentException(
                    "The supplied auth credential is malformed or has expired."));
            return source.getTask();
        }

        String uid = UUID.nameUUIDFromBytes((account.providerId + ":" + account.uid)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, account.email, account.displayName,
                Collections.singletonList(account));
        source.setResult(new AuthResult(currentUser));
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }
}
