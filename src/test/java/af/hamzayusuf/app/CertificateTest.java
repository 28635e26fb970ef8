/*
 * Robolectric tests for CertificateViewerActivity. The first test opens the viewer with a course
 * whose certificate path is empty. It waits for the one-page PDF and for the file
 * courseId_userId.pdf in the app's external certificates directory. It then opens the viewer again
 * with the course as getAccomplished gives it, and expects the page at once. The second test opens
 * the viewer for a course that is no longer accomplished, and expects the failure toast, a
 * finishing screen and no file.
 */
package af.hamzayusuf.app;

import static af.hamzayusuf.app.TestSupport.post;
import static af.hamzayusuf.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import af.hamzayusuf.app.activities.CertificateViewerActivity;
import af.hamzayusuf.app.json.Parser;
import af.hamzayusuf.app.model.Course;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {
    private static final String USER = "cert-7";

    private Application app;

    @Before
    public void setUp() {
        TestSupport.freshState();
        TestSupport.signIn(USER, 1700000000000L);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void theCertificateIsFetchedDownloadedOnceAndShownFromItsFile() throws Exception {
        post("addToProgress", "userId", USER, "courseId", "301", "courseDetails", "{\"progress\":\"1\"}");
        // This copy is parsed before setAccomplished, so it still has an empty certificate path
        // and the viewer must fetch one.
        Course asTheReaderHoldsIt = Parser.parseProgressCourses(post("getProgress", "userId", USER)).get(0);
        post("setAccomplished", "userId", USER, "courseId", "301", "accomplished", "1");
        assertEquals("", asTheReaderHoldsIt.getCertificatePath());

        CertificateViewerActivity first = open(asTheReaderHoldsIt);
        PDFView shown = first.findViewById(R.id.pdfView);
        // The fetch and the download finish later, so the page count is polled.
        waitFor("the certificate", () -> shown.getPageCount() == 1);
        assertEquals(View.VISIBLE, shown.getVisibility());
        File file = new File(first.getExternalFilesDir("certificates"), "301_" + USER + ".pdf");
        assertTrue(file.exists());

        // This is read after the download, so the second viewer finds the file already on disk.
        Course fromTheAccomplishedTab = Parser.parseProgressCourses(post("getAccomplished", "userId", USER)).get(0);
        CertificateViewerActivity second = open(fromTheAccomplishedTab);
        PDFView shownAgain = second.findViewById(R.id.pdfView);
        assertEquals(1, shownAgain.getPageCount()); // at once, before any answer: from the file
        assertEquals(View.VISIBLE, shownAgain.getVisibility());
    }

    @Test
    public void aFailedDownloadGivesItsToastAndClosesTheScreen() throws Exception {
        post("addToProgress", "userId", USER, "courseId", "302", "courseDetails", "{\"progress\":\"1\"}");
        post("setAccomplished", "userId", USER, "courseId", "302", "accomplished", "1");
        Course course = Parser.parseProgressCourses(post("getAccomplished", "userId", USER)).get(0);
        // The course is read while it is accomplished and then withdrawn, so the viewer's request
        // for its certificate fails.
        post("setAccomplished", "userId", USER, "courseId", "302", "accomplished", "0");

        CertificateViewerActivity viewer = open(course);
        waitFor("the screen closed", viewer::isFinishing);
        assertEquals(viewer.getString(R.string.failed_certificate), ShadowToast.getTextOfLatestToast());
        // The failed download leaves no file behind, whole or partial.
        assertFalse(new File(viewer.getExternalFilesDir("certificates"), "302_" + USER + ".pdf").exists());
    }

    private CertificateViewerActivity open(Course course) {
        Intent intent = new Intent(app, CertificateViewerActivity.class).putExtra("course", course);
        // setup runs create, start and resume, so the viewer begins loading as soon as it is
        // built.
        return Robolectric.buildActivity(CertificateViewerActivity.class, intent).setup().get();
    }
}
