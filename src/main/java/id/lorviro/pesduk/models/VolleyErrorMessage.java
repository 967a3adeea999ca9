/*
 * Turns a Volley request error into a short English message by checking its class in a fixed
 * order. Anything unmatched, including null, gives "No Internet".
 */
package id.lorviro.pesduk.models;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyErrorMessage {
    public static String errorMessage(VolleyError error) {
        String errorMessage;

        // The first matching branch wins, so a subclass tested after its parent would never be
        // reached.
        if (error instanceof TimeoutError) {
            errorMessage = "Server Timeout";
        } else if (error instanceof ServerError) {
            errorMessage = "Server down";
        } else if (error instanceof AuthFailureError) {
            errorMessage = "Authentication Failure";
        } else if (error instanceof NoConnectionError) {
            errorMessage = "No network connection found";
        } else if (error instanceof NetworkError) {
            errorMessage = "No internet";
        } else if (error instanceof ParseError) {
            errorMessage = "Parsing Failure";
        } else {
            errorMessage = "No Internet";
        }

        return errorMessage;
    }
}
