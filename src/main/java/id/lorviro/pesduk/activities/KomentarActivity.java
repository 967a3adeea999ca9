/*
 * Lets the user write a comment on the message whose int "id_pesan" extra started the screen,
 * attach up to five pictures, and fill a location field by reverse geocoding the device's last
 * known position. Pictures live in slots in listPesanGambar, which starts with one empty slot.
 * Tapping a slot stores its index in pos and opens a picker; the picked image is decoded into
 * bitmap[pos], checked for size, and uploaded under a generated name. A successful upload writes
 * that name back into the slot. Sending joins the uploaded names with colons, posts them with the
 * text, location and sender id, and on success returns the message id to the caller and finishes.
 */
package id.lorviro.pesduk.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.adapters.PesanGambarAdapter;
import id.lorviro.pesduk.applications.AppController;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.Pesan;
import id.lorviro.pesduk.models.PesanGambar;
import id.lorviro.pesduk.models.VolleyErrorMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the image adapter's click listener, so each tap on a picture slot arrives in
 * onImageClick.
 */
public class KomentarActivity extends AppCompatActivity implements PesanGambarAdapter.OnImageClickListener {
    private EditText etIsiKomentar, etLokasi;
    private ImageView ivLokasi;
    private Bundle bundle;

    /**
     * Request code given to the picker and checked in onActivityResult, so results of other
     * requests are ignored.
     */
    private int REQUEST_CODE = 1;
    /**
     * One decoded picture per slot index; its size of five matches the cap on slots enforced in
     * onActivityResult.
     */
    private Bitmap[] bitmap = new Bitmap[5];
    /**
     * foto_tipe holds the extension of the latest pick and feeds getFotoName; foto_path holds that
     * pick's URI string.
     */
    private String foto_tipe = "", foto_path = "";
    /**
     * Index of the slot last tapped; onActivityResult, the upload body and the upload response all
     * read it when they run, so a response writes to whatever slot pos holds at that moment.
     */
    private int pos = 0;
    /**
     * Twelve digits, two each for year, month, day, hour, minute and second, used to make upload
     * names unique to the second.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

    String cityname;
    /**
     * Kept between calls: getLocation only overwrites it when a provider has a fix, so otherwise
     * the previous value, possibly null, is returned.
     */
    private Location mylocation;
    private Location location;
    private LocationManager locationManager;

    private ProgressDialog progressDialog;

    private SessionHelper session;
    private RecyclerView rvPesan;
    private PesanGambarAdapter adapter;
    private List<PesanGambar> listPesanGambar;
    private PesanGambar pesanGambar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_komentar);

        initView();
    }

    private void initView() {
        session = new SessionHelper(this);
        // The extras are kept so both sending and the success response can read "id_pesan" later.
        bundle = getIntent().getExtras();
        progressDialog = new ProgressDialog(this,
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        etIsiKomentar = findViewById(R.id.etIsiKomentar);
        listPesanGambar = new ArrayList<>();
        // The adapter is given this same list object, so slots added or changed later appear once
        // notifyDataSetChanged is called.
        adapter = new PesanGambarAdapter(this, listPesanGambar);

        etLokasi = findViewById(R.id.etLokasi);
        ivLokasi = findViewById(R.id.ivLokasi);
        // Tapping the location icon repeats the lookup made at start-up, so the user can refresh
        // the field.
        ivLokasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mylocation = getLocation();
                if (mylocation != null) {
                    // Geocoder.isPresent is false when the device has no geocoding backend, and
                    // reverse lookup is skipped in that case.
                    if (Geocoder.isPresent()) {
                        AddressTask addressTask = new AddressTask();
                        addressTask.execute(mylocation);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Geocoder not presented", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Unable to determine the location",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        rvPesan = findViewById(R.id.rvGambar);
        // Horizontal strip of picture slots.
        rvPesan.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The first empty slot is added before the adapter is attached, so the strip opens with
        // one slot to tap.
        fillPesan();
        rvPesan.setAdapter(adapter);
        adapter.setOnImageClickListener(this);

        // The location lookup runs once automatically when the screen opens.
        mylocation = getLocation();
        if (mylocation != null) {
            if (Geocoder.isPresent()) {
                AddressTask addressTask = new AddressTask();
                addressTask.execute(mylocation);
            } else {
                Toast.makeText(this,
                        "Geocoder not presented", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(this,
                    "Unable to determine the location",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshLokasi() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        locationManager.getBestProvider(criteria, true);
        try {
            // Uses the best enabled provider for a default Criteria; a SecurityException, raised
            // when location permission is missing, is swallowed and leaves location unchanged.
            location = locationManager.getLastKnownLocation(
                    locationManager.getBestProvider(criteria, true));
        } catch (SecurityException ignored) { }

        Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
        List<Address> addresses;
        Log.d("Tag", "1");
        try {
            // Reverse geocodes on the calling thread, asking for at most one result, and puts that
            // result's sub-admin area into the location field.
            addresses = gcd.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (addresses.size() > 0) {
                cityname = addresses.get(0).getSubAdminArea().toString();
                etLokasi.setText(cityname);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void kirimKomentarClick(View view) {
        Pesan pesan = new Pesan();
        // Bundle.getInt returns 0 when the extra is absent.
        pesan.setIdPesan(bundle.getInt("id_pesan"));

        // Pesan has no NIK field, so for a Dinas session the NIK travels in the email field and is
        // later sent as "nik"; other sessions send the email.
        if (session.isDinas()) {
            pesan.setEmail(session.getNik());
        } else {
            pesan.setEmail(session.getEmail());
        }

        pesan.setIsiPesan(etIsiKomentar.getText().toString());
        pesan.setLokasi(etLokasi.getText().toString());


        // Only empty text is rejected; whitespace passes, because the length is checked without
        // trimming.
        if (etIsiKomentar.getText().toString().length() != 0) {
            String foto = "";
            // Only slots whose upload succeeded have a non-empty name; for example, names "a.jpg",
            // "" and "b.jpg" build "a.jpg:b.jpg:".
            for (PesanGambar p : listPesanGambar) {
                Log.d("nama", p.getNamaGambar().length() + " ");
                if (p.getNamaGambar().length() != 0) {
                    foto += p.getNamaGambar() + ":";
                }
            }
            if (foto.length() != 0) {
                // Drops the trailing colon, giving "a.jpg:b.jpg"; with no uploads foto stays
                // empty.
                foto = foto.substring(0, foto.length() - 1);
            }
            Log.d("size", listPesanGambar.size() + " " + foto);
            pesan.setFoto(foto);
            kirimPesan(pesan);
        } else {
            Toast.makeText(this, "Harap isi komentar Anda", Toast.LENGTH_SHORT).show();
        }
    }

    private void kirimPesan(final Pesan pesan) {
        showProgress();
        this.progressDialog.setMessage("Proses kirim komentar..");
        StringRequest komentarRequest = new StringRequest(Request.Method.POST,
                "https://server.example/app/api/kirim_komentar.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("TAG", response.toString());
                try {
                    JSONObject rootObject = new JSONObject(response);
                    boolean success = rootObject.getBoolean("success");
                    String message = rootObject.getString("message");
                    if (success) {
                        // The id goes back as a String even though it arrived as an int, so the
                        // caller must read it with getString.
                        Bundle b = new Bundle();
                        b.putString("id_pesan",
                                String.valueOf(bundle.getInt("id_pesan")));
                        Intent intent = new Intent();
                        intent.putExtras(b);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    // The toast uses the application context, so it still shows after finish() has
                    // closed this activity.
                    Toast.makeText(getApplicationContext(), message,
                            Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(KomentarActivity.this,
                        VolleyErrorMessage.errorMessage(error),
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            // "nik" carries either the email or the NIK chosen in kirimKomentarClick; is_dinas is
            // sent as "true" or "false".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_pesan", String.valueOf(pesan.getIdPesan()));
                params.put("isi_komentar", pesan.getIsiPesan());
                params.put("nik", pesan.getEmail());
                params.put("foto", pesan.getFoto());
                params.put("is_dinas", String.valueOf(session.isDinas()));
                params.put("lokasi", pesan.getLokasi());
                return params;
            }
        };

        // 5000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        komentarRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(komentarRequest);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, results from other requests and results without a URI are ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK
                && data != null && data.getData() != null) {
            Uri uri = data.getData();
            Log.d("uri", uri.toString());

            try {
                // The full bitmap is decoded before the byte-size check, so an image too large for
                // memory fails here and is caught as OutOfMemoryError below.
                bitmap[pos] = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

                foto_path = uri.toString();
                // maxSizeImage reads the URI's whole content; anything over 1,000,000 bytes is
                // rejected before any upload.
                if (maxSizeImage(foto_path)) {
                    // The extension is taken from the last path segment after its last dot: a
                    // segment "IMG_01.png" gives "png".
                    String[] foto_names = foto_path.split("/");
                    String foto_name = foto_names[foto_names.length - 1];
                    Log.d("foto", foto_name);
                    String[] fotos = foto_name.split("\\.");
                    foto_tipe = fotos.length > 1 ? fotos[fotos.length - 1] : "jpg"; // a media id has no extension

                    listPesanGambar.get(pos).setUrlGambar(foto_path);
                    // A new empty slot is added only when the filled slot is the last one and
                    // fewer than five exist; with three slots, filling index 2 adds a fourth,
                    // while filling index 0 adds nothing.
                    if (listPesanGambar.size() < 5 && pos == listPesanGambar.size() - 1) {
                        fillPesan();
                    }

                    // The name is built now, using the foto_tipe just set for this pick.
                    ubahFoto(getFotoName(pos));

                    Log.d("foto_path", fotos.length + foto_tipe);
                } else {
                    Toast.makeText(getApplicationContext(), "Foto terlalu besar",
                            Toast.LENGTH_SHORT).show();
                    Log.d("size", foto_path.length() + "");
                }
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
            } catch (OutOfMemoryError oome) {
                oome.printStackTrace();
                Toast.makeText(getApplicationContext(), "Foto terlalu besar",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void ubahFoto(final String foto) {
        showProgress();
        this.progressDialog.setMessage("Proses upload foto..");
        StringRequest fotoRequest = new StringRequest(Request.Method.POST,
                "https://server.example/app/api/upload_gambar_pesan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("Tag", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");
                    // On failure the slot keeps an empty name, so kirimKomentarClick leaves it out
                    // of the sent list.
                    if (!success) {
                        Toast.makeText(getApplicationContext(), "Upload foto gagal.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        listPesanGambar.get(pos).setNamaGambar(foto);
                    }
                    // Runs after either outcome, so the adapter sees the URL set in
                    // onActivityResult and any slot added there; a JSON parse error skips this
                    // refresh.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(KomentarActivity.this,
                        VolleyErrorMessage.errorMessage(error),
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("foto", foto);
                // Volley builds the body on its own thread, so the bitmap is compressed and
                // encoded there, from bitmap[pos] as it stands at that moment.
                params.put("encoded_foto", getStringImage(bitmap[pos]));
                return params;
            }
        };

        fotoRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(fotoRequest);
    }

    private boolean maxSizeImage(String imagePath) throws IOException {
        boolean isSize = true;
        // The path is the picked content URI, so the size is counted from its content
        long length = 0;
        // try-with-resources closes the stream; an unopenable URI throws IOException to
        // onActivityResult, which shows an error toast.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(imagePath))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) length += n;
        }
        // The limit is inclusive: exactly 1,000,000 bytes still passes.
        if (length > 1000000) {
            isSize = false;
        }

        return isSize;
    }

    /**
     * Compresses to JPEG at quality 100 and Base64-encodes it; Base64.DEFAULT wraps lines and
     * pads.
     */
    public String getStringImage(Bitmap bmp) {
        String encodedImage;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (OutOfMemoryError e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }
        return encodedImage;
    }

    private String getFotoName(int id) {
        String date = sdf.format(new Date());
        // Uses the part of the session email before '@', so "user@host" and a "png" type give
        // "user" followed by the twelve timestamp digits and ".png".
        String email = session.getEmail().split("@")[0];
        String nama_foto = email + date + "." + foto_tipe;
        return nama_foto;
    }

    @Override
    public void onImageClick(View itemView, int position) {
        // pos is stored before the picker starts, because onActivityResult only learns which slot
        // was tapped from this field.
        pos = position;
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Wrapped in a chooser so the user picks the app each time; the result comes back with
        // REQUEST_CODE.
        startActivityForResult(Intent.createChooser(intent, "Select File"),
                REQUEST_CODE);
    }

    /**
     * Slots start with empty strings rather than null, so the length checks in kirimKomentarClick
     * work on untouched slots.
     */
    private void fillPesan() {
        pesanGambar = new PesanGambar();
        pesanGambar.setNamaGambar("");
        pesanGambar.setUrlGambar("");
        listPesanGambar.add(pesanGambar);
    }

    private void showProgress() {
        if (!this.progressDialog.isShowing())
            this.progressDialog.show();
    }

    private void hideProgress() {
        if (this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            // The toolbar's home (up) button behaves like Back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public Location getLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are listed; each call replaces the locationManager field.
        List<String> providers = locationManager.getProviders(true);
        // The last known location of the last enabled provider that has one wins
        for (String provider : providers) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) mylocation = last;
            } catch (SecurityException ignored) {
            }
        }
        return mylocation;
    }

    /**
     * Runs the reverse geocode on a background thread and applies the result on the main thread in
     * onPostExecute.
     */
    private class AddressTask extends AsyncTask<Location, Void, Void> {
        /**
         * This starting text is a marker: onPostExecute compares against it to tell whether any
         * address was found.
         */
        String addressText = "Address: ";

        @Override
        protected Void doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(getBaseContext(),
                    Locale.getDefault());
            List<Address> addresses = null;
            Location location = params[0];

            try {
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
            } catch (Exception e1) {
                // Any exception is only logged, and addresses stays null, so the marker text is
                // left unchanged.
                Log.e(toString(), e1.getMessage());
            }

            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);

                // Format the first line of the address (if available),
                // city, and country name.
                addressText = (address.getMaxAddressLineIndex() > 0) ? address
                        .getAddressLine(0) + ", " : "null, ";
                addressText += address.getLocality() + ", "
                        + address.getCountryName();

                // Only the sub-admin area is shown
                addressText = address.getSubAdminArea();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Without an address the placeholder is not taken as the location
            if ("Address: ".equals(addressText)) {
                Toast.makeText(getApplicationContext(), "Unable to determine the location", Toast.LENGTH_SHORT).show();
            } else {
                // onPostExecute runs on the main thread, so the EditText can be written here.
                etLokasi.setText(addressText);
            }
        }
    }
}
