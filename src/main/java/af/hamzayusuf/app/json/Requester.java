package af.hamzayusuf.app.json;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Factory methods for Volley string requests with optional form parameters.
 */
public class Requester {
    /**
     * Only the first map passed is used, and any further maps are ignored. Passing none falls back
     * to the base StringRequest parameters.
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
     * Same parameter handling as createPOSTStringRequest, but sent with the GET method.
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
        };
    }
}
