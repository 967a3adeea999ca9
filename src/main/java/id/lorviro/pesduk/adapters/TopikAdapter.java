/*
 * Shows a list of Dinas topics, each with a title and keywords, and reports clicks on a topic's
 * layout as the row view plus its layout position. The list passed to the constructor is used
 * directly, and getDinas hands the same list back so callers can map a clicked position to its
 * entry.
 */
package id.lorviro.pesduk.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.models.Dinas;

import java.util.List;

public class TopikAdapter extends RecyclerView.Adapter<TopikAdapter.ViewHolder> {

    private Context context;
    private List<Dinas> dinasList;
    private OnMenuClickedListener listener;

    public void setOnMenuClickedListener(OnMenuClickedListener listener) {
        this.listener = listener;
    }


    public TopikAdapter(Context context, List<Dinas> dinasList) {
        this.context = context;
        // Keeps the caller's list without copying it, so changes made through either reference
        // reach the other.
        this.dinasList = dinasList;
    }

    @Override
    public TopikAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_topik, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each entry is read without a null check, so the list must hold no null entries.
        Dinas dinas = dinasList.get(position);
        holder.tvTitle.setText(dinas.getTitle());
        holder.tvKeywords.setText(dinas.getKeywords());

    }

    @Override
    public int getItemCount() {
        return dinasList.size();
    }

    /**
     * Returns the adapter's own list. Changes made through it are not shown until the caller
     * notifies the adapter.
     */
    public List<Dinas> getDinas() {
        return this.dinasList;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvKeywords;
        public RelativeLayout layoutTopik;

        public ViewHolder(View view) {
            super(view);
            layoutTopik = view.findViewById(R.id.layoutTopik);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvKeywords = view.findViewById(R.id.tvKeywords);

            // Only layoutTopik takes clicks, yet the reported view is still the whole row,
            // itemView.
            layoutTopik.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onMenuClicked(itemView, getLayoutPosition());
                }
            });

        }
    }

    public interface OnMenuClickedListener {
        public void onMenuClicked(View view, int position);
    }


}
