/*
 * Runs an outgoing call screen. onCreate wires the mute, speaker and hang-up buttons, all disabled
 * at first, and shows the dialing animation. A successful permission result starts the Waiv
 * library and the process service; the library's "LibInit" Success event then triggers makeCall,
 * which logs in using the number from the intent extra "outCallNumber". Later events move the
 * screen along: Waiv call events enable the buttons in stages, VkWaivUIEvent actions switch
 * between the dialing and in-call views and start the elapsed-time clock, and a HANGUP action logs
 * out and finishes after two seconds. Between onResume and onPause a proximity sensor blanks the
 * window and blocks touches while something is near.
 */
package net.welvofen.vkwaiv.ui.call;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.TimerTask;

import kr.co.jalrelin.lib.common.audio.NexusAudioEvent;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.lib.common.util.NotRepeatUtil;
import kr.co.jalrelin.webrtclib.Waiv;
import kr.co.jalrelin.webrtclib.call.event.WaivCallEvent;
import kr.co.jalrelin.webrtclib.common.event.WaivEvent;

import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkWaivActivity;
import net.welvofen.vkwaiv.VkWaivApplication;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.VkWaivUIEvent;
import net.welvofen.vkwaiv.databinding.ActivityCallBinding;
import net.welvofen.vkwaiv.service.VkWaivProcessService;
import net.welvofen.vkwaiv.util.NUCTimer;

@SuppressWarnings("deprecation")
public class CallActivity extends VkWaivActivity {
    /**
     * Prefix for every log line. It ends with ", " so messages read "CallActivity, ...".
     */
    private final static String TAG = "CallActivity, ";
    private final static String PASSWORD = "<PASSWORD>";

    /**
     * Set true by the CALLING action and false by OUTGOING_CALL; updateView picks the in-call or
     * dialing layout from it.
     */
    private boolean isCalling;
    /**
     * isMute changes only on mute button clicks. isSpeaker changes on speaker clicks and is also
     * overwritten by audio-device change events, so the icon follows the actual route.
     */
    private boolean isMute, isSpeaker;
    /**
     * Set only through setDn, so it is never null once a UI event has set it.
     */
    private String dn;

    /**
     * Created lazily the first time updateView runs with isCalling true.
     */
    private NUCTimer mTimerInCall;
    /**
     * False while the proximity handler has hidden the navigation bar, true after it shows it
     * again; both changes happen only on API level 14 and above.
     */
    private boolean softKeyFlag = true;

    private ActivityCallBinding binding;

    private CustomProxSensor proxSensor;

    /**
     * Last "AudioDevice" value from an AudioDeviceChange event, or "" when the event has none.
     */
    private String currentAudioDevice;

    /**
     * Throttles the speaker button: a click for which isRepeat() reports true is dropped before
     * isSpeaker flips, so rapid taps don't switch the audio route back and forth.
     */
    private NotRepeatUtil notRepeatUtilForSpeaker = new NotRepeatUtil(2000F);

    /**
     * One listener is shared by all three buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_hangup:
                    LogUtil.userEvent(TAG + "전화화면 전화끊기 버튼 누름");

                    hangup();
                    break;

                case R.id.btn_mute:
                    LogUtil.userEvent(TAG + "전화화면 음소거 버튼 누름");

                    // The flag flips first, and the same value goes both to the library and to the
                    // icon, so the two stay in step.
                    isMute = !isMute;

                    Waiv.requestMute("Audio", isMute);
                    setViewMute(isMute);
                    break;

                case R.id.btn_speaker:
                    LogUtil.userEvent(TAG + "전화화면 스피커 버튼 누름");

                    // The early return skips both the toggle and the icon update, leaving
                    // isSpeaker as it was.
                    if (notRepeatUtilForSpeaker != null && notRepeatUtilForSpeaker.isRepeat()) {
                        LogUtil.info(TAG + "스피커 버튼 짧은 시간 내 반복 눌림.");

                        return;
                    }

                    isSpeaker = !isSpeaker;

                    Waiv.setSpeakerphoneOn(CallActivity.this, isSpeaker);
                    setViewSpeaker(isSpeaker);
                    break;

            }
        }
    };

    /**
     * Elapsed-call clock. callStartTime is taken on the first run rather than when the task is
     * built, so the display counts from the first tick. holdText is always "", so it adds nothing
     * to the text.
     */
    private final TimerTask mTimerTask = new TimerTask() {
        private long callStartTime = 0;
        private String holdText = "";

        @Override
        public void run() {
            // If the binding has no call-time view, the tick is skipped.
            if (binding.tvCallTime == null) {
                return;
            }

            synchronized (binding.tvCallTime) {

                // Zero means "not started yet"; only the first tick sets it.
                if (callStartTime == 0) {
                    callStartTime = Calendar.getInstance().getTime().getTime();
                }

                // Worked example: t = 3,725,000 ms gives sec = (3725000 % 60000) / 1000 = 5, min =
                // (3725000 / 60000) % 60 = 62 % 60 = 2, hour = 3725000 / 3600000 = 1, shown as
                // "01:02:05".
                long t = Calendar.getInstance().getTime().getTime() - callStartTime;
                final String sec = Long.toString((t % (1000 * 60)) / 1000), min = Long.toString((t / (1000 * 60)) % 60);
                final int hour = (int) t / (1000 * 60 * 60);

                // Views may only be touched on the main thread, and run() may be called on the
                // timer's thread, so the text is set through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (hour > 0) {
                                // Hours get a leading zero below 10. Minutes and seconds get one
                                // when their string has a single digit.
                                binding.tvCallTime.setText(holdText + "" + (hour < 10 ? "0" + hour : hour) + ":" + (min.length() == 1 ? "0" + min : min) + ":" + (sec.length() == 1 ? "0" + sec : sec));
                            } else {
                                // Under an hour the hour field is a fixed "00:"; for example 65 s
                                // shows "00:01:05".
                                binding.tvCallTime.setText(holdText + "00:" + (min.length() == 1 ? "0" + min : min) + ":" + (sec.length() == 1 ? "0" + sec : sec));
                            }
                        } catch (Exception e) {
                            LogUtil.error(TAG + "mTimerTask, run, exception: " + e.toString());
                        }
                    }
                });
            }
        }
    };

    /**
     * The result code is only logged. Nothing here closes the screen or stops the timer.
     */
    private void hangup() {
        int resultCode = Waiv.requestHangup();
        LogUtil.info(TAG + "Processing results, HANGUP, resultCode: " + resultCode);
    }

    /**
     * Handles app-level call actions. Each case updates the state fields, and updateView then
     * redraws from isCalling.
     */
    @Subscribe
    public void onVkWaivUIEvent(VkWaivUIEvent event) {
        String action = event.getAction();

        // Switching on a null String throws NullPointerException, so a null action becomes "" and
        // ends in the default branch.
        if (TextUtils.isEmpty(action)) {
            action = "";
        }

        LogUtil.info(TAG + "onVkWaivUIEvent, call, action: " + action);

        switch (action) {
            case VkWaivConst.Action.Call.SENT:
                LogUtil.info(TAG + "발신 중 상대방이 전화를 끊음, isSpeaker: " + isSpeaker);

                // Applies the current speaker choice again, so the route matches the button state.
                Waiv.setSpeakerphoneOn(this, isSpeaker);
                break;

            case VkWaivConst.Action.Call.HANGUP:
                // Hang-up sequence: show a loading dialog, stop the clock, request logout, then
                // after 2000 ms hide all dialogs and finish with a slide animation.
                setDn(event.getStringData("dn", ""));

                getDialogManager().showLoadingDialog();

                stopTimer("hangup");

                int resultCode = Waiv.requestLogout();
                LogUtil.info(TAG + "requestLogout() resultCode: " + resultCode);

                // new Handler() uses the calling thread's looper, so the delayed finish runs on
                // that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info(TAG + "2초 뒤 앱 종료처리.");

                        getDialogManager().hideAllDialog();

                        finish();
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }, 2000);
                break;

            case VkWaivConst.Action.Call.CALLING:
                setDn(event.getStringData("dn", ""));

                // updateView below sees this and starts the clock.
                isCalling = true;
                break;

            case VkWaivConst.Action.Call.RINGING:
                LogUtil.info(TAG + "onWaivUIEvent, ringing, nothing.");
                break;

            case VkWaivConst.Action.Call.OUTGOING_CALL:
                setDn(event.getStringData("dn", ""));

                isCalling = false;
                break;

            default:
                LogUtil.error(TAG + "onVkWaivUIEvent, action is empty.");
                break;
        }

        // Runs after every action, including RINGING and unknown ones, so the layout always
        // reflects isCalling.
        updateView();
    }

    /**
     * Stores "" instead of null or empty, so dn never holds null after this call.
     */
    private void setDn(String dn) {
        this.dn = dn;
        if (TextUtils.isEmpty(this.dn)) {
            this.dn = "";
        }
    }

    /**
     * With isCalling true it switches to the in-call view and schedules mTimerTask to run at once
     * and then every 1000 ms on mTimerInCall. Otherwise it shows the dialing view.
     */
    private void updateView() {
        if (isCalling) {
            setViewCalling();

            if (mTimerInCall == null) {
                mTimerInCall = new NUCTimer();
            }
            mTimerInCall.schedule(mTimerTask, 0, 1000);

        } else {
            setViewCallingOut();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.lifeCycle(TAG + "onCreate");

        // binding has to be set before setView and setViewCallingOut, because both reach views
        // through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_call);

        // Registers this activity for the library's events before any can arrive, so the LibInit
        // result that starts the call is received.
        Waiv.registerEvent(this);
        setView();
        // The screen always opens in the dialing state; the in-call view appears only after a
        // CALLING action.
        setViewCallingOut();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.lifeCycle(TAG + "onActivityResult");

        switch (requestCode) {
            // Only the permission request's result is handled; any other request code is ignored.
            case REQUEST_CODE_CHECK_PERMISSION: //권한획득처리 에서 넘어온 경우
                LogUtil.info(TAG + "onActivityResult, 권한처리 완료.");

                switch (resultCode) {
                    case Activity.RESULT_OK: //권한획득 성공
                        LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_CHECK_PERMISSION, RESULT_OK");

                        // The start result is only logged. The call itself is placed later, when
                        // onWaivEvent receives LibInit Success.
                        int startResultCode = Waiv.start(getApplicationContext());
                        LogUtil.info(TAG + "Processing results, start, startResultCode: " + startResultCode);

                        VkWaivProcessService.start(getActivity(), TAG + ", " + "procPressButton");

                        break;

                    case Activity.RESULT_CANCELED: //권한미획득
                        LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_CHECK_PERMISSION, RESULT_CANCELED");

                        break;

                    default:
                        LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_CHECK_PERMISSION, etc, resultCode: " + resultCode);

                        break;
                }

                break;

            default:
        }
    }

    /**
     * WAIV EVENT
     ********************/
    @Subscribe
    public void onWaivEvent(final WaivEvent waivEvent) {
        LogUtil.info(TAG + "onWaivEvent, eventData: " + waivEvent.getEventData() + waivEvent.getEventData().getData().toString());

        // Only the "LibInit" type is acted on. A result other than "Success" or "Failed" is
        // ignored without logging.
        switch (waivEvent.getEventData().getType()) {
            case "LibInit":
                switch (waivEvent.getEventData().getData().result) {
                    case "Success":
                        LogUtil.info(TAG + "onWaivEvent, >>>>>>> Waiv Lib 초기화 성공 <<<<<<<");

                        // MAKE CALL
                        makeCall();

                        break;

                    case "Failed":
                        LogUtil.error(TAG + "onWaivEvent, >>>>>>> Waiv Lib 초기화 실패 <<<<<<<, error: " + waivEvent.getEventData().getData().toString());

                        break;
                }

                break;

            default:
                break;
        }
    }

    /**
     * WAIV 로그인 및 전화 연결
     ********************/
    private void makeCall() {
        LogUtil.info(TAG + "makeCall, call");

        // The extra may be absent, in which case dn is null and is passed to requestLogin as it
        // is.
        String dn = getIntent().getStringExtra("outCallNumber");
        String deviceNumber = VkWaivApplication.getDeviceNumber(getActivity());

        LogUtil.info(TAG + "makeCall > \n" +
                        "--------------------------------------------------------\n" +
                        "# LOGIN\n" +
                        "--------------------------------------------------------\n" +
                        " > server ip: sip-server.example\n" +
                        " > deviceNumber: " + deviceNumber + "\n" +
                        " > dn: " + dn + "\n" +
                        " > display name: " + deviceNumber + "\n" +
                        " > web socket: " + VkWaivConst.JAIRO_SERVER_URL + "\n" +
                        " > serverReconnectCount: 0\n" +
                        " > serverReconnectTerm: 5000\n" +
                        "--------------------------------------------------------\n\n");


        // DTLS is switched on before login, so the session set up by requestLogin uses it.
        Waiv.requestSetDtls(true);
        // The arguments match the values logged above: reconnect count 0, reconnect term 5000, dn
        // as the user, and the device number as both number and display name. The result is only
        // logged.
        int result = Waiv.requestLogin(getActivity(),
                VkWaivConst.JAIRO_SERVER_URL,
                "sip-server.example",
                0,
                5000,
                dn,
                PASSWORD,
                deviceNumber,
                deviceNumber,
                "null",
                true,
                "direct",
                "",
                "",
                "");
        LogUtil.info(TAG + "makeCall, requestLogin, result: " + result);
    }




    private void setView() {
        binding.btnMute.setOnClickListener(viewOnClickListener);
        binding.btnSpeaker.setOnClickListener(viewOnClickListener);
        binding.btnHangup.setOnClickListener(viewOnClickListener);

        // Mute and speaker stay disabled until "InCall", and hang-up until "Connecting", both
        // through onWaivCallEvent.
        setViewButtonEnabled(false);
        setHangupButtonEnabled(false);
    }

    /**
     * 버튼 Enable true/false 설정
     * @param enabled
     */
    private void setViewButtonEnabled(boolean enabled) {
        binding.btnMute.setEnabled(enabled);
        binding.btnSpeaker.setEnabled(enabled);
    }

    /**
     * 전화끊기 버튼 enabled true/false 설정
     * @param enabled
     */
    private void setHangupButtonEnabled(boolean enabled) {
        binding.btnHangup.setEnabled(enabled);
    }



    /**
     * 통화연결 중 화면 셋팅
     */
    private void setViewCallingOut() {
        binding.ivDialing.setVisibility(View.VISIBLE);
        // Glide loads the raw dialing animation into the image view each time the dialing layout
        // is shown.
        Glide.with(getActivity())
                .load(R.raw.dialing)
                .into(binding.ivDialing);

        // The call-time text is hidden while dialing and shown again by setViewCalling.
        binding.tvCallTime.setVisibility(View.GONE);
    }

    /**
     * 통화중 화면 셋팅
     */
    private void setViewCalling() {
        binding.ivDialing.setVisibility(View.GONE);

        binding.tvCallTime.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.lifeCycle(TAG + "onResume");

        // The sensor listens only while the screen is in the foreground; onPause stops it.
        startProximitysensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.lifeCycle(TAG + "onPause");

        stopProximitysensor();

        // When the activity is finishing, cleanup runs here already. onDestroy repeats the same
        // three steps for the case where the activity is destroyed without finishing first.
        if (isFinishing()) {
            LogUtil.lifeCycle(TAG + "onPause, isFinishing is true");

            Waiv.unregisterEvent(this);
            stopTimer("onPause");
            VkWaivApplication.stopAllService(getActivity(), TAG + "onPause");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.lifeCycle(TAG + "onDestroy");

        Waiv.unregisterEvent(this);
        stopTimer("onDestroy");
        VkWaivApplication.stopAllService(getActivity(), TAG + "onDestroy");
    }

    /**
     * Cancels both the task and the timer. Any exception is logged and swallowed, so lifecycle
     * callers always continue.
     */
    private void stopTimer(String where) {
        LogUtil.info(TAG + "stopTimer, call, where: " + where);

        try {
            mTimerTask.cancel();
            if (mTimerInCall != null) {
                mTimerInCall.cancel();
            }
        } catch (Exception e) {
            LogUtil.error("stopTimer, Exception", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. Dismissing with "yes" requests a hang-up, and the
        // other listener does nothing.
        getDialogManager().showYesNoMsgDialog(
                getString(R.string.dialog_title),
                VkWaivApplication.noticePopUpLng,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hangup();
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                }
        );
    }

    private void setViewSpeaker(boolean isSpeaker) {
        if (isSpeaker) {
            binding.btnSpeaker.setImageResource(R.drawable.selector_btn_speaker_on);
        } else {
            binding.btnSpeaker.setImageResource(R.drawable.selector_btn_speaker_off);
        }
    }

    private void setViewMute(boolean isMute) {
        if (isMute) {
            binding.btnMute.setImageResource(R.drawable.selector_btn_mute_on);
        } else {
            binding.btnMute.setImageResource(R.drawable.selector_btn_mute_off);
        }
    }

    /**
     * WAIV CALL EVENT
     ********************/
    @Subscribe
    public void onWaivCallEvent(final WaivCallEvent waivCallEvent) {
        LogUtil.info(TAG + "onWaivCallEvent, callEventData, Type: " + waivCallEvent.getCallEventData().toString()
                + ", Data: " + waivCallEvent.getCallEventData().getData().toString());

        // Staged enabling: "Connecting" allows hang-up, and "InCall" allows mute and speaker.
        // Other call event types are ignored.
        switch (waivCallEvent.getCallEventData().getType()) {
            case "Connecting":
                setHangupButtonEnabled(true);

                break;

            case "InCall":
                setViewButtonEnabled(true);

                break;
        }
    }

    /**
     * The sensor object is reused across resumes, and start() does nothing if it is already
     * registered.
     */
    private void startProximitysensor() {
        if (proxSensor == null) {
            proxSensor = new CustomProxSensor(getActivity());
        }
        proxSensor.start();
    }

    private void stopProximitysensor() {
        if (proxSensor != null) {
            proxSensor.stop();
        }
    }


    /**
     * NEXUS AUDIO EVENT
     ********************/
    @Subscribe
    public void onNexusAudioEvent(final NexusAudioEvent audioEvent) {
        LogUtil.info(TAG + "onNexusAudioEvent, action: " + audioEvent.getAction());

        switch (audioEvent.getAction()) {
            case "AudioDeviceChange":
                // Maps the reported device onto isSpeaker. Any name not listed leaves isSpeaker
                // unchanged, but the icon is still redrawn and the stream reconnected.
                currentAudioDevice = audioEvent.getStringData("AudioDevice", "");

                LogUtil.info(TAG + "onNexusAudioEvent, currentAudioDevice: '" + currentAudioDevice + "'");

                switch (currentAudioDevice) {
                    case "WiredHeadset":
                    case "BluetoothHeadset":
                    case "Earpiece":
                    case "NotSpeaker":
                        isSpeaker = false;

                        break;

                    case "Speaker":
                        isSpeaker = true;

                        break;
                }

                setViewSpeaker(isSpeaker);

                // The remote audio stream is reconnected after every device change, with 500
                // passed as the library's delay argument.
                Waiv.reconnectRemoteAudioStream(getApplicationContext(), 500);

                break;

            default:

                break;
        }
    }

    /**
     * Proximity handler. While something is near it makes the window transparent, full screen and
     * untouchable, and it restores the window when the object moves away.
     */
    private class CustomProxSensor implements SensorEventListener {
        private final SensorManager mSensorManager;
        private Sensor mSensor;
        private float mMaxRange;

        private Context mContext;

        CustomProxSensor(Context context) {
            mContext = context;

            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }

        void start() {
            // Registers once. mSensor stays null on devices without a proximity sensor, so start()
            // then does nothing and stop() skips the unregister.
            if (mSensorManager != null && mSensor == null) {
                if ((mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)) != null) {
                    mMaxRange = mSensor.getMaximumRange();
                    mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
                }
            }
        }

        void stop() {
            if (mSensorManager != null && mSensor != null) {
                mSensorManager.unregisterListener(this);
                mSensor = null;
            }
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (mContext == null) {
                    return;
                }

                if (event.values != null && event.values.length > 0) {
                    // A reading below the sensor's maximum range counts as near. For example, with
                    // a maximum range of 5, a reading of 0 turns the screen off and a reading of 5
                    // turns it back on.
                    if (event.values[0] < mMaxRange) {
                        LogUtil.info(TAG + "onSensorChanged, Screen OFF");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            softKeyFlag = false;
                        }

                        // Alpha 0 hides the window, and FLAG_NOT_TOUCHABLE stops a cheek from
                        // pressing buttons. The attributes take effect only when setAttributes is
                        // called.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 0.0f;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().setAttributes(lp);
                    } else {
                        LogUtil.info(TAG + "onSensorChanged, Screen ON");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            softKeyFlag = true;
                        }

                        // Reverses each change made in the near branch and adds
                        // FLAG_TURN_SCREEN_ON, so the display comes back on.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

                        getWindow().setAttributes(lp);
                    }
                }
            } catch (Exception ex) {
                LogUtil.error(TAG + "onSensorChanged, exception", ex);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Returns this activity; the anonymous listeners and the inner class use it as their Context.
     */
    private Activity getActivity() {
        return this;
    }
}
