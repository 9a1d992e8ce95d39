/*
 * Shows device details as rows pairing titleList[i] with valueList[i], with the row count taken
 * from the titles alone. Rows are recycled through a ViewHolder stored as the view's tag, so
 * findViewById runs only when a new row is inflated.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;

/**
 * 设备详情：每行“标题  值”. Both lists are kept by reference; the caller changes a value and then
 * calls notifyDataSetChanged.
 */
public class DeviceDetailAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<String> titleList;
    private ArrayList<String> valueList;

    public DeviceDetailAdapter(Context context, ArrayList<String> titleList, ArrayList<String> valueList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.titleList = titleList;
        this.valueList = valueList;
    }

    @Override
    public int getCount() {
        // A null titleList gives zero rows, so no row is asked for in that case.
        return titleList != null ? titleList.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // Returns the row's title, not its value.
        return titleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; passing parent still
            // applies the row's layout params.
            convertView = layoutInflater.inflate(R.layout.item_device_detail, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.detail_title_text);
            holder.valueText = (TextView) convertView.findViewById(R.id.detail_value_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleText.setText(titleList.get(position));
        // 值可能比标题少（还在加载），缺的显示为空
        String value = (valueList != null && position < valueList.size()) ? valueList.get(position) : null;
        // A null entry in valueList also shows as empty text, which clears a value left in a
        // recycled row.
        holder.valueText.setText(value != null ? value : "");
        return convertView;
    }

    static class ViewHolder {
        TextView titleText;
        TextView valueText;
    }
}
