/*
 * Registers a global-layout listener on the given view. On every layout pass it reads the bottom
 * of the window's visible frame and, when that changes, sets the view's layout height to it. The
 * instance lives on only through that listener. checkDeviceHasNavigationBar is a separate static
 * test that uses the system resource flag when it exists and the absence of hardware keys
 * otherwise.
 */
package com.fs.fsfat.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps an activity's content clear of an on-screen navigation bar: the content view is sized to
 * the part of the window the bar leaves visible, each time that part changes.
 */
public class AndroidWorkaround {

    private final View mChildOfContent;
    /**
     * This starts at 0, so the first layout with a visible frame always applies a height.
     */
    private int usableHeightPrevious;
    private final ViewGroup.LayoutParams frameLayoutParams;

    /**
     * Resizes the given content view (android.R.id.content) to the window's visible height.
     */
    public static void assistActivity(View content) {
        new AndroidWorkaround(content);
    }

    private AndroidWorkaround(View content) {
        mChildOfContent = content;
        frameLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // Comparing with the previous value stops the requestLayout below from causing endless
        // layout passes, and a zero height is ignored.
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            frameLayoutParams.height = usableHeightNow;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // This is the frame's bottom edge rather than its height, so any space above the frame is
        // counted in.
        return r.bottom;
    }

    /**
     * Whether the device shows a navigation bar on screen (no hardware back and menu keys).
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        // An id of 0 means the resource is absent, and the key check below then decides.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }
}
