/*
 * Runs commands for a browser-hosted calling page: each Message on this handler's looper carries
 * an Intent whose action picks one method, and that method turns the Intent's extras into a
 * javascript: URL calling an nxWebApi function inside one WebView. INIT must come first, because
 * it creates the WebView and loads the local page that every later command talks to. The load
 * callbacks share the loading, pageStarted and pageFinished flags and post LibInit events on the
 * bus to report Started, then Success or Failed. All text put into a script call goes through
 * jsQuote, so extra values are embedded as escaped string literals.
 */
package kr.co.jalrelin.webrtclib.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.Const;
import kr.co.jalrelin.webrtclib.common.data.EventData;
import kr.co.jalrelin.webrtclib.common.event.WaivEvent;

/**
 * Handler subclass, so every command runs one at a time on the looper passed in, and WebView calls
 * are made on the thread that created it.
 */
public class ProcHandler extends Handler {

    private static final String TAG = "ProcHandler, ";


    // Local
    private Context           context;
    /**
     * Set true by the first onPageStarted and false by a main-frame load error; onPageFinished
     * reports success only while it is still true.
     */
    private boolean           loading;
    /**
     * Latch so that only the first onPageStarted posts a Started event; only release() clears it.
     */
    private boolean           pageStarted;
    /**
     * Latch so that only the first onPageFinished can post a success event; only release() clears
     * it.
     */
    private boolean           pageFinished;
    /**
     * Null until an INIT message is handled; a command sent before that throws
     * NullPointerException inside its try block, is logged, and nothing reaches the page.
     */
    private WebView           webView;
    /**
     * Holds the Intent of the message being handled; each send method also gets it as a parameter.
     */
    private Intent            currentIntent;



    /**
     * The context is kept for building the WebView during INIT; if it is null, handleMessage drops
     * every message.
     */
    public ProcHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // 메시지 인텐트 추출
        if(null == context) {
            LogUtil.error(TAG + "handleMessage, mContext is null");
            return;
        }

        // msg.obj must be an Intent; any other object type throws ClassCastException here, outside
        // any try block.
        currentIntent = (Intent)msg.obj;

        if(null == currentIntent) {
            LogUtil.error(TAG + "handleMessage, mIntent is null");
            return;
        }

        // Messages with no action, or an empty one, are logged and dropped before dispatch.
        String action = currentIntent.getAction();

        if(TextUtils.isEmpty(action)) {
            LogUtil.error(TAG +"handleMessage, action is empty");
            return;
        }

        // LIB 메세지 처리
        LogUtil.info(TAG + "handleMessage, action: " + action);

        // The booleans returned by the send methods are only logged inside those methods; this
        // switch does not use them.
        switch(action) {

            case Const.Action.INIT:

                initWebView(context);

                break;

            case Const.Action.ALREADY_INIT:

                handleAlreadyInit();

                break;

            case Const.Action.LOGIN:

                sendLogin(currentIntent);

                break;

            case Const.Action.RELOGIN:

                sendRelogin();

                break;

            case Const.Action.LOGOUT:

                sendLogout();

                break;

            case Const.Action.ANSWER:

                sendAnswer();

                break;

            case Const.Action.DTMF:

                sendDtmf(currentIntent);

                break;

            case Const.Action.MAKE_CALL:

                sendMakeCall(currentIntent);

                break;

            case Const.Action.REMAKE_CALL:

                sendRemakeCall(currentIntent);

                break;

            case Const.Action.HOLD:

                sendHold();

                break;

            case Const.Action.RESUME:

                sendResume();

                break;

            case Const.Action.TRANSFER:

                sendTransfer(currentIntent);

                break;

            case Const.Action.MUTE:

                sendMute(currentIntent);

                break;

            case Const.Action.DND:

                sendDnd(currentIntent);

                break;

            case Const.Action.HANGUP:

                sendHangup();

                break;

            case Const.Action.CHANGE_CAMERA:

                sendChangeCamera();

                break;

            case Const.Action.SET_DTLS:

                sendSetDtls(currentIntent);

                break;

            case Const.Action.XML_REQUEST:

                sendXmlMessage(currentIntent);

                break;

            case Const.Action.CALL_MESSAGE:

                sendCallMessage(currentIntent);

                break;

            case Const.Action.REMOTE_AUDIO_STREAM_RESET:

                startDeviceChange();

                break;

            case Const.Action.REMOTE_AUDIO_STREAM_RESTORE:

                endDeviceChange();

                break;

            // Unknown actions are ignored; the only trace is the action logged above.
            default:

                break;
        }
    }


    // Login
    private boolean sendLogin(Intent currentIntent) {

        // Copies the login extras into a SipConfig, lets its validate() reject them when it
        // returns a negative number, then calls nxWebApi.Login with fourteen positional arguments.
        // The order in the script string is the contract with the page, so a new argument must be
        // placed in the same position on both sides.
        boolean retVal = false;

        if(null == currentIntent) {
            LogUtil.error(TAG + "procLogin, intent is null");
            return retVal;
        }

        // Login WEB 전송
        SipConfig sipConfig = new SipConfig();

        sipConfig.domain         = currentIntent.getStringExtra("sipRealm");
        sipConfig.url            = currentIntent.getStringExtra("sipServerUrl");
        // Missing extras fall back to one reconnect attempt and a 5000 gap; both are later sent as
        // quoted strings, for example '1' and '5000', not as numbers.
        sipConfig.reconnectCount = currentIntent.getIntExtra("serverReconnectCnt", 1);
        sipConfig.reconnectTerm  = currentIntent.getIntExtra("serverReconnectTerm", 5000);
        sipConfig.userId         = currentIntent.getStringExtra("id");
        sipConfig.password       = currentIntent.getStringExtra("pw");
        sipConfig.userDn         = currentIntent.getStringExtra("dn");
        sipConfig.displayName    = currentIntent.getStringExtra("displayName");
        sipConfig.serverAddress   = currentIntent.getStringExtra("pushKey");
        sipConfig.userAgent      = currentIntent.getStringExtra("userAgent");
        // Missing isUseSub means false; the flag is later written as a bare true/false literal
        // rather than a quoted string.
        sipConfig.autoRegister   = currentIntent.getBooleanExtra("isUseSub", false);
        sipConfig.registerKind   = currentIntent.getStringExtra("registerKind");
        // Extra keys and field names differ here: realm is filled from "userId", proxy from
        // "location", and serverAddress from "pushKey".
        sipConfig.realm          = currentIntent.getStringExtra("userId");
        sipConfig.proxy          = currentIntent.getStringExtra("location");

        // 필수 값 누락 여부 확인
        if(0 > sipConfig.validate()) {
            LogUtil.error(TAG + "procLogin, hasEmptyValue is true!");
            return retVal;
        }


        String isUseSub = "false";

        if(sipConfig.autoRegister)
            isUseSub = "true";


        try {
            // userAgent is the one argument turned into a real JavaScript null when absent; for
            // every other argument, jsQuote turns a null into the quoted text 'null'.
            webView.loadUrl("javascript:nxWebApi.Login(" + jsQuote(sipConfig.domain) + ", "
                                                           + jsQuote(sipConfig.userId) + ", "
                                                           + jsQuote(sipConfig.password) + ", "
                                                           + jsQuote(sipConfig.userDn) + ", "
                                                           + jsQuote(sipConfig.displayName)  + ", "
                                                           + jsQuote(sipConfig.url) + ", "
                                                           + jsQuote(sipConfig.serverAddress) + ", "
                                                           + jsQuote(String.valueOf(sipConfig.reconnectCount)) + ", "
                                                           + jsQuote(String.valueOf(sipConfig.reconnectTerm)) + ", "
                                                           + (null == sipConfig.userAgent ? "null" : jsQuote(sipConfig.userAgent)) + ", "
                                                           + isUseSub + ", "
                                                           + jsQuote(sipConfig.registerKind) + ", "
                                                           + jsQuote(sipConfig.realm) + ", "
                                                           + jsQuote(sipConfig.proxy) + ")");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procLogin, Exception", e);
        }

        LogUtil.info(TAG + "procLogin, return: " + retVal);

        return retVal;
    }

    // MakeCall
    private boolean sendMakeCall(Intent currentIntent) {

        // Requires non-empty callNumber and type extras; location is optional and becomes '' when
        // missing, so MakeCall always receives three string arguments.
        boolean retVal = false;

        if(null == currentIntent) {
            LogUtil.error(TAG + "procMakeCall, intent is null");
            return retVal;
        }

        String callNumber = currentIntent.getStringExtra("callNumber");

        if(TextUtils.isEmpty(callNumber)) {
            LogUtil.error(TAG + "procMakeCall, callNumber is empty!");
            return retVal;
        }

        String type = currentIntent.getStringExtra("type");

        if(TextUtils.isEmpty(type)) {
            LogUtil.error(TAG + "procMakeCall, type is empty!");
            return retVal;
        }

        String location = currentIntent.getStringExtra("location");

        // Turns a null location into "", so jsQuote writes '' instead of the quoted text 'null'.
        if(TextUtils.isEmpty(location))
            location = "";

        // WEB 전송
        try {
            webView.loadUrl("javascript:nxWebApi.MakeCall(" + jsQuote(callNumber) + ", " + jsQuote(type) + ", " + jsQuote(location) + ")");
            retVal = true;

        } catch(Exception e) {
            LogUtil.error(TAG + "procMakeCall, Exception" ,e);
        }

        LogUtil.info(TAG + "procMakeCall, return: " + retVal);

        return retVal;
    }

    // ReMakeCall
    private boolean sendRemakeCall(Intent currentIntent) {

        // Same checks as sendMakeCall but no location; the page's ReMakeCall gets two string
        // arguments.
        boolean retVal = false;

        if(null == currentIntent) {
            LogUtil.error(TAG + "procMakeCall, intent is null");
            return retVal;
        }

        // The identifier sent to ReMakeCall is read from the same "callNumber" extra that MakeCall
        // uses for the dialled number.
        String callUuid = currentIntent.getStringExtra("callNumber");

        if(TextUtils.isEmpty(callUuid)) {
            LogUtil.error(TAG + "procMakeCall, callNumber is empty!");
            return retVal;
        }

        String type = currentIntent.getStringExtra("type");

        if(TextUtils.isEmpty(type)) {
            LogUtil.error(TAG + "procMakeCall, type is empty!");
            return retVal;
        }

        // WEB 전송
        try {
            webView.loadUrl("javascript:nxWebApi.ReMakeCall(" + jsQuote(callUuid) + ", " + jsQuote(type) + ")");
            retVal = true;

        } catch(Exception e) {
            LogUtil.error(TAG + "procMakeCall, Exception" ,e);
        }

        LogUtil.info(TAG + "procMakeCall, return: " + retVal);

        return retVal;
    }

    // Already Init
    private void handleAlreadyInit() {

        // 로드 완료 메시지 전송
        postAlreadyLoaded();
    }

    // Release
    public void release() {

        // Clears all three load flags before destroy(), so a WebView built by a later INIT reports
        // Started and then Success or Failed again.
        try {
            if(null != webView) {
                LogUtil.info(TAG + "release, webview destroy...");
                loading = false;
                pageStarted = false;
                pageFinished = false;
                // destroy() leaves the field set; getWebView still returns this object afterwards.
                webView.destroy();
            }
        }catch(Exception e) {

            LogUtil.error(TAG + "release, Exception", e);
        }
    }

    // DTMF
    private boolean sendDtmf(Intent currentIntent) {

        boolean retVal = false;

        if(null == currentIntent) {
            LogUtil.error(TAG + "procDtmf, intent is null");
            return retVal;
        }

        String dtmf = currentIntent.getStringExtra("message");

        if(TextUtils.isEmpty(dtmf)) {
            LogUtil.error(TAG + "procDtmf, message is empty!");
            return retVal;
        }

        // WEB 전송
        try {
            webView.loadUrl("javascript:nxWebApi.Dtmf(" + jsQuote(dtmf) + ")");
            retVal = true;

        } catch(Exception e) {
            LogUtil.error(TAG + "procDtmf, Exception" ,e);
        }

        LogUtil.info(TAG + "procDtmf, return: " + retVal);

        return retVal;
    }

    // Get Web View
    public WebView getWebView() {

        // Callers get the live WebView and must use it on this handler's looper thread, like every
        // other WebView call in this class.
        return webView;
    }

    // Init
    private void initWebView(Context context) {

        // Builds the WebView, attaches the permission and load callbacks, enables JavaScript,
        // registers the bridge object, then starts loading the local page. The callbacks must be
        // set before loadUrl so the first onPageStarted and onPageFinished are seen.
        LogUtil.info(TAG + "procInit, call");

        if(null == context) {
            LogUtil.error(TAG + "procInit, context is null");
            return;
        }

        // WebView 초기화
        try {
            // Each INIT replaces the field with a new WebView and leaves the previous one
            // undestroyed.
            webView = new WebView(context);
            webView.setWebChromeClient(new WebChromeClient() {
                // 요청된 모든 권한 허용
                @Override
                public void onPermissionRequest(final PermissionRequest request) {

                    LogUtil.info("ProcHandler, webview, >>>>>>> onPermissionRequest, call <<<<<<<");

                    // Every resource id the page asked for is logged before the grant.
                    String[] s = request.getResources();
                    int len = s.length;

                    for(int i=0; i<len; i++)
                        LogUtil.info("ProcHandler, webview, resource: " + s[i]);

                    // Grants exactly the resources listed in the request; the page's media capture
                    // is allowed without any user prompt.
                    request.grant(request.getResources());
                }
            });

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    LogUtil.info("ProcHandler, webview, onPageFinished, call, url: " + url);

                    // The pageFinished latch lets only the first finished page post an event until
                    // release() clears it. Success is posted only if loading is still true. A
                    // main-frame onReceivedError in between clears loading, so that load reports
                    // Failed only.
                    if(!pageFinished) {
                        pageFinished = true;
                        // '로드 완료' 브로드 캐스트
                        if(loading) {
                            postLoadSucceeded();
                            LogUtil.info("ProcHandler, webview, onPageFinished, sendEventLibLoadSuccess");
                        }
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                    super.onPageStarted(view, url, favicon);
                    LogUtil.info("ProcHandler, webview, onPageStarted, call");

                    // Later page starts, such as redirects or another navigation, post nothing
                    // until release() clears the latch.
                    if(!pageStarted) {
                        pageStarted = true;
                        loading = true;
                        // '로드 시작' 브로드 캐스트
                        postLoadStarted();
                        LogUtil.info("ProcHandler, webview, onPageStarted, sendEventLibLoadStarted");
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request,
                                            WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    // The try covers only the log line, where a null description would throw; the
                    // main-frame check and Failed event below still run.
                    try {
                        LogUtil.info("ProcHandler, webview, onReceivedError, call, error.code: " +
                                error.getErrorCode() + ", error.desc: " + error.getDescription().toString());

                    } catch (Exception e) {
                        LogUtil.error("ProcHandler, onReceivedError, Exception", e);
                    }

                    // Only the page itself failing counts; a failed script, image or icon of the
                    // page does not.
                    if (!request.isForMainFrame()) return;

                    // Clearing loading suppresses the success event of a later onPageFinished.
                    // Errors have no latch, so every main-frame error posts its own Failed event.
                    loading = false;

                    // '로드 실패' 브로드 캐스트
                    postLoadFailed(error);
                }
            });

            //WebSettings 설정
            WebSettings webSettings = webView.getSettings();
            // The default user agent is only read and logged here; the page gets its own user
            // agent through the Login call.
            String userAgent = webSettings.getUserAgentString();

            if(TextUtils.isEmpty(userAgent))
                userAgent = "";

            LogUtil.info("ProcHandler, procInit, webview, userAgent: '" + userAgent + "'");

            // JavaScript is needed both for the page itself and for every javascript: URL the send
            // methods load.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            // Lets the page start audio and video playback without a user gesture, so call media
            // can play as soon as it arrives.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            // Interface 등록
            webView.addJavascriptInterface(new AndroidBridge(), "NexusWeb");

            // 로컬 HTML 참조
            webView.loadUrl("file:///android_asset/www/index.html");
            // loadUrl only starts the load; the real outcome arrives later through onPageStarted,
            // onPageFinished and onReceivedError.
            LogUtil.info("ProcHandler, procInit, webview, Page load complete.");

        } catch(Exception e) {

            LogUtil.error("ProcHandler, procInit, Exception", e);
        }
    }

    /**
     * Static, so it can be called without a handler; it posts the same status and result as
     * postLoadSucceeded, and subscribers can tell the two apart only by desc.
     */
    public static void postAlreadyLoaded() {

        EventData eventData = new EventData();
        eventData.setType("LibInit");
        eventData.getData().status  = "LibLoad - End";
        eventData.getData().desc    = "WaibLib is already loaded";
        eventData.getData().result  = "Success";

        BusProvider.getInstance().post(new WaivEvent(eventData));
    }

    /**
     * Posts status "LibLoad - Started" with an empty result; the later End or Failed event for the
     * same load has the same "LibInit" type.
     */
    private void postLoadStarted() {

        EventData eventData = new EventData();
        eventData.setType("LibInit");
        eventData.getData().status  = "LibLoad - Started";
        eventData.getData().desc    = "";
        eventData.getData().result  = "";

        BusProvider.getInstance().post(new WaivEvent(eventData));
    }

    /**
     * Posts "LibLoad - End" with "Success"; it is only reached from onPageFinished while loading
     * is still true.
     */
    private void postLoadSucceeded() {

        EventData eventData = new EventData();
        eventData.setType("LibInit");
        eventData.getData().status  = "LibLoad - End";
        eventData.getData().desc    = "";
        eventData.getData().result  = "Success";

        BusProvider.getInstance().post(new WaivEvent(eventData));
    }

    /**
     * Builds a Failed LibInit event from the WebView error: status carries the error code as text,
     * for example -2 becomes "-2", and desc carries its description.
     */
    private void postLoadFailed(WebResourceError error) {

        String status = "";
        String desc   = "";

        try {
            // If reading the error throws, status and desc stay empty and the Failed event is
            // still posted.
            status  = "" + error.getErrorCode();
            desc    = error.getDescription().toString();

        } catch (Exception e) {

            LogUtil.error(TAG + "sendEventLibLoadFail, Exception", e);
        }

        // 로드 실패 메시지 전송
        EventData eventData = new EventData();
        eventData.setType("LibInit");
        eventData.getData().status  = status;
        eventData.getData().desc    = desc;
        eventData.getData().result  = "Failed";

        BusProvider.getInstance().post(new WaivEvent(eventData));
    }

    // Set DTLS
    private boolean sendSetDtls(Intent currentIntent) {

        // Sends the isDtls flag as a bare boolean literal; a missing extra sends false.
        if(null == currentIntent) {
            LogUtil.error(TAG + "procSetDtls, intent is null");
            return false;
        }

        // Here retVal starts true and is cleared only if loadUrl throws, so no extra is treated as
        // required.
        boolean retVal = true;

        boolean bDtls = currentIntent.getBooleanExtra("isDtls", false);

        String isDtls = "false";

        if(bDtls)
            isDtls = "true";

        try {
            webView.loadUrl("javascript:nxWebApi.SetDtls(" + isDtls + ")");

        } catch(Exception e) {

            retVal = false;
            LogUtil.error(TAG + "procSetDtls, Exception" ,e);
        }

        LogUtil.info(TAG + "procSetDtls, return: " + retVal);

        return retVal;
    }

    // Transfer
    private boolean sendTransfer(Intent currentIntent) {

        boolean retVal = false;

        if(null == currentIntent) {
            LogUtil.error(TAG + "procTransfer, intent is null");
            return false;
        }

        // The only required extra; an empty transferNumber returns false without calling the page.
        String transferNumber = currentIntent.getStringExtra("transferNumber");

        if(TextUtils.isEmpty(transferNumber)) {
            LogUtil.error(TAG + "procTransfer, transferNumber is empty!");
            return retVal;
        }

        // WEB 전송
        try {
            webView.loadUrl("javascript:nxWebApi.Transfer" +
                    "(" + jsQuote(transferNumber) +
                    ")");
            retVal = true;

        } catch(Exception e) {
            LogUtil.error(TAG + "procTransfer, Exception" ,e);
        }

        LogUtil.info(TAG + "procTransfer, return: " + retVal);

        return retVal;
    }

    // XmlMessage
    private boolean sendXmlMessage(Intent currentIntent) {

        boolean retVal = false;

        if(null == currentIntent) {
            LogUtil.error(TAG + "procXmlRequest, intent is null");
            return retVal;
        }

        // All three extras are read first and then each is checked; the first empty one stops the
        // send, so the page gets a Message call only when to, message and kind are all non-empty.
        String callUuid = currentIntent.getStringExtra("to");
        String message = currentIntent.getStringExtra("message");
        String kind = currentIntent.getStringExtra("kind");

        if(TextUtils.isEmpty(callUuid)) {
            LogUtil.error(TAG + "procXmlRequest, to is empty!");
            return retVal;
        }

        if(TextUtils.isEmpty(message)) {
            LogUtil.error(TAG + "procXmlRequest, message is empty!");
            return retVal;
        }

        if(TextUtils.isEmpty(kind)) {
            LogUtil.error(TAG + "procXmlRequest, kind is empty!");
            return retVal;
        }

        // WEB 전송
        try {
            webView.loadUrl("javascript:nxWebApi.Message(" + jsQuote(callUuid) + ", " + jsQuote(message) + ", " + jsQuote(kind) + ")");
            retVal = true;

        } catch(Exception e) {
            LogUtil.error(TAG + "procXmlRequest, Exception" ,e);
        }

        LogUtil.info(TAG + "procXmlRequest, return: " + retVal);

        return retVal;
    }

    // Mute
    private boolean sendMute(Intent currentIntent) {

        if(null == currentIntent) {
            LogUtil.error(TAG + "procMute, intent is null");
            return false;
        }

        // retVal starts true and only an exception clears it; type is not checked, so a missing
        // type is sent as the quoted text 'null'.
        boolean retVal = true;

        // Missing isMute means false, which is written as a bare boolean after the quoted type.
        String type = currentIntent.getStringExtra("type");
        boolean bMute = currentIntent.getBooleanExtra("isMute", false);

        String isMute = "false";

        if(bMute)
            isMute = "true";

        try {
            webView.loadUrl("javascript:nxWebApi.Mute(" + jsQuote(type) + ", " + isMute + ")");

        } catch(Exception e) {

            retVal = false;
            LogUtil.error(TAG + "procMute, Exception" ,e);
        }

        LogUtil.info(TAG + "procMute, return: " + retVal);


        return retVal;
    }

    // DND
    private boolean sendDnd(Intent currentIntent) {

        // Sends the isDnd flag as a bare boolean; a missing extra sends false, and only an
        // exception or a null intent gives false.
        boolean retVal = true;

        if(null == currentIntent) {
            LogUtil.error(TAG + "procDnd, intent is null");
            return false;
        }

        boolean bDnd = currentIntent.getBooleanExtra("isDnd", false);

        String isDnd = "false";

        if(bDnd)
            isDnd = "true";

        try {
            webView.loadUrl("javascript:nxWebApi.Dnd(" + isDnd + ")");

        } catch(Exception e) {

            retVal = false;
            LogUtil.error(TAG + "procDnd, Exception" ,e);
        }

        LogUtil.info(TAG + "procDnd, return: " + retVal);


        return retVal;
    }

    // Hangup
    private boolean sendHangup() {

        // DECLARE
        boolean retVal = false;

        // Hangup is sent to the page as nxWebApi.Clear() with no arguments.
        try {
            webView.loadUrl("javascript:nxWebApi.Clear()");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procHangup, Exception" ,e);
        }

        LogUtil.info(TAG + "procHangup, return: " + retVal);

        return retVal;
    }

    // Logout
    private boolean sendLogout() {

        // DECLARE
        boolean retVal = false;

        // WEB 전송
        try {
            // Takes no extras; only a thrown exception, such as a WebView not yet created, makes
            // it return false.
            webView.loadUrl("javascript:nxWebApi.Logout()");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procLogout, Exception" ,e);
        }

        LogUtil.info(TAG + "procLogout, return: " + retVal);

        return retVal;
    }

    // Relogin
    private boolean sendRelogin() {

        // DECLARE
        boolean retVal = false;

        // WEB 전송
        try {
            // No arguments are sent; the page uses whatever it kept from the last Login call.
            webView.loadUrl("javascript:nxWebApi.ReLogin()");
            retVal = true;

        } catch(Exception e) {

            retVal = false;
            LogUtil.error(TAG + "procReLogin, Exception" ,e);
        }

        LogUtil.info(TAG + "procReLogin, return: " + retVal);

        return retVal;
    }

    // Change Camera
    private boolean sendChangeCamera() {

        // DECLARE
        boolean retVal = false;

        try {
            // The camera switch is sent to the page as nxWebApi.ChangeDevice() with no arguments.
            webView.loadUrl("javascript:nxWebApi.ChangeDevice()");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procChangeCamera, Exception" ,e);
        }

        LogUtil.info(TAG + "procChangeCamera, return: " + retVal);

        return retVal;
    }

    // Hold
    private boolean sendHold() {

        // DECLARE
        boolean retVal = false;

        try {
            // No call identifier is passed; the page chooses which call to hold.
            webView.loadUrl("javascript:nxWebApi.Hold()");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procHold, Exception" ,e);
        }

        LogUtil.info(TAG + "procHold, return: " + retVal);

        return retVal;
    }

    // Resume
    private boolean sendResume() {

        // DECLARE
        boolean retVal = false;

        try {
            // No call identifier is passed; the page chooses which call to resume.
            webView.loadUrl("javascript:nxWebApi.Resume()");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procResume, Exception" ,e);
        }

        LogUtil.info(TAG + "procResume, return: " + retVal);

        return retVal;
    }

    // Answer
    private boolean sendAnswer() {

        // DECLARE
        boolean retVal = false;

        try {
            // No call identifier is passed; the page chooses which call to answer.
            webView.loadUrl("javascript:nxWebApi.Answer()");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procAnswer, Exception" ,e);
        }

        LogUtil.info(TAG + "procAnswer, return: " + retVal);

        return retVal;
    }

    // 콜 메시지
    private boolean sendCallMessage(Intent currentIntent) {

        if(null == currentIntent) {
            LogUtil.error(TAG + "procCallMessage, intent is null");
            return false;
        }

        boolean retVal = true;

        // The message is not checked; a missing extra is sent as the quoted text 'null' and still
        // returns true.
        String message = currentIntent.getStringExtra("message");

        try {
            webView.loadUrl("javascript:nxWebApi.Message_C(" + jsQuote(message) + ")");

        } catch(Exception e) {

            retVal = false;
            LogUtil.error(TAG + "procCallMessage, Exception" ,e);
        }

        LogUtil.info(TAG + "procCallMessage, return: " + retVal);

        return retVal;
    }

    // Remote audio stream reset (device change start)
    private boolean startDeviceChange() {

        boolean retVal = false;

        try {
            // Paired with endDeviceChange: REMOTE_AUDIO_STREAM_RESET sends the start and
            // REMOTE_AUDIO_STREAM_RESTORE sends the end.
            webView.loadUrl("javascript:nxWebApi.AndroidChangeDeviceStart()");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procRemoteAudioStreamReset, Exception" , e);
        }

        LogUtil.info(TAG + "procRemoteAudioStreamReset, return: " + retVal);

        return retVal;
    }

    // Remote audio stream restore (device change end)
    private boolean endDeviceChange() {

        boolean retVal = false;

        try {
            // Closes the device change opened by startDeviceChange; the handler itself does not
            // check that a start came first.
            webView.loadUrl("javascript:nxWebApi.AndroidChangeDeviceEnd()");
            retVal = true;

        } catch(Exception e) {

            LogUtil.error(TAG + "procRemoteAudioStreamRestore, Exception" , e);
        }

        LogUtil.info(TAG + "procRemoteAudioStreamRestore, return: " + retVal);

        return retVal;
    }

    // JavaScript 문자열 리터럴 생성
    private static String jsQuote(String value) {

        // String.valueOf turns null into the text "null", so a null argument becomes the quoted
        // string 'null', not a JavaScript null.
        String s = String.valueOf(value);
        // Capacity covers the value plus both quotes; escaped characters grow the builder past it
        // as needed.
        StringBuilder sb = new StringBuilder(s.length() + 2).append('\'');

        for(int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Letters, digits and the listed punctuation pass through as they are; everything
            // else, including quotes, backslashes, parentheses and line breaks, is escaped, so the
            // value can neither end the literal early nor break the javascript: URL.
            if((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                    || c == ' ' || c == '.' || c == '-' || c == '_' || c == '@' || c == ':') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for(int j = hex.length(); j < 4; j++)
                    sb.append('0');
                sb.append(hex);
            }
        }

        // The closing quote completes a single-quoted literal that is inserted straight into the
        // script call.
        return sb.append('\'').toString();
    }

}
