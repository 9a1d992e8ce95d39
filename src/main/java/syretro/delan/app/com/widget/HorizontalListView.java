/*
 * Lays adapter views out left to right inside the padding. Scrolling shifts firstLeft and reruns
 * fill, which adds views at either side, clamps the content to its two ends and recycles views
 * that leave. fill runs from onLayout and also during drags and flings through scrollContent. The
 * view takes over a touch once the finger moves horizontally past the touch slop. A fast enough
 * release starts a Scroller fling that a posted Runnable steps each animation frame until it stops
 * or hits an end. A release without a drag is treated as a click on the child under the finger.
 */
package syretro.delan.app.com.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：把适配器的视图从左到右排开，左右拖动或甩动滚动，点击一项回调 OnItemClickListener。
 * 只创建屏幕内的子视图，移出屏幕的视图留给适配器复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by the data observer; the next onLayout then recycles and rebuilds every child.
     */
    private boolean dataChanged;

    // 最左边子视图在适配器中的位置，以及它左边缘相对内容区左边缘的 x（<= 0）
    private int firstPosition;
    /**
     * Together with firstPosition, the only scroll state; children are always laid out from it.
     */
    private int firstLeft;
    // 最近一次 fill 是否碰到了两端
    private boolean edgeHit;

    // 按 view type 分开的可复用视图
    private final List<ArrayDeque<View>> recycled = new ArrayList<ArrayDeque<View>>();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /**
     * Scroller x at the previous fling step; the difference from it is the distance to scroll this
     * frame.
     */
    private int lastScrollerX;

    /**
     * onChanged keeps the scroll position, while onInvalidated also resets it to the first item.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            resetPosition();
            dataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    /**
     * Runs once per animation frame while the scroller is still moving. A frame with no movement
     * just waits for the next one. When scrollContent reports an end, the scroller is forced to
     * finish and the Runnable is not posted again.
     */
    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int x = scroller.getCurrX();
                int dx = x - lastScrollerX;
                lastScrollerX = x;
                // Example: the scroller is at 340 after 300, so dx is 40 and the content moves 40
                // px left.
                if (dx == 0 || scrollContent(dx)) {
                    postOnAnimation(this);
                    return;
                }
                scroller.forceFinished(true);
            }
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the old adapter's changes from relayouting this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Pooled views belong to the old adapter's view types, so they are dropped rather than
        // offered to the new one.
        recycled.clear();
        removeAllViewsInLayout();
        resetPosition();
        // The children were just removed, so the next fill already starts from scratch.
        dataChanged = false;
        requestLayout();
        invalidate();
    }

    /**
     * 没有选中项的概念
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * 把 position 滚到最左边
     */
    @Override
    public void setSelection(int position) {
        // Stops any fling, returns the children to the pools and puts position at the left edge; a
        // negative position becomes 0.
        scroller.forceFinished(true);
        recycleAll();
        firstPosition = Math.max(0, position);
        firstLeft = 0;
        requestLayout();
    }

    private int getItemCount() {
        return adapter != null ? adapter.getCount() : 0;
    }

    private void resetPosition() {
        scroller.forceFinished(true);
        firstPosition = 0;
        firstLeft = 0;
    }

    // ---- 测量和布局 ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sizes both dimensions from the specs; only the height is replaced below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高度不固定时取第一项的高度
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getItemCount() > 0) {
            // Item 0 is measured with an unspecified height and put straight into its pool, so the
            // first layout can reuse it.
            View child = obtainView(0);
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            recycle(0, child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            // With AT_MOST, the parent's limit caps the item-based height.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }
        // On a data change, or when this view's bounds changed, all children are recycled and
        // rebuilt from firstPosition. If the list shrank past it, the last item moves to the left
        // edge: count 3 with firstPosition 5 becomes 2 with firstLeft 0.
        if (dataChanged || changed) {
            // 数据变了：全部重建，尽量保持原来的滚动位置
            dataChanged = false;
            recycleAll();
            int count = getItemCount();
            if (firstPosition >= count) {
                firstPosition = Math.max(0, count - 1);
                firstLeft = 0;
            }
        }
        // Runs on every layout pass, so children are added, placed and trimmed even when nothing
        // changed.
        fill();
    }

    /**
     * 按 firstPosition / firstLeft 补齐、摆放、回收子视图，并把内容限制在两端之内（限制时记下 edgeHit）。
     */
    private void fill() {
        // Zero items or no content width leave no children at all.
        int count = getItemCount();
        int width = getContentWidth();
        if (count == 0 || width <= 0) {
            recycleAll();
            return;
        }
        // 左边露出的空白用前面的项补上
        while (firstLeft > 0 && firstPosition > 0) {
            // Example: firstLeft 30 with a 100 px previous item gives firstLeft −70 and one
            // position earlier, and the loop repeats until the gap closes or position 0 is
            // reached.
            View child = obtainView(firstPosition - 1);
            addChild(child, 0);
            firstPosition--;
            firstLeft -= child.getMeasuredWidth();
        }
        // Already at item 0 with a gap on the left: the content is pinned and an edge is reported.
        if (firstPosition == 0 && firstLeft > 0) {
            firstLeft = 0;
            edgeHit = true;
        }
        // 右边补到铺满
        int right = firstLeft;
        // right becomes the right edge of the last child, relative to the content's left edge.
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth();
        }
        // Adds items on the right until the width is covered or the adapter runs out.
        while (right < width && firstPosition + getChildCount() < count) {
            View child = obtainView(firstPosition + getChildCount());
            addChild(child, -1);
            right += child.getMeasuredWidth();
        }
        // 最后一项右边留了空白：整体右移，但第一项不离开左边缘
        if (right < width) {
            // Example: width 500, right 420, firstLeft −50 at position 0 gives shift min(80, 50) =
            // 50, so firstLeft becomes 0 and fill runs again. At a later position the full 80 is
            // applied, and the recursive fill pulls in earlier items on the left. The recursion
            // stops once shift is 0.
            int shift = width - right;
            if (firstPosition == 0) {
                shift = Math.min(shift, -firstLeft);
            }
            edgeHit = true;
            if (shift > 0) {
                firstLeft += shift;
                fill();
                return;
            }
        }
        // 左边移出去的子视图
        while (getChildCount() > 1 && firstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
            // At least one child is kept. A child leaves when its right edge is at or left of the
            // content's left edge, and firstLeft moves on by its width.
            View first = getChildAt(0);
            firstLeft += first.getMeasuredWidth();
            recycle(firstPosition, first);
            removeViewInLayout(first);
            firstPosition++;
        }
        // 右边移出去的子视图
        while (getChildCount() > 1 && right - getChildAt(getChildCount() - 1).getMeasuredWidth() >= width) {
            // A child leaves when its left edge is at or past the content width; firstPosition is
            // unchanged because the removed child is at the end.
            View last = getChildAt(getChildCount() - 1);
            right -= last.getMeasuredWidth();
            recycle(firstPosition + getChildCount() - 1, last);
            removeViewInLayout(last);
        }
        positionChildren();
    }

    private void positionChildren() {
        // firstLeft is relative to the left padding, so a firstLeft of 0 puts the first child
        // right at the padding.
        int x = getPaddingLeft() + firstLeft;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, top, x + w, top + child.getMeasuredHeight());
            x += w;
        }
        invalidate();
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void addChild(View child, int index) {
        // Views with no layout params get wrap-content width and match-parent height.
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Passing true adds the child without requesting another layout, since this runs during
        // layout and scrolling.
        addViewInLayout(child, index, params, true);
        // Children are measured against the current content height, which is exact.
        measureChild(child, MeasureSpec.makeMeasureSpec(
                Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
    }

    // 宽度按子视图自己的要求，高度按 heightSpec（MATCH_PARENT 时撑满）
    private void measureChild(View child, int heightSpec) {
        LayoutParams params = child.getLayoutParams();
        int widthSpec;
        // Only a fixed pixel width is exact; both WRAP_CONTENT and MATCH_PARENT are measured
        // unspecified, so each child takes its natural width.
        if (params != null && params.width > 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int childHeightSpec;
        if (params != null && params.height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (params != null && params.height == LayoutParams.WRAP_CONTENT
                && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
            // A wrap-content child may be shorter than the exact row height but not taller;
            // MATCH_PARENT and missing params receive heightSpec unchanged.
            childHeightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.AT_MOST);
        } else {
            childHeightSpec = heightSpec;
        }
        child.measure(widthSpec, childHeightSpec);
    }

    // ---- 复用 ----

    private View obtainView(int position) {
        // poll gives null on an empty queue, and the adapter then creates a new view.
        ArrayDeque<View> queue = recycleQueue(position);
        View convert = queue != null ? queue.poll() : null;
        return adapter.getView(position, convert, this);
    }

    private void recycle(int position, View view) {
        ArrayDeque<View> queue = recycleQueue(position);
        if (queue != null) {
            queue.offer(view);
        }
    }

    private ArrayDeque<View> recycleQueue(int position) {
        // Types outside 0 … getViewTypeCount() − 1, such as the adapter's negative ignore type,
        // get no pool and are neither reused nor kept.
        int type = adapter.getItemViewType(position);
        if (type < 0 || type >= adapter.getViewTypeCount()) {
            return null;
        }
        // Queues are created lazily, up to the highest type seen so far.
        while (recycled.size() <= type) {
            recycled.add(new ArrayDeque<View>());
        }
        return recycled.get(type);
    }

    private void recycleAll() {
        if (adapter != null) {
            int count = getItemCount();
            for (int i = 0; i < getChildCount(); i++) {
                // Children beyond the current count are not pooled, since the adapter may no
                // longer give a view type for those positions after the data shrank.
                if (firstPosition + i < count) {
                    recycle(firstPosition + i, getChildAt(i));
                }
            }
        }
        removeAllViewsInLayout();
    }

    // ---- 触摸和滚动 ----

    /**
     * 内容向左移动 dx 像素（负数向右）。到两端挡住时返回 false。
     */
    private boolean scrollContent(int dx) {
        if (getChildCount() == 0) {
            return false;
        }
        // fill sets edgeHit again if it had to clamp. Example: dragging right by 40 px at the
        // start makes firstLeft 40, fill pins it back to 0 and the call returns false.
        edgeHit = false;
        firstLeft -= dx;
        fill();
        return !edgeHit;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                // 按住正在甩动的列表：停下并把手势交给列表
                dragging = !scroller.isFinished();
                scroller.forceFinished(true);
                removeCallbacks(flingStep);
                trackVelocity(ev, true);
                // On a down event this intercepts only when it caught a running fling; otherwise
                // the child gets the gesture until a horizontal drag starts.
                return dragging;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                // Once a horizontal drag starts, this returns true and the rest of the gesture
                // goes to onTouchEvent, with dragging and lastX already set.
                if (isHorizontalDrag(ev)) {
                    startDrag(ev);
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                trackVelocity(ev, true);
                // Returning true on down keeps the rest of the gesture coming here when no child
                // took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                if (!dragging && isHorizontalDrag(ev)) {
                    startDrag(ev);
                }
                if (dragging) {
                    // A finger moving left gives a positive dx, so the content moves left. Only
                    // the whole pixels are consumed: lastX 100 and x 97.6 give dx 2 and lastX 98,
                    // and the 0.4 carries over to the next move.
                    int dx = (int) (lastX - ev.getX());
                    if (dx != 0) {
                        scrollContent(dx);
                        lastX -= dx;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(ev, false);
                if (dragging) {
                    // Velocity is in pixels per second, capped at the system maximum. Its sign is
                    // flipped because a finger moving right has to scroll the content toward
                    // earlier items, which is a negative dx.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling((int) -velocity);
                    }
                } else {
                    // A gesture that never became a drag counts as a tap.
                    clickAt(ev.getX(), ev.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag starts only past the touch slop and when the move is more horizontal than
        // vertical.
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        if (getParent() != null) {
            // Stops parents such as a vertical scroller from taking the gesture back once the drag
            // has begun.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            // A new down starts a fresh velocity sample.
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            // The tracker is released at the end of every gesture; the next trackVelocity obtains
            // a new one.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void fling(int velocityX) {
        lastScrollerX = 0;
        // The bounds are far beyond any real distance, so the Scroller never stops the fling
        // itself; the ends are found by scrollContent in flingStep.
        scroller.fling(0, 0, velocityX, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
        postOnAnimation(flingStep);
    }

    private void clickAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds and event coordinates are both in this view's coordinate space.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                int position = firstPosition + i;
                playSoundEffect(android.view.SoundEffectConstants.CLICK);
                // Position and id are those of the tapped child, counted from firstPosition.
                performItemClick(child, position, adapter.getItemId(position));
                return;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the fling and removes the pending step so no frame runs after the view leaves the
        // window.
        scroller.forceFinished(true);
        removeCallbacks(flingStep);
        super.onDetachedFromWindow();
    }
}
