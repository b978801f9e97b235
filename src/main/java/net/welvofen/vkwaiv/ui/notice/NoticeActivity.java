/*
 * Shows a notice page in a WebView, with a URL built from the device language, an optional notice
 * id carried in the intent and the stored push key. Opening or returning to the screen clears the
 * stored new-notice flag and cancels the notice notification. A new intent replaces the current
 * one and reloads the page. The back button and system back both close the screen with the same
 * slide transition, and the WebView is destroyed along with the activity.
 */
package net.welvofen.vkwaiv.ui.notice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import androidx.databinding.DataBindingUtil;

import kr.co.jalrelin.lib.common.util.LogUtil;

import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkWaivActivity;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.databinding.ActivityNoticeBinding;
import net.welvofen.vkwaiv.noti.VkWaivNotiManager;
import net.welvofen.vkwaiv.util.LocaleUtil;
import net.welvofen.vkwaiv.util.VkWaivPreference;

public class NoticeActivity extends Activity {

    private static final String TAG = "NoticeActivity, ";

    private ActivityNoticeBinding binding;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.lifeCycle(TAG + "onCreate");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_notice);

        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.userEvent(TAG + "뒤로가기 버튼 누름.");

                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        // onResume does this again, and it runs right after onCreate, so the flag is cleared on
        // first open and on every return.
        clearNewNotification();
        loadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.lifeCycle(TAG + "onResume");

        clearNewNotification();
        VkWaivActivity.procEntryNoti(getActivity());
    }

    private void loadUrl() {
        LogUtil.info(TAG + "loadUrl, call");

        String language = LocaleUtil.getLanguage(getActivity());
        String id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        String message = getIntent().getStringExtra("message");
        String pushKey = VkWaivPreference.getPushKey(getActivity());

        String url;

        LogUtil.info(TAG + "loadUrl, id: '" + id + "', title: '" + title + "', message: '" + message + "', pushKey: '" + pushKey + "'");

        // isEmpty treats a missing extra (null) and an empty id alike, and both give the notice
        // list URL. Otherwise the id is URL-encoded as one extra path segment, so an id of a b
        // becomes .../notice/<language>/a%20b?token_id=<push key>.
        if (TextUtils.isEmpty(id)) {
            url = VkWaivConst.JAIRO_PROTOCOL + VkWaivConst.JAIRO_SERVER_IP + "/push/vk/notice/" + language + "?token_id=" + pushKey;
        } else {
            url = VkWaivConst.JAIRO_PROTOCOL + VkWaivConst.JAIRO_SERVER_IP + "/push/vk/notice/" + language + "/" + Uri.encode(id) + "?token_id=" + pushKey;
        }

        LogUtil.info(TAG + "loadUrl, url: '" + url + "'");

        // Setting any WebViewClient keeps link navigation inside this WebView instead of passing
        // it to an external browser.
        binding.wvNotice.setWebViewClient(new WebViewClient());
        webSettings = binding.wvNotice.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        binding.wvNotice.loadUrl(url);
    }

    private void clearNewNotification() {
        VkWaivPreference.setExistNewNotification(getActivity(), false);
        // 공지사항 알림 ID
        VkWaivNotiManager.cancelNotification(getActivity(), VkWaivNotiManager.NotiID.NOTICE);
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

        if (binding.wvNotice != null) {
            binding.wvNotice.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.lifeCycle(TAG + "onNewIntent");

        // Must come before loadUrl, which reads the id from getIntent(); without it the reload
        // would use the old intent's extras.
        setIntent(intent);
        loadUrl();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super has finished the activity, so system back exits with the same slide
        // animation as the back button.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Supplies this activity as the Context for the listener and helper calls.
     */
    protected Activity getActivity() {
        return NoticeActivity.this;
    }
}
