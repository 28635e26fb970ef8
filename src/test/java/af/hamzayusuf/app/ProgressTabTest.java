/*
 * Robolectric tests of the Progress tab in MainActivity. Courses are put in progress on the server
 * with addToProgress, then the activity is built, the tab is selected through the bottom
 * navigation, and each test waits for the expected number of rows. The tests tap rows to see which
 * activity opens. They also walk the options sheet's remove flow through its confirmation dialog
 * and check the server's getProgress answer. One test holds the Volley queue stopped while the
 * screen pauses, stops and saves its state, and another sends a GET request built by Requester
 * through the shared queue.
 */
package af.hamzayusuf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.MainActivity;
import af.hamzayusuf.app.activities.PlayVideoActivity;
import af.hamzayusuf.app.activities.ReadBookActivity;
import af.hamzayusuf.app.json.Requester;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.network.ServerConnections;
import af.hamzayusuf.app.network.VolleySingleton;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProgressTabTest {

    private static final String USER = "user-1";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView courses;

    @Before
    public void setUp() {
        TestSupport.freshState();
        TestSupport.signIn(USER, System.currentTimeMillis());
    }

    private static void addToProgress(String courseId) {
        // The same call as in PlayVideoTest, with courseDetails sent as a JSON string.
        TestSupport.post("addToProgress", "userId", USER, "courseId", courseId, "courseDetails", "{\"progress\":\"1\"}");
    }

    private void openProgressTab(int rows) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_progress);
        courses = main.findViewById(R.id.rvProgressCourses);
        // getChildCount counts rows that are laid out, so this waits until the rows are on screen,
        // not just in the adapter.
        TestSupport.waitFor(rows + " courses in progress", () -> courses.getChildCount() == rows);
    }

    private Intent tap(String subject) {
        for (int i = 0; i < courses.getChildCount(); i++) {
            // Clicks each row whose text begins with the subject plus a newline, so the whole
            // first line must match.
            if (TestSupport.shownText(courses.getChildAt(i)).startsWith(subject + "\n")) courses.getChildAt(i).performClick();
        }
        TestSupport.waitFor("the course", () -> shadowOf(main).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so the next tap's wait sees only
        // the activity that tap starts.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the first course's options sheet and taps its remove entry; the sheet. */
    private Dialog tapRemoveInTheOptionsSheet() {
        courses.getChildAt(0).findViewById(R.id.ivOptionsMenu).performClick();
        TestSupport.waitFor("the options sheet", () -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The remove entry opens the confirmation AlertDialog, which becomes the latest dialog;
        // the sheet is returned so tests can check that it closes.
        sheet.findViewById(R.id.layout_remove_progress).performClick();
        return sheet;
    }

    private static JSONArray progress() throws Exception {
        return TestSupport.post("getProgress", "userId", USER).getJSONArray("courses");
    }

    @Test
    public void listsTheCoursesInProgressAndATapOpensThePlayerOrTheReader() throws Exception {
        addToProgress("101");
        addToProgress("301");
        openProgressTab(2);
        String shown = TestSupport.shownText(courses);
        assertTrue(shown, shown.contains("A Short Book of Logic Puzzles\nDaniel Hughes\n3\n"));
        assertTrue(shown, shown.contains("Foundations of Logic\nAmina Rahman\n35\n"));

        Intent reader = tap("A Short Book of Logic Puzzles");
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("301", ((Course) reader.getParcelableExtra("course")).getCourseId());
        Intent player = tap("Foundations of Logic");
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        Course course = player.getParcelableExtra("course");
        assertEquals("101", course.getCourseId());
        assertTrue(course.isProgress());
    }

    @Test
    public void removeAsksForConfirmationThenDeletesAndRefreshesTheTab() throws Exception {
        addToProgress("102");
        openProgressTab(1);

        Dialog sheet = tapRemoveInTheOptionsSheet();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView question = confirm.findViewById(android.R.id.message);
        assertEquals("Remove this course from your progress? Your place in its lessons will be lost.", question.getText().toString());
        // Cancelling closes the sheet and leaves the course on the server.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the sheet to close", () -> !sheet.isShowing());
        assertEquals(1, progress().length());

        Dialog sheetAgain = tapRemoveInTheOptionsSheet();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the emptied tab", () -> courses.getChildCount() == 0);
        assertFalse(sheetAgain.isShowing());
        assertEquals(0, progress().length());
        // The list's grandparent is the tab's page, which holds the no-item layout.
        View page = (View) courses.getParent().getParent();
        assertEquals("You have no courses in progress\n", TestSupport.shownText(page.findViewById(R.id.layoutNoItem)));
    }

    @Test
    public void theScreenGoingOffWhileARemovalIsPendingLeavesNoProgressDialogBehind() throws Exception {
        addToProgress("102");
        openProgressTab(1);
        tapRemoveInTheOptionsSheet();
        // The answer is held back, as on a slow network, until the screen is off.
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        // A stopped queue keeps the removal request unsent until start is called.
        queue.stop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the progress dialog", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progressDialog = ShadowDialog.getLatestDialog();

        // Android 9 and later save the state when the screen turns off
        controller.pause().stop().saveInstanceState(new Bundle());
        // The answer arrives while the activity is stopped; the adapter's count drops to 0 even
        // then, but rows only leave the screen after the resume.
        queue.start();
        TestSupport.waitFor("the removal and the tab's refresh", () -> courses.getAdapter().getItemCount() == 0);
        controller.restart().start().resume();
        TestSupport.waitFor("the emptied tab", () -> courses.getChildCount() == 0);
        // Neither the progress dialog nor the latest dialog may still be showing after the resume.
        assertFalse(progressDialog.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGetRequestSendsItsParametersOnTheUrl() throws Exception {
        addToProgress("102");
        String[] answer = new String[1];
        // The error listener is null; the single parameter map must end up on the URL, and the
        // answer must list the one course added.
        VolleySingleton.getInstance().getRequestQueue().add(Requester.createGETStringRequest(
                ServerConnections.URL_GET_PROGRESS_COURSES, response -> answer[0] = response, null,
                Collections.singletonMap("userId", USER)));
        TestSupport.waitFor("the answer", () -> answer[0] != null);
        assertEquals(1, new JSONObject(answer[0]).getJSONArray("courses").length());
    }
}
