/* Stand-in for Firebase Firestore (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.firestore;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        Map<String, Object> data = firestore.documents.get(path);
        source.setResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
        return source.getTask();
    }

    /**
     * Replaces the document with the given fields (a Map in this stand-in).
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Task<Void> set(@NonNull Object data) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        firestore.documents.put(path, new HashMap<>((Map<String, Object>) data));
        source.setResult(null);
        return source.getTask();
    }
}
