/*
 * Builds the roster request and handles its reply. makeRequest reads sortBy, len, uuid and
 * sortByKey from the map, escapes them and places them in moreData under a ucChatGroupInfo root.
 * It sends them as the ucRosterInfo command with the get verb to master. The name given to setName
 * is WPucRosterInfo, unlike the other classes here, which pass their command name. Replies are
 * parsed by ElementUcRosterInfo, and postEvent publishes a copy on the bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcRosterInfo;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;

import org.w3c.dom.Element;

public class WPucRosterInfo extends SimpleProtocol {

    /**
     * Prefix for this class's LogUtil lines.
     */
    private static final String TAG = "WAiV_Protocol, " + WPucRosterInfo.class.getSimpleName() + ", ";

    public WPucRosterInfo() {

        super.setName("WPucRosterInfo");

        super.setSimpleElement(new ElementUcRosterInfo());
    }

    @Override
    public String makeRequest(Context context, String receipt, HashMap<String, Object> map) {

        String strSortBy = escapeXml(this.getMapData(map, "sortBy"));
        String strLen = escapeXml(this.getMapData(map, "len"));
        String strUUID = escapeXml(this.getMapData(map, "uuid"));
        String strSortByKey = escapeXml(this.getMapData(map, "sortByKey"));

        String formatSortBy = "<sortBy>" + strSortBy + "</sortBy>";
        String formatLen = "<len>" + strLen + "</len>";
        String formatUUID = "<uuid>" + strUUID + "</uuid>";
        String formatSortByKey = "<sortByKey>" + strSortByKey + "</sortByKey>";

        // Only moreData is sent, with its tags in the order sortBy, len, uuid, sortByKey. No group
        // or user identifier is included, and the root tag ucChatGroupInfo differs from the
        // command name passed below.
        String formatUcRosterInfo = "<ucChatGroupInfo><moreData>" + formatSortBy + formatLen + formatUUID + formatSortByKey
                + "</moreData></ucChatGroupInfo>";

        UcRequestBuilder requestBuilder = new UcRequestBuilder(context);

        // The command name here is ucRosterInfo, which is not the name passed to setName in the
        // constructor.
        requestBuilder.buildRequest("get", "master", "ucRosterInfo", receipt, formatUcRosterInfo);

        // Stored after buildRequest so both values belong to this call. The next makeRequest
        // overwrites them.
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

        // Posts a copy so subscribers get an independent object with a separately built element.
        BusProvider.getInstance().post(new WPucRosterInfo(this));
    }

    @Override
    public String toString() {
        // Unlike the chat protocols, this prints on one line without newline separators.
        return "WPucRosterInfo{" +
                "elementHeader=" + elementHeader +
                ", elementReply=" + elementReply +
                ", simpleElement=" + simpleElement +
                '}';
    }

    @Override
    public ElementUcRosterInfo getElement() {
        // The cast holds while simpleElement is the ElementUcRosterInfo set by the constructors.
        return (ElementUcRosterInfo) simpleElement;
    }

    private static String escapeXml(String value) {
        // A sortBy of "x" is sent as &quot;x&quot;, and null stays null.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public WPucRosterInfo(WPucRosterInfo protocol) {
        super(protocol);
        // Runs after super(protocol), replacing its simpleElement with a new ElementUcRosterInfo
        // built from the source's element.
        this.simpleElement = new ElementUcRosterInfo(protocol.getElement());
    }

}
