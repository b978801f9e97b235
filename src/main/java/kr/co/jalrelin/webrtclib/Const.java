/*
 * Holds the library's shared constants: action name strings, numeric result codes, and call status
 * values with a lookup that turns a status into text. It also has two groups of methods that build
 * file upload and download URLs. Chat file URLs start from the host read through NexusPreference
 * on each call, while call-message file URLs start from server(). Callers such as CustomChat join
 * a base URL with a path, or append a file name to a download prefix.
 */
package kr.co.jalrelin.webrtclib;

import android.content.Context;

import kr.co.jalrelin.webrtclib.util.NexusPreference;

public class Const {

    /**
     * Action identifiers; every value starts with the package name followed by ".action.", so they
     * stay distinct from strings defined by other packages.
     */
    public static class Action {

        public static final String INIT = "kr.co.jalrelin.webrtclib.action.init";
        public static final String ALREADY_INIT = "kr.co.jalrelin.webrtclib.action.already.init";

        public static final String LOGIN = "kr.co.jalrelin.webrtclib.action.login";
        public static final String RELOGIN = "kr.co.jalrelin.webrtclib.action.relogin";
        public static final String LOGOUT = "kr.co.jalrelin.webrtclib.action.logout";
        public static final String SET_DTLS = "kr.co.jalrelin.webrtclib.action.set.dtls";
        public static final String MAKE_CALL = "kr.co.jalrelin.webrtclib.action.makecall";
        public static final String REMAKE_CALL = "kr.co.jalrelin.webrtclib.action.remakecall";

        public static final String ANSWER = "kr.co.jalrelin.webrtclib.action.answer";
        public static final String HANGUP = "kr.co.jalrelin.webrtclib.action.hangup";
        public static final String HOLD = "kr.co.jalrelin.webrtclib.action.hold";
        public static final String RESUME = "kr.co.jalrelin.webrtclib.action.resume";
        public static final String MUTE = "kr.co.jalrelin.webrtclib.action.mute";
        public static final String TRANSFER = "kr.co.jalrelin.webrtclib.action.transfer";
        public static final String DTMF = "kr.co.jalrelin.webrtclib.action.dtmf";
        public static final String REMOTE_AUDIO_STREAM_RESET = "kr.co.jalrelin.webrtclib.action.remote_audio_stream_reset";
        public static final String REMOTE_AUDIO_STREAM_RESTORE = "kr.co.jalrelin.webrtclib.action.remote_audio_stream_restore";
        public static final String CHANGE_CAMERA = "kr.co.jalrelin.webrtclib.action.change.camera";

        public static final String XML_REQUEST = "kr.co.jalrelin.webrtclib.action.xml.request";
        public static final String XML_PARSING = "kr.co.jalrelin.webrtclib.action.xml.parsing";

        public static final String DND = "kr.co.jalrelin.webrtclib.action.dnd";
        public static final String CALL_MESSAGE = "kr.co.jalrelin.webrtclib.action.call.message";

    }

    /**
     * SUCCESS is 0 and every error code is negative. The codes are grouped by thousands: -1xxx for
     * login data, -2xxx for call and transfer requests, -3xxx for file data and -9xxx for common
     * failures. A caller can therefore test result < 0 for any failure.
     */
    public static class ResultCode {

        public static final int SUCCESS = 0;

        public static class Error {

            // Call 요청 데이터 Empty 에러
            public static final int REQUEST_MAKE_CALL_EMPTY_CALL_NUMBER = -2001;
            public static final int REQUEST_MAKE_CALL_EMPTY_TYPE = -2002;

            // Call 요청 불가 에러
            public static final int REQUEST_MAKE_CALL_NO_PERMISSION = -2003;
            public static final int REQUEST_MAKE_CALL_UNSUPPORTED_TYPE = -2004;

            // Call 요청 데이터 Empty 에러
            public static final int REQUEST_TRANSFER_EMPTY_TRANSFER_NUMBER = -2011;

            // Login 데이터 Empty 에러
            public static final int LOGIN_DATA_EMPTY_SIP_REALM = -1001;
            public static final int LOGIN_DATA_EMPTY_SIP_SERVER_URL = -1002;
            public static final int LOGIN_DATA_EMPTY_DN = -1003;
            public static final int LOGIN_DATA_EMPTY_ID = -1004;
            public static final int LOGIN_DATA_EMPTY_PW = -1005;
            public static final int LOGIN_DATA_EMPTY_DISPLAY_NAME = -1006;
            public static final int LOGIN_DATA_EMPTY_PUSH_KEY = -1007;

            // Login 데이터 Not Set 에러
            public static final int LOGIN_DATA_NOT_INITIALIZED_SERVER_RECONNECT_CNT = -1008;
            public static final int LOGIN_DATA_NOT_INITIALIZED_SERVER_RECONNECT_TERM = -1009;

            public static final int LOGIN_DATA_EMPTY_USER_AGENT = -1010;
            public static final int LOGIN_DATA_EMPTY_REGISTER_KIND = -1011;
            public static final int LOGIN_DATA_SIP_SERVER_URL_PARSE_ERROR_HOST_NOT_OBTAINED = -1012;

            // common 에러
            public static final int COMMON_CONTEXT_IS_NULL = -9001;
            public static final int COMMON_ACTIVITY_IS_NULL = -9002;
            public static final int COMMON_HANDLER_IS_NULL = -9003;
            public static final int COMMON_INTENT_IS_NULL = -9004;
            public static final int COMMON_EXCEPTION_OCCURRED = -9005;

            // File Upload 데이터 에러
            public static final int FILE_NAME_EMPTY = -3001;
            public static final int FILE_URL_EMPTY = -3002;
            public static final int FILE_SIZE_EMPTY = -3003;

        }

    }

    /**
     * Call state values run from 1 to 5, so a default int of 0 matches none of them.
     */
    public static class CallStatus {

        public static final int DEFAULT = 1;
        public static final int CONNECTING = 2;
        public static final int CONNECTED = 3;
        public static final int CLOSE = 4;
        public static final int RECEIVING = 5;

        /**
         * Maps a status to its constant's name for logs. For example, 3 gives "CONNECTED", while 0
         * or any value above 5 falls out of the switch and gives "unknown status".
         */
        public static String getCallStatusText(int status) {
            switch(status) {
                case DEFAULT: return "DEFAULT";
                case CONNECTING: return "CONNECTING";
                case CONNECTED: return "CONNECTED";
                case CLOSE: return "CLOSE";
                case RECEIVING: return "RECEIVING";
            }
            return "unknown status";
        }

    }

    /**
     * URLs for chat files on the host stored through NexusPreference, over plain http. The host is
     * read again on each call, so a changed preference applies at once.
     */
    public static class ChatMessageFile {
        //file upload base url ('http://xxx.xxx.xxx.xxx')
        public static String getUploadBaseUrl(Context context) {
            return "http://" + NexusPreference.getHost(context);
        }
        /**
         * Path only; the caller joins it with getUploadBaseUrl, not this method.
         */
        public static String getUploadPath() {
            return "/JEDAI-Admin/chat/upload";
        }

        //file download url
        public static String getDownloadFileBaseUrl(Context context) {
            return "http://" + NexusPreference.getHost(context) + "/JEDAI-Admin/chat/download3?fileName=";
        }

        //file thumbnail download url
        public static String getDownloadThumbnailBaseUrl(Context context) {
            // Same endpoint as the download URL, but the appended name lands after "thumbnail//"
            // inside the fileName parameter, so "a.png" becomes fileName=thumbnail//a.png.
            return "http://" + NexusPreference.getHost(context) + "/JEDAI-Admin/chat/download3?fileName=thumbnail//";
        }
    }

    /**
     * URLs for files sent as call messages. Unlike ChatMessageFile, the Context argument is never
     * read, and every URL starts from server().
     */
    public static class CallMessageFile {

        private static final boolean IS_DEBUG = true;

        /**
         * The call-message file server; the setting waiv.callmsg.server (read on each call) points it elsewhere.
         */
        private static String server() {
            return System.getProperty("waiv.callmsg.server", "http://10.10.30.36");
        }

        //file upload base url ('http://xxx.xxx.xxx.xxx')
        public static String getUploadBaseUrl(Context context) {
            // Returns server() unchanged; CustomChat pairs it with getUploadPath when it queues an
            // upload.
            return server();
        }
        public static String getUploadPath() {
            return "/pyramid/interface/chat/upload";
        }

        //file download url
        public static String getDownloadFileBaseUrl(Context context) {
            // CustomChat.sendFileURL appends the uploaded file's suffix to this prefix to build
            // the file URL it logs.
            return server() + "/pyramid/interface/chat/download3?fileName=";
        }

        //file thumbnail download url
        public static String getDownloadPreviewBaseUrl(Context context) {
            // Preview variant: the suffix goes after "thumbnail//" in the fileName parameter, and
            // CustomChat.sendFileURL sends this URL as the file's preview_url.
            return server() + "/pyramid/interface/chat/download3?fileName=thumbnail//";
        }
    }

}
