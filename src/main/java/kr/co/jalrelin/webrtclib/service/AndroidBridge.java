/*
 * Takes event notifications from JavaScript in a WebView and republishes them as bus events. Each
 * @JavascriptInterface method hands its string to a shared Handler, which runs the work on that
 * handler's thread. There the call-event JSON is parsed with Gson into CallEventData, while the
 * SIP event is wrapped as a raw string; each result goes to the BusProvider bus.
 */
package kr.co.jalrelin.webrtclib.service;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.call.data.CallEventData;
import kr.co.jalrelin.webrtclib.call.event.WaivCallEvent;
import kr.co.jalrelin.webrtclib.call.event.WaivSipEvent;

/**
 * <p/>
 * Javascript Interface
 */
public class AndroidBridge {

    private static final String TAG = "JI, ";

    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, so the bridge must
     * be created on such a thread; JavaScript calls arrive on another thread.
     */
    private final Handler handler = new Handler();

    @JavascriptInterface
    public void procCallEvent(final String callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.info(TAG + "procCallEvent, callback: " + callback);
                // Gson returns null for null or empty JSON, and the check below then posts
                // nothing.
                CallEventData result = new Gson().fromJson(callback, CallEventData.class);
                if (result != null) {
                    LogUtil.info(TAG + "procCallEvent, " + result.toString() + ", " + result.getData().toString());
                    BusProvider.getInstance().post(new WaivCallEvent(result));
                }
            }
        });
    }

    @JavascriptInterface
    public void procSIPEvent(final String event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.info(TAG + "procSIPEvent, callback: " + event);
                if (!TextUtils.isEmpty(event)) {
                    BusProvider.getInstance().post(new WaivSipEvent(event));
                }
            }
        });
    }
}
