/* Stand-in for Firebase Firestore (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.firestore;

import android.support.annotation.NonNull;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
