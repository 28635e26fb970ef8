/*
 * Starts a fresh replacement server, builds the launcher activity under Robolectric and prints its
 * shown text. It prints the splash progress at each new 25 percent step until the splash starts an
 * activity, then builds each started activity from its intent and prints its screen until one
 * starts none.
 */
package af.hamzayusuf.app.server;

import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.TestSupport;
import af.hamzayusuf.app.activities.SplashScreenActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: starts the replacement server, launches the launcher activity under
 * Robolectric, follows each activity that the app opens and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        CourseServer server = TestSupport.freshState();
        System.out.println("Replacement course server at " + server.baseUrl());

        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(activity);
        ProgressBar progressBar = findProgressBar(activity.getWindow().getDecorView());
        int shown = -1;
        final Activity splash = activity;
        while (shadowOf(splash).peekNextStartedActivity() == null) {
            TestSupport.waitFor("progress", () -> progressBar == null
                    || progressBar.getProgress() >= 100 || shadowOf(splash).peekNextStartedActivity() != null
                    || progressBar.getProgress() / 25 > 0 && progressBar.getProgress() % 25 == 0);
            if (progressBar != null && progressBar.getProgress() / 25 != shown / 25) {
                shown = progressBar.getProgress();
                System.out.println("  progress " + shown + "%");
            }
        }
        while (true) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            TestSupport.waitFor("the screen", () -> true);
            show(activity);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String line : TestSupport.shownText(activity.getWindow().getDecorView()).split("\n")) {
            if (!line.isEmpty()) {
                System.out.println("  " + line);
            }
        }
    }

    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ProgressBar found = findProgressBar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
