package com.alvavik.espectaculospublicos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavik.espectaculospublicos.dto.EventDTO;
import com.alvavik.espectaculospublicos.model.Event;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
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
    public void stopBackend() throws IOException {
        server.stop();
    }

    /** The two settings that point the app at the stand-in backend. */
    static void pointAt(BackendServer server) {
        System.setProperty("api.url", server.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.proxyPort()));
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

    /** Types the credentials into a new LoginActivity and presses its button. */
    static LoginActivity submitLogin(String username, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in through LoginActivity and returns the menu it opens. */
    static Intent login(String username, String password) throws InterruptedException {
        LoginActivity login = submitLogin(username, password);
        waitFor(login::isFinishing);
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertNotNull(menu);
        return menu;
    }

    /** Plays the camera: hands the scanner a preview frame that shows text as a PDF417 code. */
    static void scan(Activity activity, String text) throws WriterException {
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCodeScanner"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new PDF417Writer().encode(text, BarcodeFormat.PDF_417, size.width - 20, size.height - 20);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + 10) * size.width + x + 10] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scans a card while the server call fails: the error shows, and scanning resumes after 2 s. */
    static void scanFails(Activity qr) throws Exception {
        int shown = ShadowToast.shownToastCount();
        scan(qr, dni("40111333", 12, 0));
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(qr.getString(R.string.mje_error_conectity), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The PDF417 text of an identity card (the layout without a leading '@'). */
    static String dni(String number, int years, int days) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -years);
        birth.add(Calendar.DAY_OF_MONTH, days);
        return "00412345678@PEREZ@JUAN@M@" + number + "@A@"
                + new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(birth.getTime()) + "@15/03/2015";
    }

    /** Pulls the list down, as a user's swipe does: the layout shows its spinner and tells its listener. */
    static void swipe(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** A regular event at the guard's place that began an hour ago, as the server creates it. */
    Event startedEvent() throws IOException {
        EventDTO started = new EventDTO();
        started.setStartDate(new Date(System.currentTimeMillis() - 3600000));
        started.setEndDate(new Date(System.currentTimeMillis() + 3600000));
        started.setPlaceId(1L);
        return app.getApiInterface().createEvent(started).execute().body();
    }

    static void assertShown(TextView view, String text, int color) {
        assertEquals(text, view.getText().toString());
        assertEquals(ContextCompat.getColor(view.getContext(), color), view.getCurrentTextColor());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
