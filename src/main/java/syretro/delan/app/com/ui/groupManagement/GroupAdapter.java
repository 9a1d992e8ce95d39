/*
 * Shows device groups as one flat list of header rows and device rows, and edits the group data
 * kept statically in GroupAPI. getView picks a layout by row type. A header row shows its group's
 * device count and, when expanded, an add control that pulls a device out of the last group. The
 * last group is where removed devices go and where added devices come from. Every edit changes
 * GroupAPI.groupSimpleBeans first, then replaces the rows from GroupAPI.getData(), sets the
 * changed flag and calls notifyDataSetChanged.
 */
package syretro.delan.app.com.ui.groupManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.base.BaseActivity;
import syretro.delan.app.com.utils.DialogUtils;
import syretro.delan.app.com.widget.swip.SimpleSwipeListener;
import syretro.delan.app.com.widget.swip.SwipeAdapterInterface;
import syretro.delan.app.com.widget.swip.SwipeItemMangerImpl;
import syretro.delan.app.com.widget.swip.SwipeItemMangerInterface;
import syretro.delan.app.com.widget.swip.SwipeLayout;

public class GroupAdapter extends BaseAdapter implements SwipeItemMangerInterface, SwipeAdapterInterface {

    /**
     * Rows in display order. A row's sectionPosition indexes GroupAPI.groupSimpleBeans, and an
     * item row's listPosition indexes that group's device lists.
     */
    private ArrayList<GroupBean> list;
    private Context context;
    /**
     * Set by every edit made through this adapter; the activity reads it on leaving to decide
     * whether to ask about saving.
     */
    private boolean isChanged;
    private boolean isShown;
    private GroupAPI groupAPI;

    public GroupAdapter(Context context, ArrayList<GroupBean> list) {
        super();
        this.setList(list);
        this.context = context;
        this.isChanged = false;
        // The cast requires the context to be a BaseActivity; any other Context throws
        // ClassCastException here.
        this.groupAPI = new GroupAPI((BaseActivity)context);

    }

    public ArrayList<GroupBean> getList() {
        return list;
    }

    /**
     * Keeps a shallow copy, so later changes to the caller's ArrayList leave the rows alone; null
     * gives an empty list and getCount returns 0.
     */
    public void setList(ArrayList<GroupBean> list) {
        if (list != null) {
            this.list = (ArrayList<GroupBean>) list.clone();
        } else {
            this.list = new ArrayList<GroupBean>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public GroupBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids shift whenever a row is removed or inserted
        // above.
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup viewGroup) {

        GroupBean bean = getItem(position);
        View v = null;
        // A recycled view always matches the row type, because getItemViewType returns the bean
        // type and getViewTypeCount reports two; that is what makes the ViewHolder casts in both
        // builders hold.
        if (bean.type == GroupBean.SECTION) {
            v = this.getSection(position, converView, viewGroup);
        } else {
            v = this.getGroupItem(position, converView, viewGroup);
        }
        return v;
    }

    /**
     * Kept in each row view's tag. Header rows and device rows each fill only their own fields,
     * and the rest stay null.
     */
    class ViewHolder {
        TextView txtSectionTitle;
        TextView txtSectionNum;
        TextView txtItemName;
        TextView txtDelete;
        ImageView btnDelete;
        ImageView rightIV;
        SwipeLayout swipeLayout;
        ViewGroup layoutAdd;
        ViewGroup rootLayout;
    }


    /**
     * Swipe layout of the most recently opened device row, which closeMenu closes.
     */
    private SwipeLayout swipeLayout;

    private View getGroupItem(final int position, View converView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = LayoutInflater.from(context).inflate(
                    R.layout.item_group_item, null);
            viewHolder.txtItemName = (TextView) converView.findViewById(R.id.item_name);
            viewHolder.btnDelete = (ImageView) converView.findViewById(R.id.btn_delete);
            viewHolder.swipeLayout = (SwipeLayout) converView.findViewById(R.id.swipe);
            viewHolder.txtDelete = (TextView) converView.findViewById(R.id.txt_commit_delete);
            converView.setTag(viewHolder);
            // The swipe manager has to see every bind: initialize for a new view, and
            // updateConvertView when a view is reused for another position.
            mItemManger.initialize(converView, position);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
            mItemManger.updateConvertView(converView, position);
        }

        final GroupBean bean = getItem(position);

        try {
            // Item text is URL-decoded for display, for example "a%20b" shows as "a b". If
            // decoding throws, the view keeps the text from the row it last showed.
            viewHolder.txtItemName.setText(URLDecoder.decode(bean.text, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Devices in the last group get an add icon and no swipe, and their button opens a group
        // picker instead of the delete menu.
        if (bean.sectionPosition == GroupAPI.groupSimpleBeans.size() - 1) {

            viewHolder.btnDelete.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_add));

            viewHolder.swipeLayout.setSwipeEnabled(false);

            if (GroupAPI.isShown.get(bean.sectionPosition) && bean.sectionPosition != GroupAPI.groupSimpleBeans.size() - 1) {
                viewHolder.rightIV.setImageResource(R.mipmap.date_arrow_3);
                viewHolder.layoutAdd.setVisibility(View.VISIBLE);
            }


            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The wheel lists GroupAPI.getGroupName(), and the chosen string is parsed as
                    // an index into groupSimpleBeans. Choosing "1" appends the device to group 1,
                    // then remove drops it from the last group.
                    DialogUtils.showOneWheelDialog((BaseActivity)context , GroupAPI.getGroupName().toArray(new String[0]), new DialogUtils.DialogCallBack<String>() {
                        @Override
                        public void onPositiveButton(String s) {
                            super.onPositiveButton(s);
                            GroupAPI.groupSimpleBeans.get(Integer.parseInt(s)).addItem(bean.sn, bean.text, bean.parSn);
                            remove(position);
                        }

                        @Override
                        public void onNegativeButton(Object o) {
                            super.onNegativeButton(o);
                        }
                    });
                }
            });

        } else {
            viewHolder.btnDelete.setImageDrawable(context.getResources().getDrawable(R.mipmap.btn_delete));
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.swipeLayout.open();
                }
            });

            // Swiping starts disabled, so the menu opens only through the button. onOpen enables
            // swiping so the open row can be swiped shut, and onClose disables it again.
            viewHolder.swipeLayout.setSwipeEnabled(false);

            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    isOpen = true;
                    viewHolder.swipeLayout.setSwipeEnabled(true);
                    swipeLayout = layout;
                }

                @Override
                public void onClose(SwipeLayout layout) {
                    viewHolder.swipeLayout.setSwipeEnabled(false);
                    isOpen = false;
                }
            });

            viewHolder.txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The open menu is closed before the rows are rebuilt. The device is then
                    // appended to the last group and removed from its current one.
                    closeMenu();
                    GroupAPI.groupSimpleBeans.get(GroupAPI.groupSimpleBeans.size() - 1).addItem(bean.sn, bean.text, bean.parSn);
                    remove(position);
                }
            });
        }


        return converView;
    }

    private View getSection(final int position, View converView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (converView == null) {
            viewHolder = new ViewHolder();
            converView = LayoutInflater.from(context).inflate(
                    R.layout.item_group_section, null);
            viewHolder.txtSectionTitle = (TextView) converView.findViewById(R.id.section_title);
            viewHolder.rightIV = (ImageView) converView.findViewById(R.id.item_group_right);
            viewHolder.txtSectionNum = (TextView) converView.findViewById(R.id.section_number);
            viewHolder.layoutAdd = (ViewGroup) converView.findViewById(R.id.layout_add);
            viewHolder.rootLayout = (RelativeLayout) converView.findViewById(R.id.root_layout_section);
            converView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) converView.getTag();
        }
        final GroupBean bean = this.getItem(position);
        viewHolder.txtSectionTitle.setText(bean.text);
        // The number shown is the size of that group's serial list.
        viewHolder.txtSectionNum.setText("" + GroupAPI.groupSimpleBeans.get(bean.sectionPosition).getDevSN().size());
        // Expanded headers get the open arrow and the add control, except the last group's header,
        // which never offers adding since devices are drawn from it.
        if (GroupAPI.isShown.get(bean.sectionPosition) && bean.sectionPosition != GroupAPI.groupSimpleBeans.size() - 1) {
            viewHolder.rightIV.setImageResource(R.mipmap.date_arrow_3);
            viewHolder.layoutAdd.setVisibility(View.VISIBLE);
            viewHolder.layoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty last group leaves nothing to pick, so a short toast is shown
                    // instead of the wheel.
                    if (GroupAPI.groupSimpleBeans.get(GroupAPI.groupSimpleBeans.size() - 1).getDevSN().size() == 0) {
                        ToastUtil.showShort(context, "没有未分组的设备");
                    } else {
                        DialogUtils.showOneWheelDialog((BaseActivity)context, GroupAPI.groupSimpleBeans.get(GroupAPI.groupSimpleBeans.size() - 1).getDevName().toArray(new String[0]), new DialogUtils.DialogCallBack<String>() {
                            @Override
                            public void onPositiveButton(String s) {
                                super.onPositiveButton(s);
                                // The picked index s selects a device in the last group. Its
                                // serial, name and parent serial are copied into this header's
                                // group before that same index is removed, so the parallel lists
                                // stay aligned; picking 2 moves the third device.
                                GroupAPI.groupSimpleBeans.get(bean.sectionPosition).addItem(
                                        GroupAPI.groupSimpleBeans.get(GroupAPI.groupSimpleBeans.size() - 1).getItemSn(Integer.parseInt(s)),
                                        GroupAPI.groupSimpleBeans.get(GroupAPI.groupSimpleBeans.size() - 1).getItemName(Integer.parseInt(s)),
                                        GroupAPI.groupSimpleBeans.get(GroupAPI.groupSimpleBeans.size() - 1).getItemparSn(Integer.parseInt(s)));
                                GroupAPI.groupSimpleBeans.get(GroupAPI.groupSimpleBeans.size() - 1).remove(Integer.parseInt(s));

                                // Rows are replaced directly rather than through setList, so no
                                // copy is made.
                                list = GroupAPI.getData();
                                isChanged = true;
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onNegativeButton(Object o) {
                                super.onNegativeButton(o);
                            }
                        });
                    }
                }
            });
        } else {
            // Collapsed headers, and the last group's header, hide the add control; here the arrow
            // only reflects the expanded flag.
            viewHolder.layoutAdd.setVisibility(View.GONE);
            if (GroupAPI.isShown.get(bean.sectionPosition)) {
                viewHolder.rightIV.setImageResource(R.mipmap.date_arrow_3);
            } else {
                viewHolder.rightIV.setImageResource(R.mipmap.date_arrow_2);
            }
        }
        return converView;
    }


    public void remove(int position) {
        // Deletes the device at the row's listPosition from its group. The rows are then rebuilt,
        // so rows after it get new positions and listPositions.
        GroupAPI.groupSimpleBeans.get(list.get(position).sectionPosition).remove(list.get(position).listPosition);
        list = GroupAPI.getData();
        isChanged = true;
        this.notifyDataSetChanged();
    }

    /**
     * The position must be at least 1 because the row above is read. The device joins the row
     * above's group: appended when at the end or just above a header, otherwise inserted at the
     * lower row's listPosition. With rows [A, a0, a1, B, b0], position 2 inserts into A at index
     * 1, before a1, and position 3 appends to A.
     */
    public void insert(GroupBean item, int position) {
        if (position == this.list.size()) {
            GroupAPI.groupSimpleBeans.get(list.get(position - 1).sectionPosition).addItem(item.sn, item.text, item.parSn);
        } else {
            if (list.get(position - 1).sectionPosition == list.get(position).sectionPosition) {
                GroupAPI.groupSimpleBeans.get(list.get(position - 1).sectionPosition).addItem(item.sn, item.text, item.parSn, list.get(position).listPosition);
            } else {
                GroupAPI.groupSimpleBeans.get(list.get(position - 1).sectionPosition).addItem(item.sn, item.text, item.parSn);
            }
        }
        list = GroupAPI.getData();
        isChanged = true;
        this.notifyDataSetChanged();
    }

    public boolean isChanged() {
        return this.isChanged;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching the ITEM (0) and SECTION (1) values that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return this.getItem(position).type;
    }


    /**
     * Unlike remove and insert, this goes through setList, so the given list is copied and
     * isChanged keeps its value.
     */
    public void refresh(ArrayList<GroupBean> arr) {
        this.setList(arr);
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    /**
     * Set up with the field initializers, before the constructor body runs, so it already exists
     * at the first getView; the swipe methods below only delegate to it.
     */
    private SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    @Override
    public void openItem(int position) {
        mItemManger.openItem(position);
    }

    @Override
    public void closeItem(int position) {
        mItemManger.closeItem(position);
    }

    @Override
    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }

    @Override
    public List<Integer> getOpenItems() {
        return mItemManger.getOpenItems();
    }

    @Override
    public List<SwipeLayout> getOpenLayouts() {
        return mItemManger.getOpenLayouts();
    }

    @Override
    public void removeShownLayouts(SwipeLayout layout) {
        mItemManger.removeShownLayouts(layout);
    }

    @Override
    public boolean isOpen(int position) {
        return mItemManger.isOpen(position);
    }

    @Override
    public SwipeItemMangerImpl.Mode getMode() {
        return mItemManger.getMode();
    }

    @Override
    public void setMode(SwipeItemMangerImpl.Mode mode) {
        mItemManger.setMode(mode);
    }

    private boolean isOpen=false;

    public void closeMenu(){
        // Acts only while a menu is open, and only on the layout that onOpen recorded last.
        if(isOpen){
            swipeLayout.close(false);
        }
    }
}
