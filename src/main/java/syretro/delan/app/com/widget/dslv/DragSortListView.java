/*
 * Adds press-and-hold reordering and sideways swipe removal to a ListView by watching touches in
 * onInterceptTouchEvent and onTouchEvent. A long-press timer turns a still finger into a hold. The
 * row is copied to a bitmap drawn in dispatchDraw and the real row is made transparent. Rows
 * between the old and the target place are shifted with translationY, and a repeating runnable
 * scrolls near the edges. A mostly horizontal move instead marks the row as swiping, which moves
 * and fades it. Positions are kept with headers counted, and the header count is subtracted only
 * when listeners are called.
 */
package syretro.delan.app.com.widget.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered and removed by hand. A long press picks a row up; it
 * then follows the finger as a floating picture while the rows between its old and new place
 * step aside, and the list scrolls when it nears the top or bottom. Releasing it calls
 * DropListener.drop(from, to), where to is the row's index in the list once moved. A horizontal
 * fling of a row calls RemoveListener.remove(which). Positions given to the listeners leave out
 * header views. The adapter is expected to change its data and notify in those callbacks.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** told each time the place the held row would drop at changes */
    public interface DragListener {
        void drag(int from, int to);
    }

    /**
     * Length in ms of both the slide-out and the slide-back animation of a swiped row.
     */
    private static final int SWIPE_OUT_DURATION = 150;
    /**
     * Delay between auto-scroll runs, about one frame at 60 Hz.
     */
    private static final int FRAME_DELAY = 16;

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private DragListener mDragListener;
    private boolean mDragEnabled = true;

    private final int mTouchSlop;
    /**
     * Eight times the system minimum fling speed, in pixels per second; a swipe released faster
     * than this, in the direction it moved, removes the row.
     */
    private final int mFlingVelocity;
    /**
     * 12 dp in pixels, the largest auto-scroll per run; 24 px at density 2.
     */
    private final int mMaxScrollStep;
    private VelocityTracker mVelocity;
    private float mDownX, mDownY;
    /**
     * Adapter position under the first touch, headers counted, or INVALID_POSITION when the touch
     * hit no row.
     */
    private int mDownPosition = INVALID_POSITION;

    // the held row
    private boolean mDragging;
    /**
     * Adapter positions with headers counted: where the row was picked up, and where it would drop
     * now.
     */
    private int mFrom, mTo;
    private Bitmap mFloatBitmap;
    /**
     * mGrabOffset is the finger's distance below the row's top, kept so the picture does not jump
     * to the finger; mFloatTop is clamped to the list's height.
     */
    private int mFloatLeft, mFloatTop, mFloatHeight, mGrabOffset;
    private final Paint mFloatPaint = new Paint();

    // the row being swiped away
    private View mSwipeView;
    private int mSwipePosition;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            // Checked again when the timer fires, since a swipe, a drag or disabling may have
            // happened after it was posted.
            if (!mDragging && mSwipeView == null && mDragEnabled && canMove(mDownPosition)) {
                startDrag();
            }
        }
    };

    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (!mDragging) {
                return;
            }
            // The edge zones are the top and bottom sixth. Example: height 600, step limit 24,
            // mFloatTop 40 give zone 100 and step = -1 - 24*60/100 = -15 with integer division, so
            // the list scrolls up 15 px.
            int zone = getHeight() / 6;
            int step = 0;
            if (zone > 0 && mFloatTop < zone) {
                step = -1 - mMaxScrollStep * (zone - mFloatTop) / zone;
            } else if (zone > 0 && mFloatTop + mFloatHeight > getHeight() - zone) {
                step = 1 + mMaxScrollStep * (mFloatTop + mFloatHeight - getHeight() + zone) / zone;
            }
            // At the very edge the formula overshoots, for example -1 - 24 = -25 at mFloatTop 0,
            // so the step is clamped to the limit.
            step = Math.max(-mMaxScrollStep, Math.min(mMaxScrollStep, step));
            if (step != 0 && canScrollList(step)) {
                scrollListBy(step);
                // Rows moved under the still picture, so the target and the shifts are worked out
                // again.
                updateTarget();
                updateRows();
                invalidate();
            }
            // Posted again on every run while dragging, even without scrolling, so scrolling
            // resumes as soon as the picture enters a zone; it stops only through the early return
            // or endDrag's removeCallbacks.
            postDelayed(this, FRAME_DELAY);
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
        mMaxScrollStep = (int) (12 * context.getResources().getDisplayMetrics().density);
        // 210 of 255, so the floating picture is partly see-through.
        mFloatPaint.setAlpha(210);
        // rows leave the screen without the offsets a drag or swipe gave them
        setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                view.setTranslationX(0);
                view.setTranslationY(0);
                view.setAlpha(1f);
            }
        });
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    public void setRemoveListener(RemoveListener l) {
        mRemoveListener = l;
    }

    public void setDragListener(DragListener l) {
        mDragListener = l;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        // Disabling drops a pending hold and ends a running hold without calling DropListener; a
        // swipe already under way carries on.
        if (!enabled) {
            removeCallbacks(mLongPress);
            if (mDragging) {
                endDrag(false);
            }
        }
    }

    /** rows that can be held or removed: enabled adapter rows, not headers or footers */
    private boolean canMove(int position) {
        ListAdapter adapter = getAdapter();
        // Ranges count headers, so getCount minus the footers is the first footer's position.
        return adapter != null && position != INVALID_POSITION
                && position >= getHeaderViewsCount()
                && position < getCount() - getFooterViewsCount()
                && adapter.isEnabled(position);
    }

    // ---- touch ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragging) {
            // a child had the touch when the row was picked up
            onDragEvent(ev);
            // Taking the gesture sends its later events to onTouchEvent, which also routes them to
            // onDragEvent.
            return true;
        }
        // With mayRemove false no swipe starts here; only the hold timer is managed.
        watch(ev, false);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragging) {
            onDragEvent(ev);
            return true;
        }
        if (mSwipeView != null) {
            onSwipeEvent(ev);
            return true;
        }
        if (watch(ev, true)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Follows a gesture until it turns into a hold (by the timer) or a swipe (returns true). A
     * swipe is only taken when the list itself has the gesture, not a child of the row, which may
     * want sideways moves for itself.
     */
    private boolean watch(MotionEvent ev, boolean mayRemove) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // INVALID_POSITION when no row is under the finger, which canMove then refuses.
                mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
                if (mVelocity == null) {
                    mVelocity = VelocityTracker.obtain();
                }
                // One tracker is reused across gestures and cleared at each down.
                mVelocity.clear();
                mVelocity.addMovement(ev);
                removeCallbacks(mLongPress);
                if (mDragEnabled && canMove(mDownPosition)) {
                    postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocity != null) {
                    mVelocity.addMovement(ev);
                }
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                // Moving past the slop in either direction means a scroll or a swipe, not a hold,
                // so the timer is dropped.
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    removeCallbacks(mLongPress);
                }
                // Example with slop 16: dx 40 and dy 15 start a swipe, while dx 40 and dy 25 do
                // not, since dx must be over 32 and more than twice dy.
                if (mayRemove && mDragEnabled && mRemoveListener != null && canMove(mDownPosition)
                        && Math.abs(dx) > 2 * mTouchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
                    return startSwipe(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(mLongPress);
                break;
            default:
                break;
        }
        return false;
    }

    /** ends the list's own handling of the gesture: pressed row, pending click, scrolling */
    private void cancelListTouch() {
        long now = SystemClock.uptimeMillis();
        // Sent at the down point so the list clears its pressed row, pending click and scroll as
        // for an ordinary cancel.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        ViewParent parent = getParent();
        if (parent != null) {
            // Stops parent views from taking the rest of the gesture away from the hold or swipe.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    // ---- holding a row ----

    private void startDrag() {
        // The child index is the adapter position minus the first visible position.
        View row = getChildAt(mDownPosition - getFirstVisiblePosition());
        // A row that is off screen or not yet measured cannot be copied, so no hold starts.
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return;
        }
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mFloatLeft = row.getLeft();
        mFloatTop = row.getTop();
        mFloatHeight = row.getHeight();
        // Example: a touch at y 230 on a row whose top is 200 gives an offset of 30.
        mGrabOffset = (int) mDownY - row.getTop();
        mFrom = mTo = mDownPosition;
        mDragging = true;
        cancelListTouch();
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        // Makes the original row transparent, so only the picture shows it.
        updateRows();
        postDelayed(mAutoScroll, FRAME_DELAY);
        invalidate();
    }

    private void onDragEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Keeps the picture inside the list. Example: height 800, row height 100 and
                // finger y 50 with offset 60 give -10, clamped to 0.
                mFloatTop = Math.max(0, Math.min(getHeight() - mFloatHeight, (int) ev.getY() - mGrabOffset));
                updateTarget();
                updateRows();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
            default:
                break;
        }
    }

    /** the row under the held row's middle, compared with the rows' places before they moved */
    private void updateTarget() {
        int first = getFirstVisiblePosition();
        int count = getChildCount();
        int center = mFloatTop + mFloatHeight / 2;
        int to = mFrom;
        int firstMovable = -1, lastMovable = -1;
        for (int i = 0; i < count; i++) {
            int p = first + i;
            // Only headers and footers are skipped; unlike canMove, isEnabled is not checked, so
            // disabled data rows can be passed over.
            if (!canMoveTo(p)) {
                continue;
            }
            if (firstMovable < 0) {
                firstMovable = p;
            }
            lastMovable = p;
            View child = getChildAt(i);
            // Example: mFrom 3, rows 4 and 5 with middles at 250 and 350, and center 300 pass only
            // row 4, so to becomes 4.
            int middle = (child.getTop() + child.getBottom()) / 2;
            if (p > mFrom && center > middle) {
                to = Math.max(to, p);
            } else if (p < mFrom && center < middle) {
                to = Math.min(to, p);
            }
        }
        // the held row's own place may be off screen
        if (to == mFrom && firstMovable >= 0) {
            // Example: mFrom 2 has scrolled off the top and the first movable row on screen is 10
            // with the center above its middle, so to becomes 9, as if every row between had been
            // passed.
            if (mFrom < firstMovable) {
                to = Math.max(mFrom, firstMovable - 1);
            } else if (mFrom > lastMovable) {
                to = Math.min(mFrom, lastMovable + 1);
            }
        }
        if (to != mTo) {
            int old = mTo;
            mTo = to;
            if (mDragListener != null) {
                // Listener positions leave out headers, like those of drop and remove.
                mDragListener.drag(old - getHeaderViewsCount(), to - getHeaderViewsCount());
            }
        }
    }

    private boolean canMoveTo(int position) {
        return position >= getHeaderViewsCount() && position < getCount() - getFooterViewsCount();
    }

    /** hides the held row's place and shifts the rows between its old and new place */
    private void updateRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The swiped row keeps the offsets the swipe code gives it.
            if (child == mSwipeView) {
                continue;
            }
            int p = first + i;
            float shift = 0;
            if (mDragging) {
                // Example: mFrom 3, mTo 5 moves rows 4 and 5 up by the held row's height into the
                // gap; mTo 1 moves rows 1 and 2 down. This assumes rows as tall as the held one.
                if (mFrom < mTo && p > mFrom && p <= mTo) {
                    shift = -mFloatHeight;
                } else if (mTo < mFrom && p >= mTo && p < mFrom) {
                    shift = mFloatHeight;
                }
            }
            child.setTranslationY(shift);
            child.setAlpha(mDragging && p == mFrom ? 0f : 1f);
        }
    }

    private void endDrag(boolean drop) {
        removeCallbacks(mAutoScroll);
        // Cleared before updateRows, so every row goes back to offset 0 and full alpha.
        mDragging = false;
        int header = getHeaderViewsCount();
        int from = mFrom - header;
        int to = mTo - header;
        updateRows();
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
        invalidate();
        if (drop && mDropListener != null) {
            // Called after the rows are reset, and also when from equals to after a release in
            // place.
            mDropListener.drop(from, to);
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (mDragging) {
            // Layout may bring new or recycled children, which the RecyclerListener reset, so the
            // shifts and the hidden row are applied again.
            updateRows();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children, so the picture sits on top of them.
        super.dispatchDraw(canvas);
        if (mDragging && mFloatBitmap != null) {
            canvas.drawBitmap(mFloatBitmap, mFloatLeft, mFloatTop, mFloatPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mLongPress);
        if (mDragging) {
            // endDrag also removes the auto-scroll runnable, so it stops posting itself.
            endDrag(false);
        }
        super.onDetachedFromWindow();
    }

    // ---- swiping a row away ----

    private boolean startSwipe(MotionEvent ev) {
        View row = getChildAt(mDownPosition - getFirstVisiblePosition());
        if (row == null) {
            // Returning false lets onTouchEvent pass the move on to super.
            return false;
        }
        mSwipeView = row;
        mSwipePosition = mDownPosition;
        // dx starts again from here, so the row does not jump by the distance already moved.
        mDownX = ev.getX();
        removeCallbacks(mLongPress);
        cancelListTouch();
        return true;
    }

    private void onSwipeEvent(MotionEvent ev) {
        if (mVelocity != null) {
            mVelocity.addMovement(ev);
        }
        float dx = ev.getX() - mDownX;
        // At least 1, so nothing is divided by zero before layout.
        int width = Math.max(1, getWidth());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mSwipeView.setTranslationX(dx);
                // Example: width 1080 and dx 270 give alpha 0.75; the row is fully transparent
                // once moved a whole width.
                mSwipeView.setAlpha(1f - Math.min(1f, Math.abs(dx) / width));
                break;
            case MotionEvent.ACTION_UP:
                float vx = 0;
                if (mVelocity != null) {
                    // Units of 1000 give pixels per second, the same unit as mFlingVelocity.
                    mVelocity.computeCurrentVelocity(1000);
                    vx = mVelocity.getXVelocity();
                }
                // A fast release counts only in the direction the row was moved; otherwise the row
                // must be past half the width, for example 541 of 1080 px.
                boolean fling = Math.abs(vx) > mFlingVelocity && (vx > 0) == (dx > 0);
                endSwipe(fling || Math.abs(dx) > width / 2, dx);
                break;
            case MotionEvent.ACTION_CANCEL:
                endSwipe(false, dx);
                break;
            default:
                break;
        }
    }

    private void endSwipe(boolean remove, float dx) {
        final View row = mSwipeView;
        // Worked out before the field is cleared; the index leaves out headers.
        final int which = mSwipePosition - getHeaderViewsCount();
        // Cleared at once, so new gestures are watched again while the animation runs.
        mSwipeView = null;
        if (remove) {
            // Slides the row out a full width on the side it was moved toward.
            row.animate().translationX(dx >= 0 ? getWidth() : -getWidth()).alpha(0f)
                    .setDuration(SWIPE_OUT_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Reset before the callback, so the view shows normally when it is
                            // reused as a row.
                            row.setTranslationX(0);
                            row.setAlpha(1f);
                            if (mRemoveListener != null) {
                                mRemoveListener.remove(which);
                            }
                        }
                    }).start();
        } else {
            // Not removed: the row slides back into place and becomes opaque again.
            row.animate().translationX(0).alpha(1f).setDuration(SWIPE_OUT_DURATION).start();
        }
    }
}
