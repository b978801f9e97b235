/*
 * A Timer whose cancel and every schedule overload catch IllegalStateException, log it as a
 * warning and return instead of throwing. Timer raises that exception once it has been cancelled,
 * or when the task was already scheduled or cancelled. A failed schedule call here therefore
 * leaves the task unscheduled without the caller knowing.
 */
package net.welvofen.vkwaiv.util;

import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NUCTimer extends Timer {
    private static final String TAG = NUCTimer.class.getName();

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (IllegalStateException e) {
            Log.w(TAG, e.toString());
        }
    }

    @Override
    public void schedule(TimerTask task, Date when, long period) {
        try {
            super.schedule(task, when, period);
        } catch (IllegalStateException e) {
            Log.w(TAG, e.toString());
        }
    }

    @Override
    public void schedule(TimerTask task, Date when) {
        try {
            super.schedule(task, when);
        } catch (IllegalStateException e) {
            Log.w(TAG, e.toString());
        }
    }

    @Override
    public void schedule(TimerTask task, long delay, long period) {
        try {
            super.schedule(task, delay, period);
        } catch (IllegalStateException e) {
            Log.w(TAG, e.toString());
        }
    }

    @Override
    public void schedule(TimerTask task, long delay) {
        try {
            // Only IllegalStateException is caught; argument errors such as a negative delay still
            // reach the caller.
            super.schedule(task, delay);
        } catch (IllegalStateException e) {
            Log.w(TAG, e.toString());
        }
    }
}
