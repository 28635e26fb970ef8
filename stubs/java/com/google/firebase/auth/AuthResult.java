/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
