/*
 * Signs a user in with Google or Facebook and then opens MainActivity. onCreate skips the login
 * screen when FirebaseAuth already has a current user, copying its uid into SessionManager.
 * Otherwise the two layout buttons go through onClick to a login method that checks Play Services,
 * shows a loading dialog, creates the provider, stores it in currentProvider and starts it.
 * Results come back through onActivityResult, and a successful provider response is turned into a
 * credential for Firebase sign-in. resolvingError and the chosen provider's id are saved across
 * recreation so a pending result still reaches a provider.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;
import af.hamzayusuf.app.firebase_auth.AuthUI;
import af.hamzayusuf.app.firebase_auth.IdpResponse;
import af.hamzayusuf.app.firebase_auth.provider.FacebookProvider;
import af.hamzayusuf.app.firebase_auth.provider.GoogleProvider;
import af.hamzayusuf.app.firebase_auth.provider.IdpProvider;
import af.hamzayusuf.app.firebase_auth.provider.Provider;
import af.hamzayusuf.app.firebase_auth.provider.ProviderUtils;
import af.hamzayusuf.app.firebase_auth.ui.AppCompatBase;
import af.hamzayusuf.app.firebase_auth.ui.TaskFailureLogger;
import af.hamzayusuf.app.firebase_auth.ui.idp.CredentialSignInHandler;
import af.hamzayusuf.app.firebase_auth.util.PlayServicesHelper;
import af.hamzayusuf.app.utils.SessionManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;

public class LoginActivity
        extends AppCompatBase implements IdpProvider.IdpCallback, View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request code given to CredentialSignInHandler; onActivityResult treats a result with this
     * code, whatever its result code, as the end of login and opens MainActivity.
     */
    private static final int RC_ACCOUNT_LINK = 3;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    private static final String STATE_PROVIDER_ID = "provider_id";

    /**
     * Request code for the Play Services resolution; its result clears resolvingError.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1005;

    /**
     * True while a Play Services resolution is pending, so onStart and the login methods start no
     * second one; set in makeGooglePlayServicesAvailable, cleared on cancel or on the
     * REQUEST_RESOLVE_ERROR result.
     */
    private boolean resolvingError;

    /**
     * Provider of the latest login attempt; onActivityResult hands it every result whose request
     * code is neither RC_ACCOUNT_LINK nor REQUEST_RESOLVE_ERROR.
     */
    private Provider currentProvider;

    // Views
    private LinearLayout linearLayoutLoginWithFacebook;

    private LinearLayout linearLayoutLoginWithGoogle;

    private SessionManager sessionManager;

    private FirebaseFirestore firebaseFirestore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set layout for login activity
        setContentView(R.layout.activity_login);

        firebaseFirestore = FirebaseFirestore.getInstance();
        sessionManager = SessionManager.getInstance(LoginActivity.this);

        // Restore instance variables from previous state
        if (savedInstanceState != null) {
            resolvingError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);

            // The chosen provider's sign-in screen may still answer this instance
            String providerId = savedInstanceState.getString(STATE_PROVIDER_ID);
            if (providerId != null) {
                // Any saved id other than Google's is rebuilt as Facebook, which matches
                // onSaveInstanceState writing only these two ids. The new provider starts with no
                // state of its own and needs the callback set again.
                AuthUI.IdpConfig idpConfig = new AuthUI.IdpConfig.Builder(providerId).build();
                IdpProvider idpProvider = providerId.equals(GoogleAuthProvider.PROVIDER_ID)
                        ? new GoogleProvider(LoginActivity.this, idpConfig)
                        : new FacebookProvider(idpConfig, R.style.AppTheme);
                idpProvider.setAuthenticationCallback(this);
                currentProvider = idpProvider;
            }
        }

        // Get views
        linearLayoutLoginWithFacebook
                = (LinearLayout) findViewById(R.id.linearLayoutLoginWithFacebook);
        linearLayoutLoginWithGoogle
                = (LinearLayout) findViewById(R.id.linearLayoutLoginWithGoogle);

        // Check if the user is already logged in
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser != null) {
            String userId = firebaseUser.getUid();
            Log.d(TAG, "userId " + userId + " " + sessionManager.getUserId());

            // The stored id is replaced only when it differs, for example when a different account
            // is now signed in.
            if (!sessionManager.getUserId().equals(userId)) {
                sessionManager.setUserId(userId);
            }

            startMainActivity();
            // Finishing keeps the login screen out of the back stack, so Back in MainActivity does
            // not return here.
            finish();
        } else {
            // Click listeners are attached only when nobody is signed in, since otherwise this
            // activity has already finished.
            linearLayoutLoginWithFacebook.setOnClickListener(this);
            linearLayoutLoginWithGoogle.setOnClickListener(this);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Skipped while a resolution is pending, so coming back to this activity from that
        // resolution does not start another one.
        if (!resolvingError) {
            // Make sure that the correct version of google play services are available to access
            // authentication features
            if (!makeGooglePlayServicesAvailable()) {
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutLoginWithFacebook:
                loginWithFacebook();
                break;
            case R.id.linearLayoutLoginWithGoogle:
                loginWithGoogle();
                break;
        }
    }

    private void loginWithGoogle() {
        if (!PlayServicesHelper.isPlayServicesAvailable(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, R.string.play_services_not_available, Toast.LENGTH_LONG)
                    .show();

            // A resolution is requested only if none is pending; the toast is shown either way.
            if (!resolvingError)
                makeGooglePlayServicesAvailable();

            return;
        }

        // Show progress dialog
        getDialogHolder().showLoadingDialog(R.string.fui_progress_dialog_loading);

        // Configuration
        AuthUI.IdpConfig idpConfig = new AuthUI.IdpConfig.Builder(GoogleAuthProvider.PROVIDER_ID).build();

        // Create the provider
        final GoogleProvider googleProvider = new GoogleProvider(LoginActivity.this, idpConfig);

        // Start login
        currentProvider = googleProvider;
        // currentProvider is assigned before startLogin so onActivityResult can route the
        // provider's result to it.
        googleProvider.startLogin(LoginActivity.this);
        googleProvider.setAuthenticationCallback(this);
    }

    private void loginWithFacebook() {
        // The Facebook login is gated on Play Services in the same way as Google's.
        if (!PlayServicesHelper.isPlayServicesAvailable(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, R.string.play_services_not_available, Toast.LENGTH_LONG).show();

            if (!resolvingError)
                makeGooglePlayServicesAvailable();

            return;
        }

        // Show progress dialog
        getDialogHolder().showLoadingDialog(R.string.fui_progress_dialog_loading);

        // Configuration
        AuthUI.IdpConfig idpConfig = new AuthUI.IdpConfig.Builder(FacebookAuthProvider.PROVIDER_ID).build();

        // Create provider
        final FacebookProvider facebookProvider = new FacebookProvider(idpConfig, R.style.AppTheme);

        // Start login
        currentProvider = facebookProvider;
        facebookProvider.startLogin(LoginActivity.this);
        facebookProvider.setAuthenticationCallback(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code other than these two is assumed to belong to the provider of the last
        // login click. currentProvider is assigned in the login methods and rebuilt in onCreate.
        switch (requestCode) {
            case RC_ACCOUNT_LINK:
                // Returning from the account-link flow always leads on to MainActivity, and this
                // screen closes.
                startMainActivity();
                finish();
                break;
            case REQUEST_RESOLVE_ERROR:
                // Cleared for any result code, so the next onStart checks Play Services again.
                resolvingError = false;
                break;
            default:
                currentProvider.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onSuccess(final IdpResponse idpResponse) {
        // The provider's response becomes a Firebase credential; CredentialSignInHandler receives
        // RC_ACCOUNT_LINK, and a result with that code is handled above by opening MainActivity.
        // The failure listener only logs.
        AuthCredential authCredential = ProviderUtils.getAuthCredential(idpResponse);

        getAuthHelper().getFirebaseAuth()
                .signInWithCredential(authCredential)
                .addOnCompleteListener(new CredentialSignInHandler(this, RC_ACCOUNT_LINK, idpResponse))
                .addOnFailureListener(new TaskFailureLogger(
                        TAG, "Firebase sign in with credential " + authCredential.getProvider()
                        + " unsuccessful. Visit https://console.firebase.google.com"
                        + " to enable it."));
    }

    @Override
    public void onFailure() {
        // Only the loading dialog is closed; the user stays here and can tap a button again.
        getDialogHolder().dismissDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_RESOLVING_ERROR, resolvingError);
        // Only the provider type is saved, not its state; onCreate builds a fresh provider from
        // this id. Nothing is written when no login was started.
        if (currentProvider != null)
            outState.putString(STATE_PROVIDER_ID,
                    currentProvider instanceof GoogleProvider ? GoogleAuthProvider.PROVIDER_ID : FacebookAuthProvider.PROVIDER_ID);
    }

    private void startMainActivity() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Builds an Intent that opens this screen from any context.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    /**
     * Returns true when Play Services can be used. Otherwise PlayServicesHelper is asked to
     * resolve it under REQUEST_RESOLVE_ERROR and resolvingError is set, blocking further attempts
     * until the dialog is cancelled or the result arrives.
     */
    private boolean makeGooglePlayServicesAvailable() {
        // Check if google play services is available
        boolean isPlayServicesAvailable
                = PlayServicesHelper.makePlayServicesAvailable(this, REQUEST_RESOLVE_ERROR,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        resolvingError = false;
                    }
                });

        if (!isPlayServicesAvailable)
            resolvingError = true;

        return isPlayServicesAvailable;
    }
}
