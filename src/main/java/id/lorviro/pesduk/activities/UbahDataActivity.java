/*
 * Edits the signed-in user's profile, prefilled from SessionHelper, and submits it to a POST
 * endpoint. initView picks the visible fields from session.getWargaCimahi(): "Y" shows the address
 * and hides asal kota, and "N" does the reverse. simpanClick validates the required fields, builds
 * a User, shows a progress dialog and, after a 2-second delay, doUbahData sends it. On success the
 * new values are written back into the session and committed, then the screen closes. The
 * birth-date field opens a DatePickerDialog that reads and writes year-month-day text.
 */
package id.lorviro.pesduk.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.User;
import id.lorviro.pesduk.models.VolleyErrorMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UbahDataActivity extends AppCompatActivity {

    /**
     * Field containers whose visibility showLayout sets from the warga status.
     */
    private LinearLayout layoutNama, layoutTempatLahir,
            layoutTanggalLahir, layoutAlamat, layoutAsalKota;
    private EditText etNama, etTempatLahir, etTanggalLahir,
            etAlamat, etAsalKota;
    private ImageView ivTanggalLahir;
    /**
     * Per-field error labels; hidden at start and toggled by checkEmpty.
     */
    private TextView tvNamaError, tvTempatLahirError, tvTanggalLahirError,
            tvAlamatError, tvAsalKotaError;
    private ProgressDialog progressDialog;
    private SessionHelper session;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubah_data);
        initView();
        fillView();
        etTanggalLahir.setOnClickListener(listener);
        ivTanggalLahir.setOnClickListener(listener);
    }

    private void initView() {
        session = new SessionHelper(this);
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so only hideProgress in the response handlers removes it once a submit
        // starts.
        progressDialog.setCancelable(false);
        layoutNama = findViewById(R.id.layoutNama);
        layoutTempatLahir = findViewById(R.id.layoutTempatLahir);
        layoutTanggalLahir = findViewById(R.id.layoutTanggalLahir);
        layoutAlamat = findViewById(R.id.layoutAlamat);
        layoutAsalKota = findViewById(R.id.layoutAsalKota);
        etNama = findViewById(R.id.etNama);
        etTempatLahir = findViewById(R.id.etTempatLahir);
        etTanggalLahir = findViewById(R.id.etTanggalLahir);
        etAlamat = findViewById(R.id.etAlamat);
        etAsalKota = findViewById(R.id.etAsalKota);
        ivTanggalLahir = findViewById(R.id.ivTanggalLahir);
        tvNamaError = findViewById(R.id.tvNamaError);
        tvTempatLahirError = findViewById(R.id.tvTempatLahirError);
        tvTanggalLahirError = findViewById(R.id.tvTanggalLahirError);
        tvAlamatError = findViewById(R.id.tvAlamatError);
        tvAsalKotaError = findViewById(R.id.tvAsalKotaError);

        tvNamaError.setVisibility(View.GONE);
        tvTempatLahirError.setVisibility(View.GONE);
        tvTanggalLahirError.setVisibility(View.GONE);
        tvAlamatError.setVisibility(View.GONE);
        tvAsalKotaError.setVisibility(View.GONE);

        // Any value other than "Y" or "N" leaves the layouts at their XML visibility.
        if (session.getWargaCimahi().equals("N")) {
            showLayout(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        } else if (session.getWargaCimahi().equals("Y")) {
            showLayout(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        }
    }

    /**
     * Shared by the date field and its icon, so tapping either opens the picker.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(etTanggalLahir) || v.equals(ivTanggalLahir)) {
                dialogTanggal();
            }
        }
    };

    /**
     * Depends on initView having bound the EditTexts and created session.
     */
    private void fillView() {
        etNama.setText(session.getNama());
        etTempatLahir.setText(session.getTempatLahir());
        etTanggalLahir.setText(session.getTanggalLahir());
        etAlamat.setText(session.getAlamat());
        etAsalKota.setText(session.getAsalKota());
    }

    private void showLayout(int visNama, int visTempatLahir, int visTanggalLahir, int visAlamat, int visAsalKota) {
        layoutNama.setVisibility(visNama);
        layoutTempatLahir.setVisibility(visTempatLahir);
        layoutTanggalLahir.setVisibility(visTanggalLahir);
        layoutAlamat.setVisibility(visAlamat);
        layoutAsalKota.setVisibility(visAsalKota);
    }

    public void simpanClick(View v) {
        validateCimahi();
    }

    /**
     * Returns true and shows the label when the text is empty; otherwise it hides the label.
     * Whitespace counts as content, so " " (length 1) passes.
     */
    private boolean checkEmpty(String teks, TextView tvError) {
        boolean flag = false;
        if (teks.length() == 0) {
            tvError.setVisibility(View.VISIBLE);
            flag = true;
        } else {
            tvError.setVisibility(View.GONE);
        }
        return flag;
    }

    private void validateCimahi() {
        String nama = etNama.getText().toString();
        String tempat_lahir = etTempatLahir.getText().toString();
        String tanggal_lahir = etTanggalLahir.getText().toString();
        String alamat = etAlamat.getText().toString();
        String asal_kota = etAsalKota.getText().toString();

        // Every check runs without short-circuiting, so each empty field gets its label in one
        // pass. Nama, tempat lahir and tanggal lahir are always required, alamat only for "Y" and
        // asal kota only for "N".
        int error = 0;
        if (session.getWargaCimahi().equals("Y")) {
            if (checkEmpty(alamat, tvAlamatError))
                error++;
        }
        if (checkEmpty(nama, tvNamaError))
            error++;
        if (checkEmpty(tempat_lahir, tvTempatLahirError))
            error++;
        if (checkEmpty(tanggal_lahir, tvTanggalLahirError))
            error++;
        if (session.getWargaCimahi().equals("N")) {
            if (checkEmpty(asal_kota, tvAsalKotaError))
                error++;
        }

        if (error == 0) {
            // Both alamat and asal_kota are always set; the hidden one keeps its prefilled session
            // text. Nik and email come from the session, not from the form.
            final User user = new User();
            user.setNik(session.getNik());
            user.setNama(nama);
            user.setTempatLahir(tempat_lahir);
            user.setTanggalLahir(tanggal_lahir);
            user.setAlamat(alamat);
            user.setEmail(session.getEmail());
            user.setWargaCimahi(session.getWargaCimahi());
            user.setAsalKota(asal_kota);

            showProgress();
            progressDialog.setMessage("Proses ubah data..");
            // delay before sending the request
            int SEND_DELAY = 2000;
            // The Handler is created on the UI thread and runs doUbahData 2000 ms later, while the
            // progress dialog is showing.
            new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            doUbahData(user);
                        }
                    },
                    SEND_DELAY);
        }
    }

    private void validateNonCimahi() {
        String nama = etNama.getText().toString();
        String tempat_lahir = etTempatLahir.getText().toString();
        String tanggal_lahir = etTanggalLahir.getText().toString();
        String asal_kota = etAsalKota.getText().toString();
    }

    private void doUbahData(final User user) {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://service.example/api/ubah_data.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("TAG", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean success = jObj.getBoolean("success");
                    String message = jObj.getString("message");
                    // On success only the editable fields are copied into the session before
                    // commit and finish. On failure the screen stays open with the server's
                    // message.
                    if (success) {
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_LONG).show();
                        session.setNama(user.getNama());
                        session.setTempatLahir(user.getTempatLahir());
                        session.setTanggalLahir(user.getTanggalLahir());
                        session.setAlamat(user.getAlamat());
                        session.setAsalKota(user.getAsalKota());
                        session.commit();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // An unparseable reply or a missing "success"/"message" key shows a generic
                    // toast; the session is left unchanged.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // VolleyErrorMessage.errorMessage turns the Volley error into the toast text.
                Toast.makeText(UbahDataActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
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
                // Null values are sent as empty strings instead.
                return checkParams(params);
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(strReq);
    }

    private Map<String, String> checkParams(Map<String, String> map) {
        // Calling put on a key that is already present only replaces its value, so it does not
        // disturb this iteration over the entry set.
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Defaults to today. A non-empty field is split on '-' as year-month-day with a 1-based month,
     * hence the -1; for example "1990-5-17" opens at 1990, Calendar month 4, day 17.
     */
    private void dialogTanggal() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        if (etTanggalLahir.getText().toString().length() != 0) {
            try {
                String[] tanggal = etTanggalLahir.getText().toString().split("-");
                mYear = Integer.parseInt(tanggal[0]);
                mMonth = Integer.parseInt(tanggal[1]) - 1;
                mDay = Integer.parseInt(tanggal[2]);
            } catch (Exception e) {
                mYear = mcurrentDate.get(Calendar.YEAR);
                mMonth = mcurrentDate.get(Calendar.MONTH);
                mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
            }
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(UbahDataActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // Writes the month 1-based without zero padding, for example June 5 1990 gives
                // "1990-6-5", the same form the parser above reads back.
                etTanggalLahir.setText(selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday);
            }
        }, mYear, mMonth, mDay);
        mDatePicker.setTitle("Pilih Tanggal");
        mDatePicker.show();
    }

    /**
     * Each guard makes repeated calls harmless: no second show while visible and no dismiss while
     * hidden.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
