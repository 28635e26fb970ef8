/* Replacement course API server: answers the app's /api/<name> requests from /courses.json and serves the
   files the answers point at (lesson media as WAV, book lessons and certificates as PDF, images as PNG). */
package af.hamzayusuf.app.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONObject;

public class CourseServer {
    /** WAV format of lesson media: 8000 Hz, mono, 8 bit, so 8 bytes per millisecond. */
    private static final int BYTE_RATE = 8000;
    /** Keeps PDFBox's notes about system fonts (used only for rendering) out of the output. */
    private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");

    /** Pages in each book lesson's PDF. */
    public static final int BOOK_PAGES = 5;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;

    private CourseServer(HttpServer server, ExecutorService executor, Store store) {
        this.server = server;
        this.executor = executor;
        this.store = store;
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static CourseServer start() throws IOException {
        return start(0);
    }

    /** Starts a server on 127.0.0.1 and the given port (0: a free one). */
    public static CourseServer start(int port) throws IOException {
        PDFBOX_LOG.setLevel(Level.SEVERE);
        Store store;
        try {
            store = Store.load();
        } catch (org.json.JSONException e) {
            throw new IOException("bad /courses.json", e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "course-server");
            t.setDaemon(true);
            return t;
        });
        CourseServer courseServer = new CourseServer(server, executor, store);
        server.createContext("/", courseServer::handle);
        server.setExecutor(executor);
        server.start();
        return courseServer;
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Forgets all user state (progress, watched lessons, accomplishments). */
    public void reset() {
        store.reset();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        CourseServer server = start();
        System.out.println("Replacement course server at " + server.baseUrl());
        System.out.println("Run the app with -Dserver.url=" + server.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getRawPath().substring(1).split("/");
            for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
            if (parts.length == 2 && parts[0].equals("api")) {
                JSONObject answer = store.answer(parts[1], params(exchange), baseUrl());
                if (answer == null) send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (parts.length == 3 && parts[0].equals("media") && parts[2].endsWith(".wav")) {
                sendMedia(exchange, parts[1], strip(parts[2], ".wav"));
            } else if (parts.length == 2 && parts[0].equals("books") && parts[1].endsWith(".pdf")) {
                String lessonId = strip(parts[1], ".pdf");
                JSONObject course = store.courseOfLesson(lessonId);
                if (course == null || course.optInt("courseType") != 3) notFound(exchange);
                else send(exchange, 200, "application/pdf", bookPdf(lessonId));
            } else if (parts.length == 2 && parts[0].equals("certificates") && parts[1].endsWith(".pdf")) {
                // <courseId>_<userId>.pdf
                String name = strip(parts[1], ".pdf");
                int cut = name.indexOf('_');
                byte[] pdf = cut < 0 ? null : certificatePdf(name.substring(0, cut), name.substring(cut + 1));
                if (pdf == null) notFound(exchange);
                else send(exchange, 200, "application/pdf", pdf);
            } else if (parts.length == 2 && parts[0].equals("images") && parts[1].endsWith(".png")) {
                send(exchange, 200, "image/png", png(parts[1].hashCode()));
            } else {
                notFound(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Form parameters from the query string and the (url-encoded) body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** /media/{video|audio}/<lessonId>.wav: a silent WAV whose header gives the lesson's length. */
    private void sendMedia(HttpExchange exchange, String kind, String lessonId) throws IOException {
        JSONObject lesson = store.lesson(lessonId);
        JSONObject course = store.courseOfLesson(lessonId);
        int type = course == null ? -1 : course.optInt("courseType");
        if (lesson == null || !((type == 1 && kind.equals("video")) || (type == 2 && kind.equals("audio")))) {
            notFound(exchange);
            return;
        }
        long dataSize = lesson.optLong("length") * BYTE_RATE / 1000;
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 44 + dataSize);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wavHeader(dataSize));
            byte[] silence = new byte[8192];
            java.util.Arrays.fill(silence, (byte) 0x80);
            for (long left = dataSize; left > 0; left -= silence.length) {
                out.write(silence, 0, (int) Math.min(silence.length, left));
            }
        } catch (IOException e) {
            // the player may stop reading after the header
        }
    }

    /** Standard 44-byte RIFF/WAVE PCM header: mono, 8 bit, BYTE_RATE samples a second. */
    static byte[] wavHeader(long dataSize) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataSize));
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1);       // PCM, mono
        b.putInt(BYTE_RATE).putInt(BYTE_RATE);           // sample rate, byte rate (offset 28)
        b.putShort((short) 1).putShort((short) 8);       // block align, bits per sample
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataSize); // offset 40
        return b.array();
    }

    private byte[] bookPdf(String lessonId) throws IOException {
        JSONObject lesson = store.lesson(lessonId);
        JSONObject course = store.courseOfLesson(lessonId);
        try (PDDocument doc = new PDDocument()) {
            for (int page = 1; page <= BOOK_PAGES; page++) {
                writePage(doc, course.optString("subject"),
                        lesson.optString("subject"), "Page " + page + " of " + BOOK_PAGES, lesson.optString("description"));
            }
            return save(doc);
        }
    }

    /** The certificate of this user for this course, or null if the course is not accomplished. */
    private byte[] certificatePdf(String courseId, String userId) throws IOException {
        long date = store.accomplishedDate(userId, courseId);
        JSONObject course = store.course(courseId);
        if (date < 0 || course == null) return null;
        try (PDDocument doc = new PDDocument()) {
            writePage(doc, "Certificate of completion", "This certifies that user " + userId,
                    "completed the course " + course.optString("subject"),
                    "taught by " + course.optString("authorName") + ", on "
                            + DateFormat.getDateInstance(DateFormat.LONG, Locale.US).format(new Date(date)) + ".");
            return save(doc);
        }
    }

    private static void writePage(PDDocument doc, String title, String... lines) throws IOException {
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
            content.beginText();
            content.setFont(PDType1Font.HELVETICA_BOLD, 22);
            content.newLineAtOffset(60, 760);
            content.showText(ascii(title));
            content.setFont(PDType1Font.HELVETICA, 14);
            for (String line : lines) {
                content.newLineAtOffset(0, -30);
                content.showText(ascii(line));
            }
            content.endText();
        }
    }

    private static byte[] save(PDDocument doc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        return out.toByteArray();
    }

    /** The standard PDF fonts only encode plain characters. */
    private static String ascii(String text) {
        return text.replaceAll("[^\\x20-\\x7E]", "?");
    }

    /** A small single-colour PNG. */
    private static byte[] png(int seed) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.4f, 0.8f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String strip(String name, String suffix) {
        return name.substring(0, name.length() - suffix.length());
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
