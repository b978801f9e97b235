package kr.co.jalrelin.lib.logging;

import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static entry point. requestSendLog always returns 0, so its return value carries no success or
 * failure.
 */
public class NexusLog {

    public static Logger logger = LoggerFactory.getLogger(NexusLog.class);

    public static Logger getLogger() {
        return logger;
    }

    /**
     *
     * @param appName : application name
     * @param emailTitle : Title of email to be sent
     * @param emailAddresses : Email address to receive email
     * @param appVersion : application version name
     * @param appBuildDate : application build date
     * @return : always 0.
     */
    public static int requestSendLog(Context context, String appName, String appVersion, String appBuildDate, String[] emailAddresses, String emailTitle) {
        Intent intent = new Intent(context, CrashCatcherActivity.class);
        // Without this flag, startActivity from a non-Activity context such as an Application
        // throws, so keep it if callers may pass one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appName", appName);
        intent.putExtra("appVersion", appVersion);
        intent.putExtra("appBuildDate", appBuildDate);
        intent.putExtra("emailTitle", emailTitle);
        // The key is singular but holds the whole String[]; the receiving activity must read it
        // under exactly this key.
        intent.putExtra("emailAddress", emailAddresses);
        context.startActivity(intent);

        return 0;
    }

    public static void setConfig(Context context, boolean isEncrypt) {

        if (context == null) {
            throw new NullPointerException("NEXUSLog, setConfig, context is null.");
        }

        // A null context throws before either step. The encryption flag is always assigned before
        // LogbackHelper.configure is called.
        NCrypto.IS_ENCRYPT = isEncrypt;

        LogbackHelper.configure(context);
    }
}
