package kr.co.jalrelin.webrtclib.protocol.parser.base;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import kr.co.jalrelin.webrtclib.protocol.element.ElementHeader;
import kr.co.jalrelin.webrtclib.protocol.element.ElementReply;
import kr.co.jalrelin.webrtclib.protocol.element.impl.SimpleElement;

import org.w3c.dom.Element;

/**
 * 베이스 통신 프로토콜
 */
public abstract class SimpleProtocol {

    public static final String WP_TAG = "WAiV_Protocol, ";


    /*
        +--Header부
        |--Payload부
        +--ReplyPayload부
     */

    /**
     * Header부(맨 처음에 위치하는 공통 부분)
     */
    protected ElementHeader elementHeader;

    /**
     * Payload부
     */
    protected SimpleElement simpleElement;

    /**
     * 응답 Reply부
     */
    protected ElementReply elementReply;

    /**
     * Payload XML Data
     */
    protected String requestXML;

    protected String requestInvokeId;

    /**
     * 신호 프로토콜명
     */
    private String name;

    /**
     * 신호 프로토콜의 응답 & 이벤트 분류명
     */
    private String procType;

    /**
     * responseXML data
     */
    protected String responseXML;

    /**
     * 생성자
     */
    public SimpleProtocol() {
        /* nothing */
    }

    /**
     * 생성자(copy)
     *
     * @param simpleProtocol 원본 데이터
     */
    public SimpleProtocol(SimpleProtocol simpleProtocol) {
        // A null source yields empty strings and fresh header and reply objects, so getters on the
        // copy never see null for these fields.
        if (simpleProtocol == null) {
            this.requestXML = "";
            this.responseXML = "";
            this.elementHeader = new ElementHeader();
            this.elementReply = new ElementReply();
            this.procType = "";
            this.name = "";
        } else {
            // Strings are shared as they are; requestInvokeId and simpleElement are not carried
            // over and stay at their defaults.
            this.requestXML = simpleProtocol.requestXML;
            this.responseXML = simpleProtocol.responseXML;
            // Header and reply go through their copy constructors so the two protocols do not
            // share them; a missing one becomes a new empty instance.
            if (simpleProtocol.elementHeader == null) {
                this.elementHeader = new ElementHeader();
            } else {
                this.elementHeader = new ElementHeader(simpleProtocol.elementHeader);
            }
            if (simpleProtocol.elementReply == null) {
                this.elementReply = new ElementReply();
            } else {
                this.elementReply = new ElementReply(simpleProtocol.elementReply);
            }
            this.procType = simpleProtocol.procType;
            this.name = simpleProtocol.name;
        }
    }

    /**
     * Element Header 획득
     *
     * @return Instance
     */
    public ElementHeader getElementHeader() {
        // Created lazily so callers always get a non-null header.
        if (this.elementHeader == null) {
            this.elementHeader = new ElementHeader();
        }
        return this.elementHeader;
    }

    /**
     * Element Reply 획득
     *
     * @return Instance
     */
    public ElementReply getElementReply() {
        if (this.elementReply == null) {
            this.elementReply = new ElementReply();
        }
        return this.elementReply;
    }

    /**
     * get Element
     *
     * @return Element
     */
    public abstract Object getElement();

    /**
     * get Mapped Data
     *
     * @param m   map
     * @param key key string
     * @return value
     */
    protected String getMapData(Map m, String key) {
        // A null map, an empty key and a missing or empty value all return "". A stored value that
        // is not a String fails the cast.
        if (m == null) return "";

        if (TextUtils.isEmpty(key)) return "";
        String value = (String) m.get(key);
        if (TextUtils.isEmpty(value)) return "";
        else return value;
    }

    /**
     * 신호 프로토콜명
     *
     * @return 신호 프로토콜명
     */
    public String getName() {
        // A null name is turned into "" on first read.
        if (TextUtils.isEmpty(name)) {
            this.name = "";
        }
        return this.name;
    }

    /**
     * 신호 프로토콜의 분류 획득
     *
     * @return 프로토콜분류명
     */
    public String getProcType() {
        // May be null until init or setProcType is called.
        return this.procType;
    }

    /**
     * Request Invoke ID 획득
     *
     * @return Request Invoke ID
     */
    public String getRequestInvokeId() {
        return this.requestInvokeId;
    }

    /**
     * Request XML Data 획득
     *
     * @return Request XML Data
     */
    public String getRequestXML() {
        return this.requestXML;
    }

    /**
     * Response XML Data 획득
     *
     * @return Response XML Data
     */
    public String getResponseXML() {
        // Null becomes "", so callers can use the result without a null check.
        if (TextUtils.isEmpty(this.responseXML)) {
            this.responseXML = "";
        }
        return this.responseXML;
    }

    /**
     * 초기화
     *
     * @param procType 프로토콜분류명
     */
    public void init(String procType) {
        this.procType = procType;
    }

    /**
     * 이벤트 발신 실행
     */
    public abstract void postEvent();

    /**
     * 이벤트 메시지인가
     *
     * @return true:이벤트 메시지, false:이벤트 아닌 메시지
     */
    public boolean isEventMessage() {
        // TextUtils.equals accepts null, so an unset procType counts as neither an event nor a
        // response.
        if (TextUtils.equals(this.procType, "EventMessage")) {
            return true;
        }
        return false;
    }

    /**
     * 응답 메시지인가
     *
     * @return true:응답 메시지, false:응답 아닌 메시지
     */
    public boolean isResponseMessage() {
        if (TextUtils.equals(this.procType, "ResponseMessage")) {
            return true;
        }
        return false;
    }


    /**
     * xml string -> data
     *
     * @param tagElementHeader Header XML parsing
     * @return parsing 결과
     */
    public boolean parsingHeader(Element tagElementHeader) {
        // The previous header is replaced before parsing, so its data is lost even if parsing
        // fails.
        this.elementHeader = new ElementHeader();

        return this.elementHeader.parsing(tagElementHeader);
    }

    /**
     * xml string -> data
     *
     * @param tagPayload Payload XML parsing
     * @return parsing 결과
     */
    public abstract boolean parsingPayload(Element tagPayload);

    /**
     * xml string -> data
     *
     * @param tagElementReply Reply XML parsing
     * @return parsing 결과, 응답 메시지가 아니면 true
     */
    public boolean parsingReply(Element tagElementReply) {
        // Only response messages carry a Reply part. procType must be set before this call;
        // otherwise parsing is skipped, the old reply is kept and true is returned.
        if (TextUtils.equals(this.procType, "ResponseMessage")) {
            this.elementReply = new ElementReply();

            return this.elementReply.parsing(tagElementReply);
        }
        return true;
    }

    /**
     * Request XML Data make
     *
     * @param context  context
     * @param soapData 신호처리실행 완료시 응답받을 데이터
     * @return request xml data
     */
    public abstract String makeRequest(Context context, String soapData, HashMap<String, Object> param);

    /**
     * 신호 프로토콜명
     *
     * @param name 신호 프로토콜명
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 신호 프로토콜의 분류 세팅
     *
     * @param procType 프로토콜분류명
     */
    public void setProcType(String procType) {
        this.procType = procType;
    }

    /**
     * Response XML Data 세팅
     *
     * @param responseXML Response XML Data
     */
    public void setResponseXML(String responseXML) {
        this.responseXML = responseXML;
    }

    /**
     * Element 세팅
     *
     * @param simpleElement Payload부
     */
    public void setSimpleElement(SimpleElement simpleElement) {
        this.simpleElement = simpleElement;
    }

}
