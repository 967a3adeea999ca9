/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package id.lorviro.pesduk;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "id.lorviro.pesduk.permission.C2D_MESSAGE";
    }
}
