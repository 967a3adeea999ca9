/*
 * Robolectric checks of the complaint lists and forms. The paging adapters must add a loading row
 * after the loaded rows, drop it again without losing a loaded row, and report a further page as
 * an insertion at the end. Each adapter's click listener must fire only for rows of that adapter.
 * Deleting photos must leave the empty slot in place. The send and edit forms must refuse an
 * incomplete complaint. Screens run through ScreenTestBase's looper helpers against the stub
 * server it starts before each test.
 */
package id.lorviro.pesduk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import id.lorviro.pesduk.activities.PenyampaianPesanActivity;
import id.lorviro.pesduk.activities.PesanEditActivity;
import id.lorviro.pesduk.adapters.KomentarAdapter;
import id.lorviro.pesduk.adapters.PesanAdapter;
import id.lorviro.pesduk.adapters.PesanGambarAdapter;
import id.lorviro.pesduk.adapters.PesanProsesAdapter;
import id.lorviro.pesduk.adapters.PesanSayaAdapter;
import id.lorviro.pesduk.adapters.TingkatKeluhanAdapter;
import id.lorviro.pesduk.models.Dinas;
import id.lorviro.pesduk.models.Pesan;
import id.lorviro.pesduk.models.PesanGambar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ComplaintRulesTest extends ScreenTestBase {

    /**
     * Ids run from 1, so rows(3) gives ids 1, 2 and 3.
     */
    private static List<Pesan> rows(int n) {
        List<Pesan> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Pesan p = new Pesan();
            p.setIdPesan(i + 1);
            list.add(p);
        }
        return list;
    }

    /** One paging adapter's loading row: added at the end, dropped by addAll, never taking a loaded row. */
    private static void checkLoadingRow(RecyclerView.Adapter<?> adapter, Consumer<List<Pesan>> addAll, Consumer<Boolean> progress) {
        // Hiding the loading row on an empty adapter must not add or remove anything, so the count
        // stays 0.
        progress.accept(false);
        assertEquals(0, adapter.getItemCount());
        addAll.accept(rows(10));
        // The loading row goes after the 10 loaded rows, giving 11 rows. pass(0) runs any change
        // the adapter posted to the looper.
        progress.accept(true);
        pass(0);
        assertEquals(11, adapter.getItemCount());
        // View type 0 marks the loading row; a loaded row has type 1.
        assertEquals(0, adapter.getItemViewType(10));
        // addAll leaves 12 rows, not 10 plus 12, and the loading row is gone.
        addAll.accept(rows(12));
        progress.accept(false);
        assertEquals(12, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(11));
        progress.accept(true);
        pass(0);
        // Hiding the row again removes only the loading row, so row 11 is still a loaded row of
        // type 1.
        progress.accept(false);
        assertEquals(12, adapter.getItemCount());
        // Showing and then hiding before the looper runs must still end at 12 loaded rows.
        progress.accept(true);
        progress.accept(false);
        pass(0);
        assertEquals(12, adapter.getItemCount());
        assertEquals(1, adapter.getItemViewType(11));
    }

    /** A further page from addItemMore is announced as rows inserted after the loaded ones. */
    private static void checkAppend(RecyclerView.Adapter<?> adapter, Consumer<List<Pesan>> addItemMore) {
        // Holds the start and count of the last insertion. 12 is expected because checkLoadingRow
        // leaves 12 loaded rows and no loading row.
        int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        addItemMore.accept(rows(3));
        assertArrayEquals(new int[]{12, 3}, inserted);
    }

    @Test
    public void pagingAdaptersKeepEveryLoadedRow() {
        Context context = RuntimeEnvironment.getApplication();
        PesanAdapter pesan = new PesanAdapter(context);
        checkLoadingRow(pesan, pesan::addAll, pesan::setProgressMore);
        checkAppend(pesan, pesan::addItemMore);
        PesanProsesAdapter proses = new PesanProsesAdapter(context);
        checkLoadingRow(proses, proses::addAll, proses::setProgressMore);
        checkAppend(proses, proses::addItemMore);
        PesanSayaAdapter saya = new PesanSayaAdapter(context);
        checkLoadingRow(saya, saya::addAll, saya::setProgressMore);

        Dinas dinas = new Dinas();
        dinas.setNamaDinas("Dinas PUPR");
        dinas.setPersentase("50");
        // The sector adapter is not checked for counts. The test passes as long as binding
        // position 1, where its loading row sits, does not throw.
        TingkatKeluhanAdapter sectors = new TingkatKeluhanAdapter(context);
        sectors.addAll(Collections.singletonList(dinas));
        sectors.setProgressMore(true);
        pass(0);
        sectors.onBindViewHolder(sectors.onCreateViewHolder(new FrameLayout(context), 0), 1);
    }

    @Test
    public void rowClicksReachTheListenerOfTheirOwnAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        List<String> clicks = new ArrayList<>();
        PesanAdapter list = new PesanAdapter(context);
        list.setOnItemClickListener((view, position) -> clicks.add("list"));
        list.addAll(rows(1));
        // The holder is created before a second adapter sets its listener. A listener shared
        // between instances would record "other list" instead.
        RecyclerView.ViewHolder row = list.onCreateViewHolder(parent, list.getItemViewType(0));
        new PesanAdapter(context).setOnItemClickListener((view, position) -> clicks.add("other list"));
        row.itemView.performClick();

        KomentarAdapter comments = new KomentarAdapter(context, new ArrayList<>());
        comments.setOnMenuClickedListener((view, position) -> clicks.add("comments"));
        KomentarAdapter.ViewHolder comment = comments.onCreateViewHolder(parent, 0);
        new KomentarAdapter(context, new ArrayList<>()).setOnMenuClickedListener((view, position) -> clicks.add("other comments"));
        // The tvSelengkapnya view is what triggers the comment menu listener.
        comment.itemView.findViewById(R.id.tvSelengkapnya).performClick();
        assertEquals(Arrays.asList("list", "comments"), clicks);
    }

    /**
     * The name and the URL get the same value. An empty name stands for the empty slot.
     */
    private static PesanGambar gambar(String name) {
        PesanGambar g = new PesanGambar();
        g.setNamaGambar(name);
        g.setUrlGambar(name);
        return g;
    }

    /**
     * Binds a fresh holder to the position, then clicks that row's delete button.
     */
    private static void delete(PesanGambarAdapter adapter, int position) {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        PesanGambarAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.btnHapusGambar).performClick();
    }

    @Test
    public void photoSlotsDeletePhotosButKeepTheEmptySlot() {
        List<PesanGambar> slots = new ArrayList<>();
        slots.add(gambar("a.jpg"));
        slots.add(gambar("b.jpg"));
        slots.add(gambar(""));
        PesanGambarAdapter adapter = new PesanGambarAdapter(RuntimeEnvironment.getApplication(), slots);
        // Deleting the empty slot removes nothing, so the size stays 3.
        delete(adapter, 2);
        assertEquals(3, slots.size());
        // Deleting a.jpg shifts b.jpg to the front. Deleting it as well leaves only the empty
        // slot.
        delete(adapter, 0);
        assertEquals("b.jpg", slots.get(0).getNamaGambar());
        delete(adapter, 0);
        assertEquals(1, slots.size());
        assertEquals("", slots.get(0).getNamaGambar());

        List<PesanGambar> single = new ArrayList<>();
        single.add(gambar("c.jpg"));
        // A list with only a photo and no empty slot still has 1 entry after the delete.
        delete(new PesanGambarAdapter(RuntimeEnvironment.getApplication(), single), 0);
        assertEquals(1, single.size());
    }

    private static void refused(Activity form) {
        // The edit screen saves with btnSimpan; the send screen uses btnKirim.
        form.findViewById(form instanceof PesanEditActivity ? R.id.btnSimpan : R.id.btnKirim).performClick();
        assertEquals("Harap isi data dengan lengkap", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Clearing the toast makes the next call read its own toast, not one left over.
        ShadowToast.reset();
    }

    @Test
    public void sendAndEditNeedTypeTopicAndText() {
        PenyampaianPesanActivity form = open(PenyampaianPesanActivity.class, null);
        // Runs the screen's delayed tasks, then waits until its latest dialog has closed.
        pass(1000);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) form.findViewById(R.id.etIsiPesan)).setText("Isi");
        // Text alone, with no topic or type, is refused.
        refused(form);
        Intent topik = new Intent().putExtra("title", "Transportasi").putExtra("id_dinas", "3");
        form.findViewById(R.id.etTopik).performClick();
        // Feeds the topic back as the result of the screen that etTopik started.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, topik);
        refused(form);
        form.findViewById(R.id.etJenis).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        pass(0);
        ((EditText) form.findViewById(R.id.etIsiPesan)).setText("");
        refused(form);

        PesanEditActivity edit = open(PesanEditActivity.class, new Intent().putExtra("id_pesan", 5));
        pass(1000);
        // Waits until the stub server's complaint 5 has filled the text field.
        waitFor(() -> ((EditText) edit.findViewById(R.id.etIsiPesan)).getText().length() > 0);
        ((EditText) edit.findViewById(R.id.etIsiPesan)).setText("");
        refused(edit);
        // A refused save keeps the edit screen open.
        assertFalse(edit.isFinishing());
    }
}
