package syretro.delan.app.com.listener;

/**
 * Callbacks for pull-down refresh and for loading more items.
 */
public interface OnRefreshListener {
    void onDownPullRefresh();

    void onLoadingMore();
}
