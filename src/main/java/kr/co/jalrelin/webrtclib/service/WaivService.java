/*
 * Runs the library as a started foreground service that turns call and protocol events from the
 * event bus into audio changes, status flags and new bus events. onCreate registers the service
 * with Waiv, creates the audio manager and two handlers, runs Waiv.requestInit and shows the
 * foreground notification; onDestroy undoes these steps. Each WaivCallEvent passes through
 * updateAudioDevice, then setIsRegistered, then procCallEvent, in that order. Those methods keep
 * the registration flag and call status in static fields under two locks, and static getters
 * expose them. Parsed SimpleProtocol objects are converted into chat objects and posted; paged
 * saved messages are collected per room by ChatSavedMessageManager until the last page arrives.
 */
package kr.co.jalrelin.webrtclib.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Iterator;

import kr.co.jalrelin.lib.common.audio.NexusAudioManager;
import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.Const;
import kr.co.jalrelin.webrtclib.Waiv;
import kr.co.jalrelin.webrtclib.call.data.CallEventData;
import kr.co.jalrelin.webrtclib.call.event.WaivCallEvent;
import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageConnectEvent;
import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageEvent;
import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageStatusEvent;
import kr.co.jalrelin.webrtclib.chat.data.ChatMemberIn;
import kr.co.jalrelin.webrtclib.chat.data.ChatMemberOut;
import kr.co.jalrelin.webrtclib.chat.data.ChatMessageText;
import kr.co.jalrelin.webrtclib.chat.data.ChatSavedMessage;
import kr.co.jalrelin.webrtclib.chat.data.ChatSendFile;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatGroupNoti;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatMessage;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatMessageSaved;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatRoom;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatRoomCreate;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatRoomRename;
import kr.co.jalrelin.webrtclib.common.data.EventData;
import kr.co.jalrelin.webrtclib.common.event.WaivEvent;
import kr.co.jalrelin.webrtclib.common.event.WaivSpeakerOnEvent;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatGroupInfo;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatGroupNoti;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMemberIn;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMemberOut;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMessage;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMsgExt;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatRoomTitleChange;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatSavedMessage;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatSendFile;
import kr.co.jalrelin.webrtclib.protocol.parser.base.SimpleProtocol;
import kr.co.jalrelin.webrtclib.xml.WaivProtocolManager;

/**
 * Keeps its handlers, audio manager and status flags in static fields, so the static getters can
 * reach them without an instance; each onCreate replaces the handlers and the audio manager.
 */
public class WaivService extends Service {
    private static final String logTag = "WaivService, ";
    /**
     * Guards isRegistered, which is read in isRegistered() and written only in setIsRegistered.
     */
    private static final Object registerLock = new Object();
    /**
     * Guards callStatus for getCallStatus and for the whole body of procCallEvent, so each
     * check-then-set transition there and the events it posts happen as one step.
     */
    private static final Object callLock = new Object();
    /**
     * Looper of the background thread created in initHandlers; it is kept so that onDestroy can
     * stop that thread.
     */
    private static Looper procLooper;
    /**
     * Handler on the main looper, created in initHandlers and released in onDestroy; the static
     * field is not cleared, so getMainHandler still returns the released handler after destroy.
     */
    private static ProcHandler mainHandler;
    /**
     * Handler on the background "ProcHandlerForXml" thread; it is null until the first onCreate
     * runs.
     */
    private static XmlProtocolHandler xmlHandler;
    /**
     * initAudio and closeAudio do nothing while this is null; onWaivSpeakerOnEvent calls it
     * directly inside a try block.
     */
    private static NexusAudioManager audioManager;
    /**
     * Starts false; only a "Register" event with status "connected" sets it to true.
     */
    private static boolean isRegistered;
    /**
     * Starts at the int default of 0, and procCallEvent is the only place that changes it.
     */
    private static int callStatus;
    /**
     * Created lazily by getSavedMessageManager; because it is per instance, a new service instance
     * starts with no partly collected rooms.
     */
    private ChatSavedMessageManager savedMessageManager;
    /**
     * True only when Waiv.requestInit returned zero or more; onDestroy sets it back to false.
     */
    private boolean serviceInitialized = false;

    /**
     * Returning null means clients cannot bind, so the service only runs by being started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Takes callLock, so the value read is never one that procCallEvent is halfway through
     * updating.
     */
    public static int getCallStatus() {
        synchronized (callLock) {
            return callStatus;
        }
    }

    /**
     * The manager is created on the first "ucChatSavedMessage" protocol instead of in onCreate.
     */
    private ChatSavedMessageManager getSavedMessageManager() {
        if (savedMessageManager == null) {
            savedMessageManager = new ChatSavedMessageManager();
        }
        return savedMessageManager;
    }

    /**
     * The order matters: the service registers with Waiv first, then the audio manager and
     * handlers are created before requestInit, so audio and handler objects already exist when
     * initialization starts producing work.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.lifeCycle(logTag + "onCreate");
        Waiv.registerEvent(this);

        // This is the only place that assigns audioManager; if it stays null, the audio helpers do
        // nothing.
        createAudioManager();
        initHandlers();
        // The sign of the result decides success: for example, -1 gives failure and a LibInit
        // event whose desc is "-1", while 0 counts as success.
        int resultCode = Waiv.requestInit();
        LogUtil.info(logTag + "Processing results, requestInit, resultCode: " + resultCode);
        if (resultCode < 0) {
            serviceInitialized = false;
        } else {
            serviceInitialized = true;
        }

        if (!serviceInitialized) {
            LogUtil.error(logTag + ">>>>>>> WaivLib initialize Fail <<<<<<<");
            // On failure, subscribers receive a WaivEvent of type "LibInit" carrying the status
            // text, the numeric code as a string and the result "Failed"; the service keeps
            // running anyway.
            EventData eventData = new EventData();
            eventData.setType("LibInit");
            eventData.getData().status = "WaivLib initialize Fail";
            // Concatenating with "" turns the int code into its decimal string.
            eventData.getData().desc = "" + resultCode;
            eventData.getData().result = "Failed";
            BusProvider.getInstance().post(new WaivEvent(eventData));
        }

        // The service goes to the foreground whether or not initialization succeeded.
        startForegroundNotification();

        LogUtil.infoForce(logTag + "  \n" +
                "-------------------------------------------------------------------------\n" +
                "# Example WebRTC Lib\n" +
                "-------------------------------------------------------------------------\n" +
                "- Version   : " + "1.0.0" + "\n" +
                "- Build date: " + "2018-11-01" + "\n" +
                "-------------------------------------------------------------------------\n\n");
    }
    /**
     * Teardown reverses onCreate: release the main handler, stop the XML thread, close audio,
     * unregister from Waiv, then drop the foreground state.
     */
    @Override
    public void onDestroy() {
        LogUtil.lifeCycle(logTag + "onDestroy");
        super.onDestroy();
        // The null check covers a destroy that happens before initHandlers has ever run in this
        // process.
        if (mainHandler != null) {
            mainHandler.release();
        }
        // The XML thread started by initHandlers ends here; the next onCreate starts a new one.
        if (procLooper != null) {
            // quitSafely lets messages that are already due finish on the XML thread, and drops
            // messages scheduled for later.
            procLooper.quitSafely();
        }
        // This closes audio even when no call is active; closeAudio does nothing if there is no
        // manager.
        closeAudio();
        Waiv.unregisterEvent(this);
        serviceInitialized = false;
        // Passing true also removes the notification that startForegroundNotification posted.
        stopForeground(true);
    }

    /**
     * The intent is ignored here; START_REDELIVER_INTENT asks the system to restart the service
     * and deliver the last intent again if the process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.lifeCycle(logTag + "onStartCommand");
        return START_REDELIVER_INTENT;
    }

    /**
     * Both audio helpers check for null, so call events that arrive before createAudioManager or
     * after a failed create are ignored for audio.
     */
    private void closeAudio() {
        if (audioManager != null) {
            audioManager.close();
        }
    }

    private void initAudio() {
        if (audioManager != null) {
            audioManager.init();
        }
    }

    /**
     * The manager gets the application context, so it does not hold a reference to this service
     * instance.
     */
    private void createAudioManager() {
        audioManager = NexusAudioManager.create(WaivService.this.getApplicationContext());
    }

    /**
     * Uses the notification id from Waiv, and uses the notification Waiv supplies if there is one.
     */
    private void startForegroundNotification() {
        int id = Waiv.getNotiId();
        Notification notification = Waiv.getNotification();
        // If the app has not supplied a notification, Waiv builds a default one, because
        // startForeground needs a notification that is not null.
        if (notification == null) {
            notification = Waiv.makeDefaultNoti(getApplicationContext());
        }
        startForeground(id, notification);
    }

    /**
     * Returns null until the first onCreate has run.
     */
    public static ProcHandler getMainHandler() {
        return mainHandler;
    }

    public static XmlProtocolHandler getXmlHandler() {
        return xmlHandler;
    }

    /**
     * Each call makes a new main-looper handler and a new background thread with its own handler;
     * onDestroy quits the thread's looper so threads do not pile up across service restarts.
     */
    private void initHandlers() {
        mainHandler = new ProcHandler(Looper.getMainLooper(), this.getApplicationContext());
        HandlerThread handlerThread = new HandlerThread("ProcHandlerForXml");
        handlerThread.start();
        // getLooper waits until the newly started thread has prepared its looper, so the XML
        // handler is never built on a null looper.
        procLooper = handlerThread.getLooper();
        xmlHandler = new XmlProtocolHandler(procLooper, this.getApplicationContext());
    }

    /**
     * Opens or closes the audio device based on the call event's type and status; chat traffic
     * never changes the audio state.
     */
    private void updateAudioDevice(WaivCallEvent waivCallEvent) {
        // Events whose media is "message" leave audio alone, whatever their type.
        if (TextUtils.equals(waivCallEvent.getCallEventData().getData().media, "message"))
            return;

        // Custom call messages have no effect on audio either.
        if (TextUtils.equals(waivCallEvent.getCallEventData().getType(), "Message_C")) {
            return;
        }

        // The type string is first mapped to a small code (Register 0 up to Clear 5, anything else
        // -1), and the second switch acts on that code.
        int eventType;
        switch (waivCallEvent.getCallEventData().getType()) {
            case "Clear":
                eventType = 5;
                break;
            case "Receive":
                eventType = 4;
                break;
            case "Connecting":
                eventType = 3;
                break;
            case "Notify":
                eventType = 2;
                break;
            case "UnRegister":
                eventType = 1;
                break;
            case "Register":
                eventType = 0;
                break;
            default:
                eventType = -1;
                break;
        }

        // Worked cases: "Connecting" or "Receive" turns audio on; "UnRegister" always closes it;
        // "Register" and "Clear" close it only on "terminated"; "Notify" closes it only for a
        // network_error with desc "Failed to connect server"; code -1 does nothing.
        switch (eventType) {
            case 0:
                // The "connected" and "terminating" statuses leave audio as it is.
                switch (waivCallEvent.getCallEventData().getData().status) {
                    case "connected":
                    case "terminating": break;

                    case "terminated":
                        LogUtil.info(logTag + "setAudioDevice, " +
                                "Register" +
                                " > terminated, close AudioDevice");
                        closeAudio();
                        break;
                }
                break;

            case 1:
                LogUtil.info(logTag + "setAudioDevice, " +
                        "UnRegister" +
                        ", close AudioDevice");
                closeAudio();
                break;

            case 2:
                switch (waivCallEvent.getCallEventData().getData().status) {
                    case "network_error":
                        // Only a failed server connection closes audio; a "Disconnect network"
                        // error leaves the device open, and any other desc is ignored.
                        switch (waivCallEvent.getCallEventData().getData().desc) {
                            case "Failed to connect server":
                                LogUtil.info(logTag + "setAudioDevice, " +
                                        "Notify" +
                                        " > " +
                                        "network_error" +
                                        " > Failed to connect server, close AudioDevice");
                                closeAudio();
                                break;

                            // This is listed only so that this case is visibly treated as a no-op.
                            case "Disconnect network": break;
                        }
                        break;
                }
                break;

            // A call being placed and a call being received both prepare the audio device the same
            // way.
            case 3:
                LogUtil.info(logTag + "setAudioDevice, " +
                        "Connecting" +
                        ", init AudioDevice");
                initAudio();
                break;

            case 4:
                LogUtil.info(logTag + "setAudioDevice, " +
                        "Receive" +
                        ", init AudioDevice");
                initAudio();
                break;

            // A cleared call frees audio only once its status is "terminated".
            case 5:
                switch (waivCallEvent.getCallEventData().getData().status) {
                    case "terminated":
                        LogUtil.info(logTag + "setAudioDevice, " +
                                "Clear" +
                                " > terminated, close AudioDevice");
                        closeAudio();
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * The three steps run in this order, so the isRegistered() value logged by procCallEvent
     * already reflects this event.
     */
    @Subscribe
    public void onWaivCallEvent(WaivCallEvent waivCallEvent) {
        LogUtil.info(logTag + "onWaivCallEvent, " +
                "callEventData, " +
                "Type: " + waivCallEvent.getCallEventData().toString() + ", " +
                "Data: " + waivCallEvent.getCallEventData().getData().toString());
        // Audio is updated before the status flags, so bus events posted from procCallEvent arrive
        // after the device has been opened or closed.
        updateAudioDevice(waivCallEvent);
        setIsRegistered(waivCallEvent.getCallEventData());
        procCallEvent(waivCallEvent.getCallEventData());
    }

    /**
     * Switches speakerphone output on the shared audio manager.
     */
    @Subscribe
    public void onWaivSpeakerOnEvent(WaivSpeakerOnEvent waivSpeakerOnEvent) {
        if (null == waivSpeakerOnEvent) {
            LogUtil.error(logTag + "onWaivSpeakerOnEvent, waivSpeakerOnEvent is null");
            return;
        }
        // The try block keeps a missing audio manager, or an error inside the manager, from
        // escaping the subscriber; it is logged instead.
        try {
            boolean isSpeakerOn = waivSpeakerOnEvent.isSpeakerOn();

            LogUtil.info(logTag + "onWaivSpeakerOnEvent, isSpeakerOn: " + isSpeakerOn);
            // This uses the static manager, so the speaker change applies to whatever call is
            // active.
            audioManager.setSpeakerphoneOn(isSpeakerOn);

        } catch (Exception e) {
            LogUtil.error(logTag + "onWaivSpeakerOnEvent, Exception", e);
        }
    }

    /**
     * Moves callStatus through its states and posts status or connect events on each real change.
     * A repeated event that would set the same status posts nothing and leaves where empty, so
     * nothing is logged. For example, a second "Clear" while the status is already CLOSE is
     * ignored.
     */
    private void procCallEvent(CallEventData eventData) {
        String where = "";
        synchronized (callLock) {
            // Types not listed here leave callStatus unchanged and post nothing.
            switch (eventData.getType()) {
                case "InCall":
                    // callStatus is set before posting, so a subscriber on this thread that calls
                    // getCallStatus gets the new value back, because callLock is reentrant.
                    if (callStatus != Const.CallStatus.CONNECTED) {
                        callStatus = Const.CallStatus.CONNECTED;
                        where = eventData.getType();
                        // Reaching CONNECTED posts two events: a status event and a connect event.
                        postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_CONNECTED);
                        postCallMessageConnect(WaivCallMessageConnectEvent.EVENT_CONNECTED);
                    }
                    break;

                // "Init" only moves a CONNECTED call back to CONNECTING; from any other status it
                // does nothing here, although setIsRegistered still clears the registration flag.
                case "Init":
                    if (callStatus == Const.CallStatus.CONNECTED) {
                        callStatus = Const.CallStatus.CONNECTING;
                        where = eventData.getType();
                        postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_CONNECTING);
                    }
                    break;

                // Both callback-setup types reset the status to DEFAULT.
                case "SetSIPCallBack":
                case "SetCallBack":
                    if (callStatus != Const.CallStatus.DEFAULT) {
                        callStatus = Const.CallStatus.DEFAULT;
                        where = eventData.getType();
                        postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_DEFAULT);
                    }
                    break;

                // Message events never change callStatus; they only route content.
                case "Message":
                    switch (eventData.getData().status) {
                        case "i_new_message":
                            where = eventData.getType() + ", i_new_message";
                            // Only an incoming message has its content handed to
                            // WaivProtocolManager for XML parsing.
                            WaivProtocolManager.getInstance().parseXml(eventData.getData().content);
                            break;

                        // A sent-message confirmation is only logged.
                        case "i_message_send":
                            where = eventData.getType() + ", i_message_send";
                            break;
                    }
                    break;

                // Custom message content is passed on to subscribers as a WaivCallMessageEvent,
                // with separate event types for read and sent messages.
                case "Message_C":
                    switch (eventData.getData().status) {
                        case "i_customs_message":
                            where = eventData.getType() + ", i_customs_message";
                            postCallMessage(WaivCallMessageEvent.EVENT_READ_MESSAGE, eventData.getData().content);
                            break;

                        case "i_customs_message_send":
                            where = eventData.getType() + ", i_customs_message_send";
                            postCallMessage(WaivCallMessageEvent.EVENT_SEND_MESSAGE, eventData.getData().content);
                            break;
                    }
                    break;

                // The three Notify error statuses are handled the same way: each closes the call
                // once and posts the close events.
                case "Notify":
                    switch (eventData.getData().status) {
                        case "network_error":
                            if (callStatus != Const.CallStatus.CLOSE) {
                                callStatus = Const.CallStatus.CLOSE;
                                where = eventData.getType() + ", network_error, desc: '"+eventData.getData().desc+"'";
                                postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_CLOSE);
                                postCallMessageConnect(WaivCallMessageConnectEvent.EVENT_CLOSED);
                            }
                            break;

                        case "login_error":
                            if (callStatus != Const.CallStatus.CLOSE) {
                                callStatus = Const.CallStatus.CLOSE;
                                where = eventData.getType() + ", login_error, desc: '"+eventData.getData().desc+"'";
                                postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_CLOSE);
                                postCallMessageConnect(WaivCallMessageConnectEvent.EVENT_CLOSED);
                            }
                            break;

                        case "config_error":
                            if (callStatus != Const.CallStatus.CLOSE) {
                                callStatus = Const.CallStatus.CLOSE;
                                where = eventData.getType() + ", config_error, desc: '"+eventData.getData().desc+"'";
                                postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_CLOSE);
                                postCallMessageConnect(WaivCallMessageConnectEvent.EVENT_CLOSED);
                            }
                            break;
                    }
                    break;

                // "UnRegister" closes the call only when its status is "terminated"; any other
                // status is ignored.
                case "UnRegister":
                    if (eventData.getData().status.equals("terminated") && callStatus != Const.CallStatus.CLOSE) {
                        callStatus = Const.CallStatus.CLOSE;
                        where = eventData.getType() + ", terminated";
                        postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_CLOSE);
                        postCallMessageConnect(WaivCallMessageConnectEvent.EVENT_CLOSED);
                    }
                    break;

                // These three progress types never downgrade a call that is already CONNECTED; for
                // example, a late "Ringing" after "InCall" is ignored.
                case "Connecting":
                case "Trying":
                case "Ringing":
                    // This single condition also keeps Trying and then Ringing from posting
                    // CONNECTING twice.
                    if (callStatus != Const.CallStatus.CONNECTING && callStatus != Const.CallStatus.CONNECTED) {
                        callStatus = Const.CallStatus.CONNECTING;
                        where = eventData.getType();
                        postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_CONNECTING);
                    }
                    break;

                // An incoming call posts only a connect-request event and no status event.
                case "Receive":
                    if (callStatus != Const.CallStatus.RECEIVING) {
                        callStatus = Const.CallStatus.RECEIVING;
                        where = eventData.getType();
                        // The same event is not posted again until the status has left RECEIVING.
                        postCallMessageConnect(WaivCallMessageConnectEvent.EVENT_CONNECT_REQUEST_RECEIVED);
                    }
                    break;

                // "Clear" from any status other than CLOSE posts both close events.
                case "Clear":
                    if (callStatus != Const.CallStatus.CLOSE) {
                        callStatus = Const.CallStatus.CLOSE;
                        where = eventData.getType();
                        postCallMessageStatus(WaivCallMessageStatusEvent.STATUS_CLOSE);
                        postCallMessageConnect(WaivCallMessageConnectEvent.EVENT_CLOSED);
                    }
                    break;
            }
            // A log line is written only when a transition or routing actually happened.
            if (!TextUtils.isEmpty(where)) {
                LogUtil.info(logTag + "procCallEvent, isRegistered: " + isRegistered() + ", " +
                        "CALL_STATUS: '" + Const.CallStatus.getCallStatusText(callStatus) + "', " +
                        "where: '" + where + "', " +
                        "event type: '" + eventData.getType() + "'");
            }
        }
    }

    /**
     * Takes registerLock, so callers on any thread see the latest value written by
     * setIsRegistered.
     */
    public static boolean isRegistered() {
        synchronized (registerLock) {
            return isRegistered;
        }
    }

    /**
     * Updates the registration flag from a call event. Only "Register"/"connected" sets it to
     * true; unregistering, a registration ending, Notify errors and "Init" all set it to false.
     * Other events leave it unchanged, but every call is still logged.
     */
    private void setIsRegistered(CallEventData eventData) {
        String where = "";
        synchronized (registerLock) {
            switch (eventData.getType()) {
                case "UnRegister":
                    // For example, an "UnRegister" with a status other than "terminated" keeps the
                    // previous value.
                    if (eventData.getData().status.equals("terminated")) {
                        isRegistered = false;
                        where = eventData.getType() + ", terminated";
                    }
                    break;

                case "Register":
                    // A "Register" status other than connected or terminated leaves the flag
                    // unchanged.
                    switch (eventData.getData().status) {
                        case "connected":
                            isRegistered = true;
                            where = eventData.getType() + ", connected";
                            break;

                        case "terminated":
                            isRegistered = false;
                            where = eventData.getType() + ", terminated";
                            break;
                    }
                    break;

                case "Notify":
                    switch (eventData.getData().status) {
                        case "network_error":
                            isRegistered = false;
                            where = eventData.getType() + ", network_error";
                            break;

                        case "login_error":
                            isRegistered = false;
                            where = eventData.getType() + ", login_error";
                            break;

                        case "config_error":
                            isRegistered = false;
                            where = eventData.getType() + ", config_error";
                            break;
                    }
                    break;

                // Init clears registration whatever its status.
                case "Init":
                    isRegistered = false;
                    where = eventData.getType();
                    break;

                default:
                    break;
            }

            // Unlike procCallEvent, this logs every event, with an empty where when nothing
            // changed.
            LogUtil.info(logTag + "setIsRegister, " +
                    "IS_REGISTERED: " + isRegistered + ", " +
                    "where: '" + where + "', " +
                    "event type: '" + eventData.getType() + "'");
        }
    }

    /**
     * Each of these three helpers wraps its arguments in a new event object and posts it on the
     * shared bus.
     */
    private void postCallMessageStatus(int status) {
        WaivCallMessageStatusEvent waivCallMessageStatusEvent = new WaivCallMessageStatusEvent(status);
        BusProvider.getInstance().post(waivCallMessageStatusEvent);
    }

    private void postCallMessageConnect(int messageConnect) {
        WaivCallMessageConnectEvent waivCallMessageConnectEvent = new WaivCallMessageConnectEvent(messageConnect);
        BusProvider.getInstance().post(waivCallMessageConnectEvent);
    }

    private void postCallMessage(int type, String content) {
        WaivCallMessageEvent waivCallMessageEvent = new WaivCallMessageEvent(type, content);
        BusProvider.getInstance().post(waivCallMessageEvent);
    }

    /**
     * Routes each parsed protocol by its name into a chat data object and posts the result; names
     * not listed here are dropped. Each name must arrive with its matching WPuc subclass, because
     * the casts below would fail otherwise.
     */
    @Subscribe
    public void onSimpleProtocol(SimpleProtocol simpleProtocol) {
        // Group info and room-creation results are always posted; the other chat types are posted
        // only when they are unsolicited or when a reply reports an error.
        switch (simpleProtocol.getName()) {
            case "ucChatGroupInfo": {
                WaivChatRoom waivChatRoom = new WaivChatRoom();
                waivChatRoom.setwPucChatGroupInfo((WPucChatGroupInfo) simpleProtocol);
                BusProvider.getInstance().post(waivChatRoom);
                break;
            }

            case "ucChatMsgExt": {
                WaivChatRoomCreate waivChatRoomCreate = new WaivChatRoomCreate();
                waivChatRoomCreate.setwPucChatMsgExt((WPucChatMsgExt) simpleProtocol);
                BusProvider.getInstance().post(waivChatRoomCreate);
                break;
            }

            // Rule for the reply-based types: a reply with code "0" (success) is not posted, while
            // a reply with any other code is posted. A null code counts as not "0", so it is
            // posted too.
            case "ucChatGroupNoti": {
                WaivChatGroupNoti waivChatGroupNoti = new WaivChatGroupNoti();
                waivChatGroupNoti.setwPucChatGroupNoti((WPucChatGroupNoti) simpleProtocol);
                // Both branches post the same object; the explicit break keeps the error check
                // from running for event messages.
                if (waivChatGroupNoti.isEventMessage()) {
                    BusProvider.getInstance().post(waivChatGroupNoti);
                    break;
                }
                if (!TextUtils.equals(waivChatGroupNoti.getReplyCode(), "0")) {
                    BusProvider.getInstance().post(waivChatGroupNoti);
                    break;
                }
                break;
            }

            // This follows the same post-or-drop rule as the group notification.
            case "ucChatRoomTitleChange": {
                WaivChatRoomRename waivChatRoomRename = new WaivChatRoomRename();
                waivChatRoomRename.setwPucChatRoomTitleChange((WPucChatRoomTitleChange) simpleProtocol);
                if (waivChatRoomRename.isEventMessage()) { // reply 없는 메세지
                    BusProvider.getInstance().post(waivChatRoomRename);
                } else if (!TextUtils.equals(waivChatRoomRename.getReplyCode(), "0")) { // reply 오류메세지
                    BusProvider.getInstance().post(waivChatRoomRename);
                }
                break;
            }

            // Text messages are copied into a common WaivChatMessage so that subscribers handle
            // text, membership and file messages as one type.
            case "ucChatMessage": {
                ChatMessageText chatMessageText = new ChatMessageText();
                chatMessageText.setwPucChatMessage((WPucChatMessage) simpleProtocol);
                // For unsolicited messages the invoke id and error are set to empty and the reply
                // code to "0", so subscribers see them as successful.
                if (chatMessageText.isEventMessage()) { // reply 없는 메세지
                    WaivChatMessage waivChatMessage = new WaivChatMessage();
                    // The file fields and the member list are filled with empty values instead of
                    // being left unset.
                    waivChatMessage.setInvokeId("");
                    waivChatMessage.setReplyCode("0");
                    waivChatMessage.setError("");
                    waivChatMessage.setType(chatMessageText.getType());
                    waivChatMessage.setRoomId(chatMessageText.getRoomId());
                    waivChatMessage.setMessageId(chatMessageText.getMessageId());
                    waivChatMessage.setDate(chatMessageText.getDate());
                    waivChatMessage.setUserId(chatMessageText.getUserId());
                    waivChatMessage.setMessage(chatMessageText.getMessage());
                    waivChatMessage.setInviteMembers(new ArrayList<>());
                    waivChatMessage.setFileUri("");
                    waivChatMessage.setFileName("");
                    waivChatMessage.setFileSize(0L);
                    BusProvider.getInstance().post(waivChatMessage);
                } else if (!TextUtils.equals(chatMessageText.getReplyCode(), "0")) { // reply 오류메세지
                    WaivChatMessage waivChatMessage = new WaivChatMessage();
                    waivChatMessage.setInvokeId(chatMessageText.getInvokeId());
                    waivChatMessage.setReplyCode(chatMessageText.getReplyCode());
                    waivChatMessage.setError(chatMessageText.getError());
                    waivChatMessage.setType(chatMessageText.getType());
                    waivChatMessage.setRoomId(chatMessageText.getRoomId());
                    waivChatMessage.setMessageId(chatMessageText.getMessageId());
                    waivChatMessage.setDate(chatMessageText.getDate());
                    waivChatMessage.setUserId(chatMessageText.getUserId());
                    waivChatMessage.setMessage(chatMessageText.getMessage());
                    waivChatMessage.setInviteMembers(new ArrayList<>());
                    waivChatMessage.setFileUri("");
                    waivChatMessage.setFileName("");
                    waivChatMessage.setFileSize(0L);
                    BusProvider.getInstance().post(waivChatMessage);
                }
                break;
            }

            // Member-in messages are the only live messages that carry the invited member list
            // through.
            case "ucChatMemberIn": {
                ChatMemberIn chatMemberIn = new ChatMemberIn();
                chatMemberIn.setwPucChatMemberIn((WPucChatMemberIn) simpleProtocol);
                if (chatMemberIn.isEventMessage()) { // reply 없는 메세지
                    WaivChatMessage waivChatMessage = new WaivChatMessage();
                    waivChatMessage.setInvokeId("");
                    waivChatMessage.setReplyCode("0");
                    waivChatMessage.setError("");
                    waivChatMessage.setType(chatMemberIn.getType());
                    waivChatMessage.setRoomId(chatMemberIn.getRoomId());
                    waivChatMessage.setMessageId(chatMemberIn.getMessageId());
                    waivChatMessage.setDate(chatMemberIn.getDate());
                    waivChatMessage.setUserId(chatMemberIn.getUserId());
                    waivChatMessage.setMessage(chatMemberIn.getMessage());
                    // Here the member list comes from the protocol instead of being a new empty
                    // list.
                    waivChatMessage.setInviteMembers(chatMemberIn.getInviteMembers());
                    waivChatMessage.setFileUri("");
                    waivChatMessage.setFileName("");
                    waivChatMessage.setFileSize(0L);
                    BusProvider.getInstance().post(waivChatMessage);
                } else if (!TextUtils.equals(chatMemberIn.getReplyCode(), "0")) { // reply 오류메세지
                    WaivChatMessage waivChatMessage = new WaivChatMessage();
                    waivChatMessage.setInvokeId(chatMemberIn.getInvokeId());
                    waivChatMessage.setReplyCode(chatMemberIn.getReplyCode());
                    waivChatMessage.setError(chatMemberIn.getError());
                    waivChatMessage.setType(chatMemberIn.getType());
                    waivChatMessage.setRoomId(chatMemberIn.getRoomId());
                    waivChatMessage.setMessageId(chatMemberIn.getMessageId());
                    waivChatMessage.setDate(chatMemberIn.getDate());
                    waivChatMessage.setUserId(chatMemberIn.getUserId());
                    waivChatMessage.setMessage(chatMemberIn.getMessage());
                    waivChatMessage.setInviteMembers(chatMemberIn.getInviteMembers());
                    waivChatMessage.setFileUri("");
                    waivChatMessage.setFileName("");
                    waivChatMessage.setFileSize(0L);
                    BusProvider.getInstance().post(waivChatMessage);
                }
                break;
            }

            // Member-out messages use the same shape, with an empty member list.
            case "ucChatMemberOut": {
                ChatMemberOut chatMemberOut = new ChatMemberOut();
                chatMemberOut.setwPucChatMemberOut((WPucChatMemberOut) simpleProtocol);
                if (chatMemberOut.isEventMessage()) { // reply 없는 메세지
                    WaivChatMessage waivChatMessage = new WaivChatMessage();
                    waivChatMessage.setInvokeId("");
                    waivChatMessage.setReplyCode("0");
                    waivChatMessage.setError("");
                    waivChatMessage.setType(chatMemberOut.getType());
                    waivChatMessage.setRoomId(chatMemberOut.getRoomId());
                    waivChatMessage.setMessageId(chatMemberOut.getMessageId());
                    waivChatMessage.setDate(chatMemberOut.getDate());
                    waivChatMessage.setUserId(chatMemberOut.getUserId());
                    waivChatMessage.setMessage(chatMemberOut.getMessage());
                    waivChatMessage.setInviteMembers(new ArrayList<>());
                    waivChatMessage.setFileUri("");
                    waivChatMessage.setFileName("");
                    waivChatMessage.setFileSize(0L);
                    BusProvider.getInstance().post(waivChatMessage);
                } else if (!TextUtils.equals(chatMemberOut.getReplyCode(), "0")) { // reply 오류메세지
                    WaivChatMessage waivChatMessage = new WaivChatMessage();
                    waivChatMessage.setInvokeId(chatMemberOut.getInvokeId());
                    waivChatMessage.setReplyCode(chatMemberOut.getReplyCode());
                    waivChatMessage.setError(chatMemberOut.getError());
                    waivChatMessage.setType(chatMemberOut.getType());
                    waivChatMessage.setRoomId(chatMemberOut.getRoomId());
                    waivChatMessage.setMessageId(chatMemberOut.getMessageId());
                    waivChatMessage.setDate(chatMemberOut.getDate());
                    waivChatMessage.setUserId(chatMemberOut.getUserId());
                    waivChatMessage.setMessage(chatMemberOut.getMessage());
                    waivChatMessage.setInviteMembers(new ArrayList<>());
                    waivChatMessage.setFileUri("");
                    waivChatMessage.setFileName("");
                    waivChatMessage.setFileSize(0L);
                    BusProvider.getInstance().post(waivChatMessage);
                }
                break;
            }

            // File messages carry the URI, name and size, and their text is empty.
            case "ucChatSendFile": {
                ChatSendFile chatSendFile = new ChatSendFile();
                chatSendFile.setwPucChatSendFile((WPucChatSendFile) simpleProtocol);
                if (chatSendFile.isEventMessage()) { // reply 없는 메세지
                    WaivChatMessage waivChatMessage = new WaivChatMessage();
                    waivChatMessage.setInvokeId("");
                    waivChatMessage.setReplyCode("0");
                    waivChatMessage.setError("");
                    waivChatMessage.setType(chatSendFile.getType());
                    waivChatMessage.setRoomId(chatSendFile.getRoomId());
                    waivChatMessage.setMessageId(chatSendFile.getMessageId());
                    waivChatMessage.setDate(chatSendFile.getDate());
                    waivChatMessage.setUserId(chatSendFile.getUserId());
                    // The message text stays empty because the file fields carry the content.
                    waivChatMessage.setMessage("");
                    waivChatMessage.setInviteMembers(new ArrayList<>());
                    waivChatMessage.setFileUri(chatSendFile.getFileUri());
                    waivChatMessage.setFileName(chatSendFile.getFileName());
                    waivChatMessage.setFileSize(chatSendFile.getFileSize());
                    BusProvider.getInstance().post(waivChatMessage);
                } else if (!TextUtils.equals(chatSendFile.getReplyCode(), "0")) { // reply 오류메세지
                    WaivChatMessage waivChatMessage = new WaivChatMessage();
                    waivChatMessage.setInvokeId(chatSendFile.getInvokeId());
                    waivChatMessage.setReplyCode(chatSendFile.getReplyCode());
                    waivChatMessage.setError(chatSendFile.getError());
                    waivChatMessage.setType(chatSendFile.getType());
                    waivChatMessage.setRoomId(chatSendFile.getRoomId());
                    waivChatMessage.setMessageId(chatSendFile.getMessageId());
                    waivChatMessage.setDate(chatSendFile.getDate());
                    waivChatMessage.setUserId(chatSendFile.getUserId());
                    waivChatMessage.setMessage("");
                    waivChatMessage.setInviteMembers(new ArrayList<>());
                    waivChatMessage.setFileUri(chatSendFile.getFileUri());
                    waivChatMessage.setFileName(chatSendFile.getFileName());
                    waivChatMessage.setFileSize(chatSendFile.getFileSize());
                    BusProvider.getInstance().post(waivChatMessage);
                }
                break;
            }

            // Saved messages are not posted one by one; they are collected until the room's
            // history is complete.
            case "ucChatSavedMessage": {
                ChatSavedMessage chatSavedMessage = new ChatSavedMessage();
                chatSavedMessage.setwPucChatSavedMessage((WPucChatSavedMessage) simpleProtocol);
                // The manager posts a single combined event once the last page of a room arrives.
                getSavedMessageManager().add(chatSavedMessage);
                break;
            }
        }
    }

    /**
     * Collects saved-message pages per room id and posts a WaivChatMessageSaved when a room's last
     * page arrives. Units that stop receiving pages are dropped after a minute, but only during a
     * later add call.
     */
    public class ChatSavedMessageManager {
        private static final String logTag = "ChatSavedMessageManager, ";
        /**
         * Normally holds at most one unit per room id, because add reuses an existing unit before
         * creating a new one.
         */
        private ArrayList<ChatMessageUnit> units = new ArrayList<>();

        /**
         * Finds or creates the room's unit, converts the protocol into a WaivChatMessage and
         * appends it. If that page completes the room, it posts the list and removes the unit,
         * then removes stale units. For example, with totalCount 3, pages 1 and 2 are stored and
         * page 3 triggers the post.
         */
        public void add(ChatSavedMessage chatSavedMessage) {
            if (chatSavedMessage == null) {
                LogUtil.error(logTag + "add, chatSavedMessage is null, return.");
                return;
            }
            ChatMessageUnit unit = null;
            // Room ids are compared with TextUtils.equals, so two null room ids count as the same
            // room.
            for (ChatMessageUnit item : units) {
                if (TextUtils.equals(item.getRoomId(), chatSavedMessage.getRoomId())) {
                    unit = item;
                    break;
                }
            }
            // The first page for a room creates its unit, timestamped now.
            if (unit == null) {
                unit = new ChatMessageUnit(chatSavedMessage.getRoomId(), System.currentTimeMillis());
                units.add(unit);
            }
            // Unlike live messages, saved ones also carry paging data: the current and total
            // counts and the more flag.
            WaivChatMessage waivChatMessage = new WaivChatMessage();
            waivChatMessage.setInvokeId(chatSavedMessage.getInvokeId());
            waivChatMessage.setReplyCode(chatSavedMessage.getReplyCode());
            waivChatMessage.setError(chatSavedMessage.getError());
            waivChatMessage.setType(chatSavedMessage.getType());
            waivChatMessage.setRoomId(chatSavedMessage.getRoomId());
            waivChatMessage.setMessageId(chatSavedMessage.getMessageId());
            waivChatMessage.setDate(chatSavedMessage.getDate());
            waivChatMessage.setUserId(chatSavedMessage.getUserId());
            waivChatMessage.setMessage(chatSavedMessage.getMessage());
            waivChatMessage.setInviteMembers(chatSavedMessage.getInviteMembers());
            waivChatMessage.setFileUri(chatSavedMessage.getFileUri());
            waivChatMessage.setFileName(chatSavedMessage.getFileName());
            waivChatMessage.setFileSize(chatSavedMessage.getFileSize());
            waivChatMessage.setCurrentCount(chatSavedMessage.getCurrentCount());
            waivChatMessage.setTotalCount(chatSavedMessage.getTotalCount());
            waivChatMessage.setMore(chatSavedMessage.isMore());
            // Once the last message of a room has arrived, post the whole list and drop the unit
            if (unit.add(waivChatMessage)) {
                // The combined event takes its invoke id and counts from the last page added.
                WaivChatMessageSaved waivChatMessageSaved = new WaivChatMessageSaved();
                waivChatMessageSaved.setInvokeId(unit.getInvokeId());
                waivChatMessageSaved.setRoomId(unit.getRoomId());
                waivChatMessageSaved.setCurrentCount(unit.getCurrentCount());
                waivChatMessageSaved.setTotalCount(unit.getTotalCount());
                waivChatMessageSaved.setWaivChatMessageList(unit.getMessageList());
                BusProvider.getInstance().post(waivChatMessageSaved);
                // Every unit with this room id is removed, so the next saved message for the room
                // starts a new collection.
                String roomId = unit.getRoomId();
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // list is being walked.
                Iterator<ChatMessageUnit> iterator = units.iterator();
                while (iterator.hasNext()) {
                    if (TextUtils.equals(iterator.next().getRoomId(), roomId)) {
                        iterator.remove();
                    }
                }
            }
            // Stale units are checked only here, so an unfinished room stays in memory until some
            // later saved message arrives.
            removeOvertime();
        }

        // Drops units that have not been updated for more than a minute
        private void removeOvertime() {
            // Any exception during the sweep is logged and does not stop the current add.
            try {
                Iterator<ChatMessageUnit> iterator = units.iterator();
                while (iterator.hasNext()) {
                    // More than 60000 ms since the unit's last page, for example 61 s, drops it
                    // along with the pages it collected.
                    if (iterator.next().getElapsedTime() > 60000L) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                LogUtil.error(logTag + ", removeOvertime, exception", e);
            }
        }

        /**
         * Holds one room's pages together with the counts from the latest page and the time that
         * page arrived.
         */
        public class ChatMessageUnit {
            private static final String logTag = "ChatMessageUnit, ";
            private String invokeId;
            private int currentCount;
            private int totalCount;
            private String roomId;
            /**
             * Set at construction and refreshed on each accepted page; getElapsedTime measures
             * from it.
             */
            private long lastUpdateTime;
            /**
             * Pages are kept in the order they arrived.
             */
            private ArrayList<WaivChatMessage> messageList;

            /**
             * The room id is fixed at creation; add rejects pages from any other room.
             */
            public ChatMessageUnit(String roomId, long lastUpdateTime) {
                this.roomId = roomId;
                this.lastUpdateTime = lastUpdateTime;
                messageList = new ArrayList<>();
            }

            private void updateTime() {
                synchronized (this) {
                    lastUpdateTime = System.currentTimeMillis();
                }
            }

            public int getCurrentCount() {
                return currentCount;
            }

            public String getInvokeId() {
                return invokeId;
            }

            public String getRoomId() {
                return roomId;
            }

            /**
             * Milliseconds since creation or since the last accepted page, computed at the time of
             * the call.
             */
            public long getElapsedTime() {
                synchronized (this) {
                    return System.currentTimeMillis() - lastUpdateTime;
                }
            }

            public int getTotalCount() {
                return totalCount;
            }

            public ArrayList<WaivChatMessage> getMessageList() {
                return messageList;
            }

            // Returns true when the added message is the last one of the room
            public boolean add(WaivChatMessage waivChatMessage) {
                // Completion depends only on the latest page's counts, not on how many pages are
                // stored. For example, pages 1 and 3 of 3 arriving in that order complete the room
                // with two messages. A null page or one from another room returns false and leaves
                // the state unchanged.
                synchronized (this) {
                    if (waivChatMessage == null) {
                        LogUtil.error(logTag + "add, chatMessage is null, return");
                        return false;
                    }
                    // This check keeps a page from another room out of this room's list.
                    if (!TextUtils.equals(waivChatMessage.getRoomId(), getRoomId())) {
                        LogUtil.error(logTag + "add, Another chat room message, return.");
                        return false;
                    }
                    updateTime();
                    // Each page overwrites the stored invoke id and counts, so they always reflect
                    // the newest page.
                    invokeId = waivChatMessage.getInvokeId();
                    currentCount = waivChatMessage.getCurrentCount();
                    totalCount = waivChatMessage.getTotalCount();
                    messageList.add(waivChatMessage);
                    // Equal counts mean this is the last page; 0 of 0 also counts as complete on
                    // its first page.
                    if (waivChatMessage.getTotalCount() == waivChatMessage.getCurrentCount()) {
                        return true;
                    }
                    return false;
                }
            }
        }
    }

    /**
     * These three annotations have no members and are kept only in source, so they add nothing to
     * the compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallStatusType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageStatusType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageConnectType {}
}
