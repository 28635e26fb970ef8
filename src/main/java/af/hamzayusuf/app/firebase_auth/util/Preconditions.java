/*
 * Static argument checks that return their input unchanged on success. On failure they throw with
 * a String.format message built from error and errorArgs. The private constructor prevents
 * instances.
 */
package af.hamzayusuf.app.firebase_auth.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StyleRes;

public final class Preconditions {

    private Preconditions() {
    }


    public static <T> T checkNotNull(T obj, String error, Object... errorArgs) {
        if (obj == null) {
            throw new NullPointerException(String.format(error, errorArgs));
        }
        return obj;
    }

    /**
     * An id that does not exist (NotFoundException) and an id of another resource type, such as a
     * layout, both become IllegalArgumentException with the same message.
     */
    @StyleRes
    public static int checkValidStyle(Context context, int styleId,
                                      String error, Object... errorArgs) {
        try {
            String resourceTypeName = context.getResources().getResourceTypeName(styleId);
            if (!"style".equals(resourceTypeName)) {
                throw new IllegalArgumentException(String.format(error, errorArgs));
            }
        } catch (Resources.NotFoundException e) {
            throw new IllegalArgumentException(String.format(error, errorArgs));
        }
        return styleId;
    }
}
