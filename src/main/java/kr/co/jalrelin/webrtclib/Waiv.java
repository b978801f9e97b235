/*
 * Static entry points that a client app calls to control a calling service that is set up from SIP
 * settings, and to use its chat. Chat calls fill a key-value map, turn it into a protocol request
 * object with makeRequest, pass it to WaivProtocolManager.requestChat and return the request's
 * invoke id. File sending goes through ChatFileUploadManager instead. Call and session commands
 * pack their arguments into an Intent tagged with a Const.Action value and post it to
 * WaivService's main handler through sendIntent, returning an int result code. Those commands fail
 * with COMMON_HANDLER_IS_NULL while WaivService.getMainHandler() gives null. The cached user id
 * and the lazily built NotiHelper are the only state shared between calls.
 */
package kr.co.jalrelin.webrtclib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.jalrelin.lib.common.noti.NotiHelper;
import kr.co.jalrelin.lib.common.ottobus.BusProvider;
import kr.co.jalrelin.lib.common.util.FileUtil;
import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.chat.data.WaivChatMember;
import kr.co.jalrelin.webrtclib.chat.upload.ChatFileUploadManager;
import kr.co.jalrelin.webrtclib.common.event.WaivSpeakerOnEvent;
import kr.co.jalrelin.webrtclib.protocol.element.ElementUcUser;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatGroupInfo;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatGroupNoti;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMemberIn;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMemberOut;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMessage;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatMsgExt;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatRoomTitleChange;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatSavedMessage;
import kr.co.jalrelin.webrtclib.protocol.parser.WPucChatSendFile;
import kr.co.jalrelin.webrtclib.service.SipConfig;
import kr.co.jalrelin.webrtclib.service.WaivService;
import kr.co.jalrelin.webrtclib.util.NexusPreference;
import kr.co.jalrelin.webrtclib.xml.WaivProtocolManager;

/**
 * API used by the UX client.</br>
 */
public final class Waiv
{

	/**
	 * Prefix put in front of the log lines of the chat, file and host helpers; most call-control
	 * methods log without it.
	 */
	private static final String logPrefix = "Waiv_Reqeust, ";

//region Chat API

	/**
	 * Cached user id, read from NexusPreference while it is empty and set again by requestLogin.</br>
	 */
	private static String cachedUserId = "";

	public static String getUserId(final Context context)
	{

		// The preference is read only while the cache is empty, so once requestLogin has stored
		// id@realm here the preference is not read again; an empty preference leaves the cache
		// empty and the next call reads it once more.
		if (TextUtils.isEmpty(cachedUserId)) cachedUserId = NexusPreference.getUserId(context);

		return cachedUserId;
	}

	/**
	 * RequestChatGroup API
	 *
	 * @param context   Context
	 * @param uuid      User UUID
	 * @param groupUuid Group UUID
	 * @param status    false: Disable Push, true: Enable Push
	 * @return String request invoke id
	 */
	public static String requestChatGroupNoti(final Context context, final String uuid, final String groupUuid, final boolean status)
	{

		// The push flag is sent as text: true becomes "1", false becomes "0".
		String isFlag = "";
		if (status) isFlag = "1";
		else isFlag = "0";

		final WPucChatGroupNoti request = new WPucChatGroupNoti();

		final HashMap<String, Object> ids = new HashMap<>();
		ids.put("UUID", groupUuid);
		ids.put("IsFlag", isFlag);

		// Every chat method follows the same three steps: fill the map, call makeRequest with the
		// acting user id, then requestChat; the invoke id is read from the request only after it
		// has been handed on, and renaming a map key changes what makeRequest receives.
		request.makeRequest(context, uuid, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatMemberIn API
	 *
	 * @param context   Context
	 * @param userId    User UUID
	 * @param groupUuid Group UUID
	 * @param members   New Chat Member List
	 * @return String request invoke id
	 */
	public static String requestChatMemberIn(final Context context, final String userId, final String groupUuid, final ArrayList<WaivChatMember> members)
	{

		final WPucChatMemberIn request = new WPucChatMemberIn();
		final HashMap<String, Object> ids = new HashMap<>();
		ids.put("GroupUUID", groupUuid);

		// Only the id of each WaivChatMember is copied into an ElementUcUser and any other member
		// data is dropped; an empty list still puts an empty ucUsers entry in the map rather than
		// leaving it out.
		final ArrayList<ElementUcUser> ucUsers = new ArrayList<>();
		for (final WaivChatMember member : members)
		{
			final ElementUcUser user = new ElementUcUser();
			user.setId(member.getId());
			ucUsers.add(user);
		}
		ids.put("ucUsers", ucUsers);

		request.makeRequest(context, userId, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatMemberOut API
	 *
	 * @param context   Context
	 * @param uuid      User UUID
	 * @param groupUuid Group UUID
	 * @param id        Req Cause Member UUID
	 * @return String request invoke id
	 */
	public static String requestChatMemberOut(final Context context, final String uuid, final String groupUuid, final String id)
	{

		final WPucChatMemberOut request = new WPucChatMemberOut();
		final HashMap<String, Object> ids = new HashMap<>();
		ids.put("GroupUUID", groupUuid);
		ids.put("userId", id);

		request.makeRequest(context, uuid, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatMessageList API
	 *
	 * @param context     Context
	 * @param userId      User UUID
	 * @param len         number of items returned per page
	 * @param groupUuid   Group UUID
	 * @param parsingUuid Parsing UUID
	 * @return String request invoke id
	 */
	public static String requestChatMessageList(final Context context, final String userId, final int len,
												final String groupUuid, String parsingUuid)
	{

		// Null and empty both become "", so the map never holds a null uuid.
		if (TextUtils.isEmpty(parsingUuid)) parsingUuid = "";

		final WPucChatSavedMessage request = new WPucChatSavedMessage();
		HashMap<String, Object> ids = new HashMap<>();
		ids.put("GroupUUID", groupUuid);
		// The sort entries are fixed for every caller; only group, page length and starting uuid
		// vary. The length is sent as text, e.g. 20 becomes "20".
		ids.put("sortBy", "-1");
		ids.put("len", "" + len);
		ids.put("uuid", parsingUuid);
		ids.put("sortByKey", "I");

		request.makeRequest(context, userId, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatRoomCreate API
	 *
	 * @param msg     Send Meeage
	 * @param members WaivChatMember List
	 * @return String request invoke id
	 */
	public static String requestChatRoomCreate(final Context context, final String userId, final ArrayList<WaivChatMember> members, final String msg)
	{

		final WPucChatMsgExt request = new WPucChatMsgExt();
		HashMap<String, Object> ids = new HashMap<>();
		// The room is created with its first message: a text message (Type "1") whose three file
		// fields are present but empty, together with the member list.
		ids.put("Message", msg);
		ids.put("Type", "1"); // Text Type
		ids.put("FileURI", "");
		ids.put("FileName", "");
		ids.put("FileSize", "");

		final ArrayList<ElementUcUser> ucUsers = new ArrayList<>();
		for (final WaivChatMember member : members)
		{
			final ElementUcUser user = new ElementUcUser();
			user.setId(member.getId());
			ucUsers.add(user);
		}
		ids.put("ucUsers", ucUsers);

		request.makeRequest(context, userId, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatRoomCreate API
	 *
	 * @param fileId    fileId
	 * @param fileName  fileName
	 * @param fileSize  fileSize
	 * @param members   WaivChatMember List
	 * @return String request invoke id
	 */
	public static String requestChatRoomCreateFile(final Context context, final String userId, final String fileId,
												   final String fileName, final String fileSize, final ArrayList<WaivChatMember> members)
	{

		final WPucChatMsgExt request = new WPucChatMsgExt();
		final HashMap<String, Object> ids = new HashMap<>();
		// File counterpart of requestChatRoomCreate: Message is empty, Type is "4", and the file
		// id travels as FileURI next to the name and size.
		ids.put("Message", "");
		ids.put("Type", "4"); // File Type
		ids.put("FileURI", fileId);
		ids.put("FileName", fileName);
		ids.put("FileSize", fileSize);

		final ArrayList<ElementUcUser> ucUsers = new ArrayList<>();
		for (final WaivChatMember member : members)
		{
			final ElementUcUser ucUser = new ElementUcUser();
			ucUser.setId(member.getId());
			ucUsers.add(ucUser);
		}
		ids.put("ucUsers", ucUsers);

		request.makeRequest(context, userId, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);

		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatRoomList API
	 *
	 * @param context   Context
	 * @param userId    User UUID
	 * @param len       number of items returned per page
	 * @param parsingId Parsing UUID
	 * @return String request invoke id
	 */
	public static String requestChatRoomList(final Context context, final String userId, final int len, final String parsingId)
	{

		final WPucChatGroupInfo request = new WPucChatGroupInfo();
		HashMap<String, Object> ids = new HashMap<>();
		ids.put("sortBy", "-1");
		ids.put("len", "" + len);
		// Unlike requestChatMessageList, parsingId goes into the map as given, so a null value
		// reaches makeRequest as null.
		ids.put("uuid", parsingId);
		ids.put("sortByKey", "I");

		request.makeRequest(context, userId, ids);

		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatRoomRename API
	 *
	 * @param context   Context
	 * @param userId    User UUID
	 * @param groupUuid Group UUID
	 * @param title     Chat Room Name
	 * @return String request invoke id
	 */
	public static String requestChatRoomRename(final Context context, final String userId, final String groupUuid, final String title)
	{

		final WPucChatRoomTitleChange request = new WPucChatRoomTitleChange();
		HashMap<String, Object> ids = new HashMap<>();
		ids.put("GroupUUID", groupUuid);
		ids.put("Title", title);

		request.makeRequest(context, userId, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatSendFile API
	 *
	 * @param fileId    fileId
	 * @param fileName  fileName
	 * @param fileSize  fileSize, mind the number format
	 * @param uuids     User UUID List
	 * @param groupUuid Group UUID
	 * @return String request invoke id
	 */
	public static String requestSendChatFile(final Context context, final String userId, final String groupUuid,
											 final String fileId, final String fileName,
											 final String fileSize, final ArrayList<String> uuids)
	{

		final WPucChatSendFile request = new WPucChatSendFile();
		HashMap<String, Object> ids = new HashMap<>();
		ids.put("GroupUUID", groupUuid);
		ids.put("Type", "4"); // File Type

		final ArrayList<ElementUcUser> ucUsers = new ArrayList<>();
		// Here the recipients arrive as plain id strings rather than WaivChatMember objects; each
		// becomes an ElementUcUser with only its id set.
		for (final String uuid : uuids)
		{
			final ElementUcUser user = new ElementUcUser();
			user.setId(uuid);
			ucUsers.add(user);
		}
		ids.put("ucUsers", ucUsers);

		ids.put("FileURI", fileId);
		ids.put("FileName", fileName);
		// fileSize is already a String, so the concatenation changes nothing except turning a null
		// into the text "null".
		ids.put("FileSize", "" + fileSize);

		request.makeRequest(context, userId, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * RequestChatSendMessage API
	 *
	 * @param msg       Send Message
	 * @param groupUuid Group UUID
	 * @return String request invoke id
	 */
	public static String requestSendChatMessage(final Context context, final String userId, final String groupUuid, final String msg)
	{

		final WPucChatMessage request = new WPucChatMessage();
		HashMap<String, Object> ids = new HashMap<>();
		ids.put("GroupUUID", groupUuid);
		ids.put("Message", msg);
		// Same Type "1" text marker as requestChatRoomCreate, but addressed to an existing group
		// by GroupUUID instead of to a member list.
		ids.put("Type", "1"); // Text Type

		request.makeRequest(context, userId, ids);
		WaivProtocolManager.getInstance().requestChat(context, request);
		return request.getRequestInvokeId();
	}

	/**
	 * Adds a file to the chat.
	 *
	 * @param context        Context
	 * @param chatCreate     Chat Room Create Flag
	 * @param file           File
	 * @param chatRankData   ChatRank Data
	 * @return String Upload Id (needed to cancel the upload)
	 */
	public static String addFileChat(final Context context, final String chatCreate, final File file, final HashMap<String, Object> chatRankData)
	{

		// A null file returns an empty upload id instead of throwing, so callers must check for ""
		// before passing the id to uploadFileChat or uploadCancelChat.
		if (file == null) {
			LogUtil.error(logPrefix + "addFileChat, file is null.");
			return "";
		}

		HashMap<String, Object> rankData;
		// The upload manager always receives a map, never null.
		if (chatRankData == null) rankData = new HashMap<String, Object>();
		else rankData = chatRankData;

		// The base url depends on the context and the path does not; both come from
		// Const.ChatMessageFile.
		final String uploadBaseUrl = Const.ChatMessageFile.getUploadBaseUrl(context);
		final String uploadPath = Const.ChatMessageFile.getUploadPath();

		LogUtil.info(logPrefix + "addFileChat, id: '', uploadBaseUrl: '" + uploadBaseUrl + "', uploadPath: '" + uploadPath + "'");

		// This path uses createUploader and returns its id; uploadFileChat(id) is the separate
		// step that sends the file, whereas uploadFileChatDirect calls createAndUpload in one go.
		return ChatFileUploadManager.getInstance().createUploader(chatCreate, uploadBaseUrl, uploadPath, "fileId", file, rankData);
	}

	/**
	 * Adds a file to the chat and uploads it directly.
	 *
	 * @param context      Context
	 * @param chatCreate   Chat Room Create Flag
	 * @param file         File
	 * @param chatRankData ChatRank Data
	 * @return String Upload Id (needed to cancel the upload)
	 */
	public static String uploadFileChatDirect(final Context context, final String chatCreate, final File file, final HashMap<String, Object> chatRankData)
	{

		if (file == null) {
			LogUtil.error(logPrefix + "uploadFileChatDirect, file is null.");
			return "";
		}
		HashMap<String, Object> rankData;
		if (chatRankData == null) rankData = new HashMap<String, Object>();
		else rankData = chatRankData;

		final String uploadBaseUrl = Const.ChatMessageFile.getUploadBaseUrl(context);
		final String uploadPath = Const.ChatMessageFile.getUploadPath();

		LogUtil.info(logPrefix + "uploadFileChatDirect, id: '', uploadBaseUrl: '" + uploadBaseUrl + "', uploadPath: '" + uploadPath + "'");
		// One-step variant: createAndUpload is used here in place of createUploader, so the
		// returned id is not passed through uploadFileChat.
		return ChatFileUploadManager.getInstance().createAndUpload(chatCreate, uploadBaseUrl, uploadPath, "fileId", file, rankData);

	}

	/**
	 * Sends the file to the server.
	 *
	 * @param id Upload ID
	 */
	public static boolean uploadFileChat(final String id)
	{
		// The result is whatever the upload manager reports for this id.
		return ChatFileUploadManager.getInstance().uploadById(id);
	}

	/**
	 * Cancels a file upload.
	 *
	 * @param id Upload ID
	 */
	public static void uploadCancelChat(final String id)
	{
		ChatFileUploadManager.getInstance().cancelUpload(id);
	}

	/**
	 * Cancels all file uploads.
	 */
	public static void uploadCancelAllChat()
	{
		ChatFileUploadManager.getInstance().cancelAll();
	}


//endregion

	/**
	 * Returns the client version and build date.
	 */
	public static String getWaivInfo(final Context context)
	{
		// Joins the two string resources as the version followed by the build date in parentheses.
		return context.getString(R.string.app_client_version) + "(" + context.getString(R.string.app_client_build_date) + ")";
	}

	/**
	 * request Init API
	 */
	public static int requestInit()
	{

		// The command methods below share one pattern: build an Intent for one Const.Action, let
		// sendIntent queue it, and turn any exception into COMMON_EXCEPTION_OCCURRED. Otherwise
		// the result is exactly what sendIntent returns.
		int errorCode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.INIT);
			errorCode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorCode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestInit, exception: " + ex.toString(), ex);
		}

		return errorCode;
	}


	/**
	 * request Start API
	 */
	public static int start(final Context context)
	{
		LogUtil.info("start, call");

		int errorCode = 0;
		// Checked first because the Intent below needs a context; null returns
		// COMMON_CONTEXT_IS_NULL without trying to start anything.
		if (context == null)
		{
			errorCode = Const.ResultCode.Error.COMMON_CONTEXT_IS_NULL;
			LogUtil.error("start, context must not be null");
			return errorCode;
		}

		try
		{
			Intent startIntent = new Intent(context, WaivService.class);
			// Exceptions thrown by startService, such as the one Android raises when an app in the
			// background may not start a service, are caught and reported as
			// COMMON_EXCEPTION_OCCURRED.
			context.startService(startIntent);
		} catch (Exception ex)
		{
			errorCode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("start, exception: " + ex.toString(), ex);
		}

		return errorCode;
	}

	/**
	 * request Stop API
	 */
	public static int stop(final Context context)
	{
		LogUtil.info("stop, call");

		int errorCode = 0;
		if (context == null)
		{
			errorCode = Const.ResultCode.Error.COMMON_CONTEXT_IS_NULL;
			LogUtil.error("stop, context must not be null");
			return errorCode;
		}

		try
		{
			Intent stopIntent = new Intent(context, WaivService.class);
			// The service is stopped directly rather than through sendIntent, so this does not
			// depend on WaivService's main handler.
			context.stopService(stopIntent);
		} catch (Exception ex)
		{
			errorCode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("stop, exception: " + ex.toString(), ex);
		}

		return errorCode;
	}

	/**
	 * request Login API
	 */
	public static int requestLogin(final Context context, final String sipServerUrl, final String sipRealm, final int serverReconnectCnt,
								   final int serverReconnectTerm, final String id, final String pw, final String dn, final String displayName,
								   final String useragent, final boolean isUseSub, final String registrationKind,
								   final String userId, final String pushKey, final String location)
	{

		int errorcode = 0;
		if (context == null)
		{
			errorcode = Const.ResultCode.Error.COMMON_CONTEXT_IS_NULL;
			LogUtil.error("requestLogin, context must not be null");
			return errorcode;
		}

		// SipConfig field names differ from the parameters: sipRealm goes to domain, pushKey to
		// serverAddress, userId to realm and location to proxy. The Intent extras below read them
		// back under the original parameter names, so the service receives the keys the caller
		// used.
		SipConfig sipConfig = new SipConfig();
		sipConfig.domain = sipRealm;
		sipConfig.url = sipServerUrl;
		sipConfig.reconnectCount = serverReconnectCnt;
		sipConfig.reconnectTerm = serverReconnectTerm;
		sipConfig.userId = id;
		sipConfig.password = pw;
		sipConfig.userDn = dn;
		sipConfig.displayName = displayName;
		sipConfig.serverAddress = pushKey;
		sipConfig.userAgent = useragent;
		sipConfig.autoRegister = isUseSub;
		sipConfig.registerKind = registrationKind;
		sipConfig.realm = userId;
		sipConfig.proxy = location;

		// validate returns a negative code when a value is missing; that code is returned
		// unchanged and nothing is stored or sent.
		errorcode = sipConfig.validate();
		if (errorcode < 0)
		{
			LogUtil.error("requestLogin, has Empty value!, error code: " + errorcode);
			return errorcode;
		}

		// The full user id is id@realm, e.g. id "1001" and realm "r" give "1001@r". It is saved
		// and cached before the host check, so a login that then fails on the host still leaves
		// this id in place.
		NexusPreference.setUserId(context, id + "@" + sipRealm);
		cachedUserId = id + "@" + sipRealm;
		final String splHost = getWebSocketProtocolHost(sipServerUrl);
		NexusPreference.setHost(context, splHost);
		if (TextUtils.isEmpty(splHost))
		{
			errorcode = Const.ResultCode.Error.LOGIN_DATA_SIP_SERVER_URL_PARSE_ERROR_HOST_NOT_OBTAINED;
			LogUtil.error("requestLogin, host is empty.");
			return errorcode;
		}

		try
		{
			Intent processIntent = new Intent(Const.Action.LOGIN);
			processIntent.putExtra("sipRealm", sipConfig.domain);
			processIntent.putExtra("id", sipConfig.userId);
			processIntent.putExtra("pw", sipConfig.password);
			processIntent.putExtra("sipServerUrl", sipConfig.url);
			processIntent.putExtra("dn", sipConfig.userDn);
			processIntent.putExtra("displayName", sipConfig.displayName);
			processIntent.putExtra("pushKey", sipConfig.serverAddress);
			processIntent.putExtra("serverReconnectCnt", sipConfig.reconnectCount);
			processIntent.putExtra("serverReconnectTerm", sipConfig.reconnectTerm);
			processIntent.putExtra("userAgent", sipConfig.userAgent);
			processIntent.putExtra("isUseSub", sipConfig.autoRegister);
			processIntent.putExtra("registerKind", sipConfig.registerKind);
			processIntent.putExtra("userId", sipConfig.realm);
			processIntent.putExtra("location", sipConfig.proxy);

			// A success code here only means the login Intent was queued for WaivService; this
			// method does not return the outcome of the login itself.
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestLogin, Exception", ex);
		}

		return errorcode;
	}

	/**
	 * reLogin
	 */
	public static int requestReLogin()
	{
		int errorcode = 0;
		try
		{
			// Sends only the action; unlike requestLogin it passes no settings and does not touch
			// the cached user id or the stored host.
			Intent processIntent = new Intent(Const.Action.RELOGIN);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestReLogin, Exception", ex);
		}

		return errorcode;
	}

	/**
	 * Request Logout API
	 */
	public static int requestLogout()
	{

		int errorcode = 0;
		try
		{
			// Sends only the action; cachedUserId and the stored preferences are left as they are.
			Intent processIntent = new Intent(Const.Action.LOGOUT);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestLogout, Exception", ex);
		}

		return errorcode;
	}

	/**
	 * Request MakeCall API
	 */
	public static int requestMakeCallAudio(final Activity activity, final String callNumber, final String location)
	{
		// The public make-call variants differ only in the type string, which requestMakeCall maps
		// to the permissions it checks.
		return requestMakeCall(activity, callNumber, "Audio", location);
	}

	public static int requestMakeCallAudioVideo(final Activity activity, final String callNumber, final String location)
	{
		return requestMakeCall(activity, callNumber, "AudioVideo", location);
	}

	public static int requestMakeCallVideo(final Activity activity, final String callNumber, final String location)
	{
		return requestMakeCall(activity, callNumber, "Video", location);
	}

	/**
	 * ReMakeCall
	 */
	public static int requestReMakeCallAudio(final Activity activity, final String callNumber)
	{
		// The remake variants include "Message", which has no public make-call counterpart; every
		// remake type needs both microphone and camera permission in requestReMakeCall.
		return requestReMakeCall(activity, callNumber, "Audio");
	}

	public static int requestReMakeCallAudioVideo(final Activity activity, final String callNumber)
	{
		return requestReMakeCall(activity, callNumber, "AudioVideo");
	}

	public static int requestReMakeCallMessage(final Activity activity, final String callNumber)
	{
		return requestReMakeCall(activity, callNumber, "Message");
	}

	/**
	 * Request Transfer API
	 */
	public static int requestTransfer(final String transferNumber)
	{

		int errorcode = 0;
		try
		{
			// The check sits inside the try but returns early, so an empty number gives
			// REQUEST_TRANSFER_EMPTY_TRANSFER_NUMBER rather than the exception code.
			if (TextUtils.isEmpty(transferNumber))
			{
				errorcode = Const.ResultCode.Error.REQUEST_TRANSFER_EMPTY_TRANSFER_NUMBER;
				LogUtil.error("requestTransfer, transferNumber is empty");
				return errorcode;
			}

			Intent processIntent = new Intent(Const.Action.TRANSFER);
			processIntent.putExtra("transferNumber", transferNumber);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestTransfer, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Hold API
	 */
	public static int requestHold()
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.HOLD);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestHold, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Resume API
	 */
	public static int requestResume()
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.RESUME);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestResume, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Answer API
	 */
	public static int requestAnswer()
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.ANSWER);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestAnswer, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Hangup API
	 */
	public static int requestHangup()
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.HANGUP);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestHangup, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Dtmf API
	 */
	public static int requestDtmf(final String dtmfChar)
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.DTMF);
			// The DTMF character goes out as given under the key "message"; it is not checked for
			// being empty or a single character.
			processIntent.putExtra("message", dtmfChar);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestDtmf, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request CallMessage API
	 */
	public static int requestCallMessage(final String callMessage)
	{

		int errorcode = 0;
		try
		{
			// Each ASCII apostrophe becomes the left single quotation mark U+2018 before sending,
			// e.g. it's becomes it‘s. A null message throws here and is reported as
			// COMMON_EXCEPTION_OCCURRED.
			String modMsg = callMessage.replace("'", "\u2018");
			Intent processIntent = new Intent(Const.Action.CALL_MESSAGE);
			processIntent.putExtra("message", modMsg);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestCallMessage, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Mute API
	 */
	public static int requestMute(final String targetId, final boolean isMute)
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.MUTE);
			// targetId travels under the extra key "type", not "targetId", so whatever reads these
			// extras must look for "type".
			processIntent.putExtra("type", targetId);
			processIntent.putExtra("isMute", isMute);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestMute, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Change Camera API
	 */
	public static int requestChangeCamera()
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.CHANGE_CAMERA);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestChangeCamera, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Remote AudioStream Reset API
	 */
	public static int requestRemoteAudioStreamReset(final Context context)
	{

		int errorcode = 0;
		try
		{
			// Paired with requestRemoteAudioStreamRestore; reconnectRemoteAudioStream sends this
			// reset first and the restore right after it.
			Intent processIntent = new Intent(Const.Action.REMOTE_AUDIO_STREAM_RESET);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestRemoteAudioStreamReset, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Remote AudioStream Restore API
	 */
	public static int requestRemoteAudioStreamRestore(final Context context)
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.REMOTE_AUDIO_STREAM_RESTORE);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestRemoteAudioStreamRestore, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request SetDtls API
	 */
	public static int requestSetDtls(final boolean isDtls)
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.SET_DTLS);
			processIntent.putExtra("isDtls", isDtls);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestSetDtls, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Xml Message API
	 */
	public static int requestXmlMessage(final String to, final String xmlString, final String extraInfo)
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.XML_REQUEST);
			// xmlString travels under "message" and extraInfo under "kind"; neither is checked or
			// escaped here.
			processIntent.putExtra("to", to);
			processIntent.putExtra("message", xmlString);
			processIntent.putExtra("kind", extraInfo);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestXmlMessage, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Request Dnd API
	 */
	public static int requestDnd(final boolean isDnd)
	{

		int errorcode = 0;
		try
		{
			Intent processIntent = new Intent(Const.Action.DND);
			processIntent.putExtra("isDnd", isDnd);
			errorcode = sendIntent(processIntent);
		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestDnd, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	/**
	 * Register Event
	 *
	 * @param listener Activity
	 */
	public static void registerEvent(final Object listener)
	{
		try
		{
			// Registers the object with the shared event bus, which also carries the
			// WaivSpeakerOnEvent posted by setSpeakerphoneOn. Failures are only logged, so the
			// caller cannot tell that registration did not happen.
			BusProvider.getInstance().register(listener);
		} catch (Exception ex)
		{
			LogUtil.error("registerEvent, exception: " + ex.toString(), ex);
		}
	}

	/**
	 * UnRegister Event
	 *
	 * @param listener Activity
	 */
	public static void unregisterEvent(final Object listener)
	{
		try
		{
			// As with registerEvent, an exception here is only logged and the caller gets no
			// result to check.
			BusProvider.getInstance().unregister(listener);
		} catch (Exception ex)
		{
			LogUtil.error("unregisterEvent, exception: " + ex.toString(), ex);
		}
	}

	/**
	 * Carries the Intent as a Message to WaivService's main handler, so each command runs later on
	 * that handler's thread in the order it was sent. SUCCESS therefore means only that the
	 * message was queued; a null Intent or a missing handler returns its own error code instead.
	 */
	private static int sendIntent(final Intent intent)
	{

		int result = Const.ResultCode.SUCCESS;
		if (intent == null)
		{
			result = Const.ResultCode.Error.COMMON_INTENT_IS_NULL;
			LogUtil.error("sendMessage, intent is null");
			return result;
		}

		final Handler procHandler = WaivService.getMainHandler();
		if (procHandler == null)
		{
			result = Const.ResultCode.Error.COMMON_HANDLER_IS_NULL;
			LogUtil.error("sendMessage, procHandler is null");
			return result;
		}

		// obtainMessage takes a Message already targeted at this handler; only obj is set, and
		// what and the other fields keep their defaults.
		final Message msg = procHandler.obtainMessage();
		msg.obj = intent;
		procHandler.sendMessage(msg);

		return result;
	}

	private static int requestMakeCall(final Activity activity, final String callNumber, final String type, String location)
	{

		int errorcode = 0;
		if (activity == null)
		{
			errorcode = Const.ResultCode.Error.COMMON_ACTIVITY_IS_NULL;
			LogUtil.error("requestMakeCall, activity must not be null");
			return errorcode;
		}

		if (TextUtils.isEmpty(callNumber))
		{
			errorcode = Const.ResultCode.Error.REQUEST_MAKE_CALL_EMPTY_CALL_NUMBER;
			LogUtil.error("requestMakeCall, callNumber is empty");
			return errorcode;
		}

		if (TextUtils.isEmpty(type))
		{
			errorcode = Const.ResultCode.Error.REQUEST_MAKE_CALL_EMPTY_TYPE;
			LogUtil.error("requestMakeCall, type is empty");
			return errorcode;
		}

		// A missing location is turned into "" so the extra is never null.
		if (TextUtils.isEmpty(location)) location = "";

		try
		{

			String[] necessaryPermission = null;
			int i = 0;

			// Chooses the permissions the type needs: AudioVideo needs microphone and camera,
			// Audio and Message need the microphone, and Video needs the camera.
			switch (type)
			{
				case "AudioVideo":
				{
					necessaryPermission = new String[2];
					necessaryPermission[0] = Manifest.permission.RECORD_AUDIO;
					necessaryPermission[1] = Manifest.permission.CAMERA;
				}
				break;

				case "Audio":
				case "Message":
				{
					necessaryPermission = new String[1];
					necessaryPermission[0] = Manifest.permission.RECORD_AUDIO;
				}
				break;

				case "Video":
				{
					necessaryPermission = new String[1];
					necessaryPermission[0] = Manifest.permission.CAMERA;
				}
				break;

				// ScreenShare and unknown types are rejected
				default:
				{
					// Any other type, the screen-share type named above included, returns
					// REQUEST_MAKE_CALL_UNSUPPORTED_TYPE before any permission is checked.
					errorcode = Const.ResultCode.Error.REQUEST_MAKE_CALL_UNSUPPORTED_TYPE;
					return errorcode;
				}
			}

			// Every permission is checked, not only up to the first denial, so each missing one
			// gets logged. The method only checks and never asks the user, so the caller has to
			// request denied permissions itself.
			boolean isAllow = true;
			int len = necessaryPermission.length;
			for (i = 0; i < len; i++)
			{

				String permission = necessaryPermission[i];
				if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED)
				{
					isAllow = false;
					LogUtil.error("requestMakeCall, Denied Permission: " + permission);
				}
			}

			if (!isAllow)
			{
				errorcode = Const.ResultCode.Error.REQUEST_MAKE_CALL_NO_PERMISSION;
				return errorcode;
			}

			Intent processIntent = new Intent(Const.Action.MAKE_CALL);
			processIntent.putExtra("callNumber", callNumber);
			processIntent.putExtra("type", type);
			processIntent.putExtra("location", location);
			errorcode = sendIntent(processIntent);

		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestMakeCall, Exception", ex);
		}

		return errorcode;
	}

	private static int requestReMakeCall(final Activity activity, final String callNumber, final String type)
	{

		int errorcode = 0;
		if (activity == null)
		{
			errorcode = Const.ResultCode.Error.COMMON_ACTIVITY_IS_NULL;
			LogUtil.error("requestReMakeCall, activity must not be null");
			return errorcode;
		}

		if (TextUtils.isEmpty(callNumber))
		{
			errorcode = Const.ResultCode.Error.REQUEST_MAKE_CALL_EMPTY_CALL_NUMBER;
			LogUtil.error("requestReMakeCall, callNumber is empty");
			return errorcode;
		}

		if (TextUtils.isEmpty(type))
		{
			errorcode = Const.ResultCode.Error.REQUEST_MAKE_CALL_EMPTY_TYPE;
			LogUtil.error("requestReMakeCall, type is empty");
			return errorcode;
		}

		try
		{

			// Unlike requestMakeCall, microphone and camera are both required whatever the type,
			// so an Audio remake is refused with REQUEST_MAKE_CALL_NO_PERMISSION when only the
			// camera is denied.
			String[] necessaryPermission = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
			boolean isAllow = true;
			int i = 0;
			int len = necessaryPermission.length;
			for (i = 0; i < len; i++)
			{

				String permission = necessaryPermission[i];
				if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED)
				{
					isAllow = false;
					LogUtil.error("requestReMakeCall, Denied Permission: " + permission);
				}
			}

			if (!isAllow)
			{
				errorcode = Const.ResultCode.Error.REQUEST_MAKE_CALL_NO_PERMISSION;
				return errorcode;
			}

			// Same extras as a new call, except that no location is sent.
			Intent processIntent = new Intent(Const.Action.REMAKE_CALL);
			processIntent.putExtra("callNumber", callNumber);
			processIntent.putExtra("type", type);
			errorcode = sendIntent(processIntent);

		} catch (Exception ex)
		{
			errorcode = Const.ResultCode.Error.COMMON_EXCEPTION_OCCURRED;
			LogUtil.error("requestReMakeCall, exception: " + ex.toString(), ex);
		}

		return errorcode;
	}

	public static boolean isRegistered()
	{
		// Answers from WaivService's static state directly, without queuing anything on its
		// handler.
		return WaivService.isRegistered();
	}

	/**
	 * Looks for a running service whose class name equals serviceName exactly, so a fully
	 * qualified name is needed. Integer.MAX_VALUE removes the limit on the list; on newer Android
	 * releases getRunningServices reports only the app's own services.
	 */
	private static boolean isServiceRunning(final Context context, final String serviceName)
	{
		LogUtil.info("isServiceRunning, call, serviceName: '" + serviceName + "'");

		if (TextUtils.isEmpty(serviceName))
		{
			LogUtil.error("isServiceRunning, serviceName is empty!");
			return false;
		}

		// Stays false when there is no ActivityManager or it returns no list.
		boolean rValue = false;
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = null;
		if (activityManager != null) services = activityManager.getRunningServices(Integer.MAX_VALUE);

		if (services != null)
		{
			for (final ActivityManager.RunningServiceInfo service : services)
			{
				if (service.service.getClassName().equals(serviceName))
				{
					rValue = true;
					break;
				}
			}
		}

		return rValue;
	}

	/**
	 * Turns a ws:// or wss:// url into http:// and returns its host.
	 *
	 * @param strUrl websocket url
	 * @return host, or an empty string
	 */
	private static String getWebSocketProtocolHost(final String strUrl)
	{
		LogUtil.methodEntry("getWebSocketProtocolHost");

		if (TextUtils.isEmpty(strUrl))
		{
			LogUtil.error(logPrefix + "getWebSocketProtocolHost, strUrl is empty.");
			LogUtil.methodExit("getWebSocketProtocolHost");
			return "";
		}
		LogUtil.info(logPrefix + "getWebSocketProtocolHost, strUrl: '" + strUrl + "'");

		String changeUrl = "";
		if (strUrl.startsWith("ws://")) changeUrl = strUrl.replaceAll("ws://", "http://");
		else if (strUrl.startsWith("wss://")) changeUrl = strUrl.replaceAll("wss://", "http://");
		LogUtil.info(logPrefix + "getWebSocketProtocolHost, changeUrl: '" + changeUrl + "'");

		String rtnHost = "";
		try
		{
			// getHost drops scheme, port and path, so the example above yields "h". An empty
			// changeUrl makes new URL throw MalformedURLException, and the empty host is returned,
			// which requestLogin turns into its host error.
			final URL url = new URL(changeUrl);
			rtnHost = url.getHost();
		} catch (MalformedURLException e)
		{
			LogUtil.error("getWebSocketProtocolHost, MalformedURLException", e);
		}

		LogUtil.info(logPrefix + "getWebSocketProtocolHost, rtnHost: '" + rtnHost + "'");
		LogUtil.methodExit("getWebSocketProtocolHost");
		return rtnHost;
	}

	public static String getHost(final Context context)
	{
		// Returns the host last saved by requestLogin, which can be empty because it is saved
		// before being checked.
		return NexusPreference.getHost(context);
	}

	/**
	 * Checks whether the file's mime type contains one of the supported formats.
	 *
	 * @param file          File
	 * @param supportFormat String Array
	 * @return boolean
	 */
	public static boolean isSupportFileFormat(final File file, final String[] supportFormat)
	{
		if (file == null)
		{
			LogUtil.error(logPrefix + "isSupportFileFormat, file is null.");
			return false;
		}

		if (supportFormat == null || supportFormat.length == 0)
		{
			LogUtil.error(logPrefix + "isSupportFileFormat, supportFileFormats is empty.");
			return false;
		}

		// Matching is by substring of the mime type found from the file extension, e.g. a file
		// whose mime type is image/png matches a format entry "image" as well as "png".
		final String fileExtension = FileUtil.getFileExtension(file);
		final String uploadFormat = FileUtil.getMimeType(fileExtension);
		LogUtil.info(logPrefix + "isSupportFileFormat, mimeType: " + uploadFormat);

		// Stops at the first format contained in the mime type; the order of the array does not
		// change the result.
		boolean isMatch = false;
		for (final String format : supportFormat)
		{
			if (uploadFormat.contains(format))
			{
				isMatch = true;
				break;
			}
		}

		return isMatch;
	}

	/**
	 * Returns true if the file is larger than the given limit.
	 *
	 * @param file      File
	 * @param fileLimit Long
	 * @return boolean
	 */
	public static boolean checkFileSize(final File file, final long fileLimit)
	{
		long fileSize = 0;

		try
		{
			// A null file throws inside the try and, like any other exception, gives false, which
			// reports it as not over the limit.
			fileSize = file.length();
		} catch (final Exception e)
		{
			LogUtil.error(logPrefix + "checkFileSize, Exception", e);
			return false;
		}

		// Strictly greater: with a 1024 limit a 1024-byte file returns false and a 1025-byte file
		// returns true. File.length() is 0 for a missing file, so a missing file never exceeds a
		// non-negative limit.
		if (fileSize > fileLimit) return true;

		return false;
	}

	public static File getFile(final Context context, final Uri uri)
	{
		File file = null;
		try
		{
			// Gives null rather than throwing when the uri cannot be resolved; addFileChat and
			// uploadFileChatDirect return "" for such a null file.
			file = FileUtil.getFile(context, uri);
		} catch (Exception e)
		{
			LogUtil.error(logPrefix + "getFile, Exception", e);
		}

		return file;
	}

	/**
	 * Created on first use by getNotiHelper and then shared by every notification method;
	 * setNotification changes its id and notification for all later callers.
	 */
	private static NotiHelper notiHelper = null;

	private static NotiHelper getNotiHelper()
	{
		// Builds the helper the first time any notification method runs, so its default settings
		// apply until setNotification replaces them.
		if (notiHelper == null) initNotiHelper();
		return notiHelper;
	}

	private static void initNotiHelper()
	{
		notiHelper = new NotiHelper();
		// The default id and the channel group and channel values are set here; setNotification
		// can later replace the id and the notification, but not these channel values.
		notiHelper.setNotiId(62406240);
		notiHelper.setChannelGroupId("kr.co.jalrelin.webrtclib.channel.group.id");
		notiHelper.setChannelGroupName("LIB");
		notiHelper.setChannelId("kr.co.jalrelin.webrtclib.channel.id");
		notiHelper.setChannelName("WAiV Service");
	}


	public static int getNotiId()
	{
		return getNotiHelper().getNotiId();
	}

	public static Notification getNotification()
	{
		return getNotiHelper().getNotification();
	}

	public static void setNotification(final int notiId, final Notification notification)
	{

		// Null is rejected before the helper is touched, so a failed call leaves the previous id
		// and notification in place.
		if (notification == null) throw new NullPointerException("Waiv, setNotification, notification is null!");

		getNotiHelper().setNotiId(notiId);
		getNotiHelper().setNotification(notification);
	}

	public static void reconnectRemoteAudioStream(final Context context, final long delayTime)
	{
		// new Handler() binds to the calling thread's Looper and throws on a thread without one,
		// so call this from a thread with a Looper, normally the main thread. After delayTime
		// milliseconds the reset and restore commands are sent one after the other through
		// sendIntent, so WaivService's handler gets reset before restore.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Waiv.requestRemoteAudioStreamReset(context);
				Waiv.requestRemoteAudioStreamRestore(context);
			}
		}, delayTime);
	}

	public static WebView getWebView()
	{
		// Unlike sendIntent there is no null check, so calling this while getMainHandler returns
		// null throws a NullPointerException.
		return WaivService.getMainHandler().getWebView();
	}

	public static Notification makeDefaultNoti(final Context context)
	{

		if (context == null)
		{
			LogUtil.error(logPrefix + "makeDefaultNoti, context is null.");
			throw new RuntimeException(logPrefix + "makeDefaultNoti, context is null.");
		}

		// The notification reuses the helper's channel id and name, with low importance and no
		// badge.
		String channelId = getNotiHelper().getChannelId();
		String channelName = getNotiHelper().getChannelName();
		NotiHelper.ChannelConfig channelConfig = new NotiHelper.ChannelConfig(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
		channelConfig.setShowBadge(false);

		final String packageName = context.getPackageName();
		// The icon is looked up by name in the host app's resources; getIdentifier returns 0 when
		// the app has no drawable named ic_stat_waiv.
		final int iconId = context.getResources().getIdentifier("ic_stat_waiv", "drawable", packageName);
		Notification notification = getNotiHelper().build(context, channelConfig, new NotiHelper.Func1<Void, NotificationCompat.Builder>()
		{
			@Override
			public Void call(final NotificationCompat.Builder builder)
			{
				// setWhen(0) sets the timestamp to 0, and setAutoCancel(false) keeps the
				// notification after it is tapped.
				builder.setContentTitle("WAiV")
						.setContentText("Service is running.")
						.setSmallIcon(iconId)
						.setWhen(0)
						.setAutoCancel(false);
				return null;
			}
		});
		// The assignment replaces every flag the builder set and leaves only FLAG_NO_CLEAR, which
		// stops the user from clearing it from the shade.
		notification.flags = Notification.FLAG_NO_CLEAR;
		return notification;
	}

	public static void setSpeakerphoneOn(final Context context, final boolean on)
	{
		// The context is only checked for null; the change travels on the event bus as a
		// WaivSpeakerOnEvent, to be handled by whichever registered object subscribes to it.
		if (context != null) BusProvider.getInstance().post(new WaivSpeakerOnEvent(on));
		else throw new RuntimeException("context is null");
	}
}
