/*
 * Shows the "id_dinas" int and "nama_dinas" string extras sent by the list screen in one TextView,
 * joined by a space.
 */
package id.lorviro.pesduk.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import id.lorviro.pesduk.R;

public class TingkatKeluhanDetailActivity extends AppCompatActivity {

    private TextView tvDinas;
    private Bundle bundle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tingkat_keluhan_detail);
        bundle = getIntent().getExtras();
        initView();
        // initView must run first because it binds tvDinas; for example, id 3 with name "Dinas A"
        // shows "3 Dinas A".
        tvDinas.setText(bundle.getInt("id_dinas") + " " + bundle.getString("nama_dinas"));
    }

    private void initView() {
        tvDinas = findViewById(R.id.tvDinas);
    }
}
