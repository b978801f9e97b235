/*
 * Builds and handles the "ucChatGroupInfo" request. The constructor sets the protocol name and an
 * ElementUcChatGroupInfo as the payload element. makeRequest wraps four parameters in an XML body
 * and passes it to UcRequestBuilder as a "get" to "master", and parsingPayload lets the payload
 * element parse the reply. postEvent publishes a copy of this object on the BusProvider bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatGroupInfo;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;

import org.w3c.dom.Element;

public class WPucChatGroupInfo extends SimpleProtocol {
    private static final String TAG = "WAiV_Protocol, " + WPucChatGroupInfo.class.getSimpleName() + ", ";

    public WPucChatGroupInfo() {
        super();

        super.setName("ucChatGroupInfo");
        super.setSimpleElement(new ElementUcChatGroupInfo());
    }

    @Override
    public String makeRequest(Context ctx, final String id, final HashMap<String, Object> params) {
        // Each value is appended into the XML exactly as getMapData returns it, so it must already
        // be valid XML text.
        String sortBy = getMapData(params, "sortBy");
        String len = getMapData(params, "len");
        String uuid = getMapData(params, "uuid");
        String sortByKey = getMapData(params, "sortByKey");

        StringBuilder contentBuilder;

        contentBuilder = new StringBuilder();
        contentBuilder.append("<ucChatGroupInfo>");
        contentBuilder.append("<moreData>");

        contentBuilder.append("<sortBy>").append(sortBy).append("</sortBy>");
        contentBuilder.append("<len>").append(len).append("</len>");
        contentBuilder.append("<uuid>").append(uuid).append("</uuid>");
        contentBuilder.append("<sortByKey>").append(sortByKey).append("</sortByKey>");

        contentBuilder.append("</moreData>");
        contentBuilder.append("</ucChatGroupInfo>");

        UcRequestBuilder builder = new UcRequestBuilder(ctx);
        builder.buildRequest("get", "master", "ucChatGroupInfo", id, contentBuilder.toString());

        // Keeps the builder's invoke id and message on this protocol object, and the same message
        // is returned to the caller.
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
        // Posts a new instance made by the copy constructor rather than this one, so subscribers
        // receive a separate object with its own copy of the payload element.
        BusProvider.getInstance().post(new WPucChatGroupInfo(this));
    }

    @Override
    public String toString() {
        return "WPucChatGroupInfo{" + '\n' +
                "elementHeader=" + elementHeader + '\n' +
                ", elementReply=" + elementReply + '\n' +
                ", simpleElement=" + simpleElement + '\n' +
                '}';
    }


    @Override
    public ElementUcChatGroupInfo getElement() {
        return (ElementUcChatGroupInfo) simpleElement;
    }

    /**
     * After super runs, the payload element is set to a copy made by ElementUcChatGroupInfo's copy
     * constructor.
     */
    public WPucChatGroupInfo(final WPucChatGroupInfo wPucChatGroupInfo) {
        super(wPucChatGroupInfo);

        simpleElement = new ElementUcChatGroupInfo(wPucChatGroupInfo.getElement());
    }
}
