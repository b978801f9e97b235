/*
 * Runs as a started, unbound Android service that keeps the phone's mobile calls and the Waiv call
 * in step. Waiv call events reach onWaivCallEvent after onCreate registers this instance with
 * Waiv. They set three flags (isOutgoingCall, isRinging, isCalling), start and stop the ring-back
 * tone, switch the speakerphone and post VkWaivUIEvent actions on BusProvider for the UI. A
 * PhoneStateListener, also set up in onCreate, reads those flags and two preferences to decide
 * whether a mobile call hangs up the Waiv call, is itself ended, or is left alone. Other
 * components launch and stop the service through the static start and stop helpers.
 */
package net.welvofen.vkwaiv.service;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Method;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.Waiv;
import kr.co.jalrelin.webrtclib.call.event.WaivCallEvent;
import kr.co.jalrelin.webrtclib.common.event.WaivEvent;

import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.VkWaivUIEvent;
import net.welvofen.vkwaiv.media.RingBackTonePlayer;
import net.welvofen.vkwaiv.util.VkWaivPreference;

/**
 * 서비스 로직 클래스
 */

public class VkWaivProcessService extends Service {
    private static final String TAG = "VkWaivProcessService, ";

    private WaivProcessHandler waivProcessHandler;

    /**
     * True from a Connecting event until Clear. In InCall it picks the speaker rule for audio
     * calls, so a call that never passed through Connecting is treated as incoming.
     */
    private boolean isOutgoingCall;
    /**
     * Set by Ringing and cleared by Connecting and Clear. Sent reads it to decide whether to force
     * the speaker off, and the phone listener reads it to tell whether a Waiv call is in progress.
     */
    private boolean isRinging;
    /**
     * Set only when InCall reports status "connected" and cleared by Connecting and Clear. It
     * marks an established Waiv call for the phone listener and for the server-connect failure
     * branch.
     */
    private boolean isCalling;

    /**
     * Created on the first Ringing and reused for every later call; stopRingBackTone does nothing
     * while it is still null.
     */
    private RingBackTonePlayer ringBackTonePlayer; // Player
    /**
     * Both listener and manager are kept so onDestroy can unregister the same listener instance.
     */
    private PhoneStateListener phoneStateListener = null;
    private TelephonyManager telephonyManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; it runs only through startService, as the
        // start helper does.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.info(TAG + "lifecycle, onCreate, call");
        // Registers this instance for Waiv events so the @Subscribe methods receive them;
        // onDestroy undoes it with unregisterEvent.
        Waiv.registerEvent(this);

        /// 전화상태 리스너 설정
        setPhoneStateListener();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.info(TAG + "lifecycle, onStartCommand, call");
        // The intent is not read; the superclass return value decides how the system restarts the
        // service.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.info(TAG + "lifecycle, onDestroy, call");
        super.onDestroy();

        /// 전화상태 리스너 해제
        releasePhoneStateListener();
        // Unregistering here stops a destroyed instance from still receiving call events and
        // posting UI events.
        Waiv.unregisterEvent(this);
    }

    /**
     * 전화상태 리스너 설정
     */
    private void setPhoneStateListener() {
        phoneStateListener = new PhoneStateListener() {
            private String debugPrefix = "[전화상태 이벤트 수신] ";

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Both preferences are read on every state change, so a settings change applies to
                // the next mobile call without restarting the service.
                boolean useMobileReceiveCall = VkWaivPreference.getUseMobileReceiveCall(getApplicationContext());
                boolean useSosCall = VkWaivPreference.getUseSosCall(getApplicationContext());

                LogUtil.info(TAG + debugPrefix + ">>>>>>> 전화상태 변경됨 <<<<<<<, useMobileReceiveCall: " + useMobileReceiveCall + ", useSosCall: " + useSosCall + ", isOutgoingCall: " + isOutgoingCall + ", isRinging: " + isRinging + ", isCalling: " + isCalling);

                // RINGING with SOS on only logs. With SOS off and mobile receive on, it hangs up
                // an active Waiv call. With both off, it ends the mobile call whatever the Waiv
                // state. OFFHOOK hangs up the Waiv call only when SOS is on. IDLE only logs.
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        /// 대기 상태 ///
                        LogUtil.info(TAG + debugPrefix + "CALL_STATE_IDLE");
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        /// 전화가 울리고 있는 상태 ///
                        LogUtil.info(TAG + debugPrefix + "CALL_STATE_RINGING");

                        // For example, with useSosCall true and isCalling true, a ringing mobile
                        // call leaves the Waiv call up; the Waiv call is dropped only once the
                        // mobile call goes off-hook.
                        if (useSosCall) {
                            /// 긴급통화 설정 On.
                            if (isRinging || isCalling) {
                                LogUtil.info(TAG + debugPrefix + "(긴급통화) 모바일 콜 Ringing 중, 1330 SOS 통화를 유지한다.");
                            } else {
                                LogUtil.info(TAG + debugPrefix + "(긴급통화) 모바일 콜 Ringing 중, 1330 SOS 통화중이 아님. Nothing.");
                            }
                        } else {
                            if (useMobileReceiveCall) {
                                /// 모바일 콜 수신 설정 On.
                                if (isRinging || isCalling) {
                                    /// ringing, calling 중이면 1330 통화를 종료한다.
                                    int requestHangupResultCode = Waiv.requestHangup();
                                    LogUtil.info(TAG + debugPrefix + "(일반통화) 모바일 콜 수신 설정 On, 1330 통화를 끊는다, HANGUP, resultCode: " + requestHangupResultCode);
                                } else {
                                    LogUtil.info(TAG + debugPrefix + "(일반통화) 모바일 콜 수신 설정 On, 1330 통화 중이 아님. Nothing.");
                                }
                            } else {
                                /// 모바일 콜 수신 설정 Off 이면 모바일 콜을 끊는다.
                                LogUtil.info(TAG + debugPrefix + "(일반통화) 모바일 콜 수신 설정 Off, 모바일 콜을 끊는다,");
                                // This rejects the incoming mobile call even when no Waiv call is
                                // active, because the branch does not look at isRinging or
                                // isCalling.
                                endCallMobile();
                            }
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        /// 전화가 오프 훅 상태일 때 ///
                        LogUtil.info(TAG + debugPrefix + "CALL_STATE_OFFHOOK");
                        // With SOS off, going off-hook changes nothing, because the mobile-receive
                        // case already hung up the Waiv call while the phone was ringing.
                        if (useSosCall) {
                            if (isRinging || isCalling) {
                                // ringing, calling 중이면 SOS 통화를 종료한다.
                                int requestHangupResultCode = Waiv.requestHangup();
                                LogUtil.info(TAG + debugPrefix + "(긴급통화) 모바일 콜 수신(발신)함, 1330 SOS 통화를 종료한다. HANGUP, resultCode: " + requestHangupResultCode);
                            } else {
                                LogUtil.info(TAG + debugPrefix + "(긴급통화) 모바일 콜 수신(발신)함, 1330 SOS 통화 중이 아님. Nothing.");
                            }
                        }
                        break;
                }
            }
        };

        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 전화상태 리스너 해제
     */
    private void releasePhoneStateListener() {
        // Guards against onDestroy running before the listener exists; LISTEN_NONE stops all
        // callbacks to it.
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * 모바일 통화 종료하기 (안드로이드 API 레벨 이슈)
     */
    private void endCallMobile() {
        // Android Pie 이상은 TelecomManager 로, 그 이하는 Reflection 으로 얻은 ITelephony 로 콜을 종료한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogUtil.info(TAG + "endCallMobile, Android Pie 이상, 모바일 콜 끊기");
            // On API 28 and later, TelecomManager.endCall is used. It needs the answer-phone-calls
            // permission, and any exception it throws is caught and logged, so the mobile call
            // just keeps ringing.
            try {
                TelecomManager telecomManager = (TelecomManager) getSystemService(TELECOM_SERVICE);
                telecomManager.endCall();
            } catch (Exception e) {
                LogUtil.error(TAG + "endCallMobile, Android Pie 이상, Exception", e);
            }
        } else {
            LogUtil.info(TAG + "endCallMobile, Android Oreo 이하, 모바일 콜 끊기");
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            try {
                // Below API 28, it looks up the private getITelephony method on the runtime class
                // of the TelephonyManager, makes it accessible and calls endCall on the interface
                // it returns. Any failure in lookup, invocation or the call itself is logged and
                // swallowed.
                Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
                Method method = telephonyClass.getDeclaredMethod("getITelephony");

                method.setAccessible(true);
                ITelephony telephony = (ITelephony) method.invoke(telephonyManager);
                telephony.endCall();
            } catch (Exception e) {
                LogUtil.error(TAG + "endCallMobile, Android Oreo 이하, Exception", e);
            }
        }
    }

    /**
     * Returns false only for a null context. True means startService was requested, not that the
     * service is confirmed running; a repeated start reaches onStartCommand again without a new
     * onCreate.
     */
    public static boolean start(Context context, String where) {
        LogUtil.info(TAG + "start, call, where: " + where);

        if (context == null) {
            LogUtil.error(TAG + "start, context is null, return!");
            return false;
        }

        Intent serviceIntent = new Intent(context, VkWaivProcessService.class);
        context.startService(serviceIntent);

        return true;
    }

    /**
     * Returns true without doing anything when the service is not running. Otherwise it returns
     * the result of stopService, passing the simple class name only as a log label.
     */
    public static boolean stop(Context context, String where) {
        LogUtil.info(TAG + "stop, call, where: " + where);

        if (context == null) {
            LogUtil.error(TAG + "stop, context is null, false return");
            return false;
        }

        if (!isServiceRunning(context, VkWaivProcessService.class.getName())) {
            return true;
        }

        return stopService(context, VkWaivProcessService.class, VkWaivProcessService.class.getSimpleName());
    }

    /**
     * 해당 서비스 구동여부 유무 체크
     *
     * @param context     context context
     * @param serviceName serviceName 체크하고자 하는 서비스이름
     * @return boolean 실행유무
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean result = false;
        if (TextUtils.isEmpty(serviceName)) {
            LogUtil.error(TAG + "isServiceRunning, " + "serviceName is empty!");
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (runningServiceInfo.service.getClassName().equals(serviceName)) {
                result = true;
                break;
            }
        }

        if (result) {
            LogUtil.info(TAG + "[" + serviceName + "] The service is in a running state.");
        } else {
            LogUtil.info(TAG + "[" + serviceName + "] The service is in a shutdown state.");
        }

        return result;
    }

    /**
     * 서비스 종료시키기
     */
    public static boolean stopService(Context context, Class<?> classz, String where) {
        boolean result = false;
        if (TextUtils.isEmpty(where)) {
            where = "";
        }
        try {
            Intent intent = new Intent(context, classz);
            context.stopService(intent);
            result = true;
        } catch (Exception exception) {
            LogUtil.error(TAG + "[" + where + "]" + " stopService, exception: " + exception.toString());
        }

        if (result) {
            LogUtil.info(TAG + "[" + where + "] The service has been terminated.");
        } else {
            LogUtil.info(TAG + "[" + where + "] The service has not been terminated.");
        }

        return result;
    }

    /**
     * Waiv 이벤트 수신 (로그만 남긴다)
     */
    @Subscribe
    public void onWaivEvent(WaivEvent waivEvent) {
        LogUtil.info(TAG + "onWaivEvent, eventData: " + waivEvent.getEventData() + waivEvent.getEventData().getData().toString());
    }

    private void startActivity(Context context, Intent intent) {
        PendingIntent pi = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
            LogUtil.error(TAG + "startActivity, exception", e);
        }
    }

    /**
     * Waiv Call 이벤트 수신
     */
    @Subscribe
    public void onWaivCallEvent(WaivCallEvent waivCallEvent) {
        LogUtil.info(TAG + "onWaivCallEvent, callEventData, Type: " + waivCallEvent.getCallEventData().toString() + ", Data: " + waivCallEvent.getCallEventData().getData().toString());

        // Only the listed types change state; Init and any unlisted type do nothing beyond the log
        // line above.
        String type = waivCallEvent.getCallEventData().getType();

        switch (type) {
            case "Init":

                break;
            case "Connecting": /// 연결 중
                // A new outgoing attempt clears the calling and ringing flags, as Clear does.
                // isOutgoingCall is set only here, so a call that reaches InCall without
                // Connecting counts as incoming.
                isOutgoingCall = true;
                isCalling = false;
                isRinging = false;

                // The OUTGOING_CALL UI event carries the dialed number under key "dn" from the
                // Connecting event data.
                VkWaivUIEvent waivUIEvent = new VkWaivUIEvent(VkWaivConst.Action.Call.OUTGOING_CALL);
                waivUIEvent.setStringData("dn", waivCallEvent.getCallEventData().getData().dn);
                BusProvider.getInstance().post(waivUIEvent);

                break;
            case "Ringing":
                // 전화가 수신 대기 중일 때
                playRingBackTone("Ringing");

                isRinging = true;
                VkWaivUIEvent waivUIEventRinging = new VkWaivUIEvent(VkWaivConst.Action.Call.RINGING);
                BusProvider.getInstance().post(waivUIEventRinging);

                break;
            case "Sent":
                /// 메시지 전송 완료
                stopRingBackTone("Sent");

                // When Sent comes before any Ringing, the speaker is turned off through both
                // AudioManager and Waiv. After Ringing, the current speaker state is kept.
                if (!isRinging) {
                    // Ringing 이전이면 스피커를 끈다
                    Context context = getApplicationContext();
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setSpeakerphoneOn(false);

                    LogUtil.info(TAG + "onWaivCallEvent, Sent, 스피커 Off.");
                    Waiv.setSpeakerphoneOn(getBaseContext(), false);
                }

                VkWaivUIEvent waivUIEventSent = new VkWaivUIEvent(VkWaivConst.Action.Call.SENT);
                BusProvider.getInstance().post(waivUIEventSent);

                break;
            case "InCall":
                /// 상대방과 연결된 상태
                if (TextUtils.equals(waivCallEvent.getCallEventData().getData().status, "connected")) {
                    isCalling = true;
                    stopRingBackTone("InCall");

                    switch (waivCallEvent.getCallEventData().getData().desc) {
                        case "In Call":
                        case "In call":
                            // 상대방과 연결된  중
                            if (TextUtils.equals("audio/video", waivCallEvent.getCallEventData().getData().media)) {
                                LogUtil.info(TAG + "onWaivCallEvent, InCall, 영상, " + (isOutgoingCall ? "발신" : "수신") + ", 스피커 On.");
                                Waiv.setSpeakerphoneOn(getBaseContext(), true);
                            } else {
                                if (isOutgoingCall) {
                                    LogUtil.info(TAG + "onWaivCallEvent, InCall, 음성, 발신, 스피커 On/Off 이전 설정 유지.");
                                } else {
                                    Waiv.setSpeakerphoneOn(getBaseContext(), false);
                                    LogUtil.info(TAG + "onWaivCallEvent, InCall, 음성, 수신, 스피커 Off.");
                                }
                            }

                            VkWaivUIEvent waivUIEventCalling = new VkWaivUIEvent(VkWaivConst.Action.Call.CALLING);
                            waivUIEventCalling.setStringData("dn", waivCallEvent.getCallEventData().getData().dn);
                            waivUIEventCalling.setStringData("media", waivCallEvent.getCallEventData().getData().media);
                            BusProvider.getInstance().post(waivUIEventCalling);
                            break;
                        case "Incoming Request":
                            /// 착신 전환 요청 성공
                            VkWaivUIEvent waivUIEventBlindTrans = new VkWaivUIEvent(VkWaivConst.Action.Call.BLIND_TRANS);
                            waivUIEventBlindTrans.setStringData("dn", waivCallEvent.getCallEventData().getData().dn);
                            BusProvider.getInstance().post(waivUIEventBlindTrans);
                            break;
                        default:
                            LogUtil.info(TAG + "etc..., desc: " + waivCallEvent.getCallEventData().getData().desc);
                            break;
                    }
                }

                break;
            case "Clear":
                /// 종료됨
                isCalling = false;
                isRinging = false;
                isOutgoingCall = false;
                switch (waivCallEvent.getCallEventData().getData().status) {
                    case "terminating":
                        /**
                         * 종료됨
                         */
                        if (!TextUtils.isEmpty(waivCallEvent.getCallEventData().getData().dn) && !TextUtils.isEmpty(waivCallEvent.getCallEventData().getData().id)) {
                        }

                        VkWaivUIEvent waivUIEventHangup = new VkWaivUIEvent(VkWaivConst.Action.Call.HANGUP);
                        waivUIEventHangup.setStringData("dn", waivCallEvent.getCallEventData().getData().dn);
                        BusProvider.getInstance().post(waivUIEventHangup);

                        stopRingBackTone("Clear, terminated");
                        break;
                }
                break;
            case "Notify":
                /// 콜과 연관되지 않은 성향의 이벤트
                switch (waivCallEvent.getCallEventData().getData().status) {
                    case "network_error":
                        /**
                         * 콜로직 수행 중에 네트워크 연결에 문제가 생겼을 때
                         */

                        // 네트워크 실패여도 call 에 진입했을 때만 끊기 처리.
                        switch (waivCallEvent.getCallEventData().getData().desc) {
                            // A dropped connection posts nothing; only a server-connect failure
                            // during an established call produces a HANGUP.
                            case "Disconnect network":
                                /**
                                 * 네트워크 연결 종료
                                 */
                                break;
                            case "Failed to connect server":
                                /**
                                 * 네트워크 연결 실패
                                 */
                                if (isCalling) {
                                    // 콜에 진입한 상태에서, 네트워크 연결 실패 시 콜해제.
                                    VkWaivUIEvent waivUIEventHangup = new VkWaivUIEvent(VkWaivConst.Action.Call.HANGUP);
                                    // The number is sent empty because this notify event is not
                                    // tied to a call. isCalling is not reset here and stays set
                                    // until a Clear event arrives.
                                    waivUIEventHangup.setStringData("dn", "");
                                    BusProvider.getInstance().post(waivUIEventHangup);
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 링백톤 재생
     */
    private void playRingBackTone(String where) {
        LogUtil.info(TAG + "RingBackTone, playRingBackTone, call, where: " + where);

        // Created with the base context and kept for reuse, so repeated Ringing events call play
        // on the same player.
        if (ringBackTonePlayer == null) {
            ringBackTonePlayer = new RingBackTonePlayer(getBaseContext());
        }

        ringBackTonePlayer.play();
    }

    /**
     * 링백톤 정지
     */
    private void stopRingBackTone(String where) {
        LogUtil.info(TAG + "RingBackTone, stopRingBackTone, call, where: " + where);

        if (ringBackTonePlayer != null) {
            ringBackTonePlayer.stop();
        }
    }

    // 내부 핸들러 클래스. 필요에 따라 handleMessage 를 구현한다.
    private final class WaivProcessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }
}
