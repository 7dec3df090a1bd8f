/*
 * Takes over a vertical drag from its first child only when that child can scroll no further that
 * way. While the finger moves, the child follows at half the finger's distance. On release, the
 * child either snaps back or stays half of REFRESH_DISTANCE out while the listener is called.
 * downY, set on each ACTION_DOWN, is the origin for both touch methods.
 */
package com.quatalio.app.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling view. Dragging it down while it is at its top, or up while it is at its
 * bottom, moves it along; let go past REFRESH_DISTANCE, it stays pulled out and the listener is
 * called until onRefreshComplete puts it back.
 */
public class PullRefreshLayout extends FrameLayout {
    private static final int REFRESH_DISTANCE = 120;
    private final int touchSlop;
    private OnRefreshListener listener;
    /**
     * Set only in onInterceptTouchEvent, so it depends on every gesture starting there with
     * ACTION_DOWN.
     */
    private float downY;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            // Returning false on DOWN lets the child start its own scroll or tap; the layout takes
            // the gesture only on a later MOVE.
            return false;
        }
        float dy = ev.getY() - downY;
        View content = getChildAt(0);
        // Example with touchSlop 16: dy = 20 while the child cannot scroll up (direction -1) takes
        // the gesture; dy = -20 at the child's bottom does too; dy = 10 does not.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && (dy > touchSlop && !content.canScrollVertically(-1) || dy < -touchSlop && !content.canScrollVertically(1));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance gives resistance: dy 200 moves the child 100 px.
                getChildAt(0).setTranslationY(dy / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Example: dy = 150 passes 120, so the child stays at signum(150) * 120 / 2 = 60
                // px and onPullDownRefresh runs. dy = -80 snaps back. With no listener set it
                // always snaps back.
                if (Math.abs(dy) < REFRESH_DISTANCE || listener == null) {
                    onRefreshComplete();
                } else {
                    getChildAt(0).setTranslationY(Math.signum(dy) * REFRESH_DISTANCE / 2);
                    if (dy > 0) {
                        listener.onPullDownRefresh();
                    } else {
                        listener.onPullUpRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    public void onRefreshComplete() {
        getChildAt(0).setTranslationY(0);
    }
}
