/*
 * Robolectric tests for the accomplished tab of MainActivity. Each test writes progress to the
 * server through TestSupport.post, signs in with a registration time some days back and opens the
 * tab. It then checks the list of accomplished courses, the line chart of lessons completed per
 * day, and the marker text that a tap on the chart shows. openAccomplishedTab fills the main,
 * courses and chart fields, so entries and tapChartAt work only after it has run.
 */
package af.hamzayusuf.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.CertificateViewerActivity;
import af.hamzayusuf.app.activities.MainActivity;
import af.hamzayusuf.app.model.Course;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccomplishedTabTest {

    private static final String USER = "user-1";

    private MainActivity main;
    private RecyclerView courses;
    private LineChart chart;

    @Before
    public void setUp() {
        TestSupport.freshState();
    }

    /** Puts the course in progress and completes the lessons given, as the player does. */
    private static void complete(String courseId, String... lessonIds) {
        // The course goes into progress before setWatch, and then each lesson is marked as watched
        // at 100 percent and completed.
        TestSupport.post("addToProgress", "userId", USER, "courseId", courseId, "courseDetails", "{\"progress\":\"1\"}");
        for (String lessonId : lessonIds) {
            TestSupport.post("setWatch", "userId", USER, "courseId", courseId, "videoId", lessonId,
                    "millisecond", "1000", "percentage", "100", "completed", "true");
        }
    }

    private void openAccomplishedTab(long registeredDaysAgo) {
        // The registration time is now minus the given days, and it sets the first day of the
        // chart.
        TestSupport.signIn(USER, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(registeredDaysAgo));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_accomplished);
        courses = main.findViewById(R.id.rvAccomplishedCourses);
        chart = main.findViewById(R.id.chart1);
        // The chart is filled from a server answer, so its data stay null until that answer is in.
        TestSupport.waitFor("the chart", () -> chart.getData() != null);
    }

    /** The chart's entries as "x:y" pairs. */
    private String entries() {
        ILineDataSet set = chart.getData().getDataSets().get(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry entry = set.getEntryForIndex(i);
            // X and y are cast to int, so an entry on day 30 with 4 lessons reads 30:4, and
            // entries are separated by single spaces.
            text.append(text.length() == 0 ? "" : " ").append((int) entry.getX()).append(':').append((int) entry.getY());
        }
        return text.toString();
    }

    private String tapChartAt(float x) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant at the chart's vertical middle make a tap; the text
        // of the highlighted entry is then read from the marker's tvContent.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, chart.getHeight() / 2f, 0));
        return ((TextView) chart.getMarker().findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void listsTheAccomplishedCoursesAndChartsTheLessonsCompletedSinceRegistration() {
        complete("102", "102-01", "102-02", "102-03");
        TestSupport.post("setAccomplished", "userId", USER, "courseId", "102", "accomplished", "1");
        // Course 103 has one completed lesson but is not accomplished, so it stays off the list
        // yet still counts on the chart: 3 + 1 = 4 lessons today.
        complete("103", "103-01");
        openAccomplishedTab(10);

        TestSupport.waitFor("the accomplished course", () -> courses.getChildCount() == 1);
        String shown = TestSupport.shownText(courses);
        assertTrue(shown, shown.startsWith("The Roman Republic\n"));
        assertTrue(shown, shown.contains("\nLessons completed: 3\n"));
        // Day 30 is today; the chart starts on the registration day, ten days ago.
        assertEquals("20:0 21:0 22:0 23:0 24:0 25:0 26:0 27:0 28:0 29:0 30:4", entries());

        assertEquals("4 lessons", tapChartAt(chart.getWidth() - 1));
        // The left edge is the registration day, which has no lessons and shows a bare 0.
        assertEquals("0", tapChartAt(0));
    }

    @Test
    public void withoutAnAccomplishedCourseTheChartShowsThirtyDaysAndTheEmptyMessage() {
        complete("101", "101-01");
        // Registration was 45 days ago, but the chart covers only the last 30 days, with x from 1
        // to 30.
        openAccomplishedTab(45);

        // The empty message sits in the page two levels above the list, not in the list itself.
        View page = (View) courses.getParent().getParent();
        assertEquals("You have not completed a course yet\n", TestSupport.shownText(page.findViewById(R.id.layoutNoItem)));
        assertEquals(30, chart.getData().getDataSets().get(0).getEntryCount());
        assertTrue(entries(), entries().startsWith("1:0 2:0 "));
        assertTrue(entries(), entries().endsWith(" 29:0 30:1"));
        assertEquals("1 lesson", tapChartAt(chart.getWidth() - 1));
    }

    @Test
    public void theOptionsIconOpensTheCertificate() {
        complete("204", "204-01", "204-02", "204-03");
        TestSupport.post("setAccomplished", "userId", USER, "courseId", "204", "accomplished", "1");
        openAccomplishedTab(3);
        TestSupport.waitFor("the accomplished course", () -> courses.getChildCount() == 1);

        courses.getChildAt(0).findViewById(R.id.ivOptionsMenu).performClick();
        Intent certificate = shadowOf(main).getNextStartedActivity();
        assertEquals(CertificateViewerActivity.class.getName(), certificate.getComponent().getClassName());
        Course course = certificate.getParcelableExtra("course");
        assertEquals("204", course.getCourseId());
        // The certificate file is named courseId_userId.pdf and sits in a certificates directory.
        assertTrue(course.getCertificatePath(), course.getCertificatePath().endsWith("/certificates/204_user-1.pdf"));
    }
}
