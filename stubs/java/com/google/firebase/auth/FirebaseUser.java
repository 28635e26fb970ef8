/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;
    private final List<? extends UserInfo> providerData;

    /**
     * Only this package's FirebaseAuth can make users here, while the library's FirebaseUser is
     * abstract.
     */
    FirebaseUser(String uid, String email, String displayName, List<? extends UserInfo> providerData) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
        this.providerData = providerData;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", email=" + email + "}";
    }
}
