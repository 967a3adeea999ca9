/*
 * Mutable holder of one Dinas record: its id, name and eselon, plus keywords, a title, a
 * percentage and a message count. It has no logic, so any value is accepted, including null
 * strings.
 */
package id.lorviro.pesduk.models;

public class Dinas {
    private int idDinas;
    private String namaDinas;
    private String eselon;
    private String keywords;
    private String title;
    /**
     * Kept as a String rather than a number, so no numeric check or rounding happens here.
     */
    private String persentase;
    /**
     * Defaults to 0 until set.
     */
    private int jumlahPesan;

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

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPersentase() {
        return persentase;
    }

    public void setPersentase(String persentase) {
        this.persentase = persentase;
    }

    public int getJumlahPesan() {
        return jumlahPesan;
    }

    public void setJumlahPesan(int jumlahPesan) {
        this.jumlahPesan = jumlahPesan;
    }
}
