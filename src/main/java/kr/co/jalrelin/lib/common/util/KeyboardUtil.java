/*
 * Static helpers for the soft keyboard: they show, hide and toggle it through InputMethodManager,
 * estimate its height from how far the window's visible frame falls short of a view's bottom edge,
 * and react to layout changes. isSoftInputVisible, the change listener and fixAndroidBug5497 all
 * take heights from getDecorViewInvisibleHeight, which keeps one static baseline, sDecorViewDelta,
 * shared by every window it measures. fixSoftInputLeaks uses reflection to clear
 * InputMethodManager fields that still point at views of a given window.
 */
package kr.co.jalrelin.lib.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;

public class KeyboardUtil
{
    private KeyboardUtil()
    {
        // The constructor throws, so even reflective construction fails; every member is static.
        throw new UnsupportedOperationException("Not instantiable.");
    }

    public static void showSoftInput(final Context context)
    {
        // Each method that needs the input method service returns quietly when it is unavailable.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
        {
            return;
        }
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showSoftInput(final Context context, final View view)
    {
        showSoftInput(context, view, InputMethodManager.SHOW_FORCED);
    }

    public static void showSoftInput(final Context context, final View view, final int flags)
    {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
        {
            return;
        }
        // The view is made focusable and focused before the show request, because the request
        // names this view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // If the manager reports that the keyboard stayed hidden or became hidden, the callback
        // toggles it with SHOW_FORCED.
        imm.showSoftInput(view, flags, new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN
                        || resultCode == InputMethodManager.RESULT_HIDDEN)
                {
                    toggleSoftInput(context);
                }
            }
        });
        // A forced toggle is also sent at once, whatever the callback later reports.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideSoftInput(final Activity activity)
    {
        View view = activity.getCurrentFocus();
        if( view == null )
        {
            // With no focused view, a new view that is not attached to any window is used, so the
            // overload below still receives a view.
            view = new View(activity);
        }
        hideSoftInput(activity, view);
    }

    public static void hideSoftInput(final Context context, final View view)
    {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
        {
            return;
        }
        // Flags 0 ask for a hide however the keyboard was shown; if the result says it is still
        // shown or now shown, the callback toggles it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(new Handler())
        {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN
                        || resultCode == InputMethodManager.RESULT_SHOWN)
                {
                    toggleSoftInput(context);
                }
            }
        });
    }

    public static void toggleSoftInput(final Context context)
    {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
        {
            return;
        }
        // Unlike showSoftInput(Context), the hide flags here are 0.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static boolean isSoftInputVisible(@NonNull final Activity activity)
    {
        // Visible means the gap below the visible frame exceeds the recorded navigation-bar
        // baseline.
        return getDecorViewInvisibleHeight(activity.getWindow()) > 0;
    }

    /**
     * Last gap small enough to count as navigation bar only; it is subtracted from larger gaps so
     * that only the keyboard's share is reported.
     */
    private static int sDecorViewDelta = 0;

    private static int getDecorViewInvisibleHeight(@NonNull final Window window)
    {
        final View decorView = window.getDecorView();
        if (decorView == null)
        {
            return 0;
        }
        final Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        // Example with a 126 px nav bar: bottom 2400 and visible bottom 2274 give delta 126, which
        // is stored as the baseline, and 0 is returned; visible bottom 1400 then gives delta 1000
        // and a result of 874.
        int delta = Math.abs(decorView.getBottom() - outRect.bottom);
        if (delta <= getNavBarHeight())
        {
            sDecorViewDelta = delta;
            return 0;
        }
        return delta - sDecorViewDelta;
    }

    public interface OnSoftInputChangedListener
    {
        void onSoftInputChanged(int height);
    }

    public static void clickBlankArea2HideSoftInput()
    {
    }

    public static void registerSoftInputChangedListener(@NonNull final Activity activity,
            @NonNull final OnSoftInputChangedListener listener)
    {
        registerSoftInputChangedListener(activity.getWindow(), listener);
    }

    public static void registerSoftInputChangedListener(@NonNull final Window window,
            @NonNull final OnSoftInputChangedListener listener)
    {
        final int flags = window.getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0)
        {
            // The no-limits flag is cleared before the first measurement, so the baseline and
            // every later reading are taken with it off.
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        final FrameLayout contentView = window.findViewById(android.R.id.content);
        // A one-element array lets the anonymous listener update the previous height.
        final int[] decorViewInvisibleHeightPre = {getDecorViewInvisibleHeight(window)};
        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                final int height = getDecorViewInvisibleHeight(window);
                // The listener fires only on a change, e.g. 0 to 874 when the keyboard opens and
                // 874 to 0 when it closes, not on every layout pass.
                if (decorViewInvisibleHeightPre[0] != height)
                {
                    listener.onSoftInputChanged(height);
                    decorViewInvisibleHeightPre[0] = height;
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public static void fixAndroidBug5497(@NonNull final Activity activity)
    {
        fixAndroidBug5497(activity.getWindow());
    }

    public static void fixAndroidBug5497(@NonNull final Window window)
    {
        final FrameLayout contentView = window.findViewById(android.R.id.content);
        // The content frame must already hold a child; with none, getChildAt returns null and the
        // next line throws.
        final View contentViewChild = contentView.getChildAt(0);
        // The original bottom padding is captured once, so each update replaces the extra space
        // instead of adding to it: with padding 16 and a keyboard of 874 the padding becomes 890,
        // and it returns to 16 when the keyboard closes.
        final int paddingBottom = contentViewChild.getPaddingBottom();
        final int[] contentViewInvisibleHeightPre5497 = {getContentViewInvisibleHeight(window)};
        final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The content view's gap only detects a change; the padding itself uses the
                // decor-based height.
                final int height = getContentViewInvisibleHeight(window);
                if (contentViewInvisibleHeightPre5497[0] != height)
                {
                    contentViewChild.setPadding(contentViewChild.getPaddingLeft(),
                            contentViewChild.getPaddingTop(),
                            contentViewChild.getPaddingRight(),
                            paddingBottom + getDecorViewInvisibleHeight(window));
                    contentViewInvisibleHeightPre5497[0] = height;
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    private static int getContentViewInvisibleHeight(final Window window)
    {
        final View contentView = window.findViewById(android.R.id.content);
        if (contentView == null)
        {
            return 0;
        }
        final Rect outRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(outRect);
        int delta = Math.abs(contentView.getBottom() - outRect.bottom);
        // Gaps up to status plus navigation bar height count as no keyboard, e.g. with 63 and 126
        // a gap of 150 gives 0 and 900 gives 900; no baseline is kept here.
        if (delta <= (getStatusBarHeight() + getNavBarHeight()))
        {
            return 0;
        }
        return delta;
    }

    public static void fixSoftInputLeaks(@NonNull final Activity activity)
    {
        fixSoftInputLeaks(activity, activity.getWindow());
    }

    public static void fixSoftInputLeaks(final Context context, @NonNull final Window window)
    {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
        {
            return;
        }
        // Field names are looked up on InputMethodManager itself; any name that is absent or
        // unreadable on a platform lands in the catch and is skipped.
        final String[] leakViews = new String[]{
                "mLastSrvView",
                "mCurRootView",
                "mServedView",
                "mNextServedView"
        };
        for (String leakView : leakViews)
        {
            try
            {
                final Field leakViewField = InputMethodManager.class.getDeclaredField(leakView);
                if (leakViewField == null) continue;
                if (!leakViewField.isAccessible())
                {
                    leakViewField.setAccessible(true);
                }
                final Object obj = leakViewField.get(imm);
                if (!(obj instanceof View)) continue;
                final View view = (View) obj;
                // A field is cleared only when its view belongs to this window's view tree, so
                // references into other windows are left alone.
                if (view.getRootView() == window.getDecorView().getRootView())
                {
                    leakViewField.set(imm, null);
                }
            }
            catch (Throwable ignore)
            {
            }
        }
    }

    //status bar height
    private static int getStatusBarHeight()
    {
        final Resources resources = Resources.getSystem();
        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // The pixel size is read from the system status_bar_height dimension.
        return resources.getDimensionPixelSize(resourceId);
    }

    // Navigation Bar height
    private static int getNavBarHeight()
    {
        final Resources res = Resources.getSystem();
        final int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // The method returns 0 when the system defines no navigation_bar_height dimension.
        return resourceId != 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }
}
