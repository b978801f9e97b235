package kr.co.jalrelin.lib.permission;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.RequiresPermission;

import kr.co.jalrelin.lib.common.util.LogUtil;

/**
 * 권한 요청 관련 Utility
 */
public class NexusPermission {

    /**
     * 런타임 퍼미션 요청
     * 배터리 설정 확인 후 설정 되어 있지 않으면 해당 화면 OPEN
     * @param callerActivity 호출한 Activity Class
     * @param requestCode Return 받을 resultCode
     * @param requestRuntimePermissions 요청할 runtimePermissions
     * @return 런타임 권한체크 정상 진입여부
     */
    @RequiresPermission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
    public static boolean requestRuntimePermissionAndIgnoringBatteryOptimizations(Activity callerActivity, int requestCode, String[] requestRuntimePermissions, String where) {

        // Same flow as requestRuntimePermission. After all permissions are granted, the check
        // screen also asks for exemption from battery optimization.
        return requestPermissionInternal(callerActivity, requestCode, requestRuntimePermissions, true, where);
    }

    /**
     * 런타임 퍼미션 요청
     * @param callerActivity 호출한 Activity Class
     * @param requestCode Return 받을 resultCode
     * @param requestRuntimePermissions 요청할 runtimePermissions (null, empty 가능)
     * @return 런타임 권한체크 정상 진입여부
     */
    public static boolean requestRuntimePermission(Activity callerActivity, int requestCode, String[] requestRuntimePermissions, String where) {

        return requestPermissionInternal(callerActivity, requestCode, requestRuntimePermissions, false, where);
    }

    /**
     * A null or empty list returns false without starting anything. True only means the check
     * screen was launched, not that anything was granted; the outcome reaches the caller's
     * onActivityResult under requestCode.
     */
    public static boolean requestPermissionInternal(Activity callerActivity, int requestCode, String[] requestRuntimePermissions, boolean isIgnoringBatteryOptimizations, String where) {
        LogUtil.methodEntry("requestRuntimePermission, where: " + where);

        // permission check
        if (requestRuntimePermissions == null || requestRuntimePermissions.length == 0) {
            LogUtil.error("requestRuntimePermission, permissions is empty.");
            return false;
        }

        Intent intent = new Intent(callerActivity, NexusPermissionCheckActivity.class);
        intent.putExtra("permissions", requestRuntimePermissions);
        intent.putExtra("isUseIgnoringBatteryOptimizations", isIgnoringBatteryOptimizations);

        // If a check screen already exists in the task, activities above it are cleared and that
        // instance gets this intent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        callerActivity.startActivityForResult(intent, requestCode);

        // Intro 등에 Animation 들어가는 거 방지
        callerActivity.overridePendingTransition(0, 0);

        LogUtil.methodExit("requestRuntimePermission");

        return true;
    }

    /**
     * 런타임 퍼미션 관련 Required_Permission Return
     * @param data 호출했던 Activity onActivityResult() 에서 Return 받은 Intent (null 가능)
     * @return 거부된 권한 종류, 없으면 빈 문자열 하나를 가진 배열 (never null)
     */
    public static String[] getRejectedPermissions(Intent data) {
        // Callers never get null or an empty array, only a one-element array holding "". Test the
        // first element, not the length.
        if (data == null) return new String[]{""};

        String[] rejectedPermissions = data.getStringArrayExtra("rejectedPermissions");
        if (rejectedPermissions == null || rejectedPermissions.length == 0) {
            return new String[]{""};
        } else {
            return rejectedPermissions;
        }
    }

    /**
     * 런타임 퍼미션 관련 PermissionsNeverAskAgain 여부 확인
     * @param data 호출했던 Activity onActivityResult() 에서 Return 받은 Intent (null 가능)
     * @return : if true, never ask again permission 은 1개 이상 존재함. False 라면 reject 된 permission 이 OK 를 선택한 경우
     */
    public static boolean isCheckNeverAskAgain(Intent data) {
        if (data == null) return false;

        // Set only on the denial path; every other result reads as false.
        return data.getBooleanExtra("isCheckNeverAskAgain", false);
    }

    /**
     * Get NeverAskAgain permissions
     * @param data 호출했던 Activity onActivityResult() 에서 Return 받은 Intent (null 가능)
     * @return : if data is null, or if the permissions are empty, returns an array holding a single empty string
     */
    public static String[] getCheckNeverAskAgainPermissions(Intent data) {
        // Same sentinel as getRejectedPermissions: one "" element when nothing is listed.
        if (data == null) return new String[]{""};

        String[] checkNeverAskAgainPermissions = data.getStringArrayExtra("checkNeverAskAgainPermissions");
        if (checkNeverAskAgainPermissions == null || checkNeverAskAgainPermissions.length == 0) {
            return new String[]{""};
        } else {
            return checkNeverAskAgainPermissions;
        }
    }

    /**
     * @param data 호출했던 Activity onActivityResult() 에서 Return 받은 Intent (null 가능)
     * @return true 면 배터리 최적화 맺기 허용, false 면 배터리 최적화 맺기 허용되지 않음
     */
    public static boolean isIgnoringBatteryOptimizations(Intent data) {
        // The extra is absent on most paths: below API 23, battery step not requested, already
        // exempt, or permissions denied. All of these read as true; only an explicit false from
        // the settings dialog reports refusal.
        if (data == null) return true;

        return data.getBooleanExtra("ignoringBatteryOptimizations", true);
    }
}
