/*
 * Slides the content layer by translationX between 0, where it covers the menu, and the menu's
 * width, where the menu shows. mOffset holds the current translation and is clamped by setOffset,
 * which also hides the menu while it is fully covered. slideTo sets mMenuShowing at once and
 * animates mOffset with a ValueAnimator whose length scales with distance. The touch path runs
 * onDown, then checkStartDrag, then finger-following moves in onTouchEvent, then release. onDown
 * decides whether the gesture may drag, checkStartDrag turns a sideways move past the touch slop
 * into a drag unless a child can scroll that way, and release picks open or closed by fling speed
 * or by the halfway point. onInterceptTouchEvent and onTouchEvent share the same gesture fields,
 * so one event may pass through both.
 */
package syretro.delan.app.com.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * The layer of a SlidingMenu that holds the content. It slides right, by the menu's width, to
 * show the menu lying behind it. Item 0 is the menu shown, item 1 the content shown. While the
 * menu shows, a tap on the strip of content left beside it closes the menu.
 */
public class CustomViewAbove extends FrameLayout {

    /**
     * Touch modes for a closed menu: MARGIN allows a drag only from a strip at the left edge,
     * FULLSCREEN allows it from anywhere, and NONE never allows it. An open menu or a caught slide
     * can be dragged in every mode.
     */
    static final int TOUCHMODE_MARGIN = 0;
    static final int TOUCHMODE_FULLSCREEN = 1;
    static final int TOUCHMODE_NONE = 2;

    /**
     * Slide time in ms for a full menu width; shorter slides scale down, with a floor of 100 ms.
     */
    private static final int MAX_DURATION = 300;

    /** the menu's container; its width is how far the content slides */
    private View mBehind;
    /**
     * When false, both touch methods skip all gesture handling, but slideTo and setCurrentItem
     * still move the layer.
     */
    private boolean mSlidingEnabled = true;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private boolean mMenuShowing;
    /**
     * Current translation in pixels, kept within 0 and the menu width by setOffset.
     */
    private int mOffset;
    /**
     * The running slide, or null; syncOffset and onDown both check it.
     */
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mFlingVelocity;
    private final int mMarginWidth;
    private VelocityTracker mVelocity;
    /**
     * Event time of the last down handled, used to tell a second pass of the same down from a new
     * gesture.
     */
    private long mDownTime = -1;
    /**
     * Raw screen positions: mDownX and mDownY are where the finger went down, and mStartX is reset
     * to where a drag begins.
     */
    private float mDownX, mDownY, mStartX;
    private int mDragStartOffset;
    /**
     * mMayDrag means the gesture may still become a drag, mCaught that its down stopped a running
     * slide, and mDragging that the offset now follows the finger.
     */
    private boolean mMayDrag, mCaught, mDragging;

    public CustomViewAbove(Context context) {
        this(context, null);
    }

    public CustomViewAbove(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        // A release counts as a fling only at eight times the system's minimum fling velocity.
        mFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        // Width of the left-edge strip for TOUCHMODE_MARGIN, 48dp, which is 144 px at density 3.
        mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** 0 shows the menu, anything else the content */
    public void setCurrentItem(int item) {
        // For example, setCurrentItem(1) closes the menu with an animation.
        slideTo(item <= 0, true);
    }

    void setBehind(View behind) {
        mBehind = behind;
        // Clamps the current offset against the new menu's width and sets that menu's visibility.
        setOffset(mOffset);
    }

    void setTouchMode(int mode) {
        mTouchMode = mode;
    }

    void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    boolean isMenuShowing() {
        return mMenuShowing;
    }

    private int getMenuWidth() {
        // Gives 0 before setBehind or before the menu is laid out, which pins the offset at 0.
        return mBehind == null ? 0 : mBehind.getWidth();
    }

    /** called by SlidingMenu after layout, when the menu's width may have changed */
    void syncOffset() {
        // During a drag or slide the position is kept and only clamped again. At rest it snaps to
        // the end that matches mMenuShowing, so an open menu whose width grows from 200 to 240
        // moves the content to 240.
        if (mDragging || mAnimator != null) {
            setOffset(mOffset);
        } else {
            setOffset(mMenuShowing ? getMenuWidth() : 0);
        }
    }

    private void setOffset(int offset) {
        // With a width of 240, an offset of 300 becomes 240 and an offset of -20 becomes 0.
        mOffset = Math.max(0, Math.min(getMenuWidth(), offset));
        setTranslationX(mOffset);
        if (mBehind != null) {
            // hidden while covered, so it never shows through the content
            mBehind.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    void slideTo(boolean showMenu, boolean smooth) {
        stopAnimation();
        // The state changes before the slide ends, so isMenuShowing and the touch code already see
        // the target.
        mMenuShowing = showMenu;
        int target = showMenu ? getMenuWidth() : 0;
        // Jumps with no animation when asked to, when already at the target, or while the view is
        // not attached to a window.
        if (!smooth || target == mOffset || !isAttachedToWindow()) {
            setOffset(target);
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mOffset, target);
        // With a width of 300, a slide from 0 to 300 takes 300 ms, and one from 200 to 300 takes
        // 300 * 100 / 300 = 100 ms. Math.max(1, …) keeps the divisor at least 1.
        animator.setDuration(Math.max(100, MAX_DURATION * Math.abs(target - mOffset) / Math.max(1, getMenuWidth())));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Integer) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // A cancelled animator also reports its end; this check stops an old animator from
                // clearing a newer one.
                if (mAnimator == animator) {
                    mAnimator = null;
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void stopAnimation() {
        if (mAnimator != null) {
            ValueAnimator a = mAnimator;
            // mAnimator is cleared before cancel, so the end listener finds it is no longer
            // current.
            mAnimator = null;
            a.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A slide cut short by detaching jumps to its end, so the offset matches mMenuShowing.
        if (mAnimator != null) {
            stopAnimation();
            setOffset(mMenuShowing ? getMenuWidth() : 0);
        }
        super.onDetachedFromWindow();
    }

    // ---- touch; moves are measured on the screen, as this view moves under the finger ----

    /** returns true when the gesture belongs to this view from its start */
    private boolean onDown(MotionEvent ev) {
        if (ev.getEventTime() != mDownTime) {
            // a new gesture; the same down may come here twice, through intercept and onTouchEvent
            mDownTime = ev.getEventTime();
            mDragging = mCaught = mMayDrag = false;
        }
        mDownX = mStartX = ev.getRawX();
        mDownY = ev.getRawY();
        if (mVelocity == null) {
            mVelocity = VelocityTracker.obtain();
        }
        // The tracker starts empty for each down, so the velocity comes only from this gesture.
        mVelocity.clear();
        track(ev);
        // A touch during a slide stops the content where it is and hands the gesture to the
        // finger.
        if (mAnimator != null) {
            stopAnimation();
            mCaught = true;
        }
        // Returning true from the intercept path takes the gesture at the down, so children never
        // receive a touch that starts while the menu shows. The up then closes the menu.
        if (mMenuShowing || mCaught) {
            mMayDrag = true;
            return true;
        }
        switch (mTouchMode) {
            case TOUCHMODE_FULLSCREEN:
                mMayDrag = true;
                break;
            case TOUCHMODE_MARGIN:
                // Uses |= so a true set by an earlier pass of the same down is kept.
                mMayDrag |= ev.getX() < mMarginWidth;
                break;
            default:
                break;
        }
        return false;
    }

    private void track(MotionEvent ev) {
        if (mVelocity != null) {
            MotionEvent e = MotionEvent.obtain(ev);
            // Velocity is fed screen coordinates, because view-local ones would include this
            // view's own motion.
            e.setLocation(ev.getRawX(), ev.getRawY());
            mVelocity.addMovement(e);
            e.recycle();
        }
    }

    private void endGesture() {
        // The tracker is recycled here and obtained again on the next down.
        mDragging = mCaught = mMayDrag = false;
        if (mVelocity != null) {
            mVelocity.recycle();
            mVelocity = null;
        }
    }

    private boolean checkStartDrag(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        if (!mMayDrag) {
            return false;
        }
        float dx = ev.getRawX() - mDownX;
        float dy = ev.getRawY() - mDownY;
        // The move must pass the slop and be more sideways than vertical: with a slop of 24, dx 30
        // and dy 10 starts a drag, but dx 30 and dy 40 does not.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            boolean opening = dx > 0;
            // There is no drag toward an end already reached, such as swiping right with the menu
            // fully open. mMayDrag stays set, so the finger can still reverse.
            if ((opening && mOffset >= getMenuWidth()) || (!opening && mOffset <= 0)) {
                return false;
            }
            // content that scrolls sideways itself keeps the gesture
            if (!mMenuShowing && !mCaught
                    && canChildScroll(this, opening ? -1 : 1, (int) ev.getX(), (int) ev.getY())) {
                mMayDrag = false;
                return false;
            }
            mDragging = true;
            mStartX = ev.getRawX();
            mDragStartOffset = mOffset;
            if (getParent() != null) {
                // Once dragging, ancestors are kept from stealing the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        // A mostly vertical move past the slop gives up the drag while the menu is closed. An open
        // menu or a caught slide keeps the gesture.
        if (Math.abs(dy) > mTouchSlop && !mMenuShowing && !mCaught) {
            mMayDrag = false;
        }
        return false;
    }

    private boolean canChildScroll(View v, int direction, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Moves the point into the group's scrolled content coordinates, then checks children
            // from the last drawn, which is the topmost.
            int sx = x + group.getScrollX();
            int sy = y + group.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE
                        && sx >= child.getLeft() && sx < child.getRight()
                        && sy >= child.getTop() && sy < child.getBottom()
                        && canChildScroll(child, direction, sx - child.getLeft(), sy - child.getTop())) {
                    return true;
                }
            }
        }
        // Only descendants count; this view's own horizontal scrolling is ignored.
        return v != this && v.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(ev);
            case MotionEvent.ACTION_MOVE:
                track(ev);
                return checkStartDrag(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endGesture();
                return false;
            default:
                // Other actions, such as a second finger, are taken only once a drag has started.
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // Claims the rest of the gesture only if it may turn into a drag.
                return mMayDrag;
            case MotionEvent.ACTION_MOVE:
                track(ev);
                if (checkStartDrag(ev)) {
                    // Offset is the drag's start offset plus finger travel since the drag began:
                    // from 0 with the finger 120 px to the right, the offset is 120, then clamped.
                    setOffset(mDragStartOffset + (int) (ev.getRawX() - mStartX));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    release();
                } else if (mCaught) {
                    // A slide that was caught but not dragged settles at the nearer end.
                    slideTo(mOffset > getMenuWidth() / 2, true);
                } else if (mMenuShowing) {
                    // A tap on the content while the menu shows closes it.
                    slideTo(false, true);
                }
                endGesture();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging || mCaught) {
                    // A cancelled drag or caught slide settles at the nearer end; a plain cancel
                    // changes nothing.
                    slideTo(mOffset > getMenuWidth() / 2, true);
                }
                endGesture();
                return true;
            default:
                return true;
        }
    }

    /** a fling decides the way; otherwise the nearer end wins */
    private void release() {
        float vx = 0;
        if (mVelocity != null) {
            // Velocity in pixels per second, matching mFlingVelocity.
            mVelocity.computeCurrentVelocity(1000);
            vx = mVelocity.getXVelocity();
        }
        boolean open;
        // If mFlingVelocity is 400 px/s, a rightward speed of 500 opens the menu even after a
        // short drag.
        if (vx > mFlingVelocity) {
            open = true;
        } else if (vx < -mFlingVelocity) {
            open = false;
        } else {
            open = mOffset > getMenuWidth() / 2;
        }
        mDragging = false;
        slideTo(open, true);
    }
}
