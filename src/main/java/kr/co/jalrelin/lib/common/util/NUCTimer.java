/*
 * Acts as java.util.Timer, except that cancel and the four schedule overloads catch the
 * IllegalStateException that Timer throws for a cancelled timer or an already scheduled or
 * cancelled task. Instead of propagating, they log it through LogUtil.error, and the call then has
 * no effect.
 */
package kr.co.jalrelin.lib.common.util;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 스케줄 등록 및 취소 시 발생하는 IllegalStateException 을 잡아 로그만 남기는 Timer.
 */
public class NUCTimer extends Timer
{
    /**
     * The fully qualified class name is passed as the log message for each caught exception.
     */
    private static final String TAG = NUCTimer.class.getName();


    @Override
    public void cancel()
    {
        try
        {
            super.cancel();
        }
        catch ( IllegalStateException ise )
        {
            LogUtil.error( TAG, ise );
        }
    }

    /**
     * The scheduleAtFixedRate overloads are inherited unchanged and still throw
     * IllegalStateException.
     */
    @Override
    public void schedule(TimerTask task, Date firstTime, long period)
    {
        try
        {
            super.schedule(task, firstTime, period);
        }
        catch ( IllegalStateException ise )
        {
            LogUtil.error( TAG, ise );
        }
    }

    @Override
    public void schedule(TimerTask task, Date time)
    {
        try
        {
            super.schedule(task, time);
        }
        catch ( IllegalStateException ise )
        {
            LogUtil.error( TAG, ise );
        }
    }

    @Override
    public void schedule(TimerTask task, long delay, long period)
    {
        try
        {
            super.schedule(task, delay, period);
        }
        catch ( IllegalStateException ise )
        {
            LogUtil.error( TAG, ise );
        }
    }

    @Override
    public void schedule(TimerTask task, long delay)
    {
        try
        {
            super.schedule(task, delay);
        }
        catch ( IllegalStateException ise )
        {
            LogUtil.error( TAG, ise );
        }
    }
}
