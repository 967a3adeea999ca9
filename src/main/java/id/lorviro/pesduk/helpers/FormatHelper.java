package id.lorviro.pesduk.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatHelper {
    private static final String[] BULAN = {"Januari", "Februari", "Maret", "April", "Mei", "Juni",
            "Juli", "Agustus", "September", "Oktober", "November", "Desember"};

    /**
     * Turns the server's "yyyy-MM-dd HH:mm:ss" into an Indonesian date such as "5 Januari 2026",
     * followed by " 14:30" when withTime is set. Text it cannot read is returned as it is.
     */
    public static String getTanggalFormat(String cdd, boolean withTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sdf.setLenient(false);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(cdd));
        } catch (ParseException | NullPointerException e) {
            return cdd;
        }
        String tanggal = c.get(Calendar.DAY_OF_MONTH) + " " + BULAN[c.get(Calendar.MONTH)] + " " + c.get(Calendar.YEAR);
        if (withTime) {
            tanggal += String.format(Locale.US, " %02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        return tanggal;
    }
}
