/*
 * Loads one existing message by the "id_pesan" extra, lets the admin change its type, its topic
 * (dinas), its text and its attached images, then posts the edited message back. onCreate builds
 * the views, and after a one-second delay getForm fetches, in one response, the message, its image
 * list, the list of types and the list of dinas. Replacing an image runs onImageClick, then
 * onActivityResult, then ubahFoto. The shared field pos marks the slot being replaced, and
 * bitmap[pos] holds the decoded picture until the upload request builds its body. kirimPesanClick
 * joins the uploaded image names and ids into colon-separated strings and passes them to
 * kirimPesan.
 */
package id.lorviro.pesduk.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PesanEditAdminActivity extends AppCompatActivity implements PesanGambarAdapter.OnImageClickListener {
    private EditText etPengirim, etJenis, etTopik, etIsiPesan;
    private ImageView ivJenis, ivTopik;
    private PesanGambarAdapter adapter;
    private RecyclerView rvPesan;
    private List<PesanGambar> listPesanGambar;
    private List<Dinas> listDinas;
    private List<JenisPesan> listJenisPesan;
    private PesanGambar pesanGambar;
    private Bundle bundle;
    private SessionHelper session;
    private ProgressDialog progressDialog;
    /**
     * Both ids start at 0, which kirimPesanClick treats as not chosen. getForm, the topic result
     * and the type dialog overwrite them.
     */
    private int idDinas = 0, idJenis = 0;
    /**
     * Request code for the image picker. onActivityResult tests it in a separate branch from
     * RequestCode.TOPIK, so both branches are checked on every result.
     */
    private int REQUEST_CODE = 1;
    /**
     * One entry per image slot, indexed by pos. Only bitmap[pos] is read, when ubahFoto builds its
     * params.
     */
    private Bitmap[] bitmap = new Bitmap[5];
    /**
     * foto_tipe is the file extension taken in onActivityResult and read by getFotoName, so it
     * must be set before getFotoName runs.
     */
    private String foto_tipe = "", foto_path = "";
    /**
     * Index of the image slot last tapped. onImageClick sets it, and onActivityResult and the
     * upload callback read it later.
     */
    private int pos = 0;
    /**
     * Produces a twelve-digit stamp of two-digit year, month, day, hour, minute and second, so its
     * resolution is one second.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pesan);

        // The extras must carry "email" and "id_pesan". initView, getForm and kirimPesanClick read
        // them from this bundle.
        bundle = getIntent().getExtras();
        // initView must run before loadForm, because getForm's callbacks write into the views and
        // lists that initView creates.
        initView();
        loadForm();
    }

    private void initView() {
        session = new SessionHelper(this);
        // The dialog cannot be cancelled, so it stays up until hideProgress dismisses it from a
        // request callback.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        listJenisPesan = new ArrayList<>();
        listDinas = new ArrayList<>();

        etPengirim = findViewById(R.id.etPengirim);
        etPengirim.setText(bundle.getString("email"));

        etJenis = findViewById(R.id.etJenis);
        // The text field and its icon share one listener, which picks the action by comparing the
        // clicked view.
        etJenis.setOnClickListener(listener);
        etTopik = findViewById(R.id.etTopik);
        etTopik.setOnClickListener(listener);
        ivJenis = findViewById(R.id.ivJenis);
        ivJenis.setOnClickListener(listener);
        ivTopik = findViewById(R.id.ivTopik);
        ivTopik.setOnClickListener(listener);
        etIsiPesan = findViewById(R.id.etIsiPesan);

        listPesanGambar = new ArrayList<>();
        // An empty adapter is attached here so the list exists before the server data arrives.
        // getForm later replaces it.
        adapter = new PesanGambarAdapter(this, listPesanGambar);
        rvPesan = findViewById(R.id.rvGambar);
        rvPesan.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvPesan.setAdapter(adapter);

        // Taps on an image item come back to this activity through onImageClick.
        adapter.setOnImageClickListener(this);
    }

    /**
     * Shows the progress dialog, then posts getForm to run 1000 ms later on a Handler bound to the
     * main thread.
     */
    private void loadForm() {
        showProgress();
        progressDialog.setMessage("Memuat data..");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getForm();
            }
        }, 1000);
    }

    private void getForm() {
        // Posts id_pesan and expects JSON with success and message. On success it also expects
        // data[0], holding the text, title, type name, both ids, the image list and the lists of
        // types and dinas.
        StringRequest request = new StringRequest(Request.Method.POST, "https://server.example/pesduk/api/pesan_edit.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("TAG", response.toString());
                try {
                    // proses parsing json
                    JSONObject object = new JSONObject(response);
                    // getBoolean and getString throw JSONException when a key is missing, which
                    // lands in the catch below with a generic toast.
                    boolean success = object.getBoolean("success");
                    String message = object.getString("message");
                    if (success) {
                        JSONArray data_arr = object.getJSONArray("data");
                        Log.d("array", data_arr.length() + "1");
                        // Only the first element of data is read. An empty array throws and ends
                        // in the catch.
                        JSONObject data_obj = data_arr.getJSONObject(0);
                        String isi_pesan = data_obj.getString("isi_pesan");
                        String title = data_obj.getString("title");
                        String jenis = data_obj.getString("jenis");
                        // The saved ids are loaded so that an unchanged message still passes the
                        // non-zero check in kirimPesanClick.
                        idDinas = data_obj.getInt("id_dinas");
                        idJenis = data_obj.getInt("id_jenis_pesan");

                        etIsiPesan.setText(isi_pesan);
                        etTopik.setText(title);
                        etJenis.setText(jenis);

                        JSONArray pesan_gambar_arr = data_obj.getJSONArray("pesan_gambar");
                        // A new list object is built here, so the adapter made in initView no
                        // longer points at it. That is why a fresh adapter is attached further
                        // down.
                        listPesanGambar = new ArrayList<>();
                        if (pesan_gambar_arr.length() > 0) {
                            for (int i = 0; i < pesan_gambar_arr.length(); i++) {
                                JSONObject pesan_gambar_obj = pesan_gambar_arr.getJSONObject(i);
                                // Each image keeps its server id so that kirimPesanClick can send
                                // it next to the name.
                                pesanGambar = new PesanGambar();
                                pesanGambar.setIdPesanGambar(pesan_gambar_obj.getInt("id_pesan_gambar"));
                                pesanGambar.setNamaGambar(pesan_gambar_obj.getString("nama_gambar"));
                                pesanGambar.setUrlGambar(pesan_gambar_obj.getString("nama_gambar"));
                                listPesanGambar.add(pesanGambar);
                            }

                            // A blank slot is appended only while fewer than five images exist.
                            // For example, three saved images give four slots, and five saved
                            // images give five slots with no blank.
                            if (listPesanGambar.size() < 5) {
                                fillPesan();
                            }
                        } else {
                            fillPesan();
                        }

                        adapter = new PesanGambarAdapter(PesanEditAdminActivity.this, listPesanGambar);
                        adapter.setOnImageClickListener(PesanEditAdminActivity.this);
                        rvPesan.setLayoutManager(new LinearLayoutManager(PesanEditAdminActivity.this, LinearLayoutManager.HORIZONTAL, false));
                        rvPesan.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // Both loops append to lists created in initView. listJenisPesan feeds
                        // dialogJenis, and listDinas is passed to the topic screen.
                        JSONArray jenis_pesan_arr = data_obj.getJSONArray("jenis_pesan");
                        for (int i = 0; i < jenis_pesan_arr.length(); i++) {
                            JSONObject jenis_pesan_obj = jenis_pesan_arr.getJSONObject(i);
                            JenisPesan jp = new JenisPesan();
                            jp.setId(jenis_pesan_obj.getInt("id_jenis_pesan"));
                            jp.setJenis(jenis_pesan_obj.getString("jenis"));
                            listJenisPesan.add(jp);
                        }

                        JSONArray dinas_arr = data_obj.getJSONArray("dinas");
                        for (int i = 0; i < dinas_arr.length(); i++) {
                            JSONObject dinas_obj = dinas_arr.getJSONObject(i);
                            Dinas d = new Dinas();
                            d.setIdDinas(dinas_obj.getInt("id_dinas"));
                            d.setNamaDinas(dinas_obj.getString("nama_dinas"));
                            d.setEselon(dinas_obj.getString("eselon"));
                            d.setKeywords(dinas_obj.getString("keywords"));
                            d.setTitle(dinas_obj.getString("title"));
                            listDinas.add(d);
                        }
                    } else {
                        // When success is false, the server message is shown and the activity
                        // closes.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        finish();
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
                Toast.makeText(PesanEditAdminActivity.this, VolleyErrorMessage.errorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so id_pesan is read from
                // the bundle at send time.
                Map<String, String> params = new HashMap<>();
                params.put("id_pesan", String.valueOf(bundle.getInt("id_pesan")));
                return params;
            }
        };
        // Sets a 5000 ms timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The two checks are separate ifs, so each click is tested against both the type views
            // and the topic views.
            if (v.equals(etJenis) || v.equals(ivJenis)) {
                dialogJenis();
            }

            if (v.equals(etTopik) || v.equals(ivTopik)) {
                // The dinas list is flattened into indexed keys. With two entries the bundle holds
                // size=2, id_dinas0, title0, keywords0, id_dinas1, title1 and keywords1. The
                // result returns to onActivityResult under RequestCode.TOPIK.
                Bundle b = new Bundle();
                Intent intent = new Intent(PesanEditAdminActivity.this, TopikActivity.class);
                b.putInt(RequestCode.REQ_CODE, RequestCode.TOPIK);
                b.putInt("size", listDinas.size());

                for (int i = 0; i < listDinas.size(); i++) {
                    b.putInt("id_dinas" + i, listDinas.get(i).getIdDinas());
                    b.putString("title" + i, listDinas.get(i).getTitle());
                    b.putString("keywords" + i, listDinas.get(i).getKeywords());
                }
                intent.putExtras(b);
                startActivityForResult(intent, RequestCode.TOPIK);
            }
        }
    };

    /**
     * The public signature taking a View matches a layout onClick handler. It collects the current
     * ids and text into a Pesan before checking them.
     */
    public void kirimPesanClick(View v) {
        Pesan pesan = new Pesan();
        pesan.setIdPesan(bundle.getInt("id_pesan"));
        pesan.setIdDinas(idDinas);
        pesan.setIdJenis(idJenis);
        pesan.setIsiPesan(etIsiPesan.getText().toString());
        // Dinas, type and non-empty text are all required. If any is missing, only a toast is
        // shown and nothing is sent.
        if (idDinas != 0 && idJenis != 0 && etIsiPesan.getText().toString().length() != 0) {
            String foto = "", idFotos = "";
            // Slots whose name is empty are skipped. For example, names a.jpg and b.jpg with ids 7
            // and 9 give foto "a.jpg:b.jpg" and idFotos "7:9".
            for (PesanGambar p : listPesanGambar) {
                if (!p.getNamaGambar().equals("")) {
                    foto += p.getNamaGambar() + ":";
                    idFotos += p.getIdPesanGambar() + ":";
                }
            }
            // Removes the trailing colon. The string stays empty when no slot has a name.
            if (foto.length() != 0) {
                foto = foto.substring(0, foto.length() - 1);
            }
            if (idFotos.length() != 0) {
                idFotos = idFotos.substring(0, idFotos.length() - 1);
            }
            Log.d("size", listPesanGambar.size() + " " + foto + " " + idFotos);
            pesan.setFoto(foto);
            pesan.setIdFoto(idFotos);

            kirimPesan(pesan);
        } else {
            Toast.makeText(this, "Harap isi data dengan lengkap", Toast.LENGTH_SHORT).show();
        }
    }

    private void kirimPesan(final Pesan pesan) {
        showProgress();
        progressDialog.setMessage("Menyimpan pesan..");
        // Posts the edited fields. Whenever the reply parses, the server message is shown, and on
        // success the activity closes.
        StringRequest request = new StringRequest(Request.Method.POST, "https://server.example/pesduk/api/pesan_edit_simpan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("TAG", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    String message = object.getString("message");
                    if (success) {
                        // finish() runs before the toast. The toast uses the application context,
                        // so it still shows after the activity closes.
                        finish();
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                // This handler shows error.toString(), whereas getForm shows the text built by
                // VolleyErrorMessage.
                Toast.makeText(PesanEditAdminActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("isi_pesan", pesan.getIsiPesan());
                params.put("id_pesan", String.valueOf(pesan.getIdPesan()));
                params.put("id_dinas", String.valueOf(pesan.getIdDinas()));
                params.put("id_jenis_pesan", String.valueOf(pesan.getIdJenis()));
                params.put("foto", pesan.getFoto());
                params.put("id_pesan_gambar", pesan.getIdFoto());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    private void dialogJenis() {
        // Labels are built in list order, so the tapped index maps back to the matching
        // JenisPesan. Before getForm fills the list, the dialog has no items.
        final CharSequence[] items = new CharSequence[listJenisPesan.size()];
        for (int i = 0; i < listJenisPesan.size(); i++) {
            items[i] = listJenisPesan.get(i).getJenis();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                etJenis.setText(items[item]);
                idJenis = listJenisPesan.get(item).getId();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a topic result, id_dinas arrives as a string extra. Integer.parseInt throws
        // NumberFormatException if the string is not a number.
        if (resultCode == RESULT_OK && requestCode == RequestCode.TOPIK) {
            etTopik.setText(data.getStringExtra("title"));
            idDinas = Integer.parseInt(data.getStringExtra("id_dinas"));
        }
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            Log.d("uri", uri.toString());
            try {
                // The whole image is decoded into memory before the size check. An
                // OutOfMemoryError here is caught below and reported as too large.
                bitmap[pos] = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                foto_path = uri.toString();
                // maxSizeImage rejects more than 1,000,000 bytes. The bitmap stays in bitmap[pos]
                // either way, but only an accepted pick is uploaded.
                if (maxSizeImage(foto_path)) {
                    // The name is the last path segment and the type is the part after its last
                    // dot. For example, ".../photo.png" gives "png".
                    String[] foto_names = foto_path.split("/");
                    String foto_name = foto_names[foto_names.length - 1];
                    Log.d("foto", foto_name);
                    String[] fotos = foto_name.split("\\.");
                    foto_tipe = fotos.length > 1 ? fotos[fotos.length - 1] : "jpg"; // a media id has no extension
                    // The local URI is set before the upload. The slot's name changes only after
                    // the upload succeeds.
                    listPesanGambar.get(pos).setUrlGambar(foto_path);
                    // A pick into the last slot adds a new blank slot while fewer than five exist.
                    // For example, with two slots and pos 1, the list grows to three.
                    if (listPesanGambar.size() < 5 && pos == listPesanGambar.size() - 1) {
                        fillPesan();
                    }
                    // getFotoName reads the foto_tipe set just above, so this call must come after
                    // it.
                    ubahFoto(getFotoName(pos));
                    Log.d("foto_path", fotos.length + foto_tipe);
                } else {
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

    private void ubahFoto(final String foto) {
        showProgress();
        progressDialog.setMessage("Proses upload foto..");
        // Sends the new file name and the Base64 image. On success the name is stored in the slot
        // at pos, and the list is redrawn either way.
        StringRequest request = new StringRequest(Request.Method.POST, "https://server.example/pesduk/api/upload_gambar_pesan.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d("Tag", response.toString());
                try {
                    JSONObject object = new JSONObject(response);
                    boolean success = object.getBoolean("success");
                    if (!success) {
                        Toast.makeText(getApplicationContext(), "Upload foto gagal.", Toast.LENGTH_SHORT).show();
                    } else {
                        // pos is read when the response arrives. It is the name stored here that
                        // kirimPesanClick later sends.
                        listPesanGambar.get(pos).setNamaGambar(foto);
                    }
                    // The list is refreshed on failure too, so the slot still shows the picked
                    // local image after a failed upload.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Terjadi kesalahan", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
                Toast.makeText(PesanEditAdminActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("foto", foto);
                // Volley calls getParams when it builds the body, so bitmap[pos] is encoded at
                // that moment.
                params.put("encoded_foto", getStringImage(bitmap[pos]));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().getRequestQueue().add(request);
    }

    /**
     * Reads the whole stream to count its bytes and returns false above 1,000,000. An IOException
     * propagates to the catch in onActivityResult.
     */
    private boolean maxSizeImage(String imagePath) throws IOException {
        boolean isSize = true;
        // The path is the picked content URI, so the size is counted from its content
        long length = 0;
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
     * Compresses to JPEG at quality 100 and Base64-encodes the bytes. If that runs out of memory,
     * it repeats at quality 50. Base64.DEFAULT inserts line breaks into the output.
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

    private String getFotoName(int position) {
        String date = sdf.format(new Date());
        String[] email = session.getEmail().split("@");
        String nama_foto = email[0] + date + "." + foto_tipe;
        return nama_foto;
    }

    @Override
    public void onImageClick(View itemView, int position) {
        // Stores the slot index, then opens a chooser for an image pick whose result reaches
        // onActivityResult under REQUEST_CODE.
        pos = position;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_CODE);
    }

    private void fillPesan() {
        // Appends a slot with an empty name and URL. kirimPesanClick skips such a slot until an
        // upload gives it a name.
        pesanGambar = new PesanGambar();
        pesanGambar.setIdPesan(0);
        pesanGambar.setNamaGambar("");
        pesanGambar.setUrlGambar("");
        listPesanGambar.add(pesanGambar);
    }

    /**
     * The isShowing check prevents a second show call while the dialog is already visible.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The isShowing check makes a dismiss on an already hidden dialog do nothing.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
