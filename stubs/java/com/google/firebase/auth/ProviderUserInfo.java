/* Stand-in for Firebase Auth (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.firebase.auth;

/**
 * A user's account at an identity provider, as the provider reports it for a token.
 */
final class ProviderUserInfo implements UserInfo {

    final String providerId;
    final String uid;
    final String email;
    final String displayName;

    ProviderUserInfo(String providerId, String uid, String email, String displayName) {
        this.providerId = providerId;
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }
}
