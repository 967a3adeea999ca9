/*
 * Takes an email, checks it locally, then posts it to the reset endpoint while a blocking progress
 * dialog is shown. resetClick guards the input and resetPassword sends the request. The response
 * decides whether the screen closes or stays open for another try.
 */
package id.lorviro.pesduk.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.helpers.ValidateHelper;
import id.lorviro.pesduk.models.TagURL;
import id.lorviro.pesduk.models.VolleyErrorMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static id.lorviro.pesduk.models.TagService.EMAIL;
import static id.lorviro.pesduk.models.TagService.MESSAGE;
import static id.lorviro.pesduk.models.TagService.SUCCESS;

/**
 * Asks the server to make a new password and mail it to the given address.
 */
public class ResetPasswordActivity extends AppCompatActivity {
    private EditText etEmail;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // Indeterminate and not cancelable, so the user cannot dismiss it or tap again while a
        // request is in flight; both response handlers dismiss it.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        etEmail = findViewById(R.id.etEmail);
    }

    public void resetClick(View view) {
        // Sends only when the field is filled and well formed. The format check runs only if the
        // emptiness check passes, and each check is given its own error text.
        if (!ValidateHelper.isEmpty(etEmail, "Email harus diisi")
                && ValidateHelper.isValidEmail(etEmail, "Format email salah")) {
            resetPassword(etEmail.getText().toString());
        }
    }

    private void resetPassword(final String email) {
        progressDialog.setMessage("Proses reset password..");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, TagURL.RESET_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a malformed reply does not leave the dialog up.
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // The server's message is shown on both outcomes, but only success closes the
                    // screen, so a rejected address can be corrected and sent again.
                    Toast.makeText(getApplicationContext(), object.getString(MESSAGE), Toast.LENGTH_LONG).show();
                    if (object.getBoolean(SUCCESS)) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Network failures keep the screen open with the mapped error text.
                Toast.makeText(ResetPasswordActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(EMAIL, email);
                return params;
            }
        };

        // 5000 ms per try, with the default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }
}
