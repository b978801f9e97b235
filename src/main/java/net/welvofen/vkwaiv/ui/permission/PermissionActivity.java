/*
 * Requests a fixed set of runtime permissions as soon as the screen opens, then reports the
 * outcome to the activity that started it. The permission list is built once per class load. The
 * request goes through NexusPermission, and onActivityResult expects the outcome under
 * REQUEST_CODE_PERMISSION. A grant finishes with RESULT_OK, or for TYPE_PERMISSION_AND_GPS first
 * opens MapActivity and finishes once it returns. A denial finishes with
 * RESULT_CODE_HAS_DENIED_PERMISSION.
 */
package net.welvofen.vkwaiv.ui.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.lib.permission.NexusPermission;

import net.welvofen.vkwaiv.gps.setting.MapActivity;

public class PermissionActivity extends Activity {

    private static final String TAG = "PermissionActivity, ";

    public static final int REQUEST_CODE_PERMISSION = 9998; // 모든 권한을 한 번에 요청.
    public static final int REQUEST_CODE_GPS_CHECK = 9999;

    /**
     * RESULT_FIRST_USER is 1, so this value is 2, distinct from RESULT_OK (-1) and RESULT_CANCELED
     * (0). A caller can therefore tell a denial apart from a plain cancel.
     */
    public static final int RESULT_CODE_HAS_DENIED_PERMISSION = Activity.RESULT_FIRST_USER + 1;

    public static final int TYPE_PERMISSION = 1;
    public static final int TYPE_PERMISSION_AND_GPS = 2;

    private static String[] VK_WAIV_PERMISSIONS;

    private int type;

    static {
        // The four base permissions are always requested. ANSWER_PHONE_CALLS is added only on API
        // 28 (P) and above, which makes five there.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.CALL_PHONE);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LogUtil.info(TAG + "Android 버전이 Pie 이상, ANSWER_PHONE_CALLS 권한 추가.");
            permissionList.add(Manifest.permission.ANSWER_PHONE_CALLS);
        } else {
            LogUtil.info(TAG + "Android 버전이 Oreo 이하, 기본 권한만 사용.");
        }

        // The array is sized to the list, so toArray fills it in place.
        VK_WAIV_PERMISSIONS = new String[permissionList.size()];
        permissionList.toArray(VK_WAIV_PERMISSIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.lifeCycle(TAG + "onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A missing extra means TYPE_PERMISSION. Any value other than the two type constants
        // matches no case on a grant, so the screen stays open.
        type = getIntent().getIntExtra("type", TYPE_PERMISSION);

        procPermissions();
    }

    protected void procPermissions() {
        NexusPermission.requestRuntimePermission(getActivity(), REQUEST_CODE_PERMISSION, VK_WAIV_PERMISSIONS, TAG + "procPermissions");
    }

    /**
     *
     * 권한 요청 또는 GPS 설정 화면에서 돌아올 때 호출됨.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.lifeCycle(TAG + "onActivityResult");

        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        switch (type) {
                            case TYPE_PERMISSION:
                                setResult(Activity.RESULT_OK);
                                finish();
                                overridePendingTransition(0,0); // 애니 안 넣기
                                break;
                            case TYPE_PERMISSION_AND_GPS:
                                Intent i = new Intent(getActivity(), MapActivity.class);
                                // MapActivity's own result code is ignored, because the
                                // REQUEST_CODE_GPS_CHECK case below finishes with RESULT_OK
                                // whatever it returns.
                                startActivityForResult(i, REQUEST_CODE_GPS_CHECK);
                                break;
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // Passes the incoming data intent on to the caller together with the
                        // denial code.
                        setResult(RESULT_CODE_HAS_DENIED_PERMISSION, data);
                        finish();
                        overridePendingTransition(0,0); // 애니 안 넣기
                        break;
                    default:
                        // Any other result code is only logged, and the activity stays open.
                        LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_MAKE_CALL_PERMISSION, etc, resultCode: " + resultCode);
                        break;
                }
                break;
            case REQUEST_CODE_GPS_CHECK:
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0,0); // 애니 안 넣기
                break;
        }
    }

    /**
     *
     * Android Oreo(API 26) 에서는 화면 방향 지정을 건너뜀.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // onCreate goes through this override, so the portrait lock it asks for has no effect on
        // API 26.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.lifeCycle(TAG + "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.lifeCycle(TAG + "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.lifeCycle(TAG + "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.lifeCycle(TAG + "onNewIntent");
    }

    /**
     * Supplies this activity as the Context for the permission request and the MapActivity intent.
     */
    private Activity getActivity() {
        return PermissionActivity.this;
    }
}
