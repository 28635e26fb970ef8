/* Stand-in for Google Play services (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built with; O is the type of its options.
 */
public final class Api<O> {
}
