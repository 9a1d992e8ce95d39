/*
 * Adds pull-to-refresh and load-at-end to a ListView using an extra header row and footer row.
 * Both rows are hidden behind a negative top padding and shown by changing that padding.
 * onTouchEvent takes over a downward drag that starts with the list at its top and grows the
 * header by half the finger's travel. Releasing the drag once the header is fully shown switches
 * to the refreshing state and calls the listener. An internal scroll listener opens the footer and
 * calls the listener when the last data row is on screen. Both rows stay open until the caller
 * hides them, and the header state and loadingMore flag block repeat callbacks meanwhile.
 */
package syretro.delan.app.com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import syretro.delan.app.com.listener.OnRefreshListener;

/**
 * 带下拉刷新和上拉加载的 ListView。
 * 在顶部下拉超过头部高度后松手，显示“正在刷新”并回调 onDownPullRefresh；
 * 滚动到最后一项时显示底部并回调 onLoadingMore。hideHeaderView / hideFooterView 收起它们。
 */
public class RefreshListView extends ListView {

    // 界面文字（资源由别处提供，这里直接写）
    private static final String TEXT_PULL = "下拉刷新";
    private static final String TEXT_RELEASE = "松开刷新";
    private static final String TEXT_REFRESHING = "正在刷新";
    private static final String TEXT_LOADING = "正在加载";

    /**
     * Header states: setHeaderState maps each one to its text and spinner visibility, and
     * STATE_REFRESHING also stops onTouchEvent from starting a new pull.
     */
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    // 手指移动距离与头部露出距离之比
    private static final float PULL_RATIO = 0.5f;

    /**
     * May stay null; refresh and load-more still open their rows, but nothing is told.
     */
    private OnRefreshListener onRefreshListener;

    private final LinearLayout headerView;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    /**
     * Natural height of the header, measured once; a top padding of -headerHeight hides it and 0
     * shows it exactly.
     */
    private final int headerHeight;
    private int headerState = STATE_PULL;

    private final LinearLayout footerView;
    private final ProgressBar footerProgress;
    private final int footerHeight;
    /**
     * Set from the start of a load until hideFooterView; while it is set, checkLoadMore returns
     * early, so only one load is requested at a time.
     */
    private boolean loadingMore;

    private final int touchSlop;
    private float downY;
    /**
     * Y where the pull took over, used instead of downY so the header starts from zero height once
     * the slop has been passed.
     */
    private float pullStartY;
    // 这次手势是否在拉头部
    private boolean pulling;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerText = new TextView(context);
        headerView = createBar(context, headerProgress, headerText);
        headerText.setText(TEXT_PULL);
        headerProgress.setVisibility(View.GONE);
        // Measured before the negative padding below is applied, so the height is the bar's full
        // content height.
        headerHeight = measureHeight(headerView);
        headerView.setPadding(0, -headerHeight, 0, 0);
        // Added as a non-selectable header, so it is position 0 and the data rows start at 1.
        addHeaderView(headerView, null, false);

        TextView footerText = new TextView(context);
        footerText.setText(TEXT_LOADING);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerView = createBar(context, footerProgress, footerText);
        // Measured while the progress bar is still visible, so footerHeight includes it.
        footerHeight = measureHeight(footerView);
        footerView.setPadding(0, -footerHeight, 0, 0);
        // 收起时不转圈
        footerProgress.setVisibility(View.GONE);
        addFooterView(footerView, null, false);

        // Registered through super; a later setOnScrollListener call on this view replaces it, and
        // load-more then no longer runs.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checks on idle and on fling, but not while the finger is dragging the list.
                if (scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * 收起头部，回到“下拉刷新”
     */
    public void hideHeaderView() {
        // Going back to STATE_PULL also lets onTouchEvent start pulls again.
        setHeaderState(STATE_PULL);
        setHeaderVisibleHeight(0);
    }

    /**
     * 收起底部，之后滚到底还会再次加载
     */
    public void hideFooterView() {
        footerView.setPadding(0, -footerHeight, 0, 0);
        footerProgress.setVisibility(View.GONE);
        // Must be cleared after each onLoadingMore, or checkLoadMore never fires again.
        loadingMore = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Reset so each gesture decides anew whether it pulls the header.
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // While refreshing, moves go straight to the list, so it scrolls normally and the
                // open header is left as it is.
                if (headerState == STATE_REFRESHING) {
                    break;
                }
                float y = ev.getY();
                // A pull starts only on a downward move past the slop with the header row at the
                // top; until then super handles the moves and the list may scroll.
                if (!pulling && y - downY > touchSlop && isAtTop()) {
                    pulling = true;
                    pullStartY = y;
                    // 列表自己的按下、长按状态取消掉，这次手势归头部
                    cancelSuperTouch(ev);
                }
                if (pulling) {
                    // Example: 160 px below pullStartY gives visible 80, which with headerHeight
                    // 80 is enough for STATE_RELEASE; moving back above pullStartY clamps to 0.
                    int visible = (int) Math.max(0, (y - pullStartY) * PULL_RATIO);
                    setHeaderVisibleHeight(visible);
                    setHeaderState(visible >= headerHeight ? STATE_RELEASE : STATE_PULL);
                    // Consumed, so the list does not scroll while the header grows.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // A cancelled gesture never refreshes, even past the threshold; it only closes
                    // the header.
                    if (headerState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        hideHeaderView();
                    }
                    // Consumed without super, which already got a cancel when the pull began.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        setHeaderState(STATE_REFRESHING);
        // Holds the header open at exactly its height until hideHeaderView.
        setHeaderVisibleHeight(headerHeight);
        if (onRefreshListener != null) {
            onRefreshListener.onDownPullRefresh();
        }
    }

    // 滚动停下且最后一项可见时加载更多
    private void checkLoadMore() {
        // No load while one is running, while a refresh is showing, or before an adapter is set.
        if (loadingMore || headerState == STATE_REFRESHING || getAdapter() == null) {
            return;
        }
        // getCount includes the header and footer, so last is the footer's position and last - 1
        // is the last data row. Example: 10 data rows give count 12 and last 11, so loading starts
        // once position 10 is visible.
        int last = getCount() - 1;
        if (last < 0 || getLastVisiblePosition() < last - 1) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerView.setPadding(0, 0, 0, 0);
        // Scrolls so the footer just opened is on screen.
        setSelection(last);
        if (onRefreshListener != null) {
            onRefreshListener.onLoadingMore();
        }
    }

    // 第一项在最上面且完全露出
    private boolean isAtTop() {
        // Position 0 is the header row added in the constructor.
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        // No child yet means nothing is laid out, which counts as being at the top.
        return first == null || first.getTop() >= getListPaddingTop();
    }

    private void cancelSuperTouch(MotionEvent ev) {
        // A copy is sent so ev itself keeps its action; the copy is recycled once super has
        // handled it.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void setHeaderVisibleHeight(int visible) {
        // Visible 0 gives padding -headerHeight, which hides the bar; values above headerHeight
        // leave extra space above it.
        headerView.setPadding(0, visible - headerHeight, 0, 0);
    }

    private void setHeaderState(int state) {
        // Skips repeated calls, so each ACTION_MOVE does not set the text again.
        if (headerState == state) {
            return;
        }
        headerState = state;
        switch (state) {
            case STATE_RELEASE:
                headerText.setText(TEXT_RELEASE);
                headerProgress.setVisibility(View.GONE);
                break;
            case STATE_REFRESHING:
                headerText.setText(TEXT_REFRESHING);
                headerProgress.setVisibility(View.VISIBLE);
                break;
            default:
                headerText.setText(TEXT_PULL);
                headerProgress.setVisibility(View.GONE);
                break;
        }
    }

    // 一行：小进度圈 + 文字，水平居中
    private static LinearLayout createBar(Context context, ProgressBar progress, TextView text) {
        // 12 dp in pixels; at density 2 this is 24 px of text padding above and below, and 12 px
        // between spinner and text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        // AbsListView.LayoutParams, because the bar is added to the list as a header or footer
        // row.
        bar.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.rightMargin = padding / 2;
        bar.addView(progress, progressParams);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(0xFF888888);
        text.setPadding(0, padding, 0, padding);
        bar.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private static int measureHeight(View view) {
        // UNSPECIFIED in both directions gives the bar's wanted size with no parent limit, since
        // it has not been laid out yet.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }
}
