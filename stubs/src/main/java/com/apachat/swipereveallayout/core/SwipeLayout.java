// Stand-in for com.apachat:swipereveallayout-android's SwipeLayout (not served here): a row of
// two children, the secondary view (its buttons) first and the main view second; dragging the
// main view to the left uncovers the secondary view at the right edge, and it snaps open or shut.
package com.apachat.swipereveallayout.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.apachat.swipereveallayout.core.interfaces.Swipe;

public class SwipeLayout extends FrameLayout {

    private Swipe swipeListener;
    /** Told by ViewBinder when this row opens, so it can close the others. */
    Runnable onOpen;
    private boolean open;
    private float downX, startOffset;
    private boolean dragging;
    private final int touchSlop;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(Swipe swipeListener) {
        this.swipeListener = swipeListener;
    }

    private View main() {
        return(getChildAt(1));
    }

    private int range() {
        return(getChildAt(0).getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View secondary = getChildAt(0);
        int width = right - left;
        secondary.layout(width - secondary.getMeasuredWidth(), 0, width, secondary.getMeasuredHeight());
        main().setTranslationX(open ? -range() : 0);
    }

    /**
     * This stub ignores animate in open, as it does in close, and moves the main view at once,
     * while the library's open(true) and close(true) slide the row with an animation.
     */
    public void open(boolean animate) {
        settle(true);
    }

    public void close(boolean animate) {
        settle(false);
    }

    private void settle(boolean toOpen) {
        boolean changed = open != toOpen;
        open = toOpen;
        main().setTranslationX(toOpen ? -range() : 0);
        if (changed && swipeListener != null) {
            if (toOpen) {
                swipeListener.onOpened(this);
            } else {
                swipeListener.onClosed(this);
            }
        }
        if (toOpen && onOpen != null) {
            onOpen.run();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            startOffset = main().getTranslationX();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return(dragging);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startOffset = main().getTranslationX();
                return(true);
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(-range(), Math.min(0, startOffset + event.getX() - downX));
                main().setTranslationX(offset);
                if (swipeListener != null && range() > 0) {
                    swipeListener.onSlide(this, -offset / range());
                }
                return(true);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle(main().getTranslationX() < -range() / 2f);
                return(true);
        }
        return(super.onTouchEvent(event));
    }
}
