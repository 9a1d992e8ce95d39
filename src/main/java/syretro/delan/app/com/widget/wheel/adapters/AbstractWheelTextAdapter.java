/*
 * Builds wheel item views as single-line, centred TextViews whose text comes from a subclass's
 * getItemText, with the item count also given by the subclass. A TextView passed in for reuse
 * keeps its look and only gets new text; otherwise a new one is made with a fixed colour, text
 * size and padding. Observers are only kept in a list here.
 */
package syretro.delan.app.com.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮适配器基类：每一项是一个居中的 TextView，文字由子类的 getItemText 给出
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 8;

    private final Context context;
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 第 index 项的文字
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index below zero, or at the count or beyond, returns null instead of a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view = obtainTextView(convertView);
        CharSequence text = getItemText(index);
        // A null text shows as an empty item rather than failing.
        view.setText(text != null ? text : "");
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = obtainTextView(convertView);
        // Same kind of view as a real item, so blank slots match the others in height.
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Null observers and ones already present are ignored, so each is held once.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    // 复用 convertView（如果它是 TextView），否则新建
    private TextView obtainTextView(View convertView) {
        // Any TextView is reused as it is, including its style.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextColor(TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // Turns 8 dp into pixels for this screen; at a density of 2.0 that is 16 px, with any
        // fraction cut off by the cast.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
