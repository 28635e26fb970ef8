/*
 * Builds Volley StringRequests that carry optional string parameters taken from a trailing varargs
 * map, of which only the first is used. The POST variant supplies them as the form body through
 * getParams. The GET variant also appends them to the URL's query in getUrl. The requests only
 * take effect once a caller adds them to a Volley RequestQueue.
 */
package af.hamzayusuf.app.json;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class Requester {
    /**
     * With no map passed, the request falls back to Volley's default parameters; maps after the
     * first are ignored.
     */
    public static StringRequest createPOSTStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, final Map<String, String>... input ) {
        return new StringRequest(Request.Method.POST, url, listener, errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (input != null && input.length > 0) {
                    return input[0];
                }
                return super.getParams();
            }
        };
    }

    /**
     * Same parameter handling as createPOSTStringRequest, but sent with the GET method, so the
     * parameters go on the URL's query: Volley sends getParams only in a POST or PUT body.
     */
    public static StringRequest createGETStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, final Map<String, String>... input) {
        return new StringRequest(Request.Method.GET, url, listener, errorListener){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (input != null && input.length > 0) {
                    return input[0];
                }
                return super.getParams();
            }

            @Override
            public String getUrl() {
                // Each call rebuilds the URL from super.getUrl, so repeated calls never append the
                // parameters twice.
                if (input == null || input.length == 0 || input[0] == null) {
                    return super.getUrl();
                }
                StringBuilder url = new StringBuilder(super.getUrl());
                try {
                    for (Map.Entry<String, String> entry : input[0].entrySet()) {
                        url.append(url.indexOf("?") < 0 ? '?' : '&')
                                .append(URLEncoder.encode(entry.getKey(), getParamsEncoding())).append('=')
                                .append(URLEncoder.encode(entry.getValue(), getParamsEncoding()));
                    }
                } catch (UnsupportedEncodingException e) {
                    // getUrl cannot declare a checked exception, so the encoding failure is
                    // rethrown unchecked.
                    throw new RuntimeException("Encoding not supported: " + getParamsEncoding(), e);
                }
                return url.toString();
            }
        };
    }
}
