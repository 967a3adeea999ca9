/*
 * Help screen with two click handlers. Each one puts a topic label under "bantuan" and a PDF
 * address under "bantuan_file" into a Bundle, then starts DetailBantuanActivity with it.
 */
package id.lorviro.pesduk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import id.lorviro.pesduk.R;

public class BantuanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bantuan);
    }

    /**
     * sopClick and kontakClick differ only in the label ("SOP" or "kontak") and the file they
     * point to, so another help topic needs another handler using the same two keys.
     */
    public void sopClick(View view){
        Bundle b = new Bundle();
        b.putString("bantuan", "SOP");
        b.putString("bantuan_file", "https://files.example/projects/android/pesduk/files/SOP.pdf");

        Intent i = new Intent(BantuanActivity.this, DetailBantuanActivity.class);
        i.putExtras(b);
        startActivity(i);
    }

    public void kontakClick(View view){
        Bundle b = new Bundle();
        b.putString("bantuan", "kontak");
        b.putString("bantuan_file", "https://files.example/projects/android/pesduk/files/KONTAK.pdf");

        Intent i = new Intent(BantuanActivity.this, DetailBantuanActivity.class);
        i.putExtras(b);
        startActivity(i);
    }
}
