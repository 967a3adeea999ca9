/*
 * Builds and sends a message form. It loads message types and agencies from a server, lets the
 * user pick a type in a dialog and an agency through TopikActivity, and fills the location from a
 * reverse-geocoded last known position. Picked images are uploaded one at a time: onImageClick
 * sets pos, onActivityResult decodes the image into bitmap[pos], and ubahFoto uploads it and, on
 * success, stores the generated name in slot pos. kirimPesanClick then joins those names with
 * colons and kirimPesan posts the whole message. pos, foto_tipe, the bitmaps and one shared
 * progress dialog link these steps, so each step expects the earlier ones to have set them.
 */
package id.lorviro.pesduk.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import id.lorviro.pesduk.models.Dinas;
import id.lorviro.pesduk.models.JenisPesan;
import id.lorviro.pesduk.models.Pesan;
import id.lorviro.pesduk.models.PesanGambar;
import id.lorviro.pesduk.models.RequestCode;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taps on image slots in the horizontal strip come back through onImageClick, because this
 * activity registers itself as the adapter's listener.
 */
public class PenyampaianPesanActivity extends AppCompatActivity implements PesanGambarAdapter.OnImageClickListener {

    private SessionHelper session;
    private ProgressDialog progressDialog;
    private EditText etJenis, etTopik, etLokasi, etIsiPesan;
    private ImageView ivJenis, ivTopik, ivLokasi;
    private List<JenisPesan> listJenisPesan;
    private List<Dinas> listDinas;
    /**
     * Zero means nothing chosen yet; kirimPesanClick refuses to send while either id is still 0.
     */
    private int idDinas = 0, idJenis = 0;
    /**
     * Slots shown in the strip, never more than five; a slot with an empty name has no successful
     * upload yet.
     */
    private List<PesanGambar> listPesanGambar;
    private PesanGambarAdapter adapter;
    private RecyclerView rvPesan;

    private Bundle bundle;

    /**
     * Request code for the image picker result, compared in onActivityResult alongside
     * RequestCode.TOPIK.
     */
    private int REQUEST_CODE = 1;
    /**
     * One decoded bitmap per slot, indexed by pos; the length of five matches the slot limit
     * enforced in onActivityResult.
     */
    private Bitmap[] bitmap = new Bitmap[5];
    /**
     * foto_tipe is the extension of the last picked image and is read by getFotoName, so it must
     * be set before a name is generated.
     */
    private String foto_tipe = "", foto_path = "";
    private PesanGambar pesanGambar;
    /**
     * Index of the slot being picked or uploaded; it is read again when the picker returns and
     * when the upload response arrives.
     */
    private int pos = 0;
    /**
     * Twelve digits from year to second with no separators, used in generated photo names.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
    private LocationManager locationManager;
    private Location mylocation;
    private String cityname;
    Location location;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_penyampaian_pesan);
        // initView must run first because loadForm uses the progress dialog created there.
        initView();
        loadForm();

    }

    private void initView() {
        session = new SessionHelper(this);
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until a response or error handler calls
        // hideProgress.
        progressDialog.setCancelable(false);
        listJenisPesan = new ArrayList<>();
        listDinas = new ArrayList<>();
        etJenis = findViewById(R.id.etJenis);
        etJenis.setOnClickListener(listener);
        etTopik = findViewById(R.id.etTopik);
        etTopik.setOnClickListener(listener);
        ivJenis = findViewById(R.id.ivJenis);
        ivJenis.setOnClickListener(listener);
        ivTopik = findViewById(R.id.ivTopik);
        ivTopik.setOnClickListener(listener);
        etIsiPesan = findViewById(R.id.etIsiPesan);
        etLokasi = findViewById(R.id.etLokasi);
        ivLokasi = findViewById(R.id.ivLokasi);
        ivLokasi.setOnClickListener(listener);
        listPesanGambar = new ArrayList<>();
        adapter = new PesanGambarAdapter(this, listPesanGambar);
        rvPesan = findViewById(R.id.rvGambar);
        rvPesan.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));

        // One empty slot is added before the adapter is attached, so the strip starts with a
        // single pick target.
        fillPesan();
        rvPesan.setAdapter(adapter);
        adapter.setOnImageClickListener(this);
        // At startup the location field is filled the same way as when the location icon is
        // tapped.
        mylocation = getLocation();
        if (mylocation != null) {
            if (Geocoder.isPresent()) {
                AddressTask addressTask = new AddressTask();
                addressTask.execute(mylocation);
            } else {
                Toast.makeText(this, "Geocoder not presented", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Unable to determine the location", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the last known fix from the best enabled provider and reverse-geocodes it on the
     * calling thread, writing the sub-admin area into the location field.
     */
    private void refreshLokasi() {
        LocationManager locationManager = (LocationManager)
            getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        locationManager.getBestProvider(criteria, true);
        try {
            // A SecurityException is swallowed here, so location keeps whatever value it held
            // before.
            location = locationManager
                .getLastKnownLocation(locationManager.getBestProvider(criteria, true));
        } catch (SecurityException e) {
        }

        Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
        Log.d("Tag", "1");

        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(location.getLatitude(), location
                .getLongitude(), 1);
            if (addresses.size() > 0) {
                cityname = addresses.get(0).getSubAdminArea().toString();
                etLokasi.setText(cityname);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void loadForm() {
        showProgress();
        progressDialog.setMessage("Memuat data..");
        // The handler is created on the UI thread, so getForm runs there one second after the
        // dialog appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getForm();
            }
        }, 1000);
    }

    private void getForm() {
        // The expected response holds success, message and a data array whose first element
        // carries the jenis_pesan and dinas arrays.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://pesan.example/api/penyampaian_pesan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("TAG", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    String message = object.getString("message");
                    if (success) {
                        JSONArray data_arr = object.getJSONArray("data");
                        Log.d("array", data_arr.length() + "1");
                        // Only the first element of data is read; any further elements are
                        // ignored.
                        JSONObject data_obj = data_arr.getJSONObject(0);

                        JSONArray jenis_pesan_arr = data_obj.getJSONArray("jenis_pesan");
                        for (int i = 0; i < jenis_pesan_arr.length(); i++) {
                            JSONObject jenis_pesan_obj = jenis_pesan_arr.getJSONObject(i);
                            JenisPesan jp = new JenisPesan();
                            jp.setId(jenis_pesan_obj.getInt("id_jenis_pesan"));
                            jp.setJenis(jenis_pesan_obj.getString("jenis"));
                            // Entries are appended in server order, and that order is what
                            // dialogJenis relies on to map a tapped row back to its id.
                            listJenisPesan.add(jp);
                        }

                        JSONArray dinas_arr = data_obj.getJSONArray("dinas");
                        for (int i = 0; i < dinas_arr.length(); i++) {
                            JSONObject dinas_obj = dinas_arr.getJSONObject(i);

                            Dinas dinas = new Dinas();
                            dinas.setIdDinas(dinas_obj.getInt("id_dinas"));
                            dinas.setNamaDinas(dinas_obj.getString("nama_dinas"));
                            dinas.setEselon(dinas_obj.getString("eselon"));
                            dinas.setKeywords(dinas_obj.getString("keywords"));
                            dinas.setTitle(dinas_obj.getString("title"));

                            listDinas.add(dinas);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(),
                                message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or malformed JSON lands here; items parsed before the failure
                    // stay in the lists.
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(PenyampaianPesanActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

            }
        });
        // Each attempt times out after 5000 ms, with Volley's default retry count and backoff.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(strReq);
    }

    public void kirimPesanClick(View v) {
        Pesan pesan = new Pesan();
        pesan.setIdDinas(idDinas);
        pesan.setEmail(session.getEmail());
        pesan.setIdJenis(idJenis);
        pesan.setIsiPesan(etIsiPesan.getText().toString());
        pesan.setLokasi(etLokasi.getText().toString());
        // Type, agency and message text are required; location and photos are optional.
        if (idDinas == 0 || idJenis == 0 || etIsiPesan.getText().toString().length() == 0) {
            Toast.makeText(this, "Harap isi data dengan lengkap", Toast.LENGTH_SHORT).show();
        } else {
            String foto = "";
            // Slots whose name is still empty, such as the trailing placeholder or a failed
            // upload, are skipped.
            for (PesanGambar p : listPesanGambar) {
                if (!p.getNamaGambar().equals("")) {
                    foto = foto + p.getNamaGambar() + ":";
                }
            }
            if (foto.length() != 0) {
                // Drops the trailing colon; for example, names a.jpg, empty and b.png give
                // "a.jpg:b.png:" and then "a.jpg:b.png".
                foto = foto.substring(0, foto.length() - 1);
            }
            pesan.setFoto(foto);
            kirimPesan(pesan);
        }

    }

    /**
     * Posts the message as form parameters and closes the screen when the server reports success.
     */
    private void kirimPesan(final Pesan pesan) {
        showProgress();
        progressDialog.setMessage("Proses kirim pesan..");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://pesan.example/api/kirim_pesan.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("TAG", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    String message = object.getString("message");
                    if (success) {
                        // The toast below still shows after finish because it uses the application
                        // context.
                        finish();
                    }
                    Toast.makeText(getApplicationContext(),
                            message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    // On unparsable JSON the dialog is already hidden and nothing else tells the
                    // user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                error.printStackTrace();
                Toast.makeText(PenyampaianPesanActivity.this,
                        VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("isi_pesan", pesan.getIsiPesan());
                params.put("email", pesan.getEmail());
                params.put("id_dinas", String.valueOf(pesan.getIdDinas()));
                params.put("id_jenis_pesan", String.valueOf(pesan.getIdJenis()));
                params.put("foto", pesan.getFoto());
                params.put("lokasi", pesan.getLokasi());
                return params;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().getRequestQueue().add(strReq);

    }

    /**
     * Builds the choice list in the same order as listJenisPesan, so a tapped index i maps
     * straight to that list's id; with an empty list the dialog shows no rows.
     */
    private void dialogJenis() {
        final CharSequence[] items = new CharSequence[listJenisPesan.size()];
        // add item from list
        for (int i = 0; i < listJenisPesan.size(); i++) {
            items[i] = listJenisPesan.get(i).getJenis();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                etJenis.setText(items[i]);
                idJenis = listJenisPesan.get(i).getId();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * One listener serves every clickable field and icon; the checks are separate ifs, and each
     * view matches at most one of them.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(etJenis) || v.equals(ivJenis)) {
                dialogJenis();
            }
            if (v.equals(etTopik) || v.equals(ivTopik)) {
                Bundle extras = new Bundle();
                Intent intent = new Intent(PenyampaianPesanActivity.this,
                        TopikActivity.class);
                // Agencies are passed as flat indexed extras rather than objects; two agencies
                // give size=2 plus id_dinas0, title0, keywords0, id_dinas1, title1 and keywords1.
                extras.putInt(RequestCode.REQ_CODE, RequestCode.TOPIK);
                extras.putInt("size", listDinas.size());
                for (int i = 0; i < listDinas.size(); i++) {
                    extras.putInt("id_dinas" + i, listDinas.get(i).getIdDinas());
                    extras.putString("title" + i, listDinas.get(i).getTitle());
                    extras.putString("keywords" + i, listDinas.get(i).getKeywords());
                }
                intent.putExtras(extras);
                // The chosen agency comes back through onActivityResult under RequestCode.TOPIK.
                startActivityForResult(intent, RequestCode.TOPIK);

            }

            if (v.equals(ivLokasi)) {
                mylocation = getLocation();
                if (mylocation != null) {
                    if (Geocoder.isPresent()) {
                        AddressTask addressTask = new AddressTask();
                        addressTask.execute(mylocation);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Geocoder not presented", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Unable to determine the location", Toast.LENGTH_SHORT).show();
                }
            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TopikActivity returns the agency id as a string extra, so it is parsed here into
        // idDinas.
        if (resultCode == RESULT_OK && requestCode == RequestCode.TOPIK) {
            etTopik.setText(data.getStringExtra("title"));
            idDinas = Integer.parseInt(data.getStringExtra("id_dinas"));
        }

        // Checked separately from the agency result; an image pick needs a non-null data URI.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            Log.d("uri", uri.toString());
            try {
                // The full bitmap is decoded before the size check, so a large image can raise the
                // OutOfMemoryError caught below.
                bitmap[pos] = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                foto_path = uri.toString();
                // maxSizeImage reads the whole content to count its bytes and may throw the
                // IOException caught below.
                if (maxSizeImage(foto_path)) {
                    String[] foto_names = foto_path.split("/");
                    String foto_name = foto_names[foto_names.length - 1];
                    Log.d("foto", foto_name);
                    // The extension is the text after the last dot of the final URI segment; for
                    // example, IMG_1.png gives png.
                    String[] fotos = foto_name.split("\\.");
                    foto_tipe = fotos.length > 1 ? fotos[fotos.length - 1] : "jpg"; // a media id has no extension
                    // The slot's URL is set before the upload, and the adapter is only refreshed
                    // when the upload response arrives.
                    listPesanGambar.get(pos).setUrlGambar(foto_path);
                    // A new placeholder is added only when the last slot was filled and there are
                    // fewer than five; with two slots, picking slot 1 grows the list to three,
                    // while picking slot 0 leaves it at two.
                    if (listPesanGambar.size() < 5 && pos == listPesanGambar.size() - 1) {
                        fillPesan();
                    }
                    // foto_tipe was just set above, so the generated name carries this image's
                    // extension.
                    ubahFoto(getFotoName(pos));
                    Log.d("foto_path", fotos.length + foto_tipe);

                } else {
                    // The slot keeps its previous name and URL, although bitmap[pos] already holds
                    // the new decode.
                    Toast.makeText(getApplicationContext(), "Foto terlalu besar", Toast.LENGTH_SHORT).show();
                    Log.d("size", foto_path.length() + "");
                }

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
            } catch (OutOfMemoryError oome) {
                oome.printStackTrace();
                Toast.makeText(getApplicationContext(), "Foto terlalu besar", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uploads one image under a generated name; on success it records that name in slot pos so
     * kirimPesanClick includes it.
     */
    private void ubahFoto(final String foto) {
        showProgress();
        progressDialog.setMessage("Proses upload foto..");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://pesan.example/api/upload_gambar_pesan.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("Tag", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (!success) {

                        Toast.makeText(getApplicationContext(),
                                "Upload foto gagal.", Toast.LENGTH_SHORT).show();
                    } else {
                        // pos is read when the response arrives, not when the request was sent.
                        listPesanGambar.get(pos).setNamaGambar(foto);
                    }
                    // Runs on both outcomes so the strip shows the URL set in onActivityResult.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();

                Toast.makeText(PenyampaianPesanActivity.this,
                        VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("foto", foto);
                // The bitmap is compressed and encoded only when Volley builds the body, reading
                // bitmap[pos] at that time.
                params.put("encoded_foto", getStringImage(bitmap[pos]));
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(strReq);
    }

    /**
     * Streams the picked content in 8 KB reads to count its bytes; up to exactly 1,000,000 bytes
     * is accepted and anything larger is rejected.
     */
    private boolean maxSizeImage(String imagePath) throws IOException {
        boolean isSize = true;
        // The path is the picked content URI, so the size is counted from its content
        long length = 0;
        // try-with-resources closes the stream even when a read throws.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(imagePath))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) length += n;
        }
        if (length > 1000000L) {
            isSize = false;
        }
        return isSize;
    }

    /**
     * Encodes the bitmap as a quality-100 JPEG in Base64, using the DEFAULT flag, which wraps
     * lines.
     */
    public String getStringImage(Bitmap bmp) {
        String encodedImage;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (OutOfMemoryError e) {
            // retry with lower quality
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // A second OutOfMemoryError at quality 50 is not caught and propagates to the caller.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] imageBytes = baos.toByteArray();
            encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }


        return encodedImage;
    }

    /**
     * Builds the name from the part of the email before the @, then the timestamp, then the
     * extension; user@mail with type png gives "user" followed by twelve digits and ".png".
     */
    private String getFotoName(int id) {
        String date = sdf.format(new Date());
        String[] email = session.getEmail().split("@");
        String nama_foto = email[0] + date + "." + foto_tipe;
        return nama_foto;
    }


    @Override
    public void onImageClick(View itemView, int position) {
        // Set before the picker opens so the result lands in the tapped slot.
        pos = position;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The chooser wraps the pick intent, and its result returns with REQUEST_CODE.
        startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_CODE);
    }


    /**
     * Appends an empty slot; the empty name marks it as not uploaded, and the pesanGambar field
     * always points at the newest slot.
     */
    private void fillPesan() {
        pesanGambar = new PesanGambar();
        pesanGambar.setNamaGambar("");
        pesanGambar.setUrlGambar("");
        listPesanGambar.add(pesanGambar);
    }


    private void showProgress() {
        // All requests share this one dialog, so the guard avoids a second show while one is
        // already up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // Whichever response returns first hides the dialog, even if another request is still
        // pending.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar home arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Performs the geocoder lookup off the UI thread, and onPostExecute applies the result on the
     * UI thread.
     */
    private class AddressTask extends AsyncTask<Location, Void, Void> {

        /**
         * The placeholder value doubles as a marker that no address was found.
         */
        String addressText = "Address: ";

        @Override
        protected Void doInBackground(Location... params) {
            /*
             * Find the address using reverse geocoding
             */
            Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
            List<Address> addresses = null;

            Location location = params[0];
            try {
                addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
            } catch (Exception e1) {
                // Any lookup failure is logged and addresses stays null, which leaves the
                // placeholder in place.
                Log.e(this.toString(), e1.getMessage());
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);

                addressText = address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) + ", " : "null, ";
                addressText = addressText + address.getLocality() + ", "
                        + address.getCountryName();
                // Only the sub-admin area reaches the field, since this assignment replaces the
                // line composed above.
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
                etLokasi.setText(addressText);
            }
        }

    }

    /**
     * Walks the enabled providers in the order returned and keeps the last non-null fix, not
     * necessarily the newest; when no provider has a fix it returns the previously held location,
     * which is null on the first call.
     */
    public Location getLocation() {
        /*
         * Get the last known location
         */
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) mylocation = last;
            } catch (SecurityException e) {
                // let it continue
            }
        }


        return mylocation;
    }
}
