package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * What every test shares: a fresh stand-in backend on the sample data with the app pointed at it,
 * the beep's media info, and helpers to wait for the server and to log in as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    protected BackendServer server;
    protected App app;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer(Paths.get("stubs/sample-data.json"));
        pointAt(server);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        app = (App) RuntimeEnvironment.getApplication();
        app.createApiInterface();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The two settings that point the app at the stand-in backend. */
    static void pointAt(BackendServer server) {
        System.setProperty("api.url", server.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Runs the main looper until the condition holds, while the server answers on its threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Logs in through LoginActivity and returns the menu it opens. */
    static Intent login(String username, String password) throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertNotNull(menu);
        return menu;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
