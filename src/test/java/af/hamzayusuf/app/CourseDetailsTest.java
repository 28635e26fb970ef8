/*
 * Robolectric tests for CourseDetailsActivity, opened either by a tap on the home screen or with a
 * course parsed from the server's getCourseHome or recentCourse answer. They check the header, the
 * lesson list and its paging, and the description that expands and survives recreation. They also
 * check that adding to and removing from progress show both on the server and in the activity's
 * result, and which screen a lesson tap starts. open waits until lessons are in, and nextStarted
 * waits until a screen has been started, because both follow server answers.
 */
package af.hamzayusuf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.CourseDetailsActivity;
import af.hamzayusuf.app.activities.MainActivity;
import af.hamzayusuf.app.activities.PlayVideoActivity;
import af.hamzayusuf.app.activities.ReadBookActivity;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.model.Course;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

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

@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {

    private static final String USER = "user-1";

    @Before
    public void setUp() {
        TestSupport.freshState();
        TestSupport.signIn(USER, System.currentTimeMillis());
    }

    /** The course as the home screen hands it on: parsed from getCourseHome. */
    private static Course homeCourse(String id) throws Exception {
        // The home answer holds three rows, and the course is searched for in each; an id that is
        // not found fails the test with an AssertionError.
        JSONObject home = TestSupport.post("getCourseHome", "userId", USER);
        for (String row : new String[] {"videoCourses", "audioCourses", "textCourses"}) {
            for (Course course : Parser.parseAllHomeCourses(home, row)) {
                if (course.getCourseId().equals(id)) return course;
            }
        }
        throw new AssertionError("no course " + id);
    }

    private static ActivityController<CourseDetailsActivity> open(String courseId) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class)
                .putExtra("course", homeCourse(courseId)));
    }

    private static ActivityController<CourseDetailsActivity> open(Intent start) {
        ActivityController<CourseDetailsActivity> details = Robolectric.buildActivity(CourseDetailsActivity.class, start).setup();
        RecyclerView lessons = details.get().findViewById(R.id.rvVideos);
        // The list's last row is a status row, which reads End of the list once all lessons are
        // in, so a count above one means lessons have arrived.
        TestSupport.waitFor("the lessons", () -> lessons.getAdapter().getItemCount() > 1);
        return details;
    }

    /** Taps the newest video course (101) on the home screen; the Intent that it starts. */
    private static Intent tapFirstVideoCourse(MainActivity main) {
        RecyclerView rows = main.findViewById(R.id.rvCourses);
        TestSupport.waitFor("the home rows", () -> rows.getChildCount() > 0);
        // The first home row holds the video courses, and its first card is the newest course.
        RecyclerView videoCourses = rows.getChildAt(0).findViewById(R.id.recyclerViewDetails);
        TestSupport.waitFor("the video courses", () -> videoCourses.getChildCount() > 0);
        videoCourses.getChildAt(0).findViewById(R.id.frameCourseThumbnail).performClick();
        Intent start = nextStarted(main);
        assertEquals(CourseDetailsActivity.class.getName(), start.getComponent().getClassName());
        return start;
    }

    private static JSONArray progress() throws Exception {
        return TestSupport.post("getProgress", "userId", USER).getJSONArray("courses");
    }

    private static Intent nextStarted(Activity activity) {
        // Peeking waits without taking the Intent off the queue; getNextStartedActivity then takes
        // it, so the next call sees the screen after it.
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aHomeTapShowsTheCourseAndItsLessonsThenTheNextPageNearTheEnd() {
        CourseDetailsActivity details = open(tapFirstVideoCourse(Robolectric.buildActivity(MainActivity.class).setup().get())).get();
        String header = TestSupport.shownText(details.findViewById(R.id.layoutContent));
        assertTrue(header, header.contains("Foundations of Logic\nAmina Rahman\n"));
        assertTrue(header, header.contains("Lessons: 35\n"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutAddProgress).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layoutRemoveProgress).getVisibility());

        RecyclerView lessons = details.findViewById(R.id.rvVideos);
        // The first page gives 30 lessons, plus the status row.
        assertEquals(31, lessons.getAdapter().getItemCount());
        assertTrue(TestSupport.shownText(lessons).startsWith("Lesson 1\nPart 1 of Foundations of Logic.\n"));

        // Scrolling to the status row asks for the next page: 35 lessons plus the status row make
        // 36.
        lessons.scrollToPosition(30);
        TestSupport.waitFor("the second page", () -> lessons.getAdapter().getItemCount() == 36);
        lessons.scrollToPosition(35);
        TestSupport.waitFor("the last rows", () -> TestSupport.shownText(lessons).contains("Lesson 35\n"));
        assertTrue(TestSupport.shownText(lessons).endsWith("Lesson 35\nPart 35 of Foundations of Logic.\nEnd of the list\n"));
    }

    @Test
    public void theNextPageOfLessonsIsAnnouncedAtItsRows() throws Exception {
        RecyclerView lessons = open("101").get().findViewById(R.id.rvVideos);
        // Recording starts before the scroll, so only the second page's insert is seen.
        List<String> inserted = TestSupport.inserts(lessons);
        lessons.scrollToPosition(30);
        TestSupport.waitFor("the second page", () -> lessons.getAdapter().getItemCount() == 36);
        // lessons 31 to 35 take rows 30 to 34, before the status row
        assertEquals("[30+5]", inserted.toString());
    }

    /**
     * Runs on a phone-sized screen of 360 by 800 dp.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void aCourseOfOneLessonOpensOnAPhoneAndShowsItsLesson() throws Exception {
        Course seminar = null;
        // The seminar is found by its subject among the recentCourse answer for courseType 1.
        for (Course course : Parser.parseAllCourses(TestSupport.post("recentCourse", "userId", USER, "courseType", "1"))) {
            if (course.getSubject().equals("Weekly Seminar 40")) seminar = course;
        }
        CourseDetailsActivity details = open(new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class)
                .putExtra("course", seminar)).get();
        assertTrue(TestSupport.shownText(details.findViewById(R.id.layoutContent)).contains("Lessons: 1\n"));
        RecyclerView lessons = details.findViewById(R.id.rvVideos);
        // The two children are the one lesson and the status row.
        TestSupport.waitFor("the lesson", () -> lessons.getChildCount() == 2);
        assertEquals("Session\nThe recording of Weekly Seminar 40.\nEnd of the list\n", TestSupport.shownText(lessons));
    }

    @Test
    public void theDescriptionExpandsAndCollapsesAndStaysSoAfterRecreation() throws Exception {
        ActivityController<CourseDetailsActivity> details = open("101");
        ExpandableRelativeLayout description = details.get().findViewById(R.id.expandableLayout);
        assertFalse(description.isExpanded());
        // The description starts collapsed, at zero height.
        assertEquals(0, description.getHeight());

        details.get().findViewById(R.id.ivOptionsMenu).performClick();
        assertTrue(description.isExpanded());
        // The height grows through an animation, so it is polled rather than read at once.
        TestSupport.waitFor("the description to open", () -> description.getHeight() > 0);

        // The expanded state survives recreation, so the next click must close the recreated
        // layout.
        details.recreate();
        ExpandableRelativeLayout recreated = details.get().findViewById(R.id.expandableLayout);
        assertTrue(recreated.isExpanded());

        details.get().findViewById(R.id.ivOptionsMenu).performClick();
        assertFalse(recreated.isExpanded());
        TestSupport.waitFor("the description to close", () -> recreated.getHeight() == 0);
    }

    @Test
    public void addToProgressIsHeldByTheServerOpensThePlayerOrTheReaderAndFillsTheProgressTab() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        Intent start = tapFirstVideoCourse(main);
        // Home is paused and stopped, as it is while the details screen covers it.
        home.pause().stop();
        CourseDetailsActivity video = open(start).get();
        video.findViewById(R.id.layoutAddProgress).performClick();
        Intent player = nextStarted(video);
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        Course course = player.getParcelableExtra("course");
        assertEquals("101", course.getCourseId());
        assertTrue(course.isProgress());
        // Adding to progress starts the player and then finishes the details screen.
        assertTrue(video.isFinishing());
        assertEquals("101", progress().getJSONObject(0).getString("id"));
        // Back on the home screen, which hears that the details screen closed
        home.restart().start();
        // The canceled result for the details Intent is delivered before resume, as when the user
        // comes back.
        shadowOf(main).receiveResult(start, Activity.RESULT_CANCELED, null);
        home.resume();
        RecyclerView progressTab = main.findViewById(R.id.rvProgressCourses);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_progress);
        TestSupport.waitFor("the progress tab", () -> TestSupport.shownText(progressTab).startsWith("Foundations of Logic\n"));

        // Course 301 is a book, so adding it starts the reader; after that the server holds two
        // courses in progress.
        CourseDetailsActivity book = open("301").get();
        book.findViewById(R.id.layoutAddProgress).performClick();
        Intent reader = nextStarted(book);
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(2, progress().length());
    }

    @Test
    public void removeFromProgressEmptiesTheServerAndOffersAddAgain() throws Exception {
        // The course is already in progress, so the screen opens with Add hidden.
        TestSupport.post("addToProgress", "userId", USER, "courseId", "102", "courseDetails", "{\"progress\":\"1\"}");
        CourseDetailsActivity details = open("102").get();
        View add = details.findViewById(R.id.layoutAddProgress);
        assertEquals(View.GONE, add.getVisibility());

        details.findViewById(R.id.layoutRemoveProgress).performClick();
        // Removal waits on the server, so the buttons swap only after its answer arrives.
        TestSupport.waitFor("the add button", () -> add.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, details.findViewById(R.id.layoutRemoveProgress).getVisibility());
        assertEquals(0, progress().length());

        // Going back sets the result Intent, whose course now reports that it is not in progress.
        details.onBackPressed();
        Course returned = shadowOf(details).getResultIntent().getParcelableExtra("course");
        assertFalse(returned.isProgress());
    }

    @Test
    public void aLessonTapOpensItInThePlayerOrTheReader() throws Exception {
        CourseDetailsActivity video = open("102").get();
        RecyclerView lessons = video.findViewById(R.id.rvVideos);
        // Child 1 is the second lesson, and its position goes to the player as currentIndex.
        lessons.getChildAt(1).performClick();
        Intent player = nextStarted(video);
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("currentIndex", -1));
        assertEquals("102", ((Course) player.getParcelableExtra("course")).getCourseId());

        CourseDetailsActivity book = open("302").get();
        ((RecyclerView) book.findViewById(R.id.rvVideos)).getChildAt(0).performClick();
        // Course 302 is a book, so its first lesson opens the reader at index 0.
        Intent reader = nextStarted(book);
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(0, reader.getIntExtra("currentIndex", -1));
    }
}
