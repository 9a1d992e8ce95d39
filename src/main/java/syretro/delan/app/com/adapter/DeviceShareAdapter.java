/*
 * Shows appliances in a plain list, each row with an online or offline icon, a decoded name and a
 * share button. getView inflates a row only when convertView is missing and caches its child views
 * in a ViewHolder tag. initializeViews then binds the item at that position. A share tap passes
 * the row position to the OnShareClickListener if one is set.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.bean.SmartAppliance;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class DeviceShareAdapter extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this initial empty list with its argument, which may be null;
     * getCount treats null as zero rows.
     */
    private ArrayList<SmartAppliance> list = new ArrayList<SmartAppliance>();

    private LayoutInflater layoutInflater;

    private OnShareClickListener mShareListener;

    public DeviceShareAdapter(Context context, ArrayList<SmartAppliance> devLst) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = devLst;
    }
    public void setOnShareClickListener(OnShareClickListener shareListener) {
        this.mShareListener = shareListener;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public SmartAppliance getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with no parent means the XML root's layout_ attributes have no parent to
            // be applied against.
            convertView = layoutInflater.inflate(R.layout.item_device_share, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(getItem(position), position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(SmartAppliance item,final int position, ViewHolder holder) {
        //初始化View
        if (item.onLine == 1) {
            holder.applianceIcon.setImageResource(R.mipmap.icon_dev_default_on_line);
        } else {
            holder.applianceIcon.setImageResource(R.mipmap.icon_dev_default_off_line);
        }
        //名称
        try {
            // Names are stored URL-encoded and decoded as UTF-8; if decoding throws, the label
            // keeps whatever text the recycled row had.
            holder.nameText.setText(URLDecoder.decode(item.devName,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each bind sets a new listener that replaces the old one, so a recycled row reports its
        // current position.
        holder.shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mShareListener!=null){
                    mShareListener.shareClicked(position);
                }
            }
        });
    }

    /**
     * Replaces the list by reference but does not call notifyDataSetChanged, so callers must do
     * that for the rows to redraw.
     */
    public void notify(ArrayList<SmartAppliance> devLst) {
        list = devLst;
    }
    public interface OnShareClickListener {
        public void shareClicked(int position);
    }

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    protected class ViewHolder {
        private RelativeLayout shareLayout;
        private ImageView shareImg;
        private ImageView applianceIcon;
        private TextView nameText;
        public ViewHolder(View view) {
            shareLayout = (RelativeLayout) view.findViewById(R.id.share_layout);
            shareImg = (ImageView) view.findViewById(R.id.share_img);
            applianceIcon = (ImageView) view.findViewById(R.id.appliance_icon);
            nameText = (TextView) view.findViewById(R.id.name_text);

        }
    }
}
