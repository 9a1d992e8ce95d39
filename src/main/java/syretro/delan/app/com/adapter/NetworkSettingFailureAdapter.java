/*
 * Lists BaseBean rows, each inflated from item_network_failure with an icon, a number and a
 * description. The constructor keeps the given list by reference. getView recycles rows through a
 * ViewHolder stored as the row's tag.
 */
package syretro.delan.app.com.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.bean.BaseBean;

/**
 * 配网失败的可能原因：图标、序号、说明. It has no Context of its own and inflates through the
 * parent's.
 */
public class NetworkSettingFailureAdapter extends BaseAdapter {

    private List<BaseBean> list;

    public NetworkSettingFailureAdapter(List<BaseBean> list) {
        // A null list becomes an empty one, so getCount and getItem never meet null. A non-null
        // list is shared with the caller, so edits to it show after notifyDataSetChanged.
        this.list = list != null ? list : new ArrayList<BaseBean>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaseBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false so the list attaches the row itself, while passing parent
            // still gives the row's root its layout params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_network_failure, parent, false);
            holder = new ViewHolder();
            holder.iconImg = (ImageView) convertView.findViewById(R.id.failure_icon_img);
            holder.numText = (TextView) convertView.findViewById(R.id.failure_num_text);
            holder.desText = (TextView) convertView.findViewById(R.id.failure_des_text);
            // The holder is kept in the tag, so a recycled row skips the three findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaseBean bean = getItem(position);
        holder.iconImg.setImageResource(bean.getIconId());
        // 序号后加点，如 "1."
        holder.numText.setText(bean.getId() + ".");
        holder.desText.setText(bean.getDes());
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter. There is one holder per inflated row.
     */
    static class ViewHolder {
        ImageView iconImg;
        TextView numText;
        TextView desText;
    }
}
