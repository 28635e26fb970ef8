/* Replacement course API server: the course data (from /courses.json) and each user's state, in memory. */
package af.hamzayusuf.app.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
    /** A user's record of one course in progress. */
    static class Progress {
        long progressDate;
        String lastVideoId = "";
        long currentMilliSec;
        boolean accomplished;
        long accomplishedDate;
        String certificatePath = "";
    }

    /** A user's record of one lesson. */
    static class Watch {
        long millisecond;
        boolean completed;
        int percentage;
        long completedAt;
    }

    /** Courses, newest first. */
    private final List<JSONObject> courses = new ArrayList<>();
    private final Map<String, JSONObject> coursesById = new HashMap<>();
    private final Map<String, JSONObject> lessonsById = new HashMap<>();
    private final Map<String, String> courseIdOfLesson = new HashMap<>();

    /** userId -> courseId -> progress. */
    private final Map<String, Map<String, Progress>> progress = new HashMap<>();
    /** userId -> courseId -> lessonId -> watch record. */
    private final Map<String, Map<String, Map<String, Watch>>> watches = new HashMap<>();

    public Store(JSONArray data) throws JSONException {
        for (int i = 0; i < data.length(); i++) {
            JSONObject course = data.getJSONObject(i);
            courses.add(course);
            coursesById.put(course.getString("id"), course);
            JSONArray lessons = course.getJSONArray("lessons");
            for (int j = 0; j < lessons.length(); j++) {
                JSONObject lesson = lessons.getJSONObject(j);
                lessonsById.put(lesson.getString("id"), lesson);
                courseIdOfLesson.put(lesson.getString("id"), course.getString("id"));
            }
        }
        courses.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("date")).reversed());
    }

    /** Reads /courses.json from the class path. */
    public static Store load() throws IOException, JSONException {
        try (InputStream in = Store.class.getResourceAsStream("/courses.json")) {
            if (in == null) throw new IOException("/courses.json not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Store(new JSONObject(text).getJSONArray("courses"));
        }
    }

    public synchronized void reset() {
        progress.clear();
        watches.clear();
    }

    /** The answer of endpoint name, or null for an unknown name. URLs in it start with base. */
    public synchronized JSONObject answer(String name, Map<String, String> p, String base) throws JSONException {
        String userId = p.getOrDefault("userId", "");
        switch (name) {
            case "getCourseHome": {
                JSONObject groups = new JSONObject();
                groups.put("videoCourses", courseArray(newest(ofType(1), 10), userId, base));
                groups.put("audioCourses", courseArray(newest(ofType(2), 10), userId, base));
                groups.put("textCourses", courseArray(newest(ofType(3), 10), userId, base));
                return new JSONObject().put("courses", groups);
            }
            case "recentCourse": {
                long regDate = longParam(p, "regDate", 0);
                List<JSONObject> older = new ArrayList<>();
                for (JSONObject c : ofType((int) longParam(p, "courseType", -1))) {
                    if (regDate <= 0 || c.optLong("date") < regDate) older.add(c);
                }
                int perPage = (int) longParam(p, "recordsPerPage", 50);
                return new JSONObject().put("courses", courseArray(newest(older, perPage), userId, base))
                        .put("remaining", older.size());
            }
            case "searchCourse": {
                String keyword = p.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : courses) {
                    if (!keyword.isEmpty() && (contains(c.optString("subject"), keyword)
                            || contains(c.optString("description"), keyword)
                            || contains(c.optString("authorName"), keyword))) {
                        found.add(c);
                    }
                }
                return new JSONObject().put("courses", courseArray(found, userId, base));
            }
            case "getCoursesDropdown": {
                Map<String, String> authors = new TreeMap<>();
                TreeSet<String> categories = new TreeSet<>();
                for (JSONObject c : courses) {
                    authors.put(c.optString("authorName"), abs(base, c.optString("authorProfile")));
                    categories.add(c.optString("category"));
                }
                JSONArray authorArray = new JSONArray();
                for (Map.Entry<String, String> a : authors.entrySet()) {
                    authorArray.put(new JSONObject().put("authorName", a.getKey()).put("authorProf", a.getValue()));
                }
                return new JSONObject().put("authors", authorArray).put("category", new JSONArray(categories));
            }
            case "subjectAutocomplete": {
                String subject = p.getOrDefault("subject", "").trim().toLowerCase(Locale.ROOT);
                TreeSet<String> subjects = new TreeSet<>();
                for (JSONObject c : courses) {
                    if (!subject.isEmpty() && contains(c.optString("subject"), subject)) subjects.add(c.optString("subject"));
                }
                return new JSONObject().put("data", new JSONArray(subjects));
            }
            case "getCourseDetails": {
                String author = filter(p, "authorName");
                String category = filter(p, "category");
                String subject = filter(p, "subject");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject c : ofType((int) longParam(p, "type", -1))) {
                    if ((author == null || author.equals(c.optString("authorName")))
                            && (category == null || category.equals(c.optString("category")))
                            && (subject == null || contains(c.optString("subject"), subject.toLowerCase(Locale.ROOT)))) {
                        found.add(c);
                    }
                }
                return new JSONObject().put("courses", courseArray(found, userId, base));
            }
            case "courseVideos":
                return courseVideos(p, userId, base);
            case "addToProgress": {
                JSONObject course = coursesById.get(p.getOrDefault("courseId", ""));
                boolean ok = course != null && "1".equals(new JSONObject(p.getOrDefault("courseDetails", "{}")).optString("progress"));
                if (ok) {
                    Map<String, Progress> mine = userProgress(userId);
                    if (!mine.containsKey(course.getString("id"))) {
                        Progress pr = new Progress();
                        pr.progressDate = System.currentTimeMillis();
                        mine.put(course.getString("id"), pr);
                    }
                }
                return success(ok);
            }
            case "deleteFromProgress": {
                String courseId = p.getOrDefault("courseId", "");
                userProgress(userId).remove(courseId);
                userWatches(userId).remove(courseId);
                return success(coursesById.containsKey(courseId));
            }
            case "editProgress": {
                Progress pr = userProgress(userId).get(p.getOrDefault("courseId", ""));
                String lessonId = p.getOrDefault("lastVideoId", "");
                boolean ok = pr != null && p.getOrDefault("courseId", "").equals(courseIdOfLesson.get(lessonId));
                if (ok) {
                    pr.lastVideoId = lessonId;
                    pr.currentMilliSec = longParam(p, "currentMilliSec", 0);
                }
                return success(ok);
            }
            case "setWatch": {
                String courseId = p.getOrDefault("courseId", "");
                String lessonId = p.getOrDefault("videoId", "");
                if (!courseId.equals(courseIdOfLesson.get(lessonId))) return success(false);
                Map<String, Watch> records = userWatches(userId).computeIfAbsent(courseId, k -> new HashMap<>());
                Watch w = records.computeIfAbsent(lessonId, k -> new Watch());
                w.millisecond = longParam(p, "millisecond", 0);
                w.percentage = (int) longParam(p, "percentage", 0);
                String completed = p.getOrDefault("completed", "false");
                if (!w.completed && ("true".equals(completed) || "1".equals(completed))) {
                    w.completed = true;
                    w.completedAt = System.currentTimeMillis();
                }
                return success(true);
            }
            case "setAccomplished": {
                String courseId = p.getOrDefault("courseId", "");
                Progress pr = userProgress(userId).get(courseId);
                if (pr == null) return success(false);
                if ("1".equals(p.get("accomplished"))) {
                    if (!pr.accomplished) {
                        pr.accomplished = true;
                        pr.accomplishedDate = System.currentTimeMillis();
                        pr.certificatePath = "certificates/" + courseId + "_" + encode(userId) + ".pdf";
                    }
                } else {
                    pr.accomplished = false;
                    pr.accomplishedDate = 0;
                    pr.certificatePath = "";
                }
                return success(true);
            }
            case "getProgress":
                return new JSONObject().put("courses", progressArray(userId, false, base));
            case "getAccomplished": {
                JSONArray times = new JSONArray();
                for (Map<String, Watch> records : userWatches(userId).values()) {
                    for (Watch w : records.values()) {
                        if (w.completed) times.put(w.completedAt);
                    }
                }
                return new JSONObject().put("courses", progressArray(userId, true, base)).put("watchedVideo", times);
            }
            case "getCertificate": {
                Progress pr = userProgress(userId).get(p.getOrDefault("courseId", ""));
                if (pr == null || !pr.accomplished) return success(false);
                return success(true).put("certificatePath", abs(base, pr.certificatePath));
            }
            default:
                return null;
        }
    }

    private JSONObject courseVideos(Map<String, String> p, String userId, String base) throws JSONException {
        JSONObject course = coursesById.get(p.getOrDefault("courseId", ""));
        JSONArray videos = new JSONArray();
        JSONArray watched = new JSONArray();
        int remaining = 0;
        if (course != null) {
            long after = longParam(p, "order", 0);
            int perPage = (int) longParam(p, "recordsPerPage", 30);
            List<JSONObject> later = new ArrayList<>();
            JSONArray lessons = course.getJSONArray("lessons");
            for (int i = 0; i < lessons.length(); i++) {
                if (lessons.getJSONObject(i).optLong("order") > after) later.add(lessons.getJSONObject(i));
            }
            later.sort(Comparator.comparingLong((JSONObject l) -> l.optLong("order")));
            remaining = later.size();
            Map<String, Watch> records = userWatches(userId).getOrDefault(course.getString("id"), new HashMap<>());
            for (JSONObject lesson : later.subList(0, Math.min(perPage, later.size()))) {
                String id = lesson.getString("id");
                videos.put(new JSONObject().put("id", id)
                        .put("subject", lesson.optString("subject"))
                        .put("description", lesson.optString("description"))
                        .put("thumbnail", abs(base, lesson.optString("thumbnail")))
                        .put("upDate", lesson.optLong("upDate"))
                        .put("order", lesson.optInt("order"))
                        .put("url", abs(base, lesson.optString("url"))));
                Watch w = records.get(id);
                if (w != null) {
                    watched.put(new JSONObject().put("id", id).put("millisecond", w.millisecond)
                            .put("completed", w.completed).put("percentage", w.percentage));
                }
            }
        }
        return new JSONObject().put("videos", videos).put("watchVideos", watched).put("remaining", remaining);
    }

    /** The user's courses in progress (or only the accomplished ones), newest first. */
    private JSONArray progressArray(String userId, boolean accomplishedOnly, String base) throws JSONException {
        List<Map.Entry<String, Progress>> entries = new ArrayList<>();
        for (Map.Entry<String, Progress> e : userProgress(userId).entrySet()) {
            if (!accomplishedOnly || e.getValue().accomplished) entries.add(e);
        }
        entries.sort(Comparator.comparingLong((Map.Entry<String, Progress> e) ->
                accomplishedOnly ? e.getValue().accomplishedDate : e.getValue().progressDate).reversed());
        JSONArray array = new JSONArray();
        for (Map.Entry<String, Progress> e : entries) {
            JSONObject c = coursesById.get(e.getKey());
            Progress pr = e.getValue();
            JSONObject item = new JSONObject()
                    .put("id", c.getString("id"))
                    .put("progress", 1)
                    .put("isAccomplished", pr.accomplished)
                    .put("lastVideoId", pr.lastVideoId)
                    .put("currentMilliSecond", pr.currentMilliSec)
                    .put("videosNumber", c.getJSONArray("lessons").length())
                    .put("progressDate", pr.progressDate)
                    .put("certificatePath", pr.accomplished ? abs(base, pr.certificatePath) : "")
                    .put("courseDetails", new JSONObject()
                            .put("category", c.optString("category"))
                            .put("authorProfile", abs(base, c.optString("authorProfile")))
                            .put("authorName", c.optString("authorName"))
                            .put("subject", c.optString("subject"))
                            .put("thumbnails", abs(base, c.optString("thumbnails")))
                            .put("description", c.optString("description"))
                            .put("date", c.optLong("date"))
                            .put("courseType", c.optInt("courseType")));
            if (pr.accomplished) item.put("accomplishedDate", pr.accomplishedDate);
            array.put(item);
        }
        return array;
    }

    /** Course list entries with Parser.HomeCourseKeys, plus "status" when the user has it in progress. */
    private JSONArray courseArray(List<JSONObject> list, String userId, String base) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject c : list) {
            JSONObject item = new JSONObject()
                    .put("id", c.getString("id"))
                    .put("courseType", c.optInt("courseType"))
                    .put("category", c.optString("category"))
                    .put("authorProfile", abs(base, c.optString("authorProfile")))
                    .put("authorName", c.optString("authorName"))
                    .put("subject", c.optString("subject"))
                    .put("description", c.optString("description"))
                    .put("thumbnails", abs(base, c.optString("thumbnails")))
                    .put("date", c.optLong("date"))
                    .put("videosNumber", c.getJSONArray("lessons").length());
            Progress pr = userProgress(userId).get(c.getString("id"));
            if (pr != null) {
                item.put("status", new JSONObject().put("isAccomplished", pr.accomplished)
                        .put("lastVideoId", pr.lastVideoId).put("currentMilliSecond", pr.currentMilliSec));
            }
            array.put(item);
        }
        return array;
    }

    public synchronized JSONObject lesson(String lessonId) {
        return lessonsById.get(lessonId);
    }

    /** The course that holds this lesson, or null. */
    public synchronized JSONObject courseOfLesson(String lessonId) {
        String courseId = courseIdOfLesson.get(lessonId);
        return courseId == null ? null : coursesById.get(courseId);
    }

    public synchronized JSONObject course(String courseId) {
        return coursesById.get(courseId);
    }

    /** The accomplished date if this user accomplished the course, else -1. */
    public synchronized long accomplishedDate(String userId, String courseId) {
        Progress pr = userProgress(userId).get(courseId);
        return pr != null && pr.accomplished ? pr.accomplishedDate : -1;
    }

    private List<JSONObject> ofType(int type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : courses) {
            if (c.optInt("courseType") == type) list.add(c);
        }
        return list;
    }

    private static List<JSONObject> newest(List<JSONObject> list, int count) {
        return list.subList(0, Math.max(0, Math.min(count, list.size())));
    }

    private Map<String, Progress> userProgress(String userId) {
        return progress.computeIfAbsent(userId, k -> new HashMap<>());
    }

    private Map<String, Map<String, Watch>> userWatches(String userId) {
        return watches.computeIfAbsent(userId, k -> new HashMap<>());
    }

    private static boolean contains(String text, String lowerPart) {
        return text.toLowerCase(Locale.ROOT).contains(lowerPart);
    }

    /** A filter value, or null when the app sent "null" or "" for it. */
    private static String filter(Map<String, String> p, String key) {
        String value = p.getOrDefault(key, "").trim();
        return value.isEmpty() || value.equals("null") ? null : value;
    }

    private static long longParam(Map<String, String> p, String key, long fallback) {
        try {
            return Long.parseLong(p.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JSONObject success(boolean ok) throws JSONException {
        return new JSONObject().put("success", ok);
    }

    static String abs(String base, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
