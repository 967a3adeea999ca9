/*
 * Loads a list of Dinas rows (name, persentase and jumlah pesan) from a POST endpoint and shows
 * them in a RecyclerView with pull-to-refresh. getAll is the single loader, started on the first
 * layout pass, by a swipe and by the retry button. On success it rebuilds listDinas and the
 * adapter. On no data, bad JSON or a network error it swaps layoutContent for layoutKosong. The
 * request parameters come from the session, plus an optional "status" extra from the launching
 * intent. Tapping a row opens TingkatKeluhanDetailActivity only when that row has at least one
 * message.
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
import id.lorviro.pesduk.adapters.TingkatKeluhanAdapter;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.Dinas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TingkatKeluhanActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SessionHelper session;
    private RecyclerView rvPesan;
    private TingkatKeluhanAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the rows in adapter order; the click handler indexes it by adapter position, so it
     * must stay in step with what the adapter shows.
     */
    private List<Dinas> listDinas;
    /**
     * Sent as the "index" parameter. It is reset to 0 on a page-0 load and advanced by 10 after
     * each successful parse, whatever the row count.
     */
    private int offset = 0;
    /**
     * Extras of the launching intent; null when the activity is started without extras, a case
     * getParams absorbs.
     */
    private Bundle bundle;
    private LinearLayout layoutContent, layoutStatus;
    private RelativeLayout layoutKosong;
    private Button btnRefresh;
    private TextView tvError, tvStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tingkat_keluhan);
        initView();
    }

    private void initView() {
        session = new SessionHelper(this);
        bundle = getIntent().getExtras();
        rvPesan = findViewById(R.id.rvPesan);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        listDinas = new ArrayList<>();

        rvPesan.setLayoutManager(new LinearLayoutManager(this));

        adapter = new TingkatKeluhanAdapter(this);
        rvPesan.setAdapter(adapter);

        // Posting to the view's queue runs the first load after the layout is attached, so the
        // refreshing indicator is visible while it runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getAll(0);
            }
        });
        adapter.setOnItemClickListener(new TingkatKeluhanAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows with a zero message count only show a toast. Otherwise the id and name are
                // passed as the "id_dinas" and "nama_dinas" extras that the detail screen reads.
                if (listDinas.get(position).getJumlahPesan() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id_dinas", listDinas.get(position).getIdDinas());
                    bundle.putString("nama_dinas", listDinas.get(position).getNamaDinas());
                    Intent intent = new Intent(TingkatKeluhanActivity.this, TingkatKeluhanDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(TingkatKeluhanActivity.this, "Belum ada pesan", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layoutContent = findViewById(R.id.layoutContent);
        layoutKosong = findViewById(R.id.layoutKosong);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                getAll(0);
                // Shows the content area again before the reload; the response handlers may hide
                // it once more.
                layoutHide(View.VISIBLE, View.GONE);
            }
        });
        tvError = findViewById(R.id.tvError);
        // Starts with the content visible and the empty-state layout hidden.
        layoutHide(View.VISIBLE, View.GONE);
    }

    /**
     * A page of 0 means a full reload: it resets offset and uses the swipe spinner. Any other page
     * shows the adapter's load-more indicator. Every call in this class passes 0.
     */
    private void getAll(final int page) {

        if (page == 0) {
            swipeRefreshLayout.setRefreshing(true);
            offset = 0;
        } else {
            adapter.setProgressMore(true);
        }
        // Volley builds the body through getParams when the request is sent, so "index" carries
        // offset as it stands at that moment.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://service.example/api/persentase_tingkat_keluhan.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("LOG", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    // Clearing happens before success is checked, so a page-0 reply with success
                    // false leaves an empty list rather than stale rows.
                    if (page == 0) {
                        listDinas.clear();
                        adapter.clear();
                    }
                    if (success) {
                        JSONArray data_arr = jObj.getJSONArray("data");
                        Log.d("array", "" + data_arr.length());
                        for (int i = 0; i < data_arr.length(); i++) {
                            JSONObject dinas_obj = data_arr.getJSONObject(i);
                            Dinas dinas = new Dinas();
                            dinas.setIdDinas(dinas_obj.getInt("id_dinas"));
                            dinas.setNamaDinas(dinas_obj.getString("nama_dinas"));
                            dinas.setPersentase(dinas_obj.getString("persentase"));
                            dinas.setJumlahPesan(dinas_obj.getInt("jumlah_pesan"));
                            listDinas.add(dinas);
                        }
                        // On a page-0 load listDinas was just cleared, so the adapter receives
                        // exactly the rows from this reply.
                        adapter.addAll(listDinas);
                        // For example, the first successful load moves offset from 0 to 10.
                        offset += 10;
                        adapter.notifyDataSetChanged();
                        layoutHide(View.VISIBLE, View.GONE);
                    } else {
                        // An unsuccessful reply on a later page keeps the rows already shown.
                        if (page == 0) {
                            layoutHide(View.GONE, View.VISIBLE);
                            tvError.setText("Tidak ada data");
                        }
                    }
                    if (page == 0) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing key lands here: the spinner stops and the
                    // empty state shows "Terjadi kesalahan".
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    layoutHide(View.GONE, View.VISIBLE);
                    tvError.setText("Terjadi kesalahan");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the adapter is emptied and the empty-state layout shown;
                // tvError keeps whatever text it last had.
                if (page == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                adapter.clear();
                Log.d("Error", error.toString());
                layoutHide(View.GONE, View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("index", String.valueOf(offset));
                params.put("is_dinas", String.valueOf(session.isDinas()));
                if (session.isDinas()) {
                    params.put("id_dinas", String.valueOf(session.getIdDinas()));
                }
                try {
                    params.put("status", String.valueOf(bundle.getInt("status")));
                } catch (NullPointerException e) {

                }
                return params;
            }
        };
        // Each attempt times out after 5000 ms; the retry count and backoff are Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(strReq);
    }

    @Override
    public void onRefresh() {
        getAll(0);
    }

    /**
     * The first argument is the visibility of the content area and the second that of the
     * empty-state layout; callers pass opposite values.
     */
    private void layoutHide(int content, int kosong) {
        layoutContent.setVisibility(content);
        layoutKosong.setVisibility(kosong);
    }
}
