/*
 * Backs a list of smart appliances whose rows slide open to reveal modify and delete buttons,
 * using BaseSwipeAdapter's split into generateView for inflating and fillValues for binding.
 * generateView inflates a row only when no recycled view is given and attaches a ViewHolder as the
 * view's tag, which fillValues reads back. A tap on either button closes the row and reports the
 * button's integer tag and the row position to the registered OnRightMenuListener. Swipe callbacks
 * keep isOpen and the last opened SwipeLayout, which closeMenu uses.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.bean.SmartAppliance;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import syretro.delan.app.com.widget.swip.SimpleSwipeListener;
import syretro.delan.app.com.widget.swip.SwipeLayout;

public class DeviceManageAdapter extends BaseSwipeAdapter {
    private ArrayList<SmartAppliance> list;
    private OnRightMenuListener onRightMenuListener;
    /**
     * Set true by a row's onOpen and false by its onClose; setOpen lets callers override it.
     */
    private boolean isOpen = false;
    /**
     * The row that last reported opening; it is null until some row opens, and it still points at
     * that row after the row closes.
     */
    private SwipeLayout swipeLayout;
    private Context context;

    public DeviceManageAdapter(Context context, ArrayList<SmartAppliance> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SmartAppliance getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Swaps in the given list by reference, not a copy, then redraws, so later changes to that
     * list show on the next redraw.
     */
    public void notify(ArrayList<SmartAppliance> devLst) {
        list = devLst;
        notifyDataSetChanged();
    }

    public ArrayList<SmartAppliance> getData() {
        return list;
    }

    public void setOnRightMenuListener(OnRightMenuListener onRightMenuListener) {
        this.onRightMenuListener = onRightMenuListener;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * A row must have opened at least once first, because swipeLayout is assigned only in onOpen.
     */
    public void closeMenu() {
        swipeLayout.close();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Every row uses the same SwipeLayout id from the item layout.
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, View view, ViewGroup viewGroup) {

        // A recycled view already carries its ViewHolder tag, so only a freshly inflated view
        // needs one built.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_device_manager_list, viewGroup,
                    false);
            // the holder attaches itself to the view as its tag
            new ViewHolder(view);
        }
        return view;
    }

    @Override
    public void fillValues(final int position,final View convertView) {
        SmartAppliance smartAppliance = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        try {
            // Device names are stored URL-encoded, so '+' becomes a space and %XX escapes become
            // UTF-8 characters; if decoding throws, setText is skipped and the label keeps its
            // previous text.
            holder.name_text.setText(URLDecoder.decode(smartAppliance.devName,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        holder.modify_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.close();

                if (onRightMenuListener != null) {
                    // The action code is the button's view tag parsed as an integer, so the tag
                    // must hold a numeric string; position is the row index captured when this row
                    // was bound.
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.modify_layout.getTag().toString()), position);
                }
            }
        });
        holder.delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.close();

                if (onRightMenuListener != null) {
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.delete_layout.getTag().toString()), position);
                }
            }
        });

        //判断菜单的开关状态
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            // Remembers the opened row so that closeMenu can close it later.
            @Override
            public void onOpen(SwipeLayout layout) {
                isOpen = true;
                swipeLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                isOpen = false;
            }
        });
    }

    public interface OnRightMenuListener {
        public void onRightMenuListener(int action, int position);
    }

    /**
     * Looks up the row's child views once per inflated view and registers itself as the view's tag
     * in its constructor.
     */
    final class ViewHolder {
        public ImageView icon_img;
        public ImageView modify_img;
        public ImageView delete_img;
        public TextView name_text;
        public SwipeLayout swipe;
        public RelativeLayout modify_layout;
        public RelativeLayout delete_layout;

        public ViewHolder(View view) {
            icon_img = (ImageView) view.findViewById(R.id.icon_img);
            name_text = (TextView) view.findViewById(R.id.name_text);
            swipe = (SwipeLayout) view.findViewById(R.id.swipe);
            modify_layout = (RelativeLayout) view.findViewById(R.id.modify_layout);
            delete_layout = (RelativeLayout) view.findViewById(R.id.delete_layout);
            view.setTag(this);
        }
    }
}
