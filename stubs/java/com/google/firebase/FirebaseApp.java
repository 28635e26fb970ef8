/* Stand-in for Firebase (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase;

import android.support.annotation.NonNull;

/**
 * The Firebase app; the stand-in has only the default one.
 */
public class FirebaseApp {

    private static final FirebaseApp DEFAULT = new FirebaseApp("[DEFAULT]");

    private final String name;

    private FirebaseApp(String name) {
        this.name = name;
    }

    @NonNull
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    @NonNull
    public static FirebaseApp getInstance(@NonNull String name) {
        if (!DEFAULT.name.equals(name)) {
            throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
        }
        return DEFAULT;
    }

    @NonNull
    public String getName() {
        return name;
    }
}
