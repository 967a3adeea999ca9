/*
 * Checks with Robolectric which screen the splash activity opens after its delay, depending on the
 * stored session: none, a citizen login, then an admin login. Each check opens a fresh splash
 * through the helper below.
 */
package id.lorviro.pesduk;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import id.lorviro.pesduk.activities.DashboardActivity;
import id.lorviro.pesduk.activities.DashboardAdminActivity;
import id.lorviro.pesduk.activities.SplashScreenActivity;
import id.lorviro.pesduk.helpers.SessionHelper;
import id.lorviro.pesduk.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends ScreenTestBase {

    /**
     * Expects nothing to start after pass(1900) and a started intent after a further pass(200),
     * which pins when the splash routes. Robolectric's getNextStartedActivity removes the intent
     * it returns.
     */
    private String routeAfterSplash() {
        SplashScreenActivity splash = open(SplashScreenActivity.class, null);
        pass(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        pass(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void routesByTheSession() {
        // No login has been stored yet.
        assertEquals(FirstActivity.class.getName(), routeAfterSplash());

        User user = new User();
        user.setNama("Siti Aminah");
        user.setEmail("siti@mail.example");
        user.setWargaCimahi("Y");
        new SessionHelper(RuntimeEnvironment.getApplication()).login(user);
        assertEquals(DashboardActivity.class.getName(), routeAfterSplash());

        // The citizen login is not cleared first, so the admin route is expected after loginAdmin
        // on top of it.
        new SessionHelper(RuntimeEnvironment.getApplication()).loginAdmin(user);
        assertEquals(DashboardAdminActivity.class.getName(), routeAfterSplash());
    }
}
