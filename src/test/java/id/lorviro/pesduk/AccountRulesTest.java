/*
 * Robolectric tests of the helpers on their own, with no screen. They cover SessionHelper
 * switching between officer, citizen and admin logins and clearing the session, and
 * ValidateHelper's per-field checks with their setError side effect. They also cover
 * VolleyErrorMessage's text for each Volley error type and FormatHelper's date formatting.
 * SessionHelper is built on the application context, so a new instance reads what an earlier one
 * stored.
 */
package id.lorviro.pesduk;

import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import id.lorviro.pesduk.helpers.FormatHelper;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.helpers.ValidateHelper;
import id.lorviro.pesduk.models.User;
import id.lorviro.pesduk.models.VolleyErrorMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The runner supplies the Android classes that EditText and the application context need.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void sessionKeepsEachKindOfLoginApartAndClearsWhole() {
        SessionHelper session = new SessionHelper(RuntimeEnvironment.getApplication());
        User officer = new User();
        officer.setNik("3277000000000001");
        officer.setIdDinas(1);
        officer.setNamaDinas("Dinas PUPR");
        officer.setEselon("Kepala Dinas");
        // loginDinas turns on the login and dinas flags but not the admin flag.
        session.loginDinas(officer);
        assertTrue(session.isLogin());
        assertTrue(session.isDinas());
        assertFalse(session.isAdmin());
        assertEquals(1, session.getIdDinas());

        User citizen = new User();
        citizen.setEmail("siti@mail.example");
        citizen.setWargaCimahi("Y");
        // A citizen login on the same helper replaces the officer role, so isDinas turns false.
        session.login(citizen);
        assertFalse(session.isDinas());
        assertEquals("Y", session.getWargaCimahi());

        User admin = new User();
        admin.setNama("Admin");
        admin.setEmail("admin@pesduk.example");
        session.loginAdmin(admin);
        assertTrue(session.isAdmin());
        assertEquals("admin@pesduk.example", session.getEmail());

        // A counter committed before clearSession must read 0 on a fresh instance, and wargaCimahi
        // must come back as empty text, not null.
        session.setPesanBelumDitindak(3);
        session.commit();
        session.clearSession();
        SessionHelper fresh = new SessionHelper(RuntimeEnvironment.getApplication());
        assertFalse(fresh.isLogin());
        assertFalse(fresh.isAdmin());
        assertEquals(0, fresh.getPesanBelumDitindak());
        assertEquals("", fresh.getWargaCimahi());
    }

    @Test
    public void validationMarksOnlyTheFieldsThatFail() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        // isEmpty returns true for empty text and sets the message as the field's error.
        assertTrue(ValidateHelper.isEmpty(et, "kosong"));
        assertEquals("kosong", et.getError());
        et.setText("abc");
        // The error is reset by hand between checks, so each assertion sees only the effect of the
        // last call.
        et.setError(null);
        assertFalse(ValidateHelper.isEmpty(et, "kosong"));
        // With "abc" (length 3), isLength is true for the range 4..8 and false for the bound 3, so
        // true means the length failed the check.
        assertTrue(ValidateHelper.isLength(et, "panjang", 4, 8));
        assertFalse(ValidateHelper.isLength(et, "panjang", 3));
        // A failed email check also sets its message as the error; a passing check leaves the
        // error null.
        assertFalse(ValidateHelper.isValidEmail(et, "format"));
        assertEquals("format", et.getError());
        et.setText("a@b.example");
        et.setError(null);
        assertTrue(ValidateHelper.isValidEmail(et, "format"));
        assertNull(et.getError());

        EditText other = new EditText(RuntimeEnvironment.getApplication());
        other.setText("a@b.example");
        // isMatch is true when both fields hold the same text; isNotMatch given equal text returns
        // false.
        assertTrue(ValidateHelper.isMatch(et, other, "beda"));
        assertFalse(ValidateHelper.isNotMatch("a@b.example", other, "sama"));
    }

    @Test
    public void volleyErrorsMapToTheirMessages() {
        // Each Volley subclass gets its own text; a plain VolleyError, which is none of them, gets
        // "No Internet".
        assertEquals("Server Timeout", VolleyErrorMessage.errorMessage(new TimeoutError()));
        assertEquals("Server down", VolleyErrorMessage.errorMessage(new ServerError()));
        assertEquals("Authentication Failure", VolleyErrorMessage.errorMessage(new AuthFailureError()));
        assertEquals("No network connection found", VolleyErrorMessage.errorMessage(new NoConnectionError()));
        assertEquals("Parsing Failure", VolleyErrorMessage.errorMessage(new ParseError()));
        assertEquals("No Internet", VolleyErrorMessage.errorMessage(new VolleyError()));
    }

    @Test
    public void datesReadAsIndonesianAndUnreadableTextStays() {
        // Month names are Indonesian; true adds HH:mm and drops the seconds.
        assertEquals("5 Januari 2026", FormatHelper.getTanggalFormat("2026-01-05 14:07:00", false));
        assertEquals("31 Desember 2025 09:30", FormatHelper.getTanggalFormat("2025-12-31 09:30:59", true));
        // Input that fails to parse, such as month 13 or plain words, comes back unchanged, and
        // null stays null.
        assertEquals("2026-13-45 10:00:00", FormatHelper.getTanggalFormat("2026-13-45 10:00:00", false));
        assertEquals("kemarin", FormatHelper.getTanggalFormat("kemarin", true));
        assertNull(FormatHelper.getTanggalFormat(null, false));
    }
}
