/*
 * Contract for classes that produce a system-information text from one build call.
 */
package kr.co.jalrelin.lib.logging.sysinfo;

public interface ISystemInfo {
    String build();
}
