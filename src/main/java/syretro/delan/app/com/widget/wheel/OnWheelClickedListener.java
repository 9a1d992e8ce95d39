package syretro.delan.app.com.widget.wheel;

import syretro.delan.app.com.widget.wheel.adapters.WheelView;

/**
 * 滚轮视图中的item或是加号被点击
 */
public interface OnWheelClickedListener {

    /**
     * 入参，滚轮视图中的item或是加号被点击
     * @param wheel
     * @param itemIndex
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
