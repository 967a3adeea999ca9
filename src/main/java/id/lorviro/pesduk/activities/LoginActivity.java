/*
 * Signs a user in. Three radio buttons pick the role, and the chosen one decides whether the NIK
 * or the email field is shown and sets the is_cimahi flag sent with the request. loginClick checks
 * that the visible identifier and the password are non-empty, then after a one-second delay
 * doLogin posts the credentials along with the stored device token. The server's status code
 * selects which session method stores the returned record and which dashboard replaces this
 * screen. For status 0 and 2 a repeating alarm to MyReceiver is also scheduled.
 */
package id.lorviro.pesduk.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.User;
import id.lorviro.pesduk.models.VolleyErrorMessage;
import id.lorviro.pesduk.receivers.MyReceiver;
import id.lorviro.pesduk.samples.SharedPrefManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private SessionHelper session;
    private ProgressDialog progressDialog;

    private RadioButton rbAdmin, rbSkpd, rbMasyarakat;
    private ToggleButton btnIsCimahi, btnIsNonCimahi;
    private LinearLayout layoutNik, layoutEmail, layoutPassword;
    private EditText etEmail, etNik, etPassword;
    private TextView tvNikError, tvEmailError, tvPasswordError;

    /**
     * "Y" while rbSkpd is checked, "N" otherwise; it decides which identifier validateLogin checks
     * and is sent as warga_cimahi.
     */
    private String is_cimahi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = new SessionHelper(this);
        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        rbAdmin = findViewById(R.id.rbAdmin);
        rbSkpd = findViewById(R.id.rbSkpd);
        rbMasyarakat = findViewById(R.id.rbMasyarakat);
        rbMasyarakat.setChecked(true);
        layoutNik = findViewById(R.id.layoutNik);
        layoutEmail = findViewById(R.id.layoutEmail);
        layoutPassword = findViewById(R.id.layoutPassword);
        etNik = findViewById(R.id.etNik);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        tvNikError = findViewById(R.id.tvNikError);
        tvEmailError = findViewById(R.id.tvEmailError);
        tvPasswordError = findViewById(R.id.tvPasswordError);
        tvNikError.setVisibility(View.GONE);
        tvEmailError.setVisibility(View.GONE);
        tvPasswordError.setVisibility(View.GONE);
        is_cimahi = "N";
        layoutNik.setVisibility(View.GONE);
        layoutEmail.setVisibility(View.VISIBLE);

        // The rbAdmin and rbMasyarakat handlers are identical. Because nik and email are both
        // always sent, the hidden field is cleared so a stale value does not go out with the
        // request.
        rbAdmin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the previously selected button also fires with false; only the newly
                // checked button acts.
                if (isChecked) {
                    layoutNik.setVisibility(View.GONE);
                    etNik.setText("");
                    layoutEmail.setVisibility(View.VISIBLE);
                    is_cimahi = "N";
                }
            }
        });

        rbMasyarakat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutNik.setVisibility(View.GONE);
                    etNik.setText("");
                    layoutEmail.setVisibility(View.VISIBLE);
                    is_cimahi = "N";
                }
            }
        });

        rbSkpd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Switching to rbSkpd hides the email field and clears it, mirroring the other
                    // two handlers.
                    layoutNik.setVisibility(View.VISIBLE);
                    layoutEmail.setVisibility(View.GONE);
                    etEmail.setText("");
                    is_cimahi = "Y";
                }
            }
        });

    }

    /**
     * Public with a View parameter so a layout can bind it through android:onClick.
     */
    public void loginClick(View view) {
        validateLogin();
    }

    private void validateLogin() {
        final String nik, email, password;

        nik = etNik.getText().toString();
        email = etEmail.getText().toString();
        password = etPassword.getText().toString();

        // Counts empty required fields; every checkEmpty call also shows or hides its own error
        // label, so all labels update in one pass. E.g. email empty and password "x" gives i = 1
        // and no request.
        int i = 0;

        // input mana yang diisi
        if (is_cimahi.equals("Y")) {
            if (checkEmpty(nik, tvNikError)) i++;
        }
        if (is_cimahi.equals("N")) {
            if (checkEmpty(email, tvEmailError)) i++;
        }
        // The password is required for every role.
        if (checkEmpty(password, tvPasswordError)) i++;

        if (i == 0) {
            showProgress();
            progressDialog.setMessage("Proses login..");
            // The values captured here are final, so edits made during the 1000 ms delay do not
            // change what doLogin sends; the dialog stays up until a response or error hides it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doLogin(nik, email, password);
                }
            }, 1000);
        }
    }

    /** Check inputan kosong */
    private boolean checkEmpty(String teks, TextView tvError) {
        boolean isEmpty = false;

        // Only a zero length counts as empty; a field holding just spaces passes.
        if (teks.length() == 0) {
            tvError.setVisibility(View.VISIBLE);
            isEmpty = true;
        } else {
            tvError.setVisibility(View.GONE);
        }

        return isEmpty;
    }

    /** Memproses login */
    private void doLogin(final String nik, final String email, final String password) {
        // POSTs the credentials; both the response and error listeners hide the progress dialog
        // first so it never stays stuck.
        StringRequest request = new StringRequest(Request.Method.POST, "https://server.example/pesduk/api/login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("TAG", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing "success" or "message" key throws and is reported by the catch
                    // below as a generic error.
                    boolean success = object.getBoolean("success");
                    String message = object.getString("message");
                    if (success) {
                        // The status is read only on success; a value other than 0, 2 or 3 starts
                        // no dashboard, so the toast shows and this screen stays open.
                        int status = object.getInt("status");
                        JSONArray login_arr = object.getJSONArray("data");
                        Log.d("array", login_arr.length() + "1");

                        if (status == 0) { // Pengguna
                            // Status 0 reads ten profile fields from the first element of "data"
                            // and stores them through session.login.
                            JSONObject data_obj = login_arr.getJSONObject(0);
                            User user = new User();
                            user.setNik(data_obj.getString("nik"));
                            user.setNama(data_obj.getString("nama"));
                            user.setTempatLahir(data_obj.getString("tempat_lahir"));
                            user.setTanggalLahir(data_obj.getString("tanggal_lahir"));
                            user.setAlamat(data_obj.getString("alamat"));
                            user.setEmail(data_obj.getString("email"));
                            user.setWargaCimahi(data_obj.getString("warga_cimahi"));
                            user.setAsalKota(data_obj.getString("asal_kota"));
                            user.setFoto(data_obj.getString("foto"));
                            user.setTelepon(data_obj.getString("telepon"));
                            // The session is saved before the dashboard starts; NEW_TASK with
                            // CLEAR_TASK empties the back stack so back from the dashboard does
                            // not return here.
                            session.login(user);
                            aturNotif();
                            finish();
                            Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else if (status == 2) { //SKPD
                            // Status 2 reads only the nik and dinas fields and stores them through
                            // loginDinas.
                            JSONObject data_obj = login_arr.getJSONObject(0);
                            User user = new User();
                            user.setNik(data_obj.getString("nik"));
                            user.setIdDinas(data_obj.getInt("id_dinas"));
                            user.setNamaDinas(data_obj.getString("nama_dinas"));
                            user.setEselon(data_obj.getString("eselon"));
                            session.loginDinas(user);
                            aturNotif();
                            finish();
                            Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        } else if (status == 3) { // Admin
                            // Status 3 stores name and email through loginAdmin and, unlike the
                            // other two, schedules no alarm.
                            JSONObject data_obj = login_arr.getJSONObject(0);
                            User user = new User();
                            user.setNama(data_obj.getString("nama"));
                            user.setEmail(data_obj.getString("email"));
                            session.loginAdmin(user);

                            finish();
                            Intent i = new Intent(LoginActivity.this, DashboardAdminActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }
                        // The application context is used because the activity has already been
                        // finished on the success paths.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(LoginActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Both nik and email are sent, one of them empty depending on the role; is_admin
                // appears only when rbAdmin is checked.
                Map<String, String> params = new HashMap<>();
                params.put("nik", nik);
                params.put("email", email);
                params.put("password", password);
                params.put("warga_cimahi", is_cimahi);
                if (rbAdmin.isChecked()) {
                    params.put("is_admin", "1");
                    Log.d("isadmin", "1");
                }
                params.put("token", SharedPrefManager.getInstance(LoginActivity.this).getDeviceToken());
                return params;
            }
        };

        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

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

    private void aturNotif() {
        Calendar cal = Calendar.getInstance();
        Log.d("c", cal.getTimeInMillis() + "");

        Intent myIntent = new Intent(this, MyReceiver.class);
        // Request code 0 and the same receiver intent yield an equal PendingIntent on every login,
        // and AlarmManager replaces an existing alarm for an equal PendingIntent, so repeated
        // logins do not stack alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP starting at the current time fires almost immediately and then every 60000 ms
        // (one minute), waking the device if needed.
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 60000, pendingIntent);
    }

    public void lupaClick(View view) {
        // Started without finish(), so returning from the reset screen comes back to this login
        // form.
        startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
    }
}
