/*
 * Plain holder pairing an int id with a jenis string, both settable without checks.
 */
package id.lorviro.pesduk.models;

public class JenisPesan {
    private int id;
    private String jenis;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJenis() {
        return jenis;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }
}
