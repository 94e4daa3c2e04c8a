/*
 * Tab strip that can be switched off: while disabled, it takes every touch before its tabs see it.
 */
package com.lorsanor.uilibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.astuetz.PagerSlidingTabStrip;

public class CustomTabStrip extends PagerSlidingTabStrip {

    private boolean disabled;

    public CustomTabStrip(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true intercepts the gesture, so the child tab views receive no touches and
        // cannot switch tabs.
        if (disabled) {
            return true;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
