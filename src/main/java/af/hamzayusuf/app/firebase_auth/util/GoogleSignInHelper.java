/*
 * Wraps three Play services calls as Task results: Google sign-out, turning off credential auto
 * sign-in, and deleting a saved credential. Each method makes a fresh TaskCompletionSource and
 * waits for the Task from getConnectedApiTask. Only on success does it issue its call on mClient,
 * whose result callback is a TaskResultCaptor built on that same source. The caller gets the
 * source's Task at once. Instances come only from getInstance, which prepares the client builder.
 */
package af.hamzayusuf.app.firebase_auth.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInHelper extends GoogleApiHelper {

    private GoogleSignInHelper(FragmentActivity fragmentActivity, GoogleApiClient.Builder builder) {
        super(fragmentActivity, builder);
    }

    /**
     * The builder registers the Credentials API and the Google Sign-In API with default sign-in
     * options, so all three operations share one client.
     */
    public static GoogleSignInHelper getInstance(FragmentActivity fragmentActivity) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(fragmentActivity)
                .addApi(Auth.CREDENTIALS_API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN);

        return new GoogleSignInHelper(fragmentActivity, builder);
    }

    public Task<Status> signOut() {
        final TaskCompletionSource<Status> statusTask = new TaskCompletionSource<>();
        getConnectedApiTask().addOnCompleteListener(new ExceptionForwarder<Bundle>(statusTask, new OnSuccessListener<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Auth.GoogleSignInApi.signOut(mClient).setResultCallback(new TaskResultCaptor<>(statusTask));
            }
        }));
        return statusTask.getTask();
    }

    /**
     * Same connect-then-call sequence as signOut, but calls disableAutoSignIn through the
     * Credentials API.
     */
    public Task<Status> disableAutoSignIn() {
        final TaskCompletionSource<Status> statusTask = new TaskCompletionSource<>();
        getConnectedApiTask().addOnCompleteListener(new ExceptionForwarder<Bundle>(statusTask, new OnSuccessListener<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Auth.CredentialsApi.disableAutoSignIn(mClient).setResultCallback(new TaskResultCaptor<>(statusTask));
            }
        }));
        return statusTask.getTask();
    }

    /**
     * credential is final because the anonymous listener reads it later, once the connection Task
     * succeeds.
     */
    public Task<Status> delete(final Credential credential) {
        final TaskCompletionSource<Status> statusTask = new TaskCompletionSource<>();
        getConnectedApiTask().addOnCompleteListener(new ExceptionForwarder<Bundle>(statusTask, new OnSuccessListener<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                Auth.CredentialsApi.delete(mClient, credential)
                        .setResultCallback(new TaskResultCaptor<>(statusTask));
            }
        }));
        return statusTask.getTask();
    }



}
