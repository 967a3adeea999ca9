/*
 * Shows the details of one comment. onCreate reads the comment id from the launching intent's
 * extras, shows a blocking progress dialog and posts the id to the server through the app-wide
 * Volley queue. The response handler fills in the sender's name, the cdd text, the comment body
 * and the sender photo (loaded with Glide). It then refills the image-name list shared with the
 * pager adapter and rebuilds the dot indicator, whose selected dot onPageSelected moves as pages
 * change. Tapping the comment action opens KomentarActivity for a result, and a RESULT_OK return
 * with request code 100 repeats the same fetch.
 */
package id.lorviro.pesduk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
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
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.models.VolleyErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own page-change listener (registered in initView), so the pager's callbacks
 * land in onPageSelected below.
 */
public class KomentarDetailActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private static String TAG = KomentarDetailActivity.class.getSimpleName();

    private TextView tvCdd, tvNamaPengirim, tvIsiPesan;
    private ImageView ivFotoPengirim;
    /**
     * Launch extras kept for the whole lifetime; "id_pesan_komentar" is read again on reload and
     * "id_pesan" when opening KomentarActivity.
     */
    private Bundle bundle;
    /**
     * Created with the activity, so it posts to the main thread; used only to schedule the delayed
     * dialog dismissals.
     */
    Handler handler = new Handler();
    private ProgressDialog progressDialog;

    private LinearLayout pager_indicator;
    /**
     * dotsCount and dots are sized from the adapter in setUiPageViewController; onPageSelected
     * indexes into dots, so both must be rebuilt whenever the adapter contents change.
     */
    private int dotsCount;
    private ImageView[] dots;

    /**
     * The same list instance is handed to the adapter at construction; the response handler clears
     * and refills it in place so the adapter sees the new names.
     */
    List<String> imageNames;
    ViewPager viewPager;
    ImageFragmentPagerAdapter imageFragmentPagerAdapter;
    private LinearLayout layoutGambar;
    private RelativeLayout layoutIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_komentar_detail);
        getSupportActionBar().setElevation(0);
        bundle = getIntent().getExtras();

        // Not cancelable, so the user cannot dismiss it with back; only hideProgress closes it.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        imageNames = new ArrayList<String>();
        // Built before any data exists; it is attached to the pager only once a response arrives.
        imageFragmentPagerAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager(), imageNames);

        initView();
        showProgress();
        // The int id is sent as its decimal string, e.g. 42 becomes "42"; a missing key yields
        // getInt's default of 0, sent as "0".
        getDetailKomentar(String.valueOf(bundle.getInt("id_pesan_komentar")));
        // The dialog is closed by this 2000 ms timer whether or not the response has arrived; the
        // response handler itself never dismisses it.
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
    }

    /**
     * The isShowing guard makes repeated calls harmless: the reload path calls this twice in a row
     * without opening a second dialog.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Posts one form field, id_pesan_komentar, and fills the screen from the first element of the
     * response's "data" array.
     */
    private void getDetailKomentar(final String id_pesan_komentar) {
        showProgress();
        // Setting the message after show updates the already visible dialog.
        progressDialog.setMessage("Memuat data..");

        StringRequest request = new StringRequest(Request.Method.POST, "https://server.example/pesduk/api/komentar_detail.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject object = new JSONObject(response);

                    boolean success = object.getBoolean("success");
                    if (success) {
                        JSONArray arr = object.getJSONArray("data");
                        JSONObject obj = arr.getJSONObject(0);

                        String nama_pengirim = obj.getString("nama");
                        String foto = obj.getString("foto");
                        String cdd = obj.getString("cdd");
                        String isi_pesan = obj.getString("isi_komentar");

                        tvNamaPengirim.setText(nama_pengirim);
                        tvCdd.setText(cdd);
                        tvIsiPesan.setText(isi_pesan);
                        Glide.with(KomentarDetailActivity.this)
                                .load("https://server.example/pesduk/images/users/" + foto)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_user)
                                .error(R.drawable.ic_user)
                                .dontAnimate()
                                .into(ivFotoPengirim);

                        JSONArray pesan_gambar_arr = obj.getJSONArray("pesan_komentar_gambar");
                        // Cleared first so a reload replaces the previous comment's images instead
                        // of appending to them.
                        imageNames.clear();
                        // With no attached images a single empty-string entry is stored, so the
                        // list is never empty and the get(0) below cannot fail; e.g. an empty
                        // array gives [""].
                        if (pesan_gambar_arr.length() > 0) {
                            for (int j = 0; j < pesan_gambar_arr.length(); j++) {
                                JSONObject obj_gambar = pesan_gambar_arr.getJSONObject(j);
                                String src = obj_gambar.getString("nama_gambar");
                                imageNames.add(src);
                            }
                        } else {
                            imageNames.add("");
                        }

                        // Only the first name decides visibility: ["a.jpg", "b.jpg"] shows the
                        // image area and indicator, [""] hides both.
                        if (!imageNames.get(0).equals("")) {
                            layoutGambar.setVisibility(View.VISIBLE);
                            layoutIndicator.setVisibility(View.VISIBLE);
                        } else {
                            layoutGambar.setVisibility(View.GONE);
                            layoutIndicator.setVisibility(View.GONE);
                        }
                        viewPager.setAdapter(imageFragmentPagerAdapter);
                        // Runs after the adapter is set so the dot count comes from the adapter's
                        // current getCount().
                        setUiPageViewController();
                        if (imageNames.size() == 0) imageNames.add("");
                        imageFragmentPagerAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(KomentarDetailActivity.this, "Terjadi kesalahan.", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(KomentarDetailActivity.this, "Terjadi kesalahan.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures close the screen after showing the text
                // VolleyErrorMessage derives from the error.
                Toast.makeText(KomentarDetailActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_pesan_komentar", id_pesan_komentar);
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

    private void setUiPageViewController() {
        // Old dots are removed first so each reload replaces the indicator rather than adding to
        // it.
        pager_indicator.removeAllViews();
        dotsCount = imageFragmentPagerAdapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_unselected));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 4 on each side of every dot.
            params.setMargins(4, 0, 4, 0);
            pager_indicator.addView(dots[i], params);
            // The first dot is drawn as selected, matching the pager's first page.
            dots[0].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_selected));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset before the current one is marked; e.g. with 3 dots and position 2,
        // dots 0 and 1 become unselected and dot 2 selected.
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_unselected));
        }
        dots[position].setImageDrawable(getResources().getDrawable(R.drawable.ic_dot_selected));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The public (View) signature lets a layout bind it through android:onClick; it forwards the
     * "id_pesan" extra, not the comment id, and request code 100 is the one matched in
     * onActivityResult.
     */
    public void clickKomentar(View view) {
        Bundle b = new Bundle();
        b.putInt("id_pesan", bundle.getInt("id_pesan"));
        Intent i = new Intent(KomentarDetailActivity.this, KomentarActivity.class);
        i.putExtras(b);
        startActivityForResult(i, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled return leaves the screen as it is; only RESULT_OK with code 100 triggers the
        // reload.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // Reloads this comment; the result's id_pesan is the complaint's
                showProgress();
                getDetailKomentar(String.valueOf(bundle.getInt("id_pesan_komentar")));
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
