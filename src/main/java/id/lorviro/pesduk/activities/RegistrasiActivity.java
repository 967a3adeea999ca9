/*
 * Runs the registration screen for two kinds of applicant, chosen by the "is_cimahi" extra: "Y"
 * shows the NIK lookup and locks the identity fields, and "N" hides NIK and address and asks for a
 * home city instead. For "Y", cariNikClick sends the Base64-encoded NIK to a lookup endpoint, and
 * getNik copies the returned name, birthplace, birth date and address into the locked fields.
 * daftarClick runs validateCimahi, which checks the visible fields, builds a User and, after a
 * two-second pause, passes it to doRegistrasi to POST as form parameters. One progress dialog is
 * shared by both requests, shown before each call and dismissed in every response and error path.
 */
package id.lorviro.pesduk.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.models.User;
import id.lorviro.pesduk.models.VolleyErrorMessage;
import id.lorviro.pesduk.samples.SharedPrefManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrasiActivity extends AppCompatActivity {
    private Bundle bundle;
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

    private LinearLayout layoutNik, layoutNama, layoutTempatLahir, layoutTanggalLahir, layoutAlamat,
            layoutEmail, layoutPassword, layoutAsalKota, layoutTelepon;
    private EditText etNik, etNama, etTempatLahir, etTanggalLahir, etAlamat, etEmail, etPassword, etAsalKota, etTelepon;
    private TextView tvNikError, tvNamaError, tvTempatLahirError, tvTanggalLahirError, tvAlamatError,
            tvEmailError, tvEmail2Error, tvPasswordError, tvAsalKotaError, tvTeleponError;
    /**
     * Read once from the launching intent's extras and compared only against "Y" and "N"; it
     * decides the title, which rows initView shows, and which fields validateCimahi requires.
     */
    private String is_cimahi;
    private ImageView ivTanggalLahir;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrasi);

        bundle = getIntent().getExtras();
        is_cimahi = bundle.getString("is_cimahi");

        // Any value other than "N" or "Y" leaves the title empty and, in initView, leaves every
        // row at its layout default.
        getSupportActionBar().setTitle(is_cimahi.equals("N")? "Registrasi Non-Warga Cimahi" : is_cimahi.equals("Y")? "Registrasi Warga Cimahi" : "");

        initView();

        // The text field and the calendar icon both open the same picker, so either one sets the
        // birth date.
        etTanggalLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTanggal();
            }
        });
        ivTanggalLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTanggal();
            }
        });
    }

    /**
     * Opens the picker on today's date, and the chosen date overwrites the birth-date field.
     * Numbers are not zero-padded: picking 5 January 2000 writes "2000-1-5", while a lookup result
     * keeps whatever form the server sent.
     */
    private void dialogTanggal() {
        Calendar mcurrentDate=Calendar.getInstance();
        int mYear=mcurrentDate.get(Calendar.YEAR);
        int mMonth=mcurrentDate.get(Calendar.MONTH);
        int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog mDatePicker=new DatePickerDialog(RegistrasiActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // the picker's month is zero-based
                etTanggalLahir.setText(selectedyear+"-"+(selectedmonth+1)+"-"+selectedday);
            }   },mYear, mMonth, mDay);
        mDatePicker.setTitle("Select date");
        mDatePicker.show();
    }

    private void initView() {
        // Not cancelable, so the user cannot dismiss it while a request is pending; only
        // hideProgress closes it.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        layoutNik = findViewById(R.id.layoutNik);
        layoutNama = findViewById(R.id.layoutNama);
        layoutTempatLahir = findViewById(R.id.layoutTempatLahir);
        layoutTanggalLahir = findViewById(R.id.layoutTanggalLahir);
        layoutAlamat = findViewById(R.id.layoutAlamat);
        layoutEmail = findViewById(R.id.layoutEmail);
        layoutPassword = findViewById(R.id.layoutPassword);
        layoutTelepon = findViewById(R.id.layoutTelepon);
        layoutAsalKota = findViewById(R.id.layoutAsalKota);

        etNik = findViewById(R.id.etNik);
        etNama = findViewById(R.id.etNama);
        etTempatLahir = findViewById(R.id.etTempatLahir);
        etTanggalLahir = findViewById(R.id.etTanggalLahir);
        etAlamat = findViewById(R.id.etAlamat);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        etAsalKota = findViewById(R.id.etAsalKota);
        etTelepon = findViewById(R.id.etTelepon);

        tvNikError = findViewById(R.id.tvNikError);
        tvNamaError = findViewById(R.id.tvNamaError);
        tvTempatLahirError = findViewById(R.id.tvTempatLahirError);
        tvTanggalLahirError = findViewById(R.id.tvTanggalLahirError);
        tvAlamatError = findViewById(R.id.tvAlamatError);
        tvEmailError = findViewById(R.id.tvEmailError);
        tvEmail2Error = findViewById(R.id.tvEmail2Error);
        tvPasswordError = findViewById(R.id.tvPasswordError);
        tvAsalKotaError = findViewById(R.id.tvAsalKotaError);
        tvTeleponError = findViewById(R.id.tvTeleponError);

        ivTanggalLahir = findViewById(R.id.ivTanggalLahir);

        // Every error label starts hidden and appears only after a failed check in validateCimahi.
        tvNikError.setVisibility(View.GONE);
        tvNamaError.setVisibility(View.GONE);
        tvTempatLahirError.setVisibility(View.GONE);
        tvTanggalLahirError.setVisibility(View.GONE);
        tvAlamatError.setVisibility(View.GONE);
        tvEmailError.setVisibility(View.GONE);
        tvEmail2Error.setVisibility(View.GONE);
        tvPasswordError.setVisibility(View.GONE);
        tvAsalKotaError.setVisibility(View.GONE);
        tvTeleponError.setVisibility(View.GONE);

        // Non-residents see no NIK or address rows but do get the home-city row.
        if (is_cimahi.equals("N")) {
            showLayout(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        } else if (is_cimahi.equals("Y")){
            // Residents see NIK and address but not the home-city row.
            showLayout(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
            // These fields accept no typing and are filled only by the NIK lookup. The picker icon
            // is disabled too, but etTanggalLahir's own listener is still registered.
            etNama.setEnabled(false);
            etTempatLahir.setEnabled(false);
            ivTanggalLahir.setEnabled(false);
            etTanggalLahir.setEnabled(false);
            etAlamat.setEnabled(false);
        }
    }

    // The password row is always hidden, whatever visPassword says.
    private void showLayout(int visNik, int visNama, int visTempatLahir, int visTanggalLahir, int visAlamat, int visEmail, int visPassword, int visAsalKota) {
        layoutNik.setVisibility(visNik);
        layoutNama.setVisibility(visNama);
        layoutTempatLahir.setVisibility(visTempatLahir);
        layoutTanggalLahir.setVisibility(visTanggalLahir);
        layoutAlamat.setVisibility(visAlamat);
        layoutEmail.setVisibility(visEmail);
        layoutPassword.setVisibility(View.GONE);
        layoutAsalKota.setVisibility(visAsalKota);
    }

    /**
     * Requires a non-empty NIK before any request is made. An empty field only shows a toast.
     */
    public void cariNikClick(View v) {
        if (etNik.getText().toString().length() == 0) {
            Toast.makeText(this,"Masukkan NIK!", Toast.LENGTH_SHORT).show();
        } else {
            String url = "https://registry.example/index.php/api/get_penduduk?nik=";
            try {
                // The NIK is Base64-encoded on one line and URL-encoded into the query string.
                url += URLEncoder.encode(Base64.encodeToString(etNik.getText().toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            getNik(url);
        }
    }

    public void daftarClick(View v) {
        validateCimahi();
    }

    /**
     * Checks every required field without stopping at the first failure, so each field's error
     * label is updated in one pass. Registration starts only when no check fails.
     */
    private void validateCimahi() {
        String nik = etNik.getText().toString();
        String nama = etNama.getText().toString();
        String tempat_lahir = etTempatLahir.getText().toString();
        String tanggal_lahir = etTanggalLahir.getText().toString();
        String alamat = etAlamat.getText().toString();
        String email = etEmail.getText().toString();
        String asal_kota = etAsalKota.getText().toString();
        String telepon = etTelepon.getText().toString();

        // Counts failed checks. Only whether it is zero matters.
        int count = 0;
        if (is_cimahi.equals("Y")) {
            if (checkEmpty(nik, tvNikError)) {count++;}
            if (checkEmpty(alamat, tvAlamatError)) {count++;}
        }
        if (checkEmpty(nama, tvNamaError)) {count++;}
        if (checkEmpty(tempat_lahir, tvTempatLahirError)) {count++;}
        if (checkEmpty(tanggal_lahir, tvTanggalLahirError)) {count++;}

        // An empty email counts once, through tvEmailError. The format check and its separate
        // tvEmail2Error label run only for non-empty input.
        if (checkEmpty(email, tvEmailError)) {
            count++;
        } else {
            if (!isValidEmail(email, tvEmail2Error)) {
                count++;
            }
        }

        // Home city is required only for non-residents, matching the row initView shows them.
        if (is_cimahi.equals("N")) {
            if (checkEmpty(asal_kota, tvAsalKotaError)) {count++;}
        }
        if (checkEmpty(telepon, tvTeleponError)) {count++;}

        // Hidden fields are still copied, so a non-resident's NIK and address are whatever those
        // fields hold, and a resident's home city is the same.
        if (count == 0) {
            final User user = new User();
            user.setNik(nik);
            user.setNama(nama);
            user.setTempatLahir(tempat_lahir);
            user.setTanggalLahir(tanggal_lahir);
            user.setAlamat(alamat);
            user.setEmail(email);
            user.setWargaCimahi(is_cimahi);
            user.setAsalKota(asal_kota);
            user.setTelepon(telepon);

            showProgress();
            progressDialog.setMessage("Proses registrasi..");
            // The progress dialog shows "Proses registrasi.." for two seconds before the request
            // is even queued.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRegistrasi(user);
                }
            }, 2000);
        } else {
            Toast.makeText(this, "Harap isi data dengan lengkap!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when the text is empty and toggles the label to match, so a field corrected
     * since the last attempt loses its error.
     */
    private boolean checkEmpty(String teks, TextView tvError) {
        boolean result = false;
        if (teks.length() == 0) {
            tvError.setVisibility(View.VISIBLE);
            result = true;
        } else {
            tvError.setVisibility(View.GONE);
        }
        return result;
    }

    /**
     * Returns the opposite sense of checkEmpty, true when the text matches Android's email
     * pattern, and toggles the label to match.
     */
    private boolean isValidEmail(String teks, TextView tvError) {
        boolean result = false;
        if (Patterns.EMAIL_ADDRESS.matcher(teks).matches()) {
            tvError.setVisibility(View.GONE);
            result = true;
        } else {
            tvError.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Shows the progress dialog, then queues a GET on the app-wide Volley queue. Both listeners
     * dismiss the dialog before doing anything else.
     */
    private void getNik(String url) {
        showProgress();
        progressDialog.setMessage("Mengecek NIK..");
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        Log.d("TAG", response.toString());
                        try {
                            // Expects the payload under a top-level "response" object. A missing
                            // key or malformed body throws JSONException and leads to the generic
                            // error toast.
                            JSONObject response_obj = new JSONObject(response).getJSONObject("response");
                            int status = response_obj.getInt("status");
                            int code = response_obj.getInt("code");
                            String message = response_obj.getString("message");
                            // Counts as a hit only when status is 1, code is 200 and message is
                            // exactly "OK". Any other result shows the server's message and leaves
                            // the fields unchanged.
                            if (status == 1 && code == 200 && message.equals("OK")) {
                                JSONObject masduk_obj = response_obj.getJSONObject("data").getJSONObject("m_masduk");
                                // The inner catch takes any failure while reading the record,
                                // including a missing key or a birth date shorter than ten
                                // characters.
                                try {
                                    String nama_lengkap = masduk_obj.getString("NAMA_LGKP");
                                    String tempat_lahir = masduk_obj.getString("TMPT_LHR");
                                    String tanggal_lahir = masduk_obj.getString("TGL_LHR");
                                    String alamat = masduk_obj.getString("ALAMAT");

                                    etNama.setText(nama_lengkap);
                                    etTempatLahir.setText(tempat_lahir);
                                    // Keeps only the first ten characters of the birth date; for
                                    // example "1990-05-12 00:00:00" becomes "1990-05-12".
                                    etTanggalLahir.setText(tanggal_lahir.substring(0, 10));
                                    etAlamat.setText(alamat);
                                } catch (Exception e) {
                                    Toast.makeText(RegistrasiActivity.this, "Tidak ada data", Toast.LENGTH_SHORT).show();
                                    etNama.setText("");
                                    etTempatLahir.setText("");
                                    etTanggalLahir.setText("");
                                    etAlamat.setText("");
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        Toast.makeText(RegistrasiActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // A five-second timeout with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    /**
     * POSTs the user as form fields and reads a JSON body with "success", "message" and, on
     * success, "status".
     */
    private void doRegistrasi(final User user) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://registry.example/app/api/registrasi.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        Log.d("TAG", response.toString());
                        try {
                            JSONObject object = new JSONObject(response);
                            boolean success = object.getBoolean("success");
                            String message = object.getString("message");
                            if (success) {
                                int status = object.getInt("status");
                                // Only status 0 on a successful response ends this screen and
                                // opens LoginActivity. Any other status keeps the user here with
                                // the server's message.
                                if (status == 0) {
                                    finish();
                                    startActivity(new Intent(RegistrasiActivity.this, LoginActivity.class));
                                }
                                // Uses the application context, so the toast still shows after
                                // finish() above has closed this activity.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                        Toast.makeText(RegistrasiActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nik", user.getNik());
                params.put("nama", user.getNama());
                params.put("alamat", user.getAlamat());
                params.put("tempat_lahir", user.getTempatLahir());
                params.put("tanggal_lahir", user.getTanggalLahir());
                params.put("email", user.getEmail());
                params.put("warga_cimahi", String.valueOf(user.getWargaCimahi()));
                params.put("asal_kota", user.getAsalKota());
                params.put("telepon", user.getTelepon());
                // The device token comes from shared preferences at send time.
                params.put("token", SharedPrefManager.getInstance(RegistrasiActivity.this).getDeviceToken());
                return params;
            }
        };
        // Twenty-second timeout with zero retries, so a slow registration is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    /**
     * The isShowing guards make repeated calls harmless, since every request path calls both.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

}
