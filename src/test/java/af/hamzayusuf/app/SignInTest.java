/*
 * These Robolectric tests cover LoginActivity and what follows sign-in. signIn builds a new
 * sign-in screen, taps a provider, and answers the provider screen it started with RESULT_OK and
 * id, email, name and token extras. It then waits until MainActivity is started and returns that
 * intent. The checks read back SessionManager's user id and registration date and FirebaseAuth's
 * current user. The system property "play.services.status" is set by one test and cleared after
 * every test in tearDown.
 */
package af.hamzayusuf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.LoginActivity;
import af.hamzayusuf.app.activities.MainActivity;
import af.hamzayusuf.app.utils.SessionManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        TestSupport.freshState();
    }

    @After
    public void tearDown() {
        // System properties persist across tests in the same JVM, so the property is removed even
        // when a test fails.
        System.clearProperty("play.services.status");
    }

    @Test
    public void googleSignInOpensMainWithUserIdAndRegistrationDate() {
        // The time taken before sign-in bounds the stored registration date from below.
        long before = System.currentTimeMillis();
        signIn(R.id.linearLayoutLoginWithGoogle, newAccount());
        assertSignedInSince(before);
    }

    @Test
    public void facebookSignInOpensMainWithUserIdAndRegistrationDate() {
        long before = System.currentTimeMillis();
        signIn(R.id.linearLayoutLoginWithFacebook, newAccount());
        assertSignedInSince(before);
    }

    /**
     * The same account signs in twice. In between, Firebase and the session are signed out and the
     * local date is set to -1. After the clock has moved past the first date, a date newly made on
     * sign-in would differ, so equal values show that the first date is kept.
     */
    @Test
    public void aLaterSignInKeepsTheFirstRegistrationDate() {
        String account = newAccount();
        signIn(R.id.linearLayoutLoginWithGoogle, account);
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        long firstRegDate = session.getRegDate();
        String firstUserId = session.getUserId();

        // Later, on a device that has no date stored
        FirebaseAuth.getInstance().signOut();
        session.signOut();
        session.setRegDate(-1);
        TestSupport.waitFor("the clock to move on", () -> System.currentTimeMillis() > firstRegDate);
        signIn(R.id.linearLayoutLoginWithGoogle, account);

        assertEquals(firstUserId, session.getUserId());
        assertEquals(firstRegDate, session.getRegDate());
    }

    /**
     * Signing out from the More tab starts a new task with the sign-in screen and clears the user
     * id. A new sign-in screen then stays open, which shows the Firebase user is gone.
     */
    @Test
    public void signingOutFromTheMoreTabReturnsToSignInWithTheIdCleared() {
        Intent mainScreen = signIn(R.id.linearLayoutLoginWithGoogle, newAccount());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainScreen).setup().get();

        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_more);
        TestSupport.waitFor("the More page", () -> main.findViewById(R.id.textViewSignOut) != null);
        main.findViewById(R.id.textViewSignOut).performClick();
        // Idling runs the work the sign-out posted before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal exactly NEW_TASK | CLEAR_TASK, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("", SessionManager.getInstance(main).getUserId());

        // Signed out of Firebase too: the sign-in screen stays
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    /**
     * Only the session's id is cleared, while Firebase still has a user. A new sign-in screen must
     * go straight to the main screen and take its id from the Firebase uid.
     */
    @Test
    public void theSignInScreenOpensMainWhileAFirebaseUserIsSignedIn() {
        signIn(R.id.linearLayoutLoginWithGoogle, newAccount());
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        session.setUserId("");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertMainOpened(login);
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), session.getUserId());
    }

    @Test
    public void playServicesMissingShowsTheToastAndTheResolutionDialog() {
        System.setProperty("play.services.status", "1");
        // With the property set, setup must already show an alert dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        for (int id : new int[] {R.id.linearLayoutLoginWithGoogle, R.id.linearLayoutLoginWithFacebook}) {
            // Toasts are reset so that each tap's check sees only that tap's toast.
            ShadowToast.reset();
            login.findViewById(id).performClick();
            assertEquals(login.getString(R.string.play_services_not_available), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    /**
     * For each provider, a cancelled provider screen has to close the loading dialog. The sign-in
     * screen then stays open, starts nothing, and leaves the user id empty.
     */
    @Test
    public void aCancelledProviderScreenClosesTheLoadingDialogAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        for (int id : new int[] {R.id.linearLayoutLoginWithGoogle, R.id.linearLayoutLoginWithFacebook}) {
            login.findViewById(id).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            TestSupport.waitFor("the loading dialog to close", () -> !loading.isShowing());
        }
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", SessionManager.getInstance(login).getUserId());
    }

    @Test
    public void theProviderScreenAnswersTheSignInScreenAfterItIsRecreated() {
        for (int id : new int[] {R.id.linearLayoutLoginWithGoogle, R.id.linearLayoutLoginWithFacebook}) {
            // The state is reset for each provider so the second pass starts unsigned, like the
            // first.
            TestSupport.freshState();
            ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
            controller.get().findViewById(id).performClick();
            // The provider intent is taken from the first instance before recreate(). The result
            // is then delivered to the recreated instance, as after a rotation.
            Intent providerScreen = shadowOf(controller.get()).getNextStartedActivity();

            // Rotated while the provider's screen is open
            LoginActivity login = controller.recreate().get();
            String account = newAccount();
            shadowOf(login).receiveResult(providerScreen, Activity.RESULT_OK, new Intent()
                    .putExtra("id", account).putExtra("email", account + "@example.com")
                    .putExtra("name", "User " + account).putExtra("token", "token-" + account));
            TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
            assertMainOpened(login);
        }
    }

    @Test
    public void swipingBackFromMoreShowsTheToolbarAndSelectsThatTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                signIn(R.id.linearLayoutLoginWithGoogle, newAccount())).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_more);
        assertEquals(View.GONE, main.findViewById(R.id.toolbarMain).getVisibility());

        // A swipe ends in setCurrentItem
        ((ViewPager) main.findViewById(R.id.viewPagerMain)).setCurrentItem(2);

        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbarMain).getVisibility());
        assertEquals(R.id.navigation_accomplished, navigation.getSelectedItemId());
    }

    private static String newAccount() {
        // A random UUID gives each call an account the server has not seen.
        return UUID.randomUUID().toString();
    }

    /** Taps a provider on a new sign-in screen, answers its screen with the account; the next screen. */
    private static Intent signIn(int viewId, String account) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(viewId).performClick();
        // The dialog open right after the tap is the loading dialog, which assertSignedInSince
        // later expects to be closed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("id", account).putExtra("email", account + "@example.com")
                .putExtra("name", "User " + account).putExtra("token", "token-" + account));
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return assertMainOpened(login);
    }

    /** The session holds the Firebase user's id and a registration date of this sign-in. */
    private static void assertSignedInSince(long before) {
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), session.getUserId());
        assertFalse(session.getUserId().isEmpty());
        assertTrue(session.getRegDate() >= before && session.getRegDate() <= System.currentTimeMillis());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * This consumes the started intent, requires it to be MainActivity, and requires the sign-in
     * screen to be finishing, so it does not stay behind the main screen.
     */
    private static Intent assertMainOpened(LoginActivity login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return next;
    }
}
