/*
 * These Robolectric tests drive ReadBookActivity, the PDF lesson reader, against the server
 * reached through TestSupport.post. They check both what the screen shows and what the server
 * holds afterwards. Each test puts a course in USER's progress with courseInProgress, takes the
 * Course as Parser.parseProgressCourses builds it, and opens the reader with open, sometimes with
 * a lesson index. Saving is seen two ways: watchAnswers counts the reader's own answer broadcasts,
 * and watch and lastPlace read the server's records back. Loading and saving run asynchronously,
 * so every check polls with waitFor instead of assuming an order.
 */
package af.hamzayusuf.app;

import static af.hamzayusuf.app.TestSupport.post;
import static af.hamzayusuf.app.TestSupport.shownText;
import static af.hamzayusuf.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.CertificateViewerActivity;
import af.hamzayusuf.app.activities.ReadBookActivity;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.utils.SessionManager;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadBookTest {
    /**
     * The same id signs in and goes into every server request, so the records the tests read back
     * belong to the session the reader uses.
     */
    private static final String USER = "reader-7";

    private Application app;
    /** Answers to the reader's setWatch requests, counted from its own broadcasts. */
    private int watchAnswers;

    /**
     * JUnit creates a new instance for each test, so watchAnswers starts at zero every time. The
     * receiver is registered before any reader opens, so it sees every answer.
     */
    @Before
    public void setUp() {
        TestSupport.freshState();
        TestSupport.signIn(USER, 1700000000000L);
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the presence of "success" is checked, not its value, so each answer counts
                // whether it reports success or not. Other broadcasts on the same action are
                // ignored.
                if (intent.hasExtra("success")) watchAnswers++;
            }
        }, new IntentFilter("edu.zaytuna.app.updateWatchedVideo"));
    }

    /**
     * A course with two lessons of five pages each is used. Reaching page index 4 (page 5 of 5)
     * completes a lesson at 100%. Completing the last one brings the congratulation dialog, and
     * its positive button leads to the certificate.
     */
    @Test
    public void readingEveryLessonPastEightyPercentAccomplishesTheCourseAndOffersTheCertificate() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The index -1 leaves out currentIndex, so the reader chooses the lesson itself; here that
        // is the first.
        ReadBookActivity reader = open(courseInProgress("303"), -1).get();
        PDFView pdf = reader.findViewById(R.id.pdfView);
        // A page count of 5 shows the lesson file was downloaded and loaded. The file is stored as
        // courseId-lessonNumber under the ZAYTUNA external files directory.
        waitFor("the first lesson's PDF", () -> pdf.getPageCount() == 5);
        assertTrue(new File(reader.getExternalFilesDir(ReadBookActivity.ZAYTUNA), "303-01").exists());

        pdf.jumpTo(4, true);
        waitFor("the first lesson saved", () -> watchAnswers == 1);
        // The page is stored in the "millisecond" field, so index 4 reads as "page 5". Page 5 of 5
        // gives 100% and completed true.
        assertEquals("303-01 page 5 completed true 100%", watch("303", 0));

        // Row 0 is the course details row, so position 2 is the second lesson.
        tapLesson(reader, 2);
        // The count reaching 2 shows that one more save was answered after the tap. Page 0 with
        // five pages shows the new lesson loaded from the start.
        waitFor("the second lesson's PDF", () -> watchAnswers == 2 && pdf.getCurrentPage() == 0 && pdf.getPageCount() == 5);
        assertTrue(new File(reader.getExternalFilesDir(ReadBookActivity.ZAYTUNA), "303-02").exists());
        pdf.jumpTo(4, true);

        waitFor("the congratulation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog congrats = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(congrats.isShowing());
        // Both lessons now have a record on the server, and the course is listed as accomplished.
        assertEquals(2, watches("303").length());
        JSONArray accomplished = post("getAccomplished", "userId", USER).getJSONArray("courses");
        assertEquals("303", accomplished.getJSONObject(0).getString("id"));
        assertTrue(accomplished.getJSONObject(0).getBoolean("isAccomplished"));

        congrats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the certificate screen", () -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(CertificateViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("303", ((Course) next.getParcelableExtra("course")).getCourseId());
    }

    /**
     * Opening with index 1 shows the second lesson, 302-02. Leaving at page index 3 (page 4 of 5,
     * 80%, not completed) must be saved on pause/stop and restored on the next open.
     */
    @Test
    public void leavingSavesThePageAndTheCourseReopensAtIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ReadBookActivity> first = open(courseInProgress("302"), 1);
        PDFView pdf = first.get().findViewById(R.id.pdfView);
        waitFor("the lesson passed in", () -> pdf.getPageCount() == 5);
        pdf.jumpTo(3, true);
        // No save comes from the jump itself here, so the single answer awaited below comes from
        // pause and stop.
        first.pause().stop();
        waitFor("the page saved", () -> watchAnswers == 1 && lastPlace().equals("302-02 page 4"));
        assertEquals("302-02 page 4 completed false 80%", watch("302", 0));

        // The course is fetched again so that the Course given to the reader carries the place the
        // server saved. Without an index, the reader resumes at zero-based page 3.
        ReadBookActivity again = open(progressCourse("302"), -1).get();
        PDFView reopened = again.findViewById(R.id.pdfView);
        waitFor("the saved page", () -> reopened.getPageCount() == 5);
        assertEquals(3, reopened.getCurrentPage());
    }

    /**
     * The fixed 360x800 dp screen limits how many rows are laid out, so the next page loads only
     * after scrolling.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void scrollingToTheEndOfTheLessonsAddsTheNextPageAfterThem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReadBookActivity reader = open(courseInProgress("302"), -1).get();
        RecyclerView lessons = reader.findViewById(R.id.rvVideos1);
        // 33 lessons: the details row, a page of 30 and the status row
        waitFor("the first page", () -> lessons.getAdapter().getItemCount() == 32);
        // Insert events are recorded from here on, so the first page's load is not among them.
        List<String> inserted = TestSupport.inserts(lessons);
        // Position 31 is the status row after 30 lessons. Reaching it asks for the rest, which is
        // 33 - 30 = 3 lessons.
        lessons.scrollToPosition(31);
        waitFor("the next page", () -> !inserted.isEmpty());
        assertEquals("[31+3]", inserted.toString());
        // After the insert, rows 1 to 33 are lessons and row 34 is the status row, so lesson 33
        // sits at position 33.
        lessons.scrollToPosition(34);
        waitFor("the last rows", () -> lessons.findViewHolderForAdapterPosition(34) != null);
        assertTrue(shownText(lessons.findViewHolderForAdapterPosition(33).itemView).startsWith("Letter 33\n"));
        assertEquals("End of the list\n", shownText(lessons.findViewHolderForAdapterPosition(34).itemView));
    }

    /**
     * Here no permission is granted, unlike the other tests, so the reader has to ask for storage
     * access. The test answers the request itself with a denial.
     */
    @Test
    public void deniedStoragePermissionGivesItsToastAndDownloadsNothing() throws Exception {
        ReadBookActivity reader = open(courseInProgress("301"), -1).get();
        waitFor("the permission request", () -> shadowOf(reader).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(reader).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        reader.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(reader.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast());
        // After the denial, no lesson file exists and the PDF view has no pages.
        assertFalse(new File(reader.getExternalFilesDir(ReadBookActivity.ZAYTUNA), "301-01").exists());
        assertEquals(0, ((PDFView) reader.findViewById(R.id.pdfView)).getPageCount());
    }

    /**
     * The first open of the reader expands the lesson drawer and records that in SessionManager. A
     * later open leaves the drawer collapsed.
     */
    @Test
    public void theLessonDrawerExpandsByItselfTheFirstTimeOnly() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Course course = courseInProgress("301");
        ReadBookActivity first = open(course, -1).get();
        waitFor("the drawer expanded", () -> ((ExpandableRelativeLayout) first.findViewById(R.id.mainExpandableLayout)).isExpanded());
        assertTrue(SessionManager.getInstance(app).isDrawerShown());

        ReadBookActivity second = open(course, -1).get();
        // Waiting for the lessons makes sure the collapsed state is checked after loading, when an
        // expansion would already have happened.
        waitFor("the lessons", () -> ((RecyclerView) second.findViewById(R.id.rvVideos1)).getAdapter().getItemCount() == 5);
        assertFalse(((ExpandableRelativeLayout) second.findViewById(R.id.mainExpandableLayout)).isExpanded());
    }

    /**
     * The details row offers removal while the course is in progress. The removal takes a
     * confirmation dialog. After it, the row switches to offering the add action, which puts the
     * course back.
     */
    @Test
    public void theCourseIsRemovedFromProgressAfterTheConfirmationAndAddedAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReadBookActivity reader = open(courseInProgress("301"), -1).get();
        RecyclerView lessons = reader.findViewById(R.id.rvVideos1);
        waitFor("the lessons", () -> lessons.getAdapter().getItemCount() == 5 && lessons.findViewHolderForAdapterPosition(0) != null);
        View details = lessons.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutRemoveProgress).getVisibility());

        details.findViewById(R.id.layoutRemoveProgress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the server's empty list and the row's switch to "add" must hold. The row is looked
        // up again because a rebind can give it a different view.
        waitFor("the course removed", () -> post("getProgress", "userId", USER).optJSONArray("courses").length() == 0
                && lessons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutAddProgress).getVisibility() == View.VISIBLE);

        lessons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutAddProgress).performClick();
        waitFor("the course added again", () -> post("getProgress", "userId", USER).optJSONArray("courses").length() == 1);
    }

    /**
     * The course is marked accomplished directly on the server before the reader opens. Its
     * details row then hides remove-from-progress, and removing it from accomplished needs no
     * dialog.
     */
    @Test
    public void removeFromAccomplishedIsHeldByTheServerAndOffersRemoveFromProgressAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        courseInProgress("303");
        assertTrue(post("setAccomplished", "userId", USER, "courseId", "303", "accomplished", "1").optBoolean("success"));
        ReadBookActivity reader = open(progressCourse("303"), -1).get();
        RecyclerView lessons = reader.findViewById(R.id.rvVideos1);
        // There are 4 rows: the details row, the two lessons of course 303 and the status row.
        waitFor("the lessons", () -> lessons.getAdapter().getItemCount() == 4 && lessons.findViewHolderForAdapterPosition(0) != null);
        View details = lessons.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, details.findViewById(R.id.layoutRemoveProgress).getVisibility());

        details.findViewById(R.id.layoutRemoveAccomplished).performClick();
        waitFor("the course no longer accomplished", () -> post("getAccomplished", "userId", USER).optJSONArray("courses").length() == 0
                && lessons.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutRemoveProgress).getVisibility() == View.VISIBLE);
    }

    /**
     * This asserts that the server accepted the addition, so a failed setup stops the test here
     * and not in a later wait. It returns the Course as the Progress tab would build it.
     */
    private static Course courseInProgress(String courseId) {
        assertTrue(post("addToProgress", "userId", USER, "courseId", courseId, "courseDetails", "{\"progress\":\"1\"}")
                .optBoolean("success"));
        return progressCourse(courseId);
    }

    /** The course as the Progress tab gets it from getProgress. */
    private static Course progressCourse(String courseId) {
        try {
            // This is a linear search over the parsed progress list for the matching id.
            for (Course course : Parser.parseProgressCourses(post("getProgress", "userId", USER))) {
                if (course.getCourseId().equals(courseId)) return course;
            }
        } catch (org.json.JSONException e) {
            // Malformed JSON is rethrown unchecked so callers need no throws clause. A course that
            // is missing fails as an assertion below.
            throw new IllegalStateException(e);
        }
        throw new AssertionError("not in progress: " + courseId);
    }

    /** Opens the reader as the Progress tab does, or as the details screen does with a lesson index. */
    private ActivityController<ReadBookActivity> open(Course course, int lessonIndex) {
        Intent intent = new Intent(app, ReadBookActivity.class).putExtra("course", course);
        if (lessonIndex >= 0) intent.putExtra("currentIndex", lessonIndex);
        return Robolectric.buildActivity(ReadBookActivity.class, intent).setup();
    }

    private static JSONArray watches(String courseId) {
        // optJSONArray gives null when the answer has no watchVideos array.
        return post("courseVideos", "userId", USER, "courseId", courseId).optJSONArray("watchVideos");
    }

    /** The lesson and page the server keeps for the (only) course in progress. */
    private static String lastPlace() {
        JSONObject course = post("getProgress", "userId", USER).optJSONArray("courses").optJSONObject(0);
        return course.optString("lastVideoId") + " page " + course.optLong("currentMilliSecond");
    }

    /** The server's record of the course's index-th lesson read. */
    private static String watch(String courseId, int index) throws Exception {
        JSONObject w = watches(courseId).getJSONObject(index);
        return w.getString("id") + " page " + w.getLong("millisecond") + " completed " + w.getBoolean("completed")
                + " " + w.getInt("percentage") + "%";
    }

    /**
     * Scrolling comes first because findViewHolderForAdapterPosition returns null for rows that
     * are not laid out, and waitFor covers the layout pass that follows.
     */
    private static void tapLesson(ReadBookActivity reader, int position) {
        RecyclerView lessons = reader.findViewById(R.id.rvVideos1);
        lessons.scrollToPosition(position);
        waitFor("the lesson row", () -> lessons.findViewHolderForAdapterPosition(position) != null);
        RecyclerView.ViewHolder row = lessons.findViewHolderForAdapterPosition(position);
        assertNotNull(row);
        row.itemView.performClick();
    }
}
