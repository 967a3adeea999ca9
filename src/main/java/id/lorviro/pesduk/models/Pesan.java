/*
 * Plain mutable holder for one message row, with no checks or logic. Its fields are private and
 * reached only through accessors; ints start at 0 and strings at null until set. PesanSayaActivity
 * fills ten of the fields from one JSON element of the server's data array.
 */
package id.lorviro.pesduk.models;

public class Pesan {
    /**
     * Server id of the message; PesanSayaActivity passes it to the detail and edit screens and to
     * the delete request.
     */
    private int idPesan;
    private String isiPesan;
    /**
     * Stored as the server's text; it is not parsed into a date here.
     */
    private String cdd;
    private String email;
    /**
     * Kept as the integer the server sent; no meaning is applied to it in this class.
     */
    private int status;
    private int idDinas;
    private String title;
    private String notif;
    private int jumlahKomentar;
    private String lokasi;
    /**
     * This field and those below are not filled by the PesanSayaActivity parser, so rows built
     * there leave them at null or 0.
     */
    private String jenisPesan;
    private String nama;
    private String foto;
    private String pembuat;
    private int idJenis;
    /**
     * A String, unlike the other id fields, which are int.
     */
    private String idFoto;

    public int getIdPesan() {
        return idPesan;
    }

    public void setIdPesan(int idPesan) {
        this.idPesan = idPesan;
    }

    public String getIsiPesan() {
        return isiPesan;
    }

    public void setIsiPesan(String isiPesan) {
        this.isiPesan = isiPesan;
    }

    public String getCdd() {
        return cdd;
    }

    public void setCdd(String cdd) {
        this.cdd = cdd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIdDinas() {
        return idDinas;
    }

    public void setIdDinas(int idDinas) {
        this.idDinas = idDinas;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotif(String notif) {
        this.notif = notif;
    }

    public int getJumlahKomentar() {
        return jumlahKomentar;
    }

    public void setJumlahKomentar(int jumlahKomentar) {
        this.jumlahKomentar = jumlahKomentar;
    }

    public String getLokasi() {
        return lokasi;
    }

    public void setLokasi(String lokasi) {
        this.lokasi = lokasi;
    }

    public String getJenisPesan() {
        return jenisPesan;
    }

    public void setJenisPesan(String jenisPesan) {
        this.jenisPesan = jenisPesan;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getPembuat() {
        return pembuat;
    }

    public void setPembuat(String pembuat) {
        this.pembuat = pembuat;
    }

    public int getIdJenis() {
        return idJenis;
    }

    public void setIdJenis(int idJenis) {
        this.idJenis = idJenis;
    }

    public String getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(String idFoto) {
        this.idFoto = idFoto;
    }
}
