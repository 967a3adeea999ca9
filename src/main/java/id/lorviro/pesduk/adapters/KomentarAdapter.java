/*
 * Shows a list of Pesan items as list_komentar rows in a RecyclerView. Each row shows the
 * message's date text, sender name (parsed as HTML), content and location, and loads the sender
 * photo with Glide. When the pembuat and email values match, the photo goes into the left-hand
 * ImageView and the text is left-aligned; otherwise it goes into the right-hand one and the text
 * is right-aligned. The adapter keeps the list it was given, not a copy, so whoever changes that
 * list must also call the matching notify method.
 */
package id.lorviro.pesduk.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.Pesan;

import java.util.List;

public class KomentarAdapter extends RecyclerView.Adapter<KomentarAdapter.ViewHolder> {

    /**
     * Stored as given and returned as-is by getPesan, so the caller and the adapter share one
     * list.
     */
    private List<Pesan> pesanList;
    /**
     * Optional; the tvSelengkapnya click is ignored while this is null.
     */
    private OnMenuClickedListener listener;
    private Context context;
    private SessionHelper session;
    private String email;

    public void setOnMenuClickedListener(OnMenuClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the row's root view and its layout position when tvSelengkapnya is tapped.
     */
    public interface OnMenuClickedListener {
        public void onMenuClicked(View view, int position);
    }


    public KomentarAdapter(Context context, List<Pesan> pesanList) {
        this.context = context;
        this.pesanList = pesanList;
        session = new SessionHelper(context);
    }

    /**
     * Same as the two-argument constructor but also records an email string.
     */
    public KomentarAdapter(Context context, List<Pesan> pesanList, String email) {
        this.context = context;
        this.pesanList = pesanList;
        this.email = email;
        session = new SessionHelper(context);
    }

    @Override
    public KomentarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing false attaches the row later through RecyclerView instead of adding it to parent
        // now.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_komentar, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Rows are recycled, so every view property set below must be set on both branches, or a
        // reused row keeps the last item's values.
        final Pesan pesan = pesanList.get(position);

        holder.tvCdd.setText(pesan.getCdd());
        holder.tvNama.setText(Html.fromHtml(pesan.getNama()));
        holder.tvIsiKomentar.setText(pesan.getIsiPesan());
        holder.tvLokasi.setText(pesan.getLokasi());

        // The "more" link appears only when the comment count is positive; zero or a negative
        // count hides it with GONE, so it takes no space.
        if(pesan.getJumlahKomentar() > 0){
            holder.tvSelengkapnya.setVisibility(View.VISIBLE);
        }else {
            holder.tvSelengkapnya.setVisibility(View.GONE);
        }

        Log.d("xx",""+pesan.getJumlahKomentar());

        // Messages by the thread's creator are shown on the left, others on the right
        if(pesan.getPembuat().equals(pesan.getEmail())){

            // The alignment is set explicitly on both branches because a recycled row may come
            // from the opposite side.
            holder.tvNama.setGravity(Gravity.LEFT);
            holder.tvLokasi.setGravity(Gravity.LEFT);

            // Disk caching with DiskCacheStrategy.ALL lets repeat binds of the same photo skip the
            // network, and ic_user is shown while loading and on failure.
            Glide.with(context).load("https://app-server.example/app/images/users/" +pesan.getFoto())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .dontAnimate()
                    .into(holder.ivFoto);

            // Only one avatar is visible per row; the other is hidden with GONE so it takes no
            // space.
            holder.ivFoto.setVisibility(View.VISIBLE);
            holder.ivFoto2.setVisibility(View.GONE);

        }else{
            holder.tvNama.setGravity(Gravity.RIGHT);
            holder.tvLokasi.setGravity(Gravity.RIGHT);

            Glide.with(context).load("https://app-server.example/app/images/users/" +pesan.getFoto())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .dontAnimate()
                    .into(holder.ivFoto2);

            holder.ivFoto2.setVisibility(View.VISIBLE);
            holder.ivFoto.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return pesanList.size();
    }

    public List<Pesan> getPesan(){
        return pesanList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvCdd, tvNama, tvIsiKomentar, tvSelengkapnya, tvLokasi;
        public ImageView ivFoto, ivFoto2;

        public ViewHolder(View view) {
            super(view);
            tvCdd = view.findViewById(R.id.tvCdd);
            tvNama = view.findViewById(R.id.tvNamaPengirim);
            tvIsiKomentar = view.findViewById(R.id.tvIsiPesan);
            tvSelengkapnya = view.findViewById(R.id.tvSelengkapnya);
            ivFoto = view.findViewById(R.id.ivFotoPengirim);
            ivFoto2 = view.findViewById(R.id.ivFotoPengirim2);
            tvLokasi = view.findViewById(R.id.tvLokasi);

            tvSelengkapnya.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        // getLayoutPosition is read when the tap happens, so the reported index
                        // matches the row's current place even after items have moved.
                        listener.onMenuClicked(itemView, getLayoutPosition());
                    }
                }
            });

        }

    }

}
