package syretro.delan.app.com.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮视图适配器Interface
 */
public interface WheelViewAdapter {

    /**
     * 获取item的个数
     * 
     * @return 在滚轮视图中的item数量
     */
    public int getItemsCount();

    /**
     * 返回所需要的视图对应于指定的item
     * @param index 返回视图的项目的索引
     * @param convertView 如果convertView
     *            不可使用，可能是此方法返回的被重复利用
     * @param parent 父视图
     * @return 返回带有输入项目的视图
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空的item视图
     * @param convertView 如果convertView
     *            不可使用，可能是此方法返回的被重复利用
     * @param parent 父视图
     * @return 返回的列表
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据集监听器
     * 
     * @param observer 数据集的监听器
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 解注册数据集监听器
     * 
     * @param observer 数据集的监听器
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
    
}
