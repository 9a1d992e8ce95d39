/*
 * Adapts either an array of any element type or a list of MyListItem entries to wheel text. The
 * list wins whenever it is non-null, and getItemText and getItemsCount branch on the same null
 * check, so only one source backs the adapter.
 */
package syretro.delan.app.com.widget.wheel.adapters;

import android.content.Context;

import java.util.ArrayList;

/**
 *  字符串可绑定滚动适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T items[];
    /**
     * Set only by the list constructor, which leaves items null.
     */
    private ArrayList<MyListItem> list;
    
    /**
     * 构造器
     * @param context 应用程序上下文
     * @param items 字符数组用于显示
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
        this.list = null;
    }

    public ArrayWheelAdapter(Context context, ArrayList<MyListItem> list) {
        super(context);
        
        this.list = list;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // An index outside the source returns null instead of throwing; with three entries, index
        // 3 or -1 yields null.
        CharSequence obj = null;
        if (list != null) {
            if (index >= 0 && index < list.size()) {
            	obj = list.get(index).getName();
            }
        } else {
            if (index >= 0 && index < items.length) {
                T item = items[index];
                // A non-CharSequence element such as Integer 5 falls back to toString and gives
                // "5".
                obj = item instanceof CharSequence ? (CharSequence) item : item.toString();
            }
        }

        return obj;
    }

    @Override
    public int getItemsCount() {
    	int count = 0;
    	if (list != null) {
    		count = list.size();
    	} else {
    		count = items.length;
    	}
        return count;
    }
}
