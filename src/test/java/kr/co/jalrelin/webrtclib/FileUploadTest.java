/*
 * Drives chat and call-message file uploads against a local HTTP server, then checks the uploader
 * events posted on the event bus. The server parses each multipart request, stores the uploaded
 * part's bytes under a generated server name and answers with a JSON result. setUp points both
 * upload hosts at that server, resets the shared answer code and the two latches, and registers a
 * Collector. Tests read the Collector's events once its latch shows a final event. The handler's
 * hold latch lets a test keep a request open so it can cancel uploads while they are in flight.
 */
package kr.co.jalrelin.webrtclib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.squareup.otto.Subscribe;
import com.sun.net.httpserver.HttpServer;

import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageFileUploaderEvent;
import kr.co.jalrelin.webrtclib.chat.event.WaivChatFileUploaderEvent;
import kr.co.jalrelin.webrtclib.util.NexusPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** L6: chat and call-message file uploads to an HTTP server on 127.0.0.1 answering like the hotline's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploadTest {
    /**
     * Started on the first setUp and reused by later tests while this static field keeps it; bound
     * to port 0 so the system picks a free port.
     */
    private static HttpServer server;
    // server name -> "<path> <bytes of part fileId>"
    private static final Map<String, String> stored = new ConcurrentHashMap<>();
    /**
     * HTTP status used by every handler reply; set to 200 in setUp, and any other value makes the
     * reply body empty.
     */
    private static volatile int answer;
    /**
     * arrived counts down once a request body has been read; hold is awaited right after, so a
     * count of 1 keeps the request open until the test or tearDown releases it, or 10 seconds
     * pass. Both are replaced per test and read by handler threads, hence volatile.
     */
    private static volatile CountDownLatch arrived, hold;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Collector events = new Collector();

    /** A picker's document provider: the file of each Uri's last segment in the files directory. */
    public static class Docs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Resolves only the Uri's last segment against the files directory and opens it
            // read-only; the other provider methods return null or 0, so only file opening is
            // served.
            return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    public static class Collector {
        final List<Object> all = new CopyOnWriteArrayList<>();
        /**
         * Counts down on each event whose status is not 1, that is each final event; a test
         * expecting several final events swaps in a larger latch before starting uploads.
         */
        volatile CountDownLatch done = new CountDownLatch(1);

        @Subscribe public void chat(WaivChatFileUploaderEvent e) {
            all.add(e);
            if (e.getStatus() != 1) done.countDown();
        }

        @Subscribe public void callMsg(WaivCallMessageFileUploaderEvent e) {
            all.add(e);
            if (e.getStatus() != 1) done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", x -> {
                // ISO-8859-1 maps each byte to one char, so the captured part's length equals its
                // byte count and the stored text matches the file bytes exactly.
                String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                arrived.countDown();
                try { hold.await(10, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
                // Captures the fileId part's filename and its content up to a CRLF followed by
                // boundary dashes; with DOTALL the greedy content group runs to the last such
                // sequence in the body.
                Matcher m = Pattern.compile("name=\"fileId\"; filename=\"([^\"]+)\"\r\n.*?\r\n\r\n(.*)\r\n--", Pattern.DOTALL).matcher(body);
                String reply = "";
                if (answer == 200 && m.find()) {
                    // The nanoTime prefix keeps names unique across uploads of the same file; the
                    // name is also the key tests look up in stored.
                    String name = System.nanoTime() + "_" + m.group(1);
                    stored.put(name, x.getRequestURI().getPath() + " " + m.group(2));
                    // Worked: a 10000-byte upload yields a filesize of "10000".
                    reply = "{\"response\":\"success\",\"filename\":\"" + name + "\",\"filesize\":\"" + m.group(2).length() + "\"}";
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells the JDK server that no body follows, which covers the empty
                // reply of a non-200 answer.
                x.sendResponseHeaders(answer, out.length == 0 ? -1 : out.length);
                x.getResponseBody().write(out);
                x.close();
            });
            server.start();
        }
        // The call-message server property and the chat host preference both point at this port,
        // so uploads from either API land on the handler.
        System.setProperty("waiv.callmsg.server", "http://127.0.0.1:" + server.getAddress().getPort());
        answer = 200;
        arrived = new CountDownLatch(1);
        // A zero count makes hold.await return at once, so requests are answered immediately
        // unless a test replaces the latch.
        hold = new CountDownLatch(0);
        NexusPreference.setHost(app, "127.0.0.1:" + server.getAddress().getPort());
        Waiv.registerEvent(events);
    }

    @After
    public void tearDown() {
        // Releases any request still held, so its handler thread finishes before the next test.
        hold.countDown();
        Waiv.unregisterEvent(events);
    }

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Bytes cycle through 'a' to 'z' (index 26 is 'a' again), so every generated file starts
        // with "abcdef".
        for (int i = 0; i < size; i++) data[i] = (byte) ('a' + i % 26);
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /** The final (not in-progress) event of the one upload. */
    private <T> T last(Class<T> type) throws Exception {
        // Fails the test if no final event arrives within 10 seconds.
        assertTrue(events.done.await(10, TimeUnit.SECONDS));
        Object last = null;
        // When several final events were posted, the latest one wins.
        for (Object e : events.all) if (status(e) != 1) last = e;
        return type.cast(last);
    }

    private static int status(Object e) {
        // Anything that is not a chat event is cast as a call-message event, so any other type
        // throws ClassCastException.
        return e instanceof WaivChatFileUploaderEvent ? ((WaivChatFileUploaderEvent) e).getStatus()
                : ((WaivCallMessageFileUploaderEvent) e).getStatus();
    }

    @Test
    public void chatFileUploadsAndReportsServerResult() throws Exception {
        // '_' in the extension: the server name is cut at its first '_' only
        File file = file("notes.tar_gz", 10000);
        HashMap<String, Object> rank = new HashMap<>();
        rank.put("room", "r1");
        assertEquals("c1", Waiv.addFileChat(app, "c1", file, rank));
        assertTrue(Waiv.uploadFileChat("c1"));

        WaivChatFileUploaderEvent done = last(WaivChatFileUploaderEvent.class);
        assertEquals(WaivChatFileUploaderEvent.FILE_UPLOAD_SUCCESS, done.getStatus());
        assertEquals("c1", done.getId());
        assertEquals("r1", done.getHashMap().get("room"));
        // The uploader renames the file to "upload-" plus 17 digits and keeps the original
        // extension.
        assertTrue(done.getFileName().matches("upload-\\d{17}\\.tar_gz"));
        assertEquals(done.getFileName(), done.getResponseFileName());
        assertEquals("10000", done.getResponseFileSize());
        String url = done.getResponseFileUrl();
        // The response URL is the server name the handler generated, so it keys the stored entry:
        // the request path, then the exact file bytes.
        assertEquals("/JEDAI-Admin/chat/upload " + new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1), stored.get(url));
        int full = 0;
        for (Object e : events.all) {
            WaivChatFileUploaderEvent p = (WaivChatFileUploaderEvent) e;
            if (p.getStatus() == WaivChatFileUploaderEvent.FILE_UPLOAD_ING && p.getPercent() == 100) full++;
        }
        // Exactly one in-progress event may report 100 percent.
        assertEquals(1, full);
        // Once the upload has finished, the same id cannot be uploaded again.
        assertFalse(Waiv.uploadFileChat("c1"));
    }

    @Test
    public void callMessageFileUploadsDirect() throws Exception {
        File file = file("photo.png", 5000);
        assertEquals("m1", CustomChat.uploadFileCallMsgDirect(app, "m1", file, null));

        WaivCallMessageFileUploaderEvent done = last(WaivCallMessageFileUploaderEvent.class);
        assertEquals(WaivCallMessageFileUploaderEvent.FILE_UPLOAD_SUCCESS, done.getStatus());
        assertEquals(100, done.getPercent());
        assertEquals(done.getFileName(), done.getResponseFileName());
        assertEquals("5000", done.getResponseFileSize());
        // The call-message upload goes to a different path; the content check relies on file()'s
        // a-to-z pattern.
        assertTrue(stored.get(done.getResponseFileUrl()).startsWith("/pyramid/interface/chat/upload abcdef"));
    }

    @Test
    public void errorAnswerReportsError() throws Exception {
        // A non-200 answer sends no JSON, so the upload must end with an error status and an empty
        // URL.
        answer = 500;
        Waiv.uploadFileChatDirect(app, "e1", file("a.txt", 10), null);

        WaivChatFileUploaderEvent done = last(WaivChatFileUploaderEvent.class);
        assertEquals(WaivChatFileUploaderEvent.FILE_UPLOAD_ERROR, done.getStatus());
        assertEquals("", done.getResponseFileUrl());
    }

    @Test
    public void cancelStopsUploads() throws Exception {
        // Set before any upload so each request is held open after arriving, keeping both uploads
        // in flight when they are cancelled; two uploads mean two final events.
        hold = new CountDownLatch(1);
        events.done = new CountDownLatch(2);
        Waiv.uploadFileChatDirect(app, "x1", file("a.jpg", 3000), null);
        // Waits until the chat request has reached the server before cancelling. arrived is then
        // renewed, so the next await waits for the call-message request.
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        Waiv.uploadCancelChat("x1");
        arrived = new CountDownLatch(1);
        CustomChat.addFileCallMsg(app, "x2", file("b.jpg", 3000), null);
        assertTrue(CustomChat.uploadFileCallMsg("x2"));
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        CustomChat.uploadCancelAllCallMsg();

        assertTrue(events.done.await(10, TimeUnit.SECONDS));
        // Only in-progress (1) or -2 statuses are accepted, so neither upload may report success
        // or error after its cancel.
        for (Object e : events.all) assertTrue(status(e) == 1 || status(e) == -2);
        // Cancelled ids are no longer queued, so a retry returns false.
        assertFalse(Waiv.uploadFileChat("x1"));
        assertFalse(CustomChat.uploadFileCallMsg("x2"));
    }

    @Test
    public void fileChecks() throws Exception {
        File file = file("c.png", 100);
        // Worked: the 100-byte file gives false against a limit of 100 and true against 99, so
        // true means larger than the limit.
        assertFalse(CustomChat.checkFileSize(file, 100));
        assertTrue(CustomChat.checkFileSize(file, 99));
        // The .png file is accepted under the "image" category but not under "video" alone.
        assertTrue(CustomChat.isSupportFileFormat(file, new String[]{"video", "image"}));
        assertFalse(CustomChat.isSupportFileFormat(file, new String[]{"video"}));

        File picked = new File(app.getFilesDir(), "7.txt"); // picked through a content provider
        Files.write(picked.toPath(), "hello".getBytes());
        // Registers Docs under the authority "docs", so the content Uri below resolves to it.
        Robolectric.setupContentProvider(Docs.class, "docs");
        Uri uri = Uri.parse("content://docs/7.txt");
        File copy = CustomChat.getFile(app, uri);
        // getFile copies the provider's stream into the cache directory, named after the Uri's
        // last segment.
        assertEquals(new File(app.getCacheDir(), "7.txt"), copy);
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(copy.toPath()));
    }
}
