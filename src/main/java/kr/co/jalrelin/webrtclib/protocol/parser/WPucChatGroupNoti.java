/*
 * Builds and handles the "ucChatGroupNoti" request. The constructor sets the protocol name and an
 * ElementUcChatGroupNoti payload element. makeRequest puts one UUID and IsFlag pair inside
 * NotiFlags and FlagInfo and passes the body to UcRequestBuilder as a "put" to "master". The
 * builder's invoke id and message are kept in inherited fields, and the message is returned.
 * parsingPayload delegates the reply to the payload element, and postEvent publishes a copy of
 * this object on the BusProvider bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatGroupNoti;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;

import org.w3c.dom.Element;

public class WPucChatGroupNoti extends SimpleProtocol {
    private static final String TAG = "WAiV_Protocol, " + WPucChatGroupNoti.class.getSimpleName() + ", ";

    public WPucChatGroupNoti() {
        super();

        super.setName("ucChatGroupNoti");
        super.setSimpleElement(new ElementUcChatGroupNoti());
    }

    @Override
    public String makeRequest(Context ctx, final String id, final HashMap<String, Object> params) {
        String UUID = getMapData(params, "UUID");
        String IsFlag = getMapData(params, "IsFlag");
        StringBuilder contentBuilder;

        contentBuilder = new StringBuilder();
        contentBuilder.append("<ucChatGroupNoti>");
        contentBuilder.append("<NotiFlags>");

        // Only one FlagInfo entry is written per call, and both values are inserted exactly as
        // getMapData returns them.
        contentBuilder.append("<FlagInfo>");
        contentBuilder.append("<UUID>").append(UUID).append("</UUID>");
        contentBuilder.append("<IsFlag>").append(IsFlag).append("</IsFlag>");
        contentBuilder.append("</FlagInfo>");

        contentBuilder.append("</NotiFlags>");
        contentBuilder.append("</ucChatGroupNoti>");

        UcRequestBuilder builder = new UcRequestBuilder(ctx);
        builder.buildRequest("put", "master", "ucChatGroupNoti", id, contentBuilder.toString());

        this.requestInvokeId = builder.getInvokeId();
        this.requestXML = builder.getMessage();

        return this.requestXML;
    }

    @Override
    public boolean parsingPayload(final Element element) {
        boolean isParsing = simpleElement.parsing(element);
        LogUtil.info(TAG + "parsingPayload, isParsing: " + isParsing);
        return isParsing;
    }

    @Override
    public void postEvent() {
        // Posts a copy made by the copy constructor rather than this instance, so subscribers get
        // a separate object whose payload element is its own copy.
        BusProvider.getInstance().post(new WPucChatGroupNoti(this));
    }

    @Override
    public String toString() {
        return "WPucChatGroupNoti{" + '\n' +
                "elementHeader=" + elementHeader + '\n' +
                ", elementReply=" + elementReply + '\n' +
                ", simpleElement=" + simpleElement + '\n' +
                '}';
    }

    @Override
    public ElementUcChatGroupNoti getElement() {
        return (ElementUcChatGroupNoti) simpleElement;
    }

    /**
     * After super runs, the payload element is set to a copy made by ElementUcChatGroupNoti's copy
     * constructor.
     */
    public WPucChatGroupNoti(final WPucChatGroupNoti wPucChatGroupNoti) {
        super(wPucChatGroupNoti);

        simpleElement = new ElementUcChatGroupNoti(wPucChatGroupNoti.getElement());
    }
}
