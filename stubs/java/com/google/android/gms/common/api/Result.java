/* Stand-in for Google Play services (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
