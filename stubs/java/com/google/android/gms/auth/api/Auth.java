/* Stand-in for Google Play services (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Entry points of the sign-in and credentials APIs.
 *
 * <p>The sign-in screen is an activity started for a result with the action
 * {@code "com.google.android.gms.auth.GOOGLE_SIGN_IN"}. A run or a test answers it as the
 * screen would: the chosen account as string extras "id", "email", "name" and "token"; no data
 * (or no "id"/"token") means the sign-in was cancelled.
 */
public final class Auth {

    public static final Api<Void> CREDENTIALS_API = new Api<>();

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new SignInApi();

    public static final CredentialsApi CredentialsApi = new CredentialsApiImpl();

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SUCCESS = 0;
    private static final int SIGN_IN_CANCELLED = 12501;

    private Auth() {
    }

    private static final class SignInApi implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            String id = data.getStringExtra("id");
            String token = data.getStringExtra("token");
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(token)) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("email"),
                    data.getStringExtra("name"), token);
            return new GoogleSignInResult(account, new Status(SUCCESS));
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(SUCCESS));
        }
    }

    private static final class CredentialsApiImpl implements CredentialsApi {

        @Override
        public PendingResult<Status> disableAutoSignIn(GoogleApiClient client) {
            return new PendingResult<>(new Status(SUCCESS));
        }

        @Override
        public PendingResult<Status> delete(GoogleApiClient client, Credential credential) {
            return new PendingResult<>(new Status(SUCCESS));
        }
    }
}
