/*
 * Builds a request XML string. buildRequest wraps a Header element and the given payload inside
 * RequestMessage and stores the result, which getMessage then returns. The header carries Verb,
 * Noun and Context attributes, a fixed Revision, an invoke id, the user id from NexusPreference
 * and a UTC timestamp from DateUtil. buildRequest also records the invoke id it used, which
 * getInvokeId returns after the call.
 */
package kr.co.jalrelin.webrtclib.uc.request;

import android.content.Context;
import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.DateUtil;
import kr.co.jalrelin.webrtclib.util.NexusPreference;

public class UcRequestBuilder {
    private static final String schemaNamespace = "http://schema.example/uc/schema/cmuc";
    private static final String xsiNamespace = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String protocolVersion = "1.0";
    private static final String invokeIdPrefix = "android-";
    /**
     * This counter is static, so numbering continues across all builder instances. The first
     * generated id is android-1 and the next is android-2.
     */
    private static int invokeCounter = 1;

    private static final String bodyTag = "UcBody";

    private Context context;
    private String message;
    private String invokeId;

    public UcRequestBuilder(Context context) {
        this.context = context;
    }

    private StringBuilder emptyPrefix() {
        return new StringBuilder().append("");
    }

    private StringBuilder emptySuffix() {
        return new StringBuilder().append("");
    }

    public String getInvokeId() {
        return invokeId;
    }

    public String getMessage() {
        return message;
    }

    public int nextInvokeNumber() {
        return invokeCounter++;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Values are appended exactly as given, with no XML escaping. verb, noun, context and payload
     * must therefore already be valid for their place in the markup.
     */
    public void buildRequest(String verb, String noun, String context, String invokeIdStr, String payload) {
        StringBuilder sb = emptyPrefix();
        sb.append("<RequestMessage>");

        sb.append(buildHeader(verb, noun, context, invokeIdStr));

        sb.append("<Payload>").append(payload).append("</Payload>");

        sb.append("</RequestMessage>");
        sb.append(emptySuffix());

        this.message = sb.toString();
    }

    private StringBuilder buildHeader(String verb, String noun, String context, String invokeIdStr) {
        StringBuilder sb = new StringBuilder();
        sb.append("<Header");

        sb.append(" Verb=\"").append(verb).append('\"');
        sb.append(" Noun=\"").append(noun).append('\"');
        sb.append(" Context=\"").append(context).append('\"');

        sb.append(" Revision=\"").append(protocolVersion).append('\"');

        sb.append('>');

        // A null or empty invokeIdStr makes a new id from the shared counter. Otherwise the given
        // id is used as it is and the counter does not advance.
        if (TextUtils.isEmpty(invokeIdStr)) {
            this.invokeId = invokeIdPrefix + nextInvokeNumber();
        } else {
            this.invokeId = invokeIdStr;
        }

        sb.append("<InvokeId>").append(invokeId).append("</InvokeId>");
        sb.append("<UserId>").append(NexusPreference.getUserId(this.context)).append("</UserId>");
        sb.append("<Timestamp>").append(DateUtil.getUTC()).append("</Timestamp>");

        sb.append("</Header>");

        return sb;
    }
}
