/*
 * Builds and handles the "ucChatMemberIn" request, which sends one group UUID and a list of user
 * ids to UcRequestBuilder as a "put" to "master". makeRequest requires a non-empty ElementUcUser
 * list under the "ucUsers" key. It writes one ucUser entry per user, holding only that user's Id.
 * parsingPayload hands the reply to the ElementUcChatMemberIn set by the constructor, and
 * postEvent publishes a copy of this object on the BusProvider bus.
 */
package kr.co.jalrelin.webrtclib.protocol.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcChatMemberIn;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;
import kr.co.jalrelin.webrtclib.uc.request.UcRequestBuilder;

import org.w3c.dom.Element;

public class WPucChatMemberIn extends SimpleProtocol {
	private static final String TAG = "WAiV_Protocol, " + WPucChatMemberIn.class.getSimpleName() + ", ";

	public WPucChatMemberIn() {
		super();

		super.setName("ucChatMemberIn");
		super.setSimpleElement(new ElementUcChatMemberIn());
	}

	@SuppressWarnings("unchecked")
	@Override
	public String makeRequest(Context ctx, final String id, final HashMap<String, Object> params) {
		StringBuilder contentBuilder;

		String GroupUUID = getMapData(params, "GroupUUID");
		// The cast checks only that the value is an ArrayList. The element type is checked when
		// the loop reads each entry, which throws ClassCastException for anything that is not an
		// ElementUcUser.
		ArrayList<ElementUcUser> elementUcUsers = (ArrayList<ElementUcUser>)params.get("ucUsers");
		// A missing or empty list returns "" without building anything, so requestInvokeId and
		// requestXML keep their earlier values.
		if (elementUcUsers == null || elementUcUsers.size() == 0) {
			LogUtil.error(TAG + "elementUcUsers is null or elementUcUsers.size is zero.");
			return "";
		}

		contentBuilder = new StringBuilder();
		contentBuilder.append("<ucChatMemberIn>");

		contentBuilder.append("<ucChat>");
		contentBuilder.append("<GroupUUID>").append(GroupUUID).append("</GroupUUID>");
		contentBuilder.append("</ucChat>");

		contentBuilder.append("<ucMembers>");
		// getId turns a null or empty id into "", so such a user is still written, with an empty
		// Id. Two users "a" and "b" give two ucUser entries, in that order.
		for (ElementUcUser elementUcUser : elementUcUsers) {
			contentBuilder.append("<ucUser>");
			contentBuilder.append("<Id>").append(elementUcUser.getId()).append("</Id>");
			contentBuilder.append("</ucUser>");
		}
		contentBuilder.append("</ucMembers>");
		contentBuilder.append("</ucChatMemberIn>");

		UcRequestBuilder builder = new UcRequestBuilder(ctx);
		builder.buildRequest("put", "master", "ucChatMemberIn", id, contentBuilder.toString());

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
		// Posts a copy rather than this instance, so subscribers get a separate object with its
		// own payload element.
		BusProvider.getInstance().post(new WPucChatMemberIn(this));
	}

	@Override
	public String toString() {
		return "WPucChatMemberIn{" + '\n' +
				"elementHeader=" + elementHeader + '\n' +
				", elementReply=" + elementReply + '\n' +
				", simpleElement=" + simpleElement + '\n' +
				'}';
	}

	@Override
	public ElementUcChatMemberIn getElement() {
		return (ElementUcChatMemberIn) simpleElement;
	}

	public WPucChatMemberIn(final WPucChatMemberIn wPucChatMemberIn) {
		super(wPucChatMemberIn);

		simpleElement = new ElementUcChatMemberIn(wPucChatMemberIn.getElement());
	}
}
