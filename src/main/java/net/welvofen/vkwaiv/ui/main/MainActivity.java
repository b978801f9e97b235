/*
 * Drives the app's main screen: a loading dialog and disabled buttons while startup checks run,
 * then the call, notice and chat buttons. Once the base class reports the permission step with
 * RESULT_OK, a BackgroundThread fetches the store and installed version names when a network is
 * present. It posts a message that DeviceVersionCheckHandler hands back on the main thread.
 * handleMessage compares the two and either shows an app-update dialog or goes on to
 * grantedPermissions, which is also reached directly when there is no network. grantedPermissions
 * hides the dialogs, checks the WebView version, and uses the launch intent's "type" extra to
 * enable the buttons or dial directly and finish. Each call button also checks the WebView version
 * before opening ChooseLanguageActivity.
 */
package net.welvofen.vkwaiv.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.webkit.WebViewCompat;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.lib.common.util.NetworkUtil;
import kr.co.jalrelin.webrtclib.Waiv;

import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkWaivActivity;
import net.welvofen.vkwaiv.VkWaivApplication;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.VkWaivUIEvent;
import net.welvofen.vkwaiv.databinding.ActivityMainBinding;
import net.welvofen.vkwaiv.ui.call.ChooseLanguageActivity;
import net.welvofen.vkwaiv.ui.notice.NoticeActivity;
import net.welvofen.vkwaiv.util.BackPressCloseHandler;
import net.welvofen.vkwaiv.util.LocaleUtil;
import net.welvofen.vkwaiv.util.VkWaivPreference;
import net.welvofen.vkwaiv.work.BackgroundRequest;

public class MainActivity extends VkWaivActivity {
    final static private String TAG = "MainActivity, ";
    final static private String SUB_TAG = "version_check, ";

    /**
     * Chooses how checkUpdateWebViewVersion reports an outdated WebView: UPDATE_POPUP shows a
     * yes/no dialog that can open the store, and ALERT_POPUP shows only a long toast.
     */
    public enum EPopupType {
        UPDATE_POPUP(1),
        ALERT_POPUP(2);
        private int mPopupType;
        EPopupType(int type) {
            mPopupType = type;
        }
    }

    /**
     * Assigned in onCreate by DataBindingUtil; every view access in this class goes through it, so
     * no listener or helper may run before onCreate sets it.
     */
    private ActivityMainBinding binding;
    private BackPressCloseHandler backPressCloseHandler;
    /**
     * Tracks whether the chat sub-layout is open; the open button's listener toggles it, while the
     * close button and onPause reset it to false.
     */
    private boolean isShowChatPopup = false;
    private Animation fade_out;
    private Animation fade_in;

    /**
     * Written by BackgroundThread and read in handleMessage only after its message arrives, so
     * they are never read before they are set for that check.
     */
    private String storeVersion;
    private String deviceVersion;
    private BackgroundThread mBackgroundThread;

    /**
     * Created while the activity is constructed, on the main thread, so this Handler delivers its
     * messages on the main looper where views can be touched.
     */
    private final DeviceVersionCheckHandler deviceVersionCheckHandler = new DeviceVersionCheckHandler(this);
    /**
     * Runs the store lookup off the main thread. Both versions are turned from null into "" before
     * the message is sent, so handleMessage can compare them without a null check.
     */
    public class BackgroundThread extends Thread {
        /**
         * Runs the store lookup, then reads versionName from this app's own PackageInfo; if that
         * lookup throws, deviceVersion keeps its earlier value and falls through to the
         * empty-string check below.
         */
        public void run() {
            storeVersion = MarketVersionChecker.getMarketVersion(getPackageName());
            if (TextUtils.isEmpty(storeVersion)) {
                storeVersion = "";
            }

            try {
                PackageInfo i = getPackageManager().getPackageInfo(getPackageName(), 0);
                deviceVersion = i.versionName;

            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.error(TAG + SUB_TAG + "BackgroundThread, run, PackageManager.NameNotFoundException", e);
            }

            if (TextUtils.isEmpty(deviceVersion)) {
                deviceVersion = "";
            }

            // The message carries no data; the receiver reads storeVersion and deviceVersion from
            // the activity fields.
            deviceVersionCheckHandler.sendMessage(deviceVersionCheckHandler.obtainMessage());
        }
    }

    /**
     * Static and holding only a WeakReference, so a queued message does not keep a closed activity
     * in memory; if the activity has already been collected the message is dropped and logged.
     */
    private static class DeviceVersionCheckHandler extends Handler {
        private final WeakReference<MainActivity> mainActivityWeakReference;

        DeviceVersionCheckHandler(MainActivity inAct) {
            mainActivityWeakReference = new WeakReference<>(inAct);
        }

        @Override
        public void handleMessage(Message inMsg) {
            final MainActivity inAct = mainActivityWeakReference.get();
            if (inAct != null) {
                inAct.handleMessage(inMsg);
            } else {
                LogUtil.error(TAG + SUB_TAG + "DeviceVersionCheckHandler, handleMessage, activity is null.");
            }
        }

    }

    /**
     * Shows or hides the chat sub-layout with a fade and swaps the open button's on/off image;
     * clearAnimation first cancels any fade still running from the previous toggle.
     */
    private void setViewChatLayout(boolean isShow) {
        if (isShow) {
            binding.layoutChatSub.clearAnimation();
            binding.layoutChatSub.startAnimation(fade_in);
            binding.layoutChatSub.setVisibility(View.VISIBLE);
            binding.btnChatOpen.setImageResource(R.drawable.btn_chat_open_on);
        } else {
            binding.layoutChatSub.clearAnimation();
            binding.layoutChatSub.startAnimation(fade_out);
            binding.layoutChatSub.setVisibility(View.GONE);
            binding.btnChatOpen.setImageResource(R.drawable.btn_chat_open_off);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The GPS flag is passed to the base class before super.onCreate runs.
        super.setAutoOnGPS(true);
        super.onCreate(savedInstanceState);
        LogUtil.lifeCycle(TAG + "onCreate");
        // The loading dialog stays up until grantedPermissions calls hideAllDialog.
        getDialogManager().showLoadingDialog();

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        Waiv.registerEvent(this);

        backPressCloseHandler = new BackPressCloseHandler(this);

        // Resets the SOS flag on each start; the SOS and normal call buttons set it to true or
        // false before opening ChooseLanguageActivity.
        VkWaivPreference.setUseSosCall(getActivity(), false);

        binding.btnSosCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.userEvent(TAG + "긴급전화 버튼 누름");
                VkWaivPreference.setUseSosCall(getActivity(), true);

                        // ALERT_POPUP only shows a toast, so the language screen opens right
                        // after, whatever the WebView version is.
                        checkUpdateWebViewVersion(EPopupType.ALERT_POPUP);
                        Intent chooseLanguageIntent = new Intent(getActivity(), ChooseLanguageActivity.class);
                        chooseLanguageIntent.putExtra("callType", "sos");
                        // CLEAR_TOP with SINGLE_TOP brings back an existing ChooseLanguageActivity
                        // on the stack instead of stacking a second copy.
                        chooseLanguageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(chooseLanguageIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        binding.btn1330Call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.userEvent(TAG + "일반전화 버튼 누름");
                VkWaivPreference.setUseSosCall(getActivity(), false);

                        checkUpdateWebViewVersion(EPopupType.ALERT_POPUP);
                        Intent chooseLanguageIntent = new Intent(getActivity(), ChooseLanguageActivity.class);
                        chooseLanguageIntent.putExtra("callType", "normal");
                        chooseLanguageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(chooseLanguageIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        binding.btnNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the notice screen with empty id, title and message extras.
                Intent intent = new Intent(getApplicationContext(), NoticeActivity.class);
                intent.putExtra("id", "");
                intent.putExtra("title", "");
                intent.putExtra("message", "");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Starts with the chat panel closed so the flag and the view agree from the first frame.
        isShowChatPopup = false;
        setViewChatLayout(false);

        binding.btnChatOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowChatPopup = !isShowChatPopup;
                setViewChatLayout(isShowChatPopup);
            }
        });
        binding.btnPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowChatPopup = false;
                setViewChatLayout(isShowChatPopup);
            }
        });

        binding.btnChatOpenTtalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ActivityNotFoundException means no app can open the URL, so the user gets a
                // no-browser toast; any other exception is only logged. The three chat buttons
                // below follow the same pattern with their own URLs.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VkWaivConst.ChatURL.T_TALK));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.error(TAG + "티톡 채팅화면 열기, ActivityNotFoundException", e);
                    Toast.makeText(getActivity(), getString(R.string.msg_no_internet_browser), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    LogUtil.error(TAG + "티톡 채팅화면 열기, Exception", e);
                }
            }
        });

        binding.btnChatOpenKakaotalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VkWaivConst.ChatURL.KAKAO_TALK));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.error(TAG + "카카오톡 채팅화면 열기, ActivityNotFoundException", e);
                    Toast.makeText(getActivity(), getString(R.string.msg_no_internet_browser), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    LogUtil.error(TAG + "카카오톡 채팅화면 열기, Exception", e);
                }
            }
        });

        binding.btnChatOpenLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VkWaivConst.ChatURL.LINE));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.error(TAG + "라인 채팅화면 열기, ActivityNotFoundException", e);
                    Toast.makeText(getActivity(), getString(R.string.msg_no_internet_browser), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    LogUtil.error(TAG + "라인 채팅화면 열기, Exception", e);
                }
            }
        });

        binding.btnChatOpenFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VkWaivConst.ChatURL.FACEBOOK));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.error(TAG + "페이스북 채팅화면 열기, ActivityNotFoundException", e);
                    Toast.makeText(getActivity(), getString(R.string.msg_no_internet_browser), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    LogUtil.error(TAG + "페이스북 채팅화면 열기, Exception", e);
                }
            }
        });
        // The four main buttons stay disabled until grantedPermissions enables them for the "1330"
        // type or the "visitkorea" type without a direct call.
        setViewButtonEnabled(false);

        ////////////////////////////////////////////////////////////////////////////////////////////////
        // 로그 분석용 (웹뷰 버전), chrome, android system webview
        ////////////////////////////////////////////////////////////////////////////////////////////////
        LogUtil.info(TAG + "-------------- onCreate, chrome, android system webview 버전정보 및 사용설정 여부 --------------");
        // These two calls only log the version and enabled state of the two WebView providers;
        // their boolean results are not used.
        getInstallPackage(this, "com.android.chrome");
        getInstallPackage(this, "com.google.android.webview");
        LogUtil.info(TAG + "---------------------------------------------------------------------------------------------");
    }

    /**
     * apk 버전정보 및 사용 설정여부 출력
     */
    private boolean getInstallPackage(Context context, String pkgName) {
        try {
            // Returns true after logging name, version and enabled state; any exception, such as
            // the package not being installed, is logged and returns false.
            PackageInfo info = context.getPackageManager().getPackageInfo(pkgName.trim(), PackageManager.GET_META_DATA);
            ApplicationInfo appInfo = info.applicationInfo;

            LogUtil.info(TAG + "getInstallPackage, >>>>>>> package name [" + pkgName + "] <<<<<<<");
            LogUtil.info(TAG + "getInstallPackage, > name    : " + info.packageName);
            LogUtil.info(TAG + "getInstallPackage, > version : " + info.versionName);
            LogUtil.info(TAG + "getInstallPackage, > enabled : " + appInfo.enabled);
            return true;

        } catch (Exception e) {
            Log.e(TAG, pkgName + "getInstallPackage, Exception", e);
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.lifeCycle(TAG + "onResume");

        // Refreshes the notice icon from the stored new-notification flag on each resume, so a
        // notice read on another screen clears the badge on return.
        if (VkWaivPreference.getExistNewNotification(getActivity())) {
            binding.btnNotice.setImageResource(R.drawable.selector_btn_new_notice);
        } else {
            binding.btnNotice.setImageResource(R.drawable.selector_btn_notice);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.lifeCycle(TAG + "onPause");

        // Closes the chat panel when leaving the screen, so it reopens closed.
        if (isShowChatPopup) {
            isShowChatPopup = false;
            setViewChatLayout(isShowChatPopup);
        }

        // Unregisters from Waiv events as soon as a finishing activity pauses; onDestroy
        // unregisters again.
        if (isFinishing()) {
            Waiv.unregisterEvent(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to BackPressCloseHandler; super.onBackPressed is not called here.
        backPressCloseHandler.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.lifeCycle(TAG + "onDestroy");
        Waiv.unregisterEvent(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.lifeCycle(TAG + "onNewIntent");

        // setIntent makes grantedPermissions read the new intent's "type" and "url" extras rather
        // than those of the launch that first created the activity.
        setIntent(intent);
        super.procPermissions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.lifeCycle(TAG + "onActivityResult");

        switch(requestCode) {
            // Only the permission request code is handled; a RESULT_OK starts the version check,
            // and RESULT_CANCELED does nothing, so the loading dialog and disabled buttons stay.
            case REQUEST_CODE_CHECK_PERMISSION:
                LogUtil.info(TAG + "onActivityResult, 권한처리 완료.");
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        boolean isNetworkConnected = NetworkUtil.isConnected(getActivity());
                        LogUtil.info(TAG + "onActivityResult, 권한처리 완료, isNetworkConnected: "+ isNetworkConnected);

                        // With a network, startup continues through the BackgroundThread and
                        // handleMessage; without one, the store check is skipped and
                        // grantedPermissions runs at once.
                        if (isNetworkConnected) {
                            mBackgroundThread = new BackgroundThread();
                            mBackgroundThread.start();
                        }
                        else {
                            grantedPermissions("권한체크 후 버전체크 순서에서 네트워크가 연결이 안됨.");
                        }
                        break;

                    case Activity.RESULT_CANCELED:
                        break;

                    default:
                        LogUtil.info(TAG + "onActivityResult, REQUEST_CODE_CHECK_PERMISSION, etc, resultCode: "+ resultCode);
                        break;
                }
                break;
        }
    }

    @SuppressLint("MissingPermission")
    private void grantedPermissions(String where) {
            LogUtil.info(TAG + "grantedPermissions, call, where: " + where);
            getDialogManager().hideAllDialog();

            // gps 사용여부 상관없이 서버로 업로드 한다.
            BackgroundRequest.uploadUserLocationInfo("앱 시작 시 사용자 위치정보 업로드");

            // UPDATE_POPUP may show a dialog whose OK finishes the activity; the type handling
            // below runs either way.
            checkUpdateWebViewVersion(EPopupType.UPDATE_POPUP);

            Intent intent = getIntent();
            String type = intent.getStringExtra("type");
            LogUtil.info(TAG + "grantedPermissions, type: '"+type+"'");

            // Only "1330" and "visitkorea" are handled; for any other type the buttons stay
            // disabled.
            switch (type) {
                case "1330": {
                    LogUtil.info(TAG + "grantedPermissions, (1330 앱아이콘 눌림) 메인화면에서 사용자 액션 대기");

                    // app 언어는 system 언어따라가기로 언어코드 설정함.
                    String message_language = LocaleUtil.getLanguage(getApplicationContext());
                    if (TextUtils.isEmpty(message_language)) {
                        message_language = "";
                    }
                    // Turns the locale code into hyphen form, for example "en_US" becomes "en-US".
                    message_language = message_language.replaceAll("_", "-");

                    LogUtil.info("grantedPermissions, 1330, url: '"+message_language + "'");
                    VkWaivApplication.setMessageLanguage(message_language);

                    setViewButtonEnabled(true);
                    break;
                }
                case "visitkorea": {
                    String url = intent.getStringExtra("url");
                    LogUtil.info("grantedPermissions, visitkorea, url: '"+url + "'");

                    // A visitkorea url without "getinfo" neither stores a language nor enables the
                    // buttons.
                    if (url.contains("getinfo")) {
                        // getinfo가 포함된 url 에서 언어정보를 얻어와 저장한다.
                        VkWaivApplication.setMessageLanguage(url);

                        // When the direct-call preference is set, the screen is skipped: buttons
                        // are disabled, ACTION_CALL dials the fixed number without a dialer
                        // confirmation, and the activity finishes.
                        if (VkWaivPreference.getUseMobileMakeCall(getActivity())) {
                            LogUtil.info(TAG + "grantedPermissions, (VisitKorea 연동) 모바일 전화로 바로 발신");
                            // ui 비활성화
                            setViewButtonEnabled(false);

                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:+8221330")));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            finish(); // 메인화면 finish
                        }
                        else {
                            LogUtil.info(TAG + "grantedPermissions, (VisitKorea 연동) 메인화면에서 사용자 액션 대기");
                            setViewButtonEnabled(true);
                        }
                    }
                    break;
                }
            }
    }

    /**
     * Only the four main buttons are toggled; the chat sub-buttons inside layoutChatSub are not.
     */
    private void setViewButtonEnabled(boolean isEnable) {
        binding.btnChatOpen.setEnabled(isEnable);
        binding.btnNotice.setEnabled(isEnable);
        binding.btnSosCall.setEnabled(isEnable);
        binding.btn1330Call.setEnabled(isEnable);
    }

    @Subscribe
    public void onWaivUIEvent(VkWaivUIEvent event) {
        switch (event.getAction()) {
            case VkWaivConst.Action.Noti.RECEIVE_NEW_NOTI: {
                binding.btnNotice.setImageResource(R.drawable.selector_btn_new_notice);
                break;
            }
        }
    }

    private void handleMessage(Message inMsg) {
        LogUtil.info(TAG + SUB_TAG + "handleMessage, storeVersion: '" + storeVersion
                + "', deviceVersion: '" + deviceVersion + "'");

        // The dot-separated parts are compared as numbers, the first that differs deciding. An
        // empty storeVersion (lookup failed) never compares greater, so the update popup is
        // skipped and startup continues through grantedPermissions.
        String[] store = storeVersion.split("\\."), device = deviceVersion.split("\\.");
        int order = 0;
        // Each part counts as -1 when that side is shorter or the part has no leading digits. For
        // example, store "1.10.2" against device "1.9.5" gives 1 vs 1, then 10 vs 9, so order is 1
        // and the dialog shows. Store "1.2.1" against device "1.2" ends with 1 vs -1, so it also
        // shows.
        for (int i = 0; order == 0 && i < Math.max(store.length, device.length); i++) {
            order = Integer.compare(i < store.length ? getMajorVersion(store[i]) : -1,
                    i < device.length ? getMajorVersion(device[i]) : -1);
        }
        if (order > 0) {
            // OK opens the app's store page and finishes whether or not a store app was found.
            // Cancel continues startup through grantedPermissions.
            getDialogManager().showYesNoMsgDialog(
                    getString(R.string.update_title),
                    getString(R.string.update_msg),

                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtil.userEvent(TAG + "업데이트 팝업, 확인키 누름.");
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                LogUtil.error(TAG + "업데이트 팝업, 마켓 열기, ActivityNotFoundException", e);
                            }
                            finish();
                        }
                    },
                    getString(android.R.string.ok),

                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LogUtil.userEvent(TAG + "업데이트 팝업, 취소키 누름.");
                            grantedPermissions("업데이트 취소키");
                        }
                    },
                    getString(android.R.string.cancel));
        }
        else {
            // 업데이트 불필요
            grantedPermissions("업데이트 불필요");
        }
    }

    // 버전 문자열 앞의 숫자(메이저 버전)를 얻는다. 얻을 수 없으면 -1.
    private static int getMajorVersion(String versionName) {
        int end = 0;
        while (end < versionName.length() && Character.isDigit(versionName.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return -1;
        }
        try {
            return Integer.parseInt(versionName.substring(0, end));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Reports an outdated WebView provider in the style chosen by inPopupType; a null package info
     * or empty package or version name only logs and returns.
     */
    private void checkUpdateWebViewVersion(EPopupType inPopupType) {
        LogUtil.methodEntry(TAG + "checkUpdateWebViewVersion");

        PackageInfo currentWebViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(getActivity());
        if (currentWebViewPackageInfo == null) {
            LogUtil.error(TAG + "checkUpdateWebViewVersion, currentWebViewPackageInfo is null");
            LogUtil.methodExit(TAG + "checkUpdateWebViewVersion");
            return;
        }

        if (TextUtils.isEmpty(currentWebViewPackageInfo.packageName) || TextUtils.isEmpty(currentWebViewPackageInfo.versionName)) {
            LogUtil.error(TAG + "checkUpdateWebViewVersion, packageName or versionName is empty.");
            LogUtil.methodExit(TAG + "checkUpdateWebViewVersion");
            return;
        }

        LogUtil.info(TAG + "checkUpdateWebViewVersion, Android " + Build.VERSION.RELEASE +
                "(API " + Build.VERSION.SDK_INT + ")");

        LogUtil.info(TAG + "checkUpdateWebViewVersion, packageName: '" + currentWebViewPackageInfo.packageName +
                "', versionName: '" + currentWebViewPackageInfo.versionName + "'");

        // Compares the leading number rather than the raw string, since as strings "100.0" sorts
        // before "77". For example "76.0.1" gives 76 < 77 and needs an update, while "100.0" does
        // not. Only a version without leading digits falls back to the string comparison.
        int majorVersion = getMajorVersion(currentWebViewPackageInfo.versionName);
        boolean needUpdate = majorVersion >= 0
                ? majorVersion < 77
                : "77".compareTo(currentWebViewPackageInfo.versionName) > 0;

        if (needUpdate) {
            LogUtil.info(TAG + "checkUpdateWebViewVersion, >>> WebView 업데이트 필요. <<<");

            String string = "";
            // In both branches a message is chosen only for the chrome and system webview
            // packages; any other provider leaves string empty, and only an error is logged.
            switch (inPopupType) {
                case UPDATE_POPUP: {
                    // 업데이트 팝업 경로이다.
                    switch (currentWebViewPackageInfo.packageName) {
                        case "com.android.chrome":
                            string = getString(R.string.update_msg_chrome);
                            break;
                        case "com.google.android.webview":
                            string = getString(R.string.update_msg_system_webview);
                            break;
                    }

                    LogUtil.info(TAG + "checkUpdateWebViewVersion, UPDATE_POPUP, message: " + string);
                    if (TextUtils.isEmpty(string)) {
                        LogUtil.error(TAG + "checkUpdateWebViewVersion, UPDATE_POPUP, 사용하는 webview package가 chrome or android system webview가 아님.");
                    } else {
                        // 구글 플레이스토어로 이동시킨다.
                        LogUtil.info(TAG + "checkUpdateWebViewVersion, UPDATE_POPUP, 팝업 출력");
                        getDialogManager().showYesNoMsgDialog(
                                string,

                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        LogUtil.userEvent(TAG + "checkUpdateWebViewVersion, UPDATE_POPUP, 팝업 확인 누름");

                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + currentWebViewPackageInfo.packageName));

                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            LogUtil.error(TAG + "checkUpdateWebViewVersion, UPDATE_POPUP, 마켓 열기, ActivityNotFoundException", e);
                                        }
                                        finish();
                                    }
                                },
                                getString(android.R.string.ok),

                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        LogUtil.userEvent(TAG + "checkUpdateWebViewVersion, UPDATE_POPUP, 팝업 취소 누름");
                                    }
                                },
                                getString(android.R.string.cancel));
                    }

                    break;
                }
                case ALERT_POPUP: {
                    switch (currentWebViewPackageInfo.packageName) {
                        case "com.android.chrome":
                            string = getString(R.string.update_msg_chrome_for_toast);
                            break;
                        case "com.google.android.webview":
                            string = getString(R.string.update_msg_system_webview_for_toast);
                            break;
                    }

                    LogUtil.info(TAG + "checkUpdateWebViewVersion, ALERT_POPUP, message: " + string);
                    if (TextUtils.isEmpty(string)) {
                        LogUtil.error(TAG + "checkUpdateWebViewVersion, 사용하는 webview package가 chrome or android system webview가 아님.");
                    } else {
                        // The toast is long so it can still be read after the language screen
                        // slides in.
                        LogUtil.info(TAG + "checkUpdateWebViewVersion, UPDATE_POPUP, 토스트 출력");
                        Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        }
        else {
            LogUtil.info(TAG + "checkUpdateWebViewVersion, >>> WebView 업데이트 불필요. <<<");
        }

        LogUtil.methodExit(TAG + "checkUpdateWebViewVersion");
    }

    /**
     * Lets the anonymous listeners pass this activity as a Context, since inside them a plain this
     * would be the listener.
     */
    protected Activity getActivity() {
        return this;
    }

}
