/* Stand-in for Google Play services (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface CredentialsApi {

    PendingResult<Status> disableAutoSignIn(GoogleApiClient client);

    PendingResult<Status> delete(GoogleApiClient client, Credential credential);
}
