/*
 * Builds the request for one user's information and handles its reply. makeRequest reads a single
 * value under the userId key, escapes it and sends it as ucUserInfo/ucUser/id with the get verb to
 * master through UcRequestBuilder. It keeps the invoke id and XML on this object. The reply is
 * parsed by the ElementUcUserInfo set in the constructor. postEvent publishes a copy of this
 * protocol on the bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUserInfo;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;

import org.w3c.dom.Element;

public class WPucUserInfo extends SimpleProtocol {

    /**
     * Prefix for this class's LogUtil lines.
     */
    private static final String TAG = "WAiV_Protocol, " + WPucUserInfo.class.getSimpleName() + ", ";

    public WPucUserInfo() {

        super.setName("ucUserInfo");

        super.setSimpleElement(new ElementUcUserInfo());
    }

    @Override
    public String makeRequest(Context context, String receipt, HashMap<String, Object> map) {

        // The value is read from the "userId" key but sent in a lowercase id tag. It is escaped,
        // so "a&b" becomes "a&amp;b", and null is written as "null".
        String strId = escapeXml(this.getMapData(map, "userId"));

        String formatId = "<id>" + strId + "</id>";

        // The payload root and the command name passed to buildRequest are both "ucUserInfo",
        // the name setName uses.
        String formatUcUserInfo = "<ucUserInfo><ucUser>" + formatId + "</ucUser></ucUserInfo>";

        UcRequestBuilder requestBuilder = new UcRequestBuilder(context);

        // Uses get, as the other lookup requests do.
        requestBuilder.buildRequest("get", "master", "ucUserInfo", receipt, formatUcUserInfo);

        // Read after buildRequest so they describe this request; each call replaces them.
        this.requestInvokeId = requestBuilder.getInvokeId();

        this.requestXML = requestBuilder.getMessage();

        return this.requestXML;

    }

    @Override
    public boolean parsingPayload(Element payload) {

        // The element decides success; this method only logs and returns its result.
        boolean isParsing = this.simpleElement.parsing(payload);

        LogUtil.info(TAG + "parsingPayload, isParsing: " + isParsing);

        return isParsing;
    }

    @Override
    public void postEvent() {

        // A copy is posted so subscribers do not share this instance or its element reference.
        BusProvider.getInstance().post(new WPucUserInfo(this));
    }

    @Override
    public String toString() {
        return "WPucUserInfo{" +
                "elementHeader=" + elementHeader +
                ", elementReply=" + elementReply +
                ", simpleElement=" + simpleElement +
                '}';
    }

    @Override
    public ElementUcUserInfo getElement() {
        // The cast holds because both constructors store an ElementUcUserInfo.
        return (ElementUcUserInfo) simpleElement;
    }

    private static String escapeXml(String value) {
        // A userId of a<b is sent as a&lt;b.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public WPucUserInfo(WPucUserInfo protocol) {
        super(protocol);
        // Runs after super(protocol), replacing its simpleElement with a new ElementUcUserInfo
        // built from the source's element.
        this.simpleElement = new ElementUcUserInfo(protocol.getElement());
    }

}
