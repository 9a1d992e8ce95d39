/*
 * Lists plugin names in swipeable rows whose hidden delete button reports to OnRightMenuListener,
 * using BaseSwipeAdapter's split between generateView and fillValues. A row also shows an update
 * label when the entry at the same index in Common.plugUpDateBeans says an update is due, so that
 * shared list must stay in the same order as this adapter's names. Swipe callbacks record isOpen
 * and the last opened SwipeLayout, which closeMenu uses.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;

import syretro.delan.app.com.config.Common;
import syretro.delan.app.com.widget.swip.SimpleSwipeListener;
import syretro.delan.app.com.widget.swip.SwipeLayout;

public class PluginAdapter extends BaseSwipeAdapter {
    private ArrayList<String> list;
    private OnRightMenuListener onRightMenuListener;
    private boolean isOpen = false;
    private SwipeLayout swipeLayout;
    private Context context;

    public PluginAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Takes the caller's list by reference and redraws.
     */
    public void notify(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ArrayList<String> getData() {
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
     * A row must have opened first, because swipeLayout stays null until the first onOpen.
     */
    public void closeMenu() {
        swipeLayout.close();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int i, View view, ViewGroup viewGroup) {

        // A recycled view already carries its ViewHolder tag, so only a new view needs one.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_plugin_list, viewGroup,
                    false);
            // the holder attaches itself to the view as its tag
            new ViewHolder(view);
        }
        return view;
    }

    @Override
    public void fillValues(final int position,final View view) {
        String pluginName = getItem(position);
        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.name_text.setText(pluginName);
        // Both branches set the visibility, so a recycled row never keeps the previous plugin's
        // label state.
        if(shouldUpdate(position)) {
            holder.update_text.setVisibility(View.VISIBLE);
        } else {
            holder.update_text.setVisibility(View.GONE);
        }
        holder.delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.close();
                if (onRightMenuListener != null) {
                    // Sends the delete button's tag, parsed as an integer, as the action along
                    // with the row position; a non-numeric tag makes parseInt throw.
                    onRightMenuListener.onRightMenuListener(Integer.parseInt(holder.delete_layout.getTag().toString()), position);
                }
            }
        });
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Remembers the opened row so that closeMenu can close it.
                isOpen = true;
                swipeLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                isOpen = false;
            }
        });

    }

    /**
     * Matches by index only. With 3 entries in Common.plugUpDateBeans, position 2 reads the third
     * entry and position 5 returns false; a null list also gives false.
     */
    public boolean shouldUpdate(int position) {
        if(Common.plugUpDateBeans != null && Common.plugUpDateBeans.size() > position) {
            return Common.plugUpDateBeans.get(position).isShouldUpdate();
        }
        return false;
    }
    public interface OnRightMenuListener {
        public void onRightMenuListener(int action, int position);
    }

    final class ViewHolder {
        public TextView update_text;
        public TextView name_text;
        public SwipeLayout swipe;
        public RelativeLayout delete_layout;

        public ViewHolder(View view) {
            name_text = (TextView) view.findViewById(R.id.name_text);
            update_text = (TextView) view.findViewById(R.id.update_plug_tv);
            swipe = (SwipeLayout) view.findViewById(R.id.swipe);
            delete_layout = (RelativeLayout) view.findViewById(R.id.delete_layout);
            view.setTag(this);
        }
    }
}
