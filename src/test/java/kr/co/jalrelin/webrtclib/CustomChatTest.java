/*
 * Tests CustomChat's message session against the WaivHost test harness: each outgoing call must
 * produce the expected javascript: command for the page, read back through WaivChatTest.call.
 * Incoming page reports are simulated with host.page, and the events they post are read from
 * host.events. Waiv is started before each test and the host is stopped after it.
 */
package kr.co.jalrelin.webrtclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import kr.co.jalrelin.webrtclib.callmsg.data.WaivMessageFileData;
import kr.co.jalrelin.webrtclib.callmsg.data.WaivMessageTextData;
import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageConnectEvent;
import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageEvent;
import kr.co.jalrelin.webrtclib.service.WaivHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L4: CustomChat's message session and call messages through the page (Message_C), and the events the page's reports post. */
@RunWith(RobolectricTestRunner.class)
public class CustomChatTest {
    /**
     * The ASCII apostrophe sent below comes back as U+2018, so the text cannot end the
     * single-quoted argument of Message_C early.
     */
    private static final String TEXT = "{\"member_id\":\"\",\"type\":\"text\",\"message\":\"it\u2018s me\"}";
    private final Application ctx = RuntimeEnvironment.getApplication();
    private WaivHost host;

    @Before public void start() {
        // Waiv is started with the application before the host is started.
        Waiv.start(ctx);
        host = WaivHost.start();
    }

    @After public void stop() {
        host.stop();
    }

    private WaivCallMessageEvent message(String status, String json) {
        // Clears earlier events so index 0 is the event this report produces.
        host.events.clear();
        host.page("Message_C", "status", status, "content", json, "media", "message");
        return host.events(WaivCallMessageEvent.class).get(0);
    }

    @Test public void sessionAndMessagesReachThePage() {
        // Each CustomChat call returns 0 when it is accepted.
        assertEquals(0, CustomChat.connect(ctx, "ws://127.0.0.1:18000", "sip.example", "55710"));
        String login = WaivChatTest.call(host);
        // Login passes the server, the id, '0000', 'android' twice and the socket URL, in that
        // order.
        assertTrue(login, login.startsWith("javascript:nxWebApi.Login('sip.example', '55710', '0000', 'android', 'android', 'ws://127.0.0.1:18000'"));
        assertTrue(login, login.contains(", true, 'direct_m', "));

        assertEquals(0, CustomChat.sendMessage("it's me"));
        assertEquals("javascript:nxWebApi.Message_C('" + TEXT + "')", WaivChatTest.call(host));

        assertEquals(0, CustomChat.sendFileURL(ctx, "a.png", "a.png", "12"));
        String file = WaivChatTest.call(host);
        assertTrue(file, file.startsWith("javascript:nxWebApi.Message_C('{\"member_id\":\"\",\"type\":\"file\",\"message\":\"\",\"file_data\":[{"));
        // The file entry carries the given name, size and URL, and its thumbnail path is built
        // from the URL.
        assertTrue(file, file.contains("\"name\":\"a.png\",\"size\":\"12\",\"url\":\"a.png\"") && file.contains("thumbnail//a.png\""));

        assertEquals(0, CustomChat.close());
        // Closing the session clears the page.
        assertEquals("javascript:nxWebApi.Clear()", WaivChatTest.call(host));
    }

    @Test public void connectWithoutPhonePermissionSignsInAsAndroid() {
        // Without phone-state permission, connect must still succeed.
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertEquals(0, CustomChat.connect(ctx, "ws://127.0.0.1:18000", "sip.example", "55710"));
        String login = WaivChatTest.call(host);
        // Login still carries 'android' for both fields.
        assertTrue(login, login.contains("'55710', '0000', 'android', 'android', "));
    }

    @Test public void pageReportsPostCallMessageEvents() {
        // Terminates any previous call state first, then clears its events so only the connect
        // event is counted.
        host.page("Clear", "status", "terminated");
        host.events.clear();
        host.page("InCall", "status", "connected", "media", "message");
        assertEquals(WaivCallMessageConnectEvent.EVENT_CONNECTED, host.events(WaivCallMessageConnectEvent.class).get(0).getEvent());

        // An i_customs_message report becomes a read-message event carrying text data.
        WaivCallMessageEvent read = message("i_customs_message", TEXT);
        assertEquals("EVENT_READ_MESSAGE text it\u2018s me", read.getEventText() + " " + read.getType() + " "
                + ((WaivMessageTextData) read.getWaivMessageSimpleData()).getMessage());
        // An i_customs_message_send report is marked as sent, and its file data is parsed from the
        // JSON.
        WaivCallMessageEvent sent = message("i_customs_message_send", "{\"member_id\":\"\",\"type\":\"file\",\"message\":\"\",\"file_data\":[{\"name\":\"a.png\"}]}");
        assertEquals("true file a.png", sent.isSendMessage() + " " + sent.getType() + " "
                + ((WaivMessageFileData) sent.getWaivMessageSimpleData()).getFile_data()[0].getName());
        // Content that is not JSON becomes text data whose message is the raw string.
        assertEquals("plain", ((WaivMessageTextData) message("i_customs_message", "plain").getWaivMessageSimpleData()).getMessage());

        host.events.clear();
        // Clearing with the message medium posts a closed event.
        host.page("Clear", "status", "terminated", "media", "message");
        assertEquals(WaivCallMessageConnectEvent.EVENT_CLOSED, host.events(WaivCallMessageConnectEvent.class).get(0).getEvent());
    }
}
