/*
 * Shows the images attached to a message as list_pesan_gambar rows, each with a photo and a delete
 * button. A photo is loaded either from the item's own URL or from the server's message image
 * path, depending on its id. The delete button removes the item from the shared list in place
 * unless the item's image name is empty or it is the only item left. Taps on the photo and on the
 * row are passed to two separate optional listeners with the row's layout position.
 */
package id.lorviro.pesduk.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.models.PesanGambar;

import java.util.List;

public class PesanGambarAdapter extends RecyclerView.Adapter<PesanGambarAdapter.ViewHolder> {

    /**
     * Shared with the caller, since the constructor keeps the given list; deletions made here
     * change the caller's list too.
     */
    private List<PesanGambar> gambarList;
    private OnItemClickListener listener;
    private OnImageClickListener imageListener;
    private Context context;
    public int mSelectedItem = -1;

    public PesanGambarAdapter(Context context, List<PesanGambar> gambarList) {
        this.context = context;
        this.gambarList = gambarList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnImageClickListener(OnImageClickListener imageListener) {
        this.imageListener = imageListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_pesan_gambar, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // A new handler is attached on every bind and uses the position captured at that bind.
        holder.btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The empty upload slot and the last remaining item are never removed
                if(!gambarList.get(position).getNamaGambar().equals("") &&
                        gambarList.size() != 1){
                    gambarList.remove(position);
                    // Notifying the removal first keeps the removal animation, and the full-range
                    // change below then rebinds every row so each delete handler captures its new
                    // index. For example, with 3 items and index 0 removed, the old rows 1 and 2
                    // rebind as 0 and 1.
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(0, gambarList.size());
                }
            }
        });

        // Unsaved images load from their local URL, saved ones from the server
        if(gambarList.get(position).getIdPesanGambar() == 0){
            Glide.with(context).load(gambarList.get(position).getUrlGambar())
                    .placeholder(R.drawable.ic_upload_gambar)
                    .error(R.drawable.ic_upload_gambar)
                    .into(holder.ivFoto);
        }else{
            // A saved image is fetched by name from the server's pesan image path, with
            // ic_upload_gambar shown while loading and on error.
            Glide.with(context).load("https://app-server.example/app/images/pesan/" + gambarList.get(position).getNamaGambar())
                    .placeholder(R.drawable.ic_upload_gambar)
                    .error(R.drawable.ic_upload_gambar)
                    .into(holder.ivFoto);
        }

        Log.d("nama_gambar", gambarList.get(position).getIdPesan() + "https://app-server.example/app/images/pesan/" + gambarList.get(position).getNamaGambar());

    }

    @Override
    public int getItemCount() {
        return gambarList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * btnHapus is wired in onBindViewHolder rather than here because its handler depends on
         * the bound position.
         */
        private ImageView btnHapus, ivFoto;
        public TextView title;

        public ViewHolder(View view) {
            super(view);

            btnHapus = view.findViewById(R.id.btnHapusGambar);
            ivFoto = view.findViewById(R.id.ivFoto);

            // Taps on the photo go to imageListener, kept separate from the row-level listener
            // below.
            ivFoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageListener != null) {
                        imageListener.onImageClick(itemView, getLayoutPosition());
                    }
                }
            });

            // Handles taps on the rest of the row; both listeners report getLayoutPosition read at
            // tap time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });

        }

    }

}
