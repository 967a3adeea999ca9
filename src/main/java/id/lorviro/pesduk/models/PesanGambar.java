/*
 * Plain holder for an image record: an idPesanGambar, an idPesan, a name and a URL string, each
 * settable without checks. The ints default to 0 and the strings to null until set.
 */
package id.lorviro.pesduk.models;

public class PesanGambar {
    private int idPesanGambar;
    private int idPesan;
    private String namaGambar;
    /**
     * Stored exactly as given, and nothing here joins it with FOTO_PESAN_URL or any other base.
     */
    private String urlGambar;

    public int getIdPesanGambar() {
        return idPesanGambar;
    }

    public void setIdPesanGambar(int idPesanGambar) {
        this.idPesanGambar = idPesanGambar;
    }

    public int getIdPesan() {
        return idPesan;
    }

    public void setIdPesan(int idPesan) {
        this.idPesan = idPesan;
    }

    public String getNamaGambar() {
        return namaGambar;
    }

    public void setNamaGambar(String namaGambar) {
        this.namaGambar = namaGambar;
    }

    public String getUrlGambar() {
        return urlGambar;
    }

    public void setUrlGambar(String urlGambar) {
        this.urlGambar = urlGambar;
    }
}
