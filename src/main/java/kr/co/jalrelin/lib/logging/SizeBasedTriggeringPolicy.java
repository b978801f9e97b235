package kr.co.jalrelin.lib.logging;

import java.io.File;

public class SizeBasedTriggeringPolicy<E> extends ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy<E> {

    /**
     * Triggers a rollover once the active file has reached the maximum file size.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isTriggeringEvent(File activeFile, final E event) {
        // Checks the live file length on every event. Reaching the limit exactly triggers
        // rollover, not only exceeding it.
        return activeFile.length() >= getMaxFileSize().getSize();
    }
}
