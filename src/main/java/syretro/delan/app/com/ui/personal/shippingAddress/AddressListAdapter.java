/*
 * Draws each AddressBean as a row with name, phone, street address and a default marker, reusing
 * row views through a ViewHolder kept in the view's tag. It reads from the caller's list itself,
 * so the owner must call notifyDataSetChanged after changing that list. The context passed in must
 * implement OnClickDefaultListener: the constructor casts it, and every row's default area
 * forwards taps to it.
 */
package syretro.delan.app.com.ui.personal.shippingAddress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.bean.AddressBean;

public class AddressListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * This empty list is replaced in the constructor by the caller's list.
     */
    private List<AddressBean> list = new ArrayList<AddressBean>();
    private OnClickDefaultListener onClickDefaultListener;

    public AddressListAdapter(Context context, List<AddressBean> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.list = list;
        // Throws ClassCastException during construction if the context does not implement the
        // listener interface.
        onClickDefaultListener = (OnClickDefaultListener) context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AddressBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not record ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Inflates and attaches a holder only for new rows. Recycled rows reuse the holder in
        // their tag and are fully rebound below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_address, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(final int position, final ViewHolder holder) {
        final AddressBean address = list.get(position);
        holder.name.setText(address.getLink_name());
        holder.phone.setText(address.getMobile());
        holder.textAddress.setText(address.getAddress());
        // An is_default of 1 marks the default address with a selected icon and the "default" text
        // and color. Any other value shows the "set to default" prompt in the plain color.
        if (address.getIs_default() == 1) {
            holder.imgDefault.setSelected(true);
            holder.textDefault.setText(R.string.address_default);
            holder.textDefault.setTextColor(context.getResources().getColor(R.color.address_add));
        } else {
            holder.imgDefault.setSelected(false);
            holder.textDefault.setText(R.string.address_set_to_default);
            holder.textDefault.setTextColor(context.getResources().getColor(R.color.dialog_wheel_text));
        }
        // A new listener is set on every bind, so a recycled row reports the address now at this
        // position rather than the one it showed before.
        holder.layoutDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickDefaultListener.onClickDefault(address);
            }
        });
    }

    protected class ViewHolder {
        private TextView name;
        private TextView phone;
        private TextView textAddress;
        private TextView textDefault;
        private ImageView imgDefault;
        private ViewGroup layoutDefault;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.text_name);
            phone = (TextView) view.findViewById(R.id.text_phone);
            textAddress = (TextView) view.findViewById(R.id.text_address_detail);
            textDefault = (TextView) view.findViewById(R.id.text_default);
            imgDefault = (ImageView) view.findViewById(R.id.img_default);
            layoutDefault = (ViewGroup) view.findViewById(R.id.layout_default);
        }
    }

    /**
     * Implemented by the hosting activity to handle a tap on a row's default area.
     */
    public interface OnClickDefaultListener {

        void onClickDefault(AddressBean address);
    }
}
