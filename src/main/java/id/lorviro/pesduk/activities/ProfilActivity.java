/*
 * Shows the signed-in user's profile from SessionHelper without any network call, and opens
 * UbahDataActivity to change it. Views are looked up once in onCreate. fillView runs in every
 * onResume, which comes after onCreate, so the fields and photo are reset from the session each
 * time the screen comes back.
 */
package id.lorviro.pesduk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.TagURL;

/**
 * The signed-in citizen's data as the session holds it, with the way to change it.
 */
public class ProfilActivity extends AppCompatActivity {
    private SessionHelper session;

    private ImageView ivFoto;
    private TextView tvNama, tvNik, tvEmail, tvTempatLahir, tvTanggalLahir, tvAlamat, tvTelepon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        // The session must exist before the first onResume calls fillView.
        session = new SessionHelper(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again each time, so the data changed in UbahDataActivity shows on return.
        fillView();
    }

    private void initView() {
        ivFoto = findViewById(R.id.ivFoto);
        tvNama = findViewById(R.id.tvNama);
        tvNik = findViewById(R.id.tvNik);
        tvEmail = findViewById(R.id.tvEmail);
        tvTempatLahir = findViewById(R.id.tvTempatLahir);
        tvTanggalLahir = findViewById(R.id.tvTanggalLahir);
        tvAlamat = findViewById(R.id.tvAlamat);
        tvTelepon = findViewById(R.id.tvTelepon);
    }

    private void fillView() {
        // The photo address is FOTO_USER_URL plus the file name stored in the session. ic_user
        // shows while loading and on failure, and disk caching keeps the image between visits.
        Glide.with(this)
                .load(TagURL.FOTO_USER_URL + session.getFoto())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_user)
                .error(R.drawable.ic_user)
                .dontAnimate()
                .into(ivFoto);

        tvNama.setText(session.getNama());
        tvNik.setText(session.getNik());
        tvEmail.setText(session.getEmail());
        tvTempatLahir.setText(session.getTempatLahir());
        tvTanggalLahir.setText(session.getTanggalLahir());
        // Residents have an address, non-residents a home city, as UbahDataActivity shows them.
        tvAlamat.setText(session.getWargaCimahi().equals("N") ? session.getAsalKota() : session.getAlamat());
        tvTelepon.setText(session.getTelepon());
    }

    /**
     * Public with a View argument, the form a layout onClick attribute calls. Nothing waits for a
     * result here, because onResume refreshes the view.
     */
    public void ubahDataClick(View view) {
        startActivity(new Intent(ProfilActivity.this, UbahDataActivity.class));
    }
}
