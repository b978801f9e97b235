/*
 * Builds the ucChatSavedMessage request described in the class comment and handles its reply.
 * makeRequest takes one GroupUUID and four moreData values (sortBy, len, uuid, sortByKey) from the
 * map under keys spelled exactly like their tags. It escapes them and sends them to master with
 * the get verb through UcRequestBuilder, keeping the invoke id and XML on this object. The reply
 * is parsed by the ElementUcChatSavedMessage set in the constructor. postEvent publishes a copy of
 * the protocol on the bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatSavedMessage;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;

import org.w3c.dom.Element;

/**
 * 서버가 보관하고 있는 하나의 채팅 그룹의 주고 받은 메시지를 요청한다.
 *
 * <major,minor>.ucChatSavedMessage.request
 * <ucChatSavedMessage>
 * <ucChatInfos>
 * <ucChatInfo>
 * <ucChat>
 * <GroupUUID></GroupUUID>
 * </ucChat>
 * </ucChatInfo>
 * </ucChatInfos>
 * <moreData>
 * <sortBy></sortBy>
 * <len></len>
 * <uuid></uuid>
 * <sortByKey></sortByKey>
 * </moreData>
 * </ucChatSavedMessage>
 */

public class WPucChatSavedMessage extends SimpleProtocol {

    private static final String TAG = "WAiV_Protocol, " + WPucChatSavedMessage.class.getSimpleName() + ", ";

    public WPucChatSavedMessage() {

        super.setName("ucChatSavedMessage");

        super.setSimpleElement(new ElementUcChatSavedMessage());
    }

    @Override
    public String makeRequest(Context context, String receipt, HashMap<String, Object> map) {

        // Only this one GroupUUID is sent. The payload always has exactly one ucChatInfo entry, so
        // asking for several groups needs several requests.
        String strGroupUUID = escapeXml(this.getMapData(map, "GroupUUID"));

        String strSortBy = escapeXml(this.getMapData(map, "sortBy"));
        // len is passed through as text after escaping, so whatever the caller stored, numeric or
        // not, is sent as is. A missing key gives <len>null</len>.
        String strLen = escapeXml(this.getMapData(map, "len"));
        String strUUID = escapeXml(this.getMapData(map, "uuid"));
        String strSortByKey = escapeXml(this.getMapData(map, "sortByKey"));

        String formatGroupUUID = "<GroupUUID>" + strGroupUUID + "</GroupUUID>";

        String formatSortBy = "<sortBy>" + strSortBy + "</sortBy>";
        String formatLen = "<len>" + strLen + "</len>";
        String formatUUID = "<uuid>" + strUUID + "</uuid>";
        String formatSortByKey = "<sortByKey>" + strSortByKey + "</sortByKey>";

        // GroupUUID sits three levels deep under ucChatInfos/ucChatInfo/ucChat. moreData follows
        // as a sibling, with its tags in the order sortBy, len, uuid, sortByKey.
        String formatUcChatSavedMessage = "<ucChatSavedMessage><ucChatInfos><ucChatInfo><ucChat>" + formatGroupUUID + "</ucChat>" +
                "</ucChatInfo></ucChatInfos><moreData>" + formatSortBy + formatLen + formatUUID + formatSortByKey + "</moreData></ucChatSavedMessage>";

        UcRequestBuilder requestBuilder = new UcRequestBuilder(context);

        // Uses the get verb, unlike the post and put of the message and title requests.
        requestBuilder.buildRequest("get", "master", "ucChatSavedMessage", receipt, formatUcChatSavedMessage);

        // Read after buildRequest so both values belong to this request; each call replaces them.
        this.requestInvokeId = requestBuilder.getInvokeId();

        this.requestXML = requestBuilder.getMessage();

        return this.requestXML;
    }

    @Override
    public boolean parsingPayload(Element payload) {

        // Whether parsing succeeded is decided wholly by the element; this method only logs and
        // returns the result.
        boolean isParsing = this.simpleElement.parsing(payload);

        LogUtil.info(TAG + "parsingPayload, isParsing: " + isParsing);

        return isParsing;
    }

    @Override
    public void postEvent() {

        // A copy is posted so subscribers hold an object independent of this one and its element
        // reference.
        BusProvider.getInstance().post(new WPucChatSavedMessage(this));
    }

    @Override
    public String toString() {
        return "WPucChatSavedMessage{" +
                "\nelementHeader=" + elementHeader +
                "\n, elementReply=" + elementReply +
                "\n, simpleElement=" + simpleElement +
                "\n}";
    }

    @Override
    public ElementUcChatSavedMessage getElement() {
        // The cast holds as long as simpleElement is the ElementUcChatSavedMessage stored by the
        // constructors.
        return (ElementUcChatSavedMessage) simpleElement;
    }

    private static String escapeXml(String value) {
        // For example, a sortByKey of a<b becomes a&lt;b, and a null stays null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public WPucChatSavedMessage(WPucChatSavedMessage protocol) {
        super(protocol);
        // Runs after super(protocol) and replaces its simpleElement with a new element built from
        // the source's.
        this.simpleElement = new ElementUcChatSavedMessage(protocol.getElement());
    }

}
