/*
 * Shows SmartAppliance items from MyBaseAdapter's list as an icon and a name. The online state
 * picks the icon, and the stored name is URL-decoded before display. Rows are recycled through a
 * ViewHolder kept as the row's tag.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.bean.SmartAppliance;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 别人分享给我的家电：在线/离线图标和名称，没有分享按钮
 */
public class ReceiveShareAdapter extends MyBaseAdapter<SmartAppliance> {

    /**
     * Keeps the caller's list by reference. A null list shows as empty.
     */
    public ReceiveShareAdapter(Context context, ArrayList<SmartAppliance> devLst) {
        super(context, devLst);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_receive_share, parent, false);
            holder = new ViewHolder();
            holder.applianceIcon = (ImageView) convertView.findViewById(R.id.receive_appliance_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.receive_name_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SmartAppliance item = getItem(position);
        // Only onLine == 1 counts as online. Zero and any other value get the offline icon.
        if (item.onLine == 1) {
            holder.applianceIcon.setImageResource(R.mipmap.icon_dev_default_on_line);
        } else {
            holder.applianceIcon.setImageResource(R.mipmap.icon_dev_default_off_line);
        }
        //名称
        String name = item.devName;
        try {
            if (name != null) {
                // This decodes percent escapes and turns plus signs into spaces, so "Air%20Con" or
                // "Air+Con" both show as "Air Con".
                name = URLDecoder.decode(name, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is not expected
            // in practice. name keeps its raw value.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // 不是 URL 编码的名称原样显示
        }
        // name holds the decoded text only if decoding succeeded; otherwise it is still the raw
        // devName, which may be null.
        holder.nameText.setText(name);
        return convertView;
    }

    static class ViewHolder {
        ImageView applianceIcon;
        TextView nameText;
    }
}
