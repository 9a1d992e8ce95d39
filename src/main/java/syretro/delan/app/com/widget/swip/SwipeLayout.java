package syretro.delan.app.com.widget.swip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that slides open sideways. The first child is the bottom view with the actions; it is
 * laid at the right edge. The second child is the surface, which covers it while closed and
 * slides left by the bottom view's width to show it. A horizontal drag on the surface, or open(),
 * opens the row; close() shuts it. A tap on a closed row is passed to the AdapterView it sits in
 * as an item click; a tap on an open row closes it.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * Hears the row's state changes. onStartOpen comes when the surface leaves its closed place.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final int DURATION = 200;

    private final List<SwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private final int mFlingVelocity;

    private boolean mSwipeEnabled = true;
    /** the state the listeners last heard */
    private boolean mOpen;
    private boolean mStartOpenSent;
    /** the surface's translation: 0 closed, minus the bottom view's width open */
    private int mOffset;
    private ValueAnimator mAnimator;
    private boolean mAnimatingOpen;

    private VelocityTracker mVelocity;
    private float mDownX, mDownY, mStartX;
    private int mDragStartOffset;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
    }

    /**
     * Adapters add a listener each time they bind the row, so a listener of the same class as one
     * already added takes its place instead of piling up.
     */
    public void addSwipeListener(SwipeListener listener) {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < mListeners.size(); i++) {
            if (mListeners.get(i).getClass() == listener.getClass()) {
                mListeners.set(i, listener);
                return;
            }
        }
        mListeners.add(listener);
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled && mDragging) {
            mDragging = false;
            slide(mOffset < -getDragDistance() / 2, true);
        }
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        slide(true, smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        slide(false, smooth);
    }

    /** used by SwipeItemMangerImpl */
    boolean isOpened() {
        return mOpen;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            // the actions sit at the right edge, under the surface
            int r = getWidth() - getPaddingRight();
            bottomView.layout(r - bottomView.getMeasuredWidth(), bottomView.getTop(), r, bottomView.getBottom());
        }
        if (mDragging || mAnimator != null) {
            setOffset(mOffset);
        } else {
            setOffset(mOpen ? -getDragDistance() : 0);
        }
    }

    private void setOffset(int offset) {
        offset = Math.max(-getDragDistance(), Math.min(0, offset));
        if (offset != 0) {
            sendStartOpen();
        }
        mOffset = offset;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(offset);
        }
        View bottom = getBottomView();
        if (bottom != null) {
            bottom.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
        }
    }

    private void sendStartOpen() {
        if (!mOpen && !mStartOpenSent) {
            mStartOpenSent = true;
            for (SwipeListener l : new ArrayList<>(mListeners)) {
                l.onStartOpen(this);
            }
        }
    }

    /** puts the surface at its place for the state and tells the listeners if the state changed */
    private void settle(boolean open) {
        setOffset(open ? -getDragDistance() : 0);
        mStartOpenSent = false;
        if (open != mOpen) {
            mOpen = open;
            for (SwipeListener l : new ArrayList<>(mListeners)) {
                if (open) {
                    l.onOpen(this);
                } else {
                    l.onClose(this);
                }
            }
        }
    }

    private void slide(final boolean open, boolean smooth) {
        stopAnimation();
        if (open) {
            sendStartOpen();
        }
        int target = open ? -getDragDistance() : 0;
        if (!smooth || target == mOffset || !isAttachedToWindow()) {
            settle(open);
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mOffset, target);
        animator.setDuration(Math.max(60, DURATION * Math.abs(target - mOffset) / Math.max(1, getDragDistance())));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Integer) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // a stopped animation is no longer mAnimator and settles nothing
                if (mAnimator == animator) {
                    mAnimator = null;
                    settle(open);
                }
            }
        });
        mAnimator = animator;
        mAnimatingOpen = open;
        animator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator a = mAnimator;
            mAnimator = null;
            a.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            stopAnimation();
            settle(mAnimatingOpen);
        }
        super.onDetachedFromWindow();
    }

    // ---- touch ----

    private boolean canSwipe() {
        return mSwipeEnabled && getDragDistance() > 0;
    }

    private void onDown(MotionEvent ev) {
        mDownX = mStartX = ev.getX();
        mDownY = ev.getY();
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        mVelocity.clear();
        mVelocity.addMovement(ev);
    }

    private void endGesture() {
        mDragging = false;
        if (mVelocity != null) {
            mVelocity.recycle();
            mVelocity = null;
        }
    }

    private boolean checkStartDrag(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            // left opens, right closes; any other way is left to the parent
            if ((dx < 0 && mOffset > -getDragDistance()) || (dx > 0 && mOffset < 0)) {
                stopAnimation();
                mDragging = true;
                mStartX = ev.getX();
                mDragStartOffset = mOffset;
                setPressed(false);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // a moving or open surface takes the touch: a tap closes it, a drag moves it
                if (mAnimator != null || (mOffset != 0 && isOnSurface(ev))) {
                    stopAnimation();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mVelocity != null) {
                    mVelocity.addMovement(ev);
                }
                return checkStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return false;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mVelocity != null) {
                    mVelocity.addMovement(ev);
                }
                if (checkStartDrag(ev)) {
                    setOffset(mDragStartOffset + (int) (ev.getX() - mStartX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    release();
                } else if (Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
                    if (mOpen || mOffset != 0) {
                        close();
                    } else {
                        performRowClick();
                    }
                } else if (mOffset != 0 && !mOpen) {
                    close();
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging || (mOffset != 0 && mOffset != -getDragDistance())) {
                    slide(mOffset < -getDragDistance() / 2, true);
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    private boolean isOnSurface(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) {
            return false;
        }
        float x = ev.getX() - surface.getTranslationX();
        return x >= surface.getLeft() && x < surface.getRight()
                && ev.getY() >= surface.getTop() && ev.getY() < surface.getBottom();
    }

    /** a fling decides the way; otherwise the nearer end wins */
    private void release() {
        boolean open;
        float vx = 0;
        if (mVelocity != null) {
            mVelocity.computeCurrentVelocity(1000);
            vx = mVelocity.getXVelocity();
        }
        if (vx < -mFlingVelocity) {
            open = true;
        } else if (vx > mFlingVelocity) {
            open = false;
        } else {
            open = mOffset < -getDragDistance() / 2;
        }
        mDragging = false;
        slide(open, true);
    }

    /** the row took the touch, so the list would not see the click: hand it over */
    private void performRowClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }
}
