/*
 * Gathers the server endpoint URLs the app calls, each built as the base API address followed by a
 * fixed endpoint name, all as compile-free string constants read at class load.
 */
package af.hamzayusuf.app.network;

public class ServerConnections {
  public static final String LIVE_URL = "http://server.example:3001/";
  public static final String LOCAL_URL = "http://10.0.0.243:3001/";
  /**
   * The host is read once from the system property server.url, LIVE_URL when it is unset, so a
   * run can point the app at another server without a rebuild.
   */
  public static final String BASE_URL = System.getProperty("server.url", LIVE_URL) + "api/";
  /**
   * Every endpoint is computed once when the class is loaded, so setting server.url after that
   * point changes none of them; each is a complete URL with no trailing slash.
   */
  public static final String URL_GET_SUBJECT_AUTO_COMPLETE = BASE_URL + "subjectAutocomplete";
  public static final String URL_GET_COURSE_HOME = BASE_URL + "getCourseHome";
  public static final String URL_GET_RECENT_COURSES = BASE_URL + "recentCourse";
  public static final String URL_GET_COURSE_DROP_DOWNS = BASE_URL + "getCoursesDropdown";
  public static final String URL_GET_PROGRESS_COURSES = BASE_URL + "getProgress";
  public static final String URL_GET_ACCOMPLISHED_COURSES = BASE_URL + "getAccomplished";
  public static final String URL_GET_COURSE_DETAILS = BASE_URL + "getCourseDetails";
  public static final String URL_GET_COURSE_VIDEOS = BASE_URL + "courseVideos";
  public static final String URL_GET_SEARCH_RESULTS = BASE_URL + "searchCourse";
  public static final String URL_SET_ACCOMPLISHED = BASE_URL + "setAccomplished";
  public static final String URL_SET_WATCH = BASE_URL + "setWatch";
  public static final String URL_GET_CERTIFICATE = BASE_URL + "getCertificate";
  public static final String URL_ADD_TO_PROGRESS = BASE_URL + "addToProgress";
  public static final String URL_EDIT_PROGRESS = BASE_URL + "editProgress";
  public static final String URL_DELETE_FROM_PROGRESS = BASE_URL + "deleteFromProgress";
}
