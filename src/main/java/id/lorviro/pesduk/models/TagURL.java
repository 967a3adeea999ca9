/*
 * Builds every server address by concatenating constant prefixes: HOST, then WEB_HOST, then
 * WEB_API, each ending in a slash so a file name can be appended directly. SOP_PDF and KONTAK_PDF
 * are full addresses on their own and do not follow HOST.
 */
package id.lorviro.pesduk.models;

public class TagURL {
    // Web Host
    public static final String HOST = "https://service.example/";
    public static final String WEB_HOST = HOST + "pesduk/";
    public static final String WEB_API = WEB_HOST + "api/";
    public static final String SOP_PDF = "https://files.example/projects/android/pesduk/files/SOP.pdf";
    public static final String KONTAK_PDF = "https://files.example/projects/android/pesduk/files/KONTAK.pdf";
    /**
     * DetailImageFragment appends an image name to this, so "x.jpg" gives WEB_HOST +
     * "images/pesan/x.jpg".
     */
    public static final String FOTO_PESAN_URL = WEB_HOST + "images/pesan/";
    public static final String FOTO_USER_URL = WEB_HOST + "images/users/";

    // API URL
    public static final String REGISTRASI = WEB_API + "registrasi.php";
    public static final String LOGIN = WEB_API + "login.php";
    public static final String LOGOUT = WEB_API + "logout.php";
    public static final String RESET_PASSWORD = WEB_API + "reset_password.php";
    public static final String UPLOAD_GAMBAR_PESAN = WEB_API + "upload_gambar_pesan.php";
    public static final String KIRIM_PESAN = WEB_API + "kirim_pesan.php";
    public static final String PESAN_PROSES = WEB_API + "pesan_proses.php";
    public static final String PESAN_SAYA = WEB_API + "pesan_saya.php";
    public static final String PESAN_DETAIL = WEB_API + "pesan_detail.php";
    public static final String UBAH_DATA = WEB_API + "ubah_data.php";
    public static final String UBAH_PASSWORD = WEB_API + "ubah_password.php";
    public static final String UBAH_FOTO_USER_URL = WEB_API + "ubah_foto_user.php";
    public static final String UPDATE_TOKEN = WEB_API + "update_token.php";
    public static final String KIRIM_KOMENTAR = WEB_API + "kirim_komentar.php";
    public static final String DASHBOARD = WEB_API + "dashboard.php";
    public static final String PESAN_UBAH_STATUS = WEB_API + "pesan_ubah_status.php";
    public static final String PESAN_TERBARU = WEB_API + "pesan_terbaru.php";
    public static final String PERSENTASE_TINGKAT_KELUHAN = WEB_API + "persentase_tingkat_keluhan.php";
    public static final String DETAIL_TINGKAT_KELUHAN = WEB_API + "detail_tingkat_keluhan.php";
    public static final String PENYAMPAIAN_PESAN = WEB_API + "penyampaian_pesan.php";
    public static final String PESAN_BY_ID = WEB_API + "pesan_by_id.php";
    public static final String PESAN_AKTIFKAN = WEB_API + "pesan_aktifkan.php";
    public static final String PESAN_EDIT = WEB_API + "pesan_edit.php";
    public static final String PESAN_EDIT_SIMPAN = WEB_API + "pesan_edit_simpan.php";
    public static final String PESAN_HAPUS = WEB_API + "pesan_hapus.php";
    public static final String KOMENTAR_DETAIL = WEB_API + "komentar_detail.php";
}
