/*
 * Draws the adapter's rows as a vertical column with currentItem on the centre line, shifted by
 * scrollOffset and faded with distance from that line. Drags call scrollContent, which turns pixel
 * movement into a new current item plus a leftover offset. On release the wheel either flings
 * through the Scroller or settles; stepScroll feeds each animation frame back into scrollContent
 * and, after a fling, ends with a settle that snaps the offset to zero. currentItem and
 * scrollOffset are the state every path shares, and only changeCurrent assigns currentItem and
 * notifies listeners. Any adapter change stops scrolling, clears the cached row height and
 * requests a new layout.
 */
package syretro.delan.app.com.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.widget.wheel.OnWheelChangedListener;

/**
 * 滚轮视图：竖直排列适配器的各项，当前项居中；手指拖动或甩动滚动，停下时对齐到某一项。
 * 当前项每次改变都会通知 OnWheelChangedListener（拖动经过的每一项都算一次改变）。
 */
public class WheelView extends View {

    // 高度为 wrap_content 时显示的行数
    private static final int VISIBLE_ITEMS = 5;
    // 适配器给不出行高时使用的行高
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    // 对齐和点击滚动的动画时长
    private static final int SETTLE_DURATION = 200;
    // 量宽度时最多量这么多项
    private static final int MAX_MEASURED_ITEMS = 100;

    /**
     * May be null. getCount then returns 0, and measuring, drawing and touch all treat the wheel
     * as empty.
     */
    private WheelViewAdapter viewAdapter;
    /**
     * Never negative, because setCurrentItem clamps or wraps its argument, scrollContent clamps or
     * wraps its target, and onDataChanged only lowers the index to count - 1.
     */
    private int currentItem;
    private boolean cyclic;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    // 行高，0 表示还没量
    private int itemHeight;
    // 当前项相对于中线向下偏移的像素，范围 (-itemHeight/2, itemHeight/2]
    private int scrollOffset;

    // 只作为 adapter.getItem 的 parent 参数，不挂到窗口上
    private final FrameLayout itemParent;
    // 每个绘制位置复用的行视图
    private final List<View> rowViews = new ArrayList<View>();

    /**
     * Runs both fling and settle animations in a virtual coordinate that starts at 0 for each run.
     * Only the per-frame difference from lastScrollerY is applied to the content.
     */
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downY;
    /**
     * The Y already handed to scrollContent. It advances by the whole pixels applied, so fractions
     * of a pixel carry over to the next move.
     */
    private float lastY;
    private boolean dragging;
    private int lastScrollerY;
    // 滚动动画是甩动（结束后还要对齐）还是对齐本身
    private boolean flinging;

    private final Paint linePaint;

    /**
     * Both notifications take the same path: stop scrolling, forget the row height and clamp the
     * current item.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    /**
     * Posted once per animation frame and removed by stopAnimation, so a stopped wheel gets no
     * further steps.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemParent = new FrameLayout(context);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFFDDDDDD);
        // Kept at one pixel or more because dp() truncates, and 1dp can become 0 on low-density
        // screens, which would make the selection lines vanish.
        linePaint.setStrokeWidth(Math.max(1, dp(1)));
    }

    /**
     * 设置适配器；当前项超出新数据时移到最后一项
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // Unregisters from the old adapter so its later changes no longer reset this wheel.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // 旧适配器的视图不再复用
        rowViews.clear();
        // Passing null or an empty adapter keeps currentItem as it was, because onDataChanged only
        // clamps when count > 0.
        onDataChanged();
    }

    /**
     * 是否循环滚动（最后一项之后接第一项）
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * 选中某一项并居中显示，没有动画。超出范围时循环滚轮取模，否则取最近的一端。
     */
    public void setCurrentItem(int index) {
        int count = getCount();
        // On an empty wheel the call does nothing, and currentItem keeps its old value.
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wrap example with count 12: index -1 becomes 11 and index 13 becomes 1. A non-cyclic
            // wheel clamps 13 to 11 instead.
            index = floorMod(index, count);
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Stops any animation and zeroes the offset first, so a running fling or settle cannot
        // move the wheel away from the chosen item.
        stopScrolling();
        changeCurrent(index);
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null) {
            // Duplicates are kept, so a listener added twice is notified twice per change.
            changingListeners.add(listener);
        }
    }

    private int getCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    private void onDataChanged() {
        stopScrolling();
        itemHeight = 0;
        int count = getCount();
        // This only moves the index down. An index still in range is kept even if the rows under
        // it changed.
        if (count > 0 && currentItem >= count) {
            changeCurrent(count - 1);
        }
        // Both the widest row and the row height may differ after the change, so the size has to
        // be measured again.
        requestLayout();
        invalidate();
    }

    private void changeCurrent(int index) {
        // Re-selecting the current index notifies no one.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // 监听器里可能再加监听器，所以遍历副本
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    // ---- 测量和绘制 ----

    private int getItemHeight() {
        // Cached until onDataChanged sets it back to 0.
        if (itemHeight > 0) {
            return itemHeight;
        }
        int height = 0;
        View sample = null;
        int count = getCount();
        if (count > 0) {
            // Uses one row, the current one clamped into range, as the height sample for all rows.
            // With no items, the adapter's empty item is measured instead.
            sample = viewAdapter.getItem(Math.min(currentItem, count - 1), null, itemParent);
        } else if (viewAdapter != null) {
            sample = viewAdapter.getEmptyItem(null, itemParent);
        }
        if (sample != null) {
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            sample.measure(unspecified, unspecified);
            height = sample.getMeasuredHeight();
        }
        // Falls back to 40dp when there is no adapter, the adapter returns no view, or the view
        // measures zero height.
        itemHeight = height > 0 ? height : dp(DEFAULT_ITEM_HEIGHT_DP);
        return itemHeight;
    }

    private int getMaxItemWidth() {
        // At most the first 100 rows are measured, so rows after them never affect the
        // wrap_content width.
        int count = Math.min(getCount(), MAX_MEASURED_ITEMS);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = 0;
        View convert = null;
        for (int i = 0; i < count; i++) {
            // Each measured view goes back in as the convert view for the next item, so the
            // adapter can reuse one view for the whole loop.
            View view = viewAdapter.getItem(i, convert, itemParent);
            if (view == null) {
                continue;
            }
            view.measure(unspecified, unspecified);
            width = Math.max(width, view.getMeasuredWidth());
            convert = view;
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // For wrap_content, the width is the widest measured row plus horizontal padding,
            // never below the suggested minimum. Under AT_MOST it is then capped by the parent's
            // limit.
            width = Math.max(getSuggestedMinimumWidth(), getMaxItemWidth() + getPaddingLeft() + getPaddingRight());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Example: a 40px row height with no padding gives 5 × 40 = 200px.
            height = Math.max(getSuggestedMinimumHeight(),
                    getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        // When padding leaves no drawing area, nothing is drawn, not even the selection lines.
        if (right <= left || bottom <= top) {
            return;
        }
        int h = getItemHeight();
        int centerY = (top + bottom) / 2;
        // Kept at 1 or more because it divides the row distance in the fade calculation.
        int half = Math.max(1, (bottom - top) / 2);
        int count = getCount();

        if (count > 0) {
            // Covers half the height on each side plus two spare rows, since scrollOffset can
            // shift the column by up to half a row. Example: height 200, h 40 gives 100/40 + 2 =
            // 4, so k runs from -4 to 4, and rows fully outside the area are skipped.
            int rows = half / h + 2;
            int rowWidth = right - left;
            // Counts only the rows actually drawn, so each screen position reuses the view stored
            // at the same index of rowViews.
            int slot = 0;
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            for (int k = -rows; k <= rows; k++) {
                int index = currentItem + k;
                if (cyclic) {
                    index = floorMod(index, count);
                } else if (index < 0 || index >= count) {
                    continue;
                }
                // The top of the centre row is centerY - h/2, shifted by the offset and by k rows.
                // Example: centerY 100, h 40, scrollOffset 10, k 1 gives 100 + 10 + 40 - 20 = 130.
                int rowTop = centerY + scrollOffset + k * h - h / 2;
                if (rowTop >= bottom || rowTop + h <= top) {
                    continue;
                }
                View convert = slot < rowViews.size() ? rowViews.get(slot) : null;
                // The adapter may return the convert view or a new one, and whichever it returns
                // is stored back in the slot.
                View view = viewAdapter.getItem(index, convert, itemParent);
                if (view == null) {
                    continue;
                }
                if (slot < rowViews.size()) {
                    rowViews.set(slot, view);
                } else {
                    rowViews.add(view);
                }
                slot++;
                // Measures the view to exactly one row and lays it out at the origin; the canvas
                // translation then moves it into position.
                view.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, rowWidth, h);
                // 离中线越远越淡
                float distance = Math.abs(rowTop + h / 2f - centerY) / half;
                // A row centred on the line (distance 0) gets 255. Distance 0.5 gives 255 × 0.6 =
                // 153. Any distance of 1 or more gives the floor of 255 × 0.2 = 51.
                int alpha = (int) (255 * Math.max(0.2f, 1f - 0.8f * Math.min(1f, distance)));
                canvas.saveLayerAlpha(left, rowTop, right, rowTop + h, alpha);
                canvas.translate(left, rowTop);
                view.draw(canvas);
                // This one restore pops both the alpha layer and the translation saved with it.
                canvas.restore();
            }
            // Pops the clip saved before the loop.
            canvas.restore();
        }

        // 选中区的上下两条线
        float lineTop = centerY - h / 2f;
        float lineBottom = centerY + h / 2f;
        canvas.drawLine(left, lineTop, right, lineTop, linePaint);
        canvas.drawLine(left, lineBottom, right, lineBottom, linePaint);
    }

    // ---- 触摸和滚动 ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel falls back to the default View handling and never scrolls.
        if (!isEnabled() || getCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            // Created on the first event of a gesture and recycled in endTouch after UP or CANCEL.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 按住正在滚动的滚轮会让它停下并接着拖动
                dragging = isScrolling();
                // Keeps the current offset, so a drag started on a moving wheel continues from
                // where the animation stopped.
                stopAnimation();
                downY = event.getY();
                lastY = downY;
                if (getParent() != null) {
                    // Stops ancestors from intercepting the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    // Restarts from the point where the slop was crossed, so the slop distance
                    // itself is not scrolled.
                    lastY = y;
                }
                if (dragging) {
                    // Truncated to whole pixels. The rest stays in y - lastY and is applied on a
                    // later move.
                    int dy = (int) (y - lastY);
                    if (dy != 0) {
                        scrollContent(dy);
                        lastY += dy;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity in pixels per second, capped at the system maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    // A release slower than the system minimum fling speed just snaps to the
                    // nearest row.
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling((int) velocity);
                    } else {
                        settle();
                    }
                } else {
                    // 点到上下的某一项就把它滚到中间
                    int centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
                    // Counts rows between the tap and the centre. Example: h 40, offset 0, tap
                    // 85px below centre gives round(2.125) = 2. Scrolling by -80 then raises the
                    // position by 80 in scrollContent, so item currentItem + 2 reaches the centre.
                    int rows = Math.round((event.getY() - centerY - scrollOffset) / (float) getItemHeight());
                    if (rows != 0) {
                        smoothScrollBy(-(scrollOffset + rows * getItemHeight()));
                    } else {
                        settle();
                    }
                    performClick();
                }
                // Runs after both the drag path and the tap path, which resets dragging and
                // releases the tracker.
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still snaps to the nearest row, so no half-row offset is
                // left behind.
                settle();
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 内容向下移动 dy 像素（负数向上），按经过中线的项改变当前项。
     * 不循环时到两端就停住，返回 false 表示被挡住。
     */
    private boolean scrollContent(int dy) {
        int count = getCount();
        if (count == 0) {
            return false;
        }
        // Long values keep currentItem × h and the added dy from overflowing int for large lists.
        long h = getItemHeight();
        // 中线在整列内容中的位置
        long position = currentItem * h - scrollOffset - dy;
        boolean blocked = false;
        if (!cyclic) {
            // When not cyclic, the position is held between the centres of the first and last
            // items, and hitting either end reports a block.
            long max = (count - 1) * h;
            if (position < 0) {
                position = 0;
                blocked = true;
            } else if (position > max) {
                position = max;
                blocked = true;
            }
        }
        // Rounds to the nearest row: 170 + 20 = 190, and 190 floorDiv 40 = 4. The new offset is
        // then 160 - 170 = -10, so item 4 is drawn 10px above the centre line.
        long target = Math.floorDiv(position + h / 2, h);
        scrollOffset = (int) (target * h - position);
        // Called once with the final item, even when one large dy passes several rows. In cyclic
        // mode the target can be negative or past the end: with count 12, -1 becomes 11.
        changeCurrent(cyclic ? floorMod((int) (target % count), count) : (int) target);
        invalidate();
        return !blocked;
    }

    private void fling(int velocityY) {
        stopAnimation();
        flinging = true;
        lastScrollerY = 0;
        // The scroller's range is effectively unbounded, so it never stops at an edge. Non-cyclic
        // ends are enforced by scrollContent returning false.
        scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        postOnAnimation(scrollStep);
    }

    // 对齐到最近的一项
    private void settle() {
        stopAnimation();
        // If the row is already centred, nothing is posted.
        if (scrollOffset != 0) {
            smoothScrollBy(-scrollOffset);
        }
    }

    private void smoothScrollBy(int dy) {
        stopAnimation();
        flinging = false;
        lastScrollerY = 0;
        // Scrolls from 0 to dy over a fixed 200ms, however far dy is.
        scroller.startScroll(0, 0, 0, dy, SETTLE_DURATION);
        postOnAnimation(scrollStep);
    }

    private void stepScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The change since the previous frame. lastScrollerY starts at 0 with each new
            // animation.
            int dy = y - lastScrollerY;
            lastScrollerY = y;
            // Keeps stepping while the scroller runs and the content moves freely. A frame with no
            // movement does not count as blocked.
            if (dy == 0 || scrollContent(dy)) {
                postOnAnimation(scrollStep);
                return;
            }
            // The content hit an end, so the animation stops here. A fling still falls through to
            // the settle below.
            scroller.forceFinished(true);
        }
        // Only a fling ends with a settle. smoothScrollBy clears flinging, so the settle's own end
        // does not start another one.
        if (flinging) {
            flinging = false;
            settle();
        }
    }

    private boolean isScrolling() {
        // Read at ACTION_DOWN to decide whether a press on a moving wheel starts dragging right
        // away.
        return !scroller.isFinished() || flinging;
    }

    // 停下动画，保留当前偏移
    private void stopAnimation() {
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        flinging = false;
    }

    // 停下动画并把当前项放回中线
    private void stopScrolling() {
        stopAnimation();
        // With the offset zeroed, currentItem sits on the centre line at once.
        scrollOffset = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any posted scrollStep so no frames run after detach.
        stopScrolling();
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        // The cast truncates toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static int floorMod(int value, int count) {
        // Java's % keeps the sign of value, so adding count once fixes a negative result: -1 with
        // count 12 gives 11. count must be nonzero, and every caller checks for an empty list
        // first.
        int mod = value % count;
        return mod < 0 ? mod + count : mod;
    }
}
