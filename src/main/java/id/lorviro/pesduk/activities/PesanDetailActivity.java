/*
 * Shows one message's details fetched by its id: sender name and photo, text, status and location,
 * an image pager with a row of dot indicators, and a comment list. onCreate builds the progress
 * dialog and the pager adapter, calls initView, then calls getDetailPesan with the "id_pesan"
 * extra. The response fills the text views, refills imageNames and lpKomentar, and notifies both
 * adapters. onPageSelected keeps the dots in step with the pager using the dots array that
 * setUiPageViewController rebuilds after each response. Comment rows open KomentarDetailActivity,
 * and clickKomentar opens KomentarActivity for a result that triggers a reload.
 */
package id.lorviro.pesduk.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.adapters.ImageFragmentPagerAdapter;
import id.lorviro.pesduk.adapters.KomentarAdapter;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.models.Pesan;
import id.lorviro.pesduk.models.VolleyErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesanDetailActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{

    private static String TAG = PesanDetailActivity.class.getSimpleName();

    private ProgressDialog progressDialog;
    private Bundle bundle;
    private RecyclerView rvKomentar;
    private KomentarAdapter adapter;
    private TextView tvCdd, tvNamaPengirim, tvIsiPesan, tvDinas, tvJenis, tvStatus, tvLokasi;
    private ImageView ivFotoPengirim;
    private List<Pesan> lpKomentar;
    private RelativeLayout layoutIndicator;
    private LinearLayout layoutGambar, pager_indicator;
    ViewPager viewPager;
    Handler handler = new Handler();
    ImageFragmentPagerAdapter imageFragmentPagerAdapter;
    /**
     * Image file names for the pager; it holds a single empty string when a message has no images,
     * which hides the image area.
     */
    List<String> imageNames;
    /**
     * One indicator per pager page, rebuilt in setUiPageViewController; onPageSelected indexes it
     * by page position.
     */
    private ImageView[] dots;
    private int dotsCount;
    /**
     * Sender's email from the latest successful response; empty until then.
     */
    private String email = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesan_detail);
        // Elevation 0 removes the action bar's shadow.
        getSupportActionBar().setElevation(0);
        bundle = getIntent().getExtras();

        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so it closes only through hideProgress.
        progressDialog.setCancelable(false);

        imageNames = new ArrayList<>();
        imageFragmentPagerAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager(), imageNames);

        initView();

        showProgress();
        // The id arrives as an int extra, but the request takes a String; a missing key yields
        // "0".
        getDetailPesan(String.valueOf(bundle.getInt("id_pesan")));
        // This timer closes the dialog 2000 ms later whether or not the response has arrived; the
        // success listener does not dismiss it itself.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 2000);
    }

    private void initView() {
        layoutGambar = findViewById(R.id.layoutGambar);
        viewPager = findViewById(R.id.pager);
        // Registers this activity so onPageSelected moves the selected dot.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        layoutIndicator = findViewById(R.id.layoutIndicator);
        pager_indicator = findViewById(R.id.viewPagerCountDots);
        initViewPengirim();
    }

    private void initViewPengirim() {
        ivFotoPengirim = findViewById(R.id.ivFotoPengirim);
        tvCdd = findViewById(R.id.tvCdd);
        tvNamaPengirim = findViewById(R.id.tvNamaPengirim);
        tvIsiPesan = findViewById(R.id.tvIsiPesan);
        tvDinas = findViewById(R.id.tvTopik);
        tvJenis = findViewById(R.id.tvJenis);
        tvStatus = findViewById(R.id.tvStatus);
        tvLokasi = findViewById(R.id.tvLokasi);

        rvKomentar = findViewById(R.id.rvKomentar);
        rvKomentar.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        lpKomentar = new ArrayList<>();

        // The response handler refills lpKomentar in place and then notifies this adapter, so the
        // field is not reassigned after this point.
        adapter = new KomentarAdapter(PesanDetailActivity.this, lpKomentar);
        rvKomentar.setAdapter(adapter);
        adapter.setOnMenuClickedListener(new KomentarAdapter.OnMenuClickedListener() {
            @Override
            public void onMenuClicked(View itemView, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("id_pesan_komentar", lpKomentar.get(position).getIdPesan());
                // The comment detail's own comment button posts to this complaint
                bundle.putInt("id_pesan", PesanDetailActivity.this.bundle.getInt("id_pesan"));
                Intent intent = new Intent(PesanDetailActivity.this, KomentarDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Both helpers check isShowing, so the repeated calls from onCreate, getDetailPesan, the timer
     * and the error listener neither show it twice nor dismiss it twice.
     */
    private void showProgress() {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Requests one message by id and fills the screen from element 0 of "data". If success is
     * false, it shows a toast and closes the screen. A network error hides the dialog, toasts and
     * closes the screen. Malformed JSON only shows a toast.
     */
    private void getDetailPesan(final String id_pesan) {
        showProgress();
        progressDialog.setMessage("Memuat data..");

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://laporan.example/pesduk/api/pesan_detail.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.getBoolean("success");

                    if (success) {
                        JSONArray data_arr = obj.getJSONArray("data");
                        // Only the first element is read; an empty array throws JSONException,
                        // which lands in the catch below.
                        JSONObject data_obj = data_arr.getJSONObject(0);

                        String nama_pengirim = data_obj.getString("nama");
                        String foto = data_obj.getString("foto");
                        String cdd = data_obj.getString("cdd");
                        String jenis_pesan = data_obj.getString("jenis_pesan");
                        String nama_dinas = data_obj.getString("nama_dinas");
                        String isi_pesan = data_obj.getString("isi_pesan");
                        String lokasi = data_obj.getString("lokasi");
                        String status = data_obj.getString("status");
                        email = data_obj.getString("email");

                        // pesan_laporan
                        tvNamaPengirim.setText(nama_pengirim);
                        tvCdd.setText(cdd);
                        tvJenis.setText(jenis_pesan);
                        tvDinas.setText(nama_dinas);
                        tvIsiPesan.setText(isi_pesan);
                        tvStatus.setText(status);
                        tvLokasi.setText(lokasi);

                        // The photo name is appended to a fixed images path; the user icon is
                        // shown while loading and on failure, and all versions are cached on disk.
                        Glide.with(PesanDetailActivity.this)
                                .load("https://laporan.example/pesduk/images/users/" + foto)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_user)
                                .error(R.drawable.ic_user)
                                .dontAnimate()
                                .into(ivFotoPengirim);

                        // gambar
                        imageNames.clear();
                        JSONArray pesan_gambar_arr = data_obj.getJSONArray("pesan_gambar");
                        String src = "";
                        // With no images, a single empty name is added so the pager still has one
                        // entry; e.g. an empty "pesan_gambar" array gives imageNames [""], and the
                        // image area and dots are then hidden.
                        if (pesan_gambar_arr.length() > 0) {
                            for (int i = 0; i < pesan_gambar_arr.length(); i++) {
                                JSONObject pesan_gambar_obj = pesan_gambar_arr.getJSONObject(i);
                                src = pesan_gambar_obj.getString("nama_gambar");
                                imageNames.add(src);
                            }
                        }else {
                            imageNames.add("");
                        }

                        // Visibility is decided by the first name only.
                        if (imageNames.get(0).equals("")) {
                            layoutGambar.setVisibility(View.GONE);
                            layoutIndicator.setVisibility(View.GONE);
                        }else {
                            layoutGambar.setVisibility(View.VISIBLE);
                            layoutIndicator.setVisibility(View.VISIBLE);
                        }

                        // The adapter is set again before the dots are rebuilt, so the indicator
                        // count follows the new image list.
                        viewPager.setAdapter(imageFragmentPagerAdapter);
                        setUiPageViewController();
                        if(imageNames.size() == 0) {
                            imageNames.add("");
                        }
                        imageFragmentPagerAdapter.notifyDataSetChanged();

                        // pesan_komentar
                        JSONArray pesan_komentar_arr = data_obj.getJSONArray("pesan_komentar");
                        lpKomentar.clear();
                        if (pesan_komentar_arr.length() > 0) {
                            for (int i = 0; i < pesan_komentar_arr.length(); i++){
                                JSONObject pesan_komentar_obj = pesan_komentar_arr.getJSONObject(i);
                                Pesan pesan = new Pesan();
                                pesan.setIdPesan(pesan_komentar_obj.getInt("id_pesan_komentar"));
                                pesan.setCdd(pesan_komentar_obj.getString("cdd"));
                                pesan.setNama(pesan_komentar_obj.getString("nama"));
                                pesan.setFoto(pesan_komentar_obj.getString("foto"));
                                pesan.setIsiPesan(pesan_komentar_obj.getString("isi_komentar"));
                                pesan.setEmail(pesan_komentar_obj.getString("email"));
                                // Each comment also carries the message author's email and the
                                // message location, read from the outer object rather than from
                                // the comment.
                                pesan.setPembuat(data_obj.getString("email"));
                                pesan.setLokasi(data_obj.getString("lokasi"));
                                // The comment's "jumlah_pesan_komentar_gambar" count is stored in
                                // its jumlahKomentar field.
                                pesan.setJumlahKomentar(pesan_komentar_obj.getInt("jumlah_pesan_komentar_gambar"));

                                lpKomentar.add(pesan);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(PesanDetailActivity.this, "Terjadi kesalahan.", Toast.LENGTH_SHORT).show();
                        // A success of false ends the screen, while the JSON errors below only
                        // toast and leave it open.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(PesanDetailActivity.this, "Terjadi kesalahan.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(PesanDetailActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_pesan", id_pesan);
                return params;
            }
        };

        AppController.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Rebuilds the dot row from the pager adapter's count. Each dot gets the unselected icon and
     * 4-pixel side margins, and dot 0 is then marked selected, so the first dot is highlighted
     * after every reload. With a count of 0, no dots are built.
     */
    private void setUiPageViewController() {
        pager_indicator.removeAllViews();
        dotsCount = imageFragmentPagerAdapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_unselected));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 0, 4, 0);
            pager_indicator.addView(dots[i], params);
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_selected));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_unselected));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_selected));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Takes a View, as a click handler does; it opens the comment screen for this message with
     * request code 100, which onActivityResult checks.
     */
    public void clickKomentar(View v) {
        Bundle b = new Bundle();
        b.putInt("id_pesan", bundle.getInt("id_pesan"));
        Intent intent = new Intent(PesanDetailActivity.this, KomentarActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for RESULT_OK with request code 100. The id is read as a String extra from
        // the returned intent, whereas onCreate reads an int extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                String id_pesan = data.getStringExtra("id_pesan");

                showProgress();
                getDetailPesan(id_pesan);
                // Same 2000 ms timed dismissal as in onCreate.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                }, 2000);
            }
        }
    }
}
