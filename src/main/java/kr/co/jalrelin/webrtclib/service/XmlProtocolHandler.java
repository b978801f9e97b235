/*
 * Parses an XML protocol message, delivered through a Handler, and dispatches it to a protocol
 * class picked at runtime. handleMessage takes an Intent from msg.obj and, for the XML_PARSING
 * action only, calls procXmlParsing. That method gets the XML text from DataWrapper and parses it
 * into a DOM. It reads the Header's Context attribute to find both the payload element and the WP
 * subclass to load. It then drives that SimpleProtocol through init, setResponseXML,
 * parsingHeader, parsingReply, parsingPayload and postEvent, in that order. getElement and
 * hasChildren are the static lookup helpers used at each step.
 */
package kr.co.jalrelin.webrtclib.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.jalrelin.lib.common.util.DataWrapper;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.Const;
import kr.co.jalrelin.webrtclib.protocol.parser.WP;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Work runs on the thread of the Looper given to the constructor, so parsing and every protocol
 * callback happen there.
 */
public class XmlProtocolHandler extends Handler {
    private static final String logTag = "WAiV_Protocol, " + XmlProtocolHandler.class.getSimpleName() + ", ";
    /**
     * The fully qualified name of WP is the prefix for protocol class names; the Header's Context
     * value is appended to it.
     */
    private static final String wpClassName = WP.class.getName();    // 프로토콜 클래스 패키지 및 클래스명
    private static final String wpSimpleName = WP.class.getSimpleName();

    /**
     * Only checked for null in handleMessage; inside procXmlParsing a local String named context
     * shadows this field.
     */
    private Context context;

    public XmlProtocolHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    private boolean procXmlParsing(Intent intent) {

        if (intent == null) {
            LogUtil.error("procXmlParsing, intent is null");
            return false;
        }

        // The Intent carries only an integer key into DataWrapper, not the XML itself; -1 is the
        // default when the extra is absent.
        int xmlDataKey = intent.getIntExtra("xmlDataKey", -1);
        if (xmlDataKey == -1) {
            LogUtil.error(logTag + "procXmlParsing, XML data not found.");
            return false;
        }

        Object xmlData = DataWrapper.getInstance().getData(xmlDataKey);
        // The stored object must be a String.
        String xml = (String) xmlData;
        LogUtil.info("WAiV_Protocol, xml, Response: " + xml);

        // Removes tabs, line feeds and carriage returns so that indentation made of them does not
        // become text nodes between tags; spaces are kept. The stripped text is also what
        // setResponseXML receives.
        String strXml = xml.replace("\n", "").replace("\r", "").replace("\t", "");
        Document doc = null;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // When the parser supports this feature, a document containing a DOCTYPE
                    // declaration fails to parse; when it does not, the exception is ignored and
                    // parsing goes on.
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // Parser does not support the feature
                }
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputStream is = new ByteArrayInputStream(strXml.getBytes("utf-8"));

                doc = builder.parse(is);
                doc.getDocumentElement().normalize();

                // The message element's name becomes procType and is handed to init. A message
                // wrapped in <UcBody> is classified by its own element, the wrapper's first child.
                Node elMessage = doc.getDocumentElement();
                // getElementsByTagName("*") lists all descendant elements in document order, so
                // item(0) is the root's first child element. For example,
                // <UcBody><Foo>…</Foo></UcBody> gives procType "Foo", while any other root gives
                // the root's own name.
                NodeList wrapped = doc.getDocumentElement().getElementsByTagName("*");
                if ("UcBody".equals(elMessage.getNodeName()) && wrapped.getLength() > 0) {
                    elMessage = wrapped.item(0);
                }
                String procType = elMessage.getNodeName();
                LogUtil.info(logTag + "procType: " + procType);

                // Header element
                Element elHeader = getElement(doc, "Header");
                // A missing or empty Header is the only check here that stops parsing, because the
                // Context attribute is read from it below.
                if (!hasChildren(elHeader)) {
                    LogUtil.error(logTag + "procXmlParsing, The 'Header' element does not have any children.");
                    return false;
                }

                // Reply element
                Element elReply = getElement(doc, "Reply");
                // A missing or empty Reply is only logged, so parsingReply may receive null.
                if (!hasChildren(elReply)) {
                    LogUtil.error(logTag + "procXmlParsing, The 'Reply' element does not have any children.");
                }

                // Payload element
                String context = elHeader.getAttribute("Context");
                Element elPayload = getElement(doc, "Payload");
                if (!hasChildren(elPayload)) {
                    LogUtil.error(logTag + "procXmlParsing, The 'Payload' element does not have any children.");
                }

                // context element
                Element elContext = getElement(doc, context);
                if (!hasChildren(elContext)) {
                    LogUtil.error(logTag + "procXmlParsing, The '" + context + "' element does not have any children.");
                }

                // 프로토콜별 클래스 생성
                String sProtocolClassName = wpClassName + context;
                // Loads the class through this class's loader and needs a public no-argument
                // constructor. For example, Context="Call" loads WP's full name followed by
                // "Call". A missing class, a failing constructor or a failed cast is caught below
                // and logged.
                Object objProtocol = XmlProtocolHandler.class.getClassLoader().loadClass(sProtocolClassName).getConstructor().newInstance();

                // 파싱
                LogUtil.info(logTag + "procXmlParsing, >>>>>>> 1. parsing - " + context + " - init <<<<<<<");
                SimpleProtocol protocol = (SimpleProtocol) objProtocol;
                protocol.init(procType);
                protocol.setResponseXML(strXml);

                LogUtil.info(logTag + "procXmlParsing, >>>>>>> 2. parsing - " + context + " - header <<<<<<<");
                protocol.parsingHeader(elHeader);

                LogUtil.info(logTag + "procXmlParsing, >>>>>>> 3. parsing - " + context + " - Reply <<<<<<<");
                protocol.parsingReply(elReply);

                LogUtil.info(logTag + "procXmlParsing, >>>>>>> 4. parsing - " + context + " - Payload <<<<<<<");
                // Receives the element named by Context, not the Payload element; that element may
                // be null, since its check above only logs.
                protocol.parsingPayload(elContext);

                LogUtil.info(logTag + "procXmlParsing, >>>>>>> 5. parsing - " + context + " - postEvent <<<<<<<");
                protocol.postEvent();

            } catch (Exception e) {
                LogUtil.error(logTag + "procXmlParsing, exception: " + e.toString(), e);
            }

        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        if (context == null) {
            LogUtil.error(logTag + "handleMessage, mContext is null");
            return;
        }
        // msg.obj is expected to hold the Intent; a null obj stops here.
        Intent mIntent = (Intent) msg.obj;
        if (mIntent == null) {
            LogUtil.error(logTag + "handleMessage, mIntent is null");
            return;
        }

        String action = mIntent.getAction();
        if (TextUtils.isEmpty(action)) {
            LogUtil.error(logTag + "handleMessage, action is empty");
            return;
        }

        LogUtil.info(logTag + "handleMessage, action: " + action);
        // Actions other than XML_PARSING are logged and otherwise ignored.
        switch (action) {
            case Const.Action.XML_PARSING:
                procXmlParsing(mIntent);
                break;
        }

    }

    /**
     * Returns the first element with this tag name anywhere in the document, in document order, or
     * null after logging when the document or name is empty or no such element exists.
     */
    public static Element getElement(Document doc, String tagName) {

        if (doc  == null) {
            LogUtil.error(logTag + "getElement, doc is empty");
            return null;
        }

        if (TextUtils.isEmpty(tagName)) {
            LogUtil.error(logTag + "getElement, tagName is empty");
            return null;
        }

        NodeList nodeList = doc.getElementsByTagName(tagName);
        if (nodeList == null || nodeList.getLength() == 0) {
            LogUtil.error(logTag + "getElement, The '" + tagName + "' element was not found. - nodeList is null or nodeList length is zero");
            return null;
        }

        Node n = nodeList.item(0);
        if (n == null) {
            LogUtil.error(logTag + "getElement, The '" + tagName + "' element was not found. - node is null");
            return null;
        }

        if (!(n instanceof Element)) {
            LogUtil.error(logTag + "getElement, The '" + tagName + "' is not element.");
            return null;
        }

        LogUtil.info(logTag + "getElement, element name: " + n.getNodeName());

        return ((Element)n);
    }

    /**
     * True when the element has at least one child node of any kind, including a text node; false
     * for null.
     */
    public static boolean hasChildren(Element element) {
        if (element == null) {
            return false;
        }

        NodeList childNodes = element.getChildNodes();
        if (childNodes == null) {
            return false;
        }

        NodeList nodeList = element.getChildNodes();
        if (nodeList == null || nodeList.getLength() == 0) {
            return false;
        }

        return true;
    }
}
