/*
 * Shows Dinas rows, each with a name and a percentage, in a single row layout, and forwards row
 * clicks with their layout position. setProgressMore appends or removes a null placeholder, and
 * since there is only one view type, the placeholder is bound as a blank row. addAll replaces the
 * whole content, while add, remove and clear change one entry or all of them, each followed by a
 * full refresh.
 */
package id.lorviro.pesduk.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.models.Dinas;

import java.util.ArrayList;
import java.util.List;

public class TingkatKeluhanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Dinas> dinasList;
    private Context context;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public TingkatKeluhanAdapter(Context context) {
        this.dinasList = new ArrayList<>();
        this.context = context;
    }

    /**
     * Stores the given list itself, so later changes made by the adapter show up in the caller's
     * list.
     */
    public TingkatKeluhanAdapter(Context context, List<Dinas> dinasList) {
        this.context = context;
        this.dinasList = dinasList;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses list_tingkat_keluhan, the placeholder row included.
        return new DinasViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tingkat_keluhan, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DinasViewHolder) {
            // A null entry added by setProgressMore is bound as an empty row, since only one view
            // type exists.
            Dinas dinas = dinasList.get(position);
            ((DinasViewHolder) holder).tvTitle.setText(dinas == null ? "" : dinas.getNamaDinas());
            ((DinasViewHolder) holder).tvPersentase.setText(dinas == null ? "" : dinas.getPersentase() + " %");
        }
    }

    /**
     * Clears the list first, so the result holds only the given entries.
     */
    public void addAll(List<Dinas> dinasList){
        this.dinasList.clear();
        this.dinasList.addAll(dinasList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dinasList.size();
    }

    public void setProgressMore(final boolean isProgress){
        if(isProgress){
            // A new Handler is created on the calling thread's Looper for each call, so the insert
            // runs later on that thread and this adapter keeps no reference that could cancel it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dinasList.add(null);
                    notifyItemInserted(dinasList.size() - 1);
                }
            });

        } else {
            // Expects a non-empty list whose last entry is the placeholder. On an empty list,
            // List.remove throws IndexOutOfBoundsException.
            dinasList.remove(dinasList.size() - 1);
            // Example: with 6 entries and the placeholder at 5, the size after removal is 5, the
            // removed index.
            notifyItemRemoved(dinasList.size());
        }
    }


    public void clear() {
        this.dinasList.clear();
        notifyDataSetChanged();
    }

    public void add(Dinas dinas) {
        this.dinasList.add(dinas);
        notifyDataSetChanged();
    }

    public void remove(Dinas dinas) {
        this.dinasList.remove(dinas);
        notifyDataSetChanged();
    }

    public class DinasViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvPersentase;

        public DinasViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvPersentase = view.findViewById(R.id.tvPersentase);

            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read when the click happens, so one set later still receives
                    // clicks.
                    if (listener != null){
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });


        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
