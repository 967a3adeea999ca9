package id.lorviro.pesduk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the API's stand-in from its seed before each test, and drives screens through the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected StubServer stub;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startStub() throws Exception {
        stub = StubServer.start();
        stub.reset();
    }

    /** Destroys the screens a test opened, as leaving them would, so that none keeps polling the server. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) c.destroy();
        opened.clear();
    }

    /** Posts form fields to the API's stand-in as the app would, to arrange data for a test; returns the answer. */
    protected static String api(String file, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example/pesduk/api/" + file).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper, with the network's real threads, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets the screens' own delays (Handler.postDelayed) run out. */
    protected static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(screen) : Robolectric.buildActivity(screen, intent);
        opened.add(c);
        return c.setup().get();
    }

    /** The screen the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started by " + from.getClass().getSimpleName(), next != null);
        assertTrue("started " + next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        return open(expected, next);
    }
}
