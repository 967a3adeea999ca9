/*
 * Shared constants: the key string REQ_CODE and the integer code 100.
 */
package id.lorviro.pesduk.models;

public class RequestCode {
    public static final String REQ_CODE = "REQ_CODE";

    public static final int TOPIK = 100;
}
