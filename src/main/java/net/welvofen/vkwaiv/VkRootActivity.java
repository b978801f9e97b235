package net.welvofen.vkwaiv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import kr.co.jalrelin.lib.common.util.LogUtil;

import net.welvofen.vkwaiv.noti.VKWaivNotificationData;
import net.welvofen.vkwaiv.ui.dialog.manager.DialogManager;
import net.welvofen.vkwaiv.ui.main.MainActivity;
import net.welvofen.vkwaiv.ui.setting.SettingActivity;
import net.welvofen.vkwaiv.util.VkWaivPreference;

public class VkRootActivity extends Activity {

    private static final String TAG = "VkRootActivity, ";
    private DialogManager dialogManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.lifeCycle(TAG + "onCreate");

        dialogManager = new DialogManager(this);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        LogUtil.info(TAG + "densityDPI: " + metrics.densityDpi);

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.lifeCycle(TAG + "onResume");

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                procRoot();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }, 100);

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

        if (dialogManager != null) {
            dialogManager.hideLoadingDialog();
            dialogManager = null;
        }
    }

    private void procRoot() {
        String url = initAppToApp(getIntent());

        if (TextUtils.isEmpty(url)) {

            // Notification 으로 실행된 경우 Notification 메시지를 화면으로 보여준다.
            String notificationType = getIntent().getStringExtra("notificationType");
            LogUtil.info(TAG + "procRoot, notificationType: '" + notificationType + "'");

            if (TextUtils.equals("notice", notificationType)) {

                LogUtil.info(TAG + "procRoot, >>>>>>> (노티 누름) 1330 앱 실행, 사용자 공지 <<<<<<<");
                VKWaivNotificationData notiData = new VKWaivNotificationData();
                notiData.notificationType = notificationType;
                notiData.value1 = getIntent().getStringExtra("value1");
                notiData.value2 = getIntent().getStringExtra("value2");
                notiData.value3 = getIntent().getStringExtra("value3");
                notiData.value4 = getIntent().getStringExtra("value4");
                notiData.value5 = getIntent().getStringExtra("value5");
                Gson gson = new GsonBuilder().create();
                String notiJson = gson.toJson(notiData);
                VkWaivPreference.setNotificationData(getActivity(), notiJson);

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("type", "1330");
                startActivity(intent);
            }
            else if (TextUtils.equals("adminAlarm", notificationType)) {

                LogUtil.info(TAG + "procRoot, >>>>>>> (노티 누름) 1330 앱 실행, 관리자 알림 <<<<<<<");
                VKWaivNotificationData notiData = new VKWaivNotificationData();
                notiData.notificationType = notificationType;
                notiData.value1 = getIntent().getStringExtra("value1");
                notiData.value2 = getIntent().getStringExtra("value2");
                notiData.value3 = getIntent().getStringExtra("value3");
                notiData.value4 = getIntent().getStringExtra("value4");
                notiData.value5 = getIntent().getStringExtra("value5");
                Gson gson = new GsonBuilder().create();
                String notiJson = gson.toJson(notiData);
                VkWaivPreference.setNotificationData(getActivity(), notiJson);

                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("type", "1330");
                startActivity(intent);
            }
            else {
                LogUtil.info(TAG + "procRoot, >>>>>>> (1330 앱아이콘 누름) 메인화면으로 이동 <<<<<<<");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("type", "1330");
                startActivity(intent);
            }

        }
        else if (url.contains("getinfo")) {
            // 외부앱에서 넘어왔을 때
            LogUtil.info(TAG + "procRoot, >>>>>>> (VisitKorea 연동) 메인화면으로 이동 <<<<<<<");
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", "visitkorea");
            intent.putExtra("url", url);
            startActivity(intent);
        }
        else {
            LogUtil.info(TAG + "procRoot, >>>>>>> (VisitKorea 연동) 설정화면으로 이동 <<<<<<<");
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        }

    }

    // 외부 APP 실행
    private String initAppToApp(Intent intent) {
        LogUtil.info("initAppToApp, call");
        String result = "";
        String callUrl = intent.getDataString();

        if (callUrl != null && intent.getScheme() != null) {
            try {
                StringWriter writer = new StringWriter(callUrl.length() * 2);
                escapeJavaStyleString(writer, callUrl, true, false);
                result = writer.toString();
            }
            catch (IOException e) {
                LogUtil.error("initAppToApp, IOException", e);
            }
        }

        LogUtil.info("initAppToApp, rtn: '" + result + "'");
        return result;
    }

    private static void escapeJavaStyleString(Writer out, String str, boolean escapeSingleQuotes, boolean escapeForwardSlash) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        }
        else if (str == null) {
            return;
        }
        else {
            int sz = str.length();

            for(int i = 0; i < sz; ++i) {
                char ch = str.charAt(i);
                String hex;
                if (ch > 4095) {
                    hex = hex(ch);
                    out.write("\\u" + hex);
                }
                else if (ch > 255) {
                    hex = hex(ch);
                    out.write("\\u0" + hex);
                }
                else if (ch > 127) {
                    hex = hex(ch);
                    out.write("\\u00" + hex);
                }
                else if (ch < ' ') {
                    switch (ch) {
                        case '\b':
                            out.write('\\');
                            out.write('b');
                            break;
                        case '\t':
                            out.write('\\');
                            out.write('t');
                            break;
                        case '\n':
                            out.write('\\');
                            out.write('n');
                            break;
                        case '\u000b':
                        default:
                            if (ch > 15) {
                                hex = hex(ch);
                                out.write("\\u00" + hex);
                            } else {
                                hex = hex(ch);
                                out.write("\\u000" + hex);
                            }
                            break;
                        case '\f':
                            out.write('\\');
                            out.write('f');
                            break;
                        case '\r':
                            out.write('\\');
                            out.write('r');
                    }
                }
                else {
                    switch (ch) {
                        case '"':
                            out.write('\\');
                            out.write('"');
                            break;
                        case '\'':
                            if (escapeSingleQuotes) {
                                out.write('\\');
                            }

                            out.write('\'');
                            break;
                        case '/':
                            if (escapeForwardSlash) {
                                out.write('\\');
                            }

                            out.write('/');
                            break;
                        default:
                            if (ch == '\\') {
                                out.write('\\');
                                out.write('\\');
                            } else {
                                out.write(ch);
                            }
                    }
                }
            }

        }
    }

    private static String hex(char ch) {
        return Integer.toHexString(ch).toUpperCase(Locale.ENGLISH);
    }

    protected Activity getActivity() {
        return this;
    }

}
