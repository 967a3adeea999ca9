/*
 * Shows the administrator home screen, which greets the signed-in user by the name stored in
 * SessionHelper and opens PesanProsesActivity from a button. Logout goes through a confirmation
 * dialog, then logout() posts the session email and an admin flag to the server on the app-wide
 * Volley queue. A success response whose status is 1 clears the session, closes this screen and
 * opens LoginActivity. Every parseable response shows the server's message as a toast. One
 * non-cancelable progress dialog is shared by all requests and is shown and hidden through guarded
 * helpers.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The refresh listener is registered on the swipe layout in initView, so a pull gesture calls
 * onRefresh on this activity.
 */
public class DashboardAdminActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private TextView tvWelcome, tvWelcome2;

    private RecyclerView rvPesan;
    private PesanProsesAdapter adapter;
    private List<Pesan> listPesan;

    /**
     * Indeterminate spinner shown while the logout request is in flight; showProgress and
     * hideProgress check isShowing so repeated calls do not show or dismiss it twice.
     */
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SessionHelper session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_admin);
        session = new SessionHelper(this);
        // setCancelable(false) stops the Back key from dismissing the dialog, so it stays up until
        // a response or error listener hides it.
        progressDialog = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        // initView must run first, because fillView writes into tvWelcome and tvWelcome2, which
        // are only looked up there; the other order would throw a NullPointerException.
        initView();
        fillView();
    }

    private void initView() {
        tvWelcome = findViewById(R.id.tvWelcome);
        tvWelcome2 = findViewById(R.id.tvWelcome2);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        listPesan = new ArrayList<>();
        rvPesan = findViewById(R.id.rvData);
        rvPesan.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PesanProsesAdapter(this);
        // The adapter gets its own layout manager whose canScrollVertically always returns false,
        // together with the RecyclerView itself; rvPesan is given a separate, ordinary vertical
        // manager just above.
        adapter.setLinearLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        adapter.setRecyclerView(rvPesan);
        rvPesan.setAdapter(adapter);
    }


    private void fillView() {
        // The greeting is the localized welcome string, a space, then the name held by the
        // session.
        String welcome = getString(R.string.welcome)+ " " + session.getNama();
        String welcome2 = "Anda Login Sebagai Administrator";
        tvWelcome.setText(welcome);
        tvWelcome2.setText(welcome2);
    }

    /**
     * The single View argument is the signature Android requires for a method bound through a
     * layout's onClick attribute.
     */
    public void prosesClick(View view) {
        startActivity(new Intent(this, PesanProsesActivity.class));
    }

    @Override
    public void onRefresh() {

    }

    public void logoutClick(View view) {
        dialogLogout();
    }

    /**
     * Logging out only starts from the positive button; the negative button just closes the dialog
     * and changes nothing.
     */
    private void dialogLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Konfirmasi Logout");
        builder.setMessage("Yakin ingin logout?");

        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });

        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showProgress() {
        if (!this.progressDialog.isShowing())
            this.progressDialog.show();
    }

    private void hideProgress() {
        if (this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    private void logout() {
        showProgress();
        // The message is set after show(), which still works because a showing ProgressDialog
        // updates its text in place.
        this.progressDialog.setMessage("Proses logout..");
        final StringRequest logoutRequest = new StringRequest(Request.Method.POST,
                "https://server.example/app/api/logout.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("TAG", response.toString());
                try {
                    JSONObject rootObject = new JSONObject(response);
                    boolean success = rootObject.getBoolean("success");
                    String message = rootObject.getString("message");
                    // A success with any status other than 1 only shows the message, and the user
                    // stays signed in.
                    if (success) {
                        int status = rootObject.getInt("status");
                        if (status == 1) {
                            session.clearSession();
                            // finish() comes before startActivity so the dashboard leaves the back
                            // stack, and Back on the login screen cannot return to it.
                            finish();
                            startActivity(new Intent(DashboardAdminActivity.this, LoginActivity.class));
                        }
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideProgress();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(getApplicationContext(), error.toString(),
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls getParams when it builds the POST body, so the email is read from the
            // session at send time; the nik field is sent empty and is_admin as the string "true".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nik", "");
                params.put("email", session.getEmail());
                params.put("is_admin", "true");

                return params;
            }
        };

        // 5000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        logoutRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, so they can touch the dialog, toasts
        // and activities directly.
        AppController.getInstance().getRequestQueue().add(logoutRequest);
    }
}
