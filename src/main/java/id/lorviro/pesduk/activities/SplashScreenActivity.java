/*
 * Shows a splash layout for two seconds, then opens the admin dashboard, the user dashboard or
 * FirstActivity depending on the SessionHelper's login and admin flags.
 */
package id.lorviro.pesduk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import id.lorviro.pesduk.FirstActivity;
import id.lorviro.pesduk.R;
import id.lorviro.pesduk.helpers.SessionHelper;

public class SplashScreenActivity extends AppCompatActivity {
    private SessionHelper session;

    private int TIME_OUT = 2000;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        session = new SessionHelper(this);

        // The route is chosen when the timer fires, not in onCreate, so it uses the session state
        // at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Class activity;
                if (session.isLogin()) {
                    if (session.isAdmin()) {
                        activity = DashboardAdminActivity.class;
                    } else {
                        activity = DashboardActivity.class;
                    }
                } else {
                    activity = FirstActivity.class;
                }
                Intent intent = new Intent(SplashScreenActivity.this, activity);
                startActivity(intent);
                // Finishing the splash keeps it out of the back stack, so Back does not return to
                // it.
                finish();
            }
        }, TIME_OUT);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
