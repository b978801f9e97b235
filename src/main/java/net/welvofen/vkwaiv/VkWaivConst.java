/*
 * Groups shared constants: namespaced action strings for call states and notifications, the server
 * realm, protocol and endpoints, and chat channel addresses. The two server endpoints are read
 * from JVM system properties once, when the class initializes. Setting those properties after that
 * point has no effect.
 */
package net.welvofen.vkwaiv;

public class VkWaivConst {
	/**
	 * Each action string carries the app's package prefix, keeping it distinct from other apps'
	 * actions.
	 */
	public static class Action {
		public static class Call {
			/**
			 * Call actions for the stages of outgoing and incoming calls.
			 */
			public static final String OUTGOING_CALL = "net.welvofen.vkwaiv.action.call.outgoing.call";
			public static final String SENT = "net.welvofen.vkwaiv.action.call.sent";
			public static final String RINGING = "net.welvofen.vkwaiv.action.call.ringing";
			public static final String CALLING = "net.welvofen.vkwaiv.action.call.calling";
			public static final String INCOMING_CALL = "net.welvofen.vkwaiv.action.call.incoming.call";

			/**
			 * LOCAL and REMOTE variants are separate strings, so a listener can tell which side
			 * put the call on hold or resumed it.
			 */
			public static final String LOCAL_HOLD = "net.welvofen.vkwaiv.action.call.local.hold";
			public static final String LOCAL_RESUME = "net.welvofen.vkwaiv.action.call.local.resume";
			public static final String BLIND_TRANS = "net.welvofen.vkwaiv.action.call.blind.trans";

			public static final String REMOTE_HOLD = "net.welvofen.vkwaiv.action.call.remote.hold";
			public static final String REMOTE_RESUME = "net.welvofen.vkwaiv.action.call.remote.resume";
			public static final String HANGUP = "net.welvofen.vkwaiv.action.call.hangup";
		}

		public static class Noti{
			public static final String RECEIVE_NEW_NOTI = "net.welvofen.vkwaiv.action.noti.receive_new_noti";
		}
	}

	public static final String JAIRO_REALM = "portal.example";
	public static final String JAIRO_PROTOCOL = "http://";
	/**
	 * Host (and port) of the hotline server; the setting vkwaiv.server.ip points it elsewhere.
	 */
	public static final String JAIRO_SERVER_IP = System.getProperty("vkwaiv.server.ip", "203.0.113.10");

	/**
	 * The SIP server's WebSocket; the setting vkwaiv.server.url points it elsewhere.
	 */
	public static final String JAIRO_SERVER_URL = System.getProperty("vkwaiv.server.url", "ws://203.0.113.10:18000");

	/**
	 * Unlike the other constants these fields are not final, so any code can reassign them at
	 * runtime.
	 */
	public static class ChatURL {
		public static String KAKAO_TALK = "https://bizmessage.kakao.com/chat/open/@examplechannel?extra=_0100_0200_MAIN";
		public static String LINE = "https://line.me/R/ti/p/@examplechannel";
		public static String FACEBOOK = "https://m.me/000000000000000";
		public static String T_TALK = "https://chat.portal.example:3000/#/ttalk_main/CHAT0000_000000000000000000/_0100_0200_MAIN";
	}
}
