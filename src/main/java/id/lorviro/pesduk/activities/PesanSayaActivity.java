/*
 * Lists the signed-in user's messages in pages fetched from the server, with pull-to-refresh,
 * load-more, opening a message, editing and deleting. getAll is the single loader: start 0 means a
 * full reload that resets offset, and any other value appends the next page. The response and
 * error handlers both branch on that same start value to decide whether to stop the swipe spinner
 * or the adapter's bottom progress row. Deleting a message and returning from the edit screen both
 * end in getAll(0), and layoutHide switches between the list and the empty/error panel.
 */
package id.lorviro.pesduk.activities;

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
import id.lorviro.pesduk.adapters.PesanSayaAdapter;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.Pesan;
import id.lorviro.pesduk.models.TagURL;
import id.lorviro.pesduk.models.VolleyErrorMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static id.lorviro.pesduk.models.TagService.CDD;
import static id.lorviro.pesduk.models.TagService.EMAIL;
import static id.lorviro.pesduk.models.TagService.ID_DINAS;
import static id.lorviro.pesduk.models.TagService.ID_PESAN;
import static id.lorviro.pesduk.models.TagService.INDEX;
import static id.lorviro.pesduk.models.TagService.ISI_PESAN;
import static id.lorviro.pesduk.models.TagService.JUMLAH_KOMENTAR;
import static id.lorviro.pesduk.models.TagService.LOKASI;
import static id.lorviro.pesduk.models.TagService.MESSAGE;
import static id.lorviro.pesduk.models.TagService.NOTIF;
import static id.lorviro.pesduk.models.TagService.STATUS;
import static id.lorviro.pesduk.models.TagService.SUCCESS;
import static id.lorviro.pesduk.models.TagService.TITLE;

/**
 * The signed-in citizen's own messages, active or not; each row can be opened, edited or deleted.
 */
public class PesanSayaActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, PesanSayaAdapter.OnLoadMoreListener {
    /**
     * Request code passed when starting the edit screen and matched in onActivityResult to trigger
     * a full reload.
     */
    private static final int REQUEST_EDIT = 200;

    private RecyclerView rvPesan;
    private PesanSayaAdapter adapter;
    /**
     * Backs the item and overflow clicks, which use their adapter positions as indexes into this
     * list, so it must hold the rows in the order the adapter shows them.
     */
    private List<Pesan> listPesan;
    /**
     * Index sent to the server for the next page. It is set to 0 on a full reload and raised by 10
     * after each successful response: 0 for the first request, 10 after the first page, 20 after
     * the second.
     */
    private int offset = 0;
    private SessionHelper session;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout layoutContent;
    private RelativeLayout layoutKosong;
    private Button btnRefresh;
    private TextView tvError;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pesan_saya);
        initView();
    }

    private void initView() {
        session = new SessionHelper(this);
        rvPesan = findViewById(R.id.rvPesan);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        listPesan = new ArrayList<>();
        rvPesan.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PesanSayaAdapter(this, this);
        // The adapter gets its own layout manager that refuses vertical scrolling, separate from
        // the one set on rvPesan above.
        adapter.setLinearLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter.setRecyclerView(rvPesan);
        rvPesan.setAdapter(adapter);

        // Posted rather than called directly, so the first load, which turns the refresh indicator
        // on, runs once the layout is attached.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getAll(0);
            }
        });

        adapter.setOnItemClickListener(new PesanSayaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt(ID_PESAN, listPesan.get(position).getIdPesan());
                Intent intent = new Intent(PesanSayaActivity.this, PesanDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        adapter.setOnOverflowClickListener(new PesanSayaAdapter.OnOverflowClickListener() {
            @Override
            public void onClick(View view, int position) {
                dialogMenu(listPesan.get(position).getIdPesan());
            }
        });

        layoutContent = findViewById(R.id.layoutContent);
        layoutKosong = findViewById(R.id.layoutKosong);
        btnRefresh = findViewById(R.id.btnRefresh);
        // Retry from the error panel: restarts a full load and brings the list layout back before
        // the response arrives.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAll(0);
                layoutHide(View.VISIBLE, View.GONE);
            }
        });

        tvError = findViewById(R.id.tvError);
        // Starts on the list layout; the empty panel appears only after a full load that fails or
        // returns nothing.
        layoutHide(View.VISIBLE, View.GONE);
    }

    /**
     * Loads one page, and start is only compared with 0. Zero resets offset and shows the swipe
     * spinner; any other value shows the adapter's bottom progress and keeps the current offset.
     * The index actually sent comes from the offset field in getParams, not from start.
     */
    private void getAll(final int start) {
        if (start == 0) {
            swipeRefreshLayout.setRefreshing(true);
            offset = 0;
        } else {
            adapter.setProgressMore(true);
        }

        // Volley builds the form body from getParams when the request is sent, so offset is read
        // at that moment rather than when the request is created.
        StringRequest request = new StringRequest(Request.Method.POST, TagURL.PESAN_SAYA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("LOG", response);
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.getBoolean(SUCCESS);
                    // Old rows are cleared only once a full reload answers, so they stay on screen
                    // while the spinner runs.
                    if (start == 0) {
                        listPesan.clear();
                        adapter.clear();
                    }
                    if (success) {
                        // Each element of data becomes one Pesan. A missing key throws
                        // JSONException, which stops parsing of the whole response and is printed
                        // by the catch below.
                        JSONArray data_arr = obj.getJSONArray("data");
                        for (int i = 0; i < data_arr.length(); i++) {
                            JSONObject pesan_obj = data_arr.getJSONObject(i);

                            Pesan p = new Pesan();
                            p.setIdPesan(pesan_obj.getInt(ID_PESAN));
                            p.setIsiPesan(pesan_obj.getString(ISI_PESAN));
                            p.setCdd(pesan_obj.getString(CDD));
                            p.setEmail(pesan_obj.getString(EMAIL));
                            p.setStatus(pesan_obj.getInt(STATUS));
                            p.setIdDinas(pesan_obj.getInt(ID_DINAS));
                            p.setTitle(pesan_obj.getString(TITLE));
                            p.setNotif(pesan_obj.getString(NOTIF));
                            p.setJumlahKomentar(pesan_obj.getInt(JUMLAH_KOMENTAR));
                            p.setLokasi(pesan_obj.getString(LOKASI));

                            listPesan.add(p);
                        }
                        adapter.addAll(listPesan);
                        // Raised by a fixed 10, whatever the number of rows returned.
                        offset = offset + 10;
                        layoutHide(View.VISIBLE, View.GONE);
                    } else if (start == 0) {
                        layoutHide(View.GONE, View.VISIBLE);
                        tvError.setText("Belum ada pesan");
                    }
                    // Turns off whichever indicator this call turned on; for a later page the
                    // adapter's load-more flag is cleared as well.
                    if (start == 0) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        adapter.setProgressMore(false);
                        adapter.setMoreLoading(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed full reload empties the adapter and shows the error text from
                // VolleyErrorMessage. A failed later page only stops the bottom progress and keeps
                // the rows already shown.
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
                Map<String, String> params = new HashMap<>();
                // The server picks the rows by the session email and the current offset.
                params.put(EMAIL, session.getEmail());
                params.put(INDEX, String.valueOf(offset));
                return params;
            }
        };

        // 5000 ms timeout per try, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    /**
     * Overflow menu for one row: index 0 is Edit, and any other choice is Hapus, which goes
     * through a confirmation dialog first.
     */
    private void dialogMenu(final int id_pesan) {
        final CharSequence[] items = {"Edit", "Hapus"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(ID_PESAN, id_pesan);
                    Intent intent = new Intent(PesanSayaActivity.this, PesanEditActivity.class);
                    intent.putExtras(bundle);
                    // Started for a result so that onActivityResult can reload the list when the
                    // edit screen returns.
                    startActivityForResult(intent, REQUEST_EDIT);
                } else {
                    dialogHapus(id_pesan);
                }
            }
        });
        builder.show();
    }

    /**
     * The deletion is sent only from the positive button; the negative button just closes the
     * dialog.
     */
    private void dialogHapus(final int id_pesan) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Konfirmasi Hapus");
        builder.setMessage("Yakin ingin menghapus pesan?");
        builder.setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hapusPesan(id_pesan);
            }
        });
        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Sends the message id to the delete endpoint. On success the list is reloaded from the first
     * page, and the server's message is toasted whether or not the delete succeeded.
     */
    private void hapusPesan(final int id_pesan) {
        StringRequest request = new StringRequest(Request.Method.POST, TagURL.PESAN_HAPUS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getBoolean(SUCCESS)) {
                        getAll(0);
                    }
                    Toast.makeText(getApplicationContext(), obj.getString(MESSAGE), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors leave the list untouched and only toast the mapped
                // message.
                Toast.makeText(PesanSayaActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(ID_PESAN, String.valueOf(id_pesan));
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen closes without a result, so the list is read again whenever it returns.
        if (requestCode == REQUEST_EDIT) {
            getAll(0);
        }
    }

    @Override
    public void onRefresh() {
        getAll(0);
    }

    @Override
    public void onLoadMore() {
        // Load-more is ignored while the adapter holds four items or fewer, so a short first page
        // does not trigger another request. Otherwise the next page starts at offset.
        if (adapter.getItemCount() > 4) {
            getAll(offset);
        }
    }

    /**
     * content sets the list layout and kosong sets the empty/error panel; callers pass VISIBLE and
     * GONE in opposite pairs.
     */
    private void layoutHide(int content, int kosong) {
        layoutContent.setVisibility(content);
        layoutKosong.setVisibility(kosong);
    }
}
