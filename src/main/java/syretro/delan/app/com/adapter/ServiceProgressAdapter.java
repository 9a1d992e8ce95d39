/*
 * Shows service orders as progress rows whose background, text colours, divider colours and status
 * text follow each order's numeric state code. The adapter holds a shallow copy of the list passed
 * to its constructor or to refresh, and clearList empties only that copy. getView reuses each
 * row's ViewHolder tag. initializeViews normalises the bean's code, picks the style for codes 0 to
 * 8, then sets the category icon.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.bean.ProgressBean;

public class ServiceProgressAdapter extends BaseAdapter {
    private Context context;
    private List<ProgressBean> list = new ArrayList<ProgressBean>();

    private LayoutInflater layoutInflater;

    public ServiceProgressAdapter(Context context, ArrayList<ProgressBean> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // ArrayList.clone copies the list but not the beans, so beans changed here, such as their
        // code, are the caller's objects too.
        this.list = (List<ProgressBean>) list.clone();
    }

    /**
     * A null argument is ignored and the current rows stay.
     */
    public void refresh(ArrayList<ProgressBean> list) {
        if (list != null) {
            this.list = (List<ProgressBean>) list.clone();
            notifyDataSetChanged();
        }
    }

    /**
     * Clears only the adapter's copy, so the list passed to the constructor or to refresh keeps
     * its items.
     */
    public void clearList() {
        if (list != null) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProgressBean getItem(int position) {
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
            convertView = layoutInflater.inflate(R.layout.item_progress, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        initializeViews(position, (ViewHolder) convertView.getTag());
        return convertView;
    }

    private void initializeViews(int position, ViewHolder holder) {
        //初始化View
        ProgressBean bean = getItem(position);
        // The code is forced to "0" when it is null or not an integer, e.g. "abc" or "2.5". This
        // writes back into the bean and guarantees that the parse in the switch below cannot
        // throw.
        if (bean.getCode() == null)
            bean.setCode("0");
        try {
            Integer.parseInt(bean.getCode());
        } catch (Exception e) {
            bean.setCode("0");
        }

        String textState = bean.getText();
        //显示code对应的drawable
        Drawable drawableSn;
        // sn holds the drawable resource id that is actually applied as the row background.
        int sn;
        //显示text对应的颜色
        int textColor;
        // Code 0 and any code outside 0 to 8, e.g. 12 or -1, get the waiting-to-accept style and
        // replace the bean's text with a fixed status string; codes 1 to 8 keep the bean's own
        // text.
        switch (Integer.parseInt(bean.getCode())) {
            case 0:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_waiting_accept);
                sn = R.drawable.bg_progress_rl_waiting_accept;
                textColor = context.getResources().getColor(R.color.progress_waiting_accept);
                textState = "提交成功";
                break;
            case 1:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_accept);
                sn = R.drawable.bg_progress_rl_accept;
                textColor = context.getResources().getColor(R.color.progress_accept);
                break;
            case 2:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_send);
                sn = R.drawable.bg_progress_rl_send;
                textColor = context.getResources().getColor(R.color.progress_send);
                break;
            case 3:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_working);
                sn = R.drawable.bg_progress_rl_working;
                textColor = context.getResources().getColor(R.color.progress_working);
                break;
            case 4:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_hang_up);
                sn = R.drawable.bg_progress_rl_hang_up;
                textColor = context.getResources().getColor(R.color.progress_hang_up);
                break;
            case 5:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_work_success);
                sn = R.drawable.bg_progress_rl_work_success;
                textColor = context.getResources().getColor(R.color.progress_work_success);
                break;
            case 6:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_work_closed);
                sn = R.drawable.bg_progress_rl_work_closed;
                textColor = context.getResources().getColor(R.color.progress_closed);
                break;
            case 7:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_refused);
                sn = R.drawable.bg_progress_rl_refused;
                textColor = context.getResources().getColor(R.color.progress_refused);
                break;
            case 8:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_work_accepted);
                sn = R.drawable.bg_progress_rl_work_accepted;
                textColor = context.getResources().getColor(R.color.progress_work_accepted);
                break;
            default:
                drawableSn = context.getResources().getDrawable(R.drawable.bg_progress_rl_waiting_accept);
                sn = R.drawable.bg_progress_rl_waiting_accept;
                textColor = context.getResources().getColor(R.color.progress_waiting_accept);
                textState = "提交成功";
                break;
        }

        // The chosen colour goes to both order-number labels, the status text and both divider
        // lines.
        holder.layoutSn.setBackgroundResource(sn);
        holder.textSn.setText(bean.getSN1());
        holder.textCnOrderNum.setTextColor(textColor);
        holder.textOrderNum.setTextColor(textColor);
        holder.textOrderNum.setText(bean.getOrderNo());
        holder.textState.setText(textState);
        holder.textState.setTextColor(textColor);
        holder.line1.setBackgroundColor(textColor);
        holder.line2.setBackgroundColor(textColor);

        // Only categories 1, 2 and 3 set an icon; any other value leaves the ImageView as it was
        // after its last bind.
        switch (bean.getCategory()) {
            case 1:
                holder.imgCategory.setImageResource(R.mipmap.anzhuang);
                break;
            case 2:
                holder.imgCategory.setImageResource(R.mipmap.guzhang);
                break;
            case 3:
                holder.imgCategory.setImageResource(R.mipmap.baoyang);
                break;
            default:
                break;
        }
    }


    /**
     * Caches the row's child views, looked up once per inflated view.
     */
    protected class ViewHolder {
        private ViewGroup layoutSn;
        private TextView textSn;
        private TextView textCnOrderNum;
        private TextView textOrderNum;
        private TextView textState;
        private View line1;
        private View line2;
        private ImageView imgCategory;

        public ViewHolder(View view) {
            layoutSn = (ViewGroup) view.findViewById(R.id.layout_sn);
            textSn = (TextView) view.findViewById(R.id.text_sn);

            textCnOrderNum = (TextView) view.findViewById(R.id.text_cn_order_num);
            textOrderNum = (TextView) view.findViewById(R.id.text_order_num);
            textState = (TextView) view.findViewById(R.id.text_state);
            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);
            imgCategory = (ImageView) view.findViewById(R.id.img_category);

        }
    }
}
