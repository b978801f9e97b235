/*
 * Wraps a received call event and decides whether it reports a duplicate login of the account.
 * isDuplicate acts only on a "Notify" event with status "alert". It reads that event's content
 * string as XML, collects four direct children of the root element by name, and returns true when
 * the type child's text is exactly "DUPLICATE". Every other event, and any parse failure, yields
 * false.
 */
package kr.co.jalrelin.webrtclib.call.event;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.call.data.CallEventData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Call event callback parsing.
 */
public class WaivCallEvent {
    /**
     * Set once in the constructor and read on every call of isDuplicate.
     */
    private CallEventData callEventData;

    public WaivCallEvent(CallEventData callEventData) {
        this.callEventData = callEventData;
    }

    /**
     * Call event callback data.
     */
    public CallEventData getCallEventData() {
        return callEventData;
    }

    /**
     * Check if multiple login is possible.
     *
     * @return If the return value is {@code true}, this account has been logged in on multiple devices.
     */
    public boolean isDuplicate() {
        // getType never returns null, so this String switch cannot throw on a missing type.
        switch (getCallEventData().getType()) {
            // Verify events for account duplicate login status
            case "Notify":
                switch (getCallEventData().getData().status) {
                    case "alert": {
                        String xml = getCallEventData().getData().content;
                        // content is a public field and can be set to null; such an event counts
                        // as not a duplicate.
                        if (xml == null) break;
                        // Stripping line breaks and tabs removes whitespace-only text nodes
                        // between elements, so the root's children are the elements themselves and
                        // the logged child count matches them.
                        String[] replaceStrings = {"\n", "\r", "\t"};
                        for (String replaceString : replaceStrings) {
                            xml = xml.replace(replaceString, "");
                        }
                        try {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            // Do not process DOCTYPE declarations or external entities
                            try {
                                // Rejects any document that has a DOCTYPE; a parser without this
                                // feature throws, which is logged, and parsing goes on with only
                                // entity expansion turned off.
                                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                            } catch (ParserConfigurationException e) {
                                LogUtil.info("isDuplicate, disallow-doctype-decl not supported");
                            }
                            dbf.setExpandEntityReferences(false);
                            DocumentBuilder documentBuilder = dbf.newDocumentBuilder();
                            // An empty content string fails to parse here and is caught below,
                            // giving false.
                            Document document = documentBuilder.parse(new ByteArrayInputStream(xml.getBytes("utf-8")));

                            document.getDocumentElement().normalize();

                            Element root = document.getDocumentElement();
                            LogUtil.info("isDuplicate, ROOT: " + root.getNodeName());

                            NodeList rootChildNodes = root.getChildNodes();
                            LogUtil.info("isDuplicate, root, child node count :" + rootChildNodes.getLength());

                            String type = "";
                            String remote_ip = "";
                            String remote_port = "";
                            String message = "";
                            // Only direct children of the root are examined, and names match
                            // without regard to case, so <TYPE> also fills type; a later element
                            // with the same name overwrites an earlier one.
                            for (int i = 0; i < rootChildNodes.getLength(); i++) {
                                Node node = rootChildNodes.item(i);

                                LogUtil.info("isDuplicate, child node: '" + node.getNodeName() + "', TextContent: '" + node.getTextContent() + "'");

                                if (TextUtils.equals(node.getNodeName().toLowerCase(), "type")) {
                                    type = node.getTextContent();
                                } else if (TextUtils.equals(node.getNodeName().toLowerCase(), "remote_ip")) {
                                    remote_ip = node.getTextContent();
                                } else if (TextUtils.equals(node.getNodeName().toLowerCase(), "remote_port")) {
                                    remote_port = node.getTextContent();
                                } else if (TextUtils.equals(node.getNodeName().toLowerCase(), "message")) {
                                    message = node.getTextContent();
                                }
                            }

                            LogUtil.info("isDuplicate, type: " + type
                                    + ", remote_ip: " + remote_ip
                                    + ", remote_port: " + remote_port
                                    + ", message: " + message);

                            // The text must equal "DUPLICATE" exactly, case included; e.g.
                            // <alert><type>DUPLICATE</type></alert> returns true, while
                            // "duplicate" or " DUPLICATE" returns false.
                            if (TextUtils.equals(type, "DUPLICATE")) {
                                return true;
                            }
                        } catch (Exception e) {
                            // Parse and I/O errors end here, and the method then falls through to
                            // false.
                            LogUtil.error("isDuplicate, " + "Exception:", e);
                        }

                        break;
                    }
                }

                break;
        }
        return false;
    }
}
