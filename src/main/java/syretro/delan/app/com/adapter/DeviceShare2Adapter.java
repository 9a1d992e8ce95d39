/*
 * Lists the users a device is shared with, showing destUser from each ShareUserBean and reporting
 * delete taps through a single OnDeleteClickListener. notify swaps in a new list, and getData
 * returns the list currently shown.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.bean.ShareUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备已分享给的用户，每行带删除按钮. Taps on delete report the row position.
 */
public class DeviceShare2Adapter extends MyBaseAdapter<ShareUserBean> {

    /**
     * Null until setOnDeleteClickListener is called; taps before then do nothing.
     */
    private OnDeleteClickListener mDeleteListener;

    /**
     * A null list is kept as an empty one, so getData never returns null.
     */
    public DeviceShare2Adapter(Context context, List<ShareUserBean> list) {
        super(context, list != null ? list : new ArrayList<ShareUserBean>());
    }

    public void setOnDeleteClickListener(OnDeleteClickListener deleteListener) {
        this.mDeleteListener = deleteListener;
    }

    /**
     * 换成新的用户列表并刷新
     */
    public void notify(List<ShareUserBean> list) {
        // The new list is kept by reference, so later caller changes to it show after the next
        // notifyDataSetChanged.
        this.mListData = list != null ? list : new ArrayList<ShareUserBean>();
        notifyDataSetChanged();
    }

    public List<ShareUserBean> getData() {
        // Returns the shown list itself, so a caller that removes an entry from it must then call
        // notify or notifyDataSetChanged.
        return mListData;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_device_share2, parent, false);
            holder = new ViewHolder();
            holder.userText = (TextView) convertView.findViewById(R.id.share_user_text);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.share_delete_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.userText.setText(getItem(position).getDestUser());
        // 每次绑定都重设监听，保证位置与当前行一致
        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    // Reports only the row position; the caller finds the bean itself, for example
                    // with getData().get(position).
                    mDeleteListener.onDeleteClickListener(position);
                }
            }
        });
        return convertView;
    }

    public interface OnDeleteClickListener {
        void onDeleteClickListener(int position);
    }

    static class ViewHolder {
        TextView userText;
        ImageView deleteImg;
    }
}
