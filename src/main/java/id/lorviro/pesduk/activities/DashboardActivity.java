/*
 * Main screen after login for two kinds of account, told apart by session.isDinas(). onCreate
 * creates the SessionHelper first, because initView and fillView both read it. initView binds
 * views and hides three buttons, and fillView writes the greeting and starts a thread that posts
 * getAll to the UI thread every second. getAll POSTs to the dashboard endpoint and copies the
 * three message counts into the TextViews and two of them into the session. Logout passes through
 * a confirmation dialog and a server request; onDestroy interrupts the polling thread.
 */
package id.lorviro.pesduk.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.receivers.MyReceiver;
import id.lorviro.pesduk.samples.FirebaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PUBLIK/DINAS
 */

public class DashboardActivity extends AppCompatActivity {

    private TextView tvWelcome, tvWelcome2, tvBelum, tvSedang, tvSudah;
    private Button btnPenyampaianPesan, btnPesanSaya, btnProfil;
    private LinearLayout layoutBelum, layoutSedang, layoutSudah;

    /**
     * Shared by the three status layouts: a click on layoutBelum, layoutSedang or layoutSudah
     * starts PesanActivity with "status" 0, 1 or 2 respectively.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // The clicked view is compared with each layout field in turn; a view matching none
            // leaves the bundle empty, so PesanActivity would start with no "status" extra, as
            // with pesanClick.
            if (view.equals(layoutBelum)) bundle.putInt("status", 0);
            if (view.equals(layoutSedang)) bundle.putInt("status", 1);
            if (view.equals(layoutSudah)) bundle.putInt("status", 2);

            Intent intent = new Intent(DashboardActivity.this, PesanActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private SessionHelper session;
    private ProgressDialog progressDialog;

    /**
     * Handle to the polling thread, assigned in fillView during onCreate and read by onDestroy to
     * stop it.
     */
    Thread t;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        session = new SessionHelper(this);

        initView();
        fillView();
    }

    private void initView(){
        tvWelcome = findViewById(R.id.tvWelcome);
        tvWelcome2 = findViewById(R.id.tvWelcome2);

        layoutBelum = findViewById(R.id.layoutBelum);
        layoutBelum.setOnClickListener(listener);
        layoutSedang = findViewById(R.id.layoutSedang);
        layoutSedang.setOnClickListener(listener);
        layoutSudah = findViewById(R.id.layoutSudah);
        layoutSudah.setOnClickListener(listener);

        tvBelum = findViewById(R.id.tvBelum);
        tvSedang = findViewById(R.id.tvSedang);
        tvSudah = findViewById(R.id.tvSudah);

        btnPenyampaianPesan = findViewById(R.id.btnPenyampaianPesan);
        btnPesanSaya = findViewById(R.id.btnPesanSaya);
        btnProfil = findViewById(R.id.btnProfil);
        // For isDinas accounts the three buttons are set GONE, so they take no space in the layout
        // rather than leaving gaps.
        if (session.isDinas()) {
            btnPenyampaianPesan.setVisibility(View.GONE);
            btnPesanSaya.setVisibility(View.GONE);
            btnProfil.setVisibility(View.GONE);
        }

        // One dialog instance is shared by showProgress and hideProgress. setCancelable(false)
        // means the back button cannot close it, so only hideProgress does.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    private void fillView(){
        // The trailing space separates the prefix from the appended name. For isDinas, welcome2 is
        // replaced outright by getNamaDinas(), which drops the welcome_2 text.
        String welcome = getString(R.string.welcome) + " ";
        String welcome2 = getString(R.string.welcome_2) + " ";
        if (session.isDinas()){
            welcome += session.getEselon();
            welcome2 = session.getNamaDinas();
        }
        else{
            welcome += session.getNama();
            // Only "Y" and "N" add a suffix; any other value leaves welcome2 as welcome_2 plus a
            // trailing space.
            if (session.getWargaCimahi().equals("Y")) welcome2 += getString(R.string.warga_cimahi);
            else if (session.getWargaCimahi().equals("N")) welcome2 += getString(R.string.non_warga_cimahi);
        }

        tvWelcome.setText(welcome);
        tvWelcome2.setText(welcome2);

        // Refreshes the message counters every second
        t = new Thread() {

            @Override
            public void run() {
                try {
                    // The loop ends on an interrupt either way. An interrupt during sleep throws
                    // InterruptedException, which is caught below; one between sleeps is seen by
                    // isInterrupted.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        // runOnUiThread moves getAll to the main thread because its callbacks
                        // write to TextViews. Each tick queues a new request without waiting for
                        // the previous one, so one second is the gap between requests, not between
                        // responses.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getAll();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        t.start();
    }

    public void penyampaianPesanClick(View view){
        startActivity(new Intent(DashboardActivity.this, PenyampaianPesanActivity.class));
    }

    public void pesanSayaClick(View view){
        startActivity(new Intent(DashboardActivity.this, PesanSayaActivity.class));
    }

    /**
     * Unlike the status layouts, this opens PesanActivity with no "status" extra.
     */
    public void pesanClick(View view){
        startActivity(new Intent(DashboardActivity.this, PesanActivity.class));
    }

    public void tingkatKeluhanPerSektorClick(View view){
        startActivity(new Intent(DashboardActivity.this, TingkatKeluhanActivity.class));
    }

    public void profilClick(View view){
        startActivity(new Intent(DashboardActivity.this, ProfilActivity.class));
    }

    public void bantuanClick(View view){
        startActivity(new Intent(DashboardActivity.this, BantuanActivity.class));
    }

    public void logoutClick(View view){
        dialogLogout();
    }

    /**
     * Shows a fixed short toast and starts no activity.
     */
    public void faqsClick(View view){
        Toast.makeText(getApplicationContext(), "Fitur sedang dalam pengembangan.", Toast.LENGTH_SHORT).show();
    }

    public void firebaseClick(View view){
        startActivity(new Intent(DashboardActivity.this, FirebaseActivity.class));
    }

    /**
     * AlarmManager.cancel removes any alarm whose PendingIntent matches this one: the same request
     * code 0 and an Intent equal under filterEquals, here targeting MyReceiver with no action or
     * data. Extras do not count in that match.
     */
    private void hapusNotif(){
        Intent intent = new Intent(DashboardActivity.this, MyReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    private void dialogLogout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Konfirmasi Logout");
        builder.setMessage("Yakin ingin logout?");
        // Only this button triggers the server logout; Batal just closes the dialog.
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                logout();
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
     * The isShowing checks make both calls idempotent, so the response and error paths may call
     * hideProgress more than once.
     */
    private void showProgress(){
        if(!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress(){
        if(progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * The dialog is shown before the request is queued and stays up until a response or error
     * arrives. The message is set after show, which updates the visible dialog.
     */
    private void logout(){
        showProgress();
        progressDialog.setMessage("Proses logout..");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/pesduk/api/logout.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is hidden before parsing, so it closes on every server reply,
                        // including malformed ones.
                        hideProgress();
                        Log.d("TAG", response.toString());

                        try {
                            JSONObject object = new JSONObject(response);
                            boolean success = object.getBoolean("success");
                            String message = object.getString("message");

                            // With success true, status 0 or any status other than 1 only shows
                            // the server message as a long toast and stays on this screen. With
                            // success false, the message appears as a short toast.
                            if (success){
                                int status = object.getInt("status");
                                switch (status){
                                    case 0: //gagal
                                        break;
                                    case 1: //sukses
                                        // The session is cleared before LoginActivity starts.
                                        // finish() only schedules the activity's end, so
                                        // hapusNotif and startActivity still run, and the later
                                        // onDestroy interrupts polling.
                                        session.clearSession();
                                        finish();
                                        hapusNotif();
                                        startActivity(new Intent(DashboardActivity.this, LoginActivity.class));
                                        break;
                                }

                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                            else{
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            // Also reached when "success", "message" or "status" is missing. The
                            // second hideProgress is harmless because of the isShowing guard.
                            hideProgress();
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Exactly one of nik and email carries a value and the other is sent as "", so the
                // server always receives both keys.
                if (session.isDinas()) {
                    params.put("nik", session.getNik());
                    params.put("email", "");
                }
                else {
                    params.put("nik", "");
                    params.put("email", session.getEmail());
                }
                return params;
            }
        };

        // Uses a 5000 ms first timeout with Volley's default retry count and backoff multiplier (1
        // and 1.0). A retry therefore waits up to 5000 + 5000 × 1.0 = 10000 ms.
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        // Volley delivers the listeners on the main thread by default, which is why they touch
        // views and toasts directly.
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    private void getAll(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/pesduk/api/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LOG XX", response.toString());

                        try {
                            JSONObject object = new JSONObject(response);
                            boolean success = object.getBoolean("success");
                            if (success){
                                // Only data[0] is read. An empty or missing array throws
                                // JSONException, which is only printed, so the counters keep their
                                // last values.
                                JSONArray data_arr = object.getJSONArray("data");
                                Log.d("array", ""+data_arr.length());
                                JSONObject data_obj = data_arr.getJSONObject(0);
                                tvBelum.setText(""+data_obj.getInt("jumlah_belum"));
                                tvSedang.setText(""+data_obj.getInt("jumlah_sedang"));
                                tvSudah.setText(""+data_obj.getInt("jumlah_sudah"));

                                // Only the belum and sedang counts are saved, and commit()
                                // persists them together; the sudah count is shown but not stored.
                                session.setPesanBelumDitindak(data_obj.getInt("jumlah_belum"));
                                session.setPesanSedangDitindak(data_obj.getInt("jumlah_sedang"));
                                session.commit();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // String.valueOf turns the flag into "true" or "false". isDinas accounts are
                // identified by id_dinas, and others by email.
                params.put("is_dinas", String.valueOf(session.isDinas()));
                if (session.isDinas()) params.put("id_dinas", String.valueOf(session.getIdDinas()));
                else params.put("email", session.getEmail());
                return params;
            }
        };

        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Only delegates, so polling keeps running while the activity is stopped; the thread is
     * stopped only in onDestroy.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ends the one-second polling loop; without this the thread would keep posting getAll
        // after the activity is gone.
        t.interrupt();
        super.onDestroy();
    }
}
