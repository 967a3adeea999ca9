/*
 * Displays the detail layout for a message; creation only inflates the layout and reads nothing
 * from the starting intent.
 */
package id.lorviro.pesduk.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import id.lorviro.pesduk.R;

public class DetailPesanActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pesan);
    }
}
