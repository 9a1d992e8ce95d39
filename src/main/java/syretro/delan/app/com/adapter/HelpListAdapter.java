/*
 * Shows one title per HelpItemBean, passing the list unchanged to MyBaseAdapter and reusing the
 * TextView stored as each row's tag.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.List;

import syretro.delan.app.com.bean.HelpItemBean;

/**
 * 帮助中心标题列表. Keeps the caller's list by reference; the caller refills it and calls
 * notifyDataSetChanged.
 */
public class HelpListAdapter extends MyBaseAdapter<HelpItemBean> {

    public HelpListAdapter(Context context, List<HelpItemBean> list) {
        // The list is passed on as given; no empty list is put in place of null.
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleText;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_help_list, parent, false);
            titleText = (TextView) convertView.findViewById(R.id.help_title_text);
            convertView.setTag(titleText);
        } else {
            titleText = (TextView) convertView.getTag();
        }
        // The title is read on each bind, so an edited bean shows its new title after
        // notifyDataSetChanged.
        titleText.setText(getItem(position).getTitle());
        return convertView;
    }
}
