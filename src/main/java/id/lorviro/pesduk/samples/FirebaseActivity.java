/*
 * Displays the push token kept by SharedPrefManager, read once when the screen opens.
 */
package id.lorviro.pesduk.samples;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import id.lorviro.pesduk.R;

/**
 * Shows the device token this install received for push messages.
 */
public class FirebaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firebase);

        TextView tvToken = findViewById(R.id.tvToken);
        String token = SharedPrefManager.getInstance(this).getDeviceToken();
        // An empty token shows a notice that none has arrived yet, instead of a blank view.
        tvToken.setText(token.length() == 0 ? "Belum ada token yang diterima." : token);
    }
}
