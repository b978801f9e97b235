/*
 * Application entry that stores itself as a process-wide singleton on creation. It then creates
 * the notification channel, configures logging and requests a push key. It also keeps three static
 * user-facing messages that setMessageLanguage swaps by language code. Helpers stop both services
 * and return device details.
 */
package net.welvofen.vkwaiv;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.lib.logging.NexusLog;
import kr.co.jalrelin.webrtclib.Waiv;

import net.welvofen.vkwaiv.noti.VkWaivNotiManager;
import net.welvofen.vkwaiv.push.VkWaivPush;
import net.welvofen.vkwaiv.service.VkWaivProcessService;

public class VkWaivApplication extends Application {

	private static String TAG = "VkWaivApplication, ";

	/**
	 * Null until onCreate runs, so getInstance returns null before then.
	 */
	private static VkWaivApplication vkWaivApplication;

	/**
	 * Korean defaults that setMessageLanguage overwrites; all three messages are always set
	 * together.
	 */
	public static String noticeLng = "3G / LTE 연결시에,\n요금이 부과 됩니다.";
	public static String noticeNotUseCall = "현재 통화가 불가능 합니다.";

	public static String noticePopUpLng = "현재 통화를 종료하시겠습니까?";

	public static VkWaivApplication getInstance() {
		return vkWaivApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs before LogUtil.setConfig below, so this line is logged with whatever configuration
		// LogUtil has at that moment.
		LogUtil.lifeCycle(TAG + ">>>>>>> onCreate <<<<<<<");

		vkWaivApplication = this;

		VkWaivNotiManager.createChannel(vkWaivApplication);

		NexusLog.setConfig(getApplicationContext(), false);
		LogUtil.setConfig(true, "NexusLogLib(Logger)", NexusLog.getLogger());

		VkWaivPush.requestPushKey(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LogUtil.lifeCycle(TAG + ">>>>>>> onTerminate <<<<<<<");
	}

	public static void stopAllService(Context context, String info) {
		LogUtil.info(TAG + "stopAllService, call, where: " + info);
		// Stops the Waiv engine first, then the process service, passing info on to it.
		Waiv.stop(context);
		VkWaivProcessService.stop(context, info);
	}

	/**
	 * Checks are in-order substring matches, so "ko-KR,ja-JP" selects Korean. An empty or null
	 * code, or "ko-KR", restores the Korean defaults. Any unmatched code, such as "en-GB", falls
	 * to the English set, which is identical to the "en-US" branch.
	 */
	public static void setMessageLanguage(String languageCode){
		if(TextUtils.isEmpty(languageCode)){
			noticeLng = "3G / LTE 연결시에,\n요금이 부과 됩니다.";

			noticePopUpLng = "현재 통화를 종료하시겠습니까?";

			noticeNotUseCall = "현재 통화가 불가능 합니다.";

		}else if(languageCode.contains("ko-KR")){
			noticeLng = "3G / LTE 연결시에,\n요금이 부과 됩니다.";

			noticePopUpLng = "현재 통화를 종료하시겠습니까?";

			noticeNotUseCall = "현재 통화가 불가능 합니다.";

		}else if(languageCode.contains("ja-JP")){
			noticeLng = "3G / LTEに接続すると、\nデータが請求されることがあります.";

			noticePopUpLng = "現在の通話を終了しますか？";

			noticeNotUseCall = "現在の通話ができません.";

		}else if(languageCode.contains("zh-CN")){
			noticeLng = "连接3G / LTE时可能会收取数据费用.";

			noticePopUpLng = "你确定要结束当前的通话？";

			noticeNotUseCall = "我目前无法拨打电话.";

		}else if(languageCode.contains("en-US")){
			noticeLng = "Data may be charged\nwhen connecting with 3G/LTE.";

			noticePopUpLng = "Are you sure you want to end the current call?";

			noticeNotUseCall = "Currently not enabled for phone call.";

		}else{ //영어 출력
			noticeLng = "Data may be charged\nwhen connecting with 3G/LTE.";

			noticePopUpLng = "Are you sure you want to end the current call?";

			noticeNotUseCall = "Currently not enabled for phone call.";

		}
	}

	@SuppressLint("MissingPermission")
	public static String getDeviceNumber(Context context){
		String deviceNumber = "";
		TelephonyManager tm = (TelephonyManager) context .getSystemService(TELEPHONY_SERVICE);
		deviceNumber = tm.getLine1Number();

		if(TextUtils.isEmpty(deviceNumber)){
			deviceNumber = "0301234567";
		}
		return  deviceNumber;
	}

	/**
	 * Returns a constant string; the context argument is not used.
	 */
	public static String getVkWaivInfo(Context context){
		return "Ver 1.3.5";
	}
}
