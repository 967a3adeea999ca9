/*
 * Shows the user's Pesan rows in a RecyclerView, where each row shows the sender, the message
 * text, the creation date, a comment count and a status background, and loads further pages while
 * the user scrolls. The scroll listener calls OnLoadMoreListener when the end is near and then
 * blocks itself until setMoreLoading(false). A null entry appended by setProgressMore(true) is
 * shown as a progress row, and setProgressMore(false) removes it again. All mutators work on the
 * shared pesanList and notify the adapter themselves. Row clicks report the row view, while clicks
 * on the overflow view report that view, so a menu can be anchored to it.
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

public class PesanSayaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns these values: 1 chooses list_pesan_saya and 0 chooses the progress
     * layout.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private List<Pesan> pesanList;
    private LinearLayoutManager mLinearLayoutManager;
    private Context context;
    /**
     * Set to true when onLoadMore is requested. It stays true, blocking further requests, until
     * setMoreLoading(false) is called.
     */
    private boolean isMoreLoading = false;
    int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem;
    /**
     * Example: with 30 items, loading starts once position 29 is the last visible one, because 30
     * <= 29 + 1.
     */
    private int visibleThreshold = 1;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * The Looper of the constructing thread runs the posted spinner inserts, and
     * setProgressMore(false) can cancel them while they are still pending.
     */
    private final Handler handler = new Handler();
    private OnItemClickListener listener;
    private OnOverflowClickListener overflowListener;

    public void setOnOverflowClickListener(OnOverflowClickListener listener) {
        this.overflowListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public PesanSayaAdapter(Context context) {
        this.pesanList = new ArrayList<>();
        this.context = context;
    }

    public PesanSayaAdapter(Context context, OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        this.pesanList = new ArrayList<>();
        this.context = context;
    }

    /**
     * Adopts the passed list without copying it, so the adapter's mutators change the caller's
     * list.
     */
    public PesanSayaAdapter(Context context, List<Pesan> pesanList) {
        this.context = context;
        this.pesanList = pesanList;
    }

    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    /**
     * setLinearLayoutManager must already have been called before the first scroll, because the
     * listener reads mLinearLayoutManager on every callback.
     */
    public void setRecyclerView(RecyclerView mView) {
        mView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mLinearLayoutManager.getItemCount();
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                // Example: with 15 items and last visible position 13, the test is 15 <= 14 and
                // fails; at position 14 it is 15 <= 15 and it fires. The flag is set whether or
                // not a listener exists.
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
        // A null entry gives the progress type, 0, and any other entry gives 1.
        return pesanList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM)
            vh = new PesanViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pesan_saya, parent, false));
        else
            vh = new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.content_progress, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows fail this test and are left as inflated, since their entry is null.
        if (holder instanceof PesanViewHolder) {
            Pesan pesan = pesanList.get(position);
            ((PesanViewHolder) holder).title.setText(pesan.getEmail());
            ((PesanViewHolder) holder).count.setText(pesan.getIsiPesan());
            ((PesanViewHolder) holder).tvTanggalDibuat.setText(FormatHelper.getTanggalFormat(pesan.getCdd(), false));
            ((PesanViewHolder) holder).tvJumlahKomentar.setText(pesan.getJumlahKomentar() + " komentar");

            // Status 0 and any unknown value both keep bg_belum_right.
            int background = R.drawable.bg_belum_right;
            if (pesan.getStatus() == 0) background = R.drawable.bg_belum_right;
            else if (pesan.getStatus() == 1) background = R.drawable.bg_sedang_right;
            else if (pesan.getStatus() == 2) background = R.drawable.bg_sudah_right;
            ((PesanViewHolder) holder).layoutStatus.setBackgroundResource(background);
        }
    }


    public void addAll(List<Pesan> pesanList){
        this.pesanList.clear();
        this.pesanList.addAll(pesanList);
        this.notifyDataSetChanged();
    }

    /**
     * Example: with 8 entries and 4 new items, positions 8 to 11 are announced. A spinner row
     * still at the end stays ahead of them.
     */
    public void addItemMore(List<Pesan> items){
        int start = this.pesanList.size();
        this.pesanList.addAll(items);
        this.notifyItemRangeInserted(start, items.size());
    }

    /**
     * Pass false once a requested page has been handled, or the scroll listener never calls
     * onLoadMore again.
     */
    public void setMoreLoading(boolean isMoreLoading){
        this.isMoreLoading = isMoreLoading;
    }

    @Override
    public int getItemCount() {
        return pesanList.size();
    }

    /**
     * Adding the spinner is posted to the handler, while removing it happens at once, and only
     * while it is the last entry.
     */
    public void setProgressMore(final boolean isProgress){
        if(isProgress){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The row is added on a later message-loop pass, so its index is computed as
                    // size - 1 only at that point.
                    pesanList.add(null);
                    notifyItemInserted(pesanList.size() - 1);
                }
            });

        } else {
            // A spinner row still waiting to be added is dropped with it.
            handler.removeCallbacksAndMessages(null);
            if (!pesanList.isEmpty() && pesanList.get(pesanList.size() - 1) == null) {
                pesanList.remove(pesanList.size() - 1);
                // After the removal, pesanList.size() is the index the removed row used to have.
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
        // Removes the first equal entry. Even when nothing matches, notifyDataSetChanged still
        // rebinds every row.
        this.pesanList.remove(pesan);
        notifyDataSetChanged();
    }


    /**
     * Wraps the progress row, which onBindViewHolder leaves untouched.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar pBar;

        public ProgressViewHolder(View v) {
            super(v);
            pBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Not static, so the click handlers see the adapter's current listener fields each time a
     * click happens.
     */
    public class PesanViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutStatus;
        public TextView title, count, tvJumlahKomentar, tvTanggalDibuat, overflow;
        public TextView tvPenghuni;
        public ImageView thumbnail;
        public Button btn;


        public PesanViewHolder(View view) {
            super(view);
            layoutStatus = view.findViewById(R.id.layoutStatus);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            tvJumlahKomentar = view.findViewById(R.id.tvKomentar);
            tvTanggalDibuat = view.findViewById(R.id.tvTanggal);
            overflow = view.findViewById(R.id.overflow);

            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                }
            });

            overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (overflowListener != null){
                        // Passes the overflow view rather than the whole row, along with the row's
                        // layout position.
                        overflowListener.onClick(overflow, getLayoutPosition());
                    }
                }
            });

        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Receives the overflow view and the row's position, as reported at click time.
     */
    public interface OnOverflowClickListener {
        public void onClick(View view, int position);
    }


}
