/*
 * A ViewPager that leaves a gesture to its child while the child reports a drag, through the
 * OnMovingListener callbacks that set and clear childMoving.
 */
package com.lorlano.smallstore.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The picture pager: it stops taking swipes while a zoomed ScareImageView is being moved.
 */
public class AlbumViewPager extends ViewPager implements ScareImageView.OnMovingListener {

    private boolean childMoving;

    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Declining to intercept leaves the touch with the child; childMoving stays true until
        // stopDrag, blocking page swipes until then.
        if (childMoving) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void startDrag() {
        childMoving = true;
    }

    @Override
    public void stopDrag() {
        childMoving = false;
    }
}
