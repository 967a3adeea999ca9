/*
 * Plain mutable holder for a user's profile: private fields with getter and setter pairs and no
 * checks, so strings stay null and idDinas stays 0 until set. Dates and the resident flag are kept
 * as strings, not parsed.
 */
package id.lorviro.pesduk.models;

public class User {
    private String nik;
    private String nama;
    private String alamat;
    private String tempatLahir;
    /**
     * Held as plain text, with no date format applied.
     */
    private String tanggalLahir;
    private String email;
    /**
     * Kept as text. ProfilActivity compares the session's copy of this flag with "N" to show
     * asalKota instead of alamat.
     */
    private String wargaCimahi;
    private String asalKota;
    private String foto;
    private String telepon;
    /**
     * The only numeric field; every other value, including nik and telepon, is a String.
     */
    private int idDinas;
    /**
     * namaDinas and eselon sit beside idDinas but are set independently; nothing here keeps the
     * three consistent.
     */
    private String namaDinas;
    private String eselon;

    public String getNik() {
        return nik;
    }

    public void setNik(String nik) {
        this.nik = nik;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getAlamat() {
        return alamat;
    }

    public void setAlamat(String alamat) {
        this.alamat = alamat;
    }

    public String getTempatLahir() {
        return tempatLahir;
    }

    public void setTempatLahir(String tempatLahir) {
        this.tempatLahir = tempatLahir;
    }

    public String getTanggalLahir() {
        return tanggalLahir;
    }

    public void setTanggalLahir(String tanggalLahir) {
        this.tanggalLahir = tanggalLahir;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWargaCimahi() {
        return wargaCimahi;
    }

    public void setWargaCimahi(String wargaCimahi) {
        this.wargaCimahi = wargaCimahi;
    }

    public String getAsalKota() {
        return asalKota;
    }

    public void setAsalKota(String asalKota) {
        this.asalKota = asalKota;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getTelepon() {
        return telepon;
    }

    public void setTelepon(String telepon) {
        this.telepon = telepon;
    }

    public int getIdDinas() {
        return idDinas;
    }

    public void setIdDinas(int idDinas) {
        this.idDinas = idDinas;
    }

    public String getNamaDinas() {
        return namaDinas;
    }

    public void setNamaDinas(String namaDinas) {
        this.namaDinas = namaDinas;
    }

    public String getEselon() {
        return eselon;
    }

    public void setEselon(String eselon) {
        this.eselon = eselon;
    }
}
