/*
 * Shows HelpItemBean rows from item_news_information, building on MyBaseAdapter for count and item
 * lookup. Each getView fills title, summary and creation time from the bean. The picture either
 * goes to the shared ImageLoader instance or falls back to the image_loading placeholder. The
 * holder pattern means every bound row must overwrite all four views, or a recycled row keeps the
 * previous row's content.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import syretro.delan.app.com.bean.HelpItemBean;

/**
 * 服务页的资讯列表：图片、标题、摘要、时间. Images go through Universal-Image-Loader once it is
 * initialised; until then, and for rows without an image, the placeholder is shown.
 */
public class NewsInformationAdapter extends MyBaseAdapter<HelpItemBean> {

    public NewsInformationAdapter(Context context, List<HelpItemBean> list) {
        // Null becomes an empty list here because MyBaseAdapter.getItem reads mListData without a
        // null check.
        super(context, list != null ? list : new ArrayList<HelpItemBean>());
    }

    /**
     * 换成这个列表；刷新由调用方负责
     */
    public void setList(List<HelpItemBean> list) {
        // Replacing the reference detaches the adapter from the old list, so later edits to that
        // list no longer show.
        this.mListData = list != null ? list : new ArrayList<HelpItemBean>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_news_information, parent, false);
            holder = new ViewHolder();
            holder.newsImg = (ImageView) convertView.findViewById(R.id.news_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.news_title_text);
            holder.summaryText = (TextView) convertView.findViewById(R.id.news_summary_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.news_time_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HelpItemBean bean = getItem(position);
        holder.titleText.setText(bean.getTitle());
        holder.summaryText.setText(bean.getSummary());
        holder.timeText.setText(bean.getCreate_time());

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Both conditions must hold to load. For example, an empty imgUrl on a recycled row, or
        // any URL before the loader is initialised, takes the else branch.
        if (!TextUtils.isEmpty(bean.getImgUrl()) && imageLoader.isInited()) {
            imageLoader.displayImage(bean.getImgUrl(), holder.newsImg);
        } else {
            if (imageLoader.isInited()) {
                // 取消这一行之前的加载，免得旧图片显示到复用的行上
                imageLoader.cancelDisplayTask(holder.newsImg);
            }
            // The placeholder is set on every branch that does not load, so a reused row never
            // keeps the last row's picture.
            holder.newsImg.setImageResource(R.mipmap.image_loading);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView newsImg;
        TextView titleText;
        TextView summaryText;
        TextView timeText;
    }
}
