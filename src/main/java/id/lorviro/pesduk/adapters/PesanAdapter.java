/*
 * Feeds a paged RecyclerView of Pesan items and asks its owner for the next page when the user
 * scrolls near the end. A null entry in the list renders as a progress row, so a loading spinner
 * is added as data through setProgressMore. The expected cycle is that the scroll listener fires
 * onLoadMore and sets isMoreLoading. The owner calls setProgressMore(true), fetches the data,
 * calls setProgressMore(false), appends with addItemMore, and re-arms the trigger with
 * setMoreLoading(false). setLinearLayoutManager and setRecyclerView must both be called before
 * scrolling starts.
 */
package id.lorviro.pesduk.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import id.lorviro.pesduk.R;
import id.lorviro.pesduk.helpers.FormatHelper;
import id.lorviro.pesduk.models.Pesan;

import java.util.ArrayList;
import java.util.List;

public class PesanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Pesan> pesanList;
    private OnItemClickListener listener;
    private Context context;

    /**
     * View types returned by getItemViewType: real messages use VIEW_ITEM, and the null
     * placeholder uses VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Blocks further onLoadMore calls once one has fired; only setMoreLoading(false) clears it.
     */
    private boolean isMoreLoading = false;
    /**
     * How many rows from the end trigger loading: with 20 items and threshold 1, the last visible
     * position must reach 19, since 20 <= 19 + 1.
     */
    private int visibleThreshold = 1;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Created on the constructing thread's looper; setProgressMore posts its placeholder insert
     * here.
     */
    private final Handler handler = new Handler();

    int firstVisibleItem, lastVisibleItem, visibleItemCount, totalItemCount;

    /**
     * Read by the scroll listener with no null check, so it must be set before the first scroll
     * event.
     */
    private LinearLayoutManager mLinearLayoutManager;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PesanAdapter(Context context) {
        this.pesanList = new ArrayList<>();
        this.context = context;
    }

    public PesanAdapter(Context context, OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.pesanList = new ArrayList<>();
        this.context = context;
    }

    public PesanAdapter(Context context, List<Pesan> pesanList) {
        this.context = context;
        this.pesanList = pesanList;
    }

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager){
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public void setRecyclerView(RecyclerView mView){
        // Fires on every scroll event; the onLoadMore check runs each time, and isMoreLoading
        // keeps it from firing again until the owner resets it.
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = mLinearLayoutManager.getItemCount();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                if (!isMoreLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so without a listener the trigger
                    // fires at most once until setMoreLoading(false).
                    isMoreLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading-more placeholder
        return pesanList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM, which means VIEW_PROG here, gets the progress layout.
        if(viewType == VIEW_ITEM){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_pesan, parent, false);
            vh = new PesanViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows have nothing to bind, so only message rows are filled.
        if(holder instanceof PesanViewHolder){
            final Pesan pesan = pesanList.get(position);

            ((PesanViewHolder) holder).title.setText(pesan.getEmail());
            ((PesanViewHolder) holder).count.setText(pesan.getIsiPesan());
            ((PesanViewHolder) holder).tvTanggalDibuat.setText(FormatHelper.getTanggalFormat(pesan.getCdd(), false));
            ((PesanViewHolder) holder).tvJumlahKomentar.setText(pesan.getJumlahKomentar() + " komentar");
            ((PesanViewHolder) holder).tvLokasi.setText(pesan.getLokasi());

            // Statuses 0, 1 and 2 pick the belum, sedang and sudah backgrounds; any other value
            // keeps the belum default.
            int background = R.drawable.bg_belum_right;
            if (pesan.getStatus() == 0) {
                background = R.drawable.bg_belum_right;
            } else if (pesan.getStatus() == 1) {
                background = R.drawable.bg_sedang_right;
            } else if (pesan.getStatus() == 2) {
                background = R.drawable.bg_sudah_right;
            }

            ((PesanViewHolder) holder).layoutStatus.setBackgroundResource(background);

        }


    }


    /**
     * Replaces the contents by copying the elements into the adapter's own list. Passing the
     * adapter's own list would clear it first and leave it empty.
     */
    public void addAll(List<Pesan> pesanList) {
        this.pesanList.clear();
        this.pesanList.addAll(pesanList);
        notifyDataSetChanged();
    }

    public void addItemMore(List<Pesan> items) {
        // The new rows start at the old size: with 10 rows and 5 new items, positions 10 to 14 are
        // reported as inserted. A null placeholder still at the end would stay before them, so
        // setProgressMore(false) should be called first.
        int start = this.pesanList.size();
        this.pesanList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * Passing false lets the next scroll near the end fire onLoadMore again.
     */
    public void setMoreLoading(boolean isMoreLoading) {
        this.isMoreLoading = isMoreLoading;
    }

    @Override
    public int getItemCount() {
        return pesanList.size();
    }

    public void setProgressMore(final boolean isProgress) {
        if (isProgress) {
            // Deferring the insert to a later message on the handler keeps the list change out of
            // the call that requested it, such as the onScrolled callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pesanList.add(null);
                    // The placeholder's index is the new last position: a list of 10 becomes 11
                    // and position 10 is reported.
                    notifyItemInserted(pesanList.size() - 1);
                }
            });
        } else {
            // A loading row still waiting to be added is dropped with it.
            handler.removeCallbacksAndMessages(null);
            if (!pesanList.isEmpty() && pesanList.get(pesanList.size() - 1) == null) {
                // Removes only the null placeholder: addAll may already have replaced it with the
                // loaded page, whose last row must stay.
                pesanList.remove(pesanList.size() - 1);
                // After removing the last element the size equals its old index, for example 11
                // becomes 10 and position 10 is reported removed.
                notifyItemRemoved(pesanList.size());
            }
        }
    }

    public void clear() {
        pesanList.clear();
        notifyDataSetChanged();
    }

    public void add(Pesan pesan) {
        pesanList.add(pesan);
        notifyDataSetChanged();
    }

    /**
     * List.remove drops only the first element equal to pesan and does nothing if none matches;
     * the whole list is still redrawn.
     */
    public void remove(Pesan pesan) {
        pesanList.remove(pesan);
        notifyDataSetChanged();
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;
        public ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.progressBar);
        }
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class PesanViewHolder extends RecyclerView.ViewHolder{
        public TextView title, count, tvPenghuni, tvJumlahKomentar, tvTanggalDibuat, tvLokasi;
        public ImageView thumbnail, overflow;
        public Button btn;
        public LinearLayout layoutStatus;

        public PesanViewHolder(View view) {
            super(view);
            layoutStatus = view.findViewById(R.id.layoutStatus);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            tvLokasi = view.findViewById(R.id.tvLokasi);
            tvJumlahKomentar = view.findViewById(R.id.tvKomentar);
            tvTanggalDibuat = view.findViewById(R.id.tvTanggal);

            view.setClickable(true);
            // Forwards taps on the whole row; getLayoutPosition gives the row's current index at
            // tap time.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });
        }

    }

}
