/*
 * Shows a language picker for starting a call, in either an emergency or a normal mode taken from
 * the "callType" intent extra. onCreate sets the background for that mode and wires eight language
 * buttons to one shared listener. That listener refuses the call with a dialog when there is no
 * network or the phone is not idle, and drops presses the NotRepeatUtil guard flags. Otherwise it
 * maps the pressed button and mode to a fixed number string and passes it to procPressButton,
 * which starts CallActivity. A hidden log-send button appears after repeated taps on the top area,
 * and Waiv events are unregistered when the screen finishes or is destroyed.
 */
package net.welvofen.vkwaiv.ui.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.lib.common.util.NetworkUtil;
import kr.co.jalrelin.lib.logging.NexusLog;
import kr.co.jalrelin.webrtclib.Waiv;

import net.welvofen.vkwaiv.R;
import net.welvofen.vkwaiv.VkWaivActivity;
import net.welvofen.vkwaiv.VkWaivApplication;
import net.welvofen.vkwaiv.databinding.ActivityChooseLanguageBinding;
import net.welvofen.vkwaiv.util.NotRepeatUtil;

public class ChooseLanguageActivity extends VkWaivActivity {
    private static final String TAG = "ChooseLanguageActivity, ";
    private ActivityChooseLanguageBinding binding;
    /**
     * Read once in onCreate and reused by the language listener to choose between the "sos" and
     * "normal" number tables; onNewIntent does not reread it, so a new intent delivered to this
     * instance keeps the original mode.
     */
    private String callType;
    /**
     * Counts taps on the top area and is reset only after a log send, so taps past ten keep the
     * button visible instead of toggling it.
     */
    private int countShowhiddenBtn = 0;

    /**
     * One guard shared by all eight language buttons, so the repeat check spans every button
     * rather than each one separately.
     */
    private NotRepeatUtil   notRepeatUtilForCall = new NotRepeatUtil(3000.0F);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LogUtil.lifeCycle(TAG + "onCreate");

        binding = DataBindingUtil.setContentView(this, R.layout.activity_choose_language);

        callType = getIntent().getStringExtra("callType");
        LogUtil.info(TAG + "onCreate, callType: '" + callType + "'");
        // The intent must carry callType, because a switch on a null String throws
        // NullPointerException; any value other than "sos" or "normal" leaves the layout's default
        // image in place.
        switch (callType) {
            case "sos":
                binding.ivBody.setImageResource(R.drawable.bg_choose_language_sos);
                break;
            case "normal":
                binding.ivBody.setImageResource(R.drawable.bg_choose_language);
                break;
        }

        // Finishing with the left-slide pair reverses the right-slide transition used when a call
        // screen is opened.
        binding.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });

        // All eight buttons share one listener, which tells them apart by view id.
        binding.btnNum1.setOnClickListener(languageBtnOnClickListener);
        binding.btnNum2.setOnClickListener(languageBtnOnClickListener);
        binding.btnNum3.setOnClickListener(languageBtnOnClickListener);
        binding.btnNum4.setOnClickListener(languageBtnOnClickListener);
        binding.btnNum5.setOnClickListener(languageBtnOnClickListener);
        binding.btnNum6.setOnClickListener(languageBtnOnClickListener);
        binding.btnNum7.setOnClickListener(languageBtnOnClickListener);
        binding.btnNum8.setOnClickListener(languageBtnOnClickListener);

        // tapping the top area ten times reveals the hidden log-send button
        binding.layoutTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ++countShowhiddenBtn;
                if (countShowhiddenBtn >= 10) {

                    // From the tenth tap on, each tap sets the button visible again; only a log
                    // send hides it.
                    binding.btnSendLog.setVisibility(View.VISIBLE);

                }

            }
        });

        binding.btnSendLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogUtil.userEvent(TAG + "로그전송 버튼 누름.");
                String appName = getString(R.string.app_name);
                String versionName = "1.3.5";
                String appStartTime = "2021-09-15";
                String[] emailAddrs = new String[]{"applog@support.example"};
                String emailTitle = getString(R.string.app_name);
                // Hands the app name, the recipient list and the email title to NexusLog, with
                // this activity as the context.
                NexusLog.requestSendLog(getActivity(), appName, versionName, appStartTime, emailAddrs, emailTitle);
                // Resetting the counter together with hiding the button means the next send needs
                // another ten taps.
                countShowhiddenBtn = 0;
                binding.btnSendLog.setVisibility(View.GONE);

            }
        });

    }

    private View.OnClickListener languageBtnOnClickListener = new View.OnClickListener() {
        // Suppresses lint's permission warning for getCallState below; no permission check is made
        // in this method.
        @SuppressLint("MissingPermission")
        @Override
        public void onClick(View view) {

            boolean isConnected = NetworkUtil.isConnected(getActivity());
            LogUtil.info(TAG + "통화 버튼 눌림, isConnected: " + isConnected);
            if ( !isConnected ) {

                LogUtil.info(TAG + "통화 버튼 눌림, 네트워크 연결이 안되어 통화 불가.");
                // The dismiss listener is empty, so closing the dialog just leaves the user on the
                // picker with no call placed.
                getDialogManager().showConfirmDialog(getString(R.string.dialog_title), VkWaivApplication.noticeNotUseCall, getString(android.R.string.ok), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                return;
            }

            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int callState = telephonyManager.getCallState();
            // Ringing or an active phone call both count as busy; only the idle state lets the
            // press go on.
            if (callState != TelephonyManager.CALL_STATE_IDLE) {

                LogUtil.info(TAG + "통화 버튼 눌림, 모바일 통화중으로 통화 불가.");
                getDialogManager().showConfirmDialog(getString(R.string.dialog_title), VkWaivApplication.noticeNotUseCall, getString(android.R.string.ok), new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                return;
            }

            // The repeat guard is consulted only after the network and phone-state checks pass, so
            // presses refused by a dialog return before it.
            if ( notRepeatUtilForCall != null && notRepeatUtilForCall.isRepeat() ) {

                LogUtil.userEvent(TAG + "통화언어 버튼 연속으로 눌림. return.");
                return;

            }

            // The number depends on both mode and button: for example btn_num_2 (logged as
            // English) sends "55711" in "sos" mode and "55462" in "normal" mode; an unknown mode
            // or view id places no call.
            switch (callType) {
                case "sos":
                    switch (view.getId()) {
                        case R.id.btn_num_1:
                            LogUtil.userEvent(TAG + "(긴급전화) 한국어 버튼 누름.");
                            procPressButton("55710");
                            break;
                        case R.id.btn_num_2:
                            LogUtil.userEvent(TAG + "(긴급전화) 영어 버튼 누름.");
                            procPressButton("55711");
                            break;
                        case R.id.btn_num_3:
                            LogUtil.userEvent(TAG + "(긴급전화) 일본어 버튼 누름.");
                            procPressButton("55712");
                            break;
                        case R.id.btn_num_4:
                            LogUtil.userEvent(TAG + "(긴급전화) 중국어 버튼 누름.");
                            procPressButton("55713");
                            break;
                        case R.id.btn_num_5:
                            LogUtil.userEvent(TAG + "(긴급전화) 러시아 버튼 누름.");
                            procPressButton("55714");
                            break;
                        case R.id.btn_num_6:
                            LogUtil.userEvent(TAG + "(긴급전화) 베트남 버튼 누름.");
                            procPressButton("55715");
                            break;
                        case R.id.btn_num_7:
                            LogUtil.userEvent(TAG + "(긴급전화) 태국 버튼 누름.");
                            procPressButton("55716");
                            break;
                        case R.id.btn_num_8:
                            LogUtil.userEvent(TAG + "(긴급전화) 말레이시아 버튼 누름.");
                            procPressButton("55717");
                            break;
                    }
                    break;
                case "normal":
                    switch (view.getId()) {
                        case R.id.btn_num_1:
                            LogUtil.userEvent(TAG + "(일반전화) 한국어 버튼 누름.");
                            procPressButton("55461");
                            break;
                        case R.id.btn_num_2:
                            LogUtil.userEvent(TAG + "(일반전화) 영어 버튼 누름.");
                            procPressButton("55462");
                            break;
                        case R.id.btn_num_3:
                            LogUtil.userEvent(TAG + "(일반전화) 일본어 버튼 누름.");
                            procPressButton("55463");
                            break;
                        case R.id.btn_num_4:
                            LogUtil.userEvent(TAG + "(일반전화) 중국어 버튼 누름.");
                            procPressButton("55464");
                            break;
                        case R.id.btn_num_5:
                            LogUtil.userEvent(TAG + "(일반전화) 러시아 버튼 누름.");
                            procPressButton("55465");
                            break;
                        case R.id.btn_num_6:
                            LogUtil.userEvent(TAG + "(일반전화) 베트남 버튼 누름.");
                            procPressButton("55466");
                            break;
                        case R.id.btn_num_7:
                            LogUtil.userEvent(TAG + "(일반전화) 태국 버튼 누름.");
                            procPressButton("55467");
                            break;
                        case R.id.btn_num_8:
                            LogUtil.userEvent(TAG + "(일반전화) 말레이시아 버튼 누름.");
                            procPressButton("55468");
                            break;
                    }
                    break;
            }

        }
    };

    /**
     * Both flags together mean that if CallActivity is already in the task, activities above it
     * are cleared and the existing instance receives this intent through onNewIntent instead of a
     * new one being created.
     */
    private void procPressButton(String phoneNum) {

        LogUtil.userEvent(TAG + "procPressButton, call, outCallNumber: " + phoneNum);

        Intent intent = new Intent(getActivity(), CallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CallActivity reads the chosen number from the "outCallNumber" extra.
        intent.putExtra("outCallNumber", phoneNum);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Lets the anonymous listeners reach the activity, since inside them "this" refers to the
     * listener.
     */
    private Activity getActivity() {
        return this;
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

        // Unregistering as soon as a finishing pause happens releases Waiv events before onDestroy
        // runs.
        if (isFinishing()) {

            Waiv.unregisterEvent(this);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.lifeCycle(TAG + "onDestroy");

        // Also unregisters here to cover destruction that was not preceded by a finishing pause.
        Waiv.unregisterEvent(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.lifeCycle(TAG + "onNewIntent");

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies the same reverse slide as the on-screen back button, so both ways out of the
        // screen animate alike.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

}
