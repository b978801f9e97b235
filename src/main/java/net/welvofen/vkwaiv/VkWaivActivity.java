/*
 * Base screen that hides the action bar and locks the screen to portrait. 200 ms after creation it
 * hands permission checking to PermissionActivity, passing the current check type. Subclasses
 * choose that type with setAutoOnGPS, which must run before the delayed post fires. The permission
 * result comes back through onActivityResult. A denied outcome leads to deniedPermissions, which
 * shows a dialog that opens a system settings screen and then finishes this activity. On each
 * resume it also opens a notice saved from a tapped notification, then clears it.
 */
package net.welvofen.vkwaiv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.lib.permission.NexusPermission;

import net.welvofen.vkwaiv.noti.VKWaivNotificationData;
import net.welvofen.vkwaiv.ui.dialog.manager.DialogManager;
import net.welvofen.vkwaiv.ui.notice.NoticeActivity;
import net.welvofen.vkwaiv.ui.permission.PermissionActivity;
import net.welvofen.vkwaiv.util.VkWaivPreference;

public class VkWaivActivity extends AppCompatActivity {

	private static final String TAG = "VkWaivActivity, ";
	/**
	 * Request code that onActivityResult matches to recognize the PermissionActivity result.
	 */
	public static final int REQUEST_CODE_CHECK_PERMISSION = 9000;

	/**
	 * Sent to PermissionActivity as the "type" extra: 1 by default, 2 after setAutoOnGPS(true).
	 */
	protected int checkPermissionType;
	private DialogManager dialogManager;

	public VkWaivActivity() { this.checkPermissionType = 1; }

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.hide();
		}

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		// A Handler built without a looper argument binds to the calling thread's looper, here the
		// main thread. So procPermissions runs on the UI thread after the delay, not inside
		// onCreate, which leaves subclasses time to set the check type.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				procPermissions();
			}
		}, 200);
	}

	protected void procPermissions(){
		Intent mainIntent = new Intent(this, PermissionActivity.class);
		// SINGLE_TOP keeps a repeated launch from stacking a second PermissionActivity when one is
		// already on top.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainIntent.putExtra("type", checkPermissionType);
		startActivityForResult(mainIntent, REQUEST_CODE_CHECK_PERMISSION);
	}
	/**
	 * Affects only launches after the call; calling it during a subclass onCreate is early enough
	 * because procPermissions is delayed.
	 */
	protected void setAutoOnGPS(boolean autoOnGPS) {
		if(autoOnGPS){
			checkPermissionType = 2;
		}else{
			checkPermissionType = 1;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		procEntryNoti(this);
	}

	/**
	 * Static so other activities can reuse it. It parses the JSON saved when a notification was
	 * tapped. For type "notice" it opens NoticeActivity, passing value1, value2 and value3 as id,
	 * title and message. "adminAlarm" and unknown types open nothing.
	 */
	public static void procEntryNoti(Activity act){
		String notiData = VkWaivPreference.getNotificationData(act);
		if(!TextUtils.isEmpty(notiData)){
			LogUtil.info(TAG + "procEntryNoti, 노티 눌러 공지사항 출력.");
			try {
				Gson gson = new GsonBuilder().create();
				VKWaivNotificationData noti = gson.fromJson(notiData, VKWaivNotificationData.class);
				switch (noti.notificationType) {
					case "notice"://공지사항
						Intent intent = new Intent(act, NoticeActivity.class);
						intent.putExtra("id", noti.value1); //공지사항 ID
						intent.putExtra("title", noti.value2); //공지사항 제목
						intent.putExtra("message", noti.value3);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						act.startActivity(intent);
						act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						break;
					case "adminAlarm": //관리자 알림
						break;
				}
			} catch (Exception e) {
				LogUtil.error(TAG + "onResume, Exception", e);
			}
			// Cleared after every attempt, successful or not, so the same notice is not reopened
			// on the next resume.
			VkWaivPreference.setNotificationData(act, "");
		}else{
			LogUtil.info(TAG + "procEntryNoti, 노티 눌러 공지사항 출력, 데이터가 없음, Nothing");
		}
	}

	protected void deniedPermissions(Intent intent) {
		LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_MAKE_CALL_PERMISSION, RESULT_CANCELED");

		// 거부된 퍼미션에 대한 안내 표시
		String rejectedPermissions[] = NexusPermission.getRejectedPermissions(intent);
		// Only logged; the dialogs below do not depend on which permissions were rejected.
		for (int i = 0; i < rejectedPermissions.length; i++) {
			LogUtil.info(TAG + "onActivityResult, rejectedPermissions[" + i + "]: "
					+ rejectedPermissions[i]);
		}

		// 배터리 최적화 예외가 아니면 설정 화면으로 이동
		if (!NexusPermission.isIgnoringBatteryOptimizations(intent)) {
			getDialogManager().showConfirmDialog(getString(R.string.dialog_title), getString(R.string.text_battery_optimization), getString(android.R.string.ok), new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					// Closes this activity once the settings screen is launched; NEW_TASK lets
					// that screen open in its own task.
					finish();
				}
			});
			return;
		}

		// 백그라운드 제한이 없을 때 권한 설정 처리
		getDialogManager().showConfirmDialog(getString(R.string.dialog_title), getString(R.string.text_permission_accept),
				getString(android.R.string.ok), new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The "package:" URI points the details screen at this app's own entry.
				Uri uri = Uri.parse("package:" + getPackageName());
				intent.setData(uri);
				startActivity(intent);
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_CHECK_PERMISSION:
				switch (resultCode) {
					case RESULT_OK:
						LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_CHECK_PERMISSION, RESULT_OK");
						break;
					// Only this result code triggers the dialogs; OK, canceled and other codes are
					// just logged, and other request codes are ignored.
					case PermissionActivity.RESULT_CODE_HAS_DENIED_PERMISSION:
						LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_CHECK_PERMISSION, RESULT_CODE_HAS_DENIED_PERMISSION");
						deniedPermissions(data);
						break;
					case RESULT_CANCELED:
						LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_CHECK_PERMISSION, RESULT_CANCELED");
						break;
					default:
						LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_CHECK_PERMISSION, etc, resultCode: "
								+ resultCode);
						break;
				}
				break;
		}
	}
	/**
	 * Lazily creates one DialogManager per activity and reuses it for both dialogs.
	 */
	protected DialogManager getDialogManager() {
		if (dialogManager == null) {
			dialogManager = new DialogManager(this);
		}
		return dialogManager;
	}


}
