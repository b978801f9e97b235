/*
 * Builds the ucChatMsgExt request, a chat message that carries file details and an explicit member
 * list, and handles its reply. makeRequest escapes Message, Type, FileURI, FileName and FileSize
 * from the map. It also requires a non-empty ucUsers list, then writes ucChat, ucFileInfo and
 * ucMembers in that order. The payload is posted to master through UcRequestBuilder. The reply is
 * parsed by the ElementUcChatMsgExt set in the constructor, and postEvent publishes a copy of this
 * object on the bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatMsgExt;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;

import org.w3c.dom.Element;

public class WPucChatMsgExt extends SimpleProtocol {

    private static final String TAG = "WAiV_Protocol, " + WPucChatMsgExt.class.getSimpleName() + ", ";

    public WPucChatMsgExt() {

        super.setName("ucChatMsgExt");

        super.setSimpleElement(new ElementUcChatMsgExt());
    }

    @Override
    public String makeRequest(Context context, String receipt, HashMap<String, Object> map) {

        StringBuilder sb = new StringBuilder();

        // Values are escaped with TextUtils.htmlEncode, so "x&y" becomes "x&amp;y". A null value
        // is written as the text "null".
        String strMessage = escapeXml(this.getMapData(map, "Message"));
        String strType = escapeXml(this.getMapData(map, "Type"));
        String strId = escapeXml(this.getMapData(map, "FileURI"));
        String strName = escapeXml(this.getMapData(map, "FileName"));
        String strSize = escapeXml(this.getMapData(map, "FileSize"));

        // The cast is unchecked. Another List type under ucUsers throws ClassCastException here,
        // while items that are not ElementUcUser fail only when the loop reads them.
        ArrayList<ElementUcUser> elementUcUsers = (ArrayList<ElementUcUser>) map.get("ucUsers");

        // With no members the method logs and returns "" before the builder is created.
        // requestInvokeId and requestXML then keep whatever an earlier call stored, and callers
        // can tell this case only by the empty result.
        if (elementUcUsers == null || elementUcUsers.size() == 0) {
            String errMsg = TAG + "elementUcUsers is null or elementUcUsers.size is zero.";
            LogUtil.error(errMsg);
            return "";
        }

        sb.append("<ucChatMsgExt>");

        sb.append("<ucChat>");
        // ucChat here holds only Message and Type; unlike ucChatMessage, no GroupUUID is written.
        sb.append("<Message>" + strMessage + "</Message>");
        sb.append("<Type>" + strType + "</Type>");
        sb.append("</ucChat>");

        sb.append("<ucFileInfo>");
        sb.append("<FileURI>" + strId + "</FileURI>");
        sb.append("<FileName>" + strName + "</FileName>");
        sb.append("<FileSize>" + strSize + "</FileSize>");
        sb.append("</ucFileInfo>");

        sb.append("<ucMembers>");
        // Writes one ucUser per list entry, in list order, and a repeated entry is written twice.
        // String.valueOf turns the id into text before escaping, so an id of 42 becomes
        // <Id>42</Id>.
        for (ElementUcUser element : elementUcUsers) {
            sb.append("<ucUser>");
            sb.append("<Id>" + escapeXml(String.valueOf(element.getId())) + "</Id>");
            sb.append("</ucUser>");
        }
        sb.append("</ucMembers>");

        sb.append("</ucChatMsgExt>");

        UcRequestBuilder requestBuilder = new UcRequestBuilder(context);

        requestBuilder.buildRequest("post", "master", "ucChatMsgExt", receipt, sb.toString());

        // Read from the builder only after buildRequest, so the id and XML match the payload just
        // built.
        this.requestInvokeId = requestBuilder.getInvokeId();

        this.requestXML = requestBuilder.getMessage();

        return this.requestXML;

    }

    @Override
    public boolean parsingPayload(Element payload) {

        boolean isParsing = this.simpleElement.parsing(payload);

        LogUtil.info(TAG + "parsingPayload, isParsing: " + isParsing);

        return isParsing;
    }

    @Override
    public void postEvent() {

        // Posts a copy made by the copy constructor, so subscribers do not share this instance or
        // its element object.
        BusProvider.getInstance().post(new WPucChatMsgExt(this));
    }

    @Override
    public String toString() {
        return "WPucChatMsgExt{" +
                "\nelementHeader=" + elementHeader +
                "\n, elementReply=" + elementReply +
                "\n, simpleElement=" + simpleElement +
                "\n}";
    }

    @Override
    public ElementUcChatMsgExt getElement() {
        // Safe only while simpleElement is the ElementUcChatMsgExt stored by the constructors; any
        // other type throws ClassCastException.
        return (ElementUcChatMsgExt) simpleElement;
    }

    private static String escapeXml(String value) {
        // htmlEncode also escapes apostrophes, so it's becomes it&#39;s.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public WPucChatMsgExt(WPucChatMsgExt protocol) {
        super(protocol);
        // Runs after super(protocol) and overrides its simpleElement with a new
        // ElementUcChatMsgExt built from the source's element.
        this.simpleElement = new ElementUcChatMsgExt(protocol.getElement());
    }

}
