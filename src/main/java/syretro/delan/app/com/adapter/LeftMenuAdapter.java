/*
 * Renders the left-hand menu entries from MyBaseAdapter's list, each row showing a title and,
 * except for the first row, a count. The row whose position equals the selected index gets red
 * text and every other row black text; setSelected changes that index and redraws.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.List;

import syretro.delan.app.com.bean.LeftMenuItemBean;

/*
** 左侧菜单
*/

public class LeftMenuAdapter extends MyBaseAdapter<LeftMenuItemBean>{

    /**
     * Position of the highlighted row; it starts at 0, so the first entry is highlighted before
     * any call to setSelected.
     */
    private int index = 0;

    public LeftMenuAdapter(Context context,List<LeftMenuItemBean> listData){
        super(context, listData);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null){
            //view加载布局
            view = mLayoutInflater.inflate(R.layout.item_left_menu, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.item_left_tv = (TextView) view.findViewById(R.id.item_left_tv);
            viewHolder.textNum = (TextView) view.findViewById(R.id.text_num);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) view.getTag();
        }

        LeftMenuItemBean itemObj = getItem(position);
        viewHolder.item_left_tv.setText(itemObj.getTitle());
        // Row 0 hides its count, and other rows show getNum. Appending "" turns the number into a
        // String (e.g. 3 becomes "3"), so setText does not treat it as a resource id.
        if (position != 0) {
            viewHolder.textNum.setVisibility(View.VISIBLE);
            viewHolder.textNum.setText(itemObj.getNum()+"");
        }else {
            viewHolder.textNum.setVisibility(View.GONE);
        }

        //根据index选中第几个item
        if (position == index)
            viewHolder.item_left_tv.setTextColor(Color.RED);
        else
            viewHolder.item_left_tv.setTextColor(Color.BLACK);

        return view;
    }

    //选中时调用这个方法，传入被选中item的position
    public void setSelected(int index){
        this.index = index;

        //更新item
        notifyDataSetChanged();

    }

    static class ViewHolder{
        TextView item_left_tv;
        TextView textNum;
    }

}
