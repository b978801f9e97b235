package kr.co.jalrelin.lib.common.ottobus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the process. Posts come from the main thread and from worker threads (XML
 * parsing, upload progress), so the bus enforces no thread.
 */
public class BusProvider {
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {}

    public static Bus getInstance() {
        return BUS;
    }
}
