/* Stand-in for Google Play services Tasks (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
