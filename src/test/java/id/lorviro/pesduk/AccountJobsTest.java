/*
 * Robolectric tests that drive the account screens through real activities: the first screen's
 * buttons, login for the three roles chosen by radio button, registration for both is_cimahi
 * variants, password reset, logout, profile editing, the reminder alarm and its receiver, and the
 * dashboards' polling threads. Each test fills EditTexts and clicks views. It then waits with
 * waitFor on a toast, a started intent or some view text, because the replies from the stub server
 * arrive later. follow carries a started intent into the next screen. Passwords the server mails
 * are read back from stub.outbox() and used in a real login, so registration and reset are checked
 * end to end. New SessionHelper instances are made where needed to inspect the stored session.
 */
package id.lorviro.pesduk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import id.lorviro.pesduk.activities.DashboardActivity;
import id.lorviro.pesduk.activities.DashboardActivityBackup;
import id.lorviro.pesduk.activities.DashboardAdminActivity;
import id.lorviro.pesduk.activities.LoginActivity;
import id.lorviro.pesduk.activities.PesanActivity;
import id.lorviro.pesduk.activities.ProfilActivity;
import id.lorviro.pesduk.activities.RegistrasiActivity;
import id.lorviro.pesduk.activities.ResetPasswordActivity;
import id.lorviro.pesduk.activities.TingkatKeluhanActivity;
import id.lorviro.pesduk.activities.UbahDataActivity;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.User;
import id.lorviro.pesduk.receivers.MyReceiver;
import id.lorviro.pesduk.samples.FirebaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ScreenTestBase supplies the open, follow, pass, waitFor and stub members used throughout this
 * class.
 */
public class AccountJobsTest extends ScreenTestBase {

    /**
     * Replaces the field's whole text; the id must resolve to an EditText, or the cast throws.
     */
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * performClick returns true only when a click listener ran, so a view with no handler fails
     * the test here instead of doing nothing.
     */
    private static void click(android.app.Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; only the view's own flag
     * is read, not its parents'.
     */
    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Fills the login form as the chosen role and taps Login, then waits out the screen's pause. */
    private LoginActivity login(int role, String user, String password) {
        // A new LoginActivity is opened on each call, so several logins in one test never share a
        // form.
        LoginActivity login = open(LoginActivity.class, null);
        ((RadioButton) login.findViewById(role)).setChecked(true);
        // The rbSkpd role types its identifier into etNik; every other role types into etEmail.
        type(login, role == R.id.rbSkpd ? R.id.etNik : R.id.etEmail, user);
        type(login, R.id.etPassword, password);
        // The click asserts a listener ran; pass(1000) then moves one second on, and callers wait
        // for the next screen or a toast.
        click(login, R.id.btnLogin);
        pass(1000);
        return login;
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so follow can then consume that same
     * intent and open the expected screen class; the polling covers a start that happens only
     * after a delayed reply.
     */
    private static <T extends android.app.Activity> T waitForScreen(android.app.Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, screen);
    }

    /**
     * One click per button, each followed into the screen that button started.
     */
    @Test
    public void firstScreenOpensRegistrationAndLogin() {
        FirstActivity first = open(FirstActivity.class, null);
        click(first, R.id.btnCimahi);
        RegistrasiActivity warga = follow(first, RegistrasiActivity.class);
        // Both registration buttons open the same RegistrasiActivity class, so the action bar
        // title is what tells the two launches apart.
        assertEquals("Registrasi Warga Cimahi", warga.getSupportActionBar().getTitle());
        // first stays open after each click, and each started intent is read in turn.
        click(first, R.id.btnNonCimahi);
        RegistrasiActivity nonWarga = follow(first, RegistrasiActivity.class);
        assertEquals("Registrasi Non-Warga Cimahi", nonWarga.getSupportActionBar().getTitle());
        click(first, R.id.btnLogin);
        follow(first, LoginActivity.class);
    }

    /**
     * Logs in through the real form and checks the session, the alarm and the greeting texts the
     * dashboard sets.
     */
    @Test
    public void citizenLogsInToTheDashboardWithTheReminderSet() {
        LoginActivity login = login(R.id.rbMasyarakat, "siti@mail.example", "siti123");
        DashboardActivity dashboard = waitForScreen(login, DashboardActivity.class);
        // The stub's secure check must hold for the login.php request this login sent.
        assertTrue(stub.secure("login.php"));
        SessionHelper session = new SessionHelper(dashboard);
        assertTrue(session.isLogin());
        assertEquals("Siti Aminah", session.getNama());
        assertEquals("3277014506850002", session.getNik());
        // After login an alarm must be scheduled; the logout test expects none once the session
        // ends.
        AlarmManager alarms = (AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals("Selamat datang, Siti Aminah", ((TextView) dashboard.findViewById(R.id.tvWelcome)).getText().toString());
        assertEquals("Anda login sebagai Warga Cimahi", ((TextView) dashboard.findViewById(R.id.tvWelcome2)).getText().toString());
    }

    /**
     * The rbSkpd login is by NIK, and the dashboard hides the buttons meant for citizens.
     */
    @Test
    public void officerLogsInByNikAndSeesNoCitizenButtons() {
        LoginActivity login = login(R.id.rbSkpd, "3277000000000001", "pupr123");
        DashboardActivity dashboard = waitForScreen(login, DashboardActivity.class);
        SessionHelper session = new SessionHelper(dashboard);
        assertTrue(session.isDinas());
        assertEquals(1, session.getIdDinas());
        // btnPenyampaianPesan, btnPesanSaya and btnProfil must all be something other than VISIBLE
        // for this role.
        assertFalse(shown(dashboard, R.id.btnPenyampaianPesan));
        assertFalse(shown(dashboard, R.id.btnPesanSaya));
        assertFalse(shown(dashboard, R.id.btnProfil));
        assertEquals("Selamat datang, Kepala Dinas PUPR", ((TextView) dashboard.findViewById(R.id.tvWelcome)).getText().toString());
    }

    /**
     * The admin role must land on DashboardAdminActivity, not DashboardActivity.
     */
    @Test
    public void adminLogsInToTheAdminDashboard() {
        LoginActivity login = login(R.id.rbAdmin, "admin@pesduk.example", "admin123");
        DashboardAdminActivity admin = waitForScreen(login, DashboardAdminActivity.class);
        assertTrue(new SessionHelper(admin).isAdmin());
        assertEquals("Selamat datang, Admin Pesduk", ((TextView) admin.findViewById(R.id.tvWelcome)).getText().toString());
    }

    /**
     * Covers a rejected password and a form left blank.
     */
    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
        LoginActivity login = login(R.id.rbMasyarakat, "siti@mail.example", "salah");
        // The toast carries the server's message, so the test waits for that exact text rather
        // than for a fixed time.
        waitFor(() -> "Email atau password salah".equals(ShadowToast.getTextOfLatestToast()));
        // getNextStartedActivity reads and removes the intent; null means the failed login opened
        // no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A second, empty form in the rbSkpd role: errors must appear for NIK and password only,
        // and etEmail must not be on screen for this role.
        LoginActivity empty = login(R.id.rbSkpd, "", "");
        assertTrue(shown(empty, R.id.tvNikError));
        assertTrue(shown(empty, R.id.tvPasswordError));
        assertFalse(shown(empty, R.id.tvEmailError));
        // isShown also checks the view's ancestors, so it is false if the field or any parent is
        // hidden.
        assertFalse(empty.findViewById(R.id.etEmail).isShown());
    }

    /**
     * is_cimahi is passed as the text "Y" or "N", not as a boolean.
     */
    private static RegistrasiActivity registration(String isCimahi) {
        return open(RegistrasiActivity.class, new Intent().putExtra("is_cimahi", isCimahi));
    }

    /**
     * Returns the last space-separated word of the first mail sent to the address; for example, a
     * body ending "password: ab12" gives "ab12".
     */
    private String mailedPassword(String email) {
        for (String[] mail : stub.outbox()) {
            // mail[0] is the recipient and mail[1] the body; a body with no space comes back
            // whole, because lastIndexOf gives -1 and substring(0) keeps everything.
            if (mail[0].equals(email)) return mail[1].substring(mail[1].lastIndexOf(' ') + 1);
        }
        // Fails with the address named, instead of handing null to a login that would fail later
        // with a less clear cause.
        throw new AssertionError("no mail to " + email);
    }

    /**
     * The resident path: NIK lookup, field checks, sign-up, then a login with the mailed password,
     * and a second sign-up with the same email that must be rejected.
     */
    @Test
    public void residentRegistersWithTheNikLookupAndLogsInWithTheMailedPassword() {
        RegistrasiActivity reg = registration("Y");
        // Searching with an empty NIK is refused at once on the device, so the toast is checked
        // without waiting.
        click(reg, R.id.btnCariNik);
        assertEquals("Masukkan NIK!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.etNik, "3277999999999999");
        click(reg, R.id.btnCariNik);
        // An unknown NIK needs the server's answer, which arrives later, so the test waits for the
        // toast.
        waitFor(() -> "NIK tidak terdaftar".equals(ShadowToast.getTextOfLatestToast()));

        type(reg, R.id.etNik, "3277010101900001");
        click(reg, R.id.btnCariNik);
        // etNama becoming non-empty marks the end of the lookup; the other filled fields are
        // compared after that.
        waitFor(() -> ((EditText) reg.findViewById(R.id.etNama)).getText().length() > 0);
        assertEquals("BUDI SANTOSO", ((EditText) reg.findViewById(R.id.etNama)).getText().toString());
        assertEquals("1990-01-01", ((EditText) reg.findViewById(R.id.etTanggalLahir)).getText().toString());
        assertEquals("JL. AMIR MAHMUD NO. 10", ((EditText) reg.findViewById(R.id.etAlamat)).getText().toString());
        // Fields filled by the lookup must be locked against edits.
        assertFalse(reg.findViewById(R.id.etNama).isEnabled());

        // With the lookup data in place but email and phone blank, only those two fields may show
        // errors.
        click(reg, R.id.btnDaftar);
        assertEquals("Harap isi data dengan lengkap!", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(reg, R.id.tvEmailError));
        assertTrue(shown(reg, R.id.tvTeleponError));
        assertFalse(shown(reg, R.id.tvNamaError));
        // An address with no dot after the @ fails the format check, and tvEmail2Error replaces
        // the empty-field error.
        type(reg, R.id.etEmail, "budi@mail");
        type(reg, R.id.etTelepon, "0811111111");
        click(reg, R.id.btnDaftar);
        assertTrue(shown(reg, R.id.tvEmail2Error));
        assertFalse(shown(reg, R.id.tvEmailError));

        // A well-formed address completes the form.
        type(reg, R.id.etEmail, "budi@mail.example");
        click(reg, R.id.btnDaftar);
        // pass(2000) moves two seconds on before the test waits for LoginActivity to be started.
        pass(2000);
        waitForScreen(reg, LoginActivity.class);
        assertEquals("Registrasi berhasil, password dikirim ke budi@mail.example", ShadowToast.getTextOfLatestToast());

        // Logging in with the password read from the mail shows that the mailed password is the
        // one the server stored.
        LoginActivity login = login(R.id.rbMasyarakat, "budi@mail.example", mailedPassword("budi@mail.example"));
        DashboardActivity dashboard = waitForScreen(login, DashboardActivity.class);
        assertEquals("BUDI SANTOSO", new SessionHelper(dashboard).getNama());

        // A repeat registration with the same NIK and email follows the same steps as before.
        RegistrasiActivity again = registration("Y");
        type(again, R.id.etNik, "3277010101900001");
        click(again, R.id.btnCariNik);
        waitFor(() -> ((EditText) again.findViewById(R.id.etNama)).getText().length() > 0);
        type(again, R.id.etEmail, "budi@mail.example");
        type(again, R.id.etTelepon, "0811111111");
        click(again, R.id.btnDaftar);
        pass(2000);
        // The server's duplicate message must appear, and the form must stay open.
        waitFor(() -> "Email sudah terdaftar".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    /**
     * With is_cimahi "N" the form asks for a home city instead of a NIK and an address.
     */
    @Test
    public void nonResidentRegistersWithAHomeCity() {
        RegistrasiActivity reg = registration("N");
        // The NIK and address sections are hidden and the home-city section is shown.
        assertFalse(shown(reg, R.id.layoutNik));
        assertFalse(shown(reg, R.id.layoutAlamat));
        assertTrue(shown(reg, R.id.layoutAsalKota));
        type(reg, R.id.etNama, "Dewi Lestari");
        type(reg, R.id.etTempatLahir, "Garut");
        click(reg, R.id.ivTanggalLahir);
        // updateDate takes a zero-based month, so (1999, 0, 5) is 5 January.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1999, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field shows month + 1 with no zero padding, giving 1999-1-5 rather than 1999-01-05.
        waitFor(() -> "1999-1-5".equals(((EditText) reg.findViewById(R.id.etTanggalLahir)).getText().toString()));
        type(reg, R.id.etEmail, "dewi@mail.example");
        type(reg, R.id.etTelepon, "0822222222");
        click(reg, R.id.btnDaftar);
        // Only the empty home-city field is flagged; NIK is not required in this variant.
        assertTrue(shown(reg, R.id.tvAsalKotaError));
        assertFalse(shown(reg, R.id.tvNikError));

        type(reg, R.id.etAsalKota, "Bandung");
        click(reg, R.id.btnDaftar);
        pass(2000);
        waitForScreen(reg, LoginActivity.class);
        assertNotNull(mailedPassword("dewi@mail.example"));
    }

    /**
     * Reset screen: local email checks first, then an unknown address, then a known one, whose
     * mailed password must work for login.
     */
    @Test
    public void forgottenPasswordMailsANewOne() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tvLupa);
        ResetPasswordActivity reset = follow(login, ResetPasswordActivity.class);
        EditText email = reset.findViewById(R.id.etEmail);
        // Empty and malformed input is reported through EditText.setError and read back with
        // getError.
        click(reset, R.id.btnReset);
        assertEquals("Email harus diisi", email.getError());
        email.setText("siti@mail");
        click(reset, R.id.btnReset);
        assertEquals("Format email salah", email.getError());
        // Neither invalid input opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        email.setText("nobody@mail.example");
        click(reset, R.id.btnReset);
        waitFor(() -> "Email tidak terdaftar".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address keeps the reset screen open.
        assertFalse(reset.isFinishing());

        email.setText("siti@mail.example");
        click(reset, R.id.btnReset);
        // Success finishes the screen; the toast names the address the password went to.
        waitFor(reset::isFinishing);
        assertEquals("Password baru dikirim ke siti@mail.example", ShadowToast.getTextOfLatestToast());
        // The new password is taken from the outbox and used in a fresh login.
        LoginActivity again = login(R.id.rbMasyarakat, "siti@mail.example", mailedPassword("siti@mail.example"));
        waitForScreen(again, DashboardActivity.class);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes a citizen session directly with SessionHelper.login and skips the login screen; the
     * caller chooses the name, email and wargaCimahi flag.
     */
    private static void signIn(String nama, String email, String wargaCimahi) {
        User user = new User();
        user.setNik("3277014506850002");
        user.setNama(nama);
        user.setEmail(email);
        user.setTempatLahir("Bandung");
        user.setTanggalLahir("1985-06-05");
        user.setAlamat("Jl. Gandawijaya No. 22");
        // asalKota and foto are set to empty text rather than left unset.
        user.setAsalKota("");
        user.setWargaCimahi(wargaCimahi);
        user.setTelepon("081234567890");
        user.setFoto("");
        new SessionHelper(RuntimeEnvironment.getApplication()).login(user);
    }

    /**
     * The dashboard counters must match the length of the list they open.
     */
    @Test
    public void dashboardCountersMatchTheListsTheyOpen() {
        signIn("Siti Aminah", "siti@mail.example", "Y");
        DashboardActivity dashboard = open(DashboardActivity.class, null);
        // tvBelum reaching "2" marks the end of the counter load; the other two counters are then
        // read without waiting.
        waitFor(() -> text(dashboard, R.id.tvBelum).equals("2"));
        assertEquals("1", text(dashboard, R.id.tvSedang));
        assertEquals("1", text(dashboard, R.id.tvSudah));

        click(dashboard, R.id.layoutBelum);
        PesanActivity list = follow(dashboard, PesanActivity.class);
        assertEquals("Pesan belum ditindak", text(list, R.id.tvStatus));
        RecyclerView rv = list.findViewById(R.id.rvPesan);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // A second DashboardActivity is built to check that its polling thread ends on destroy.
        pollingStopsAtDestroy(DashboardActivity.class);
    }

    /** The threads now running code of one of the screen's inner classes, such as its polling loop. */
    private static Set<Thread> pollers(Class<?> screen) {
        // Collects every live thread that has a stack frame in a nested or anonymous class of
        // screen.
        Set<Thread> out = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                // The "$" stops a similar class name from matching: DashboardActivity$1 matches
                // DashboardActivity, but DashboardActivityBackup$1 does not, because the character
                // after the shared prefix is 'B'.
                if (frame.getClassName().startsWith(screen.getName() + "$")) out.add(t.getKey());
            }
        }
        return out;
    }

    /** Opens a dashboard, destroys it, and waits for the counters' polling thread it started to end. */
    private static void pollingStopsAtDestroy(Class<? extends android.app.Activity> screen) {
        // Threads already running code of this class are recorded first, so only the threads this
        // build starts are tracked.
        Set<Thread> before = pollers(screen);
        ActivityController<? extends android.app.Activity> c = Robolectric.buildActivity(screen).setup();
        // Waits until at least one thread appears that was not there before.
        waitFor(() -> !before.containsAll(pollers(screen)));
        Set<Thread> started = pollers(screen);
        // started now holds only the new threads.
        started.removeAll(before);
        // After destroy every new thread must end; a loop that keeps running would never satisfy
        // this wait.
        c.destroy();
        waitFor(() -> started.stream().noneMatch(Thread::isAlive));
    }

    /**
     * Logout from either dashboard must clear the session; the citizen logout must also cancel the
     * alarm.
     */
    @Test
    public void logoutFromBothDashboardsClearsTheSessionAndTheReminder() {
        LoginActivity login = login(R.id.rbMasyarakat, "siti@mail.example", "siti123");
        DashboardActivity dashboard = waitForScreen(login, DashboardActivity.class);
        AlarmManager alarms = (AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE);
        // Logout asks for confirmation, given by the positive button of the latest AlertDialog.
        click(dashboard, R.id.btnLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(dashboard, LoginActivity.class);
        // The session is gone, and no alarm is still scheduled.
        assertFalse(new SessionHelper(dashboard).isLogin());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // The admin dashboard's logout must also clear the admin flag.
        LoginActivity adminLogin = login(R.id.rbAdmin, "admin@pesduk.example", "admin123");
        DashboardAdminActivity admin = waitForScreen(adminLogin, DashboardAdminActivity.class);
        click(admin, R.id.btnLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(admin, LoginActivity.class);
        assertFalse(new SessionHelper(admin).isLogin());
        assertFalse(new SessionHelper(admin).isAdmin());
    }

    /**
     * The profile screen shows the session; an edit saved through the server must show on return
     * and in a later login.
     */
    @Test
    public void profileShowsTheSessionAndItsChangeIsSavedThroughTheServer() {
        LoginActivity login = login(R.id.rbMasyarakat, "siti@mail.example", "siti123");
        DashboardActivity dashboard = waitForScreen(login, DashboardActivity.class);
        click(dashboard, R.id.btnProfil);
        // ProfilActivity is built with a controller rather than open, so it can later be taken
        // through pause to resume.
        ActivityController<ProfilActivity> profil = Robolectric.buildActivity(ProfilActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        assertEquals("Siti Aminah", text(profil.get(), R.id.tvNama));
        assertEquals("Jl. Gandawijaya No. 22", text(profil.get(), R.id.tvAlamat));

        click(profil.get(), R.id.btnUbahData);
        UbahDataActivity ubah = follow(profil.get(), UbahDataActivity.class);
        assertTrue(shown(ubah, R.id.layoutAlamat));
        assertFalse(shown(ubah, R.id.layoutAsalKota));
        // A blank name blocks saving.
        type(ubah, R.id.etNama, "");
        click(ubah, R.id.btnSimpan);
        assertTrue(shown(ubah, R.id.tvNamaError));
        // The date picker opens on the stored birth year.
        click(ubah, R.id.etTanggalLahir);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(1985, picker.getDatePicker().getYear());
        // Month 6 is zero-based July, so the field reads 1986-7-7.
        picker.updateDate(1986, 6, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(ubah, R.id.etTanggalLahir).equals("1986-7-7"));
        type(ubah, R.id.etNama, "Siti Aminah Putri");
        click(ubah, R.id.btnSimpan);
        pass(2000);
        waitFor(ubah::isFinishing);
        assertEquals("Data berhasil diubah", ShadowToast.getTextOfLatestToast());
        // The save must have gone through ubah_data.php and passed the stub's secure check.
        assertTrue(stub.secure("ubah_data.php"));

        // After stop and restart, with no new intent, the profile must show the new name and date.
        profil.pause().stop().restart().start().resume();
        assertEquals("Siti Aminah Putri", text(profil.get(), R.id.tvNama));
        assertEquals("1986-7-7", text(profil.get(), R.id.tvTanggalLahir));
        // A fresh login must return the changed name, so the change reached the server and not
        // only the local session.
        LoginActivity again = login(R.id.rbMasyarakat, "siti@mail.example", "siti123");
        assertEquals("Siti Aminah Putri", new SessionHelper(waitForScreen(again, DashboardActivity.class)).getNama());
    }

    /**
     * The reminder alarm's intent is fired by hand, once while signed in and once after the
     * session is cleared.
     */
    @Test
    public void reminderNotifiesASignedInUserOfUnhandledComplaints() {
        LoginActivity login = login(R.id.rbMasyarakat, "siti@mail.example", "siti123");
        DashboardActivity dashboard = waitForScreen(login, DashboardActivity.class);
        // The test waits for the dashboard's counters to finish loading before firing the alarm.
        waitFor(() -> text(dashboard, R.id.tvBelum).equals("2"));
        AlarmManager alarms = (AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is read from the shadow, so the receiver can be called at once
        // with its saved intent instead of waiting for the alarm time.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        NotificationManager notifications = (NotificationManager) dashboard.getSystemService(Context.NOTIFICATION_SERVICE);

        // onReceive is called directly with the dashboard as its context.
        new MyReceiver().onReceive(dashboard, shadowOf(alarm).getSavedIntent());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        // The text gives both counts the dashboard showed: 2 and 1.
        assertEquals("2 belum ditindak, 1 sedang ditindak", shadowOf(n).getContentText().toString());
        // Tapping the notification must open DashboardActivity.
        assertEquals(DashboardActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // With notifications cleared and the session ended, the same alarm intent must post
        // nothing.
        notifications.cancelAll();
        new SessionHelper(dashboard).clearSession();
        new MyReceiver().onReceive(dashboard, shadowOf(alarm).getSavedIntent());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Checks the texts the FirebaseActivity and DashboardActivityBackup screens set.
     */
    @Test
    public void tokenScreenAndBackupDashboardShowWhatTheirCodeSets() {
        signIn("Siti Aminah", "siti@mail.example", "Y");
        FirebaseActivity token = open(FirebaseActivity.class, null);
        // With no token received, the screen shows its empty-state text.
        assertEquals("Belum ada token yang diterima.", text(token, R.id.tvToken));

        DashboardActivityBackup backup = open(DashboardActivityBackup.class, null);
        // The backup dashboard greets the user by NIK rather than by name.
        assertEquals("Selamat datang, 3277014506850002", text(backup, R.id.tvWelcome));
        waitFor(() -> text(backup, R.id.tvBelum).equals("Belum ditindak: 2"));
        assertEquals("Sudah ditindak: 1", text(backup, R.id.tvSudah));
        click(backup, R.id.btnTingkatKeluhan);
        follow(backup, TingkatKeluhanActivity.class);
        // The backup dashboard's polling thread must also end on destroy.
        pollingStopsAtDestroy(DashboardActivityBackup.class);
    }
}
