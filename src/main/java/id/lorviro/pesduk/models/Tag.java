/*
 * Session constants: SESSION_NAME names the preferences file SessionHelper opens, and the IS_ keys
 * name entries inside it.
 */
package id.lorviro.pesduk.models;

public class Tag {
    // Public
    public static final String SESSION_NAME = "PesdukSession";
    public static final String IS_LOGIN = "is_login";
    public static final String IS_DINAS = "is_dinas";
    public static final String IS_CIMAHI = "is_cimahi";
    public static final String WARGA_CIMAHI = "Y";
    public static final String NON_WARGA_CIMAHI = "N";
}
