/*
 * Opens one help page. The action bar title and the page address both come from the starting
 * intent's extras, and are read once in onCreate.
 */
package id.lorviro.pesduk.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import id.lorviro.pesduk.R;

import static id.lorviro.pesduk.models.TagService.BANTUAN;
import static id.lorviro.pesduk.models.TagService.BANTUAN_FILE;

/**
 * Shows one help document, titled with its name.
 */
public class DetailBantuanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_bantuan);

        // The starting intent must carry extras; with none, bundle is null and the next line
        // throws.
        Bundle bundle = getIntent().getExtras();
        getSupportActionBar().setTitle(bundle.getString(BANTUAN));

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(bundle.getString(BANTUAN_FILE));
    }
}
