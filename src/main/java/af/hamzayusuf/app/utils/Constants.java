/*
 * Shared constants: fallback values that other classes return for missing data, and string keys
 * that name the app's update events.
 */
package af.hamzayusuf.app.utils;

public class Constants {
    /**
     * NEG is the fallback SessionManager.getRegDate returns when no registration time is stored;
     * NA is the fallback getUserId returns when no user id is stored.
     */
    public static final int NEG = -1;
    public static final String NA = "";

    public static final String UPDATE_PROGRESS_COURSES_VIEW = "edu.zaytuna.app.updateProgressCoursesView";
    public static final String UPDATE_CURRENT_MILLIS_VIEW = "edu.zaytuna.app.updateCurrentMillis";
    public static final String UPDATE_RECENT_COURSES_VIEW = "edu.zaytuna.app.updateRecentCoursesView";
    public static final String UPDATE_COURSE_ITEMS_VIEW = "edu.zaytuna.app.updateCourseVideosView";
    public static final String UPDATE_ACCOMPLISHED_COURSES_VIEW = "edu.zaytuna.app.updateAccomplishedCoursesView";
    public static final String UPDATE_PROGRESS_COURSES = "edu.zaytuna.app.updateProgressCourses";
    public static final String REMOVE_FROM_PROGRESS = "edu.zaytna.app.removeCourseFromProgress";
    public static final String UPDATE_HOME_COURSES = "edu.zaytuna.app.updateHomeCourses";
    public static final String UPDATE_COURSE_STATUS = "edu.zaytuna.app.updateCourseStatus";
    public static final String UPDATE_RESET_ACCOMPLISHED_COURSES = "edu.zaytuna.app.updateResetAccomplishedCourses";
    /**
     * This key holds the same string as UPDATE_RECENT_COURSES_VIEW, so any code that compares keys
     * by value cannot tell the two apart.
     */
    public static final String UPDATE_HOME_RECENT_COURSES_VIEW = "edu.zaytuna.app.updateRecentCoursesView";
    public static final String UPDATE_DROPDOWN_FILTER_RECEIVER = "edu.zaytuna.app.updateDropdownReceiver";
    public static final String UPDATE_SEARCH_RESULT_RECEIVER = "edu.zaytuna.app.updateSearchResultReceiver";
    public static final String UPDATE_WATCHED_VIDEO = "edu.zaytuna.app.updateWatchedVideo";


}
