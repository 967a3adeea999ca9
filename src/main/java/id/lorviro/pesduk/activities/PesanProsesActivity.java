/*
 * Shows a paged list of messages fetched from a server endpoint, opens a tapped message in
 * PesanEditAdminActivity, and can activate a message after a confirmation dialog. getAll is the
 * single loader: a start of 0 resets offset and the list, while any other start appends the next
 * page when the adapter asks for more. The first load after setup, onResume, swipe refresh, the
 * refresh button and a successful activation all reload from zero. The handlers share offset,
 * listPesan and the adapter, and they switch between the content panel and the empty/error panel
 * through layoutHide.
 */
package id.lorviro.pesduk.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import id.lorviro.pesduk.adapters.PesanProsesAdapter;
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

public class PesanProsesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, PesanProsesAdapter.OnLoadMoreListener {
    private RecyclerView rvPesan;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layoutContent;
    private RelativeLayout layoutKosong;
    private Button btnRefresh;
    private TextView tvError;

    /**
     * Value sent as "index" for the next page. A full reload resets it to 0, and each successful
     * page adds 10, so after two pages it is 20.
     */
    private int offset = 0;
    /**
     * Backs the item click positions, so it must stay in step with what the adapter shows; only a
     * load from zero clears it.
     */
    private List<Pesan> listPesan;
    private PesanProsesAdapter adapter;
    /**
     * Can be null when the activity is started without extras; getParams catches the resulting
     * NullPointerException.
     */
    private Bundle extras;
    /**
     * Indeterminate and not cancelable, so the user waits until the activation request ends.
     */
    private ProgressDialog progressDialog;
    private SessionHelper session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesan_proses);

        initView();

    }

    /**
     * Guarded so a second call while the dialog is already up does nothing.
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
     * Builds every field the request handlers use, so it must run before any getAll call.
     */
    private void initView() {
        session = new SessionHelper(this);
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        extras = getIntent().getExtras();

        rvPesan = findViewById(R.id.rvPesan);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);

        listPesan = new ArrayList<>();
        rvPesan.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PesanProsesAdapter(this, this);

        // The adapter gets this separate manager, whose canScrollVertically returns false; it is
        // not the manager attached to rvPesan.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        adapter.setLinearLayoutManager(linearLayoutManager);
        adapter.setRecyclerView(rvPesan);
        rvPesan.setAdapter(adapter);

        // Posting defers the first load until the layout is attached, so the refresh spinner can
        // appear. onResume also calls getAll(0) on first start.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                getAll(0);
            }
        });

        // The position indexes listPesan, and the id and email are passed as extras to the edit
        // screen.
        adapter.setOnItemClickListener(new PesanProsesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle args = new Bundle();
                args.putInt("id_pesan", listPesan.get(position).getIdPesan());
                args.putString("email", listPesan.get(position).getEmail());

                Intent intent = new Intent(PesanProsesActivity.this, PesanEditAdminActivity.class);
                intent.putExtras(args);
                startActivity(intent);
            }
        });
        // Activation goes through dialogAktif, so nothing is sent until the user confirms.
        adapter.setOnAktifClickListener(new PesanProsesAdapter.OnAktifClickListener() {
            @Override
            public void onAktifClick(View itemView, int position) {
                dialogAktif(listPesan.get(position).getIdPesan());
            }
        });

        layoutContent = findViewById(R.id.layoutContent);
        layoutKosong = findViewById(R.id.layoutKosong);
        btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefreshLayout.setRefreshing(true);
                getAll(0);
                // Brings back the content panel that an empty result or error had replaced.
                layoutHide(View.VISIBLE, View.GONE);
            }
        });
        tvError = findViewById(R.id.tvError);
        layoutHide(View.VISIBLE, View.GONE);
    }

    /**
     * Posts id_pesan and reloads from zero only when the server reports success. The server's
     * message is shown as a toast whatever the result, and unparsable JSON gives a generic error
     * toast.
     */
    private void aktifkanPesan(final int id_pesan) {
        showProgress();
        progressDialog.setMessage("Proses mengaktifkan pesan..");
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://pesduk.example/pesduk/api/pesan_aktifkan.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("Tag", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    String pesan = jObj.getString("message");

                    if (success) {
                        getAll(0);
                    }
                    // Show the server's message
                    Toast.makeText(getApplicationContext(), pesan, Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(PesanProsesActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> param = new HashMap<>();
                param.put("id_pesan", String.valueOf(id_pesan));

                return param;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(strReq);
    }

    /**
     * A start of 0 means a full reload with the swipe spinner; any other value loads the next page
     * with the adapter's footer progress.
     */
    private void getAll(final int start) {
        if (start == 0) {
            swipeRefreshLayout.setRefreshing(true);
            offset = 0;
        } else {
            adapter.setProgressMore(true);
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://pesduk.example/pesduk/api/pesan_proses.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("LOG", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");

                    // Clearing happens only once the response arrives, so old items stay visible
                    // meanwhile. It also happens when success is false, which leaves a reload with
                    // no data showing an empty list.
                    if (start == 0) {
                        listPesan.clear();
                        adapter.clear();
                    }

                    // Each element of "data" becomes one Pesan; a missing or mistyped key throws
                    // JSONException and drops the whole page into the catch below.
                    if (success) {
                        JSONArray data_arr = jObj.getJSONArray("data");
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
                            p.setJenisPesan(pesan_obj.getString("jenis_pesan"));

                            listPesan.add(p);
                        }

                        adapter.addAll(listPesan);

                        // The step is fixed at 10 whatever the page length, e.g. a page of 3 items
                        // still moves offset from 10 to 20.
                        offset = offset + 10;
                        adapter.notifyDataSetChanged();
                        layoutHide(View.VISIBLE, View.GONE);
                    } else {
                        // An empty result only shows the "no data" panel on a reload; on a later
                        // page it just ends the footer progress below.
                        if (start == 0) {
                            layoutHide(View.GONE, View.VISIBLE);
                            tvError.setText("Tidak ada data");
                        }
                    }

                    // Only the indicator that was started for this kind of load is turned off.
                    if (start == 0) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setProgressMore(false);
                        adapter.setMoreLoading(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setProgressMore(false);
                    adapter.setMoreLoading(false);
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed reload clears the list and shows the Volley error text in the empty
                // panel. A failed later page keeps the items already shown and only stops the
                // footer.
                if (start == 0) {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.clear();
                    layoutHide(View.GONE, View.VISIBLE);
                    tvError.setText(VolleyErrorMessage.errorMessage(error));
                } else {
                    adapter.setProgressMore(false);
                    adapter.setMoreLoading(false);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> param = new HashMap<>();
                // Read when Volley builds the request body, so it uses the field as it stands
                // then, not the start argument.
                param.put("index", String.valueOf(offset));
                // Sent as the text "true" or "false"; id_dinas is added only for a dinas session.
                param.put("is_dinas", String.valueOf(session.isDinas()));
                if (session.isDinas()) {
                    param.put("id_dinas", String.valueOf(session.getIdDinas()));
                }
                // Bundle.getInt gives 0 when the "status" key is absent. When extras itself is
                // null, the caught exception leaves status out of the request.
                try {
                    param.put("status", String.valueOf(extras.getInt("status")));
                } catch (NullPointerException ignore) {

                }
                return param;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(strReq);
    }

    /**
     * Only the positive button calls aktifkanPesan; "Batal" just closes the dialog.
     */
    private void dialogAktif(final int id_pesan) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        alertBox.setTitle("Konfirmasi Aktif");
        alertBox.setMessage("Yakin ingin mengaktifkan pesan?");
        alertBox.setPositiveButton("Set Aktif", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                aktifkanPesan(id_pesan);
            }
        });

        alertBox.setNegativeButton("Batal",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertBox.show();
    }

    @Override
    public void onRefresh() {
        getAll(0);
    }

    /**
     * Called by the adapter when more items are wanted.
     */
    @Override
    public void onLoadMore() {
        Log.d("MainActivity_", "onLoadMore" + offset + " " + adapter.getItemCount());
        // Fewer than five items means no further page is requested, e.g. with 4 items the call is
        // ignored and offset stays as it is.
        if (adapter.getItemCount() > 4) {
            getAll(offset);
        }
    }

    /**
     * The first argument is the visibility of the content panel, the second that of the
     * empty/error panel, e.g. (GONE, VISIBLE) shows the error text.
     */
    private void layoutHide(int content, int kosong) {
        layoutContent.setVisibility(content);
        layoutKosong.setVisibility(kosong);
    }

    /**
     * Runs on every return to this screen, e.g. after editing a message, so the list reflects
     * server changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAll(0);
    }
}
