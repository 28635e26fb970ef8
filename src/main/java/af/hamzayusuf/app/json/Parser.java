/*
 * Turns JSON responses into lists of CourseItem and Course models. Each list method reads an array
 * under a fixed key and runs a single-object parser on every element. It then drops the null those
 * parsers return when an object has no usable id, or, for progress courses, no progress flag equal
 * to 1. The single parsers test each key with isValid, which checks only that the key is present,
 * and then read the value. Absent numbers become -1 (or 0 or false) and absent strings become
 * empty strings. A present value that cannot be converted to the requested type throws
 * JSONException, which aborts the whole list.
 */
package af.hamzayusuf.app.json;

import af.hamzayusuf.app.model.Course;
import af.hamzayusuf.app.model.CourseItem;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static and every nested interface only supplies key strings, so
 * calls can be made in any order.
 */
public class Parser {
    /**
     * Reads the array under "watchVideos"; unlike the single-item defaults, a missing array or a
     * non-object element throws JSONException instead of being skipped. Output keeps the input
     * order minus rejected entries.
     */
    public static ArrayList<CourseItem> parseWatchedCourseItems(JSONObject jsonObject) throws JSONException {
        ArrayList<CourseItem> courseItems = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray(VideoKeys.KEY_WATCHED_VIDEOS);

        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject sub_jsonObject = jsonArray.getJSONObject(x);
            CourseItem courseItem = parseSingleWatchedCourseItem(sub_jsonObject);
            // Null means the element had no id, so it is silently dropped rather than stored as a
            // blank item.
            if (courseItem != null) courseItems.add(courseItem);
        }

        return courseItems;
    }

    /**
     * Builds a progress-only item: no title, url or thumbnail is read here. For example
     * {"id":"v1","millisecond":5000} gives id v1, progress 5000, completed false, percentage -1,
     * while {"millisecond":5000} gives null.
     */
    public static CourseItem parseSingleWatchedCourseItem(JSONObject jsonObject) throws JSONException {
        String id = "";
        long milliseconds;
        boolean completed;
        int percentage;

        if (isValid(jsonObject, VideoKeys.KEY_ID)) {
            id = jsonObject.getString(VideoKeys.KEY_ID);
        }

        if (isValid(jsonObject, VideoKeys.KEY_MILLISECOND)) {
            milliseconds = jsonObject.getLong(VideoKeys.KEY_MILLISECOND);
        } else {
            // -1 marks "no position recorded", keeping it distinct from a real position of 0 ms.
            milliseconds = -1;
        }

        if (isValid(jsonObject, VideoKeys.KEY_COMPLETED)) {
            completed = jsonObject.getBoolean(VideoKeys.KEY_COMPLETED);
        } else {
            completed = false;
        }

        if (isValid(jsonObject, VideoKeys.PERCENTAGE)) {
            percentage = jsonObject.getInt(VideoKeys.PERCENTAGE);
        } else {
            percentage = -1;
        }

        // An id present but equal to "" is rejected the same as a missing one.
        if (!id.equals("")) {
            CourseItem courseItem = new CourseItem();
            courseItem.setCourseItemId(id);
            courseItem.setCurrentProgress(milliseconds);
            courseItem.setCompleted(completed);
            courseItem.setPercentage(percentage);
            return courseItem;
        }

        return null;

    }


    /**
     * Same loop as parseWatchedCourseItems but over the catalogue array "videos" with the
     * full-metadata parser; a missing array throws.
     */
    public static ArrayList<CourseItem> parseAllCourseItems(JSONObject jsonObject) throws JSONException {
        ArrayList<CourseItem> courseItems = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray(VideoKeys.KEY_VIDEOS);

        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject sub_jsonObject = jsonArray.getJSONObject(x);
            CourseItem courseItem = parseSingleCourseItem(sub_jsonObject);
            if (courseItem != null) courseItems.add(courseItem);
        }

        return courseItems;
    }


    /**
     * Reads catalogue metadata for one video; note VideoKeys uses the singular "thumbnail" while
     * the course key sets use "thumbnails". Date and order fall back to -1 and strings to "", so
     * only the id decides whether an item is returned.
     */
    public static CourseItem parseSingleCourseItem(JSONObject jsonObject) throws JSONException {
        String id = "";
        String title = "";
        long regDate;
        int order;
        String thumbnail = "";
        String desc = "";
        String url = "";

        if (isValid(jsonObject, VideoKeys.KEY_ID)) {
            id = jsonObject.getString(VideoKeys.KEY_ID);
        }

        if (isValid(jsonObject, VideoKeys.KEY_SUBJECT)) {
            title = jsonObject.getString(VideoKeys.KEY_SUBJECT);
        }

        if (isValid(jsonObject, VideoKeys.KEY_THUMBNAIL)) {
            thumbnail = jsonObject.getString(VideoKeys.KEY_THUMBNAIL);
        }

        if (isValid(jsonObject, VideoKeys.KEY_DESC)) {
            desc = jsonObject.getString(VideoKeys.KEY_DESC);
        }

        // The registration date here comes from the "upDate" field, not "date" as for courses.
        if (isValid(jsonObject, VideoKeys.KEY_UP_DATE)) {
            regDate = jsonObject.getLong(VideoKeys.KEY_UP_DATE);
        } else {
            regDate = -1;
        }

        if (isValid(jsonObject, VideoKeys.KEY_ORDER)) {
            order = jsonObject.getInt(VideoKeys.KEY_ORDER);
        } else {
            order = -1;
        }

        if (isValid(jsonObject, VideoKeys.KEY_URL)) {
            url = jsonObject.getString(VideoKeys.KEY_URL);
        }

        // Only a non-empty id produces an item; every other field is optional.
        if (!id.equals("")) {
            CourseItem courseItem = new CourseItem();
            courseItem.setCourseItemId(id);
            courseItem.setTitle(title);
            courseItem.setDescription(desc);
            courseItem.setThumbnail(thumbnail);
            courseItem.setRegDate(regDate);
            courseItem.setOrder(order);
            courseItem.setUrl(url);
            return courseItem;
        }

        return null;

    }


    /**
     * Expects "courses" to be an array at the top level, unlike parseAllHomeCourses, where it is
     * an object of arrays.
     */
    public static ArrayList<Course> parseAllCourses(JSONObject jsonObject) throws JSONException {
        ArrayList<Course> courses = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray(RecentCourseKeys.KEY_COURSES);

        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject sub_jsonObject = jsonArray.getJSONObject(x);
            Course course = parseSingleCourse(sub_jsonObject);
            if (course != null) courses.add(course);
        }

        return courses;
    }

    /**
     * Walks courses -> key -> array, where key is chosen by the caller, e.g.
     * {"courses":{"videoCourses":[...]}} with key "videoCourses". A missing level yields an empty
     * list instead of an exception, but a "courses" value that is not an object still throws from
     * getJSONObject.
     */
    public static ArrayList<Course> parseAllHomeCourses(JSONObject jsonObject, String key) throws JSONException {
        ArrayList<Course> courses = new ArrayList<>();
        if (isValid(jsonObject, HomeCourseKeys.KEY_COURSES)) {
            JSONObject mainObject = jsonObject.getJSONObject(HomeCourseKeys.KEY_COURSES);
            if (isValid(mainObject, key)) {
                JSONArray jsonArray = mainObject.getJSONArray(key);

                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject sub_jsonObject = jsonArray.getJSONObject(x);
                    Course course = parseSingleCourse(sub_jsonObject);
                    if (course != null) courses.add(course);
                }
            }

        }

        return courses;
    }

    /**
     * Same loop as parseAllCourses but with parseSingleProgressCourse, which rejects courses the
     * user has no progress in.
     */
    public static ArrayList<Course> parseProgressCourses(JSONObject jsonObject) throws JSONException {
        ArrayList<Course> courses = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray(ProgressCourseKeys.KEY_COURSES);

        for (int x = 0; x < jsonArray.length(); x++) {
            JSONObject sub_jsonObject = jsonArray.getJSONObject(x);
            Course course = parseSingleProgressCourse(sub_jsonObject);
            if (course != null) courses.add(course);
        }

        return courses;
    }

    /**
     * Progress fields sit at the top level of each element while course metadata is nested under
     * "courseDetails". The result is null unless the id is non-empty and progress is exactly 1.
     */
    public static Course parseSingleProgressCourse(JSONObject jsonObject) throws JSONException {
        String courseId = "";
        String category = "";
        String profileName = "";
        String authorName = "";
        String subject = "";
        String desc = "";
        String thumbnail = "";
        boolean accomplished;
        boolean progress;
        String lastCourseItemId = "";
        long lastProgress;

        String certificatePath = "";
        int courseItemsCount;
        long regDate;
        long accomplishedDate;
        long progressDate;
        int type;

        // The && short-circuits, so getInt is never called on a missing key; a value of 0 or 2
        // makes progress false and the course is then dropped.
        progress = isValid(jsonObject, ProgressCourseKeys.KEY_PROGRESS) && (jsonObject.getInt(ProgressCourseKeys.KEY_PROGRESS) == 1);

        if (isValid(jsonObject, ProgressCourseKeys.KEY_ACCOMPLISHED)) {
            accomplished = jsonObject.getBoolean(ProgressCourseKeys.KEY_ACCOMPLISHED);
        } else {
            accomplished = false;
        }

        if (isValid(jsonObject, ProgressCourseKeys.KEY_LAST_VIDEO_ID)) {
            lastCourseItemId = jsonObject.getString(ProgressCourseKeys.KEY_LAST_VIDEO_ID);
        }

        if (isValid(jsonObject, ProgressCourseKeys.KEY_CURRENT_MILLIS)) {
            lastProgress = jsonObject.getLong(ProgressCourseKeys.KEY_CURRENT_MILLIS);
        } else {
            // Defaults to 0 rather than -1, so a missing position reads as the start of the last
            // item.
            lastProgress = 0;
        }

        if (isValid(jsonObject, ProgressCourseKeys.KEY_ID)) {
            courseId = jsonObject.getString(ProgressCourseKeys.KEY_ID);
        }

        if (isValid(jsonObject, ProgressCourseKeys.KEY_VIDEO_COUNT)) {
            courseItemsCount = jsonObject.getInt(ProgressCourseKeys.KEY_VIDEO_COUNT);
        } else {
            courseItemsCount = -1;
        }

        if (isValid(jsonObject, ProgressCourseKeys.KEY_CERTIFICATE_PATH)) {
            certificatePath = jsonObject.getString(ProgressCourseKeys.KEY_CERTIFICATE_PATH);
        }

        if (isValid(jsonObject, ProgressCourseKeys.KEY_ACCOMPLISHED_DATE)) {
            accomplishedDate = jsonObject.getLong(ProgressCourseKeys.KEY_ACCOMPLISHED_DATE);
        } else {
            accomplishedDate = -1;
        }

        if (isValid(jsonObject, ProgressCourseKeys.KEY_PROGRESS_DATE)) {
            progressDate = jsonObject.getLong(ProgressCourseKeys.KEY_PROGRESS_DATE);
        } else {
            progressDate = -1;
        }
        // When the details object is absent, the text fields stay empty; regDate and type have no
        // initialiser, so the else branch must assign them for the code to compile.
        if (isValid(jsonObject, ProgressCourseKeys.KEY_COURSE_DETAILS)) {
            JSONObject detailsObject = jsonObject.getJSONObject(ProgressCourseKeys.KEY_COURSE_DETAILS);

            if (isValid(detailsObject, ProgressCourseKeys.KEY_CATEGORY)) {
                category = detailsObject.getString(ProgressCourseKeys.KEY_CATEGORY);
            }

            if (isValid(detailsObject, ProgressCourseKeys.KEY_AUTHOR_PROFILE)) {
                profileName = detailsObject.getString(ProgressCourseKeys.KEY_AUTHOR_PROFILE);
            }

            if (isValid(detailsObject, ProgressCourseKeys.KEY_AUTHOR_NAME)) {
                authorName = detailsObject.getString(ProgressCourseKeys.KEY_AUTHOR_NAME);
            }

            if (isValid(detailsObject, ProgressCourseKeys.KEY_SUBJECT)) {
                subject = detailsObject.getString(ProgressCourseKeys.KEY_SUBJECT);
            }

            if (isValid(detailsObject, ProgressCourseKeys.KEY_THUMBNAIL)) {
                thumbnail = detailsObject.getString(ProgressCourseKeys.KEY_THUMBNAIL);
            }

            if (isValid(detailsObject, ProgressCourseKeys.KEY_DESC)) {
                desc = detailsObject.getString(ProgressCourseKeys.KEY_DESC);
            }

            if (isValid(detailsObject, ProgressCourseKeys.KEY_REG_DATE)) {
                regDate = detailsObject.getLong(ProgressCourseKeys.KEY_REG_DATE);
            } else {
                regDate = -1;
            }

            if (isValid(detailsObject, ProgressCourseKeys.KEY_TYPE)) {
                type = detailsObject.getInt(ProgressCourseKeys.KEY_TYPE);
            } else {
                type = -1;
            }
        } else {
            regDate = -1;
            type = -1;
        }


        // The progress check here means every returned Course has progress set to true.
        if (!courseId.equals("") && progress) {
            Course course = new Course();
            course.setCourseId(courseId);
            course.setCategory(category);
            course.setAuthorName(authorName);
            course.setAuthorProfile(profileName);
            course.setSubject(subject);
            course.setDescription(desc);
            course.setThumbnail(thumbnail);
            course.setRegDate(regDate);
            course.setCourseItemCount(courseItemsCount);
            course.setProgress(progress);
            course.setAccomplished(accomplished);
            course.setLastCourseItemId(lastCourseItemId);
            course.setLastProgress(lastProgress);
            course.setCertificatePath(certificatePath);
            course.setAccomplishedDate(accomplishedDate);
            course.setProgressDate(progressDate);
            course.setType(type);

            return course;
        }

        return null;
    }

    /**
     * Reads one flat course object from either the recent or the home list. The optional "status"
     * object is the only source of the progress fields, so a course without it comes back with
     * progress false, accomplished false and lastProgress 0.
     */
    public static Course parseSingleCourse(JSONObject jsonObject) throws JSONException {
        String courseId = "";
        int type = -1;
        String category = "";
        String profileName = "";
        String authorName = "";
        String subject = "";
        String desc = "";
        String thumbnail = "";
        long regDate;
        String lastCourseItemId = "";
        int courseItemsCount;
        boolean progress = false;
        boolean accomplished = false;
        long lastProgress = 0;

        if (isValid(jsonObject, RecentCourseKeys.KEY_ID)) {
            courseId = jsonObject.getString(RecentCourseKeys.KEY_ID);
        }

        if (isValid(jsonObject, RecentCourseKeys.KEY_TYPE)) {
            type = jsonObject.getInt(RecentCourseKeys.KEY_TYPE);
        }

        if (isValid(jsonObject, RecentCourseKeys.KEY_CATEGORY)) {
            category = jsonObject.getString(RecentCourseKeys.KEY_CATEGORY);
        }

        if (isValid(jsonObject, RecentCourseKeys.KEY_AUTHOR_PROFILE)) {
            profileName = jsonObject.getString(RecentCourseKeys.KEY_AUTHOR_PROFILE);
        }

        if (isValid(jsonObject, RecentCourseKeys.KEY_AUTHOR_NAME)) {
            authorName = jsonObject.getString(RecentCourseKeys.KEY_AUTHOR_NAME);
        }

        if (isValid(jsonObject, RecentCourseKeys.KEY_SUBJECT)) {
            subject = jsonObject.getString(RecentCourseKeys.KEY_SUBJECT);
        }

        if (isValid(jsonObject, RecentCourseKeys.KEY_THUMBNAIL)) {
            thumbnail = jsonObject.getString(RecentCourseKeys.KEY_THUMBNAIL);
        }

        if (isValid(jsonObject, RecentCourseKeys.KEY_DESC)) {
            desc = jsonObject.getString(RecentCourseKeys.KEY_DESC);
        }

        if (isValid(jsonObject, RecentCourseKeys.KEY_REG_DATE)) {
            regDate = jsonObject.getLong(RecentCourseKeys.KEY_REG_DATE);
        } else {
            regDate = -1;
        }

        // HomeCourseKeys and RecentCourseKeys hold the same strings for these fields, so mixing
        // the two interfaces reads the same JSON names.
        if (isValid(jsonObject, HomeCourseKeys.KEY_VIDEO_COUNT)) {
            courseItemsCount = jsonObject.getInt(HomeCourseKeys.KEY_VIDEO_COUNT);
        } else {
            courseItemsCount = -1;
        }

        // Progress is true because "status" is present, whatever it holds: an empty {} still marks
        // the course as in progress with accomplished false and lastProgress 0.
        if (isValid(jsonObject, HomeCourseKeys.KEY_STATUS)) {
            progress = true;
            JSONObject statusObject = jsonObject.getJSONObject(HomeCourseKeys.KEY_STATUS);
            if (isValid(statusObject, HomeCourseKeys.KEY_ACCOMPLISHED)) {
                accomplished = statusObject.getBoolean(HomeCourseKeys.KEY_ACCOMPLISHED);
            }

            if (isValid(statusObject, HomeCourseKeys.KEY_LAST_VIDEO_ID)) {
                lastCourseItemId = statusObject.getString(HomeCourseKeys.KEY_LAST_VIDEO_ID);
            }

            if (isValid(statusObject, HomeCourseKeys.KEY_CURRENT_MILLIS)) {
                // Debug logging under the tag "Parser" shows whether currentMilliSecond was
                // present and which value was read.
                Log.d("Parser", "isValid ");
                lastProgress = statusObject.getLong(HomeCourseKeys.KEY_CURRENT_MILLIS);
                Log.d("Parser", lastProgress + " ");
            } else {
                Log.d("Parser", "is not Valid ");
            }
        }

        // Unlike parseSingleProgressCourse, only the id is required here; courses without progress
        // are kept.
        if (!courseId.equals("")) {
            Course course = new Course();
            course.setCourseId(courseId);
            course.setCategory(category);
            course.setAuthorName(authorName);
            course.setAuthorProfile(profileName);
            course.setSubject(subject);
            course.setDescription(desc);
            course.setThumbnail(thumbnail);
            course.setRegDate(regDate);
            course.setCourseItemCount(courseItemsCount);
            course.setProgress(progress);
            course.setAccomplished(accomplished);
            course.setLastCourseItemId(lastCourseItemId);
            course.setLastProgress(lastProgress);
            course.setType(type);

            return course;
        }

        return null;
    }

    /**
     * Tests presence only; it does not check the value's type, so the get call that follows can
     * still throw.
     */
    public static boolean isValid(JSONObject jsonObject, String key) {
        return jsonObject.has(key);
    }

    /**
     * KEY_VIDEO_COURSES, KEY_TEXT_COURSES and KEY_AUDIO_COURSES are the sub-keys a caller passes
     * as key to parseAllHomeCourses; the per-course names match RecentCourseKeys.
     */
    public interface HomeCourseKeys {
        String KEY_VIDEO_COURSES = "videoCourses";
        String KEY_TEXT_COURSES = "textCourses";
        String KEY_AUDIO_COURSES = "audioCourses";
        String KEY_COURSES = "courses";
        String KEY_REMAINING = "remaining";

        String KEY_CATEGORY = "category";
        String KEY_AUTHOR_PROFILE = "authorProfile";
        String KEY_AUTHOR_NAME = "authorName";
        String KEY_SUBJECT = "subject";
        String KEY_DESC = "description";
        String KEY_THUMBNAIL = "thumbnails";
        String KEY_REG_DATE = "date";
        String KEY_VIDEO_COUNT = "videosNumber";
        String KEY_STATUS = "status";
        String KEY_ACCOMPLISHED = "isAccomplished";
        String KEY_LAST_VIDEO_ID = "lastVideoId";
        String KEY_CURRENT_MILLIS = "currentMilliSecond";
        String KEY_ID = "id";
        String KEY_TYPE = "courseType";
        String KEY_PROGRESS = "progress";
    }

    /**
     * Field names for flat course objects in the "courses" array read by parseAllCourses.
     */
    public interface RecentCourseKeys {
        String KEY_COURSES = "courses";
        String KEY_REMAINING = "remaining";

        String KEY_CATEGORY = "category";
        String KEY_AUTHOR_PROFILE = "authorProfile";
        String KEY_AUTHOR_NAME = "authorName";
        String KEY_SUBJECT = "subject";
        String KEY_DESC = "description";
        String KEY_THUMBNAIL = "thumbnails";
        String KEY_REG_DATE = "date";
        String KEY_VIDEO_COUNT = "videosNumber";
        String KEY_STATUS = "status";
        String KEY_ACCOMPLISHED = "isAccomplished";
        String KEY_LAST_VIDEO_ID = "lastVideoId";
        String KEY_CURRENT_MILLIS = "currentMilliSecond";
        String KEY_ID = "id";
        String KEY_TYPE = "courseType";
        String KEY_PROGRESS = "progress";
    }

    /**
     * KEY_COURSE_DETAILS names the nested object that holds the descriptive fields, while the
     * progress and certificate fields are read from the outer object.
     */
    public interface ProgressCourseKeys {
        String KEY_COURSES = "courses";

        String KEY_CATEGORY = "category";
        String KEY_AUTHOR_PROFILE = "authorProfile";
        String KEY_AUTHOR_NAME = "authorName";
        String KEY_SUBJECT = "subject";
        String KEY_DESC = "description";
        String KEY_THUMBNAIL = "thumbnails";
        String KEY_REG_DATE = "date";
        String KEY_VIDEO_COUNT = "videosNumber";
        String KEY_COURSE_DETAILS = "courseDetails";
        String KEY_ACCOMPLISHED = "isAccomplished";
        String KEY_LAST_VIDEO_ID = "lastVideoId";
        String KEY_CURRENT_MILLIS = "currentMilliSecond";
        String KEY_ID = "id";
        String KEY_CERTIFICATE_PATH = "certificatePath";
        String KEY_ACCOMPLISHED_DATE = "accomplishedDate";
        String KEY_PROGRESS_DATE = "progressDate";
        String KEY_TYPE = "courseType";
        String KEY_PROGRESS = "progress";
    }

    /**
     * Keys for video items; PERCENTAGE lacks the KEY_ prefix that the other constants use, and
     * KEY_THUMBNAIL is singular here.
     */
    public interface VideoKeys {
        String KEY_VIDEOS = "videos";
        String KEY_ID = "id";
        String KEY_SUBJECT = "subject";
        String KEY_DESC = "description";
        String KEY_THUMBNAIL = "thumbnail";
        String KEY_UP_DATE = "upDate";
        String KEY_ORDER = "order";
        String KEY_URL = "url";
        String KEY_COMPLETED  = "completed";
        String KEY_REMAINING = "remaining";
        String PERCENTAGE = "percentage";
        String KEY_WATCHED_VIDEOS = "watchVideos";
        String KEY_MILLISECOND = "millisecond";
    }


}
