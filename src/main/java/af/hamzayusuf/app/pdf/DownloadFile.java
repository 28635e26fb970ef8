/*
 * Contract for downloading a URL to a file path, with a listener told of success or failure by
 * requestCode and of byte progress.
 */
package af.hamzayusuf.app.pdf;

/**
 * Describes a downloading capabilities
 */
public interface DownloadFile {

  void download(String url, String filePath, int requestCode);

  interface Listener {

    void onSuccess(String url, String filePath, int requestCode);

    void onFailure(Exception error, int requestCode);

    void onProgressUpdate(int bytesRead, int totalBytes);
  }
}
