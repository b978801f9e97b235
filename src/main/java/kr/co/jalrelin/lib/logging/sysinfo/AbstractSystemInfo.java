/*
 * Base for system-info builders: add appends one "tag:value" entry and the platform line separator
 * to the caller's StringBuilder.
 */
package kr.co.jalrelin.lib.logging.sysinfo;

public abstract class AbstractSystemInfo implements ISystemInfo {

    public static final String LINE_DELIMITER = System.getProperty("line.separator");

    public void add(final StringBuilder p_builder, final String tag, final String value) {
        p_builder.append(tag);
        p_builder.append(":");
        p_builder.append(value);
        p_builder.append(LINE_DELIMITER);
    }
}
