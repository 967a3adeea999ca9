/*
 * Shows Pesan rows in a RecyclerView and pages them in. A scroll listener calls OnLoadMoreListener
 * once the last visible row comes within visibleThreshold of the end, and then stays silent until
 * setMoreLoading(false). setProgressMore(true) appends a null entry, which getItemViewType turns
 * into the progress layout, and setProgressMore(false) takes it away when the next page arrives
 * through addItemMore or addAll. pesanList is the one piece of state that binding, counting and
 * every mutator share, and each mutator notifies the adapter itself. Clicks on a row and on its
 * tvAktif view go to the listeners along with the row's layout position.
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

/**
 * Adapter for a paged list of Pesan rows. A null entry in pesanList stands for the loading-spinner row
 * shown at the end while more data is fetched.
 */
public class PesanProsesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the values getItemViewType returns, and onCreateViewHolder chooses the row layout
     * by them: 1 for a Pesan row, 0 for the spinner.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private List<Pesan> pesanList;
    private LinearLayoutManager mLinearLayoutManager;
    private Context context;
    /**
     * The scroll listener sets this to true when it asks for more, and only setMoreLoading clears
     * it, so there is at most one onLoadMore call per reset.
     */
    private boolean isMoreLoading = false;
    int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem;
    /**
     * Sets how near the end the last visible row must be. With 20 items and threshold 1, loading
     * starts once position 19 is visible.
     */
    private int visibleThreshold = 1;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * It is bound to the Looper of the constructing thread, so the adapter must be created on a
     * thread that has one, such as the main thread. setProgressMore posts to it and can also
     * cancel what it posted.
     */
    private final Handler handler = new Handler();
    private OnItemClickListener listener;
    private OnAktifClickListener aktiflistener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnAktifClickListener(OnAktifClickListener listener){
        this.aktiflistener = listener;
    }

    public PesanProsesAdapter(Context context) {
        this.pesanList = new ArrayList<>();
        this.context = context;
    }

    public PesanProsesAdapter(Context context, OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.pesanList = new ArrayList<>();
        this.context = context;
    }

    /**
     * Keeps the given list object itself, so later calls to clear, add, remove and addAll also
     * change the caller's list.
     */
    public PesanProsesAdapter(Context context, List<Pesan> pesanList) {
        this.context = context;
        this.pesanList = pesanList;
    }

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * setLinearLayoutManager must already have been called, because each scroll callback reads
     * mLinearLayoutManager.
     */
    public void setRecyclerView(RecyclerView mView) {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mLinearLayoutManager.getItemCount();

                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items, last visible position 19 and threshold 1, the test is 20
                // <= 20 and it triggers; at position 18 it is 20 <= 19 and it does not. The flag
                // is set even when no listener exists, so the check stays off until
                // setMoreLoading(false).
                if (!isMoreLoading && totalItemCount <= lastVisibleItem + visibleThreshold){
                    if (onLoadMoreListener != null){
                        onLoadMoreListener.onLoadMore();
                    }
                    isMoreLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return pesanList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Spinner rows get content_progress and no data, because onBindViewHolder fills only
        // PesanViewHolder.
        if (viewType == VIEW_ITEM)
            vh = new PesanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pesan_proses, parent, false));
        else
            vh = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.content_progress, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The instanceof test passes over spinner rows, whose entry in pesanList is null.
        if (holder instanceof PesanViewHolder) {
            Pesan pesan = pesanList.get(position);
            ((PesanViewHolder) holder).title.setText(pesan.getEmail());
            ((PesanViewHolder) holder).count.setText(pesan.getIsiPesan());
            ((PesanViewHolder) holder).tvTanggalDibuat.setText(FormatHelper.getTanggalFormat(pesan.getCdd(), false));
            ((PesanViewHolder) holder).tvJumlahKomentar.setText(pesan.getJenisPesan());

            // bg_belum_right covers status 0 and any status other than 1 or 2. Status 1 gives
            // bg_sedang_right and status 2 gives bg_sudah_right.
            int background = R.drawable.bg_belum_right;
            if (pesan.getStatus() == 0) background = R.drawable.bg_belum_right;
            else if (pesan.getStatus() == 1) background = R.drawable.bg_sedang_right;
            else if (pesan.getStatus() == 2) background = R.drawable.bg_sudah_right;
            ((PesanViewHolder) holder).layoutStatus.setBackgroundResource(background);
        }
    }


    /**
     * Replaces the whole content. Any null placeholder left in pesanList is cleared as well.
     */
    public void addAll(List<Pesan> pesanList){
        this.pesanList.clear();
        this.pesanList.addAll(pesanList);
        this.notifyDataSetChanged();
    }

    /**
     * Appends after whatever entry is last and announces only the new range. With 10 entries and 5
     * items, positions 10 to 14 are inserted. A spinner row that is still present stays in front
     * of the new items.
     */
    public void addItemMore(List<Pesan> items){
        int start = this.pesanList.size();
        this.pesanList.addAll(items);
        this.notifyItemRangeInserted(start, items.size());
    }

    /**
     * Turns the scroll trigger back on. Until this is called with false, the scroll listener makes
     * no further onLoadMore calls.
     */
    public void setMoreLoading(boolean isMoreLoading){
        this.isMoreLoading = isMoreLoading;
    }

    @Override
    public int getItemCount() {
        // Spinner rows are counted along with Pesan rows.
        return pesanList.size();
    }

    /**
     * true appends a null spinner row; false removes it again if it is still the last entry.
     */
    public void setProgressMore(final boolean isProgress){
        if(isProgress){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on a later pass of the handler's message loop, so the null row lands
                    // after any list changes made in the current pass, and its index is size - 1
                    // at that moment.
                    pesanList.add(null);
                    notifyItemInserted(pesanList.size() - 1);
                }
            });

        } else {
            // A spinner row still waiting to be added is dropped with it.
            handler.removeCallbacksAndMessages(null);
            if (!pesanList.isEmpty() && pesanList.get(pesanList.size() - 1) == null) {
                // addAll may already have replaced the spinner row with the loaded page.
                pesanList.remove(pesanList.size() - 1);
                // Example: with 11 entries and the spinner at index 10, the size is 10 after the
                // removal, which is the old index.
                notifyItemRemoved(pesanList.size());
            }
        }
    }


    public void clear() {
        this.pesanList.clear();
        notifyDataSetChanged();
    }

    public void add(Pesan pesan) {
        this.pesanList.add(pesan);
        notifyDataSetChanged();
    }

    public void remove(Pesan pesan) {
        // List.remove drops the first equal entry. If nothing matches, the list stays the same,
        // but the adapter is still fully refreshed.
        this.pesanList.remove(pesan);
        notifyDataSetChanged();
    }


    /**
     * Holds the spinner row, which needs no binding.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * An inner class rather than a static one, so its click handlers read the adapter's listener
     * fields when a click happens. Listeners set after a row was created still take effect.
     */
    public class PesanViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutStatus;
        public TextView title, count, tvLokasi, tvAktif, tvJumlahKomentar, tvTanggalDibuat, tvPenghuni;
        public ImageView thumbnail, overflow;
        public Button btn;


        public PesanViewHolder(View view) {
            super(view);
            layoutStatus = view.findViewById(R.id.layoutStatus);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            tvLokasi = view.findViewById(R.id.tvLokasi);
            tvAktif = view.findViewById(R.id.tvAktif);
            tvJumlahKomentar = view.findViewById(R.id.tvKomentar);
            tvTanggalDibuat = view.findViewById(R.id.tvTanggal);


            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        // Reports the whole row view along with its position in the latest layout.
                        listener.onItemClick(itemView, getLayoutPosition());
                    }


                }
            });

            tvAktif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (aktiflistener != null){
                        // Reports the whole row rather than the tvAktif view, with the same
                        // position a row click would give.
                        aktiflistener.onAktifClick(itemView, getLayoutPosition());
                    }
                }
            });


        }
    }

    /**
     * Called at most once between calls to setMoreLoading(false).
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnAktifClickListener {
        public void onAktifClick(View view, int position);
    }


}
