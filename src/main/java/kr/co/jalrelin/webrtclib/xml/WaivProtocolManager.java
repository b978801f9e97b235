/*
 * Sends chat and roster request XML to the server and hands received XML to a background handler
 * for parsing, through a single shared instance. Outgoing requests go from requestChat or
 * requestRoster into sendRequest, which passes the protocol's request XML, the current user's id
 * and a service name to Waiv.requestXmlMessage. Incoming XML goes through parseXml, which stores
 * the text in DataWrapper and puts only the returned int key into an Intent. sendParsingIntent
 * then queues that Intent on the handler from WaivService, so parsing happens later on the
 * handler's thread and the result code reports only whether it was queued. The public XML
 * constants hold complete documents in the response and event shapes that parseXml receives.
 */
package kr.co.jalrelin.webrtclib.xml;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import kr.co.jalrelin.lib.common.util.DataWrapper;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.Const;
import kr.co.jalrelin.webrtclib.Waiv;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;
import kr.co.jalrelin.webrtclib.service.WaivService;

/**
  * 프로토콜 manager
  *
 */
public class WaivProtocolManager {
    /**
     * Prefix for every log line written here except the request log in sendRequest; it evaluates
     * to the protocol tag, the simple class name and a trailing comma and space, so messages read
     * as "tag, class, step, detail".
     */
    private static final String logTag = "WAiV_Protocol" + ", " + WaivProtocolManager.class.getSimpleName() + ", ";
    /**
     * volatile makes sure a thread that sees a non-null reference also sees a fully built object,
     * which the unsynchronized first check in getInstance relies on.
     */
    private static volatile WaivProtocolManager instance = null;

    /**
     * manager 생성자
     */
    private WaivProtocolManager() {}

    /**
     * manager instance 생성
     * @return WaivProtocolManager
     */
    public static WaivProtocolManager getInstance() {
        // The first check skips locking on every call once the instance exists, so the usual path
        // costs only a volatile read.
        if (instance == null) {
            // Locking on the class object serializes the threads that found no instance, so only
            // one of them can build it.
            synchronized (WaivProtocolManager.class) {
                // This second check is required because another thread may have created the
                // instance while this one waited for the lock; without it two instances could be
                // built and one overwritten.
                if (instance == null) {
                    // The constructor is private and has an empty body, so this is the only place
                    // an instance is made and construction cannot fail.
                    instance = new WaivProtocolManager();
                }
            }
        }

        // Every caller gets the same object; the manager keeps no per-instance state, so sharing
        // it across threads only shares the log tag.
        return instance;
    }


    /**
     * 전송할 로스터 프로토콜이 있으면 전송한다.
     * @param context application context object
     * @param simpleProtocol SimpleProtocol
     */
    public void requestRoster(Context context, SimpleProtocol simpleProtocol) {
        // Same as sendRequest with the service name fixed to "roster"; a null protocol is logged
        // and ignored there.
        sendRequest(context, simpleProtocol, "roster");
    }

    /**
     * 전송할 프로토콜이 있으면 전송한다.
     * @param context application context object
     * @param simpleProtocol SimpleProtocol
     * @param serviceName "chat" / "roster"
     */
    public void sendRequest(Context context, SimpleProtocol simpleProtocol, String serviceName) {
        // A null protocol sends nothing and reports nothing to the caller beyond an error log,
        // because the method returns void.
        if (simpleProtocol == null) {
            LogUtil.error(logTag + "request, simpleProtocol is null");
            return;
        }

        // Logs the full request XML with only the protocol tag, not the class name; getRequestXML
        // is called again for the actual send, so both calls must return the same text for the log
        // to match what goes out.
        LogUtil.info("WAiV_Protocol" + ", xml, Request: " + simpleProtocol.getRequestXML());
        // The sender id comes from Waiv.getUserId with the given context on each call, not from a
        // cached value, and serviceName routes the message, "chat" from requestChat and "roster"
        // from requestRoster.
        Waiv.requestXmlMessage(Waiv.getUserId(context), simpleProtocol.getRequestXML(), serviceName);
    }

    /**
     * 전송할 채팅 프로토콜이 있으면 전송한다.
     * @param context application context object
     * @param simpleProtocol SimpleProtocol
     */
    public void requestChat(Context context, SimpleProtocol simpleProtocol) {
        // Same as sendRequest with the service name fixed to "chat".
        sendRequest(context, simpleProtocol, "chat");
    }

    /**
     * 응답받은 xml을 parsing한다.
     * @param xmlData parsing할 xml
     * @return 에러 코드
     */
    public int parseXml(String xmlData) {
        // The whole incoming document is logged before anything else, so a parse that later fails
        // can still be traced to its input.
        LogUtil.info(logTag + "parsing, call, xml: " + xmlData);

        // Anything thrown while storing the text, building the Intent or queueing it becomes an
        // error code instead of reaching the caller.
        try {
            // The XML text is stored in the DataWrapper singleton and only the returned int key
            // moves on, so the Intent carries an int instead of the document itself.
            int xmlKey = DataWrapper.getInstance().putData(xmlData);
            // The action constant lets the handler's code tell this message apart from other
            // Intents it may receive.
            Intent intent = new Intent(Const.Action.XML_PARSING);
            // The receiving side must read the extra under this exact name, "xmlDataKey", to get
            // the key and fetch the text back from DataWrapper.
            intent.putExtra("xmlDataKey", xmlKey);

            // The code that comes back is SUCCESS once the message is queued; it does not mean the
            // XML was parsed, because parsing runs later on the handler's thread.
            int resultCode = sendParsingIntent(intent);
            LogUtil.info(logTag + "parsing, resultCode: " + resultCode);

            // Returns SUCCESS, COMMON_INTENT_IS_NULL or COMMON_HANDLER_IS_NULL exactly as
            // sendParsingIntent produced them.
            return resultCode;
        } catch (Exception e) {
            LogUtil.error(logTag + "parsing, exception: " + e.toString(), e);
            // A single code covers every exception path, so the log line above is the only place
            // the exception type and stack trace remain.
            return Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
        }
    }


    /**
     * xml parsing message 전송
     * @param intent Intent
     * @return 성공이면 0, 실패면 오류값
     */
    private int sendParsingIntent(Intent intent) {
        // Guards against a null Intent so that msg.obj is never set to null; parseXml always
        // builds one, so this path is reached only by other callers.
        if (intent == null) {
            LogUtil.error(logTag + "sendMessage, intent is null");
            return Const.ResultCode.Error.COMMON_INTENT_IS_NULL;
        }

        // The handler is fetched from WaivService on every call rather than kept here, so a
        // handler replaced on the service side is picked up on the next parse.
        Handler procHandlerForXml = WaivService.getXmlHandler();
        // With no handler there is nowhere to queue the work, so the method returns
        // COMMON_HANDLER_IS_NULL and parseXml passes that code back unchanged.
        if (procHandlerForXml == null) {
            LogUtil.error(logTag + "sendMessage, procHandlerForXml is null");
            return Const.ResultCode.Error.COMMON_HANDLER_IS_NULL;
        }

        // obtainMessage takes a Message from Android's shared pool and sets this handler as its
        // target, which is why sendMessage below needs no further setup.
        Message msg = procHandlerForXml.obtainMessage();
        // The Intent is attached as the message's object, so the handler has to cast msg.obj back
        // to an Intent to read the action and the key extra.
        msg.obj = intent;
        // sendMessage only enqueues the message; the handler processes it on its own looper thread
        // after this method has returned.
        procHandlerForXml.sendMessage(msg);
        // Success is reported as soon as the message is queued, before any parsing has run.
        return Const.ResultCode.SUCCESS;
    }


    /**
     * Chat group information response: Context ucChatGroupInfo with verb get, ReplyCode 0 and
     * paging options TotalDataCount 2 and CurrentCount 1, then one ucChatGroup with its GroupUUID,
     * creation and modification times, NotiFlag 1, MultiUserFlag 0 and an empty Title, two
     * ucMembers and a moreData block with len 20, sortBy -1 and more N. In the Java source the
     * doubled backslash in the member ids leaves a single literal backslash followed by 40 in the
     * string.
     */
    public static final String groupInfoResponseXml =
            "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                "<ResponseMessage>" +
                    "<Header Context=\"ucChatGroupInfo\" Verb=\"get\" Noun=\"master\" Revision=\"1.0\">" +
                        "<InvokeId>android-3</InvokeId>" +
                        "<UserId>1001\\40corp.example@127.0.0.1/Mobile</UserId>" +
                        "<Timestamp>2015-07-30T11:45:24+09:00</Timestamp>" +
                        "</Header>" +
                    "<Reply>" +
                        "<ReplyCode>0</ReplyCode>" +
                        "<Option Name=\"TotalDataCount\">2</Option>" +
                        "<Option Name=\"CurrentCount\">1</Option>" +
                        "</Reply>" +
                    "<Payload>" +
                        "<ucChatGroupInfo>" +
                            "<ucChatGroup>" +
                                "<GroupUUID>R55b8ba9200000002</GroupUUID>" +
                                "<CreationDate>2015-07-29T11:35:46+09:00</CreationDate>" +
                                "<ModificationDate>2015-07-30T08:29:55+09:00</ModificationDate>" +
                                "<NotiFlag>1</NotiFlag>" +
                                "<MultiUserFlag>0</MultiUserFlag>" +
                                "<Title></Title>" +
                                "</ucChatGroup>" +
                            "<ucMembers>" +
                                "<ucUser>" +
                                    "<Id>1000\\40corp.example</Id>" +
                                    "</ucUser>" +
                                "<ucUser>" +
                                    "<Id>1001\\40corp.example</Id>" +
                                    "</ucUser>" +
                                "</ucMembers>" +
                            "<moreData>" +
                                "<uuid></uuid>" +
                                "<len>20</len>" +
                                "<sortBy>-1</sortBy>" +
                                "<includeHidden>0</includeHidden>" +
                                "<more>N</more>" +
                                "<userType>0</userType>" +
                                "</moreData>" +
                            "</ucChatGroupInfo>" +
                        "</Payload>" +
                    "</ResponseMessage>" +
                "</UcBody>";

    /**
     * Extended chat message response for Context ucChatMsgExt with verb post; the tab before xmlns
     * is ordinary whitespace between an element name and its attribute, so XML parsers read it the
     * same as a space. The Reply holds an empty Error element beside ReplyCode 0, and the payload
     * has one ucChat with Type 1, an InvokeDate and a Korean title, followed by two member ids.
     */
    public static final String chatMsgExtResponseXml =
                "<UcBody \txmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                        "<ResponseMessage>" +
                            "<Header Context=\"ucChatMsgExt\" Verb=\"post\" Noun=\"master\" Revision=\"1.0\">" +
                                "<InvokeId>35</InvokeId>" +
                                "<UserId>user3020@127.0.0.1/PC</UserId>" +
                                "<Timestamp>2019-01-29T06:24:14+09:00</Timestamp>" +
                            "</Header>" +
                            "<Reply>" +
                                "<ReplyCode>0</ReplyCode>" +
                                "<Error></Error>" +
                            "</Reply>" +
                            "<Payload>" +
                                "<ucChatMsgExt>" +
                                    "<ucChat>" +
                                        "<GroupUUID>R5c4ff18e00000001</GroupUUID>" +
                                        "<Type>1</Type>" +
                                        "<InvokeDate>2019-01-29T06:24:14+09:00</InvokeDate>" +
                                        "<Title>방이름</Title>" +
                                    "</ucChat>" +
                                    "<ucMembers>" +
                                        "<ucUser>" +
                                            "<Id>user3020@127.0.0.1</Id>" +
                                        "</ucUser>" +
                                        "<ucUser>" +
                                            "<Id>user3021@127.0.0.1</Id>" +
                                        "</ucUser>" +
                                    "</ucMembers>" +
                                "</ucChatMsgExt>" +
                            "</Payload>" +
                        "</ResponseMessage>" +
                    "</UcBody>";

    /**
     * Response to a member-in put for Context ucChatMemberIn: ReplyCode 0, then a ucChat holding
     * only GroupUUID and InvokeDate and a ucMembers list of three ids.
     */
    public static final String chatMemberInResponseXml =
            "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                            "<ResponseMessage>" +
                                "<Header Context=\"ucChatMemberIn\" Verb=\"put\" Noun=\"master\" Revision=\"1.0\">" +
                                    "<InvokeId>35</InvokeId>" +
                                    "<UserId>user3020@127.0.0.1/PC</UserId>" +
                                    "<Timestamp>2019-01-29T06:24:14+09:00</Timestamp>" +
                                "</Header>" +
                                "<Reply>" +
                                    "<ReplyCode>0</ReplyCode>" +
                                "</Reply>" +
                                "<Payload>" +
                                    "<ucChatMemberIn>" +
                                        "<ucChat>" +
                                            "<GroupUUID>R5be3b41d00000003</GroupUUID>" +
                                            "<InvokeDate>2019-01-31T00:47:08+09:00</InvokeDate>" +
                                        "</ucChat>" +
                                        "<ucMembers>" +
                                            "<ucUser>" +
                                                "<Id>member1@127.0.0.1</Id>" +
                                            "</ucUser>" +
                                            "<ucUser>" +
                                                "<Id>member2@127.0.0.1</Id>" +
                                            "</ucUser>" +
                                            "<ucUser>" +
                                                "<Id>member3@127.0.0.1</Id>" +
                                            "</ucUser>" +
                                        "</ucMembers>" +
                                    "</ucChatMemberIn>" +
                                 "</Payload>" +
                            "</ResponseMessage>" +
                        "</UcBody>";

    /**
     * Event form of ucChatMemberIn, sent as EventMessage with verb post and no Reply element. The
     * ucChat carries a message UUID, the group, a Korean invitation text and Type 2; a ucUser sits
     * outside any member list, and the member ids are split, two under ucMembers directly inside
     * ucChatMemberIn and one under om/ucMembers, so a parser has to tell the two ucMembers by
     * their parent. Together the two lists name the same three ids as the put response above.
     */
    public static final String chatMemberInEventXml =
                    "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                                "<EventMessage>" +
                                    "<Header Context=\"ucChatMemberIn\" Verb=\"post\" Noun=\"master\" Revision=\"1.0\">" +
                                        "<InvokeId>5c4ff21a-00000081</InvokeId>" +
                                        "<UserId>user3021@127.0.0.1/PC</UserId>" +
                                        "<Timestamp>2019-01-29T06:26:34+09:00</Timestamp>" +
                                    "</Header>" +
                                    "<Payload>" +
                                        "<ucChatMemberIn>" +
                                            "<ucChat>" +
                                                "<UUID>C5c4ff21a0000001f</UUID>" +
                                                "<GroupUUID>R5be3b41d00000003</GroupUUID>" +
                                                "<Message>n3020님이 n3021님을 채팅룸에 초대하였습니다.</Message>" +
                                                "<Type>2</Type>" +
                                                "<InvokeDate>2019-01-29T06:26:34+09:00</InvokeDate>" +
                                            "</ucChat>" +
                                            "<ucUser>" +
                                                "<Id>user3020</Id>" +
                                            "</ucUser>" +
                                           "<ucMembers>" +
                                                "<ucUser>" +
                                                "<Id>member1@127.0.0.1</Id>" +
                                                "</ucUser>" +
                                                "<ucUser>" +
                                                "<Id>member2@127.0.0.1</Id>" +
                                                "</ucUser>" +
                                            "</ucMembers>" +
                                            "<om>" +
                                                "<ucMembers>" +
                                                    "<ucUser>" +
                                                    "<Id>member3@127.0.0.1</Id>" +
                                                    "</ucUser>" +
                                                "</ucMembers>" +
                                            "</om>" +
                                    "</ucChatMemberIn>" +
                                 "</Payload>" +
                            "</EventMessage>" +
                        "</UcBody>";


    /**
     * Response to posting a chat message, Context ucChatMessage: ReplyCode 0 and a ucChat with the
     * message UUID, GroupUUID, Message text and Type 1, with no InvokeDate and no ucUser, unlike
     * the matching event below.
     */
    public static final String chatMessageResponseXml =
                    "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                                "<ResponseMessage>" +
                                    "<Header Context=\"ucChatMessage\" Verb=\"post\" Noun=\"master\" Revision=\"1.0\">" +
                                        "<InvokeId>5c524756-00000134</InvokeId>" +
                                        "<UserId>user3014@127.0.0.1/mobile</UserId>" +
                                        "<Timestamp>2019-01-31T00:54:46+09:00</Timestamp>" +
                                    "</Header>" +
                                    "<Reply>" +
                                        "<ReplyCode>0</ReplyCode>" +
                                    "</Reply>" +
                                    "<Payload>" +
                                        "<ucChatMessage>" +
                                            "<ucChat>" +
                                                "<UUID>C5be4dd9400000014</UUID>" +
                                                "<GroupUUID>R5be39c6b00000002</GroupUUID>" +
                                                "<Message>1111</Message>" +
                                                "<Type>1</Type>" +
                                            "</ucChat>" +
                                         "</ucChatMessage>" +
                                     "</Payload>" +
                                "</ResponseMessage>" +
                            "</UcBody>";

    /**
     * Event form of ucChatMessage: EventMessage with no Reply element, whose ucChat adds an
     * InvokeDate to UUID, group, text and Type 1, followed by a ucUser naming the sender.
     */
    public static final String chatMessageEventXml =
                    "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                                        "<EventMessage>" +
                                        "<Header Context=\"ucChatMessage\" Verb=\"post\" Noun=\"master\" Revision=\"1.0\">" +
                                        "<InvokeId>5c4ff18e-0000007b</InvokeId>" +
                                        "<UserId>user3020@127.0.0.1/PC</UserId>" +
                                        "<Timestamp>2019-01-29T06:24:14+09:00</Timestamp>" +
                                        "</Header>" +
                                        "<Payload>" +
                                        "<ucChatMessage>" +
                                        "<ucChat>" +
                                        "<UUID>C5c4ff18e0000001d</UUID>" +
                                        "<GroupUUID>R5c4ff18e00000001</GroupUUID>" +
                                        "<Message>TEST</Message>" +
                                        "<Type>1</Type>" +
                                        "<InvokeDate>2019-01-29T06:24:14+09:00</InvokeDate>" +
                                        "</ucChat>" +
                                        "<ucUser>" +
                                        "<Id>user3020@127.0.0.1</Id>" +
                                        "</ucUser>" +
                                        "</ucChatMessage>" +
                                        "</Payload>" +
                                        "</EventMessage>" +
                                        "</UcBody>";

    /**
     * Response to a file send, Context ucChatSendFile with verb put, made only of Header and Reply
     * with ReplyCode 0; there is no Payload element, so code reading it has to cope with that
     * element being absent.
     */
    public static final String chatSendFileResponseXml =
                    "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                            "<ResponseMessage>" +
                                "<Header Context=\"ucChatSendFile\" Verb=\"put\" Noun=\"master\" Revision=\"1.0\">" +
                                    "<InvokeId>5c52495a-00000136</InvokeId>" +
                                    "<UserId>user3014@127.0.0.1/mobile</UserId>" +
                                    "<Timestamp>2019-01-31T01:03:22+09:00</Timestamp>" +
                                "</Header>" +
                                "<Reply>" +
                                    "<ReplyCode>0</ReplyCode>" +
                                "</Reply>" +
                            "</ResponseMessage>" +
                        "</UcBody>";

    /**
     * Event form of ucChatSendFile with verb post and the same InvokeId as the response above. Its
     * ucChat has an empty Message and Type 4, followed by the sender's ucUser and a ucFileInfo
     * giving FileURI, the original FileName and FileSize 1604136.
     */
    public static final String chatSendFileEventXml =
                    "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                    "<EventMessage>" +
                    "<Header Context=\"ucChatSendFile\" Verb=\"post\" Noun=\"master\" Revision=\"1.0\">" +
                    "<InvokeId>5c52495a-00000136</InvokeId>" +
                    "<UserId>user3014@127.0.0.1/mobile</UserId>" +
                    "<Timestamp>2019-01-31T01:03:22+09:00</Timestamp>" +
                    "</Header>" +
                    "<Payload>" +
                    "<ucChatSendFile>" +
                    "<ucChat>" +
                    "<UUID>C5c52495a00000057</UUID>" +
                    "<GroupUUID>R5be39c6b00000002</GroupUUID>" +
                    "<Message></Message>" +
                    "<Type>4</Type>" +
                    "<InvokeDate>2019-01-31T01:03:22+09:00</InvokeDate>" +
                    "</ucChat>" +
                    "<ucUser>" +
                    "<Id>user3014@127.0.0.1</Id>" +
                    "</ucUser>" +
                    "<ucFileInfo>" +
                    "<FileURI>user3014_201901ce813683a396da28a1.png</FileURI>" +
                    "<FileName>IMG-0131100119553.png</FileName>" +
                    "<FileSize>1604136</FileSize>" +
                    "</ucFileInfo>" +
                    "</ucChatSendFile>" +
                    "</Payload>" +
                    "</EventMessage>" +
                    "</UcBody>";

    /**
     * First of three pages of saved messages for Context ucChatSavedMessage with verb get:
     * TotalDataCount 3 and CurrentCount 1, one ucChatInfo holding a Type 2 invitation ucChat plus
     * its ucUser, and a moreData block with len 20 and more N. The three pages together show one
     * message per page, counted 1, 2 and 3 out of 3.
     */
    public static final String savedMessageFirstPageXml =
                        "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                                    "<ResponseMessage>" +
                                        "<Header Context=\"ucChatSavedMessage\" Verb=\"get\" Noun=\"master\" Revision=\"1.0\">" +
                                            "<InvokeId>0</InvokeId>" +
                                            "<UserId>user3014@127.0.0.1/mobile</UserId>" +
                                            "<Timestamp>2019-01-31T00:54:43+09:00</Timestamp>" +
                                        "</Header>" +
                                        "<Reply>" +
                                            "<ReplyCode>0</ReplyCode>" +
                                            "<Option Name=\"TotalDataCount\">3</Option>" +
                                            "<Option Name=\"CurrentCount\">1</Option>" +
                                        "</Reply>" +
                                        "<Payload>" +
                                            "<ucChatSavedMessage>" +
                                                "<ucChatInfos>" +
                                                    "<ucChatInfo>" +
                                                        "<ucChat>" +
                                                            "<UUID>C5c52458c00000054</UUID>" +
                                                            "<GroupUUID>R5c52433400000008</GroupUUID>" +
                                                            "<Message>n3014님이 n3016>님을 채팅룸에 초대하였습니다.</Message>" +
                                                            "<Type>2</Type>" +
                                                            "<InvokeDate>2019-01-31T00:47:08+09:00</InvokeDate>" +
                                                        "</ucChat>" +
                                                        "<ucUser>" +
                                                            "<Id>user3014@127.0.0.1</Id>" +
                                                        "</ucUser>" +
                                                    "</ucChatInfo>" +
                                                "</ucChatInfos>" +
                                                "<moreData>" +
                                                    "<uuid></uuid>" +
                                                    "<len>20</len>" +
                                                    "<sortBy>-1</sortBy>" +
                                                    "<includeHidden>0</includeHidden>" +
                                                    "<more>N</more>" +
                                                    "<userType>0</userType>" +
                                                "</moreData>" +
                                            "</ucChatSavedMessage>" +
                                        "</Payload>" +
                                   "</ResponseMessage>" +
                                "</UcBody>";

    /**
     * Second saved-message page: same header and moreData as the first, CurrentCount 2 of 3, and
     * one ucChatInfo with a Type 1 text message in the same GroupUUID.
     */
    public static final String savedMessageSecondPageXml =
                                    "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                                            "<ResponseMessage>" +
                                                "<Header Context=\"ucChatSavedMessage\" Verb=\"get\" Noun=\"master\" Revision=\"1.0\">" +
                                                    "<InvokeId>0</InvokeId>" +
                                                    "<UserId>user3014@127.0.0.1/mobile</UserId>" +
                                                    "<Timestamp>2019-01-31T00:54:43+09:00</Timestamp>" +
                                                "</Header>" +
                                                "<Reply>" +
                                                    "<ReplyCode>0</ReplyCode>" +
                                                    "<Option Name=\"TotalDataCount\">3</Option>" +
                                                    "<Option Name=\"CurrentCount\">2</Option>" +
                                                "</Reply>" +
                                                "<Payload>" +
                                                    "<ucChatSavedMessage>" +
                                                        "<ucChatInfos>" +
                                                            "<ucChatInfo>" +
                                                                "<ucChat>" +
                                                                    "<UUID>C5c52433400000053</UUID>" +
                                                                    "<GroupUUID>R5c52433400000008</GroupUUID>" +
                                                                    "<Message>Shhz</Message>" +
                                                                    "<Type>1</Type>" +
                                                                    "<InvokeDate>2019-01-31T00:37:08+09:00</InvokeDate>" +
                                                                "</ucChat>" +
                                                                "<ucUser>" +
                                                                    "<Id>user3014@127.0.0.1</Id>" +
                                                                "</ucUser>" +
                                                            "</ucChatInfo>" +
                                                        "</ucChatInfos>" +
                                                        "<moreData>" +
                                                            "<uuid></uuid>" +
                                                            "<len>20</len>" +
                                                            "<sortBy>-1</sortBy>" +
                                                            "<includeHidden>0</includeHidden>" +
                                                            "<more>N</more>" +
                                                            "<userType>0</userType>" +
                                                        "</moreData>" +
                                                    "</ucChatSavedMessage>" +
                                                "</Payload>" +
                                            "</ResponseMessage>" +
                                        "</UcBody>";

    /**
     * Third saved-message page, CurrentCount 3 of 3. Its ucChat also carries CheckRead 1 and
     * UnreadCount 0, fields the other two pages leave out, and its ucUser id has no host part, so
     * readers of these fields must handle them being present or missing.
     */
    public static final String savedMessageThirdPageXml =
                                    "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                                                "<ResponseMessage>" +
                                                    "<Header Context=\"ucChatSavedMessage\" Verb=\"get\" Noun=\"master\" Revision=\"1.0\">" +
                                                        "<InvokeId>0</InvokeId>" +
                                                        "<UserId>user3014@127.0.0.1/mobile</UserId>" +
                                                        "<Timestamp>2019-01-31T00:54:43+09:00</Timestamp>" +
                                                    "</Header>" +
                                                    "<Reply>" +
                                                        "<ReplyCode>0</ReplyCode>" +
                                                        "<Option Name=\"TotalDataCount\">3</Option>" +
                                                        "<Option Name=\"CurrentCount\">3</Option>" +
                                                    "</Reply>" +
                                                    "<Payload>" +
                                                        "<ucChatSavedMessage>" +
                                                            "<ucChatInfos>" +
                                                                "<ucChatInfo>" +
                                                                    "<ucChat>" +
                                                                        "<UUID>C5c52433400000052</UUID>" +
                                                                        "<GroupUUID>R5c52433400000008</GroupUUID>" +
                                                                        "<Message>n3014님이 n3017>님을 채팅룸에 초대하였습니다.</Message>" +
                                                                        "<Type>2</Type>" +
                                                                        "<CheckRead>1</CheckRead>" +
                                                                        "<UnreadCount>0</UnreadCount>" +
                                                                        "<InvokeDate>2019-01-31T00:37:08+09:00</InvokeDate>" +
                                                                    "</ucChat>" +
                                                                    "<ucUser>" +
                                                                        "<Id>user3014</Id>" +
                                                                    "</ucUser>" +
                                                                "</ucChatInfo>" +
                                                            "</ucChatInfos>" +
                                                            "<moreData>" +
                                                                "<uuid></uuid>" +
                                                                "<len>20</len>" +
                                                                "<sortBy>-1</sortBy>" +
                                                                "<includeHidden>0</includeHidden>" +
                                                                "<more>N</more>" +
                                                                "<userType>0</userType>" +
                                                            "</moreData>" +
                                                        "</ucChatSavedMessage>" +
                                                     "</Payload>" +
                                                "</ResponseMessage>" +
                                            "</UcBody>";

    /**
     * Notification flag response for Context ucChatGroupNoti with verb put. Its Header lists
     * attributes in a different order, which XML ignores, and adds UserLoginId and UserOrganizerId
     * beside UserId; the payload's NotiFlags holds one FlagInfo with a UUID and IsFlag 1.
     */
    public static final String chatGroupNotiXml =
            "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">"+
                    "<ResponseMessage>"+
                        "<Header Verb=\"put\" Noun=\"master\" Context=\"ucChatGroupNoti\" Revision=\"1.0\">"+
                            "<InvokeId>android-19</InvokeId>"+
                            "<UserLoginId>user3021@127.0.0.1/Mobile</UserLoginId>"+
                            "<UserId>user3021</UserId>"+ "<UserOrganizerId>1.2</UserOrganizerId>"+
                            "<Timestamp>2019-01-21T07:43:06+09:00</Timestamp>"+
                        "</Header>"+
                        "<Reply>"+
                        "<ReplyCode>0</ReplyCode>"+
                        "</Reply>"+
                        "<Payload>"+ "<ucChatGroupNoti>"+
                        "<NotiFlags>"+
                        "<FlagInfo>"+
                        "<UUID>R5c0dccda00000004</UUID>"+
                        "<IsFlag>1</IsFlag>"+
                        "</FlagInfo>"+
                        "</NotiFlags>"+
                        "</ucChatGroupNoti>"+
                        "</Payload>"+
                        "</ResponseMessage>"+
                    "</UcBody>";

    /**
     * Room title change response, Context ucChatRoomTitleChange with verb put, using the extended
     * header with UserLoginId and UserOrganizerId; like the file send response it has only Header
     * and Reply with ReplyCode 0 and no Payload.
     */
    public static final String roomTitleChangeResponseXml =
                    "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                            "<ResponseMessage>" +
                                "<Header Verb=\"put\" Noun=\"master\" Context=\"ucChatRoomTitleChange\" Revision=\"1.0\">" +
                                "<InvokeId>android-37</InvokeId>" +
                                "<UserLoginId>user3021@127.0.0.1/Mobile</UserLoginId>" +
                                "<UserId>user3021</UserId>" +
                                "<UserOrganizerId>1.2</UserOrganizerId>" +
                                "<Timestamp>2019-01-21T09:03:27+09:00</Timestamp>" +
                                "</Header>" +
                                "<Reply>" +
                                "<ReplyCode>0</ReplyCode>" +
                                "</Reply>" +
                            "</ResponseMessage>" +
                        "</UcBody>";

    /**
     * Event form of ucChatRoomTitleChange. Unlike the other events here it uses verb put instead
     * of post, and its payload is a ucChat holding only the GroupUUID and the new Korean Title.
     */
    public static final String roomTitleChangeEventXml =
            "<UcBody xmlns=\"http://www.company.example/uc/schema/cmuc\">" +
                        "<EventMessage>" +
                            "<Header Verb=\"put\" Noun=\"master\" Context=\"ucChatRoomTitleChange\" Revision=\"1.0\">" +
                            "<InvokeId>5c458adf-000005b1</InvokeId>" +
                            "<UserLoginId>user3021@127.0.0.1/Mobile</UserLoginId>" +
                            "<UserId>user3021</UserId>" +
                            "<UserOrganizerId>1.2</UserOrganizerId>" +
                            "<Timestamp>2019-01-21T09:03:27+09:00</Timestamp>" +
                            "</Header>" +
                            "<Payload>" +
                            "<ucChatRoomTitleChange>" +
                            "<ucChat>" +
                            "<GroupUUID>R5c0dccda00000004</GroupUUID>" +
                            "<Title>채팅방 이름 변경</Title>" +
                            "</ucChat>" +
                            "</ucChatRoomTitleChange>" +
                            "</Payload>" +
                        "</EventMessage>" +
                    "</UcBody>";
}
