package kr.co.jalrelin.lib.logging;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.lib.logging.sysinfo.AbstractSystemInfo;
import kr.co.jalrelin.lib.logging.sysinfo.SystemInfoBuilder;

/**
 * Started by NexusLog.requestSendLog. Builds an email with the log files attached through
 * NexusLogFileProvider, lets the user pick an email app, and finishes. It has no layout.
 */
public class CrashCatcherActivity extends Activity {

    public static final String TAG = "CrashCatcher, ";

    /**
     * Appended to the package name; must match the provider authority in the app's manifest.
     */
    public static final String AUTHORITY_SUFFIX = ".nexuslogfileprovider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra("emailTitle");
        String nl = AbstractSystemInfo.LINE_DELIMITER;
        String text = "App name: " + intent.getStringExtra("appName") + nl
                + "App version: " + intent.getStringExtra("appVersion") + nl
                + "App build date: " + intent.getStringExtra("appBuildDate") + nl + nl
                + new SystemInfoBuilder().build();

        ArrayList<Uri> uris = new ArrayList<>();
        File[] files = LogbackHelper.getLogDir(this).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    uris.add(FileProvider.getUriForFile(this, getPackageName() + AUTHORITY_SUFFIX, file));
                }
            }
        }
        LogUtil.info(TAG + "onCreate, attachments: " + uris.size());

        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send.setType("message/rfc822");
        send.putExtra(Intent.EXTRA_EMAIL, intent.getStringArrayExtra("emailAddress"));
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(send, title));
        } catch (ActivityNotFoundException e) {
            LogUtil.error(TAG + "onCreate, no email app.", e);
        }

        finish();
    }
}
