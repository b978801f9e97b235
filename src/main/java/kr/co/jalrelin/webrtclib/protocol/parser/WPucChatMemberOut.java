/*
 * Builds and handles the "ucChatMemberOut" request, which names one group UUID and one user id and
 * goes to UcRequestBuilder as a "delete" to "master". The builder's invoke id and message are
 * stored in inherited fields, and the message is returned. The constructor sets the protocol name
 * and an ElementUcChatMemberOut, which parsingPayload uses to parse the reply. postEvent publishes
 * a copy of this object on the BusProvider bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;

import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatMemberOut;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;

import org.w3c.dom.Element;

public class WPucChatMemberOut extends SimpleProtocol {
    private static final String TAG = "WAiV_Protocol, " + WPucChatMemberOut.class.getSimpleName() + ", ";

    public WPucChatMemberOut() {
        super();

        super.setName("ucChatMemberOut");
        super.setSimpleElement(new ElementUcChatMemberOut());
    }

    @Override
    public String makeRequest(Context ctx, final String id, final HashMap<String, Object> params) {
        // Only one user id is written per call, and both values go into the XML exactly as
        // getMapData returns them.
        String GroupUUID = getMapData(params, "GroupUUID");
        String userId = getMapData(params, "userId");
        StringBuilder contentBuilder;
        contentBuilder = new StringBuilder();
        contentBuilder.append("<ucChatMemberOut>");
        contentBuilder.append("<ucChat>");
        contentBuilder.append("<GroupUUID>").append(GroupUUID).append("</GroupUUID>");
        contentBuilder.append("</ucChat>");

        contentBuilder.append("<ucUser>");
        contentBuilder.append("<Id>").append(userId).append("</Id>");
        contentBuilder.append("</ucUser>");
        contentBuilder.append("</ucChatMemberOut>");

        UcRequestBuilder builder = new UcRequestBuilder(ctx);
        builder.buildRequest("delete", "master", "ucChatMemberOut", id, contentBuilder.toString());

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
        // Posting a copy rather than this instance gives subscribers a separate object with its
        // own payload element.
        BusProvider.getInstance().post(new WPucChatMemberOut(this));
    }

    @Override
    public String toString() {
        // Unlike the other protocol classes here, this string has no line breaks between fields.
        return "WPucChatMemberOut{" +
                "elementHeader=" + elementHeader +
                ", elementReply=" + elementReply +
                ", simpleElement=" + simpleElement +
                '}';
    }

    @Override
    public ElementUcChatMemberOut getElement() {
        return (ElementUcChatMemberOut) simpleElement;
    }

    public WPucChatMemberOut(final WPucChatMemberOut wPucChatMemberOut) {
        super(wPucChatMemberOut);

        simpleElement = new ElementUcChatMemberOut(wPucChatMemberOut.getElement());
    }
}
