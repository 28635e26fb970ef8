/*
 * Logging helpers for Volley request errors, and a parser that takes the last path segment of a
 * URL.
 */
package af.hamzayusuf.app.utils;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class Utils {

    public static void printVolleyError(VolleyError error, String tag) {
        // NoConnectionError is tested here, before the NetworkError branch, because Volley makes
        // it a NetworkError subclass; it and TimeoutError both log under the timeout label. An
        // error of any other type logs no message line, but its stack trace is still printed
        // below.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            log(tag, "Timeout Error: " + error.getMessage());
        } else if (error instanceof AuthFailureError) {
            log(tag, "AuthFailure Error: " + error.getMessage());
        } else if (error instanceof ServerError) {
            log(tag, "Server Error: " + error.getMessage());

        } else if (error instanceof NetworkError) {
            log(tag, "Network Error: " + error.getMessage());
        } else if (error instanceof ParseError) {
            log(tag, "Parse Error: " + error.getMessage());

        }

        error.printStackTrace();
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);

    }

    public static String extractFileNameFromURL(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; for "a/b/c.mp4"
        // the index is 3, giving "c.mp4".
        int i = url.lastIndexOf('/');
        return url.substring(i + 1);

    }
}
