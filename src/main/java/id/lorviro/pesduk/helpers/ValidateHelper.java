/*
 * Checks EditText contents and, on failure, shows the given message as the field's error. The
 * return values differ in sense: isEmpty and both isLength methods return true when the check
 * fails, while isMatch, isNotMatch and isValidEmail return true when the input passes.
 */
package id.lorviro.pesduk.helpers;

import android.util.Patterns;
import android.widget.EditText;

public class ValidateHelper {
    public static boolean isEmpty(EditText et, String pesan) {
        boolean validation = false;
        if (et.getText().toString().length() == 0) {
            et.setError(pesan);
            validation = true;
        }

        return validation;
    }

    public static boolean isLength(EditText et, String pesan, int minLength, int maxLength) {
        boolean validation = false;
        // Bounds are inclusive: with 6 and 12, "abc" (3 characters) and a 13-character text fail,
        // while 6 or 12 characters pass.
        if ((et.getText().toString().length() < minLength) || (et.getText().toString().length() > maxLength)) {
            et.setError(pesan);
            validation = true;
        }

        return validation;
    }

    public static boolean isLength(EditText et, String pesan, int length) {
        boolean validation = false;
        if (et.getText().toString().length() != length) {
            et.setError(pesan);
            validation = true;
        }

        return validation;
    }

    /**
     * The error is placed on the second field, the one being confirmed.
     */
    public static boolean isMatch(EditText et1, EditText et2, String pesan) {
        boolean validation = true;
        if (!et2.getText().toString().equals(et1.getText().toString())) {
            et2.setError(pesan);
            validation = false;
        }

        return validation;
    }

    /**
     * Fails when the second field equals the given string exactly.
     */
    public static boolean isNotMatch(String et1, EditText et2, String pesan) {
        boolean validation = true;
        if (et2.getText().toString().equals(et1)) {
            et2.setError(pesan);
            validation = false;
        }

        return validation;
    }

    public static boolean isValidEmail(EditText et, String pesan) {
        boolean validation = true;
        if(!Patterns.EMAIL_ADDRESS.matcher(et.getText()).matches()) {
            et.setError(pesan);
            validation = false;
        }

        return validation;
    }
}
