/*
 * Shows a splash screen with a progress bar. A background thread fills the bar in 100 steps of 20
 * ms each, then opens the login screen and finishes, unless the user left the splash first.
 */
package af.hamzayusuf.app.activities;

import af.hamzayusuf.app.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

public class SplashScreenActivity extends AppCompatActivity {

    ProgressBar progressBarLoading;
    int progress = 0;
    Handler handler;
    boolean isCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        progressBarLoading = (ProgressBar)findViewById(R.id.progressBarLoading);

        // Created during onCreate on the main thread, so the progress updates posted to it run on
        // the UI thread.
        handler = new Handler(Looper.myLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                while(progress < 100) {
                    try {
                        Thread.sleep(20);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLoading.setProgress(progress);
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Incremented even after an interrupt, so the loop always ends after 100
                    // steps.
                    progress++;
                }

                // Set by onDestroy or by a back press while the bar was filling.
                if(!isCancelled) {
                    startLoginActivity();
                }
            }
        }).start();
    }

    /**
     * finish() removes the splash, so going back from the login screen does not return to it.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A recreated splash starts its own thread; this one must not open the login screen too
        isCancelled = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The thread keeps running after this, and the flag stops it from opening the login screen
        // after the user has left.
        isCancelled = true;
        super.onBackPressed();
    }
}
