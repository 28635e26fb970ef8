/*
 * Checks app start under Robolectric. It begins from the clean shared state that TestSupport
 * gives. The splash runs until its worker finishes it, its progress bar is checked, and its next
 * started activity must be the sign-in screen. That screen is then built from the same intent and
 * must have click handlers on both sign-in rows.
 */
package af.hamzayusuf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.LoginActivity;
import af.hamzayusuf.app.activities.SplashScreenActivity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshState();
    }

    @Test
    public void splashFillsItsProgressThenOpensTheSignInScreen() {
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        ProgressBar progressBar = splash.get().findViewById(R.id.progressBarLoading);

        // The splash's worker thread opens the sign-in screen, then finishes the splash.
        TestSupport.waitFor("the splash to finish", () -> splash.get().isFinishing());
        // Runs whatever is still queued on the main looper, so the bar's last update has landed
        // before its progress is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The ints are compared as doubles with a delta of 1, so a progress of 99 also passes.
        assertEquals(100, progressBar.getProgress(), 1);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.linearLayoutLoginWithGoogle).hasOnClickListeners());
        assertTrue(login.findViewById(R.id.linearLayoutLoginWithFacebook).hasOnClickListeners());
        // Null means that building and showing the sign-in screen started no further activity by
        // itself.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
