package com.dalvinor.datingly.ui.messenger;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row that slides its main view to the left to reveal the view behind it. It holds two children:
 * the first is the panel behind (placed at the end edge), the second is the main view on top.
 */
public class SwipeRevealLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getMainView();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // Keeps the list from taking over the gesture while the row is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-getRevealWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getRevealWidth();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Opens when flung left or dragged past half of the panel; closes otherwise.
                boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > getRevealWidth() / 2);
                dragHelper.settleCapturedViewAt(open ? -getRevealWidth() : 0, releasedChild.getTop());
                ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
            }
        });
    }

    private View getMainView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getRevealWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    /**
     * Slides the main view back over the panel.
     */
    public void close(boolean animate) {
        View main = getMainView();
        if (main == null) return;
        if (animate) {
            if (dragHelper.smoothSlideViewTo(main, 0, main.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            dragHelper.abort();
            main.offsetLeftAndRight(-main.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
