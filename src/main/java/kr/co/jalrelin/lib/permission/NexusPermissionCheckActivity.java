/*
 * Activity started for a result that runs runtime-permission checks and an optional
 * battery-optimization exemption step, then reports back to its caller. onCreate reads the
 * requested permissions and the battery flag into fields. procRuntimePermission requests only the
 * ungranted permissions. onRequestPermissionsResult either returns RESULT_CANCELED with the
 * rejected and never-ask-again lists or moves on to procIgnoringBatteryOptimizations. That step
 * may open the system exemption screen, whose outcome arrives in onActivityResult. Every result is
 * sent on the activity's own launch intent with extras added, so the caller also gets back the
 * extras it passed in.
 */
package kr.co.jalrelin.lib.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kr.co.jalrelin.lib.common.util.LogUtil;

public class NexusPermissionCheckActivity extends Activity {

    public static final String TAG = "Nexus Permission Check, ";

    /**
     * The two request codes tell apart the permission dialog result from the battery settings
     * screen result.
     */
    public static final int permissionRequestCode      = 9001;
    public static final int batteryRequestCode         = 9002;

    /**
     * Evaluated once when the class loads; below API 23 onCreate returns success without asking
     * for anything.
     */
    public static boolean isMarshmallowOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public String[] permissions;

    public boolean useIgnoringBatteryOptimizations     = false;

    /**
     * Below API 23 there is no battery optimization to exempt from, so the app counts as exempt.
     */
    private boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }

        return true;
    }

    /**
     * With the flag off, or with the exemption already granted, this finishes with RESULT_OK and
     * adds no ignoringBatteryOptimizations extra. Otherwise the system request screen is opened
     * for this package, and the activity stays open until onActivityResult.
     */
    private void procIgnoringBatteryOptimizations() {
        if (useIgnoringBatteryOptimizations) {
            if (isIgnoringBatteryOptimizations(getActivity())) {

                LogUtil.info(TAG + "procIgnoringBatteryOptimizations, Battery optimization exception allowed.");
                setResult(RESULT_OK, getIntent());

                finish();

            } else {
                LogUtil.info(TAG + "procIgnoringBatteryOptimizations, Battery Optimization Exception not allowed.");

                Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                batteryIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(batteryIntent, batteryRequestCode);
            }

        } else {
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Builds the list of permissions not yet granted. If it is empty, the flow goes straight to
     * the battery step; otherwise only that subset is passed to the system dialog, and the answer
     * arrives in onRequestPermissionsResult.
     */
    private void procRuntimePermission() {
        List<String> permissionList = new ArrayList<>();
        
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 허용되지 않은 권한은 요청 목록에 추가
                permissionList.add(permission);

                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    /**
                     * Permissions previously denied by the user.
                     * if return value false is "Never Ask Again" or "Permissions that the user has never made a choice"
                     * if return value true is "Permissions previously denied by the user"
                     */
                    LogUtil.info(TAG + "procRuntimePermission, Permissions previously denied by the user: " + permission);
                }
            }
        }

        for (int i = 0; i < permissionList.size(); i++) {
            LogUtil.info(TAG + "procRuntimePermission, Permission to request(" + i + "): " + permissionList.get(i));
        }

        if (permissionList.size() > 0) {
            LogUtil.info(TAG + "procRuntimePermission, Denied permissions exist. Permission request in progress.");

            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), permissionRequestCode);

        } else {

            LogUtil.info(TAG + "procRuntimePermission, All Permission are granted.");

            // Battery Optimization (배터리 최적화 예외설정 화면 이동)
            procIgnoringBatteryOptimizations();
        }
    }

    private Activity getActivity() {
        return this;
    }

    /**
     * Every finish call in this class goes through this override, so every return to the caller
     * skips the transition animation.
     */
    @Override
    public void finish() {
        super.finish();

        // 화면 전환 Animation 제거
        overridePendingTransition(0, 0);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity 를 세로로 고정
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The result intent is the unchanged launch intent, so the caller sees no
        // rejected-permission extras.
        if (!isMarshmallowOrLater) {

            LogUtil.info(TAG + "onCreate, this version < mashmallow, return");

            setResult(RESULT_OK, getIntent());
            finish();
            return;
        }

        // get permissions
        permissions = getIntent().getStringArrayExtra("permissions");
        // The battery flag defaults to false when the caller did not set it.
        useIgnoringBatteryOptimizations = getIntent().getBooleanExtra("isUseIgnoringBatteryOptimizations", false);

        procRuntimePermission();
    }

    /**
     * The permissions parameter shadows the field and holds only the subset requested in
     * procRuntimePermission. Requests with any other code are ignored, and the activity stays
     * open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Get Denied Permission List
        List<String> rejectedPermissionList = new ArrayList<>();
        List<String> checkNeverAskAgainPermissionList = new ArrayList<>();

        if (requestCode == permissionRequestCode) {

            LogUtil.info(TAG + "onRequestPermissionsResult, Check if denied permissions exist (grant: 0, denie: -1)");

            boolean isCheckRejectedPermission = grantResults.length == 0;
            // An interrupted request delivers empty arrays. Both loops then find nothing, and the
            // request counts as rejected.
            for (int i = 0; i < permissions.length; i++) {

                LogUtil.info(TAG + "onRequestPermissionsResult, grantResults[" + i + "]: " + permissions[i] + ", permissions[" + i + "]: " + grantResults[i]);

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                    rejectedPermissionList.add(permissions[i]);
                    isCheckRejectedPermission = true;
                }
            }

            boolean isCheckNeverAskAgain = false;
            // A permission is listed as never-ask-again when it was denied and the system no
            // longer offers a rationale right after the dialog. Example: denying with "don't ask
            // again" checked gives DENIED and false, so it is listed, while a plain first denial
            // gives true and is not.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (
                                grantResults[i] == PackageManager.PERMISSION_DENIED &&
                                (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                ) {
                    // if return value false is "Never Ask Again" or "Permissions that the user has never made a choice"
                    // if return value true is "Permissions previously denied by the user"

                    LogUtil.info(TAG + "onRequestPermissionsResult, Permission that the user has checked \"Never Ask Again\".: " + permission);

                    isCheckNeverAskAgain = true;
                    checkNeverAskAgainPermissionList.add(permission);
                }
            }

            // Any entry that is not granted already sets isCheckRejectedPermission, so a single
            // denial is enough to take the cancel branch. The battery step runs only when every
            // requested permission was granted.
            if (! (isCheckRejectedPermission || isCheckNeverAskAgain)) {

                LogUtil.info(TAG + "onRequestPermissionsResult, All Permission are granted.");

                // Battery Optimization (배터리 최적화 예외설정 화면 이동)
                procIgnoringBatteryOptimizations();

            } else {

                LogUtil.info(TAG + "onRequestPermissionsResult, Denied permissions exist.");

                String[] rejectedPermissions = rejectedPermissionList.toArray(new String[rejectedPermissionList.size()]);
                String[] checkNeverAskAgainPermissions = checkNeverAskAgainPermissionList.toArray(new String[checkNeverAskAgainPermissionList.size()]);

                // The extras are written onto the launch intent, so the caller gets back its
                // original "permissions" extra alongside the rejection details.
                Intent intent = getIntent();

                intent.putExtra("rejectedPermissions", rejectedPermissions);
                intent.putExtra("isCheckNeverAskAgain", isCheckNeverAskAgain);
                intent.putExtra("checkNeverAskAgainPermissions", checkNeverAskAgainPermissions);

                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK from the settings screen, including pressing back, is
        // reported as not exempt with RESULT_CANCELED. Other request codes neither set a result
        // nor finish.
        if (requestCode == batteryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                Intent intent = getIntent();

                intent.putExtra("ignoringBatteryOptimizations", true);

                setResult(Activity.RESULT_OK, intent);
                finish();

            } else {

                Intent intent = getIntent();

                intent.putExtra("ignoringBatteryOptimizations", false);

                setResult(Activity.RESULT_CANCELED, intent);

                finish();
            }
        }
    }

    /**
     * The portrait lock in onCreate goes through this override, so on API 26 the activity keeps
     * its default orientation.
     */
    @Override
    public void setRequestedOrientation(final int requestedOrientation) {
        // API 26 에서는 화면 방향 고정 요청을 무시
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
