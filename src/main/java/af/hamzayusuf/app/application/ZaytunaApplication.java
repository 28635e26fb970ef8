/*
 * Application subclass that stores a static handle to itself and sets up Fresco when the process
 * starts. It also offers helpers the screens share: a network check, a check for a file in
 * app-specific external storage, the storage permission check and request, and ExoPlayer data
 * source factories. The static handle exists only after onCreate has run, so static callers of
 * getMyApp, such as VolleySingleton, depend on the application having started.
 */
package af.hamzayusuf.app.application;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

/**
 * The application: initializes Fresco and offers the helpers that the screens share.
 */
public class ZaytunaApplication extends Application {

    /**
     * Set in onCreate and null before the application object has been created.
     */
    private static ZaytunaApplication myApp;

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
        Fresco.initialize(this);
    }

    public static ZaytunaApplication getMyApp() {
        return myApp;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives a null NetworkInfo, which counts as not connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isFileDownloaded(Context context, String fileName, String folder) {
        // True only if a file with this name already exists in the app's external files folder of
        // the given type.
        return new File(context.getExternalFilesDir(folder), fileName).exists();
    }

    public static boolean checkPermissionForExternalStorage(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The user's answer arrives in the activity's onRequestPermissionsResult with the same
     * requestCode.
     */
    public static void requestPermissionForExternalStorage(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * Returns a factory that opens local and network URIs. Network reads go through the HTTP
     * factory below, and both report to the same bandwidth meter.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // ExoPlayer's Util builds the user agent from the name Zaytuna and the app's version.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(this, "Zaytuna"), bandwidthMeter);
    }
}
