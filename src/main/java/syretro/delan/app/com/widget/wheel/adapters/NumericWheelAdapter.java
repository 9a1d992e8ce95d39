/*
 * Maps each wheel index to the integer min + index and renders it through an optional
 * String.format pattern. The row count comes from the inclusive range, and getItemText returns
 * null for any index outside it.
 */
package syretro.delan.app.com.widget.wheel.adapters;

import android.content.Context;

/**
 * 数字滚轮适配器：第 index 项显示 min + index，按 format 格式化
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int min;
    private final int max;
    private final String format;

    /**
     * @param format String.format 的格式，例如 "%02d月"
     */
    public NumericWheelAdapter(Context context, int min, int max, String format) {
        super(context);
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    protected CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: min 1 and max 12 give 12 rows. A max below min gives 0 instead
        // of a negative count.
        return Math.max(0, max - min + 1);
    }
}
