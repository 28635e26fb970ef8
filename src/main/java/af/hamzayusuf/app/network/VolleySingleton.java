/*
 * Lazily creates one Volley RequestQueue for the whole app on the first getInstance call and
 * returns the same holder afterwards. The queue is built on the application context rather than an
 * activity.
 */
package af.hamzayusuf.app.network;

import af.hamzayusuf.app.application.ZaytunaApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private RequestQueue requestQueue;

    private VolleySingleton() {
        // Needs ZaytunaApplication.onCreate to have run, because getMyApp returns null before
        // that.
        requestQueue = Volley.newRequestQueue(ZaytunaApplication.getMyApp());
    }

    /**
     * Synchronized, so two threads calling at the same time cannot each build a queue.
     */
    public static synchronized VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
