/*
 * Shows a city list split into sections by first pinyin letter and implements SectionIndexer for
 * fast scrolling. setList builds the parallel arrays sections and sectionPositions from the
 * current list; getView, getSections and the two lookups read only those arrays, so they are
 * rebuilt on every list change through the constructor or updateListView.
 */
package syretro.delan.app.com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.delan.app.syretro.R;

import java.util.ArrayList;

import brirerel.util.SortModel;

/**
 * 按拼音排序的城市列表，按拼音首字母分段. getSections returns the initials present in the list,
 * in list order, as a String[]; a row that starts a section shows its letter above the name.
 * Names whose pinyin does not start with a letter go under "#".
 */
public class IndexableAdapter extends MyBaseAdapter<SortModel> implements SectionIndexer {

    private String[] sections;
    // 每段第一行的位置
    private int[] sectionPositions;

    public IndexableAdapter(Context context, ArrayList<SortModel> list) {
        // setList then puts this list, or an empty one for null, into mListData and builds the
        // section arrays.
        super(context, list);
        setList(list);
    }

    /**
     * 换成过滤后的列表并刷新
     */
    public void updateListView(ArrayList<SortModel> list) {
        setList(list);
        notifyDataSetChanged();
    }

    private void setList(ArrayList<SortModel> list) {
        this.mListData = list != null ? list : new ArrayList<SortModel>();
        ArrayList<String> letters = new ArrayList<String>();
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < this.mListData.size(); i++) {
            String letter = initialOf(this.mListData.get(i));
            // A section starts only where the letter differs from the previous row's, so an
            // unsorted list can repeat a letter: initials A, A, B, A give sections [A, B, A] at
            // positions [0, 2, 3].
            if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(letter)) {
                letters.add(letter);
                positions.add(i);
            }
        }
        sections = letters.toArray(new String[letters.size()]);
        sectionPositions = new int[positions.size()];
        for (int i = 0; i < sectionPositions.length; i++) {
            sectionPositions[i] = positions.get(i);
        }
    }

    // 拼音首字母（大写），不是字母的归到 "#"
    private static String initialOf(SortModel model) {
        String pinyin = model.pinyin;
        if (pinyin == null || pinyin.length() == 0) {
            // With no pinyin the name is used, so a Chinese name such as 北京 falls under # because
            // its first character is not A to Z.
            pinyin = model.name;
        }
        if (pinyin != null && pinyin.length() > 0) {
            // Lower-case pinyin counts too: "beijing" gives "B".
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_indexable_city, parent, false);
            holder = new ViewHolder();
            holder.letterText = (TextView) convertView.findViewById(R.id.index_letter_text);
            holder.nameText = (TextView) convertView.findViewById(R.id.index_name_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getSectionForPosition returns 0 even when there are no sections, which is why the check
        // below also tests the array length.
        int section = getSectionForPosition(position);
        // 每段第一行显示字母
        if (section < sectionPositions.length && sectionPositions[section] == position) {
            holder.letterText.setVisibility(View.VISIBLE);
            holder.letterText.setText(sections[section]);
        } else {
            // Hidden on other rows, which also clears a letter left on a recycled row.
            holder.letterText.setVisibility(View.GONE);
        }
        holder.nameText.setText(getItem(position).name);
        return convertView;
    }

    @Override
    public String[] getSections() {
        return sections;
    }

    /**
     * First row of the section; an index past the end gives the last section's first row.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionPositions.length == 0) {
            // With no sections every index maps to row 0.
            return 0;
        }
        // A negative index is clamped to the first section.
        if (sectionIndex < 0) {
            sectionIndex = 0;
        } else if (sectionIndex >= sectionPositions.length) {
            sectionIndex = sectionPositions.length - 1;
        }
        return sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Linear scan for the last section whose first row is at or before position: with starts
        // [0, 2, 3], position 2 gives 1 and position 9 gives 2.
        int section = 0;
        for (int i = 0; i < sectionPositions.length; i++) {
            if (sectionPositions[i] <= position) {
                section = i;
            } else {
                // Starts only increase, so the first start past position ends the scan.
                break;
            }
        }
        return section;
    }

    static class ViewHolder {
        TextView letterText;
        TextView nameText;
    }
}
