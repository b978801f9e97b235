package kr.co.jalrelin.lib.logging;

import android.content.Context;

import org.slf4j.LoggerFactory;

import java.io.File;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.util.FileSize;
import kr.co.jalrelin.lib.common.util.AES256Util;

/**
 * Configures logback-android in code: logcat plus a rolling log file in the app's files dir.
 * Every slf4j logger, NexusLog.getLogger() included, writes to both.
 */
public class LogbackHelper {

    public static final String LOG_DIR = "logs";
    public static final String LOG_FILE = "nexus.log";
    public static final String MAX_FILE_SIZE = "5MB";
    private static final String FILE_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} %-5level %msg%n";

    /**
     * Directory holding the active log file and its rolled copies (nexus.1.log .. nexus.3.log).
     */
    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), LOG_DIR);
    }

    /**
     * Replaces the current configuration; calling it again starts over with fresh appenders.
     */
    public static void configure(Context context) {
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        lc.reset();

        File dir = getLogDir(context);

        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(lc);
        logcatEncoder.setPattern("%msg");
        logcatEncoder.start();

        LogcatAppender logcat = new LogcatAppender();
        logcat.setContext(lc);
        logcat.setEncoder(logcatEncoder);
        logcat.start();

        RollingFileAppender<ILoggingEvent> file = new RollingFileAppender<>();
        file.setContext(lc);
        file.setFile(new File(dir, LOG_FILE).getAbsolutePath());

        FixedWindowRollingPolicy rolling = new FixedWindowRollingPolicy();
        rolling.setContext(lc);
        rolling.setParent(file);
        rolling.setFileNamePattern(new File(dir, "nexus.%i.log").getAbsolutePath());
        rolling.setMinIndex(1);
        rolling.setMaxIndex(3);
        rolling.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> trigger = new SizeBasedTriggeringPolicy<>();
        trigger.setContext(lc);
        trigger.setMaxFileSize(FileSize.valueOf(MAX_FILE_SIZE));
        trigger.start();

        CryptoEncoder fileEncoder = new CryptoEncoder();
        fileEncoder.setContext(lc);
        fileEncoder.setPattern(FILE_PATTERN);
        fileEncoder.start();

        file.setEncoder(fileEncoder);
        file.setRollingPolicy(rolling);
        file.setTriggeringPolicy(trigger);
        file.start();

        Logger root = lc.getLogger(Logger.ROOT_LOGGER_NAME);
        root.setLevel(Level.DEBUG);
        root.addAppender(logcat);
        root.addAppender(file);
    }

    /**
     * Writes each event as one line; with NCrypto.IS_ENCRYPT the whole formatted event (stack
     * trace included) becomes one AES256Util line.
     */
    static class CryptoEncoder extends PatternLayoutEncoder {

        @Override
        public byte[] encode(ILoggingEvent event) {
            if (!NCrypto.IS_ENCRYPT) {
                return super.encode(event);
            }
            String line = layout.doLayout(event).trim();
            return (AES256Util.encode(line) + CoreConstants.LINE_SEPARATOR).getBytes();
        }
    }
}
