/*
 * Lets the user pick one Dinas from a list built entirely from intent extras, with no network
 * call. fillDinas reads a "size" count and indexed keys into listDinas, which the adapter shares.
 * Choosing a row hands its title and id back to the caller with setResult(RESULT_OK, ...) and
 * closes the screen. Back or the home button close it without setting a result.
 */
package id.lorviro.pesduk.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.adapters.TopikAdapter;
import id.lorviro.pesduk.models.Dinas;

import java.util.ArrayList;
import java.util.List;

public class TopikActivity extends AppCompatActivity {

    private EditText etPencarian;
    private RecyclerView rvDinas;
    private List<Dinas> listDinas;
    // Log tag
    private static String TAG = TopikActivity.class.getSimpleName();
    private ProgressDialog progressDialog;
    private Bundle bundle;
    private TopikAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topik);
        getSupportActionBar().setElevation(0);
        bundle = getIntent().getExtras();
        initView();
        listDinas = new ArrayList<>();
        rvDinas = findViewById(R.id.rvTopik);

        // The adapter receives listDinas itself, so fillDinas can fill the list later and only
        // needs notifyDataSetChanged; it must therefore run after this line.
        adapter = new TopikAdapter(this, listDinas);
        // Vertical scrolling is turned off in the layout manager, so the RecyclerView does not
        // scroll its rows by itself.
        rvDinas.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvDinas.setItemAnimator(new DefaultItemAnimator());
        rvDinas.setAdapter(adapter);
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        adapter.setOnMenuClickedListener(new TopikAdapter.OnMenuClickedListener() {
            @Override
            public void onMenuClicked(View itemView, int position) {
                // The position is resolved against the adapter's own list from getDinas().
                int id_dinas = adapter.getDinas().get(position).getIdDinas();
                String nama_dinas = adapter.getDinas().get(position).getTitle();
                Log.d("id", id_dinas + " " + nama_dinas + listDinas.get(position).getIdDinas());
                Bundle b = new Bundle();
                b.putString("title", nama_dinas);
                // The id is returned as a String, so the caller has to parse it back to a number.
                b.putString("id_dinas", String.valueOf(id_dinas));
                Intent intent = new Intent();
                intent.putExtras(b);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        fillDinas();
    }

    private void initView() {

    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void fillDinas() {
        // With size 2 it reads id_dinas0, title0, keywords0 and then id_dinas1, title1, keywords1.
        // Without a "size" key getInt gives 0 and the list stays empty.
        for (int i = 0; i < bundle.getInt("size"); i++) {
            Dinas p = new Dinas();
            Log.d("ccc", bundle.getInt("id_dinas" + i) + "");
            p.setIdDinas(bundle.getInt("id_dinas" + i));
            p.setTitle(bundle.getString("title" + i));
            p.setKeywords(bundle.getString("keywords" + i));
            listDinas.add(p);
        }
        for (int i = 0; i < listDinas.size(); i++) {
            Log.d("ddd", listDinas.get(i).getIdDinas() + " ");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes through onBackPressed, so both ways out close the
            // screen the same way.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
