/*
 * Dashboard variant that uses the same activity_dashboard layout and builds the greeting from the
 * session. Like DashboardActivity, it polls the dashboard endpoint every second from a background
 * thread that posts getAll to the UI thread and is interrupted in onDestroy. Logout here happens
 * entirely on the device after a confirmation dialog, with no server call, and the counters are
 * written with text labels. There are no status-layout click handlers and no progress dialog.
 * onCreate creates the SessionHelper before initView and fillView, which both read it.
 */
package id.lorviro.pesduk.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.helpers.SessionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivityBackup extends AppCompatActivity {

    private TextView tvWelcome, tvWelcome2, tvBelum, tvSedang, tvSudah;
    private Button btnPenyampaianPesan, btnPesanSaya;

    private SessionHelper session;
    private Thread t;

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

        tvBelum = findViewById(R.id.tvBelum);
        tvSedang = findViewById(R.id.tvSedang);
        tvSudah = findViewById(R.id.tvSudah);

        btnPenyampaianPesan = findViewById(R.id.btnPenyampaianPesan);
        btnPesanSaya = findViewById(R.id.btnPesanSaya);
        // For isDinas accounts only these two buttons are hidden; btnProfil is not bound here, so
        // it stays as the layout defines it.
        if (session.isDinas()) {
            btnPenyampaianPesan.setVisibility(View.GONE);
            btnPesanSaya.setVisibility(View.GONE);
        }
    }

    private void fillView(){
        String welcome = getString(R.string.welcome) + " ";
        String welcome2 = getString(R.string.welcome_2) + " ";
        // The isDinas branch replaces welcome2 entirely with getNamaDinas(), dropping the
        // welcome_2 text and its trailing space.
        if (session.isDinas()){
            welcome += session.getEselon();
            welcome2 = session.getNamaDinas();
        }
        else{
            // The name shown depends on the flag: nik for "Y" and email for "N". Any other value
            // adds nothing to either line.
            if (session.getWargaCimahi().equals("Y")){
                welcome += session.getNik();
                welcome2 += getString(R.string.warga_cimahi);
            }
            else if (session.getWargaCimahi().equals("N")){
                welcome += session.getEmail();
                welcome2 += getString(R.string.non_warga_cimahi);
            }
        }

        tvWelcome.setText(welcome);
        tvWelcome2.setText(welcome2);

        // Refreshes the message counters every second
        t = new Thread() {

            @Override
            public void run() {
                try {
                    // An interrupt during sleep ends run through the catch below, and one between
                    // sleeps is caught by isInterrupted.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        // getAll runs on the main thread because its response listener writes to
                        // the TextViews. A request is queued every second whether or not the last
                        // one has answered.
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
        startActivity(new Intent(DashboardActivityBackup.this, PenyampaianPesanActivity.class));
    }

    public void pesanSayaClick(View view){
        startActivity(new Intent(DashboardActivityBackup.this, PesanSayaActivity.class));
    }

    public void pesanClick(View view){
        startActivity(new Intent(DashboardActivityBackup.this, PesanActivity.class));
    }

    public void tingkatKeluhanPerSektorClick(View view){
        startActivity(new Intent(DashboardActivityBackup.this, TingkatKeluhanActivity.class));
    }

    public void profilClick(View view){
        startActivity(new Intent(DashboardActivityBackup.this, ProfilActivity.class));
    }

    public void logoutClick(View view){
        dialogLogout();
    }

    private void dialogLogout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Konfirmasi Logout");
        builder.setMessage("Yakin ingin logout?");
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Logout is local: the session is cleared, the activity finished and LoginActivity
                // started, with no server request and no alarm cancelled. finish() does not stop
                // the following line from running.
                session.clearSession();
                finish();
                startActivity(new Intent(DashboardActivityBackup.this, LoginActivity.class));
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

    private void getAll(){
        // There is no getParams override, so the POST body carries no user identifier.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example/pesduk/api/dashboard.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("LOG", response.toString());

                        try {
                            JSONObject object = new JSONObject(response);
                            boolean success = object.getBoolean("success");
                            if (success){
                                JSONArray data_arr = object.getJSONArray("data");
                                Log.d("array", ""+data_arr.length());
                                // Only data[0] is read. An empty array throws JSONException, which
                                // is only printed, leaving the counters as they were.
                                JSONObject data_obj = data_arr.getJSONObject(0);
                                // Labels are written inline, so a jumlah_belum of 3 shows as
                                // "Belum ditindak: 3"; nothing is saved to the session.
                                tvBelum.setText("Belum ditindak: " + data_obj.getInt("jumlah_belum"));
                                tvSedang.setText("Sedang ditindak: " + data_obj.getInt("jumlah_sedang"));
                                tvSudah.setText("Sudah ditindak: " + data_obj.getInt("jumlah_sudah"));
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
        });

        // Same policy as in DashboardActivity: a 5000 ms first timeout, then Volley's default
        // single retry at up to 10000 ms.
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppController.getInstance().getRequestQueue().add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the polling loop; fillView always assigns t during onCreate, so it is set by the
        // time this runs.
        t.interrupt();
        super.onDestroy();
    }
}
