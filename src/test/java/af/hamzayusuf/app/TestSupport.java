package af.hamzayusuf.app;

import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.network.VolleySingleton;
import af.hamzayusuf.app.server.CourseServer;
import af.hamzayusuf.app.utils.SessionManager;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** What the tests share: the replacement server, a clean session, and waiting for answers. */
public final class TestSupport {

    private static CourseServer server;

    private TestSupport() {
    }

    /**
     * Starts the replacement server once for the JVM, points the app at it, and forgets the state
     * that the server and the app's singletons kept from an earlier test.
     */
    public static CourseServer freshState() {
        if (server == null) {
            try {
                server = CourseServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("server.url", server.baseUrl());
        }
        server.reset();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        // The app's singletons outlive a test. Volley's queue must go too: Robolectric drops the
        // answers still queued on the main looper, and the queue would hold back every later
        // request to the same URL until they were delivered.
        dropSingleton(SessionManager.class, "sessionManager");
        VolleySingleton volley = (VolleySingleton) dropSingleton(VolleySingleton.class, "instance");
        if (volley != null) {
            volley.getRequestQueue().stop();
        }
        return server;
    }

    private static Object dropSingleton(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            Object instance = field.get(null);
            field.set(null, null);
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the step while the replacement server is stopped, so that the app's requests fail as
     * when the server can't be reached; then starts the server again on the same port.
     */
    public static void whileServerDown(Runnable step) {
        int port = java.net.URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            step.run();
        } finally {
            try {
                server = CourseServer.start(port);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Leaves the session as the sign-in handler does. */
    public static SessionManager signIn(String userId, long regDate) {
        SessionManager sessionManager = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        sessionManager.setUserId(userId);
        sessionManager.setRegDate(regDate);
        return sessionManager;
    }

    /** Posts form fields (name, value, name, value...) to the replacement server's endpoint; its JSON answer. */
    public static JSONObject post(String endpoint, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "api/" + endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the screen whose request is out, lets the server's answer come, and goes back to it. */
    public static void awayUntilAnswered(ActivityController<?> screen, String endpoint) {
        boolean[] answered = new boolean[1];
        VolleySingleton.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> answered[0] |= request.getUrl().endsWith(endpoint));
        screen.stop();
        waitFor("the answer", () -> answered[0]);
        screen.restart().start().resume().visible();
    }

    /** Runs the main looper, where Volley and the stand-ins answer, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records where the list is told of inserted rows, as "start+count", from now on. */
    public static List<String> inserts(RecyclerView list) {
        List<String> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        return inserted;
    }

    /** The text of the shown TextViews under the view, one line each. */
    public static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
