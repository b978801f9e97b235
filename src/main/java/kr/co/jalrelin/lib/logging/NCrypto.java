package kr.co.jalrelin.lib.logging;

/**
 * Encryption switch of the log file. NexusLog.setConfig sets it before LogbackHelper.configure;
 * when true each file line is written encrypted with AES256Util.
 */
public class NCrypto {

    public static boolean IS_ENCRYPT = false;
}
