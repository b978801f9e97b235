/*
 * Robolectric tests for the library's small helpers: date strings built from the default time
 * zone, filename splitting, soft-keyboard control, AES text encoding, deep copies, single-use data
 * keys, call throttling, a timer that tolerates misuse, background detection and stack-trace text.
 * The last test runs local HTTP and HTTPS servers and fetches from them with the library's OkHttp
 * client to check certificate and host verification. The default time zone is saved when each test
 * instance is created and restored after the test, because the date test changes it.
 */
package kr.co.jalrelin.lib.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import kr.co.jalrelin.lib.common.rest.base.RetroBase;
import kr.co.jalrelin.lib.logging.StackTraceHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {
    /**
     * JUnit creates a new instance for each test, so this holds the zone in effect before that
     * test's body runs.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dateUtcTimestampCarriesLocalOffset() throws Exception {
        // Seoul is a fixed +09:00 zone with no daylight saving, which keeps the expected offsets
        // stable.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        // The timestamp ends with the local offset rather than Z, even though the method is named
        // for UTC.
        assertTrue(DateUtil.getUTC().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+09:00"));
        assertTrue(DateUtil.getLocalDateTime("yyyy-MM-dd HH:mm:ss.SSS").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // Month 9 gives September in the string below, so months are 1-based here.
        java.util.Date noon = DateUtil.getDate(2021, 9, 15, 12, 0, 0);
        // Noon in Seoul minus nine hours is 03:00 UTC; the string shows that UTC time followed by
        // the local +09:00 offset.
        assertEquals("2021-09-15T03:00:00+09:00", DateUtil.getUTCAsString(noon, ""));

        // Marquesas uses a half-hour offset of -09:30, which checks that minutes in the offset are
        // handled.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Marquesas"));
        noon = DateUtil.getDate(2021, 9, 15, 12, 0, 0);
        String utc = DateUtil.getUTCAsString(noon, "");
        // Noon plus nine and a half hours gives 21:30 UTC, printed with the -09:30 local suffix.
        assertEquals("2021-09-15T21:30:00-09:30", utc);
        // Parsing reads the same convention back and gives the original instant.
        assertEquals(noon, DateUtil.parseUTC(utc));
    }

    @Test
    public void filenameSplitsPathNameAndExtension() {
        FilenameUtil f = new FilenameUtil("/sdcard/Download/photo.2021.jpg", '/', '.');
        // The path keeps its trailing separator, the name runs up to the last dot and the
        // extension follows it.
        assertEquals("/sdcard/Download/", f.getFilePath());
        assertEquals("photo.2021", f.getFileName());
        assertEquals("jpg", f.getFileExt());
        f = new FilenameUtil("/a.b/readme", '/', '.');
        // The dot in the directory "a.b" is not taken as an extension dot, so a name without a dot
        // is returned unchanged.
        assertEquals("readme", f.getFileNameWithFileExt());
        // Temporary names are prefix, a 36-character UUID, suffix and extension, joined as shown
        // in the pattern.
        assertTrue(FilenameUtil.getTmpFileName("img", "s", "jpg").matches("img_[0-9a-f-]{36}_s\\.jpg"));
    }

    @Test
    public void keyboardShowHideAndVisibilityListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        KeyboardUtil.showSoftInput(activity);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        KeyboardUtil.hideSoftInput(activity);
        // Hiding is only observed after the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(imm).isSoftInputVisible());
        KeyboardUtil.showSoftInput(activity, edit);
        // The two-argument form also gives focus to the view it is passed.
        assertTrue(edit.isFocused());

        List<Integer> heights = new ArrayList<>();
        KeyboardUtil.registerSoftInputChangedListener(activity, heights::add);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int full = activity.getWindow().getDecorView().getBottom();
        // Shrinking the display by 300 pixels below the decor view's bottom stands for a shown
        // keyboard, and the layout dispatch makes the listener measure it.
        display.setHeight(full - 300);
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue(KeyboardUtil.isSoftInputVisible(activity));
        display.setHeight(full);
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        // The listener got the keyboard height 300 when it appeared and 0 when the display
        // returned to full height.
        assertEquals(List.of(300, 0), heights);
    }

    @Test
    public void aesRoundTripAndPlainTextLeftAsIs() {
        String enc = AES256Util.encode("통화 로그 line");
        assertNotEquals("통화 로그 line", enc);
        // Non-ASCII text must come back unchanged after an encode and decode round trip.
        assertEquals("통화 로그 line", AES256Util.decode(enc));
        // Input that is not ciphertext is returned as it is instead of causing an error.
        assertEquals("not encrypted", AES256Util.decode("not encrypted"));
    }

    @Test
    public void deepCopyByStreamIsIndependent() {
        HashMap<String, ArrayList<String>> extra = new HashMap<>();
        extra.put("files", new ArrayList<>(List.of("a.jpg")));
        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<String>> copy = (HashMap<String, ArrayList<String>>) DeepCopyUtil.deepCopyByStream(extra);
        // Changing the source list after copying must not reach the copy, which shows the nested
        // list was copied too.
        extra.get("files").add("b.jpg");
        assertEquals(List.of("a.jpg"), copy.get("files"));
        // A plain Object is not Serializable, so the stream copy yields null instead of throwing.
        assertNull(DeepCopyUtil.deepCopyByStream(new Object()));
    }

    @Test
    public void dataWrapperKeysAreSingleUse() {
        int first = DataWrapper.getInstance().putData("<xml>1</xml>");
        int second = DataWrapper.getInstance().putData("<xml>2</xml>");
        assertNotEquals(first, second);
        assertEquals("<xml>1</xml>", DataWrapper.getInstance().getData(first));
        // Reading a key removes its entry, so a second read of the same key returns null.
        assertNull(DataWrapper.getInstance().getData(first));
        assertEquals("<xml>2</xml>", DataWrapper.getInstance().getData(second));
    }

    @Test
    public void notRepeatBlocksWithinLimitFromLastAcceptedCall() throws Exception {
        // The limit is 1000 milliseconds.
        NotRepeatUtil throttle = new NotRepeatUtil(1000F);
        assertFalse(throttle.isRepeat());
        Thread.sleep(600);
        assertTrue(throttle.isRepeat());
        Thread.sleep(500);
        // The third call comes 1100 ms after the first but only 500 ms after the blocked second
        // call; it is accepted, so the window runs from the last accepted call.
        assertFalse(throttle.isRepeat());
    }

    @Test
    public void nucTimerSwallowsRescheduleAndScheduleAfterCancel() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ran.countDown();
            }
        };
        NUCTimer timer = new NUCTimer();
        timer.schedule(task, 0, 1000);
        // java.util.Timer throws IllegalStateException when a task is scheduled twice; this timer
        // must let the call pass without throwing.
        timer.schedule(task, 0, 1000);
        // Waits up to five seconds for the first run of the task.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        timer.cancel();
        // Scheduling after cancel also throws on java.util.Timer; here it must complete without an
        // exception.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0);
    }

    @Test
    public void activityTaskReportsBackgroundUnlessForegroundProcess() {
        Application app = RuntimeEnvironment.getApplication();
        // A running process entry for the app's own package; its importance field decides the
        // result.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        assertFalse(ActivityTaskUtil.isAppIsInBackground(app));
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(p));
        assertTrue(ActivityTaskUtil.isAppIsInBackground(app));
        // A null context is reported as background.
        assertTrue(ActivityTaskUtil.isAppIsInBackground(null));
    }

    @Test
    public void stackTraceIncludesCause() {
        String trace = StackTraceHelper.getStackTrace(new IllegalStateException("upload failed", new IOException("socket closed")));
        // The trace text starts with the exception's toString, and the cause follows on a "Caused
        // by:" line.
        assertTrue(trace.startsWith("java.lang.IllegalStateException: upload failed"));
        assertTrue(trace.contains("Caused by: java.io.IOException: socket closed"));
    }

    @Test
    public void retroBaseClientChecksHttpsCertificateAndHost() throws Exception {
        // Port 0 picks a free port; over plain HTTP the client simply reads the handler's body.
        assertEquals("pong", get(serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0)), "http"));
        File store = File.createTempFile("lib-test", ".p12");
        // The file is deleted so keytool can create the keystore itself, because it does not load
        // an existing empty file as a keystore.
        assertTrue(store.delete());
        HttpsConfigurator selfSigned = new HttpsConfigurator(selfSigned(store));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(selfSigned);
        // With the default trust store the self-signed certificate is not trusted, so the TLS
        // handshake fails.
        assertThrows(SSLHandshakeException.class, () -> get(serve(https), "https"));

        // trusted now, but issued for "test", not for 127.0.0.1
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        // These JVM-wide properties point the default trust manager at the store that holds the
        // self-signed certificate.
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            // A new server is needed because the previous one was stopped after its request.
            HttpsServer other = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            other.setHttpsConfigurator(selfSigned);
            // The certificate is trusted now but names "test", so OkHttp's host check rejects it
            // for 127.0.0.1.
            assertThrows(SSLPeerUnverifiedException.class, () -> get(serve(other), "https"));
        } finally {
            // Cleared in finally so other tests in the same JVM use the default trust store again.
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            store.delete();
        }
    }

    private static HttpServer serve(HttpServer server) {
        // Every path answers 200 with the four bytes of "pong"; the declared length matches the
        // body so the client reads it completely.
        server.createContext("/", ex -> {
            byte[] body = "pong".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    private static String get(HttpServer server, String scheme) throws IOException {
        // Uses the port the server actually bound to, since it was created with port 0.
        String url = scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/";
        OkHttpClient client = RetroBase.makeOkHttpClient(url, false).build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        } finally {
            // Stops the server even when the call throws, as in the failing TLS cases, so its
            // threads and port are released.
            server.stop(0);
        }
    }

    private static SSLContext selfSigned(File store) throws Exception {
        // Runs the keytool of the running JDK to make an EC key pair under alias "test", named
        // CN=test and valid for two days, in a PKCS12 store; its output is merged and discarded so
        // it cannot fill a pipe and block the process.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-alias", "test", "-dname", "CN=test", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "secret", "-keypass", "secret").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // A nonzero exit means no store was written, so the test stops here.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "secret".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Only key managers are given; null trust managers and random source make the defaults
        // apply.
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
