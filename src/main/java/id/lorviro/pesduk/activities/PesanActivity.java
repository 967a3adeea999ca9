/*
 * Shows a paged list of messages fetched as JSON from a remote API. It supports pull-to-refresh
 * and a load-more footer driven by the adapter, and a tap opens the detail screen for one message
 * by its id. initView wires the views and starts the first load; getAll posts the request, and its
 * listeners rebuild the list, advance the shared offset field and switch between the content
 * layout and the empty/error layout through layoutHide. An optional integer "status" in the
 * launching intent's extras both labels the screen and filters the request. Volley reads the
 * offset field when it builds the form body, so offset must be reset or advanced before the next
 * request is sent.
 */
package id.lorviro.pesduk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.adapters.PesanAdapter;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.Pesan;
import id.lorviro.pesduk.models.VolleyErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesanActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, PesanAdapter.OnLoadMoreListener{

    private RecyclerView rvPesan;
    private PesanAdapter adapter;
    private List<Pesan> listPesan;
    /**
     * Index of the next page to request: reset to 0 on a first-page load, raised by 10 after each
     * successful response, and sent as the "index" form field.
     */
    private int offset = 0;
    private SessionHelper session;
    /**
     * Intent extras, which may be null when the screen is launched without any; the status code
     * below and getParams handle that by catching NullPointerException.
     */
    private Bundle extras;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layoutContent, layoutStatus;
    private RelativeLayout layoutKosong;
    private Button btnRefresh;
    private TextView tvError, tvStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesan);
        initView();
    }

    private void initView() {
        session = new SessionHelper(this);
        extras = getIntent().getExtras();
        rvPesan = findViewById(R.id.rvPesan);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        listPesan = new ArrayList<>();
        rvPesan.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PesanAdapter(this, this);
        // The adapter gets its own layout manager with vertical scrolling disabled, separate from
        // the one set on rvPesan just above.
        adapter.setLinearLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter.setRecyclerView(rvPesan);
        rvPesan.setAdapter(adapter);

        // Posted to the view's queue so the refresh spinner is turned on once the layout is
        // attached; the first page is then requested with start 0.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getAll(0);
            }
        });

        adapter.setOnItemClickListener(new PesanAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The tapped row's position indexes listPesan, so the activity's list and the
                // adapter's rows are expected to stay in the same order.
                bundle.putInt("id_pesan", listPesan.get(position).getIdPesan());
                Intent intent = new Intent(PesanActivity.this, PesanDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        layoutContent = findViewById(R.id.layoutContent);
        layoutKosong = findViewById(R.id.layoutKosong);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry from the error screen: restart from the first page and bring the content
                // layout back at once instead of waiting for the response.
                swipeRefreshLayout.setRefreshing(true);
                getAll(0);
                layoutHide(View.VISIBLE, View.GONE);
            }
        });

        tvError = findViewById(R.id.tvError);
        layoutHide(View.VISIBLE, View.GONE);

        layoutStatus = findViewById(R.id.layoutStatus);
        tvStatus = findViewById(R.id.tvStatus);

        try {
            // Bundle.getInt returns 0 when the key is absent, so extras without "status" still
            // show the first label; only null extras reach the catch and hide the status bar.
            // Values other than 0, 1 and 2 leave the text unchanged but still show the bar.
            int status = extras.getInt("status");
            if (status == 0) {
                tvStatus.setText("Pesan belum ditindak");
            } else if (status == 1) {
                tvStatus.setText("Pesan sedang ditindak");
            } else if (status == 2) {
                tvStatus.setText("Pesan sudah ditindak");
            }
            layoutStatus.setVisibility(View.VISIBLE);
        }catch (NullPointerException e) {
            layoutStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Loads one page. A start of 0 means a fresh first page (spinner, offset reset, list cleared
     * on response); any other value means an appended page shown with the adapter's footer
     * progress. Start only picks the mode; the page index actually sent comes from the offset
     * field.
     */
    private void getAll(final int start) {
        if(start == 0) {
            swipeRefreshLayout.setRefreshing(true);
            offset = 0;
        }else {
            adapter.setProgressMore(true);
        }

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://laporan.example/pesduk/api/pesan_terbaru.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("LOG", response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.getBoolean("success");
                    // Clearing happens before the success check, so a first-page response with
                    // success false empties the list and then shows the empty layout.
                    if (start == 0) {
                        listPesan.clear();
                        adapter.clear();
                    }
                    if (success) {
                        JSONArray data_arr = obj.getJSONArray("data");
                        Log.d("array", "" + data_arr.length());
                        for (int i = 0; i < data_arr.length(); i++) {
                            JSONObject pesan_obj = data_arr.getJSONObject(i);

                            Pesan p = new Pesan();
                            p.setIdPesan(pesan_obj.getInt("id_pesan"));
                            p.setIsiPesan(pesan_obj.getString("isi_pesan"));
                            p.setCdd(pesan_obj.getString("cdd"));
                            p.setEmail(pesan_obj.getString("email"));
                            p.setStatus(pesan_obj.getInt("status"));
                            p.setIdDinas(pesan_obj.getInt("id_dinas"));
                            p.setTitle(pesan_obj.getString("title"));
                            p.setNotif(pesan_obj.getString("notif"));
                            p.setJumlahKomentar(pesan_obj.getInt("jumlah_komentar"));
                            p.setLokasi(pesan_obj.getString("lokasi"));

                            listPesan.add(p);
                        }
                        adapter.addAll(listPesan);

                        // Advances by a fixed 10 whatever the number of rows returned; e.g. after
                        // the first page offset is 10, so the next load-more sends index 10.
                        offset = offset + 10;
                        adapter.notifyDataSetChanged();

                        layoutHide(View.VISIBLE, View.GONE);
                    }else {
                        // A failed append keeps the existing rows; only a failed first page
                        // switches to the "Tidak ada data" layout.
                        if (start == 0) {
                            layoutHide(View.GONE, View.VISIBLE);
                            tvError.setText("Tidak ada data");
                        }
                    }
                    // Each mode stops its own indicator; setMoreLoading(false) clears the
                    // adapter's loading flag after an appended page.
                    if (start == 0) {
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        adapter.setProgressMore(false);
                        adapter.setMoreLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The catch does not check the mode, so both indicators are stopped.
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setProgressMore(false);
                    adapter.setMoreLoading(false);
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, a first-page failure empties the adapter and shows
                // the text from VolleyErrorMessage, while an append failure only stops the footer.
                if (start == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.clear();
                    layoutHide(View.GONE, View.VISIBLE);
                    tvError.setText(VolleyErrorMessage.errorMessage(error));
                }else {
                    adapter.setProgressMore(false);
                    adapter.setMoreLoading(false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("index", String.valueOf(offset));
                params.put("is_dinas", String.valueOf(session.isDinas()));
                if (session.isDinas()){
                    params.put("id_dinas", String.valueOf(session.getIdDinas()));
                }
                try {
                    params.put("status", String.valueOf(extras.getInt("status")));
                }catch (NullPointerException e){
                    // do nothing
                }
                return params;
            }
        };

        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().getRequestQueue().add(strReq);
    }

    @Override
    public void onRefresh() {
        getAll(0);
    }

    @Override
    public void onLoadMore() {
        Log.d("MainActivity_", "onLoadMore" + offset + " " + adapter.getItemCount());
        // Pages further only when more than 4 items are shown, so a short first page does not
        // trigger a load-more request.
        if(adapter.getItemCount() > 4){
            getAll(offset);
        }
    }

    /**
     * The first argument is the visibility for the content layout and the second for the
     * empty/error layout; every caller passes an opposite pair.
     */
    private void layoutHide(int content, int kosong) {
        layoutContent.setVisibility(content);
        layoutKosong.setVisibility(kosong);
    }
}
