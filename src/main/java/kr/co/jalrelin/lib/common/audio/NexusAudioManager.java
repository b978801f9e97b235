/*
 * Switches the device into voice-communication audio for one session and reports the output device
 * in use as AudioDeviceChange events on the shared bus. A caller gets an instance from create and
 * calls init. Init saves the current mode, speakerphone and mute state, takes transient voice-call
 * focus, enters MODE_IN_COMMUNICATION and registers wired and Bluetooth headset receivers. Close
 * then stops Bluetooth SCO, unregisters those receivers and puts the saved state back. Between the
 * two, setSpeakerphoneOn and the receivers turn routing changes into events carrying a device name
 * string. The initialized flag turns a repeated init or close into a no-op, so the state is saved
 * once and restored once per pair.
 */
package kr.co.jalrelin.lib.common.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;

public class NexusAudioManager {
    private static final String TAG = "NexusAudioManager, ";

    /**
     * Devices that events can name. NOT_SPEAKER_PHONE is posted when the speaker ends up off while
     * a wired or Bluetooth headset is connected, without saying which one carries the audio; the
     * others come from a specific plug, SCO or speaker state.
     */
    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH_HEADSET,
        NOT_SPEAKER_PHONE
    }

    private final Context mContext;
    /**
     * Set by init and cleared by close. It guards both, so init does not overwrite the saved state
     * and close does not restore values that were never saved.
     */
    private boolean initialized = false;

    private AudioManager audioManager;
    private BroadcastReceiver wiredHeadsetReceiver;
    private BroadcastReceiver bluetoothHeadsetReceiver;

    /**
     * Saved by init and written back by close. MODE_INVALID is only the starting value and is
     * never restored, because close returns early before any init.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;

    /**
     * Private, so instances come only from create. The AudioManager is fetched once here and
     * reused for every query and change below.
     */
    private NexusAudioManager(Context context) {
        mContext = context;

        audioManager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));

        AudioUtils.logDeviceInfo(TAG);
    }

    /**
     * Each call builds a separate instance with its own saved state and receivers, so init and
     * close must be paired on the same object.
     */
    public static NexusAudioManager create(Context context) {
        return new NexusAudioManager(context);
    }

    public void init() {
        LogUtil.methodEntry(TAG + "init");

        // Without this guard a second init would save the already changed state, for example
        // MODE_IN_COMMUNICATION as savedAudioMode, and close would then restore that instead of
        // the mode the app started with.
        if (initialized) {
            LogUtil.methodExit(TAG + "init, initialized is true, return!");
            return;
        }

        initialized = true;

        // The state has to be read before the focus, mode and mute changes below; otherwise close
        // would restore this class's own settings.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        LogUtil.info(TAG + "init, savedAudioMode: " + getAudioModeText(savedAudioMode) + ", savedIsSpeakerPhoneOn: " + savedIsSpeakerPhoneOn + ", savedIsMicrophoneMute: " + savedIsMicrophoneMute);

        // Focus is requested with no listener, so no focus-change callback reaches this class;
        // close abandons it with the same null listener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // Unmutes the microphone for the session; the earlier mute state is kept only in
        // savedIsMicrophoneMute until close.
        setMicrophoneMute(false);

        LogUtil.info(TAG + "init, registerForWiredHeadsetIntentBroadcast");
        // Each register call overwrites its receiver field, and the initialized guard above keeps
        // a second registration from replacing a receiver that is still registered.
        registerForWiredHeadsetIntentBroadcast();
        LogUtil.info(TAG + "init, registerForBluetoothHeadsetIntentBroadcast");
        registerForBluetoothHeadsetIntentBroadcast();

        LogUtil.methodExit(TAG + "init");
    }

    public void close() {
        LogUtil.methodEntry(TAG + "close");

        if (!initialized) {
            LogUtil.methodExit(TAG + "close, initialized is false, return!");
            return;
        }

        // SCO is torn down only when a headset is connected at close time; the Bluetooth receiver
        // may have started it on STATE_CONNECTED.
        if (isBtHeadsetConnected()) {
            LogUtil.info(TAG + "close, Bluetooth, connect.");
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            LogUtil.info(TAG + "close, Bluetooth, release.");
        }

        // Receivers are removed before the restore, so a SCO disconnect broadcast caused by the
        // stop above is not handled once they are unregistered.
        unregisterForWiredHeadsetIntentBroadcast();
        unregisterForBluetoothHeadsetIntentBroadcast();

        // Restore previously stored audio states.
        LogUtil.info(TAG + "close, Restore previously stored audio states, savedIsSpeakerPhoneOn: " + savedIsSpeakerPhoneOn + ", savedIsMicrophoneMute: " + savedIsMicrophoneMute);
        // Goes through setSpeakerphoneOn rather than AudioManager directly, so close also posts
        // one final AudioDeviceChange event for the restored speaker state.
        setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        setMicrophoneMute(savedIsMicrophoneMute);

        // Restore previously stored audio mode.
        LogUtil.info(TAG + "close, Restore previously stored audio mode, savedAudioMode: " + getAudioModeText(savedAudioMode));
        // Mode is restored after speaker and mute, and focus is abandoned last, mirroring init,
        // which took focus before changing the mode.
        audioManager.setMode(savedAudioMode);

        audioManager.abandonAudioFocus(null);

        // Cleared last so a later init can save a fresh state and register new receivers.
        initialized = false;

        LogUtil.methodExit(TAG + "close");
    }

    /**
     * Changes the speaker only when it differs from the current state. It then reads the state
     * back and posts an event based on what AudioManager reports, not on the requested value.
     */
    public void setSpeakerphoneOn(boolean isOn) {
        LogUtil.methodEntry(TAG + "setSpeakerphoneOn, call, isOn: " + isOn);

        boolean wasOn = audioManager.isSpeakerphoneOn();

        LogUtil.info(TAG + "setSpeakerphoneOn, isOn: " + isOn + ", wasOn: " + wasOn);

        if (isOn == wasOn) {
            if (isOn) {
                LogUtil.info(TAG + "setSpeakerphoneOn, already speaker on!!!");
            } else {
                LogUtil.info(TAG + "setSpeakerphoneOn, already speaker off!!!");
            }
        } else {
            audioManager.setSpeakerphoneOn(isOn);
        }

        boolean isSettingOn = audioManager.isSpeakerphoneOn();

        LogUtil.info(TAG + "setSpeakerphoneOn, isSettingOn: " + isSettingOn);

        // Speaker on always wins. Otherwise any connected headset, wired or Bluetooth, gives
        // NOT_SPEAKER_PHONE, and EARPIECE is posted only with no headset at all. Example: with
        // isOn false, a Bluetooth headset and no wired one, the third branch is reached and posts
        // NotSpeaker.
        if (isSettingOn) {
            sendEventAudioDeviceConnect(AudioDevice.SPEAKER_PHONE);
        } else if (isWiredHeadsetConnected() && isBtHeadsetConnected()) {
            sendEventAudioDeviceConnect(AudioDevice.NOT_SPEAKER_PHONE);
        } else if (isWiredHeadsetConnected()) {
            sendEventAudioDeviceConnect(AudioDevice.NOT_SPEAKER_PHONE);
        } else if (isBtHeadsetConnected()) {
            sendEventAudioDeviceConnect(AudioDevice.NOT_SPEAKER_PHONE);
        } else {
            sendEventAudioDeviceConnect(AudioDevice.EARPIECE);
        }

        LogUtil.methodExit(TAG + "setSpeakerphoneOn");
    }

    //#########################
    //## Wired Headset Broadcast Receiver
    //#########################

    private void registerForWiredHeadsetIntentBroadcast() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        // Reads ACTION_HEADSET_PLUG extras, where state 0 means unplugged and 1 means plugged; the
        // microphone flag and name are only logged.
        wiredHeadsetReceiver = new BroadcastReceiver() {
            private static final int STATE_UNPLUGGED = 0;
            private static final int STATE_PLUGGED = 1;
            private static final int HAS_NO_MIC = 0;
            private static final int HAS_MIC = 1;

            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras fall back to unplugged and no microphone.
                int state = intent.getIntExtra("state", STATE_UNPLUGGED);
                int microphone = intent.getIntExtra("microphone", HAS_NO_MIC);
                String headsetName = intent.getStringExtra("name");

                LogUtil.info(TAG + "wiredHeadsetReceiver, " + AudioUtils.getThreadInfo() +
                        ": a=" + intent.getAction() +
                        ", s=" + (state == STATE_UNPLUGGED ? "unplugged" : "plugged") +
                        ", m=" + (microphone == HAS_MIC ? "mic" : "no mic") +
                        ", n=" + headsetName +
                        ", sb=" + isInitialStickyBroadcast()
                );

                // ACTION_HEADSET_PLUG is sticky, so registering delivers the last plug state at
                // once. Skipping that replay means init posts no event for a headset that was
                // already plugged in.
                if (isInitialStickyBroadcast()) {
                    LogUtil.info(TAG + "wiredHeadsetReceiver, isInitialStickyBroadcast is true!");
                    return;
                }

                switch (state) {
                    case STATE_UNPLUGGED:
                        LogUtil.info(TAG + "wiredHeadsetReceiver, STATE_UNPLUGGED");

                        // With a Bluetooth headset connected, unplugging posts nothing here.
                        // Otherwise the event names the speaker or the earpiece, following the
                        // current speakerphone setting.
                        if (isBtHeadsetConnected()) {
                            LogUtil.info(TAG + "wiredHeadsetReceiver, STATE_UNPLUGGED, Bluetooth Headset Connected.");
                        } else {
                            if (audioManager.isSpeakerphoneOn()) {
                                LogUtil.info(TAG + "wiredHeadsetReceiver, STATE_UNPLUGGED, speaker on");
                                sendEventAudioDeviceConnect(AudioDevice.SPEAKER_PHONE);
                            } else {
                                LogUtil.info(TAG + "wiredHeadsetReceiver, STATE_UNPLUGGED, speaker off.");
                                sendEventAudioDeviceConnect(AudioDevice.EARPIECE);
                            }
                        }
                        break;
                    case STATE_PLUGGED:
                        sendEventAudioDeviceConnect(AudioDevice.WIRED_HEADSET);
                        break;
                    // Any state other than 0 or 1 is logged and posts nothing.
                    default:
                        LogUtil.error(TAG + "Invalid state");
                        break;
                }
            }
        };

        LogUtil.info(TAG + "wiredHeadsetReceiver, registerReceiver");
        mContext.registerReceiver(wiredHeadsetReceiver, filter);
    }

    /**
     * The null check makes a second unregister harmless. Clearing the field lets a later init
     * register a new receiver.
     */
    private void unregisterForWiredHeadsetIntentBroadcast() {
        if (wiredHeadsetReceiver != null) {
            mContext.unregisterReceiver(wiredHeadsetReceiver);
            wiredHeadsetReceiver = null;
            LogUtil.info(TAG + "wiredHeadsetReceiver, unregisterReceiver");
        }
    }

    //############################
    //## Bluetooth Headset Broadcast Receiver
    //############################

    private void registerForBluetoothHeadsetIntentBroadcast() {
        // One receiver handles both headset connection changes and SCO audio state changes and
        // tells them apart by action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        bluetoothHeadsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();

                LogUtil.info(TAG + "bluetoothHeadsetReceiver, action: " + action);

                // The SCO state broadcast is sticky too, so its replay at registration is ignored
                // the same way as in the wired receiver.
                if (isInitialStickyBroadcast()) {
                    LogUtil.info(TAG + "bluetoothHeadsetReceiver, isInitialStickyBroadcast is true!");
                    return;
                }

                if (TextUtils.equals(action, AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                    // -1 matches no SCO constant, so a missing extra lands in the default branch
                    // and is logged as an error.
                    int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                    switch (state) {
                        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                            LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_SCO_AUDIO_STATE_UPDATED, SCO_AUDIO_STATE_CONNECTED");
                            sendEventAudioDeviceConnect(AudioDevice.BLUETOOTH_HEADSET);
                            break;
                        case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                            LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_SCO_AUDIO_STATE_UPDATED, SCO_AUDIO_STATE_CONNECTING");
                            break;
                        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                            LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_SCO_AUDIO_STATE_UPDATED, SCO_AUDIO_STATE_DISCONNECTED");

                            // When SCO audio drops, the fallback order is the wired headset, then
                            // the speaker if it is on, then the earpiece.
                            if (isWiredHeadsetConnected()) {
                                LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_SCO_AUDIO_STATE_UPDATED, SCO_AUDIO_STATE_DISCONNECTED, wired headset");
                                sendEventAudioDeviceConnect(AudioDevice.WIRED_HEADSET);
                            } else {
                                if (audioManager.isSpeakerphoneOn()) {
                                    LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_SCO_AUDIO_STATE_UPDATED, SCO_AUDIO_STATE_DISCONNECTED, speaker on");
                                    sendEventAudioDeviceConnect(AudioDevice.SPEAKER_PHONE);
                                } else {
                                    LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_SCO_AUDIO_STATE_UPDATED, SCO_AUDIO_STATE_DISCONNECTED, speaker off");
                                    sendEventAudioDeviceConnect(AudioDevice.EARPIECE);
                                }
                            }
                            break;
                        case AudioManager.SCO_AUDIO_STATE_ERROR:
                            LogUtil.error(TAG + "bluetoothHeadsetReceiver, ACTION_SCO_AUDIO_STATE_UPDATED, SCO_AUDIO_STATE_ERROR");
                            break;
                        default:
                            LogUtil.error(TAG + "bluetoothHeadsetReceiver, ACTION_SCO_AUDIO_STATE_UPDATED, etc, state: " + state);
                            break;
                    }
                } else if (TextUtils.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    // Integer.MIN_VALUE matches no headset state, so a missing extra falls to the
                    // default branch.
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, Integer.MIN_VALUE);
                    switch (state) {
                        case BluetoothHeadset.STATE_CONNECTING:
                            LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_CONNECTION_STATE_CHANGED, STATE_CONNECTING");
                            break;
                        case BluetoothHeadset.STATE_CONNECTED:
                            LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_CONNECTION_STATE_CHANGED, STATE_CONNECTED");

                            // SCO is started only when the headset profile reports STATE_CONNECTED
                            // and the reflective check also sees it as not disconnected. The
                            // resulting SCO_AUDIO_STATE_CONNECTED broadcast is what posts
                            // BLUETOOTH_HEADSET.
                            if (isBtHeadsetConnected() && isBtVoiceConnected()) {
                                audioManager.setBluetoothScoOn(true);
                                audioManager.startBluetoothSco();
                                LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_CONNECTION_STATE_CHANGED, STATE_CONNECTED, start Bluetooth Sco");
                            }
                            break;
                        // A disconnect posts nothing here; a route event comes from the SCO
                        // DISCONNECTED branch above if SCO audio was active.
                        case BluetoothHeadset.STATE_DISCONNECTED:
                            LogUtil.info(TAG + "bluetoothHeadsetReceiver, ACTION_CONNECTION_STATE_CHANGED, STATE_DISCONNECTED");
                            break;
                        case BluetoothHeadset.STATE_DISCONNECTING:
                            LogUtil.error(TAG + "bluetoothHeadsetReceiver, ACTION_CONNECTION_STATE_CHANGED, STATE_DISCONNECTING");
                            break;
                        default:
                            LogUtil.error(TAG + "bluetoothHeadsetReceiver, ACTION_CONNECTION_STATE_CHANGED, " + state);
                            break;
                    }
                }
            }
        };

        LogUtil.info(TAG + "bluetoothHeadsetReceiver, registerReceiver");
        mContext.registerReceiver(bluetoothHeadsetReceiver, filter);
    }

    private void unregisterForBluetoothHeadsetIntentBroadcast() {
        if (bluetoothHeadsetReceiver != null) {
            mContext.unregisterReceiver(bluetoothHeadsetReceiver);
            bluetoothHeadsetReceiver = null;
            LogUtil.info(TAG + "bluetoothHeadsetReceiver, unregisterReceiver");
        }
    }

    /**
     * Calls getProfileConnectionState through reflection and counts connecting and disconnecting
     * as connected, unlike isBtHeadsetConnected, which accepts only STATE_CONNECTED. Any
     * exception, including one from a null default adapter, is caught and gives false.
     */
    public static boolean isBtVoiceConnected() {
        boolean result = false;
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Method m = mBluetoothAdapter.getClass().getMethod("getProfileConnectionState", int.class);
            int state = (Integer) m.invoke(mBluetoothAdapter, BluetoothProfile.HEADSET);

            result = state != BluetoothProfile.STATE_DISCONNECTED;
        } catch (Exception e) {
            LogUtil.error(TAG + "isBtVoiceConnected, Exception", e);
        }

        LogUtil.info(TAG + "isBtVoiceConnected, return: " + result);
        return result;
    }

    /**
     * Wraps the device as a string under the key AudioDevice in an AudioDeviceChange event and
     * posts it through the BusProvider singleton, so listeners receive names such as Speaker
     * rather than the enum.
     */
    private void sendEventAudioDeviceConnect(AudioDevice audioDevice) {
        NexusAudioEvent event = new NexusAudioEvent("AudioDeviceChange");

        // Every current constant has a case, so None remains only for a constant added to the enum
        // without one.
        String deviceText = "None";

        switch (audioDevice) {
            case WIRED_HEADSET:
                deviceText = "WiredHeadset";
                break;
            case EARPIECE:
                deviceText = "Earpiece";
                break;
            case BLUETOOTH_HEADSET:
                deviceText = "BluetoothHeadset";
                break;
            case SPEAKER_PHONE:
                deviceText = "Speaker";
                break;
            case NOT_SPEAKER_PHONE:
                deviceText = "NotSpeaker";
                break;
        }

        event.setStringData("AudioDevice", deviceText);

        BusProvider.getInstance().post(event);
    }

    /**
     * Skips the AudioManager call when the mute state already matches.
     */
    private void setMicrophoneMute(boolean isMute) {
        if (audioManager.isMicrophoneMute() == isMute)
            return;

        audioManager.setMicrophoneMute(isMute);
    }

    private boolean hasEarpiece() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Checks whether a wired headset is plugged in.
     *
     * @return true if the headset connected, false otherwise.
     */
    @Deprecated
    private boolean isWiredHeadsetConnected() {
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Returns true only for STATE_CONNECTED; a headset that is connecting or disconnecting counts
     * as not connected, and so does any headset on a device with no Bluetooth adapter.
     */
    public static boolean isBtHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return false;
        adapter.getBondedDevices();

        return adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Turns a mode constant into its name for the init and close logs; any value not listed gives
     * unknown mode.
     */
    private String getAudioModeText(int audioMode) {
        String result = "";
        switch (audioMode) {
            case AudioManager.MODE_CURRENT:
                result = "MODE_CURRENT";
                break;
            case AudioManager.MODE_NORMAL:
                result = "MODE_NORMAL";
                break;
            case AudioManager.MODE_RINGTONE:
                result = "MODE_RINGTONE";
                break;
            case AudioManager.MODE_IN_COMMUNICATION:
                result = "MODE_IN_COMMUNICATION";
                break;
            case AudioManager.MODE_IN_CALL:
                result = "MODE_IN_CALL";
                break;
            case AudioManager.MODE_INVALID:
                result = "MODE_INVALID";
                break;

            default:
                result = "unknown mode";
                break;
        }

        return result;
    }
}
