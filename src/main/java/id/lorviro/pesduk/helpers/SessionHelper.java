/*
 * Keeps the signed-in user's profile and role flags in one private SharedPreferences file so they
 * survive restarts. Each setter only stages a value on the single editor made in the constructor.
 * Nothing is written, or visible to the getters, until commit() runs. login, loginDinas and
 * loginAdmin stage a role's fields and commit in one step, while clearSession wipes the whole
 * file. Getters fall back to an empty string, 0 or false when a key was never saved.
 */
package id.lorviro.pesduk.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import id.lorviro.pesduk.models.User;

import static id.lorviro.pesduk.models.Tag.IS_CIMAHI;
import static id.lorviro.pesduk.models.Tag.IS_DINAS;
import static id.lorviro.pesduk.models.Tag.IS_LOGIN;
import static id.lorviro.pesduk.models.Tag.SESSION_NAME;
import static id.lorviro.pesduk.models.TagService.ALAMAT;
import static id.lorviro.pesduk.models.TagService.ASAL_KOTA;
import static id.lorviro.pesduk.models.TagService.EMAIL;
import static id.lorviro.pesduk.models.TagService.ESELON;
import static id.lorviro.pesduk.models.TagService.FOTO;
import static id.lorviro.pesduk.models.TagService.ID_DINAS;
import static id.lorviro.pesduk.models.TagService.IS_ADMIN;
import static id.lorviro.pesduk.models.TagService.JUMLAH_BELUM;
import static id.lorviro.pesduk.models.TagService.JUMLAH_SEDANG;
import static id.lorviro.pesduk.models.TagService.NAMA;
import static id.lorviro.pesduk.models.TagService.NAMA_DINAS;
import static id.lorviro.pesduk.models.TagService.NIK;
import static id.lorviro.pesduk.models.TagService.TANGGAL_LAHIR;
import static id.lorviro.pesduk.models.TagService.TELEPON;
import static id.lorviro.pesduk.models.TagService.TEMPAT_LAHIR;

public class SessionHelper {
    private static String TAG = SessionHelper.class.getSimpleName();

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;

    /**
     * Zero is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    public SessionHelper(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(SESSION_NAME, PRIVATE_MODE);
        // One editor is reused for every setter, so values staged by several calls on this
        // instance are written together by the next commit. Another SessionHelper has its own
        // editor and does not carry these staged values.
        editor = pref.edit();
    }

    public void setLogin(boolean isLogin) {
        editor.putBoolean(IS_LOGIN, isLogin);
    }

    public boolean isLogin() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public void setDinas(boolean isDinas) {
        editor.putBoolean(IS_DINAS, isDinas);
    }

    public boolean isDinas() {
        return pref.getBoolean(IS_DINAS, false);
    }

    public void setFoto(String foto) {
        editor.putString(FOTO, foto);
    }

    public String getFoto() {
        return pref.getString(FOTO, "");
    }

    public void setNik(String nik) {
        editor.putString(NIK, nik);
    }

    public String getNik() {
        return pref.getString(NIK, "");
    }

    public void setNama(String nama) {
        editor.putString(NAMA, nama);
    }

    public String getNama() {
        return pref.getString(NAMA, "");
    }

    public void setAlamat(String alamat) {
        editor.putString(ALAMAT, alamat);
    }

    public String getAlamat() {
        return pref.getString(ALAMAT, "");
    }

    public void setTempatLahir(String tempat_lahir) {
        editor.putString(TEMPAT_LAHIR, tempat_lahir);
    }

    public String getTempatLahir() {
        return pref.getString(TEMPAT_LAHIR, "");
    }

    public void setTanggalLahir(String tanggal_lahir) {
        editor.putString(TANGGAL_LAHIR, tanggal_lahir);
    }

    public String getTanggalLahir() {
        return pref.getString(TANGGAL_LAHIR, "");
    }

    public void setEmail(String email) {
        editor.putString(EMAIL, email);
    }

    public String getEmail() {
        return pref.getString(EMAIL, "");
    }

    /**
     * The Cimahi flag is kept as a string, not a boolean, under the IS_CIMAHI key.
     */
    public void setWargaCimahi(String wargaCimahi) {
        editor.putString(IS_CIMAHI, wargaCimahi);
    }

    public String getWargaCimahi() {
        return pref.getString(IS_CIMAHI, "");
    }

    public void setAsalKota(String asal_kota) {
        editor.putString(ASAL_KOTA, asal_kota);
    }

    public String getAsalKota() {
        return pref.getString(ASAL_KOTA, "");
    }

    public void setTelepon(String telepon) {
        editor.putString(TELEPON, telepon);
    }

    public String getTelepon() {
        return pref.getString(TELEPON, "");
    }

    /**
     * Stored as an int, and getIdDinas returns 0 when no value has been committed.
     */
    public void setIdDinas(int id_dinas) {
        editor.putInt(ID_DINAS, id_dinas);
    }

    public int getIdDinas() {
        return pref.getInt(ID_DINAS, 0);
    }

    public void setEselon(String eselon) {
        editor.putString(ESELON, eselon);
    }

    public String getEselon() {
        return pref.getString(ESELON, "");
    }

    public void setNamaDinas(String namaDinas) {
        editor.putString(NAMA_DINAS, namaDinas);
    }

    public String getNamaDinas() {
        return pref.getString(NAMA_DINAS, "");
    }

    public void setAdmin(boolean isAdmin) {
        editor.putBoolean(IS_ADMIN, isAdmin);
    }

    public boolean isAdmin() {
        return pref.getBoolean(IS_ADMIN, false);
    }

    public void setPesanBelumDitindak(int jumlah) {
        editor.putInt(JUMLAH_BELUM, jumlah);
    }

    public int getPesanBelumDitindak() {
        return pref.getInt(JUMLAH_BELUM, 0);
    }

    public void setPesanSedangDitindak(int jumlah) {
        editor.putInt(JUMLAH_SEDANG, jumlah);
    }

    public int getPesanSedangDitindak() {
        return pref.getInt(JUMLAH_SEDANG, 0);
    }

    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public void commit() {
        editor.commit();
    }

    public void clearSession() {
        // On commit the file is emptied first, and any puts still staged on this editor are then
        // applied. As a result, setter calls that were not yet committed survive the clear.
        editor.clear();
        editor.commit();
    }

    /**
     * Marks the session logged in with the Dinas flag off, stages the profile fields from user,
     * and commits once. Keys it does not touch, such as IS_ADMIN or ID_DINAS, keep whatever was
     * committed before.
     */
    public void login(User user) {
        setLogin(true);
        setDinas(false);
        setNik(user.getNik());
        setNama(user.getNama());
        setAlamat(user.getAlamat());
        setTempatLahir(user.getTempatLahir());
        setTanggalLahir(user.getTanggalLahir());
        setEmail(user.getEmail());
        setWargaCimahi(user.getWargaCimahi());
        setAsalKota(user.getAsalKota());
        setFoto(user.getFoto());
        setTelepon(user.getTelepon());

        commit();
    }

    /**
     * Sets the Dinas flag and only NIK plus the three Dinas fields. Profile fields like NAMA keep
     * their earlier committed values, or the getter defaults after clearSession.
     */
    public void loginDinas(User user) {
        setLogin(true);
        setDinas(true);
        setNik(user.getNik());
        setIdDinas(user.getIdDinas());
        setNamaDinas(user.getNamaDinas());
        setEselon(user.getEselon());

        commit();
    }

    /**
     * Sets IS_ADMIN, the name and the email but leaves IS_DINAS unchanged, so an earlier committed
     * value still shows through isDinas().
     */
    public void loginAdmin(User user) {
        setLogin(true);
        setAdmin(true);
        setNama(user.getNama());
        setEmail(user.getEmail());

        commit();
    }
}
