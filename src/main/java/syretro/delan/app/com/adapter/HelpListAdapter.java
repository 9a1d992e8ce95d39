package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.List;

import syretro.delan.app.com.bean.HelpItemBean;

/**
 * 帮助中心标题列表. Keeps the caller's list by reference; the caller refills it and calls
 * notifyDataSetChanged.
 */
public class HelpListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<HelpItemBean> list;

    public HelpListAdapter(Context context, List<HelpItemBean> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public HelpItemBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleText;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_help_list, parent, false);
            titleText = (TextView) convertView.findViewById(R.id.help_title_text);
            convertView.setTag(titleText);
        } else {
            titleText = (TextView) convertView.getTag();
        }
        titleText.setText(getItem(position).getTitle());
        return convertView;
    }
}
