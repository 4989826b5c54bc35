/*
 * Sliding drawer that closes itself when the user taps the free part of its handle instead of
 * dragging. onInterceptTouchEvent leaves touches on the handle's visible Button or TextView
 * children to those children and hands only the strip between them to SlidingDrawer. onTouchEvent
 * records the down and last points and calls animateClose when both lie in the handle bounds
 * captured at ACTION_DOWN. mTrackingTouchForClose ties the two: it is set on down, and cleared by
 * a move seen while intercepting, by a point outside the handle, or after closing.
 */
package com.samsung.android.clipboarduiservice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.sec.clipboard.data.ClipboardDefine;
import android.util.AttributeSet;
import android.util.secutil.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.android.internal.R;

import java.util.ArrayList;

public class TwSlidingDrawer extends SlidingDrawer {
    private static final String TAG = "Clipboard.TwSlidingDrawer";
    public boolean mTouched = false;
    private View mHandle;

    private boolean mIsSetRect = false;
    /**
     * Handle bounds in drawer coordinates, taken again on every ACTION_DOWN that reaches
     * interception, and used to decide whether a gesture counts as a tap on the handle.
     */
    private Rect mHandleRect = new Rect();
    private boolean mTrackingTouchForClose = true;
    /**
     * Hit rects of the handle's visible Button and TextView children, in the handle's own
     * coordinates since getHitRect reports relative to the parent.
     */
    private ArrayList<Rect> mArrayRect = new ArrayList<Rect>();

    private boolean mIsTouchEnable = true;

    private int mHandleId;

    // The gesture's down and last points, kept from one event to the next.
    private float xDownPoint = 0;
    private float yDownPoint = 0;
    private float xUpPoint = 0;
    private float yUpPoint = 0;

    public TwSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer, defStyle, 0);

        int handleId = a.getResourceId(R.styleable.SlidingDrawer_handle, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }

        mHandleId = handleId;

        a.recycle();
        mIsSetRect = false;
    }

    @Override
    protected void onFinishInflate() {
        mHandle = findViewById(mHandleId);
        if (mHandle == null) {
            throw new IllegalArgumentException("The handle attribute is must refer to"
                    + " an existing child.");
        }

        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // With touch disabled every down is intercepted, so the handle's children never
            // receive it.
            if (mIsTouchEnable == false) {
                return true;
            }
            mIsSetRect = false;
            mHandleRect = new Rect(mHandle.getLeft(), mHandle.getTop(), mHandle.getRight(),
                    mHandle.getBottom());
        }

        if (!mIsSetRect) {
            if (mHandle != null && mHandle instanceof ViewGroup) {
                mArrayRect.clear();
                // mIsSetRect turns true only if at least one child qualifies; with none it stays
                // false, the list is rebuilt on later events and the frame check below is skipped.
                for (int i = 0; i < ((ViewGroup) mHandle).getChildCount(); i++) {
                    View child = ((ViewGroup) mHandle).getChildAt(i);
                    if (child != null
                            && ((child instanceof Button) || (child instanceof TextView))
                            && child.getVisibility() == View.VISIBLE) {
                        Rect rect = new Rect();
                        child.getHitRect(rect);
                        mArrayRect.add(rect);
                        mIsSetRect = true;
                    }
                }
            }
        }

        // mTrackingTouchForClose is set when touch event come.
        // So mTrackingTouchForClose will be false when touch event is move
        if (action == MotionEvent.ACTION_MOVE) {
            // Returning false without calling super means a drag that a child is handling is never
            // taken over here.
            mTrackingTouchForClose = false;
            return false;
        }

        if (mHandle != null && mIsSetRect) {
            Rect touchFrame = null;
            // Example: children with hit rects 0..100 and 600..700 give a frame from x=100 to
            // x=600 over the handle's height; one child at 0..100 in a 720-wide handle gives
            // 100..720. Touches outside it return false and stay with the children.
            if (mArrayRect.size() > 1) {
                touchFrame = new Rect(mArrayRect.get(0).right, mHandle.getTop(), mArrayRect.get(
                        mArrayRect.size() - 1).left, mHandle.getBottom());
            } else {
                touchFrame = new Rect(mArrayRect.get(0).right, mHandle.getTop(),
                        mHandle.getRight(), mHandle.getBottom());
            }

            if (!touchFrame.contains((int) x, (int) y)) {
                mTrackingTouchForClose = false;
                return false;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTrackingTouchForClose = true;
                xDownPoint = event.getX();
                yDownPoint = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                xUpPoint = event.getX();
                yUpPoint = event.getY();
                // A touch that leaves the handle area no longer closes the drawer.
                if (mHandleRect != null
                        && !mHandleRect.contains((int) event.getX(), (int) event.getY())
                        && mTrackingTouchForClose) {
                    if (ClipboardDefine.DEBUG) {
                        Log.d(TAG, "mTrackingTouchForClose will"
                                + " be set to false because of touch event position");
                    }
                    mTrackingTouchForClose = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                xUpPoint = event.getX();
                yUpPoint = event.getY();
                break;
            default:
                break;
        }

        // super runs first, so the drawer's own drag and animation handling sees the event before
        // the close check.
        boolean handled = super.onTouchEvent(event);

        // Example: down at (50, 20) and up at (52, 22) inside a handle spanning 0..720 by 0..80,
        // with no point leaving it, closes the drawer; clearing the flag stops a later event in
        // the gesture from closing it again.
        if (mHandleRect != null && mHandleRect.contains((int) xDownPoint, (int) yDownPoint)
                && mHandleRect.contains((int) xUpPoint, (int) yUpPoint)) {
            if (mTrackingTouchForClose
                    && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                if (ClipboardDefine.DEBUG) {
                    Log.d(TAG, "Clipboard will be closed"
                            + " because touch position exist in title area");
                }
                animateClose();
                mTrackingTouchForClose = false;
            }
        }

        return handled;
    }

    /**
     * Passing false makes onInterceptTouchEvent intercept every later ACTION_DOWN.
     */
    public void setTouchEventState(boolean state) {
        mIsTouchEnable = state;
    }

}
