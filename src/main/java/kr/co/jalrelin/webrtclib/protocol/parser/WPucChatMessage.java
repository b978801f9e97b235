/*
 * Builds the outgoing ucChatMessage request and handles its reply. makeRequest reads GroupUUID,
 * Message and Type from the caller's map and nests them under ucChatMessage/ucChat. It then hands
 * that fragment to UcRequestBuilder as a post to master and keeps the builder's invoke id and
 * message on this object. A reply payload goes to parsingPayload, which delegates to the
 * ElementUcChatMessage set in the constructor. postEvent then publishes a copy of this object on
 * the BusProvider bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatMessage;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;

import org.w3c.dom.Element;

public class WPucChatMessage extends SimpleProtocol {

    /**
     * Prefix for every LogUtil line this class writes, so its log lines can be filtered together.
     */
    private static final String TAG = "WAiV_Protocol, " + WPucChatMessage.class.getSimpleName() + ", ";

    public WPucChatMessage() {

        super.setName("ucChatMessage");

        super.setSimpleElement(new ElementUcChatMessage());
    }

    @Override
    public String makeRequest(Context context, String receipt, HashMap<String, Object> map) {

        // Each value is escaped before it is wrapped in a tag, so "a<b&c" is sent as
        // "a&lt;b&amp;c". A null value stays null, and concatenation writes it as the text "null".
        String strGroupUUID = escapeXml(this.getMapData(map, "GroupUUID"));

        String strMessage = escapeXml(this.getMapData(map, "Message"));

        String strType = escapeXml(this.getMapData(map, "Type"));

        String formatGroupUUID = "<GroupUUID>" + strGroupUUID + "</GroupUUID>";

        String formatMessage = "<Message>" + strMessage + "</Message>";

        String formatType = "<Type>" + strType + "</Type>";

        // Inside ucChat the order is GroupUUID, Message, Type. Only the payload fragment is built
        // here; the envelope around it comes from UcRequestBuilder.
        String formatUcChatMessage = "<ucChatMessage><ucChat>" + formatGroupUUID + formatMessage + formatType + "</ucChat></ucChatMessage>";

        UcRequestBuilder requestBuilder = new UcRequestBuilder(context);

        requestBuilder.buildRequest("post", "master", "ucChatMessage", receipt, formatUcChatMessage);

        // Both values are read only after buildRequest, so they belong to this call. Each new
        // makeRequest overwrites them.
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

        // Posts a copy made by the copy constructor rather than this, so subscribers hold their
        // own object with a separately built element.
        BusProvider.getInstance().post(new WPucChatMessage(this));
    }

    @Override
    public String toString() {
        return "WPucChatMessage{" +
                "\nelementHeader=" + elementHeader +
                "\n, elementReply=" + elementReply +
                "\n, simpleElement=" + simpleElement +
                "\n}";
    }

    @Override
    public ElementUcChatMessage getElement() {
        // The cast holds because both constructors store an ElementUcChatMessage. Any other
        // element set through setSimpleElement would make this throw ClassCastException.
        return (ElementUcChatMessage) simpleElement;
    }

    private static String escapeXml(String value) {
        // htmlEncode replaces <, >, &, single and double quotes, so say "hi" becomes say
        // &quot;hi&quot;.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public WPucChatMessage(WPucChatMessage protocol) {
        super(protocol);
        // Runs after super(protocol), so it replaces whatever simpleElement the parent constructor
        // left with a new ElementUcChatMessage built from the source's element.
        this.simpleElement = new ElementUcChatMessage(protocol.getElement());
    }
}
