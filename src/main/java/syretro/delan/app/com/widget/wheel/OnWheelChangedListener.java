package syretro.delan.app.com.widget.wheel;

import syretro.delan.app.com.widget.wheel.adapters.WheelView;

/**
 *	滚轮视图的更改
 */
public interface OnWheelChangedListener {
	/**
	 * 入参 通过旋转滚轮来更改滚轮的当前值
	 * @param wheel 通过wheel将等到当前是哪一个轮子
	 * @param oldValue 未改变之前的值
	 * @param newValue 改变之后的值
	 */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
