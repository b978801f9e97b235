package kr.co.jalrelin.lib.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceHelper {

    /**
     * Returns the stack trace from an exception
     * 
     * @param aThrowable the exception
     * @return the stack trace as string
     */
    public static String getStackTrace(Throwable aThrowable) {
        // Text matches printStackTrace output, cause chain included. A null throwable throws
        // NullPointerException.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result, true);
        aThrowable.printStackTrace(printWriter);
        printWriter.flush();
        result.flush();
        return result.toString();
    }
}
