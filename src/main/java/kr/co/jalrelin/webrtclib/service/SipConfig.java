/*
 * Holds the login and connection settings for binding the SIP service as public mutable fields,
 * which callers fill in directly. validate() is meant to be called before use: it checks ten of
 * the fields in a fixed order and returns 0 or the error code of the first gap. The realm, proxy,
 * serverAddress and autoRegister fields are never checked.
 */
package kr.co.jalrelin.webrtclib.service;

import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.Const;

/**
 * <p>
 * sip service bind config 정보
 */
public class SipConfig {

    /**
     * WebSocket : 도메인
     */
    public String domain = "";

    /**
     * WebSocket : 사용자 ID
     */
    public String userId = "";

    /**
     * WebSocket : PW
     */
    public String password = "";

    /**
     * WebSocket : URL
     */
    public String url = "";

    /**
     * WebSocket : userDn
     */
    public String userDn = "";

    /**
     * DisplayName
     */
    public String displayName = "";

    /**
     * SIP 접속 서버
     */
    public String serverAddress = "";
    /**
     * SIP 연결 재시도 카운트
     */
    public int reconnectCount = -1;

    /**
     * SIP 연결 재시도 간격
     */
    public int reconnectTerm = -1;

    /**
     * SIP User Agent
     */
    public String userAgent = "";

    /**
     * SIP 등록 유지
     */
    public boolean autoRegister = false;

    /**
     * 접속 종류
     */
    public String registerKind = "";

    /**
     * Realm
     */
    public String realm = "";

    /**
     * Proxy
     */
    public String proxy = "";

    /**
     * 생성자
     */
    public SipConfig() {
        /* nothing */
    }

    /**
     * 데이터 검증
     *
     * @return 검증결과(0:정상, 음수:오류코드)
     */
    public int validate() {
        // 0 means success; with the else-if chain only the first failing check logs and sets a
        // code, so an empty domain and an empty password together report only the domain code.
        int result = 0;

        // An empty domain maps to the code named for the SIP realm, not to one for the domain.
        if (TextUtils.isEmpty(domain)) {
            LogUtil.error("Please check the server settings.(Domain)");
            result = Const.ResultCode.Error.LOGIN_DATA_EMPTY_SIP_REALM;
        } else if (TextUtils.isEmpty(url)) {
            LogUtil.error("Please check the server settings.(URL)");
            result = Const.ResultCode.Error.LOGIN_DATA_EMPTY_SIP_SERVER_URL;
        } else if (TextUtils.isEmpty(userId)) {
            LogUtil.error("The user ID does not exist.");
            result = Const.ResultCode.Error.LOGIN_DATA_EMPTY_ID;
        } else if (TextUtils.isEmpty(password)) {
            LogUtil.error("The Passwod does not exist.");
            result = Const.ResultCode.Error.LOGIN_DATA_EMPTY_PW;
        } else if (TextUtils.isEmpty(userDn)) {
            LogUtil.error("The user DN does not exist.");
            result = Const.ResultCode.Error.LOGIN_DATA_EMPTY_DN;
        } else if (TextUtils.isEmpty(displayName)) {
            LogUtil.error("The DisplayName does not exist.");
            result = Const.ResultCode.Error.LOGIN_DATA_EMPTY_DISPLAY_NAME;
        } else if (reconnectCount == -1) {
            LogUtil.error("The Server reconnect count has not been initialized.");
            result = Const.ResultCode.Error.LOGIN_DATA_NOT_INITIALIZED_SERVER_RECONNECT_CNT;
        } else if (reconnectTerm == -1) {
            LogUtil.error("The Server reconnect term has not been initialized.");
            result = Const.ResultCode.Error.LOGIN_DATA_NOT_INITIALIZED_SERVER_RECONNECT_TERM;
        } else if (TextUtils.isEmpty(userAgent)) {
            LogUtil.error("The User Agent does not exist.");
            result = Const.ResultCode.Error.LOGIN_DATA_EMPTY_USER_AGENT;
        } else if (TextUtils.isEmpty(registerKind)) {
            LogUtil.error("The Register Kind does not exist.");
            result = Const.ResultCode.Error.LOGIN_DATA_EMPTY_REGISTER_KIND;
        }
        // Returns 0 only when all ten checks pass; otherwise it returns the single Const error
        // code chosen above.
        return result;
    }

}
