/*
 * Builds the ucChatRoomTitleChange request laid out in the class comment and handles its reply.
 * makeRequest escapes GroupUUID and Title from the map and wraps them in
 * ucChatRoomTitleChange/ucChat. It sends the result to master with the put verb through
 * UcRequestBuilder and keeps the resulting invoke id and XML on this object. Replies are parsed by
 * the ElementUcChatRoomTitleChange set in the constructor. postEvent then publishes a copy of the
 * protocol on the bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatRoomTitleChange;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;

import org.w3c.dom.Element;

/**
 * 생성된 채팅 그룹의 주제를 변경한다.
 *
 *
 * <major,minor>.ucChatRoomTitleChange.request
 * <ucChatRoomTitleChange>
 * <ucChat>
 * <GroupUUID>
 * </GroupUUID>
 * <Title>
 * </Title>
 * </ucChat>
 * </ucChatRoomTitleChange>
 */

public class WPucChatRoomTitleChange extends SimpleProtocol {

    /**
     * Prefix for this class's LogUtil output.
     */
    private static final String TAG = "WAiV_Protocol, " + WPucChatRoomTitleChange.class.getSimpleName() + ", ";

    public WPucChatRoomTitleChange() {

        super.setName("ucChatRoomTitleChange");

        super.setSimpleElement(new ElementUcChatRoomTitleChange());

    }

    @Override
    public String makeRequest(Context context, String receipt, HashMap<String, Object> map) {

        // Both values are escaped, so a title such as "R&D <2>" is sent as "R&amp;D &lt;2&gt;". A
        // null value is written as the text "null".
        String strGroupUUID = escapeXml(this.getMapData(map, "GroupUUID"));

        String strTitle = escapeXml(this.getMapData(map, "Title"));

        String formatGroupUUID = "<GroupUUID>" + strGroupUUID + "</GroupUUID>";

        String formatTitle = "<Title>" + strTitle + "</Title>";

        // GroupUUID comes before Title, matching the layout in the class comment. No other field
        // is sent.
        String formatUcChatRoomTitleChange = "<ucChatRoomTitleChange><ucChat>" + formatGroupUUID + formatTitle + "</ucChat></ucChatRoomTitleChange>";

        UcRequestBuilder requestBuilder = new UcRequestBuilder(context);

        // This request uses put, whereas ucChatMessage uses post.
        requestBuilder.buildRequest("put", "master", "ucChatRoomTitleChange", receipt, formatUcChatRoomTitleChange);

        // Stored after buildRequest so the id and XML belong to this call. A later makeRequest
        // overwrites both.
        this.requestInvokeId = requestBuilder.getInvokeId();

        this.requestXML = requestBuilder.getMessage();

        return this.requestXML;
    }

    @Override
    public boolean parsingPayload(Element payload) {

        // The result comes entirely from the element's own parsing and is logged before being
        // returned unchanged.
        boolean isParsing = this.simpleElement.parsing(payload);

        LogUtil.info(TAG + "parsingPayload, isParsing: " + isParsing);

        return isParsing;
    }

    @Override
    public void postEvent() {

        // Publishes a copy, not this, so subscribers get an object whose element was built
        // separately by the copy constructor.
        BusProvider.getInstance().post(new WPucChatRoomTitleChange(this));
    }

    @Override
    public String toString() {
        return "WPucChatRoomTitleChange{" +
                "\nelementHeader=" + elementHeader +
                "\n, elementReply=" + elementReply +
                "\n, simpleElement=" + simpleElement +
                "\n}";
    }

    @Override
    public ElementUcChatRoomTitleChange getElement() {
        // The cast holds because both constructors store an ElementUcChatRoomTitleChange.
        return (ElementUcChatRoomTitleChange) simpleElement;
    }

    private static String escapeXml(String value) {
        // Quotes are escaped too, so a title "Q1" is sent as &quot;Q1&quot;.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public WPucChatRoomTitleChange(WPucChatRoomTitleChange protocol) {
        super(protocol);
        // Assigned after super(protocol), replacing whatever element the parent constructor set
        // with a new one built from the source's element.
        this.simpleElement = new ElementUcChatRoomTitleChange(protocol.getElement());
    }
}
