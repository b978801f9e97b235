/*
 * Checks the chat path through a simulated web page host in both directions. Each Waiv chat
 * request must reach the page as exactly one nxWebApi.Message call carrying a RequestMessage XML.
 * Server documents fed back as incoming SIP messages must be parsed into WaivChat* data events.
 * The string builders compose those documents from a UcBody envelope, a Header keyed by Context,
 * an optional Reply and a Payload. Every test first logs in as ME and drains the page calls, so
 * call() sees only what the test sends, and receive() runs the XML handler's looper to completion
 * before reading events.
 */
package kr.co.jalrelin.webrtclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kr.co.jalrelin.webrtclib.chat.data.WaivChatGroupNoti;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatMember;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatMessage;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatMessageSaved;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatRoom;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatRoomCreate;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatRoomRename;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatGroupInfo;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucUserInfo;
import kr.co.jalrelin.webrtclib.service.WaivHost;
import kr.co.jalrelin.webrtclib.service.WaivService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L5: UC chat requests reach the page as nxWebApi.Message; the chat server's documents post WaivChat* events. */
@RunWith(RobolectricTestRunner.class)
public class WaivChatTest {
    /**
     * ME is both the login id and the InvokeId and UserId written into every server document
     * header; ROOM is the room id that msg() embeds.
     */
    private static final String ME = "01012345678", OTHER = "55710", THIRD = "55711", ROOM = "R6b24617a00000001";
    /**
     * Shared InvokeDate element appended to every ucChat block.
     */
    private static final String T = "<InvokeDate>2024-05-01T10:00:00+00:00</InvokeDate>";
    /**
     * Two members, ME and OTHER, which is why a parsed room reports a member count of 2.
     */
    private static final String MEMBERS = "<ucMembers><ucUser><Id>" + ME + "</Id></ucUser><ucUser><Id>" + OTHER + "</Id></ucUser></ucMembers>";
    /**
     * Room-creation payload: type 1 and an empty title, followed by the member list.
     */
    private static final String CREATED = "<ucChat><GroupUUID>" + ROOM + "</GroupUUID><Type>1</Type>" + T + "<Title></Title></ucChat>" + MEMBERS;
    /**
     * Paging block that list replies carry after their entries.
     */
    private static final String MORE = "<moreData><uuid></uuid><len>20</len><sortBy>-1</sortBy><includeHidden>0</includeHidden><more>N</more><userType>0</userType></moreData>";

    /** A document as the chat service writes it (UcBody > ResponseMessage/EventMessage > Header, Reply, Payload). */
    private static String doc(String kind, String ctx, String reply, String payload) {
        // A given payload is wrapped in an element named after the context; a null payload omits
        // the Payload element entirely, as in a bare reply.
        return "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\"><" + kind + "><Header Context=\"" + ctx
                + "\" Verb=\"post\" Noun=\"master\" Revision=\"1.0\"><InvokeId>" + ME + "</InvokeId><UserId>" + ME
                + "</UserId><Timestamp>2024-05-01T10:00:00+00:00</Timestamp></Header>" + reply
                + (payload == null ? "" : "<Payload><" + ctx + ">" + payload + "</" + ctx + "></Payload>") + "</" + kind + "></UcBody>";
    }

    private static String event(String ctx, String payload) {
        return doc("EventMessage", ctx, "", payload);
    }

    private static String reply(String ctx, String code, String options, String payload) {
        // options follow ReplyCode inside Reply, so Option counts or an Error element land there.
        return doc("ResponseMessage", ctx, "<Reply><ReplyCode>" + code + "</ReplyCode>" + options + "</Reply>", payload);
    }

    private static String msg(String id, String text, int type, String rest) {
        // The sender ucUser is always ME, and tests that need another sender rewrite it with
        // replace; rest is appended after the sender, for example members or file info.
        return "<ucChat><UUID>" + id + "</UUID><GroupUUID>" + ROOM + "</GroupUUID><Message>" + text + "</Message><Type>" + type
                + "</Type>" + T + "</ucChat><ucUser><Id>" + ME + "</Id></ucUser>" + rest;
    }

    private static String counts(int total, int current) {
        // Worked: counts(2, 1) marks the first of two entries in a batch.
        return "<Option Name=\"TotalDataCount\">" + total + "</Option><Option Name=\"CurrentCount\">" + current + "</Option>";
    }

    private static String saved(String room, int total, int current, String id, String text) {
        // replace binds to msg()'s result, so only the message's GroupUUID changes to room.
        // Worked: saved("R2", 1, 1, ...) is a complete one-entry batch for R2.
        return reply("ucChatSavedMessage", "0", counts(total, current), "<ucChatInfos><ucChatInfo>" + msg(id, text, 1, "")
                .replace(ROOM, room) + "</ucChatInfo></ucChatInfos>" + MORE);
    }

    private final Application ctx = RuntimeEnvironment.getApplication();
    private WaivHost host;

    @Before public void login() {
        Waiv.start(ctx);
        host = WaivHost.start();
        // Logs in as ME at sip.example, which sets the From address of every chat call; the js()
        // that follows drains the Login call so call() does not count it.
        Waiv.requestLogin(ctx, "ws://127.0.0.1:18000", "sip.example", 0, 5000, ME, "pw", ME, ME, "null", true, "normal", "", "", "");
        host.js();
    }

    @After public void stop() {
        host.stop();
    }

    /** The page's one call since the last look, with ProcHandler's \\uXXXX quoting undone. */
    static String call(WaivHost host) {
        List<String> calls = host.js();
        // Fails with the full list when zero or several calls were made, so each request must
        // produce exactly one page call.
        assertEquals(calls.toString(), 1, calls.size());
        Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(calls.get(0));
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(sb).toString();
    }

    /** The page got a SIP MESSAGE from the chat service; returns the WaivChat* events posted. */
    private List<Object> receive(String xml) {
        // Cleared first so only this document's events are returned.
        host.events.clear();
        host.page("Message", "status", "i_new_message", "dn", "chat", "content", xml);
        // Runs the XML handler's queued work now, so parsing and posting finish before the events
        // are read.
        shadowOf(WaivService.getXmlHandler().getLooper()).idle();
        // Only classes from the chat.data package pass; parser events such as WPucChatGroupInfo
        // stay in host.events for separate checks.
        return host.events.stream().filter(e -> e.getClass().getName().contains(".chat.data.")).collect(Collectors.toList());
    }

    private void sent(String invokeId, String context, String part) {
        String call = call(host);
        // The call must be addressed to ME at the login domain and carry the chat type as its last
        // argument.
        assertTrue(call, call.startsWith("javascript:nxWebApi.Message('" + ME + "@sip.example', '<RequestMessage><Header "));
        assertTrue(call, call.endsWith("</RequestMessage>', 'chat')"));
        // The spaces around Context pin the exact attribute, and InvokeId must echo the id the
        // request method returned.
        assertTrue(call, call.contains(" Context=\"" + context + "\" ") && call.contains("<InvokeId>" + invokeId + "</InvokeId>"));
        assertTrue(call, call.contains(part));
    }

    @Test public void eachRequestReachesThePageAsChatMessage() {
        ArrayList<WaivChatMember> them = new ArrayList<>();
        them.add(new WaivChatMember());
        them.get(0).setId(OTHER);
        // The room title passes through XML escaping, so a<b is sent as a&lt;b.
        sent(Waiv.requestChatRoomCreate(ctx, ME, them, "a<b"), "ucChatMsgExt", "<Message>a&lt;b</Message><Type>1</Type>");
        // Creating a room with a file uses type 4 and places the file info before the member list.
        sent(Waiv.requestChatRoomCreateFile(ctx, ME, "f1", "a.png", "12", them), "ucChatMsgExt", "<Type>4</Type></ucChat><ucFileInfo><FileURI>f1</FileURI><FileName>a.png</FileName><FileSize>12</FileSize></ucFileInfo><ucMembers><ucUser><Id>55710</Id>");
        sent(Waiv.requestSendChatMessage(ctx, ME, ROOM, "hi"), "ucChatMessage", "<GroupUUID>" + ROOM + "</GroupUUID><Message>hi</Message><Type>1</Type>");
        sent(Waiv.requestSendChatFile(ctx, ME, ROOM, "f1", "a.png", "12", new ArrayList<>(List.of(OTHER))), "ucChatSendFile", "<ucUser><Id>55710</Id></ucUser></ucMembers><ucFileInfo><FileURI>f1</FileURI>");
        sent(Waiv.requestChatRoomList(ctx, ME, 20, ""), "ucChatGroupInfo", "<moreData><sortBy>-1</sortBy><len>20</len>");
        sent(Waiv.requestChatMessageList(ctx, ME, 20, ROOM, null), "ucChatSavedMessage", "<ucChat><GroupUUID>" + ROOM + "</GroupUUID></ucChat>");
        sent(Waiv.requestChatRoomRename(ctx, ME, ROOM, "Team"), "ucChatRoomTitleChange", "<GroupUUID>" + ROOM + "</GroupUUID><Title>Team</Title>");
        // Reuses the same member object, now set to THIRD, for the invite.
        them.get(0).setId(THIRD);
        sent(Waiv.requestChatMemberIn(ctx, ME, ROOM, them), "ucChatMemberIn", "<ucMembers><ucUser><Id>55711</Id></ucUser></ucMembers>");
        sent(Waiv.requestChatMemberOut(ctx, ME, ROOM, THIRD), "ucChatMemberOut", "</ucChat><ucUser><Id>55711</Id></ucUser>");
        // false is sent as IsFlag 0.
        sent(Waiv.requestChatGroupNoti(ctx, ME, ROOM, false), "ucChatGroupNoti", "<FlagInfo><UUID>" + ROOM + "</UUID><IsFlag>0</IsFlag></FlagInfo>");
    }

    @Test public void serverDocumentsPostChatEvents() {
        // Both a reply and an event for ucChatMsgExt yield a WaivChatRoomCreate with the room id;
        // the reply also carries code 0.
        WaivChatRoomCreate created = (WaivChatRoomCreate) receive(reply("ucChatMsgExt", "0", "", CREATED)).get(0);
        assertEquals(ROOM + " 0", created.getRoomId() + " " + created.getReplyCode());
        assertEquals(ROOM, ((WaivChatRoomCreate) receive(event("ucChatMsgExt", CREATED)).get(0)).getRoomId());

        WaivChatRoom room = (WaivChatRoom) receive(reply("ucChatGroupInfo", "0", counts(1, 1), "<ucChatGroup><GroupUUID>" + ROOM
                + "</GroupUUID><CreationDate>c</CreationDate><ModificationDate>m</ModificationDate><NotiFlag>0</NotiFlag><MultiUserFlag>0</MultiUserFlag><Title>Team</Title></ucChatGroup>"
                + MEMBERS + MORE)).get(0);
        // Worked: MEMBERS has two users, so the count is 2; NotiFlag 0 and MultiUserFlag 0 read as
        // false; counts(1, 1) gives 1/1.
        assertEquals(ROOM + " Team 2 false false 1/1", room.getRoomId() + " " + room.getRoomName() + " " + room.getMemberCount() + " "
                + room.isNotify() + " " + room.isGroup() + " " + room.getCurrentCount() + "/" + room.getTotalDataCount());
        // The raw parser event is posted as well, and its element reports that it parsed.
        assertTrue(host.events(WPucChatGroupInfo.class).get(0).getElement().isElementParsing());

        WaivChatMessage text = (WaivChatMessage) receive(event("ucChatMessage", msg("C3", "hi", 1, ""))).get(0);
        assertEquals(ROOM + " C3 hi 1 " + ME, text.getRoomId() + " " + text.getMessageId() + " " + text.getMessage() + " " + text.getType() + " " + text.getUserId());

        WaivChatMessage in = (WaivChatMessage) receive(event("ucChatMemberIn", msg("C8", "invited", 2, "<ucMembers><ucUser><Id>55711</Id></ucUser></ucMembers><om><ucUser><Id>"
                + ME + "</Id></ucUser><ucMembers><ucUser><Id>55711</Id></ucUser></ucMembers></om>"))).get(0);
        // Type 2 with the invited ids taken from ucMembers; the sender stays ME.
        assertEquals("2 " + ME + " [55711]", in.getType() + " " + in.getUserId() + " " + in.getInviteMembers());

        // replace swaps the sender Id to THIRD, so the removed member appears as the message's
        // user.
        WaivChatMessage out = (WaivChatMessage) receive(event("ucChatMemberOut", msg("C9", "removed", 3, "").replace("<Id>" + ME, "<Id>" + THIRD))).get(0);
        assertEquals(ROOM + " 3 55711", out.getRoomId() + " " + out.getType() + " " + out.getUserId());

        WaivChatMessage file = (WaivChatMessage) receive(event("ucChatSendFile", msg("C10", "", 4,
                "<ucFileInfo><FileURI>f1</FileURI><FileName>a.png</FileName><FileSize>12</FileSize></ucFileInfo>"))).get(0);
        // File fields come from ucFileInfo, and type 4 marks a file message.
        assertEquals("4 f1 a.png 12", file.getType() + " " + file.getFileUri() + " " + file.getFileName() + " " + file.getFileSize());

        WaivChatRoomRename renamed = (WaivChatRoomRename) receive(event("ucChatRoomTitleChange", "<ucChat><GroupUUID>" + ROOM + "</GroupUUID><Title>Team</Title></ucChat>")).get(0);
        assertEquals(ROOM + " Team", renamed.getRoomId() + " " + renamed.getRoomName());
    }

    @Test public void chatRequestsGoOutAsTheLatestLogin() {
        Waiv.requestSendChatMessage(ctx, ME, ROOM, "hi");
        host.js();
        // A second login as OTHER replaces ME; its Login call is drained before the next request.
        Waiv.requestLogin(ctx, "ws://127.0.0.1:18000", "sip.example", 0, 5000, OTHER, "pw", OTHER, OTHER, "null", true, "normal", "", "", "");
        host.js();
        Waiv.requestSendChatMessage(ctx, OTHER, ROOM, "hi");
        String call = call(host);
        // The From address follows the latest login, not the first one.
        assertTrue(call, call.startsWith("javascript:nxWebApi.Message('" + OTHER + "@sip.example', "));
    }

    @Test public void userInfoRequestNamesItsProtocol() {
        HashMap<String, Object> user = new HashMap<>();
        user.put("userId", OTHER);
        String xml = new WPucUserInfo().makeRequest(ctx, ME, user);
        // The user info request carries the user id in a lowercase id element under ucUserInfo.
        assertTrue(xml, xml.contains(" Context=\"ucUserInfo\" ") && xml.contains("<ucUserInfo><ucUser><id>55710</id></ucUser></ucUserInfo>"));
    }

    @Test public void roomReplyWithAnEmptyCountIsPosted() {
        // An empty TotalDataCount and a missing CurrentCount still post the room, with the total
        // read as 0.
        WaivChatRoom room = (WaivChatRoom) receive(reply("ucChatGroupInfo", "0", "<Option Name=\"TotalDataCount\"></Option>",
                "<ucChatGroup><GroupUUID>" + ROOM + "</GroupUUID><Title>Team</Title></ucChatGroup>" + MEMBERS + MORE)).get(0);
        assertEquals(ROOM + " Team 0", room.getRoomId() + " " + room.getRoomName() + " " + room.getTotalDataCount());
    }

    @Test public void savedListCopiesAMessageWithoutMembers() {
        WaivChatMessage message = new WaivChatMessage();
        message.setInviteMembers(null);
        WaivChatMessageSaved saved = new WaivChatMessageSaved();
        saved.setWaivChatMessageList(new ArrayList<>(List.of(message)));
        // The copied message's invite member list comes back empty, not null.
        assertEquals(0, saved.getWaivChatMessageList().get(0).getInviteMembers().size());
    }

    @Test public void successRepliesAreDroppedAndErrorRepliesPosted() {
        // Code 0 replies for these three contexts post nothing, including the one with no Payload.
        assertEquals(0, receive(reply("ucChatMessage", "0", "", msg("C5", "hi", 1, ""))).size());
        assertEquals(0, receive(reply("ucChatRoomTitleChange", "0", "", null)).size());
        assertEquals(0, receive(reply("ucChatGroupNoti", "0", "", "<NotiFlags><FlagInfo><UUID>" + ROOM + "</UUID><IsFlag>0</IsFlag></FlagInfo></NotiFlags>")).size());

        WaivChatMessage failed = (WaivChatMessage) receive(reply("ucChatMessage", "404", "<Error>unknown room Rnone</Error>",
                "<ucChat><GroupUUID>Rnone</GroupUUID></ucChat>")).get(0);
        // An error reply is posted with its code, the Error text, the room from the payload and
        // the header's InvokeId, which is ME.
        assertEquals("404 unknown room Rnone Rnone " + ME, failed.getReplyCode() + " " + failed.getError() + " " + failed.getRoomId() + " " + failed.getInvokeId());
        WaivChatGroupNoti noti = (WaivChatGroupNoti) receive(reply("ucChatGroupNoti", "404", "<Error>unknown room Rnone</Error>",
                "<NotiFlags><FlagInfo><UUID>Rnone</UUID></FlagInfo></NotiFlags>")).get(0);
        assertEquals("404 Rnone", noti.getReplyCode() + " " + noti.getRoomId());
    }

    @Test public void savedMessagesArePostedPerRoomWhenTheBatchIsComplete() {
        // The first of two entries (current 1 of total 2) is held, so nothing is posted yet.
        assertEquals(0, receive(saved(ROOM, 2, 1, "C5", "second")).size());
        // A complete one-entry batch for another room is posted at once and leaves ROOM's pending
        // entry untouched.
        WaivChatMessageSaved other = (WaivChatMessageSaved) receive(saved("R2", 1, 1, "C7", "elsewhere")).get(0);
        assertEquals("R2 1", other.getRoomId() + " " + other.getWaivChatMessageList().size());

        // Current 2 of 2 completes the batch: the held entry comes first, then this one.
        WaivChatMessageSaved batch = (WaivChatMessageSaved) receive(saved(ROOM, 2, 2, "C3", "hi")).get(0);
        assertEquals(ROOM + " 2/2 second,hi " + ME, batch.getRoomId() + " " + batch.getCurrentCount() + "/" + batch.getTotalCount() + " "
                + batch.getWaivChatMessageList().get(0).getMessage() + "," + batch.getWaivChatMessageList().get(1).getMessage()
                + " " + batch.getWaivChatMessageList().get(1).getUserId());
        // After posting, the batch starts over, so a new first entry is held again.
        assertEquals(0, receive(saved(ROOM, 2, 1, "C5", "second")).size());
    }
}
