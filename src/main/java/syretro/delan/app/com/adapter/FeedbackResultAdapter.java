/*
 * Shows feedback entries from FeedbackResultBean: the content, a status string chosen from the
 * state field, and the reply time when there is one. The list can be swapped or emptied, and rows
 * reuse a ViewHolder kept in the view tag.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.bean.FeedbackResultBean;

/**
 * 我的反馈列表：内容、处理状态、回复时间
 */
public class FeedbackResultAdapter extends MyBaseAdapter<FeedbackResultBean> {

    public FeedbackResultAdapter(Context context, ArrayList<FeedbackResultBean> list) {
        super(context, list != null ? list : new ArrayList<FeedbackResultBean>());
    }

    /**
     * 显示这个列表并刷新
     */
    public void setResultList(List<FeedbackResultBean> list) {
        // Kept by reference, so a later clearList empties this same list object.
        this.mListData = list != null ? list : new ArrayList<FeedbackResultBean>();
        notifyDataSetChanged();
    }

    /**
     * 清空并刷新
     */
    public void clearList() {
        // Clears the list object in place, so a list the caller passed in is emptied as well.
        mListData.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_feedback_result, parent, false);
            holder = new ViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.feedback_content_text);
            holder.stateText = (TextView) convertView.findViewById(R.id.feedback_state_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.feedback_time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FeedbackResultBean bean = getItem(position);
        holder.contentText.setText(bean.getContent());
        // state 为 1 表示已处理
        if (bean.getState() == 1) {
            holder.stateText.setText(R.string.issue_deal_complete);
        } else {
            // Any other state, such as 0 or 2, shows the in-processing text.
            holder.stateText.setText(R.string.issue_deal_in_the_processing);
        }
        // A null or empty reply time hides the view; the else branch makes it visible again
        // because a recycled row may have been hidden.
        if (TextUtils.isEmpty(bean.getReply_time())) {
            holder.timeText.setVisibility(View.GONE);
        } else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(bean.getReply_time());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView contentText;
        TextView stateText;
        TextView timeText;
    }
}
