/*
 * Robolectric tests of the complaint screens. They cover the public list with paging, empty and
 * offline states, and a citizen sending a complaint with a topic, a location and photos. They
 * cover admin editing and activation, the detail screen's photos and comments, the citizen's own
 * list with edit and delete, the per-sector level list, and the help documents. Server data is
 * prepared with api calls, and StubServer.stop and start inside try/finally make the server
 * unreachable while later code still finds it running. Helpers take the place of Android's gallery
 * picker and result delivery: offerPhoto registers image bytes under a content URI, and
 * openForResult with returnResult carries a result back by hand.
 */
package id.lorviro.pesduk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import id.lorviro.pesduk.activities.BantuanActivity;
import id.lorviro.pesduk.activities.DashboardAdminActivity;
import id.lorviro.pesduk.activities.DetailBantuanActivity;
import id.lorviro.pesduk.activities.KomentarActivity;
import id.lorviro.pesduk.activities.KomentarDetailActivity;
import id.lorviro.pesduk.activities.PenyampaianPesanActivity;
import id.lorviro.pesduk.activities.PesanActivity;
import id.lorviro.pesduk.activities.PesanDetailActivity;
import id.lorviro.pesduk.activities.PesanEditActivity;
import id.lorviro.pesduk.activities.PesanEditAdminActivity;
import id.lorviro.pesduk.activities.PesanSayaActivity;
import id.lorviro.pesduk.activities.TingkatKeluhanActivity;
import id.lorviro.pesduk.activities.TingkatKeluhanDetailActivity;
import id.lorviro.pesduk.activities.PesanProsesActivity;
import id.lorviro.pesduk.activities.TopikActivity;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.TagURL;
import id.lorviro.pesduk.models.User;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComplaintJobsTest extends ScreenTestBase {

    /**
     * Takes any view, so it reads text inside RecyclerView rows as well as on screens.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The bound row at a position, laid out first if it was off screen. */
    private static View row(RecyclerView rv, int position) {
        // scrollToPosition only asks for a layout; the holder exists only after a later layout
        // pass, so the lookup is retried until it does.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A minimal citizen session: only name, email and the "Y" flag are set.
     */
    private static void signInCitizen() {
        User user = new User();
        user.setNama("Siti Aminah");
        user.setEmail("siti@mail.example");
        user.setWargaCimahi("Y");
        new SessionHelper(RuntimeEnvironment.getApplication()).login(user);
    }

    /**
     * Seeds eight complaints, activates them, and checks the order, status styles and paging of
     * the public list.
     */
    @Test
    public void publicListShowsActiveComplaintsNewestFirstInPagesOfTen() throws Exception {
        // Each complaint is sent through the api with the same sender, sector and type.
        for (int i = 1; i <= 8; i++) {
            api("kirim_pesan.php", "isi_pesan", "Keluhan nomor " + i, "email", "rina@mail.example", "id_dinas", "1",
                    "id_jenis_pesan", "1", "foto", "", "lokasi", "Cimahi");
        }
        // New complaints start pending; only those whose text starts with the shared prefix are
        // activated, so other pending items stay untouched.
        JSONArray pending = new JSONObject(api("pesan_proses.php", "index", "0")).getJSONArray("data");
        for (int i = 0; i < pending.length(); i++) {
            if (pending.getJSONObject(i).getString("isi_pesan").startsWith("Keluhan nomor")) {
                api("pesan_aktifkan.php", "id_pesan", pending.getJSONObject(i).getString("id_pesan"));
            }
        }
        signInCitizen();
        PesanActivity list = open(PesanActivity.class, null);
        assertEquals(View.GONE, list.findViewById(R.id.layoutStatus).getVisibility());
        RecyclerView rv = list.findViewById(R.id.rvPesan);
        // pass(500) then a second check of 12 confirm that no further page arrives once the count
        // has settled.
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        pass(500);
        assertEquals(12, rv.getAdapter().getItemCount());
        // Rows 0 to 7 are the eight new complaints, newest first, so row 8 is the newest of those
        // that existed before.
        View newest = row(rv, 8);
        assertEquals("Selokan tersumbat di Jl. Kolonel Masturi.", text(newest, R.id.count));
        assertEquals("5 Desember 2026", text(newest, R.id.tvTanggal));
        View oldest = row(rv, 11);
        assertEquals("Jalan berlubang di depan pasar Atas.", text(oldest, R.id.count));
        assertEquals("0 komentar", text(oldest, R.id.tvKomentar));
        assertEquals("Cimahi", text(oldest, R.id.tvLokasi));
        // Status styles are compared by the drawable resource the layoutStatus background was
        // created from.
        assertEquals(R.drawable.bg_belum_right, shadowOf(oldest.findViewById(R.id.layoutStatus).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_sedang_right, shadowOf(row(rv, 10).findViewById(R.id.layoutStatus).getBackground()).getCreatedFromResId());

        // With the server stopped, loading another page must not add a row and must leave the
        // content visible; finally restarts the server for the tests that follow.
        StubServer.stop();
        try {
            list.onLoadMore();
            waitFor(() -> rv.getAdapter().getItemCount() != 13);
            assertEquals(12, rv.getAdapter().getItemCount());
            assertTrue(shown(list, R.id.layoutContent));
        } finally {
            StubServer.start();
        }
    }

    private static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The device's last known place, known to the first enabled provider only. */
    private static void placeDevice() {
        // The assertion makes sure another enabled provider exists that has no last known
        // location.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.87);
        here.setLongitude(107.54);
        assertTrue(lm.getProviders(true).size() > 1);
        // The location is built as GPS but registered only under whichever provider is listed
        // first.
        shadowOf(lm).setLastKnownLocation(lm.getProviders(true).get(0), here);
    }

    /** Taps a photo slot and gives back an image from the gallery, as the picker would. */
    private static void pickPhoto(Activity a, int slot) throws Exception {
        // Uses the sungai-1.png fixture under a fixed gallery URI.
        pickPhoto(a, slot, "content://media/external/images/media/sungai.png", Files.readAllBytes(Paths.get("stubs/files/sungai-1.png")));
    }

    private static void pickPhoto(Activity a, int slot, String content, byte[] image) {
        offerPhoto(a, slot, content, image);
        // Returns once the latest dialog is no longer showing, after the screen has handled the
        // photo.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void offerPhoto(Activity a, int slot, String content, byte[] image) {
        // Tapping the slot's ivFoto must start an activity for result; that request is then
        // answered.
        row(a.findViewById(R.id.rvGambar), slot).findViewById(R.id.ivFoto).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        Uri uri = Uri.parse(content);
        // The bytes are registered before the result is delivered, so the URI can be read when the
        // screen receives it; the supplier makes a new stream for each open.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** A gallery image over the one-megabyte limit. */
    private static void pickLargePhoto(Activity a) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/files/sungai-1.png"));
        // Arrays.copyOf pads with 1,000,001 zero bytes, so the file exceeds one million bytes
        // whatever the fixture's size, while its PNG header stays intact.
        offerPhoto(a, 0, "content://media/external/images/media/41", Arrays.copyOf(png, png.length + 1000001));
        // The screen refuses the image with a toast, and rvGambar keeps its single starting item.
        assertEquals("Foto terlalu besar", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(a, R.id.rvGambar));
    }

    /** The names of the photos the server keeps for a complaint. */
    private static List<String> photos(int idPesan) throws Exception {
        // pesan_edit.php answers with data[0].pesan_gambar, and the nama_gambar of each entry is
        // collected in order.
        JSONArray gambar = new JSONObject(api("pesan_edit.php", "id_pesan", String.valueOf(idPesan)))
                .getJSONArray("data").getJSONObject(0).getJSONArray("pesan_gambar");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gambar.length(); i++) names.add(gambar.getJSONObject(i).getString("nama_gambar"));
        return names;
    }

    private static void chooseItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the entry at position in the latest AlertDialog's list, then calls pass(0) before
        // the caller checks the result.
        dialog.getListView().performItemClick(null, position, position);
        pass(0);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(0);
    }

    /** Gives a screen opened for a result back to the one that opened it, as Android would. */
    private static void returnResult(Activity from, ShadowActivity.IntentForResult opened, Activity screen) {
        // The code and intent the screen passed to setResult go to from through receiveResult,
        // matched to the original request intent.
        shadowOf(from).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static <T extends Activity> T openForResult(Activity from, Class<T> screen, ShadowActivity.IntentForResult[] opened) {
        // opened is a one-element array, so the caller gets the request back for a later
        // returnResult.
        opened[0] = shadowOf(from).getNextStartedActivityForResult();
        // Fails if the click started any screen other than the one expected.
        assertEquals(screen.getName(), opened[0].intent.getComponent().getClassName());
        return open(screen, opened[0].intent);
    }

    private static int count(Activity a, int recycler) {
        return ((RecyclerView) a.findViewById(recycler)).getAdapter().getItemCount();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * A citizen fills in type, topic, location and photos, and the complaint then shows in the
     * admin's pending list.
     */
    @Test
    @Config(shadows = CityGeocoder.class)
    public void citizenSendsAComplaintThatWaitsForTheAdmin() throws Exception {
        signInCitizen();
        PenyampaianPesanActivity form = open(PenyampaianPesanActivity.class, null);
        // The test moves one second on and waits until the dialog the form shows has closed before
        // it enters anything.
        pass(1000);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        click(form, R.id.etJenis);
        // Item 0 of the type dialog sets etJenis; sending without a topic is still refused as
        // incomplete.
        chooseItem(0);
        assertEquals("Keluhan", text(form, R.id.etJenis));
        type(form, R.id.etIsiPesan, "Trotoar rusak di depan stasiun.");
        click(form, R.id.btnKirim);
        assertEquals("Harap isi data dengan lengkap", ShadowToast.getTextOfLatestToast());

        click(form, R.id.etTopik);
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        // TopikActivity lists four topics; tapping row 0 finishes it, and its result is handed
        // back to the form by hand.
        TopikActivity topik = openForResult(form, TopikActivity.class, opened);
        assertEquals(4, count(topik, R.id.rvTopik));
        row(topik.findViewById(R.id.rvTopik), 0).findViewById(R.id.layoutTopik).performClick();
        assertTrue(topik.isFinishing());
        returnResult(form, opened[0], topik);
        assertEquals("Jalan dan Jembatan", text(form, R.id.etTopik));

        // With the device placed and CityGeocoder active, the location button fills etLokasi with
        // CITY.
        placeDevice();
        click(form, R.id.ivLokasi);
        waitFor(() -> text(form, R.id.etLokasi).equals(CityGeocoder.CITY));

        // The oversized image adds nothing; a valid one brings rvGambar to two items.
        pickLargePhoto(form);
        pickPhoto(form, 0);
        assertEquals(2, count(form, R.id.rvGambar));
        click(form, R.id.btnKirim);
        waitFor(form::isFinishing);
        assertEquals("Pesan terkirim dan menunggu persetujuan admin", ShadowToast.getTextOfLatestToast());
        // The send went through kirim_pesan.php and passed the stub's secure check.
        assertTrue(stub.secure("kirim_pesan.php"));

        PesanProsesActivity proses = open(PesanProsesActivity.class, null);
        // The new complaint is row 0 of the pending list, whose tvKomentar shows the chosen type.
        waitFor(() -> count(proses, R.id.rvPesan) == 2);
        View newest = row(proses.findViewById(R.id.rvPesan), 0);
        assertEquals("Trotoar rusak di depan stasiun.", text(newest, R.id.count));
        assertEquals("Keluhan", text(newest, R.id.tvKomentar));
        newest.performClick();
        PesanEditAdminActivity edit = follow(proses, PesanEditAdminActivity.class);
        pass(1000);
        // The admin edit screen's rvGambar must reach two items for this complaint.
        waitFor(() -> count(edit, R.id.rvGambar) == 2);
    }


    /**
     * The admin edits a pending complaint's text, type and photos, then activates it; the change
     * must show on its detail screen.
     */
    @Test
    public void adminEditsAndActivatesAPendingComplaint() throws Exception {
        User admin = new User();
        admin.setNama("Admin Pesduk");
        admin.setEmail("admin@pesduk.example");
        new SessionHelper(RuntimeEnvironment.getApplication()).loginAdmin(admin);
        DashboardAdminActivity dashboard = open(DashboardAdminActivity.class, null);
        click(dashboard, R.id.btnProses);
        // A controller is used so the list can be restarted later and reload its data.
        ActivityController<PesanProsesActivity> proses = Robolectric.buildActivity(PesanProsesActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        RecyclerView rv = proses.get().findViewById(R.id.rvPesan);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        row(rv, 0).performClick();
        PesanEditAdminActivity edit = follow(proses.get(), PesanEditAdminActivity.class);
        assertEquals("siti@mail.example", text(edit, R.id.etPengirim));
        pass(1000);
        // The edit screen is ready once etIsiPesan holds the stored text.
        waitFor(() -> text(edit, R.id.etIsiPesan).equals("Lampu jalan mati di Jl. Sriwijaya."));
        type(edit, R.id.etIsiPesan, "Lampu jalan mati total di Jl. Sriwijaya.");
        click(edit, R.id.etJenis);
        chooseItem(1);
        // Slot 0 is picked while the server is stopped and slot 1 after it restarts; the save must
        // end with exactly one stored photo.
        byte[] png = Files.readAllBytes(Paths.get("stubs/files/sungai-3.png"));
        StubServer.stop();
        try {
            pickPhoto(edit, 0, "content://media/external/images/media/43", png);
        } finally {
            StubServer.start();
        }
        pickPhoto(edit, 1, "content://media/external/images/media/44", png);
        click(edit, R.id.btnSimpan);
        waitFor(edit::isFinishing);
        assertEquals("Pesan tersimpan", ShadowToast.getTextOfLatestToast());
        // StubServer.start() returns the stub, used here to check the save request.
        assertTrue(StubServer.start().secure("pesan_edit_simpan.php"));
        List<String> saved = photos(4);
        assertEquals(1, saved.size());
        // The stored photo has a .jpg name even though a PNG was picked.
        assertTrue(saved.get(0).endsWith(".jpg"));

        // The restart reloads the list, and the row must show Saran, the type chosen as item 1.
        proses.pause().stop().restart().start().resume();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && text(row(rv, 0), R.id.tvKomentar).equals("Saran"));
        // Activating through tvAktif, then confirming, removes the row and shows the empty layout.
        row(rv, 0).findViewById(R.id.tvAktif).performClick();
        confirm();
        waitFor(() -> "Pesan diaktifkan".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shown(proses.get(), R.id.layoutKosong));
        assertEquals(0, rv.getAdapter().getItemCount());

        // The detail screen for id 4 shows the edited text and the new type.
        PesanDetailActivity detail = open(PesanDetailActivity.class, new Intent().putExtra("id_pesan", 4));
        waitFor(() -> text(detail, R.id.tvIsiPesan).equals("Lampu jalan mati total di Jl. Sriwijaya."));
        assertEquals("Saran", text(detail, R.id.tvJenis));
    }

    /**
     * Covers the empty and offline states of PesanActivity and reloading it by refresh or by the
     * retry button.
     */
    @Test
    public void publicListEmptyAndUnreachableStatesAndPullToRefresh() throws Exception {
        User officer = new User();
        officer.setIdDinas(4);
        // The officer session sets only idDinas, to 4.
        new SessionHelper(RuntimeEnvironment.getApplication()).loginDinas(officer);
        // The status extra 0 gives the list its tvStatus title.
        PesanActivity empty = open(PesanActivity.class, new Intent().putExtra("status", 0));
        assertEquals("Pesan belum ditindak", text(empty, R.id.tvStatus));
        waitFor(() -> shown(empty, R.id.layoutKosong));
        assertEquals(View.GONE, empty.findViewById(R.id.layoutContent).getVisibility());

        // A complaint for sector 4 is sent and then activated.
        api("kirim_pesan.php", "isi_pesan", "Puskesmas tutup pada jam layanan.", "email", "rina@mail.example",
                "id_dinas", "4", "id_jenis_pesan", "1", "foto", "", "lokasi", "Cimahi");
        // The pending query uses the same is_dinas and id_dinas values as the officer session, and
        // its first item is activated.
        api("pesan_aktifkan.php", "id_pesan", new JSONObject(api("pesan_proses.php", "index", "0", "is_dinas", "true", "id_dinas", "4"))
                .getJSONArray("data").getJSONObject(0).getString("id_pesan"));
        // onRefresh is called directly, as a pull-down would, and the new item appears.
        empty.onRefresh();
        waitFor(() -> count(empty, R.id.rvPesan) == 1);
        assertTrue(shown(empty, R.id.layoutContent));

        signInCitizen();
        StubServer.stop();
        try {
            PesanActivity offline = open(PesanActivity.class, null);
            waitFor(() -> shown(offline, R.id.layoutKosong));
            // With the server stopped, the list shows the empty layout with the no-connection text
            // and a retry button.
            assertEquals("No network connection found", text(offline, R.id.tvError));
            assertTrue(shown(offline, R.id.btnRefresh));
            StubServer.start();
            // After the restart, the retry button loads four complaints.
            click(offline, R.id.btnRefresh);
            waitFor(() -> count(offline, R.id.rvPesan) == 4);
            assertTrue(shown(offline, R.id.layoutContent));

            StubServer.stop();
            // A detail screen that cannot reach the server finishes itself and leaves no dialog
            // showing.
            PesanDetailActivity detail = open(PesanDetailActivity.class, new Intent().putExtra("id_pesan", 2));
            waitFor(detail::isFinishing);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            StubServer.start();
        }
    }

    /**
     * Checks the detail screen's fields, its photo pager and full-size view, and the layout of its
     * comments by author.
     */
    @Test
    public void detailShowsTheComplaintItsPhotosAndItsCommentsBySide() {
        PesanDetailActivity detail = open(PesanDetailActivity.class, new Intent().putExtra("id_pesan", 2));
        waitFor(() -> text(detail, R.id.tvNamaPengirim).equals("Rina Wijaya"));
        assertEquals("Keluhan", text(detail, R.id.tvJenis));
        assertEquals("Dinas Lingkungan Hidup", text(detail, R.id.tvTopik));
        assertEquals("Sampah menumpuk di pinggir sungai.", text(detail, R.id.tvIsiPesan));
        assertEquals("Cimahi", text(detail, R.id.tvLokasi));
        assertEquals("Sedang ditindak", text(detail, R.id.tvStatus));
        // Two photos give two dots and two pager pages.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewPagerCountDots)).getChildCount());
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());

        // pass(0) runs before and after the tap on the first page; the full image then opens as a
        // DialogFragment tagged detail_image.
        pass(0);
        ((ViewPager) detail.findViewById(R.id.pager)).getChildAt(0).performClick();
        pass(0);
        DialogFragment full = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("detail_image");
        assertTrue(full.getDialog().isShowing());

        RecyclerView comments = detail.findViewById(R.id.rvKomentar);
        assertEquals(2, comments.getAdapter().getItemCount());
        // Row 0 is a sector's comment and row 1 the sender's.
        View officer = row(comments, 0), sender = row(comments, 1);
        assertEquals("Dinas Lingkungan Hidup", text(officer, R.id.tvNamaPengirim));
        // The sector's comment uses ivFotoPengirim2 and has no tvSelengkapnya, while the sender's
        // row uses ivFotoPengirim.
        assertEquals(View.VISIBLE, officer.findViewById(R.id.ivFotoPengirim2).getVisibility());
        assertEquals(View.GONE, officer.findViewById(R.id.ivFotoPengirim).getVisibility());
        assertEquals(View.GONE, officer.findViewById(R.id.tvSelengkapnya).getVisibility());
        assertEquals(View.VISIBLE, sender.findViewById(R.id.ivFotoPengirim).getVisibility());
        // The sender's tvSelengkapnya opens KomentarDetailActivity with one photo dot.
        sender.findViewById(R.id.tvSelengkapnya).performClick();
        KomentarDetailActivity komentar = follow(detail, KomentarDetailActivity.class);
        waitFor(() -> text(komentar, R.id.tvIsiPesan).equals("Sampahnya masih ada, ini fotonya."));
        assertEquals(1, ((ViewGroup) komentar.findViewById(R.id.viewPagerCountDots)).getChildCount());
    }

    /**
     * Comments are sent from the detail screen and as a reply from a comment's detail, and a
     * reload must show both.
     */
    @Test
    @Config(shadows = CityGeocoder.class)
    public void commentIsSentFromTheDetailAndFromACommentsDetail() throws Exception {
        signInCitizen();
        placeDevice();
        PesanDetailActivity detail = open(PesanDetailActivity.class, new Intent().putExtra("id_pesan", 2));
        RecyclerView comments = detail.findViewById(R.id.rvKomentar);
        waitFor(() -> comments.getAdapter().getItemCount() == 2);
        click(detail, R.id.btnKomentar);
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        KomentarActivity komentar = openForResult(detail, KomentarActivity.class, opened);
        // KomentarActivity fills etLokasi on its own once it opens, using the shadow geocoder.
        waitFor(() -> text(komentar, R.id.etLokasi).equals(CityGeocoder.CITY));
        // An empty comment is refused with a toast.
        click(komentar, R.id.btnKirim);
        assertEquals("Harap isi komentar Anda", ShadowToast.getTextOfLatestToast());
        type(komentar, R.id.etIsiKomentar, "Di hilir juga sama.");
        pickLargePhoto(komentar);
        pickPhoto(komentar, 0);
        click(komentar, R.id.btnKirim);
        waitFor(komentar::isFinishing);
        // The send went through kirim_komentar.php and passed the stub's secure check.
        assertTrue(stub.secure("kirim_komentar.php"));
        // Handing the result back makes the detail screen reload, now with three comments.
        returnResult(detail, opened[0], komentar);
        waitFor(() -> comments.getAdapter().getItemCount() == 3);
        View mine = row(comments, 2);
        assertEquals("Di hilir juga sama.", text(mine, R.id.tvIsiPesan));
        // In the new row both tvSelengkapnya and ivFotoPengirim2 are visible.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tvSelengkapnya).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ivFotoPengirim2).getVisibility());

        row(comments, 1).findViewById(R.id.tvSelengkapnya).performClick();
        KomentarDetailActivity komentarDetail = follow(detail, KomentarDetailActivity.class);
        waitFor(() -> text(komentarDetail, R.id.tvIsiPesan).equals("Sampahnya masih ada, ini fotonya."));
        click(komentarDetail, R.id.btnKomentar);
        KomentarActivity reply = openForResult(komentarDetail, KomentarActivity.class, opened);
        // The reply screen is opened with id_pesan 2, the complaint's id.
        assertEquals(2, opened[0].intent.getIntExtra("id_pesan", 0));
        type(reply, R.id.etIsiKomentar, "Setuju, mohon segera.");
        click(reply, R.id.btnKirim);
        waitFor(reply::isFinishing);
        // After the reply is handed back, the comment detail still shows its own comment and its
        // single photo.
        returnResult(komentarDetail, opened[0], reply);
        pass(2000);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sampahnya masih ada, ini fotonya.", text(komentarDetail, R.id.tvIsiPesan));
        assertEquals(1, ((ViewGroup) komentarDetail.findViewById(R.id.viewPagerCountDots)).getChildCount());

        // A newly opened detail lists four comments, with the reply last.
        PesanDetailActivity reloaded = open(PesanDetailActivity.class, new Intent().putExtra("id_pesan", 2));
        RecyclerView all = reloaded.findViewById(R.id.rvKomentar);
        waitFor(() -> all.getAdapter().getItemCount() == 4);
        assertEquals("Setuju, mohon segera.", text(row(all, 3), R.id.tvIsiPesan));
    }

    /**
     * The citizen's own list: open a detail, edit with a new photo, then delete.
     */
    @Test
    public void myComplaintsAreListedEditedAndDeleted() throws Exception {
        signInCitizen();
        ActivityController<PesanSayaActivity> saya = Robolectric.buildActivity(PesanSayaActivity.class).setup();
        PesanSayaActivity list = saya.get();
        RecyclerView rv = list.findViewById(R.id.rvPesan);
        // The list holds four complaints, with a known one in row 1.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Lampu jalan mati di Jl. Sriwijaya.", text(row(rv, 1), R.id.count));

        row(rv, 0).performClick();
        PesanDetailActivity detail = follow(list, PesanDetailActivity.class);
        waitFor(() -> text(detail, R.id.tvIsiPesan).equals("Selokan tersumbat di Jl. Kolonel Masturi."));

        // Overflow item 0 opens PesanEditActivity for a result.
        row(rv, 0).findViewById(R.id.overflow).performClick();
        chooseItem(0);
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        PesanEditActivity edit = openForResult(list, PesanEditActivity.class, opened);
        pass(1000);
        // The edit screen loads the stored text and topic.
        waitFor(() -> text(edit, R.id.etIsiPesan).equals("Selokan tersumbat di Jl. Kolonel Masturi."));
        assertEquals("Kebersihan dan Lingkungan", text(edit, R.id.etTopik));
        type(edit, R.id.etIsiPesan, "Selokan tersumbat dan meluap di Jl. Kolonel Masturi.");
        pickLargePhoto(edit);
        pickPhoto(edit, 0, "content://media/external/images/media/42", Files.readAllBytes(Paths.get("stubs/files/sungai-2.png")));
        // After the refused large image and one valid photo, rvGambar holds two items.
        assertEquals(2, count(edit, R.id.rvGambar));
        click(edit, R.id.btnSimpan);
        waitFor(edit::isFinishing);
        assertTrue(stub.secure("pesan_edit_simpan.php"));
        // The stored photo of complaint 5 has a .jpg name, though a PNG was picked.
        assertTrue(photos(5).get(0).endsWith(".jpg"));
        // Handing the result back refreshes the list, and row 0 shows the edited text.
        returnResult(list, opened[0], edit);
        waitFor(() -> rv.getAdapter().getItemCount() == 4
                && text(row(rv, 0), R.id.count).equals("Selokan tersumbat dan meluap di Jl. Kolonel Masturi."));
        // The detail screen shows one photo dot for the edited complaint.
        PesanDetailActivity changed = open(PesanDetailActivity.class, new Intent().putExtra("id_pesan", 5));
        waitFor(() -> ((ViewGroup) changed.findViewById(R.id.viewPagerCountDots)).getChildCount() == 1);

        row(rv, 0).findViewById(R.id.overflow).performClick();
        // Overflow item 1, confirmed, deletes the complaint; the list drops to three, and the old
        // row 1 moves to the top.
        chooseItem(1);
        confirm();
        waitFor(() -> "Pesan terhapus".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("Lampu jalan mati di Jl. Sriwijaya.", text(row(rv, 0), R.id.count));
    }

    /**
     * Lists sectors with their share of complaints; only sectors with complaints open a detail.
     */
    @Test
    public void complaintLevelPerSectorOpensSectorsWithComplaints() {
        signInCitizen();
        TingkatKeluhanActivity levels = open(TingkatKeluhanActivity.class, null);
        RecyclerView rv = levels.findViewById(R.id.rvPesan);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Dinas Pekerjaan Umum dan Penataan Ruang", text(row(rv, 0), R.id.tvTitle));
        // Shares are printed with two decimals, a space, then "%".
        assertEquals("25.00 %", text(row(rv, 0), R.id.tvPersentase));
        assertEquals("50.00 %", text(row(rv, 1), R.id.tvPersentase));

        // Row 3 has no complaints: it shows a toast, and no screen starts.
        row(rv, 3).performClick();
        assertEquals("Belum ada pesan", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(levels).getNextStartedActivity());
        row(rv, 0).performClick();
        TingkatKeluhanDetailActivity detail = follow(levels, TingkatKeluhanDetailActivity.class);
        // The detail header is a number, a space, then the sector name.
        assertEquals("1 Dinas Pekerjaan Umum dan Penataan Ruang", text(detail, R.id.tvDinas));
    }

    /**
     * Each help button opens DetailBantuanActivity, whose WebView loads the document's URL.
     */
    @Test
    public void helpOpensEachDocumentTheServerServes() throws Exception {
        BantuanActivity bantuan = open(BantuanActivity.class, null);
        click(bantuan, R.id.btnSop);
        DetailBantuanActivity sop = follow(bantuan, DetailBantuanActivity.class);
        assertEquals("SOP", sop.getSupportActionBar().getTitle());
        String url = shadowOf((WebView) sop.findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded URL must equal the TagURL.SOP_PDF constant exactly.
        assertEquals(TagURL.SOP_PDF, url);
        // The URL is fetched and must begin with "%PDF", the signature of a PDF file; readNBytes
        // needs Java 9 or later.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("%PDF", new String(in.readNBytes(4), StandardCharsets.US_ASCII));
        }
        click(bantuan, R.id.btnKontak);
        DetailBantuanActivity kontak = follow(bantuan, DetailBantuanActivity.class);
        // The contact document gets the title "kontak" and the TagURL.KONTAK_PDF address.
        assertEquals("kontak", kontak.getSupportActionBar().getTitle());
        assertEquals(TagURL.KONTAK_PDF, shadowOf((WebView) kontak.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
