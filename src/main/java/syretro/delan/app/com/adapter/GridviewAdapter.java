/*
 * Shows a grid of city names from SortModel items, storing the TextView itself as the cell's tag
 * in place of a holder.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;

import brirerel.util.SortModel;

/**
 * 热门城市网格. The item whose selected flag is set is drawn highlighted.
 */
public class GridviewAdapter extends MyBaseAdapter<SortModel> {

    public GridviewAdapter(Context context, ArrayList<SortModel> list) {
        super(context, list != null ? list : new ArrayList<SortModel>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameText;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_gridview_city, parent, false);
            nameText = (TextView) convertView.findViewById(R.id.grid_city_text);
            // Tagging the TextView directly lets later binds skip findViewById.
            convertView.setTag(nameText);
        } else {
            nameText = (TextView) convertView.getTag();
        }
        SortModel model = getItem(position);
        nameText.setText(model.name);
        // 选中的城市高亮
        nameText.setSelected(model.selected);
        return convertView;
    }
}
