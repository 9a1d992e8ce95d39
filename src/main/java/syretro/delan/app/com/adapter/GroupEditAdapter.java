/*
 * Lists groups for editing; each row has a delete icon that slides the row open to show a
 * confirm-delete button. The adapter keeps its own copy of the groups, which notify refills. Rows
 * cannot be swiped by hand while closed: the delete icon opens them in code, and swiping is
 * enabled only while a row is open. Confirming a delete casts the Context to OnDeleteListener and
 * passes the group's id, so the hosting Context must implement that interface.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;

import syretro.delan.app.com.ui.groupManagement.GroupSimpleBean;
import syretro.delan.app.com.widget.swip.SimpleSwipeListener;
import syretro.delan.app.com.widget.swip.SwipeLayout;

public class GroupEditAdapter extends BaseSwipeAdapter {
    public interface OnDeleteListener {
        void onDelete(int pos);
    }

    private ArrayList<GroupSimpleBean> list;
    private boolean isOpen = false;
    private Context context;
    private SwipeLayout swipeLayout;

    public GroupEditAdapter(Context context, ArrayList<GroupSimpleBean> ls) {
        this.context = context;
        // Copies the caller's groups, so later changes to the caller's list have no effect until
        // notify is called.
        list = new ArrayList<GroupSimpleBean>();
        list.addAll(ls);
    }


    @Override
    public int getCount() {
        // Reports one row fewer than the stored groups: with 4 groups, positions 0 to 2 are shown
        // and the last group gets no row.
        return list.size()-1;
    }

    @Override
    public GroupSimpleBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears and refills the internal copy in place, so a list obtained earlier from getData sees
     * the new contents.
     */
    public void notify(ArrayList<GroupSimpleBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the internal copy itself, so edits to it change what the adapter holds.
     */
    public ArrayList<GroupSimpleBean> getData() {
        return list;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * Guarded by isOpen, so it does nothing when no row is open; swipeLayout is set on the first
     * onOpen.
     */
    public void closeMenu() {
        if (isOpen) {
            swipeLayout.close();
        }
    }


    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_edit, parent,
                    false);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        return convertView;
    }

    @Override
    public void fillValues(int position, final View convertView) {

        final GroupSimpleBean item = getItem(position);
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.txtName.setText(item.getGrpName());
        // Tapping the delete icon opens the row programmatically, which works even though manual
        // swiping is turned off.
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.swipe.open();
            }
        });

        // Each bind starts the row with swiping disabled; onOpen and onClose then turn it on and
        // off.
        holder.swipe.setSwipeEnabled(false);

        //判断菜单的开关状态
        holder.swipe.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                isOpen = true;
                holder.swipe.setSwipeEnabled(true);
                swipeLayout = layout;
            }

            @Override
            public void onClose(SwipeLayout layout) {
                holder.swipe.setSwipeEnabled(false);
                isOpen = false;
            }
        });

        // Passes getGrpId to onDelete, not the row position; the cast throws ClassCastException if
        // the Context does not implement OnDeleteListener.
        holder.txtCommitDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnDeleteListener)context).onDelete(item.getGrpId());
            }
        });
        // Each bind asks mItemManger, inherited from BaseSwipeAdapter, to close the item at
        // position 0, whichever row is being bound.
        mItemManger.closeItem(0);

    }

    final class ViewHolder {
        SwipeLayout swipe;

        ImageView btnDelete;

        TextView txtName;
        TextView txtCommitDelete;

        public ViewHolder(View v) {
            swipe = (SwipeLayout) v.findViewById(R.id.swipe);
            btnDelete = (ImageView) v.findViewById(R.id.btn_delete_edit);
            txtName = (TextView) v.findViewById(R.id.txt_group_name);
            txtCommitDelete = (TextView) v.findViewById(R.id.txt_commit_delete_edit);
            v.setTag(this);
        }
    }
}
