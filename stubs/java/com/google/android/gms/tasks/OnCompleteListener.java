/* Stand-in for Google Play services Tasks (a sign-in service, not rebuilt): only the members this app calls. */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
