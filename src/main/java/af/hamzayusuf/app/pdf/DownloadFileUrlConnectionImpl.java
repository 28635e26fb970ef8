/*
 * Downloads a URL to a file path on a new thread for each call. It copies the body in chunks of up
 * to 8192 bytes and posts every callback through the handler, so the listener runs on the
 * handler's thread and not on the worker. Progress is posted after each chunk with the bytes so
 * far and the content length. Success is posted only once the streams are closed and the
 * connection is released. Any exception, including a status other than 200, deletes the file and
 * posts a failure with the request code. One handler queues all the posts in order, so a
 * download's progress reaches the listener before its outcome.
 */
package af.hamzayusuf.app.pdf;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file with HttpURLConnection on a worker thread and reports to the listener through
 * the handler.
 */
public class DownloadFileUrlConnectionImpl implements DownloadFile {

    /**
     * Upper bound per read; a read may return fewer bytes, so the progress steps can be uneven.
     */
    private static final int BUFFER_SIZE = 8192;

    private final Handler uiThread;
    private final Listener listener;

    public DownloadFileUrlConnectionImpl(Context context, Handler uiThread, Listener listener) {
        this.uiThread = uiThread;
        this.listener = listener;
    }

    @Override
    public void download(final String url, final String filePath, final int requestCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Any status but 200, even another 2xx such as 206, becomes an IOException and
                    // goes to the catch below, which deletes the file.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    // This is -1 when the server sends no length, and that -1 is then passed as
                    // the total to every progress update.
                    final int totalBytes = connection.getContentLength();
                    file.getParentFile().mkdirs();
                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int bytesRead = 0;
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                            bytesRead += count;
                            // Copied into a final for the posted Runnable, so each update keeps
                            // its own count; a 20000-byte body posts at least three updates, for
                            // example 8192, 16384 and 20000.
                            final int readSoFar = bytesRead;
                            uiThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgressUpdate(readSoFar, totalBytes);
                                }
                            });
                        }
                    } finally {
                        output.close();
                        input.close();
                        connection.disconnect();
                    }
                    // Posted after the finally block, so the file is complete and closed when the
                    // listener hears of it.
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(url, filePath, requestCode);
                        }
                    });
                } catch (final Exception e) {
                    file.delete();
                    uiThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e, requestCode);
                        }
                    });
                }
            }
        }).start();
    }
}
