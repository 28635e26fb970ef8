/*
 * Runs Google sign-in through Play services and reports the outcome to an IdpCallback. The
 * constructor builds a GoogleApiClient with the default sign-in options, and startLogin launches
 * the sign-in intent with RC_SIGN_IN. onActivityResult ignores every other request code, so the
 * host can forward all its results here. A successful result yields an IdpResponse with the
 * account's email and ID token, which ProviderUtils maps to a Google credential.
 */
package af.hamzayusuf.app.firebase_auth.provider;

import af.hamzayusuf.app.firebase_auth.AuthUI;
import af.hamzayusuf.app.firebase_auth.IdpResponse;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Google login through Play services' sign-in screen.
 */
public class GoogleProvider implements IdpProvider {

    private static final String TAG = "GoogleProvider";

    // Must differ from the request codes LoginActivity handles itself.
    private static final int RC_SIGN_IN = 20;

    private final AuthUI.IdpConfig idpConfig;
    private final GoogleApiClient googleApiClient;
    private IdpCallback idpCallback;

    public GoogleProvider(Activity activity, AuthUI.IdpConfig idpConfig) {
        this.idpConfig = idpConfig;
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
    }

    @Override
    public void setAuthenticationCallback(IdpCallback callback) {
        idpCallback = callback;
    }

    @Override
    public void startLogin(Activity activity) {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }

        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A null result or any unsuccessful status, including a user cancel, ends in onFailure.
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            idpCallback.onSuccess(new IdpResponse(idpConfig.getProviderId(), account.getEmail(),
                    account.getIdToken()));
        } else {
            Log.w(TAG, "Google sign in failed: " + (result == null ? "no result" : result.getStatus()));
            idpCallback.onFailure();
        }
    }
}
