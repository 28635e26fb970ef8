/* Stand-in for Firebase Firestore (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.firestore;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The database. The stand-in keeps documents in memory for the process, by path.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
