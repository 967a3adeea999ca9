package id.lorviro.pesduk.samples;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the device's push token from shared preferences. Login and registration send it as a
 * form field; Volley refuses a null value, so it is empty text while none has been received.
 */
public class SharedPrefManager {
    private static final String SHARED_PREF_NAME = "PesdukDeviceToken";
    private static final String TAG_TOKEN = "token";

    private final Context context;

    private SharedPrefManager(Context context) {
        this.context = context;
    }

    public static SharedPrefManager getInstance(Context context) {
        return new SharedPrefManager(context.getApplicationContext());
    }

    public String getDeviceToken() {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(TAG_TOKEN, "");
    }
}
