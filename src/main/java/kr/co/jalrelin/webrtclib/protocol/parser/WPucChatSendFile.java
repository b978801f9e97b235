/*
 * Builds the ucChatSendFile request and handles its reply. makeRequest escapes GroupUUID and Type,
 * requires a non-empty ucUsers list and writes ucChat and ucMembers. It then reads and escapes
 * FileURI, FileName and FileSize and appends them as ucFileInfo. The payload goes to master with
 * the put verb through UcRequestBuilder. The reply is parsed by the ElementUcChatSendFile set in
 * the constructor, and postEvent publishes a copy of this object on the bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatSendFile;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;

import org.w3c.dom.Element;

public class WPucChatSendFile extends SimpleProtocol {

    private static final String TAG = "WAiV_Protocol, " + WPucChatSendFile.class.getSimpleName() + ", ";

    public WPucChatSendFile() {

        super.setName("ucChatSendFile");

        super.setSimpleElement(new ElementUcChatSendFile());
    }

    @Override
    public String makeRequest(Context context, String receipt, HashMap<String, Object> map) {

        StringBuilder sb = new StringBuilder();

        String strGroupUUID = escapeXml(this.getMapData(map, "GroupUUID"));
        String strType = escapeXml(this.getMapData(map, "Type"));

        // Unchecked cast: a value of another List type throws ClassCastException here, and wrong
        // item types fail only inside the loop.
        ArrayList<ElementUcUser> elementUcUsers = (ArrayList<ElementUcUser>) map.get("ucUsers");

        // An empty or missing list returns "" before any XML or builder is made. requestInvokeId
        // and requestXML then keep the values of an earlier call.
        if (elementUcUsers == null || elementUcUsers.size() == 0) {
            String errMsg = TAG + "elementUcUsers is null or elementUcUsers.size is zero.";
            LogUtil.error(errMsg);
            return "";
        }

        // The root is ucChatSendFile. Its children come in the order ucChat, ucMembers,
        // ucFileInfo, which is the reverse of the ucFileInfo-then-ucMembers order in ucChatMsgExt.
        sb.append("<ucChatSendFile>");

        sb.append("<ucChat>");
        // Unlike ucChatMsgExt, this request carries a GroupUUID alongside Type.
        sb.append("<GroupUUID>" + strGroupUUID + "</GroupUUID>");
        sb.append("<Type>" + strType + "</Type>");
        sb.append("</ucChat>");

        sb.append("<ucMembers>");
        // Writes one ucUser per entry in list order, and duplicates are kept. With two users whose
        // ids are 7 and 9, this writes <ucUser><Id>7</Id></ucUser><ucUser><Id>9</Id></ucUser>.
        for (ElementUcUser element : elementUcUsers) {
            sb.append("<ucUser>");
            sb.append("<Id>" + escapeXml(String.valueOf(element.getId())) + "</Id>");
            sb.append("</ucUser>");
        }
        sb.append("</ucMembers>");

        // Escaped like the other values, so a file name "a&b.txt" is sent as "a&amp;b.txt".
        String strId = escapeXml(this.getMapData(map, "FileURI"));
        String strName = escapeXml(this.getMapData(map, "FileName"));
        String strSize = escapeXml(this.getMapData(map, "FileSize"));

        // File info is appended last, after the member list is complete.
        sb.append("<ucFileInfo>");
        sb.append("<FileURI>" + strId + "</FileURI>");
        sb.append("<FileName>" + strName + "</FileName>");
        sb.append("<FileSize>" + strSize + "</FileSize>");
        sb.append("</ucFileInfo>");

        sb.append("</ucChatSendFile>");

        UcRequestBuilder requestBuilder = new UcRequestBuilder(context);

        // Sent with put to master, like the title change request.
        requestBuilder.buildRequest("put", "master", "ucChatSendFile", receipt, sb.toString());

        // Read only after buildRequest, so the id and XML match this payload.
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

        // Posts a copy, so subscribers get their own object whose element was rebuilt by the copy
        // constructor.
        BusProvider.getInstance().post(new WPucChatSendFile(this));
    }

    @Override
    public String toString() {
        return "WPucChatSendFile{" +
                "\nelementHeader=" + elementHeader +
                "\n, elementReply=" + elementReply +
                "\n, simpleElement=" + simpleElement +
                "\n}";
    }

    @Override
    public ElementUcChatSendFile getElement() {
        // Holds because both constructors store an ElementUcChatSendFile; any other element would
        // throw ClassCastException.
        return (ElementUcChatSendFile) simpleElement;
    }

    private static String escapeXml(String value) {
        // A FileSize of 1<2 becomes 1&lt;2, and null passes through as null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public WPucChatSendFile(WPucChatSendFile protocol) {
        super(protocol);
        // Runs after super(protocol) and overrides simpleElement with a new element built from the
        // source's.
        this.simpleElement = new ElementUcChatSendFile(protocol.getElement());
    }

}
