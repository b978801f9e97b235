/*
 * Checks the main screen's start-up and controls through AppFlow. start passes the version the
 * store reports; null means the store could not be reached, and in that case no dialog is shown.
 * ready treats an enabled SOS button as the sign that start-up checks are over. webView sets the
 * package and version that Robolectric reports as the current WebView. The tests cover the app and
 * WebView update prompts, the call and notice buttons, the chat links, a VisitKorea call link and
 * the double back key.
 */
package net.welvofen.vkwaiv.ui.main;

import static net.welvofen.vkwaiv.AppFlow.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import net.welvofen.vkwaiv.AppFlow;
import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkWaivConst;
import net.welvofen.vkwaiv.ui.call.ChooseLanguageActivity;
import net.welvofen.vkwaiv.ui.notice.NoticeActivity;
import net.welvofen.vkwaiv.util.VkWaivPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** A4: the main screen after the app's start: version checks, buttons, chat panel, VisitKorea call, back key. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity start(String storeVersion) throws Exception {
        return AppFlow.main(AppFlow.launcher(), true, storeVersion);
    }

    private static boolean ready(MainActivity main) {
        return main.findViewById(R.id.btn_sos_call).isEnabled();
    }

    private static void webView(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        ShadowWebView.setCurrentWebViewPackage(info);
    }

    @Test
    public void newerStoreVersionAsksUpdateAndOpensMarket() throws Exception {
        // The installed version is 1.3.5. Compared part by part, 10 > 5, so 1.3.10 is newer;
        // compared as text, "1.3.10" < "1.3.5". The dialog appears only under the numeric
        // comparison.
        MainActivity main = start("1.3.10"); // newer than 1.3.5 by number, older as text
        Dialog update = AppFlow.dialog();
        assertEquals(main.getString(R.string.update_title), AppFlow.text(update, R.id.dialog_title_message));
        assertEquals(main.getString(R.string.update_msg), AppFlow.text(update, R.id.dialog_message));
        AppFlow.click(update, R.id.yes);
        // Yes opens the store page for this app's own package and finishes the main screen.
        assertEquals("market://details?id=" + app().getPackageName(), AppFlow.started(Intent.ACTION_VIEW).getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCancelledContinues() throws Exception {
        MainActivity main = start("9.9.9");
        // While the update dialog is open, the call buttons stay disabled; pressing No enables
        // them.
        assertFalse(ready(main));
        AppFlow.click(AppFlow.dialog(), R.id.no);
        assertTrue(ready(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void unreachableStoreContinues() throws Exception {
        MainActivity main = start(null);
        assertNull(AppFlow.dialog());
        assertTrue(ready(main));
    }

    @Test
    public void oldWebViewAsksUpdateThenWarnsOnCall() throws Exception {
        // This Chrome version triggers the WebView update prompt. After No, a call press shows a
        // toast instead of going on.
        webView("com.android.chrome", "76.0.3809.132");
        MainActivity main = start(null);
        Dialog popup = AppFlow.dialog();
        assertEquals(main.getString(R.string.update_msg_chrome), AppFlow.text(popup, R.id.dialog_message));
        AppFlow.click(popup, R.id.no);
        assertTrue(ready(main));
        main.findViewById(R.id.btn_sos_call).performClick();
        assertEquals(main.getString(R.string.update_msg_chrome_for_toast), ShadowToast.getTextOfLatestToast());

        // For the system WebView package, Yes opens that package's store page, not the app's.
        webView("com.google.android.webview", "70.0");
        main = start(null);
        AppFlow.click(AppFlow.dialog(), R.id.yes);
        assertEquals("market://details?id=com.google.android.webview", AppFlow.started(Intent.ACTION_VIEW).getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        webView("com.google.android.webview", "83.0");
        // A pending new notification makes the notice button show the "new" icon.
        VkWaivPreference.setExistNewNotification(app(), true);
        MainActivity main = start(null);
        ImageButton notice = main.findViewById(R.id.btn_notice);
        assertEquals(R.drawable.selector_btn_new_notice, shadowOf(notice.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.btn_sos_call).performClick();
        Intent language = AppFlow.started(ChooseLanguageActivity.class.getName());
        // Besides the "callType" extra, each call button saves whether the call is SOS: the SOS
        // button sets it true, the 1330 button false.
        assertEquals("sos", language.getStringExtra("callType"));
        assertTrue(VkWaivPreference.getUseSosCall(app()));
        assertNull(ShadowToast.getLatestToast());

        main.findViewById(R.id.btn_1330_call).performClick();
        language = AppFlow.started(ChooseLanguageActivity.class.getName());
        assertEquals("normal", language.getStringExtra("callType"));
        assertFalse(VkWaivPreference.getUseSosCall(app()));

        notice.performClick();
        assertEquals("", AppFlow.started(NoticeActivity.class.getName()).getStringExtra("id"));
    }

    @Test
    public void chatPanelLinksOpenBrowser() throws Exception {
        MainActivity main = start(null);
        View panel = main.findViewById(R.id.layout_chat_sub);
        main.findViewById(R.id.btn_chat_open).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The two arrays are parallel: link i must open urls[i].
        int[] links = {R.id.btn_chat_open_ttalk, R.id.btn_chat_open_kakaotalk, R.id.btn_chat_open_line, R.id.btn_chat_open_facebook};
        String[] urls = {VkWaivConst.ChatURL.T_TALK, VkWaivConst.ChatURL.KAKAO_TALK, VkWaivConst.ChatURL.LINE, VkWaivConst.ChatURL.FACEBOOK};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(Uri.parse(urls[i]), AppFlow.started(Intent.ACTION_VIEW).getData());
        }
        main.findViewById(R.id.btn_popup_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // Makes startActivity fail when no activity resolves the intent, so a link tap shows the
        // no-browser toast.
        shadowOf(app()).checkActivities(true);
        main.findViewById(R.id.btn_chat_open_line).performClick();
        assertEquals(main.getString(R.string.msg_no_internet_browser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitKoreaWithMakeCallSettingDialsCarrier() throws Exception {
        VkWaivPreference.setUseMobileMakeCall(app(), true);
        // A "getinfo" link combined with the make-call setting skips the main screen: it dials the
        // carrier number directly and finishes.
        MainActivity main = AppFlow.main(new Intent(Intent.ACTION_VIEW, Uri.parse("vkwaiv://getinfo?lang=en-US")), true, null);
        assertEquals("tel:+8221330", AppFlow.started(Intent.ACTION_CALL).getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondBackCloses() throws Exception {
        MainActivity main = start(null);
        // The first back press only shows a toast; the second finishes the screen.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("Press back again to close.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
