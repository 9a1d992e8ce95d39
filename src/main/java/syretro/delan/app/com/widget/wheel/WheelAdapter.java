package syretro.delan.app.com.widget.wheel;

/**
 * 滚轮视图适配器
 */
public interface WheelAdapter {
	/**
	 * 获取项目的内容
	 * @param index the item index
	 * @return 内容字符串
	 */
	public String getItem(int index);
	
	/**
	 * 获取item的个数
	 */
	public int getItemsCount();
	
	/**
	 * 获取最大的长度
	 */
	public int getMaximumLength();
}
