package syretro.delan.app.com.widget.wheel;

import syretro.delan.app.com.widget.wheel.adapters.WheelView;

/**
 * 滚轮促滚
 */
public interface OnWheelScrollListener {
	
	/**
	 * 
	 * 入参 滚轮开始滚动
	 */
	public void onScrollingStarted(WheelView wheel);
	
	/**
	 * 入参，滚轮结束滚动
	 */
	public void onScrollingFinished(WheelView wheel);
}
