package af.hamzayusuf.app.application;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application for the runs: SoLoader has no native library folder here.
 */
public class TestZaytunaApplication extends ZaytunaApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
